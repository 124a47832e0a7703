/*
 * Exercises small helpers on a game started headlessly: the failing SMS path through the message
 * screen, settings saved and read back through Callback, Hotspot's number, time, text and
 * length-prefixed byte helpers, and Post's date, elapsed-time, slot and rank answers. The tests
 * read and change static game state such as GameState.currentScreen, which the class setup
 * prepares once.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpersTest extends HeadlessDevice {
    @BeforeClass
    public static void startTheGame() throws Exception {
        startGame();
        key(-6);
    }

    // No SMS service on this platform: the fail callback (88828) fires and GameState says so
    @Test
    public void anSmsWithoutAnSmsServiceFailsWithAMessage() throws Exception {
        Hotspot.sendSms("NAP 10", (short) 8785);
        waitFor("the failure", () -> GameState.currentScreen == GameState.messageScreen);
        // The message's text is private, so it is read by reflection; joining with spaces compares
        // its wrapped lines as one sentence.
        Field lines = MessageScreen2.class.getDeclaredField("lines");
        lines.setAccessible(true);
        assertEquals("G\u1eedi tin nh\u1eafn kh\u00f4ng th\u00e0nh c\u00f4ng", String.join(" ", (String[]) lines.get(GameState.messageScreen)));
        // Dismissing the message leaves no screen at all, not a previous one.
        key(-5);
        assertNull(GameState.currentScreen);
    }

    @Test
    public void recordStoreSettings() {
        // An unsaved key gives null for a string and -1 for a byte, so callers can tell "never
        // set" from zero.
        assertNull(Callback.loadString("neverSaved"));
        assertEquals(-1, Callback.loadByte("neverSaved"));
        Callback.saveString("acc", "Ti\u1ebfng Vi\u1ec7t");
        // A second save under the same key replaces the first value.
        Callback.saveString("acc", "Nguy\u1ec5n");
        assertEquals("Nguy\u1ec5n", Callback.loadString("acc"));
        Callback.saveByte("lowGraphic", 1);
        assertEquals(1, Callback.loadByte("lowGraphic"));
    }

    @Test
    public void hotspotFormatsNumbersTimesAndText() throws Exception {
        assertEquals("123", Hotspot.formatNumber("123"));
        // Dots group digits in threes from the right, so "1234567" gives "1.234.567".
        assertEquals("1.234", Hotspot.formatNumber("1234"));
        assertEquals("1.234.567", Hotspot.formatNumber("1234567"));
        assertEquals("00:05", Hotspot.formatTime(5));
        assertEquals("01:15", Hotspot.formatTime(75));
        // 3725 s is 1 h 2 min 5 s; above an hour the seconds are dropped, and 90000 s (one day
        // plus 3600 s) shows days and hours only.
        assertEquals("1h2'", Hotspot.formatTime(3725));
        assertEquals("1d1h", Hotspot.formatTime(90000));
        // Each match in the source is replaced once, so the inserted "a"s are not matched again.
        assertEquals("aaaa", Hotspot.replace("aa", "a", "aa"));
        assertEquals("x-y-", Hotspot.replace("x#y#", "#", "-"));

        // A length of 2500 with all its bytes, then a length of 5 with only 2 bytes behind it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2500);
        out.write(new byte[2500]);
        out.writeInt(5);
        out.write(new byte[2]);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(2500, Hotspot.readBytes(in).length);
        // A length larger than the bytes left gives null rather than a short array.
        assertNull(Hotspot.readBytes(in));
        // A first byte of -1 makes readInt's big-endian value negative, which also gives null.
        assertNull(Hotspot.readBytes(new DataInputStream(new ByteArrayInputStream(new byte[] {-1, 0, 0, 0}))));
    }

    @Test
    public void postDatesAndSlots() {
        Post post = new Post();
        post.sender = new Level();
        // With time still zero, both methods give the same fixed text.
        assertEquals("v\u0129nh vi\u1ec5n", post.getDateString());
        assertEquals("v\u0129nh vi\u1ec5n", post.getTimeAgo());
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
        c.clear();
        c.set(2024, Calendar.JANUARY, 2, 9, 5);
        post.time = c.getTime().getTime();
        // Fields are read in GMT+7 with no zero padding on day, month, hour or minute.
        assertEquals("2/1/2024 9h5'", post.getDateString());
        // getTimeAgo reads time as a span: 90,000,000 ms is 25 hours, truncated to 1 day; 3 ×
        // 2,592,000,000 ms is 3 thirty-day months; 59,000 ms, under a minute, gives "".
        post.time = 90000000L;
        assertEquals("1 " + GameTextStrings.dayUnit, post.getTimeAgo());
        post.time = 3L * 2592000000L;
        assertEquals("3 " + GameTextStrings.monthUnit, post.getTimeAgo());
        post.time = 59000L;
        assertEquals("", post.getTimeAgo());

        // Pairs of sender level and stored slot count; getSlotCount returns the stored count at
        // every level, while hasSlot is true only above level zero.
        int[][] bands = {{1, 4}, {19, 4}, {20, 8}, {59, 12}, {60, 14}, {69, 14}, {70, 16}, {0, 16}};
        for (int i = 0; i < bands.length; i++) {
            post.sender.level = bands[i][0];
            post.slotCount = bands[i][1];
            assertEquals(bands[i][1], post.getSlotCount());
            assertEquals(bands[i][0] > 0, post.hasSlot());
        }
        post.sender.type = 15;
        assertTrue(post.isValidRank());
        post.sender.type = 16;
        assertFalse(post.isValidRank());
    }
}
