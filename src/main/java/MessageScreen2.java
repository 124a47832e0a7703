/**
 * Displays a message box near the bottom of the screen with wrapped text, up to three command
 * callbacks and an optional busy indicator. setMessage wraps the text, stores the commands, clears
 * busy and sizes the box. show puts a default message up and makes this the current screen, and
 * resume only makes it current again. paint draws the panel, then the indicator when busy, then
 * the text lines, and finally the base screen's painting.
 */
public final class MessageScreen2 extends GameScreen
{
    /**
     * Filled only by setMessage, so setMessage (or show) must run before the first paint.
     */
    private String[] lines;   
    /**
     * Cleared by setMessage; while true, paint draws the indicator and pushes the text 8 down.
     */
    public boolean busy;
    private int boxHeight;
    private int padding;
    
    public MessageScreen2()
    {
        // Horizontal inset of the panel on each side: 30 normally, 10 on screens 176 or narrower.
        this.padding = 30;        
        if (GameState.screenWidth <= 176) {
            this.padding = 10;
        }
    }
    

    public final void show()
    {
        this.setMessage("Xin chờ", null, null, null);        
        GameState.currentScreen = this;
    }
    
    

    public final void resume() {
        
        GameState.currentScreen = this;
    }
    
    public final void setMessage(final String str, final Callback left, final Callback right, final Callback center)
    {        
        // Wrap width leaves both paddings plus 40 more, e.g. width 240 with padding 30 gives 240 -
        // (60 + 40) = 140.
        this.lines = Font.textFont.wrapToArray(str, GameState.screenWidth - ((this.padding << 1) + 20 + 20));
        this.leftCommand = left;
        this.rightCommand = right;
        this.centerCommand = center;
        this.busy = false;
        // Fixed 80 high for up to four lines; from five lines it becomes line count × font height
        // + 20, e.g. six lines of height 12 give 92.
        this.boxHeight = 80;
        if (this.lines.length >= 5) {
            this.boxHeight = this.lines.length * Font.textFont.getHeight() + 10 + 10;
        }
    }
    
    public final void paint(final Graphics2 graphics2)
    {
        // The box's bottom edge sits 38 above the screen's bottom edge.
        final int boxY = GameState.screenHeight - this.boxHeight - 38;        
        Ui.drawPanel(this.padding, boxY, GameState.screenWidth - (this.padding << 1), this.boxHeight, graphics2);        
        // Text is centred vertically in the box; when busy, it moves down 8 units to make room
        // for the indicator above it.
        int textY = boxY + (this.boxHeight - this.lines.length * Font.textFont.getHeight()) / 2 - 2;
        if (this.busy) {            
            textY += 8;
            GameState.drawIndicator(GameState.centerX, textY - 12, graphics2, false);
        }
        for (int i = 0; i < this.lines.length; ++i, textY += Font.textFont.getHeight())
        {
            Font.textFont.drawString(graphics2, this.lines[i], GameState.centerX, textY, 2);
        }
        // Called last, so what the base screen draws lies over the box and text.
        super.paint(graphics2);
    }
    
    public final void update()
    {
        super.update();
    }
}
