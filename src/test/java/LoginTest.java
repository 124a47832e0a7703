/*
 * Drives the login screen with simulated keys and taps, in name order so each test starts from
 * what the previous one left: registering, logging in and being remembered, the register form's
 * checks, focus between fields, the remember toggle, menu entries that save settings, the local
 * server entry and the hotline. Helpers read private fields of the current screen by reflection,
 * type into the focused field and wait for a message or screen. State also carries over through
 * saved records such as indServer and the accounts the server already holds.
 */
import static org.junit.Assert.*;

import java.util.Vector;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest extends HeadlessDevice {

    @BeforeClass
    public static void open() throws Exception {
        startAtLogin();
    }

    static TextField field(String name) throws Exception {
        // Reads a private text field of the current screen by name.
        return (TextField) get(current(), name);
    }

    static void waitMessage(String part) throws Exception {
        waitFor("a message with " + part, () -> message().contains(part));
    }

    // Login, Down n times in the server menu (touch mode: nothing preselected before a first choice), fire
    static void loginOn(int downs) throws Exception {
        key(-6);
        waitFor("the server menu", () -> GameState.serverMenu.active);
        for (int i = 0; i < downs; i++) {
            key(-2);
        }
        key(-5);
    }

    /**
     * Since nothing is preselected, index + 1 Downs are needed: index 0 takes one Down.
     */
    static void menuItem(int index) throws Exception {
        key(-7);
        waitFor("the login menu", () -> GameState.serverMenu.active);
        for (int i = 0; i <= index; i++) {
            key(-2);
        }
        key(-5);
        waitFor("the menu closed", () -> !GameState.serverMenu.active);
    }

    static boolean registerMode() throws Exception {
        return (Boolean) get(current(), "registerMode");
    }

    @Test
    public void a_registersANewAccountByKeys() throws Exception {
        key(-2);
        menuItem(0);
        waitFor("the register form", LoginTest::registerMode);
        // Each Down moves focus to the next field: account, password, then repeated password.
        type("Newbie");
        key(-2);
        type("Secret");
        key(-2);
        type("Secret");
        key(-6);
        // The first submit shows a question naming the account; the second sends it and waits for
        // the server's success message.
        waitMessage("Newbie");
        key(-6);
        waitMessage("thành công");
        key(-5);
        key(-7);
        assertFalse(registerMode());
        assertNull(GameState.currentScreen);
    }

    @Test
    public void b_logsInAsRegisteredRemembersAndRefusesAWrongPassword() throws Exception {
        // login sends the account lowercased and the password as typed
        field("accountField").setText("Newbie");
        field("passwordField").setText("Secret");
        // Two Downs select menu entry 1, since the first Down selects entry 0, so indServer is
        // saved as 1.
        loginOn(2);
        waitFor("the server's acceptance", () -> current() instanceof CreateCharScreen);
        assertEquals(1, Callback.loadByte("indServer"));
        // A new screen fills in the remembered account, lowercased as it was sent, and the
        // password as typed.
        new LoginScreen().start();
        assertEquals("newbie", field("accountField").getText());
        assertEquals("Secret", field("passwordField").getText());
        key(-2);
        // Appending "x" to the remembered password makes the server refuse it.
        type("x");
        loginOn(0);
        waitMessage("Sai mật khẩu");
        key(-5);
        assertNull(GameState.currentScreen);
        key(-1);
        // Up returns focus from the password field to the account field.
        assertTrue(field("accountField").active);
    }

    @Test
    public void c_registerFormChecks() throws Exception {
        LoginScreen login = (LoginScreen) current();
        // Switches the form to registering, which the wait confirms by the left command.
        login.onAction(1002, null);
        waitFor("the register command", () -> login.leftCommand == get(login, "registerCommand"));
        // Checks stop at the first failure, in this order: empty account, special character, first
        // password, second password, length (four letters fail, "abcde" passes), mismatch, then a
        // confirmation question.
        String[][] cases = {
            {"", "pw", "pw", "chưa nhập tên tài khoản"},
            {"ab#cd", "pw", "pw", "ký tự đặt biệt"},
            {"abcde", "", "pw", "lần một"},
            {"abcde", "pw", "", "lần hai"},
            {"abcd", "pw", "pw", "phải nhiều hơn 5"},
            {"abcde", "pw", "px", "không chính xác"},
            {"newbie", "pw", "pw", "đồng ý"}};
        for (String[] c : cases) {
            field("accountField").setText(c[0]);
            field("passwordField").setText(c[1]);
            field("repeatPasswordField").setText(c[2]);
            key(-6);
            waitMessage(c[3]);
            GameState.goBack();
        }
        // Repeats the last case's submit and confirm, so the request reaches the server with
        // newbie, the account test a registered.
        key(-6);
        key(-6);
        waitMessage("đã có người dùng");
        GameState.goBack();
        login.onAction(10021, null);
    }

    @Test
    public void d_focusByKeysTapsAndAnEmptyPassword() throws Exception {
        new LoginScreen().start();
        TextField account = field("accountField");
        TextField password = field("passwordField");
        account.setText("");
        password.setText("");
        type("ab");
        key(-2);
        type("cd");
        assertEquals("ab", account.getText());
        assertEquals("cd", password.getText());
        key(-1);
        type("e");
        assertEquals("abe", account.getText());
        // A tap away from both fields leaves focus where it was, so Down still moves to the
        // password field.
        tap(5, 5);
        key(-2);
        type("f");
        assertEquals("cdf", password.getText());
        tap(account.x + 2, account.y + 2);
        type("g");
        assertEquals("abeg", account.getText());
        tap(password.x + 2, password.y + 2);
        type("h");
        assertEquals("cdfh", password.getText());
        boolean remember = (Boolean) get(current(), "rememberAccount");
        // A tap at the bottom left fires Login, opening the server menu without changing the
        // remember flag.
        tap(3, GameState.screenHeight - 5);
        assertEquals(remember, get(current(), "rememberAccount"));
        waitFor("the server menu by a tap on Login", () -> GameState.serverMenu.active);
        key(-7);
        password.setText("");
        tap(account.x + 2, account.y + 2);
        // Logging in with an empty password opens no screen and moves focus to the password field.
        loginOn(0);
        waitFor("the password field", () -> password.active && !account.active);
        type("z");
        assertEquals("z", password.getText());
        assertNull(GameState.currentScreen);
    }

    @Test
    public void e_rememberOnAndOff() throws Exception {
        new LoginScreen().start();
        field("accountField").setText("newbie");
        field("passwordField").setText("Secret");
        assertTrue((Boolean) get(current(), "rememberAccount"));
        // Two Downs from the account field reach the remember option, and the key toggles it off.
        key(-2);
        key(-2);
        key(-6);
        assertFalse((Boolean) get(current(), "rememberAccount"));
        key(-1);
        loginOn(0);
        waitFor("the server's acceptance", () -> current() instanceof CreateCharScreen);
        // With remember off, the new screen shows empty fields and keeps the flag off.
        new LoginScreen().start();
        assertEquals("", field("accountField").getText());
        assertEquals("", field("passwordField").getText());
        assertFalse((Boolean) get(current(), "rememberAccount"));
    }

    @Test
    public void f_menuActionsSaveTheirRecords() throws Exception {
        int low = Callback.loadByte("lowGraphic");
        for (int i = 1; i <= 2; i++) {
            // The setting flips on each pass: if low is 1, passes save 0 then 1; otherwise 1 then
            // 0.
            int saved = (low == 1) == (i == 1) ? 0 : 1;
            menuItem(2);
            waitMessage("khởi động lại");
            assertEquals(saved, Callback.loadByte("lowGraphic"));
            assertEquals(8885, get(GameState.messageScreen.rightCommand, "actionId"));
            GameState.goBack();
        }
        menuItem(3);
        waitMessage("mạng gì");
        key(-7);
        waitFor("the question closed", () -> GameState.currentScreen == null);
        // Closing the network question with this key saves isGPRS as 1 and turns on GPRS.
        assertEquals(1, Callback.loadByte("isGPRS"));
        assertTrue(GameState.useGprs);
        key(-6);
        waitFor("the server menu", () -> GameState.serverMenu.active);
        // The server menu opens on the saved server index.
        assertEquals(Callback.loadByte("indServer"), GameState.serverMenu.selected);
        key(-7);
    }

    @Test
    public void g_accountAAddsTheLocalServer() throws Exception {
        new LoginScreen().start();
        field("accountField").setText("a");
        field("passwordField").setText("a");
        loginOn(0);
        waitFor("the server's acceptance", () -> current() instanceof CreateCharScreen);
        new LoginScreen().start();
        key(-6);
        waitFor("the server menu", () -> GameState.serverMenu.active);
        Vector items = (Vector) get(GameState.serverMenu, "items");
        // Logging in as "a" adds the local server as the first of four entries.
        assertEquals(4, items.size());
        assertEquals("Server LOCAL", ((Callback) items.elementAt(0)).label);
        // Clearing the server first makes the wait prove this choice set it.
        GameMidlet.server = null;
        key(-1);
        key(-5);
        waitFor("the local server chosen", () -> GameMidlet.server == GameMidlet.serverLocal);
        assertEquals(0, Callback.loadByte("indServer"));
    }

    @Test
    public void h_hotlineConnectsWithTheRememberedAccount() throws Exception {
        new LoginScreen().start();
        // The hotline entry logs in with the saved account and password after the connection is
        // dropped.
        Callback.saveString("acc", "a");
        Callback.saveString("pass", "a");
        ServerHandler.getInstance().disconnect();
        menuItem(5);
        waitFor("the hotline's login", () -> current() instanceof CreateCharScreen);
        new LoginScreen().start();
        // With no saved account, the hotline only shows a waiting box that closes without opening
        // a screen.
        Callback.saveString("acc", "");
        menuItem(5);
        waitFor("the waiting box closed", () -> GameState.currentScreen == null);
    }
}
