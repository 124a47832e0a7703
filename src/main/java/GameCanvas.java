import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main game canvas — delegates rendering/input to the active screen.
 */
public final class GameCanvas extends Canvas {

    /** Shared canvas instance. */
    public static GameCanvas instance;

    /** The currently active game screen. */
    private Screen screen;
    /**
     * Stays at 1 because nothing in this class changes it, so the pointer division never changes
     * coordinates.
     */
    private int pixelScale = 1;

    /**
     * Constructor — enable full screen mode.
     */
    public GameCanvas() {
        // Full screen mode hides the platform command bar, so soft keys reach keyPressed.
        setFullScreenMode(true);
    }

    /**
     * Switch the current game screen.
     *
     * @param screen the new screen to display
     */
    public final void setScreen(Screen screen) {
        // Must be set before the first paint or input event. Every delegate dereferences screen
        // without a null check.
        this.screen = screen;
    }

    /**
     * Delegate painting to the current screen.
     */
    protected final void paint(Graphics g) {
        this.screen.paint(g);
    }

    /**
     * Delegate key press to the current screen.
     */
    protected final void keyPressed(int keyCode) {
        this.screen.keyPressed(keyCode);
    }

    /**
     * Delegate key release to the current screen.
     */
    protected final void keyReleased(int keyCode) {
        this.screen.keyReleased(keyCode);
    }

    /**
     * Scale pointer drag coordinates and delegate to current screen.
     */
    protected final void pointerDragged(int x, int y) {
        // Pointer coordinates are divided by the pixel scale to get game coordinates. For example,
        // 240 at scale 2 becomes 120.
        x /= this.pixelScale;
        y /= this.pixelScale;
        this.screen.pointerDragged(x, y);
    }

    /**
     * Scale pointer press coordinates and delegate to current screen.
     */
    protected final void pointerPressed(int x, int y) {
        x /= this.pixelScale;
        y /= this.pixelScale;
        this.screen.pointerPressed(x, y);
    }

    /**
     * Scale pointer release coordinates and delegate to current screen.
     */
    protected final void pointerReleased(int x, int y) {
        x /= this.pixelScale;
        y /= this.pixelScale;
        this.screen.pointerReleased(x, y);
    }

    /**
     * Get the canvas height when the pixel scale is 1.
     *
     * @return height in pixels, or 0 for any other scale
     */
    public final int getCanvasHeight() {
        // Returns 0 for any scale other than 1. Callers such as ChatScreen then compute widths
        // from 0.
        if (this.pixelScale == 1) {
            return getHeight();
        }
        return 0;
    }

    /**
     * Get the canvas width when the pixel scale is 1.
     *
     * @return width in pixels, or 0 for any other scale
     */
    public final int getCanvasWidth() {
        if (this.pixelScale == 1) {
            return getWidth();
        }
        return 0;
    }
}
