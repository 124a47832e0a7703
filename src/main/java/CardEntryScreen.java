// Screen for entering card serial number and activation code with a message display
public final class CardEntryScreen extends GameScreen implements ScreenListener {
    /**
     * Wrapped rows of the prompt passed to drawTextBox; null until show has run, so show must come
     * before the first paint.
     */
    private String[] lines;
    public TextField serialField;
    public TextField codeField;
    /**
     * Starts at 40 and drops to 10 on screens at most 176 wide; every field position and the wrap
     * width derive from it.
     */
    private int margin = 40;
    /**
     * 0 means the serial field has focus and 1 the code field; update sets it and onKey reads it.
     */
    private int focus = 0;
    /**
     * Number of wrapped message lines; each one grows the text box upward by 13 pixels.
     */
    private int lineCount;

    public CardEntryScreen() {
        new Callback("", 1000, null);

        if (GameState.screenWidth <= 176)
            margin = 10;

        serialField = new TextField();
        serialField.x = margin + 50;
        // With a screen height of 320 and a row height of 20, this gives 230, while the code field
        // gets 257, so the two fields stack above the command bar.
        serialField.y = (GameState.screenHeight - (2 * BaseScreen.rowHeight)) - 50;
        // For a 240-wide screen with margin 40, the width is 240 - 140 = 100, starting at x = 90.
        serialField.width = GameState.screenWidth - (2 * (margin + 30));
        serialField.height = BaseScreen.rowHeight + 2;
        serialField.active = true;

        codeField = new TextField();
        codeField.x = margin + 50;
        codeField.y = (GameState.screenHeight - BaseScreen.rowHeight) - 43;
        codeField.width = GameState.screenWidth - (2 * (margin + 30));
        codeField.height = BaseScreen.rowHeight + 2;

        // Matches focus 0; update swaps it whenever focus changes.
        centerCommand = serialField.command;
    }

    // Shows the entry screen with a prompt message and the given commands
    public final void show(String message, Callback leftCommand, Callback rightCommand, int autoActivate,
            int quantity) {
        serialField.setText("");
        serialField.setCursor(0);
        codeField.setText("");
        codeField.setCursor(1);

        // With a 240-wide screen and margin 40, the wrap width is 120.
        lines = Font.normalFont.wrapToArray(message, GameState.screenWidth - (margin * 3));

        lineCount = Font.normalFont.splitLines(message, GameState.screenWidth - (margin * 3)).size();
        System.out.println(new StringBuffer("line value:").append(this.lineCount).toString());

        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;

		GameState.currentScreen = this;
	}

	// Draws the message text box, serial field, code field, and commands
	public final void paint(Graphics2 g) {
        // The top is lowered by 13 per line while the height grows by 13, so the bottom always
        // sits at screenHeight - 5 - softKeyHeight.
        GameState.ui.drawTextBox(g, margin, (GameState.screenHeight - 85) - BaseScreen.softKeyHeight - (this.lineCount * 13),
                GameState.screenWidth - (margin << 1), 80 + (this.lineCount * 13), lines);

        // Labels sit 45 pixels left of each field, inside its 50-pixel offset from the margin.
        Font.normalFont.drawString(g, "S\u1ed1 seri:", serialField.x - 45, serialField.y + 5, 0);
        serialField.paint(g);

        // Resets the clip so the code label and field draw over the whole screen, whatever clip
        // the serial field's paint left set.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        Font.normalFont.drawString(g, "M\u00e3 th\u1ebb:", codeField.x - 45, codeField.y + 5, 0);
        codeField.paint(g);

        super.paint(g);
    }

    // Routes key presses to the focused text field
    public final void onKey(int keyCode) {
        // The focused field gets the key first; super.onKey then records up and down in keysDown
        // for update to read.
        if (focus == 0) {
            serialField.onKey(keyCode);
        } else {
            codeField.onKey(keyCode);
        }
        super.onKey(keyCode);
    }

    // Switches focus between fields based on up/down keys and taps, then updates the focused field
    public final void update() {
        if (GameState.keysDown[2]) {
            focus = 0;
        }
        if (GameState.keysDown[8]) {
            focus = 1;
        }

        // Only the focused field is active and updated, and its command becomes the center
        // command.
        if (focus == 0) {
            serialField.active = true;
            codeField.active = false;
            centerCommand = serialField.command;
            serialField.update();
        } else {
            serialField.active = false;
            codeField.active = true;
            centerCommand = codeField.command;
            codeField.update();
        }

        // Taps are checked after the field update, so a focus change by tap takes effect on the
        // next update.
        if (GameState.touchMode && GameState.pointerPressed && GameState.pointerHeld) {
            if (GameState.isPointerIn(serialField.x, serialField.y, serialField.width, serialField.height)) {
                focus = 0;
            }
            if (GameState.isPointerIn(codeField.x, codeField.y, codeField.width, codeField.height)) {
                focus = 1;
            }
        }
        // Fires commands and then clears keys and pointer, so it has to stay last.
        super.update();
    }

    public final void onAction(int action, Object data) {

    }
}
