/*
 * Runs JUnit tests on the headless emulator with the game already entered as Tom. They cover
 * typing and sending chat, the channel and ignore rules, popup and banner merging, the horizontal
 * server menu under touch and keys, and the card-entry fields. The game's state is static and
 * shared, so the test methods run in name order, and each one leaves the panels and menus as the
 * next one expects. Callbacks built with recorder append their action number to fired, which
 * open() and the card test clear before they check it.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs a_ first on the fresh game, then cardEntry, channelRules, horizontalMenu and
 * popupAndBanner.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest extends HeadlessDevice {
    static final Vector fired = new Vector();
    /**
     * Each fired callback adds its action number, so a test can check which item fired and how
     * many times.
     */
    static final ScreenListener recorder = (action, data) -> fired.addElement(new Integer(action));

    @BeforeClass
    public static void setUp() throws Exception {
        enterGame();
    }

    @Test
    public void a_aLineTypedInTheGameComesBackIntoTheChannel() throws Exception {
        ChatScreen chat = ChatScreen.getInstance();
        // Key -7 opens the chat panel here, and the same key closes it again at the end of the
        // test.
        key(-7);
        assertTrue(Layout.isChatVisible);
        type("hi");
        assertTrue(chat.active);
        assertEquals("hi", chat.chatBox.getText());
        // Key 10 sends the box. The second send happens right after, so it is dropped and x stays
        // in the box.
        key(10);
        key('x');
        key(10); // a second send within a second is dropped
        assertEquals("x", chat.chatBox.getText());
        Vector lines = ChatChannels.getInstance().getCurrent().messages;
        // Each stored line has a two-character prefix. The text line c0hi comes just after its
        // sender line, c3@Tom.
        waitFor("the line back", () -> lines.contains("c0hi"));
        assertEquals("c3@Tom", lines.elementAt(lines.size() - 2));
        // The scroll position follows the newest line.
        assertEquals(lines.size() - 1, Layout.chatScrollLine);
        assertEquals("hi", GameCharacter.getInstance().chatText);
        waitFor("the popup", () -> texts(ChatPopup.class).contains("Tom: hi"));
        paint();
        key(-7); // deletes the x, and the empty box closes
        assertFalse(chat.active);
        console("chat #Bang Bob yo");
        waitFor("a new channel", () -> ChatChannels.getInstance().findChannel("Bang") != null);
        // Key '4' steps back from the first channel and wraps to the newest one, Bang. Key '6'
        // steps forward from Bang and wraps to the first.
        key('4');
        assertEquals("Bang", ChatChannels.getInstance().getCurrent().name);
        key('6');
        assertEquals("C\u00f4ng c\u1ed9ng", ChatChannels.getInstance().getCurrent().name);
        key(-7);
        assertFalse(Layout.isChatVisible);
    }

    @Test
    public void channelRules() {
        Layout.isChatVisible = true; // rebuilt while the panel is shown
        ChatChannels.reset();
        ChatChannels c = ChatChannels.getInstance();
        // The flag is cleared again right after the reset, so later tests do not see the panel as
        // open.
        Layout.isChatVisible = false;
        assertEquals(3, c.channels.size());
        // The name lookup is case-sensitive, so the lower-cased public channel name is not found.
        assertNull(c.findChannel("c\u00f4ng c\u1ed9ng"));
        // A message for an unknown channel appends a new channel of type 2, making four.
        c.addMessage("Nh\u00f3m A", "Bob", "yo");
        ChatChannel created = (ChatChannel) c.channels.lastElement();
        assertEquals(2, created.type);
        assertEquals(4, c.channels.size());
        // previous() from index 0 wraps to the last channel, and next() from the last wraps back
        // to 0.
        c.previous();
        assertSame(created, c.getCurrent());
        c.next();
        assertEquals(0, c.selectedIndex);
        // A repeated exact name is added once, but "bob" counts as a different name, so the list
        // holds 2.
        c.addIgnore("Bob");
        c.addIgnore("Bob");
        c.addIgnore("bob");
        assertEquals(2, c.ignoreList.size());

        // wrapping to the panel width, the sender line first; at most 50 lines, the oldest dropped
        String text = "mot hai ba bon nam sau bay tam chin muoi mot hai ba bon nam sau bay tam chin muoi";
        created.addMessage("Bob", text);
        int n = created.messages.size();
        assertTrue(n > 4);
        // The check starts at index 3, past the earlier sender and text lines. Each wrapped line,
        // without its two-character prefix, must fit within the chat width minus 20.
        for (int i = 3; i < n; i++) {
            assertTrue(Font.chatFont.getWidth(((String) created.messages.elementAt(i)).substring(2)) <= Layout.chatWidth - 20);
        }
        // Each call adds at least one line, so 30 more calls push the channel past its 50-line cap
        // and drop the oldest lines.
        for (int i = 0; i < 30; i++) {
            created.addMessage("Bob", "line " + i);
        }
        assertEquals(50, created.messages.size());
        assertEquals("c0line 29", created.messages.lastElement());
    }

    // Exact repeats are dropped; text sharing its first 8 letters merges into the shown message
    // (until it slides out) or the last queued one
    @Test
    public void popupAndBannerMerging() throws Exception {
        // The test waits until nothing is shown or queued, so no earlier popup such as "Tom: hi"
        // mixes into the trace.
        waitFor("the popup idle", () -> texts(ChatPopup.class).equals(""));
        ChatPopup.addMessage("Received 3 gold", 1000, Font.chatFont);
        waitFor("shown", () -> texts(ChatPopup.class).equals("Received 3 gold"));
        // "Received 5 gold" shares its first 8 letters with the shown text and merges into it as
        // "Received 3 gold, 5 gold". The next call is then an exact repeat and is dropped.
        ChatPopup.addMessage("Received 5 gold", 10, Font.chatFont);
        ChatPopup.addMessage("Received 3 gold, 5 gold", 10, Font.chatFont);
        ChatPopup.addMessage("Other news 1", 10, Font.chatFont);
        ChatPopup.addMessage("Other news 1", 10, Font.chatFont);
        // "Other news 2" shares "Other ne" with the last queued text and merges into it, giving
        // "Other news 1, 2".
        ChatPopup.addMessage("Other news 2", 10, Font.chatFont);
        assertEquals("Received 3 gold, 5 gold|Other news 1, 2", texts(ChatPopup.class));

        waitFor("the banner idle", () -> MessageBanner.isIdle());
        MessageBanner.showWithFont("Level up to 2", 1000, Font.errorStyle);
        waitFor("shown", () -> texts(MessageBanner.class).equals("Level up to 2"));
        // "Level up to 3" merges into the shown banner. The first "Short" is queued and the
        // second, a repeat, is dropped.
        MessageBanner.show("Level up to 3");
        MessageBanner.show("Short");
        MessageBanner.show("Short");
        assertEquals("Level up to 2, 3|Short", texts(MessageBanner.class));
    }

    // A tap fires the item under it, a slow drag scrolls without firing, a fling keeps
    // scrolling, a long press fires, a tap outside or past the last item closes; keys wrap
    @Test
    public void horizontalMenuByTouchAndKeys() throws Exception {
        open();
        // This tap is above the strip, at y 30, so it closes the menu without firing anything.
        tap(30, 30);
        assertFalse(GameState.serverMenu.active);
        open();
        tap(30, 160);
        waitFor("the first item", () -> fired.contains(new Integer(1)));
        assertFalse(GameState.serverMenu.active);
        open();
        // The drag moves 10 pixels per frame from 150 to 90 and is held for 400 ms before the
        // lift. Being slow, it only scrolls, so the next tap at x 30 fires item 2 instead of item
        // 1.
        drag(150, 90, 10, 400);
        Thread.sleep(200);
        assertTrue(GameState.serverMenu.active && fired.isEmpty());
        tap(30, 160);
        waitFor("the second item", () -> fired.contains(new Integer(2)));
        open();
        // Steps of 20 pixels with no hold make a fling. The strip keeps moving for the 1.5 s
        // sleep, so the tap lands on item 3 or later.
        drag(150, 90, 20, 0);
        Thread.sleep(1500);
        tap(30, 160);
        waitFor("an item", () -> fired.size() == 1);
        assertTrue(((Integer) fired.elementAt(0)).intValue() >= 3);
        open();
        // A press held for 500 ms without moving is a long press. It fires item 2, which sits
        // under x 100.
        GameState.getInstance().pointerPressed(100, 160);
        Thread.sleep(500);
        GameState.getInstance().pointerReleased(100, 160);
        waitFor("the long press", () -> fired.contains(new Integer(2)));
        open();
        int w = GameState.screenWidth;
        drag(w - 5, 5, 10, 200);
        // After the strip is pulled past its end, the tap near the right edge hits no item, so the
        // menu closes with no selection and nothing fired.
        drag(w - 5, 5, 10, 200); // pulls the strip past its end
        tap(w - 2, 160);
        waitFor("the menu closed", () -> !GameState.serverMenu.active);
        assertEquals(-1, GameState.serverMenu.selected);
        assertTrue(fired.isEmpty());
        open();
        // With no selection, key -3 wraps to the last item and -5 fires it, which is 6, exactly
        // once.
        key(-3);
        key(-5);
        waitFor("the last item", () -> fired.contains(new Integer(6)));
        assertEquals(1, fired.size());
    }

    // Up/down and taps move the focus; keys go to the focused field
    @Test
    public void cardEntryFieldsTakeKeysAndTaps() throws Exception {
        CardEntryScreen card = new CardEntryScreen();
        card.show("Nh\u1eadp th\u1ebb", null, new Callback("OK", recorder, 9, null), 0, 0);
        // fired is cleared after show(), so only the OK callback's 9 can appear.
        fired.removeAllElements();
        key('a');
        // Key -2 moves the focus from the serial field to the code field, so 'b' goes there.
        key(-2);
        key('b');
        // Tapping inside the serial field moves the focus back to it, so 'c' joins 'a', giving
        // "ac".
        GameState.getInstance().pointerPressed(card.serialField.x + 5, card.serialField.y + 5);
        GameState.getInstance().pointerReleased(card.serialField.x + 5, card.serialField.y + 5);
        Thread.sleep(200);
        key('c');
        assertEquals("ac", card.serialField.getText());
        assertEquals("b", card.codeField.getText());
        key(-5);
        assertEquals(new Integer(9), fired.elementAt(0));
        // Closing the card screen returns the game to the state the later tests expect.
        GameState.goBack();
    }

    /**
     * This builds six items, M1 to M6, whose action numbers are 1 to 6.
     */
    static void open() throws Exception {
        Vector items = new Vector();
        for (int i = 1; i <= 6; i++) {
            items.addElement(new Callback("M" + i, recorder, i, null));
        }
        // The sleep lets frames left over from the previous step finish before fired is cleared,
        // so a late fire cannot leak into the next check.
        Thread.sleep(100);
        fired.removeAllElements();
        GameState.serverMenu.setItems(items);
        Thread.sleep(100);
    }


    // Drags in steps of step pixels a frame, holds still for holdMs, then lifts
    static void drag(int from, int to, int step, int holdMs) throws Exception {
        GameState.getInstance().pointerPressed(from, 160);
        // Only leftward drags are made. The last move lands on to only when from - to is a
        // multiple of step; for example, 150 to 90 by 20 moves to 130, 110 and 90. The release is
        // always at to.
        for (int x = from - step; x >= to; x -= step) {
            Thread.sleep(60);
            GameState.getInstance().pointerDragged(x, 160);
        }
        Thread.sleep(holdMs);
        GameState.getInstance().pointerReleased(to, 160);
        Thread.sleep(100);
    }

    static void paint() {
        // Everything is painted into a throwaway full-screen image so that the layout, popup and
        // banner drawing code runs while a popup is showing.
        Graphics2 g = new Graphics2(Image.createImage(GameState.screenWidth, GameState.screenHeight).getGraphics());
        Layout.getInstance().paint(g);
        ChatPopup.paint(g);
        MessageBanner.paint(g);
    }
}
