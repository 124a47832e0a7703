// A whole screen (login, character creation, the game); one is current at a time
public abstract class BaseScreen {
    public static int rowHeight = 20;
    public static int softKeyHeight = 24;
    public static int buttonWidth = 50;
    public static int buttonHeight = 22;
    // Soft-key command about to fire, -1 for none
    public static int pendingCommand = -1;

    // Left soft key, fire key (drawn in the middle), right soft key
    public Callback leftCommand;
    public Callback rightCommand;
    public Callback centerCommand;

    // True when the command's button was tapped
    public static boolean isPressed(Callback c) {
        return c != null && c.handleTouch();
    }

    public void start() {
        enter();
    }

    // Makes this the current screen and closes any dialog
    public void enter() {
        ScreenManager.getInstance().show(this);
        GameState.goBack();
    }

    // Called when another screen replaces this one
    public void hideNotify() {
        // Clearing held keys and the pointer keeps a press begun on the old screen from acting on
        // the new one.
        for (int i = 0; i < GameState.keysPressed.length; i++) {
            GameState.keysPressed[i] = false;
        }
        GameState.resetKeys();
        GameState.resetPointer();
    }

    // Raw key code; GameState has already set the key flags
    public void keyPressed(int keyCode) {
    }

    // Fires the soft-key commands by keys or taps
    public void processInput() {
        // At most one command fires per frame: right on key index 5, then left on 12, and centre
        // on 13 only when neither fired.
        if (fire(rightCommand, 5) || fire(leftCommand, 12)) {
            return;
        }
        fire(centerCommand, 13);
    }

    private static boolean fire(Callback c, int key) {
        if (c == null || !(GameState.keysDown[key] || isPressed(c))) {
            return false;
        }
        // Clearing the key and the pointer flags keeps the same press from firing another command
        // this frame.
        GameState.keysDown[key] = false;
        GameState.pointerHeld = false;
        GameState.pointerPressed = false;
        // The callback can read pendingCommand to see which key fired it; it is back to -1 once
        // fire returns.
        pendingCommand = key;
        c.fire();
        pendingCommand = -1;
        return true;
    }

    // Per-frame work
    public void update() {
    }

    public void paint(Graphics2 g) {
        // Starts from screen coordinates so a subclass's translate does not shift the soft keys.
        GameState.reset(g);
        Ui.drawCommands(g, leftCommand, rightCommand, centerCommand);
    }
}
