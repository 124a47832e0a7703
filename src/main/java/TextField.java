/*
 * Edits one line of text capped at maxLength, with a cursor kept between 0 and the text length.
 * Digit keys use multi-tap: the same digit again within the time limit replaces the character
 * before the cursor with the next one on that key, and update ends a pending letter once the time
 * runs out. Other printable codes insert directly, backspace codes and the command delete, and the
 * arrow codes move the cursor. openInput hands editing to the platform TextBox, and its command
 * copies the result back through setText.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

// A one-line text box typed with the phone keys (multi-tap) or a PC keyboard
public final class TextField implements ScreenListener, CommandListener {
    /**
     * Shown again once the platform text box is closed.
     */
    public static GameCanvas canvas;
    public static Object midlet;
    /**
     * Indexed by digit, and the first tap gives the first character: key 2 cycles 'a', 'b', 'c',
     * '2'.
     */
    private static final String[] KEYS = {
        " 0", ".,@?!-_1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };
    // Time within which the same digit key steps through its letters
    private static final long MULTI_TAP_MS = 800;

    public int x;
    public int y;
    public int width;
    public int height;
    public String label;
    public boolean active;
    // Deletes the last character
    public Callback command = new Callback("Xóa", this, 1, null);

    private String text = "";
    private int cursor;
    private int maxLength = 100;
    /**
     * -1 means no multi-tap letter is pending; otherwise it holds the digit key code.
     */
    private int lastKey = -1;
    private int tapIndex;
    private long lastKeyTime;
    private TextBox input;

    /**
     * Only ASCII letters and digits pass, so '_' or a space returns false.
     */
    public static boolean isValidChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    public final String getText() {
        return text;
    }

    // null leaves the text as it is
    public final void setText(String s) {
        if (s != null) {
            // For example, 105 characters with the default limit keep the first 100. The cursor
            // moves to the end and any pending tap ends.
            text = s.length() > maxLength ? s.substring(0, maxLength) : s;
            cursor = text.length();
            lastKey = -1;
        }
    }

    public final void setMaxLength(int n) {
        maxLength = n;
        // Re-applying the text trims it at once when the new limit is shorter.
        setText(text);
    }

    public final void setCursor(int c) {
        cursor = c < 0 ? 0 : c > text.length() ? text.length() : c;
    }

    public final void deleteLast() {
        lastKey = -1;
        if (cursor > 0) {
            text = text.substring(0, cursor - 1) + text.substring(cursor);
            cursor--;
        }
    }

    public final void onAction(int action, Object data) {
        deleteLast();
    }

    public final void onKey(int k) {
        long now = System.currentTimeMillis();
        if (k >= '0' && k <= '9') {
            String keys = KEYS[k - '0'];
            // Pressing 2 twice quickly inserts 'a' and then replaces it with 'b'. A fifth tap
            // wraps back to 'a'.
            if (k == lastKey && now - lastKeyTime < MULTI_TAP_MS && cursor > 0) {
                tapIndex = (tapIndex + 1) % keys.length();
                text = text.substring(0, cursor - 1) + keys.charAt(tapIndex) + text.substring(cursor);
            } else if (insert(keys.charAt(0))) {
                tapIndex = 0;
            } else {
                // When the text is full, the key is ignored and the tap state stays as it was.
                return;
            }
            lastKey = k;
            lastKeyTime = now;
        } else if (k == 8 || k == -8) {
            deleteLast();
        } else if (k == -3 || k == -4) {
            lastKey = -1;
            setCursor(cursor + (k == -3 ? -1 : 1));
        } else if (k >= 32 && k != 127) {
            lastKey = -1;
            insert((char) k);
        }
    }

    private boolean insert(char c) {
        if (text.length() >= maxLength) {
            return false;
        }
        text = text.substring(0, cursor) + c + text.substring(cursor);
        cursor++;
        return true;
    }

    // Ends a multi-tap letter once its time is up
    public final void update() {
        if (lastKey >= 0 && System.currentTimeMillis() - lastKeyTime >= MULTI_TAP_MS) {
            lastKey = -1;
        }
    }

    public final void paint(Graphics2 g) {
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(active ? 0xffff00 : 0x909090);
        g.drawRect(x, y, width, height);
        g.setClip(x + 2, y + 1, width - 3, height - 1);
        int ty = y + (height - Font.normalFont.getHeight()) / 2;
        if (text.length() == 0 && !active && label != null) {
            Font.smallFont.drawString(g, label, x + 4, ty, 0);
        } else {
            int cx = Font.normalFont.getWidth(text.substring(0, cursor));
            // Scrolls the text so the cursor stays 10 pixels from the right edge. With width 100
            // and cx 120, the shift is 30 and the caret is drawn at x+94.
            int shift = cx > width - 10 ? cx - width + 10 : 0;
            Font.normalFont.drawString(g, text, x + 4 - shift, ty, 0);
            // The caret stays lit during a multi-tap and otherwise blinks on 6 of every 10 ticks.
            if (active && (lastKey >= 0 || GameState.tick % 10 < 6)) {
                g.setColor(0xffffff);
                g.fillRect(x + 4 - shift + cx, ty, 1, Font.normalFont.getHeight());
            }
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    // Types the text in the platform's own text box, then returns to the canvas
    public final void openInput() {
        input = new TextBox(label, text, maxLength, javax.microedition.lcdui.TextField.ANY);
        input.addCommand(new Command("OK", Command.OK, 1));
        input.setCommandListener(this);
        Display.getDisplay((MIDlet) midlet).setCurrent(input);
    }

    public final void commandAction(Command c, Displayable d) {
        // Any command closes the box, and setText trims the text to maxLength.
        setText(input.getString());
        input = null;
        Display.getDisplay((MIDlet) midlet).setCurrent(canvas);
    }
}
