import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: a MicroEmulator device with no display (real Image, Graphics, Font and RecordStore,
 * empty record stores), the game started as the host starts it, and the stand-in server of stubs/
 * on a free port. Each test class runs in a JVM of its own (see pom.xml), since the game is static.
 */
public class HeadlessDevice {
    /**
     * Static and set once: every test in a class shares one emulator and one server process.
     */
    private static Common emulator;
    private static Process server;
    /** What the game last painted. */
    public static Image screen;

    public static void start() throws Exception {
        if (emulator == null) {
            // Headless keeps its emulator in a private field, reached by reflection so that no
            // window opens.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(new Headless());
            emulator.initParams(new ArrayList(), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // In-memory record stores, so every run starts with empty ones.
            emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        }
    }

    /** Starts the stand-in server and points every server setting at it. */
    public static void startServer() throws Exception {
        // Port 0 asks the system for a free port. The probe is closed so that the server can bind
        // it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the single-file source directly with the java launcher. Its output goes to a log
        // named by port, which FightTest reads.
        server = new ProcessBuilder(java, "stubs/GameServer.java", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in-" + port + ".log")).start();
        // Stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String[] names = {"server.bokken", "server.shuriken", "server.tessen", "server.local"};
        for (int i = 0; i < names.length; i++) {
            System.setProperty(names[i], "socket://localhost:" + port);
        }
        // Polls for up to 300 × 100 ms = 30 s until the server accepts a connection.
        for (int i = 0; i < 300; i++) {
            try {
                new Socket("localhost", port).close();
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    /** Types a line on the stand-in's console. */
    public static void console(String line) throws Exception {
        server.getOutputStream().write((line + "\n").getBytes("UTF-8"));
        // Flushed so that the server reads the line at once.
        server.getOutputStream().flush();
    }

    /** Starts the game as the host does; the frame loop's repaints paint into screen, as on a device. */
    public static void startGame() throws Exception {
        start();
        Object display = DeviceFactory.getDevice().getDeviceDisplay();
        Field f = display.getClass().getDeclaredField("context");
        f.setAccessible(true);
        Object context = f.get(display);
        f = context.getClass().getDeclaredField("displayComponent");
        f.setAccessible(true);
        // Every repaint request paints the game into screen. All other display calls do nothing.
        f.set(context, Proxy.newProxyInstance(HeadlessDevice.class.getClassLoader(), new Class[] {DisplayComponent.class}, (o, m, a) -> {
            if (m.getName().equals("repaintRequest")) {
                if (screen == null) {
                    // Created lazily, at the first repaint, with the game's screen size.
                    screen = Image.createImage(GameState.screenWidth, GameState.screenHeight);
                }
                GameState.getInstance().paint(screen.getGraphics());
            }
            return null;
        }));
        new GameMidlet().startApp();
    }

    /** The stand-in and the game started, the network question answered: on the login form. */
    public static void startAtLogin() throws Exception {
        startServer();
        startGame();
        // -6 answers the network question, and its box then closes.
        key(-6);
        waitFor("the network answer", () -> GameState.currentScreen == null);
    }

    /** Then logged in as a/a, and a character "Tom" created: in the game. */
    public static void enterGame() throws Exception {
        startAtLogin();
        ServerHandler.getInstance().login("a", "a", "0.6.6");
        waitFor("the create screen", () -> current() instanceof CreateCharScreen);
        type("Tom");
        key(-5);
        waitFor("the game", () -> current() instanceof GameView);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to 10 s for the condition, which the frame loop or the network makes true. */
    public static void waitFor(String what, Condition condition) throws Exception {
        // Checks 200 times, 50 ms apart, which gives the 10 s limit.
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** A key pressed and released on the canvas, as the host hands it on, then the frames that handle it. */
    public static void key(int keyCode) throws Exception {
        GameState.getInstance().keyPressed(keyCode);
        // Held for 120 ms so the frame loop sees the key down; it then waits for two more ticks
        // after the release.
        Thread.sleep(120);
        GameState.getInstance().keyReleased(keyCode);
        int frame = GameState.tick;
        waitFor("the key handled", () -> GameState.tick > frame + 1);
    }

    public static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    /** A tap, once the screen has placed its soft-key buttons, then the frames that handle it. */
    public static void tap(int x, int y) throws Exception {
        // Painting first gives drawCommands the chance to set the soft-key buttons' x and y, which
        // the tap hits.
        current().paint(new Graphics2(Image.createImage(GameState.screenWidth, GameState.screenHeight).getGraphics()));
        GameState.getInstance().pointerPressed(x, y);
        GameState.getInstance().pointerReleased(x, y);
        int frame = GameState.tick;
        waitFor("the tap handled", () -> GameState.tick > frame + 2);
    }

    /** A field of o, private or not. */
    public static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The text of the open message box, "" when none is open. */
    public static String message() throws Exception {
        // Assumes that any open screen here is messageScreen.
        return GameState.currentScreen == null ? "" : String.join(" ", (String[]) get(GameState.messageScreen, "lines"));
    }

    /** The shown and queued texts of ChatPopup or MessageBanner, joined by "|". */
    public static String texts(Class c) throws Exception {
        Field current = c.getDeclaredField("current");
        // The two classes name their queue fields differently.
        Field queue = c.getDeclaredField(c == ChatPopup.class ? "messageQueue" : "queue");
        current.setAccessible(true);
        queue.setAccessible(true);
        String s = current.get(null) == null ? "" : ((ChatMessage) current.get(null)).text;
        Vector q = (Vector) queue.get(null);
        for (int i = 0; i < q.size(); i++) {
            s += "|" + ((ChatMessage) q.elementAt(i)).text;
        }
        return s;
    }

    public static BaseScreen current() {
        return ScreenManager.getInstance().current;
    }
}
