/*
 * Starts the game when the host launches it. On the first call only, startApp reads the server
 * addresses, builds the canvas and a GameState that receives its events, and records the screen
 * size, pointer support and low-graphics setting in GameState. It then creates the shared dialog
 * and menu, shows the login screen and starts the GameState thread that runs the frame loop. Every
 * later call just makes the canvas current again. It also offers static helpers to open a URL and
 * to send a text message on a background thread.
 */
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the host starts
public final class GameMidlet extends MIDlet {
    /**
     * Set once by the first startApp and used by the static helpers.
     */
    public static GameMidlet midlet;
    /**
     * The address used for logging in; it starts as the bokken address.
     */
    public static String server;
    public static String serverBokken;
    public static String serverShuriken;
    public static String serverTessen;
    public static String serverLocal;

    protected final void startApp() {
        // Guards against a resume after pauseApp, which also calls startApp and must not rebuild
        // the game.
        if (midlet == null) {
            midlet = this;
            serverBokken = setting("server.bokken");
            serverShuriken = setting("server.shuriken");
            serverTessen = setting("server.tessen");
            serverLocal = setting("server.local");
            server = serverBokken;
            GameCanvas canvas = GameCanvas.instance = new GameCanvas();
            GameState state = new GameState();
            canvas.setScreen(state);
            GameState.screenWidth = canvas.getWidth();
            GameState.screenHeight = canvas.getHeight();
            GameState.centerX = GameState.screenWidth / 2;
            GameState.centerY = GameState.screenHeight / 2;
            GameState.touchMode = canvas.hasPointerEvents();
            // Tile effects are skipped only when the stored "lowGraphic" byte is exactly 1.
            GameState.skipTileEffects = Callback.loadByte("lowGraphic") == 1;
            GameState.messageScreen = new MessageScreen2();
            GameState.serverMenu = new HorizontalMenu();
            new LoginScreen().start();
            // The frame thread is started after every shared object above exists.
            new Thread(state).start();
        }
        Display.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // Only clears the loop flag; the frame thread stops after finishing its current frame.
        GameState.getInstance().running = false;
    }

    // A socket address from the MIDlet or system property, by default this machine
    private String setting(String name) {
        // The application property wins; the system property is read only when it is absent.
        String value = getAppProperty(name);
        if (value == null) {
            value = System.getProperty(name);
        }
        return value != null ? value : "socket://localhost:19129";
    }

    // Opens the page at url (the game's update page)
    public static void openUrl(String url) {
        try {
            // Any failure is printed and ignored; the caller gets no result.
            midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends a text message through javax.wireless.messaging when the platform has it; else fail fires
    public static void sendSms(final String content, final String url, final Callback ok, final Callback fail) {
        // Sending runs on its own thread so that opening and sending the connection does not block
        // the caller.
        new Thread() {
            public void run() {
                try {
                    // The messaging API is reached by reflection, so any Throwable fails the send
                    // and fires fail. This includes a device without the API.
                    Class connectionClass = Class.forName("javax.wireless.messaging.MessageConnection");
                    Object c = Connector.open(url);
                    Object message = connectionClass.getMethod("newMessage", new Class[] {String.class}).invoke(c, new Object[] {"text"});
                    Class.forName("javax.wireless.messaging.TextMessage").getMethod("setPayloadText", new Class[] {String.class})
                            .invoke(message, new Object[] {content});
                    connectionClass.getMethod("send", new Class[] {Class.forName("javax.wireless.messaging.Message")})
                            .invoke(c, new Object[] {message});
                    ((Connection) c).close();
                } catch (Throwable e) {
                    fail.fire();
                    return;
                }
                // Reached only when open, newMessage, setPayloadText, send and close all
                // succeeded. Either callback runs on this sending thread.
                ok.fire();
            }
        }.start();
    }
}
