// The popup on screen, if any; opening a menu clears it
public final class Popup {
    /**
     * Static, so there is at most one popup across all screens.
     */
    public static Object current;
}
