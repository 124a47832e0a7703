// Holds the current BaseScreen and the one before it
public final class ScreenManager {
    private static ScreenManager instance;
    public BaseScreen current;
    private BaseScreen previous;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public final void show(BaseScreen screen) {
        // Showing the current screen again does nothing, so previous is never overwritten with
        // itself.
        if (screen != current) {
            if (current != null) {
                current.hideNotify();
                previous = current;
            }
            current = screen;
        }
    }

    // Returns to the screen shown before the current one
    public final void back() {
        // Only previous is asked to enter; back sets neither current nor previous itself.
        if (previous != null) {
            previous.enter();
        }
    }
}
