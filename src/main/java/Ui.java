/*
 * Draws the game's shared chrome in one fixed palette: panels, the soft-key bar, the buttons
 * placed on it, checkboxes and button images. Every drawing path goes through the static methods,
 * and the instance methods only forward to them. A panel is a filled rounded rectangle with a
 * rounded outline on top. The command bar and the commands take their geometry from GameState's
 * screen size and BaseScreen's soft-key height, so both must be set before painting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Panels, the soft-key bar, buttons and checkboxes
public final class Ui {
    public static int highlightColor = 0x3060a0;
    private static final int PANEL = 0x1c2238;
    private static final int BORDER = 0xc8a050;
    private static final int BAR = 0x101018;

    /**
     * The fill comes first so that the border is drawn over its edge pixels; in the other order
     * the fill would cover the outline.
     */
    public static void drawPanel(int x, int y, int w, int h, Graphics2 g) {
        fill(x, y, w, h, g);
        border(x, y, w, h, g);
    }

    private static void fill(int x, int y, int w, int h, Graphics2 g) {
        g.setColor(PANEL);
        g.g.fillRoundRect(x, y, w, h, 8, 8);
    }

    private static void border(int x, int y, int w, int h, Graphics2 g) {
        g.setColor(BORDER);
        // MIDP outlines cover width + 1 by height + 1 pixels, so passing w - 1 and h - 1 keeps the
        // border inside the same w by h area that the fill covers.
        g.g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
    }

    // The soft-key bar along the bottom
    public static void drawCommandBar(Graphics2 g) {
        // This is the top row of the bar. For example, a 320-pixel screen with a 30-pixel soft-key
        // height gives y = 290.
        int y = GameState.screenHeight - BaseScreen.softKeyHeight;
        g.setColor(BAR);
        g.fillRect(0, y, GameState.screenWidth, BaseScreen.softKeyHeight);
        g.setColor(BORDER);
        // This is a one-pixel line in the border colour along the top edge of the bar.
        g.fillRect(0, y, GameState.screenWidth, 1);
    }

    // Left at the left, right (the fire key) in the middle, center at the right soft key
    public static void drawCommands(Graphics2 g, Callback left, Callback right, Callback center) {
        // The + 1 puts the buttons just under the one-pixel top line that drawCommandBar draws.
        int y = GameState.screenHeight - BaseScreen.softKeyHeight + 1;
        if (left != null) {
            left.x = 1;
            left.y = y;
            left.draw(g);
        }
        if (right != null) {
            // The button is centred. For example, a 240-pixel screen and a 50-pixel button give x
            // = 95.
            right.x = (GameState.screenWidth - buttonWidth(right)) / 2;
            right.y = y;
            right.draw(g);
        }
        if (center != null) {
            // The button is right-aligned with a one-pixel margin. For example, 240 - 72 - 1 gives
            // x = 167.
            center.x = GameState.screenWidth - buttonWidth(center) - 1;
            center.y = y;
            center.draw(g);
        }
    }

    private static int buttonWidth(Callback c) {
        // There are only two widths: a label narrower than 40 pixels gets 50, and any wider label,
        // 40 included, gets 72.
        return Font.buttonFont.getWidth(c.label) < 40 ? 50 : 72;
    }

    // A drawn button image for Callback.draw
    public static Image makeButton(int w, boolean pressed) {
        // The image is first flooded with the bar colour so that the corners outside the rounded
        // shape blend into the bar. The pressed state changes only the inner fill colour.
        int h = BaseScreen.buttonHeight;
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(BAR);
        g.fillRect(0, 0, w, h);
        g.setColor(pressed ? 0x805020 : 0x4a3a70);
        g.fillRoundRect(0, 0, w - 1, h - 1, 8, 8);
        g.setColor(BORDER);
        g.drawRoundRect(0, 0, w - 1, h - 1, 8, 8);
        return img;
    }

    /**
     * The box is filled 12 by 12, but its outline covers 13 by 13 pixels. The focus changes only
     * the outline colour.
     */
    public static void drawCheckbox(Graphics2 g, int x, int y, boolean checked, boolean focused) {
        g.setColor(0);
        g.fillRect(x, y, 12, 12);
        g.setColor(focused ? 0xffff00 : 0xffffff);
        g.drawRect(x, y, 12, 12);
        if (checked) {
            // These two strokes draw the tick: a short one down to the right, then a longer one up
            // to the top right.
            g.g.drawLine(x + 3, y + 6, x + 5, y + 9);
            g.g.drawLine(x + 5, y + 9, x + 10, y + 2);
        }
    }

    // The address of the game's download page (MIDlet-Info-URL)
    public static String getInfoUrl() {
        // This reads the application descriptor attribute. When the attribute is missing, the
        // result is null and a fixed default is returned instead.
        String url = GameMidlet.midlet.getAppProperty("MIDlet-Info-URL");
        return url != null ? url : "http://www.gamesite.example";
    }

    public final void drawTextBox(Graphics2 g, int x, int y, int w, int h, String[] lines) {
        drawPanel(x, y, w, h, g);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                Font.normalFont.drawString(g, lines[i], x + w / 2, y + 6 + i * 13, 2);
            }
        }
    }

    /**
     * This draws only the fill, with no border; paintFrameBorder draws the other half.
     */
    public final void paintFrame(int x, int y, int w, int h, Graphics2 g) {
        fill(x, y, w, h, g);
    }

    public final void paintFrameBorder(int x, int y, int w, int h, Graphics2 g) {
        border(x, y, w, h, g);
    }

    public final void paintCommandBar(Graphics2 g) {
        drawCommandBar(g);
    }

    public final void paintCommands(Graphics2 g, Callback left, Callback right, Callback center) {
        drawCommands(g, left, right, center);
    }
}
