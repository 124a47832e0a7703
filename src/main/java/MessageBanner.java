import java.util.Vector;

// Scrolling notification banner shown at the bottom of the screen
public final class MessageBanner {
    private static int state = 5;

    private static int offsetX;
    private static int timer;
    private static int width;
    private static ChatMessage current;
    private static Vector queue = new Vector();
    private static int baseX = 2;
    private static int height = 20;

    // Renders the banner background and scrolling notification text
    public static void paint(Graphics2 g) {
        int panelX = baseX;
        int panelY = GameState.screenHeight - 23;
        int panelWidth = GameState.screenWidth;
        if (GameState.touchMode) {
            // On touch screens 450 pixels or wider, the banner gets a 130-pixel margin on each
            // side. Narrower touch screens get 80 on the left, and the banner is 170 pixels
            // narrower than the screen.
            if (GameState.screenWidth >= 450) {
                panelX = 130;
                panelWidth = GameState.screenWidth - (panelX * 2);
            } else {
                panelX = 80;
                panelWidth = (GameState.screenWidth - 160) - 10;
            }
            panelY = GameState.screenHeight - 60;
            // baseX is changed during paint, so the slide target in update depends on paint having
            // run.
            baseX = panelX + 2;
        }
        if (current == null)
            return;

        // The banner is hidden while the current screen shows a right command, so it does not
        // overlap the command bar.
        if (GameState.currentScreen != null && GameState.currentScreen.rightCommand != null)
            return;

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (GameState.touchMode) {
            Ui.drawPanel(panelX, panelY - 4, panelWidth + 10, height + 8, g);
        } else {
            g.setColor(0);
            g.fillRect(panelX - 2, panelY, panelWidth + 2, height);
        }

        g.setClip(panelX, panelY, panelWidth, height);
        current.font.drawString(g, current.text, offsetX, panelY + 3, 0);
    }

    // Animates the banner slide-in, display, slide-out, and queue advance
    public static void update() {
        if (state == 0) {
            // Eases toward baseX by a third of the gap per frame, the same way as ChatPopup.
            offsetX += (baseX - offsetX) / 3;
            if (offsetX - baseX < 3) {
                offsetX = baseX + 2;
                state = 2;
                timer = 0;
                return;
            }
        }
        if (state == 2) {
            timer++;
            if (timer > current.lifetime) {
                state = 3;
                timer = 0;
                return;
            }
            return;
        }
        if (state == 3) {
            // Scrolling speeds up once the text's right edge is left of the screen width minus 20.
            if (offsetX + width < baseX + GameState.screenWidth - 20) {
                offsetX -= 6;
            } else {
                offsetX -= 2;
            }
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
            return;
        }
        if (state == 5) {
            if (queue.size() > 0) {
                ChatMessage pending = (ChatMessage) queue.firstElement();
                queue.removeElementAt(0);
                if (current != null) {
                    // A repeat of the last shown text is dropped, and the state stays idle until
                    // the next call.
                    if (pending.text.equals(current.text)) {
                        return;
                    }
                }
                current = pending;
                width = pending.font.getWidth(current.text);
                timer = 0;
                state = 0;
                offsetX = GameState.screenWidth;
                return;
            }
            current = null;
        }
    }

    // Adds a text message to the banner queue unless it repeats or merges with a shown one
    public static void show(String text) {
        if (isDuplicate(text))
            return;

        if (GameState.screenWidth == 128)
            baseX = 1;
        // The queue is held to about 11 entries by dropping the oldest message.
        if (queue.size() > 10)
            queue.removeElementAt(0);
        queue.addElement(new ChatMessage(text));
    }

    // Returns true when the text repeats a shown or queued message;
    // text sharing its first 8 characters with the shown message is appended to it
    private static boolean isDuplicate(String text) {

        // Compare with currently displayed message
        if (current != null && current.text != null) {

            // Compare exact
            if (text.equals(current.text))
                return true;
        }

        if (queue.size() > 0) {
            String lastQueue = ((ChatMessage) queue.lastElement()).text;
            // Compare exact
            if (text.equals(lastQueue))
                return true;
        }

        if (text.length() < 8)
            return false;

        // Merging into the shown message only happens before it starts sliding out (state below
        // 3). The width is measured again and the hold timer restarts so the longer text stays on
        // screen; a message still sliding in goes on sliding.
        if (current != null && current.text != null &&
                state < 3 && current.text.length() >= 8) {
            String newSubstr = text.substring(0, 8);
            String curSubstr = current.text.substring(0, 8);
            if (newSubstr.equals(curSubstr)) {
                int index = 7;
                while (index < text.length() && index < current.text.length() &&
                        text.charAt(index) == current.text.charAt(index)) {
                    index++;
                }
                String result = new StringBuffer(String.valueOf(current.text)).append(", ")
                        .append(text.substring(index, text.length())).toString();
                current.text = result;
                width = current.font.getWidth(result);
                timer = 0;
                return true;
			}
		}

		// A prefix match with the last queued message is merged into it the same way.
		if (queue.size() > 0) {
			String lastQueue = ((ChatMessage) queue.lastElement()).text;
			if (lastQueue.length() >= 8) {
				String newSubstr = text.substring(0, 8);
				String qSubstr = lastQueue.substring(0, 8);
				if (newSubstr.equals(qSubstr)) {
					int index = 7;
					while (index < text.length() && index < lastQueue.length() &&
							text.charAt(index) == lastQueue.charAt(index)) {
						index++;
					}
					((ChatMessage) queue.lastElement()).text = new StringBuffer(String.valueOf(lastQueue)).append(", ")
							.append(text.substring(index, text.length())).toString();
					return true;
				}
			}
		}

        return false;
    }

    // Same as show() with a custom font and lifetime
    public static void showWithFont(String text, int lifetime, Font font) {
        if (isDuplicate(text))
            return;

        if (GameState.screenWidth == 128)
            baseX = 1;
        if (queue.size() > 10)
            queue.removeElementAt(0);
        queue.addElement(new ChatMessage(text, font, lifetime));
    }

    // Returns true when no message is pending
    public static boolean isIdle() {
        // Idle means nothing is on screen and nothing is queued.
        return state == 5 && queue.size() == 0;
    }
}
