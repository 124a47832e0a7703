/*
 * Acts as the canvas's Screen. Key and pointer callbacks from the UI thread are queued in events,
 * and the run loop drains them once per frame of at least 50 ms. Each step turns queued events
 * into the key and pointer flags and routes input to the first of the open dialog, the server
 * menu, the chat box or the current screen. It then updates the screen and overlays and clears the
 * per-frame flags. paint draws the screen, dialog, menu and overlays, with the chat box on top.
 * Static helpers open message dialogs, reconnect, and draw the login backdrop and small
 * indicators.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The Screen the canvas hands its events to: key and pointer state, dialogs, overlays and the frame loop
public final class GameState implements Screen, ScreenListener, Runnable {
    /**
     * Set by the constructor and returned by getInstance.
     */
    private static GameState instance;
    public static int screenWidth;
    public static int screenHeight;
    // The horizontal centre of the screen
    public static int centerX;
    // The y the login form is laid out from
    public static int centerY;
    // Index 2 up, 8 down, 4 left, 6 right, 5 fire, 12 left soft key, 13 right soft key
    public static boolean[] keysDown = new boolean[20];
    public static boolean[] keysPressed = new boolean[20];
    public static int pointerX;
    public static int pointerY;
    // Finger down; pressed / released this frame; a click (not a drag) in progress
    public static boolean pointerDown;
    public static boolean pointerPressed;
    public static boolean pointerReleased;
    /**
     * pointerHeld is cleared once a drag moves more than 8 px from the press point, which turns
     * the click into a drag.
     */
    public static boolean pointerHeld;
    // Frame counter
    public static int tick;
    /**
     * True on every 20th frame.
     */
    public static boolean regenTick;
    /**
     * True on every 50th frame.
     */
    public static boolean recoverTick;
    public static boolean touchMode;
    public static boolean offline;
    public static boolean useGprs;
    public static boolean skipTileEffects;
    // The open dialog, or null
    public static GameScreen currentScreen;
    public static MessageScreen2 messageScreen;
    public static HorizontalMenu serverMenu;
    /**
     * The constructor sets this to the GameState itself, so the OK buttons of dialogs call its
     * onAction.
     */
    public static ScreenListener listener;
    public static Ui ui = new Ui();
    /**
     * The latest text from log, printed when a frame or a paint throws.
     */
    private static String lastLog = "";
    private static int skyColor = 0x203060;
    private static int hillColor = 0x204020;
    /**
     * Indexed by map variant modulo the table length, as setTheme does. Both tables have nine
     * entries.
     */
    private static final int[] SKIES = {0x203060, 0x402040, 0x104050, 0x503020, 0x182848, 0, 0, 0x305070, 0x282030};
    private static final int[] HILLS = {0x204020, 0x302030, 0x103828, 0x403010, 0x101828, 0, 0, 0x284828, 0x201818};

    /**
     * Written by the UI thread in post and read by the loop in handleEvents; every access holds
     * its lock.
     */
    private final Vector events = new Vector();
    /**
     * Where the pointer went down; drags are measured against this point.
     */
    private int pressX;
    private int pressY;
    /**
     * Cleared by destroyApp or the exit action. The loop checks it once per frame.
     */
    boolean running = true;

    public GameState() {
        instance = this;
        listener = this;
    }

    public static GameState getInstance() {
        return instance;
    }

    public final void run() {
        // Each frame aims at 50 ms. If step and paint take 30 ms, the thread sleeps 20 ms. If they
        // take 48 ms, the wait of 2 ms is raised to the 5 ms minimum.
        while (running) {
            long start = System.currentTimeMillis();
            try {
                step();
            } catch (Throwable e) {
                System.out.println("Frame failed after " + lastLog);
                e.printStackTrace();
            }
            GameCanvas.instance.repaint();
            // serviceRepaints blocks until the paint has run, so painting finishes before the next
            // step changes state.
            GameCanvas.instance.serviceRepaints();
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    private void step() {
        tick++;
        regenTick = tick % 20 == 0;
        recoverTick = tick % 50 == 0;
        // Events must be turned into flags before any input handling reads them this frame.
        handleEvents();
        BaseScreen screen = ScreenManager.getInstance().current;
        ChatScreen chat = ChatScreen.getInstance();
        // Only one receiver gets input each frame, in this order: the open dialog, the server
        // menu, the chat box, then the screen.
        if (currentScreen != null) {
            currentScreen.update();
        } else if (serverMenu.active) {
            serverMenu.handleInput();
        } else if (chat.active) {
            chat.chatBox.update();
            // In the chat box, the left soft key or fire sends and the right soft key closes.
            if (keysDown[12] || keysDown[5] || BaseScreen.isPressed(chat.sendCommand)) {
                chat.sendCommand.fire();
            } else if (keysDown[13] || BaseScreen.isPressed(chat.closeCommand)) {
                chat.closeCommand.fire();
            }
        } else if (screen != null) {
            screen.processInput();
        }
        if (serverMenu.active) {
            serverMenu.animate();
        }
        // The screen updates even while a dialog, menu or chat is open, so the world keeps moving.
        if (screen != null) {
            screen.update();
        }
        // The countdown runs only while the notification is visible and has time left. A sticky
        // notification stays after its count reaches zero.
        if (Notification.visible && Notification.duration > 0 && --Notification.duration == 0 && !Notification.sticky) {
            Notification.reset();
        }
        ChatPopup.update();
        MessageBanner.update();
        // Flags are cleared last so that each press is seen by exactly one frame.
        resetKeys();
        resetPointer();
    }

    // Hands the queued events on; a pointer press or release, or a key already down, waits for the next frame
    private void handleEvents() {
        // The loop stops early in two cases, leaving the rest of the queue for the next frame. A
        // key press whose key is already down this frame waits, so two presses are not merged into
        // one. A pointer press or release ends the frame's draining, so the screens see each one
        // on its own frame.
        while (true) {
            int[] e;
            synchronized (events) {
                if (events.size() == 0) {
                    return;
                }
                e = (int[]) events.elementAt(0);
                if (e[0] == 0 && keyIndex(e[1]) >= 0 && keysDown[keyIndex(e[1])]) {
                    return;
                }
                events.removeElementAt(0);
            }
            if (e[0] == 0 || e[0] == 1) {
                int i = keyIndex(e[1]);
                if (i >= 0) {
                    // The |= keeps a press visible for the frame even if its release is handled in
                    // the same frame.
                    keysDown[i] |= e[0] == 0;
                    keysPressed[i] = e[0] == 0;
                }
                // The raw code also goes to the dialog, the chat box or the screen. The screen
                // does not get it while the server menu is open.
                if (e[0] == 0) {
                    BaseScreen screen = ScreenManager.getInstance().current;
                    if (currentScreen != null) {
                        currentScreen.onKey(e[1]);
                    } else if (ChatScreen.getInstance().active) {
                        ChatScreen.getInstance().chatBox.onKey(e[1]);
                    } else if (screen != null && !serverMenu.active) {
                        screen.keyPressed(e[1]);
                    }
                }
                continue;
            }
            pointerX = e[1];
            pointerY = e[2];
            if (e[0] == 2) {
                pointerDown = pointerPressed = pointerHeld = true;
                pressX = e[1];
                pressY = e[2];
                return;
            } else if (e[0] == 4) {
                pointerDown = false;
                pointerReleased = true;
                return;
            } else if (MathUtil.abs(e[1] - pressX) > 8 || MathUtil.abs(e[2] - pressY) > 8) {
                pointerHeld = false;
            }
        }
    }

    private static int keyIndex(int k) {
        // Several device key codes can map to one slot. Any other code returns -1 and only reaches
        // the raw key handlers.
        switch (k) {
        case -1:
        case -38:
            return 2;
        case -2:
        case -39:
            return 8;
        case -3:
            return 4;
        case -4:
            return 6;
        case -5:
        case 10:
            return 5;
        case -6:
        case -21:
            return 12;
        case -7:
        case -22:
            return 13;
        }
        return -1;
    }

    /**
     * The type is 0 for a key press, 1 for a key release, 2 for a pointer press, 3 for a drag and
     * 4 for a pointer release.
     */
    private void post(int type, int a, int b) {
        synchronized (events) {
            events.addElement(new int[] {type, a, b});
        }
    }

    public final void keyPressed(int k) {
        post(0, k, 0);
    }

    public final void keyReleased(int k) {
        post(1, k, 0);
    }

    public final void pointerPressed(int x, int y) {
        post(2, x, y);
    }

    public final void pointerDragged(int x, int y) {
        post(3, x, y);
    }

    public final void pointerReleased(int x, int y) {
        post(4, x, y);
    }

    public final void paint(Graphics g) {
        // Layers are drawn bottom to top, and reset between them undoes any translation or clip a
        // layer leaves behind. A Throwable is printed rather than passed to the canvas.
        Graphics2 g2 = new Graphics2(g);
        try {
            BaseScreen screen = ScreenManager.getInstance().current;
            if (screen != null) {
                screen.paint(g2);
            }
            reset(g2);
            if (currentScreen != null) {
                currentScreen.paint(g2);
            }
            if (serverMenu.active) {
                serverMenu.paint(g2);
            }
            reset(g2);
            Notification.paint(g2);
            ChatPopup.paint(g2);
            MessageBanner.paint(g2);
            reset(g2);
            ChatScreen chat = ChatScreen.getInstance();
            if (chat.active) {
                TextField box = chat.chatBox;
                // The chat box is placed again on every paint so it sits just above the soft-key
                // bar. For example, with a screen height of 320 and a box height of 20, y = 320 -
                // 24 - 20 - 8 = 268.
                box.y = screenHeight - BaseScreen.softKeyHeight - box.height - 8;
                Ui.drawPanel(box.x - 6, box.y - 6, box.width + 12, box.height + 12, g2);
                box.paint(g2);
                Ui.drawCommandBar(g2);
                Ui.drawCommands(g2, chat.sendCommand, null, chat.closeCommand);
            }
        } catch (Throwable e) {
            System.out.println("Paint failed after " + lastLog);
            e.printStackTrace();
        }
    }

    // Back to screen coordinates, clipped to the screen
    static void reset(Graphics2 g) {
        // Translating by the negated current offset brings the origin back to the screen corner.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // 8882 close the dialog, 8885 exit, 88827 / 88828 SMS sent / failed
    public final void onAction(int action, Object data) {
        switch (action) {
        case 8882:
            goBack();
            break;
        case 8885:
            // The loop flag is cleared before the host is told the MIDlet has finished.
            running = false;
            GameMidlet.midlet.notifyDestroyed();
            break;
        case 88827:
            showMessage("Đã gửi tin nhắn");
            break;
        case 88828:
            showMessage("Gửi tin nhắn không thành công");
            break;
        }
    }

    public static void resetKeys() {
        // Only keysDown is cleared; keysPressed keeps the held state until the release.
        for (int i = 0; i < keysDown.length; i++) {
            keysDown[i] = false;
        }
    }

    public static void resetPointer() {
        pointerPressed = false;
        pointerReleased = false;
        // While the finger is still down, pointerHeld survives from frame to frame.
        if (!pointerDown) {
            pointerHeld = false;
        }
    }

    public static boolean isPointerIn(int x, int y, int w, int h) {
        // The rectangle is half-open, covering x to x + w - 1 and y to y + h - 1.
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    // Breadcrumb printed when a frame fails
    public static void log(String s, int level) {
        // Only the latest text is kept.
        lastLog = s;
    }

    // Closes the dialog and the status text
    public static void goBack() {
        currentScreen = null;
        Notification.reset();
    }

    public static void showMessage(String text) {
        Notification.reset();
        // OK fires 8882, which closes the dialog.
        showDialog(text, 8882, null);
    }

    // A message whose OK fires actionId on the system listener
    public static void showDialog(String text, int actionId, Object data) {
        // OK is routed to listener, which the constructor sets to this GameState.
        messageScreen.setMessage(text, null, new Callback("OK", listener, actionId, data), null);
        currentScreen = messageScreen;
    }

    public static void showStatus(String text) {
        Notification.showText(text);
    }

    // The waiting box
    public static void showLoading() {
        messageScreen.show();
    }

    // Connects again with the remembered account
    public static void reconnect() {
        String account = Callback.loadString("acc");
        // The connection is dropped first in both branches. Without a stored account, the dialog
        // simply closes.
        ServerHandler.getInstance().disconnect();
        if (account != null && !account.equals("")) {
            showStatus("Đang kết nối");
            showLoading();
            ServerHandler.getInstance().login(account, Callback.loadString("pass"), "0.6.6");
        } else {
            goBack();
        }
    }

    public static Image loadImage(String path) {
        try {
            // Returns null on any failure, so callers must check the result.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    // Login backdrop colours, by map variant
    public static void setTheme(byte variant) {
        // For example, variant 10 picks entry 1 of each table.
        skyColor = SKIES[variant % SKIES.length];
        hillColor = HILLS[variant % HILLS.length];
    }

    // The login backdrop: sky, drifting clouds and hills
    public static void drawFrame(Graphics2 g) {
        int w = screenWidth;
        int h = screenHeight;
        g.setColor(skyColor);
        g.fillRect(0, 0, w, h);
        g.setColor(0xd0d8e8);
        for (int i = 0; i < 4; i++) {
            // Each cloud moves right by one pixel every three Layout timer steps and wraps within
            // w + 80, so it enters 40 px left of the screen and leaves 40 px right of it. For
            // example, with i = 1, timer = 30 and w = 240, x = (97 + 10) % 320 - 40 = 67. The y
            // uses (i * 23) % 60, so the fourth cloud is at 20 + 9 = 29.
            int x = (i * 97 + Layout.timer / 3) % (w + 80) - 40;
            g.g.fillArc(x, 20 + i * 23 % 60, 50, 16, 0, 360);
        }
        g.setColor(hillColor);
        for (int i = 0; i < 4; i++) {
            // Upper half-ellipses, each w / 2 wide and spaced w / 3 apart from -w / 4. Every other
            // one is 15 px higher. A 40 px band then fills the ground below them.
            g.g.fillArc(i * w / 3 - w / 4, h - 70 - i % 2 * 15, w / 2, 120, 0, 180);
        }
        g.fillRect(0, h - 40, w, 40);
    }

    public static void beginPaint(Graphics2 g) {
        drawFrame(g);
    }

    /**
     * A 16 by 14 panel with three 8 px bars 3 px apart, greyed when pressed.
     */
    public static void drawMenuButton(int x, int y, Graphics2 g, boolean pressed) {
        Ui.drawPanel(x, y, 16, 14, g);
        g.setColor(pressed ? 0x808080 : 0xffffff);
        for (int i = 0; i < 3; i++) {
            g.fillRect(x + 4, y + 3 + i * 3, 8, 1);
        }
    }

    // A turning busy indicator centred on (x, y); dark colours when dark is set
    public static void drawIndicator(int x, int y, Graphics2 g, boolean dark) {
        // Eight dots sit on a ring 5 px from the centre, going clockwise from the top as i grows.
        // The lit dot is the i with (tick + i) % 8 == 0. Tick 1 lights i = 7 and tick 2 lights i =
        // 6, so the light steps anticlockwise once per frame.
        for (int i = 0; i < 8; i++) {
            int dx = i == 0 || i == 4 ? 0 : i < 4 ? 1 : -1;
            int dy = i == 2 || i == 6 ? 0 : i < 2 || i > 6 ? -1 : 1;
            boolean lit = (tick + i) % 8 == 0;
            g.setColor(dark ? (lit ? 0x000000 : 0x808080) : (lit ? 0xffffff : 0x606060));
            g.fillRect(x + dx * 5 - 1, y + dy * 5 - 1, 3, 3);
        }
    }

    public final void addDust(int dir, int x, int y) {
        // The direction is passed on to the hit spark; a water splash uses direction 0.
        Layout.addHitSpark(x, y, dir);
    }

    public static void addWaterSplash(int x, int y) {
        Layout.addHitSpark(x, y, 0);
    }

    public static void refreshScreen() {
        GameCanvas.instance.repaint();
    }
}
