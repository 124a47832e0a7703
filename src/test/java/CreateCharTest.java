/*
 * Tests character creation from the login form. The tests read and set CreateCharScreen's private
 * static int fields through reflection to check how keys and taps move between its three items and
 * their options. They also create a character and re-enter the game, and check that an empty name
 * and a taken name are refused. The methods run in name order: b_ needs the login screen that a_
 * leaves, and c_ expects "Hero" to be taken after b_ created "hero".
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreateCharTest extends HeadlessDevice {

    @BeforeClass
    public static void open() throws Exception {
        startAtLogin();
    }

    static Field field(String name) throws Exception {
        // The receiver passed to this field is null, so get and set work only on static fields,
        // and only on int fields.
        Field f = CreateCharScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int get(String name) throws Exception {
        return field(name).getInt(null);
    }

    static void set(String name, int value) throws Exception {
        field(name).setInt(null, value);
    }

    static TextField nameBox() throws Exception {
        return (TextField) field("nameBox").get(null);
    }

    static void tap(int row) throws Exception {
        // The three item rows sit 65, 106 and 150 pixels below the layout's offset, and each tap
        // lands 5 pixels inside its row. For example, row 1 is tapped at offsetY + 111.
        tap(Layout.offsetX + 20, Layout.offsetY + new int[] {65, 106, 150}[row] + 5);
    }

    static void loginAs(String account) throws Exception {
        type(account);
        // Key -2 moves to the password field, which takes the same text. Key -6 then sends the
        // form.
        key(-2);
        type(account);
        key(-6);
        waitFor("the server menu", () -> GameState.serverMenu.active);
        // When the menu has no selection, -2 selects the first entry before -5 picks it.
        if (GameState.serverMenu.selected < 0) {
            key(-2);
        }
        key(-5);
    }

    @Test
    public void a_rowsWrapTapsAndThePreview() throws Exception {
        CreateCharScreen screen = CreateCharScreen.getInstance();
        screen.enter();
        set("selectedItem", 0);
        // This trace shows the wrap-around. Starting from item 0, up (-1) wraps to item 2 and down
        // (-2) wraps back to 0. While item 0 is focused, the centre command is the name box's
        // command; on item 1 there is none.
        key(-1);
        assertEquals(2, get("selectedItem"));
        key(-2);
        assertEquals(0, get("selectedItem"));
        assertSame(nameBox().command, screen.centerCommand);
        key(-2);
        assertNull(screen.centerCommand);
        set("selectedRow", 0);
        // Item 1's row index has two values, and either key flips it: -3 gives 1 and -4 gives 0.
        key(-3);
        assertEquals(1, get("selectedRow"));
        key(-4);
        assertEquals(0, get("selectedRow"));
        key(-2);
        set("selectedCol", 3);
        // Item 2's column wraps in both directions, from 3 to 0 on -4 and from 0 to 3 on -3, and
        // the row is left unchanged.
        key(-4);
        assertEquals(0, get("selectedCol"));
        key(-3);
        assertEquals(3, get("selectedCol"));
        assertEquals(0, get("selectedRow"));
        // The first tap on an item only selects it. A second tap on the same item advances its
        // option, so row goes from 0 to 1 and column from 3 to 0.
        tap(1);
        assertEquals(1, get("selectedItem"));
        assertEquals(0, get("selectedRow"));
        tap(1);
        assertEquals(1, get("selectedRow"));
        tap(2);
        assertEquals(2, get("selectedItem"));
        assertEquals(3, get("selectedCol"));
        tap(2);
        assertEquals(0, get("selectedCol"));
        tap(0);
        assertEquals(0, get("selectedItem"));
        // The paints run over all eight row and column pairs while System.out is captured. None of
        // them may print text containing "CreateCharScr.paint()".
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Graphics2 g = new Graphics2(Image.createImage(GameState.screenWidth, GameState.screenHeight).getGraphics());
            for (int i = 0; i < 8; i++) {
                set("selectedRow", i / 4);
                set("selectedCol", i % 4);
                screen.paint(g);
            }
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString(), printed.toString().contains("CreateCharScr.paint()"));
        key(-6);
        waitFor("the login screen", () -> current() instanceof LoginScreen);
    }

    @Test
    public void b_createsACharacterAndEntersTheGame() throws Exception {
        loginAs("a");
        waitFor("the create screen", () -> current() instanceof CreateCharScreen);
        // Key -6 here leaves for the login screen. The next -6 sends the form, which still holds
        // a/a, and -5 picks the server, which reopens the create screen.
        key(-6);
        waitFor("the login screen", () -> current() instanceof LoginScreen);
        key(-6);
        waitFor("the server menu", () -> GameState.serverMenu.active);
        key(-5);
        waitFor("the create screen", () -> current() instanceof CreateCharScreen);
        // The box is cleared first so that typed text does not join whatever it already holds.
        nameBox().setText("");
        type("hero");
        key(-2);
        // Key -4 flips the row, so the expected gender is the row after the flip. For example, row
        // 0 becomes 1, and the gender is 1.
        int gender = get("selectedRow") == 0 ? 1 : 0;
        key(-4);
        key(-2);
        // Each gender has four head parts, and -4 moves the column one step, wrapping from 3 to 0.
        // For example, gender 1 at column 3 expects part 2.
        int hair = new int[][] {{11, 26, 27, 28}, {2, 23, 24, 25}}[gender][(get("selectedCol") + 1) % 4];
        key(-4);
        key(-5);
        waitFor("the game", () -> current() == Layout.getInstance());
        GameCharacter p = GameCharacter.getInstance();
        assertEquals("hero", p.name);
        assertEquals(gender, p.gender);
        assertEquals(hair, p.headPart);
        // Entering the game loads a map with columns and portals, and the camera moves so the
        // player is on screen.
        assertTrue(Terrain.cols > 0 && Terrain.portals.size() > 0);
        waitFor("the camera on the player", () -> p.posX - Layout.cameraX >= 0 && p.posX - Layout.cameraX < GameState.screenWidth
                && p.posY - Layout.cameraY >= 0 && p.posY - Layout.cameraY < GameState.screenHeight);
        // Back on the login form, the same account now has a character, so picking the server goes
        // straight into the game as hero.
        new LoginScreen().start();
        key(-6);
        waitFor("the server menu", () -> GameState.serverMenu.active);
        key(-5);
        waitFor("the game", () -> current() == Layout.getInstance());
        assertEquals("hero", GameCharacter.getInstance().name);
    }

    @Test
    public void c_refusesAnEmptyOrTakenName() throws Exception {
        new LoginScreen().start();
        // A fresh account has no character, so logging in with it opens the create screen.
        ServerHandler.getInstance().register("second", "pw", "0.6.6");
        waitFor("the registration", () -> message().contains("thành công"));
        ServerHandler.getInstance().login("second", "pw", "0.6.6");
        waitFor("the create screen", () -> current() instanceof CreateCharScreen);
        nameBox().setText("");
        key(-5);
        waitFor("the empty name refused", () -> message().contains("chưa nhập tên"));
        // The message box is closed before the next attempt, so the taken-name message is the one
        // that gets checked.
        GameState.goBack();
        nameBox().setText("Hero");
        key(-5);
        waitFor("the taken name refused", () -> message().contains("đã có người dùng"));
        assertTrue(current() instanceof CreateCharScreen);
    }
}
