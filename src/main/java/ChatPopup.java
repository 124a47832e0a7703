/*
 * Queues text messages and shows them one at a time in a strip at the top of the screen, sliding
 * each in from the right edge, holding it, then sliding it out to the left. All state is static
 * and shared: addMessage appends to messageQueue or merges into the shown or last queued message,
 * update advances a state machine one step per call, and paint draws current. States are 0 sliding
 * in, 2 holding, 3 sliding out, 4 a short pause, and 5 idle, where the next queued message is
 * taken.
 */
import java.util.Vector;

// Scrolling speech-bubble text popup that slides across the top of the screen
public final class ChatPopup {
    /**
     * Starts at 5, so the first update pulls a message from the queue.
     */
    private static int state = 5;
    private static Vector messageQueue = new Vector();

    private static int offsetX;
    private static int timer;
    /**
     * Pixel width of the current text, used to tell when the text has fully left the strip.
     */
    private static int width;
    private static ChatMessage current;
    private static int baseX = 2;
    /**
     * Raised to 20 in touch mode; in touch mode it also drops to 0 while nothing is shown.
     */
    public static int height = 15;

    // Renders the popup bubble background and scrolling text
    public static void paint(Graphics2 g) {
        int scaledW = GameState.screenWidth;
        if (current == null)
            return;

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Without touch mode a panel is drawn past the screen edges; with touch mode a black bar
        // is drawn instead.
        if (!GameState.touchMode) {
            Ui.drawPanel(-6, -4, scaledW + 10, height + 8, g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, scaledW, height);
        }

        // Clips the text to the strip so the part that is scrolling in stays hidden below it.
        g.setClip(0, 0, scaledW, height + 5);
        current.font.drawString(g, current.text, offsetX, 5, 0);
    }

    // Animates the popup scroll-in/display/scroll-out cycle
    public static void update() {
        if (GameState.touchMode) {
            height = 20;
        }
        if (state == 0) {
            // Moves a third of the remaining distance each step. With baseX 2 and a start of 240,
            // the steps are 161, 108, 73, and so on, snapping to baseX + 2 once within 3 pixels.
            offsetX += (baseX - offsetX) / 3;
            if (offsetX - baseX < 3) {
                offsetX = baseX + 2;
                state = 2;
                timer = 0;
                return;
            }
        } else if (state == 2) {
            timer++;
            // The hold lasts lifetime + 1 steps; a lifetime of 20 means 21 update calls.
            if (timer > current.lifetime) {
                state = 3;
                timer = 0;
                return;
            }
        } else if (state == 3) {
            // Exit is slow at 2 pixels per step until the text's right end passes baseX +
            // screenWidth - 160, then fast at 6.
            if (offsetX + width < baseX + GameState.screenWidth - 160) {
                offsetX -= 6;
            } else {
                offsetX -= 2;
            }
            // Once the whole text has passed baseX, a 10-step pause follows before the next
            // message.
            if (offsetX + width < baseX) {
                state = 4;
                timer = 0;
                return;
            }
        } else if (state == 4) {
            timer++;
            if (timer > 10) {
                state = 5;
                timer = 0;
                return;
            }
        } else if (state == 5) {
            if (messageQueue.size() > 0) {
                ChatMessage next = (ChatMessage) messageQueue.firstElement();
                messageQueue.removeElementAt(0);
                // A message repeating the one just shown is dropped; state stays 5, so the next
                // call takes the following entry.
                if (current != null && next.text.equals(current.text)) {
                    return;
                }
                current = next;
                width = next.font.getWidth(current.text);
                timer = 0;
                state = 0;
                offsetX = GameState.screenWidth;
                return;
            }
            // An empty queue leaves nothing to paint.
            current = null;
            if (GameState.touchMode) {
                height = 0;
            }
        }
    }

    // Adds a text message to the popup queue, merging duplicate consecutive text
    public static void addMessage(String text, int lifetime, Font font) {
        boolean skip = false;
        if (current != null && current.text != null) {
            if (text.equals(current.text)) {
                skip = true;
            }
        }
        if (!skip && messageQueue.size() > 0) {
            String last = ((ChatMessage) messageQueue.lastElement()).text;
            if (text.equals(last)) {
                skip = true;
            }
        }
        // While the current message is still sliding in or holding, text sharing its first 8
        // characters is merged into it. For "Received 5 gold" after "Received 3 gold", the
        // matching part runs to index 9, giving "Received 3 gold, 5 gold". The width is measured
        // again, and the hold timer restarts; a message still sliding in goes on sliding.
        if (!skip && text.length() >= 8 && current != null && current.text != null &&
                state < 3 && current.text.length() >= 8) {
            String prefixA = text.substring(0, 8);
            String prefixB = current.text.substring(0, 8);
            if (prefixA.equals(prefixB)) {
                // The scan stops at the first differing character; if text ends first, only ", "
                // is appended.
                int idx = 7;
                while (idx < text.length() && idx < current.text.length() && text.charAt(idx) == current.text.charAt(idx)) {
                    idx++;
                }
                String combined = new StringBuffer(String.valueOf(current.text)).append(", ")
                        .append(text.substring(idx, text.length())).toString();
                current.text = combined;
                width = current.font.getWidth(combined);
                timer = 0;
                skip = true;
            }
        }
        // A match with the last queued message is merged into it the same way.
        if (!skip && text.length() >= 8 && messageQueue.size() > 0) {
            String last = ((ChatMessage) messageQueue.lastElement()).text;
            if (last.length() >= 8) {
                String prefixA = text.substring(0, 8);
                String prefixB = last.substring(0, 8);
                if (prefixA.equals(prefixB)) {
                    int idx = 7;
                    while (idx < text.length() && idx < last.length() && text.charAt(idx) == last.charAt(idx)) {
                        idx++;
                    }
                    String combined = new StringBuffer(String.valueOf(last)).append(", ")
                            .append(text.substring(idx, text.length())).toString();
                    ((ChatMessage) messageQueue.lastElement()).text = combined;
                    skip = true;
                }
            }
        }
        if (skip)
            return;
        // baseX is where text settles, and is 1 on 128-wide screens.
        if (GameState.screenWidth == 128) {
            baseX = 1;
        }
        // The oldest entry is dropped when more than 10 are waiting, so the queue holds at most
        // 11.
        if (messageQueue.size() > 10) {
            messageQueue.removeElementAt(0);
        }
        // Lifetime counts update calls spent in the holding state.
        messageQueue.addElement(new ChatMessage(text, font, lifetime));
    }
}
