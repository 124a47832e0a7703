// Centered notification with a message and optional subtitle
public final class Notification {
    static boolean visible = false;
    private static String text;
    private static String subText;
    public static boolean sticky = false;
    public static int duration = 0;

    // Shows a notification with the given message and optional subtitle
    public static void show(String text, String subText, int duration) {
        if (text == null)
            return;
        visible = true;
        Notification.text = text;
        Notification.subText = subText;
        Notification.duration = duration;
    }

    public static void showWaiting() {
        show("Xin ch\u1edd", null, 5000);
        sticky = true;
    }

    public static void showText(String text) {
        show(text, null, 5000);
        sticky = true;
    }

    // Renders the notification panel centered on screen
    public static void paint(Graphics2 g) {
        if (!visible)
            return;

        // Sticky notifications stay hidden while their duration is above 4990
        if (sticky && duration > 4990)
            return;

        if (Layout.suppressNotification)
            return;

        // The horizontal centre is read from GameState.centerX.
        int midX = GameState.centerX;

        if (Layout.suppressNotification)
            return;

        // The panel is 128 wide and centred on midX.
        Ui.drawPanel(midX - 64, 10, 128, 40, g);
        if (sticky) {
            // Sticky text draws a busy indicator to the left of the centred text. The text is
            // shifted right by 5 pixels to make room.
            GameState.drawIndicator(midX - (Font.normalFont.getWidth(text) / 2) - 10, 30, g, false);
            Font.normalFont.drawString(g, text, midX + 5, 23, 2);
        } else if (subText != null) {
            Font.normalFont.drawString(g, text, midX, 18, 2);
            Font.smallFont.drawString(g, subText, midX, 32, 2);
        } else {
            Font.normalFont.drawString(g, text, midX, 23, 2);
        }
    }

    public static void reset() {
        text = "";
        subText = null;
        sticky = false;
        duration = 0;
        visible = false;
    }
}
