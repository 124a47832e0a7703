import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends HeadlessDevice {
    static GameCharacter p;

    @BeforeClass
    public static void setUp() throws Exception {
        enterGame();
        p = GameCharacter.getInstance();
        waitFor("the player on the ground", () -> p.state == 1);
    }

    static void hold(int key, String what, Condition until) throws Exception {
        GameState.getInstance().keyPressed(key);
        try {
            waitFor(what, until);
        } finally {
            // Released in finally so a failed wait doesn't leave the key held for later tests.
            GameState.getInstance().keyReleased(key);
        }
    }

    /** Stops the frame loop; frames(n) then runs and paints n frames of it. */
    static void stopLoop() throws Exception {
        GameState.getInstance().running = false;
        // The pause lets a frame already under way finish before frames() drives step() from this
        // thread.
        Thread.sleep(200);
    }

    static void frames(int n) throws Exception {
        Method step = GameState.class.getDeclaredMethod("step");
        step.setAccessible(true);
        for (int i = 0; i < n; i++) {
            step.invoke(GameState.getInstance());
            // Painting is part of each frame: the npc name check relies on state counted while
            // painting.
            GameState.getInstance().paint(screen.getGraphics());
        }
    }

    /** One string a row: '#' ground, 'W' wall, '~' water, 'S' step tile, 'C' ceiling, '.' empty. */
    static void terrain(String... rows) {
        int cols = rows[0].length();
        int[] tiles = new int[rows.length * cols];
        for (int i = 0; i < tiles.length; i++) {
            // Cells are row-major. The assertions imply 24-pixel tiles: ground at row 5 tops at y
            // 120, the platform at row 3 at y 72.
            tiles[i] = new int[] {0, 2, 14, 64, 1026, 8192}[".#W~SC".indexOf(rows[i / cols].charAt(i % cols))];
        }
        Terrain.load(99, 0, cols, rows.length, tiles);
        // Entities from the server's map are dropped so none stand in the test terrain.
        Layout.monsters = new Vector();
        Layout.npcs = new Vector();
        Layout.characters = new Vector();
        Layout.groundItems = new Vector();
    }

    // The screen's pixels where GameCharacter.drawName writes c's name, after a frame
    static int[] nameRow(GameCharacter c) throws Exception {
        frames(1);
        int h = Font.titleFont.getHeight();
        int[] rgb = new int[40 * h];
        // A 40-pixel strip centred on the x, h + 4 above the head, shifted by the camera.
        screen.getRGB(rgb, 0, 40, c.posX - 20 - Layout.cameraX, c.posY - c.height - h - 4 - Layout.cameraY, 40, h);
        return rgb;
    }

    static void place(GameCharacter c, int x, int y, int state) {
        c.posX = x;
        c.posY = y;
        c.state = state;
        // Speeds are zeroed so no velocity carries over from the last run.
        c.speedX = 0;
        c.speedY = 0;
    }

    @Test
    public void a_walksJumpsFallsAndTakesThePortalOnTheServersMap() throws Exception {
        assertEquals(1, Terrain.mapId);
        assertEquals(240, p.posY);
        hold(-3, "the wall", () -> p.posX == 107);
        waitFor("the camera at the map's left edge", () -> Layout.cameraX == 0);
        GameState.getInstance().keyPressed(-4);
        try {
            waitFor("the foot of the ledge", () -> p.posX >= 205);
            key(-1);
            waitFor("standing on the ledge", () -> p.posY == 192);
            waitFor("falling off its end", () -> p.posX > 336 && p.posY == 240);
        } finally {
            GameState.getInstance().keyReleased(-4);
        }
        waitFor("standing", () -> p.state == 1 && Layout.cameraX > 0);
        int x = p.posX;
        assertTrue(x > Layout.cameraX && x < Layout.cameraX + Layout.viewWidth);
        // the server knows where the player stopped: a teleport to its x, high up, then the fall
        int hp = p.hp;
        console("teleport");
        // The teleport drops the player from high up, and the fall costs exactly params[38].
        waitFor("the damage after a teleport", () -> p.hp == hp - Layout.params[38]);
        waitFor("landing", () -> p.state == 1 && p.posY == 240);
        assertEquals(x, p.posX);
        // the companion catches up to within its 50-pixel reach of its spot above the player
        MobEntity pet = p.companion;
        waitFor("the companion", () -> Math.abs(pet.targetX - pet.x) <= 50 && Math.abs(pet.targetY - pet.y) <= 50);

        console("teleport 870 240");
        waitFor("the portal's side", () -> p.posX == 870 && p.state == 1);
        hold(-4, "map 2", () -> Terrain.mapId == 2);
        waitFor("landing on map 2", () -> p.state == 1 && p.posY == 240);
        assertFalse(GameCharacter.portalActive);
        assertEquals(2, Layout.monsters.size());

        console("add 7 Bob 100 240");
        waitFor("Bob", () -> Layout.characters.size() == 1);
        GameCharacter bob = (GameCharacter) Layout.characters.elementAt(0);
        console("move 7 140 240 190 240");
        waitFor("Bob at his last step", () -> bob.posX == 190 && bob.moveTarget == null && bob.moveQueue.isEmpty());
        assertEquals(1, bob.state);
    }

    @Test
    public void b_wallsPlatformsCeilingsWaterAndStepTiles() throws Exception {
        stopLoop();
        terrain("............",
                "....C.......",
                "............",
                "W......##...",
                "W~~.........",
                "#####SS#####");
        place(p, 80, 120, 1);
        GameState.keysPressed[4] = true;
        frames(2);
        // 5 pixels a frame on dry ground: 80 to 70 in two frames.
        assertEquals(70, p.posX);
        frames(4);
        assertTrue("slowed by the water", p.posX > 70 - 4 * 5);
        frames(20);
        GameState.keysPressed[4] = false;
        // The wall is column 0 (x 0-24); the player stops at x 35.
        assertEquals("flush against the wall", 35, p.posX);
        frames(6);
        assertEquals(1, p.state);

        // a jump under the ceiling is cut short; straight up through a platform lands on it
        place(p, 108, 120, 1);
        int top = 120;
        GameState.keysDown[2] = true;
        for (int i = 0; i < 30; i++) {
            frames(1);
            top = Math.min(top, p.posY);
        }
        // The ceiling tile (row 1, x 96-120) stops the rise well short of a full jump.
        assertTrue(top > 70);
        assertEquals(120, p.posY);
        place(p, 192, 120, 1);
        GameState.keysDown[2] = true;
        frames(30);
        assertEquals(72, p.posY);
        assertEquals(1, p.state);
        // Holding this key for 4 frames drops the player through the platform back to 120.
        GameState.keysPressed[6] = true;
        frames(4);
        GameState.keysPressed[6] = false;
        frames(20);
        assertEquals(120, p.posY);

        // a long fall into water slides, sinks and stands on the ground below
        place(p, 48, 0, 4);
        boolean slid = false;
        for (int i = 0; i < 80 && p.state != 1; i++) {
            frames(1);
            slid |= p.state == 10;
        }
        assertTrue(slid);
        assertEquals(120, p.posY);

        // a step tile is marked with the tile above it while stood on, and unmarked when left
        place(p, 132, 120, 1);
        frames(1);
        assertTrue(Terrain.isTile(132, 121, 512) && Terrain.isTile(132, 118, 512));
        p.posX = 156;
        frames(1);
        assertTrue(Terrain.isTile(156, 121, 512));
        assertFalse(Terrain.isTile(132, 121, 512) || Terrain.isTile(132, 118, 512));

        // a jump into a portal asks for the map once (offline here, so no map comes back)
        NetSession.getInstance().connected = false;
        Zone zone = new Zone();
        zone.left = 0;
        zone.top = 0;
        zone.right = 280;
        zone.bottom = 106;
        Terrain.portals.addElement(zone);
        place(p, 60, 110, 3);
        p.speedY = -5;
        frames(1);
        assertTrue(GameCharacter.portalActive);
        // 110 - 5 = 105 in the first frame. Offline, no map arrives, so the next frame keeps
        // rising.
        assertEquals(105, p.posY);
        frames(1);
        assertTrue(p.posY < 105);
        // Restored so later tests see a connected session and no portal in progress.
        NetSession.getInstance().connected = true;
        GameCharacter.portalActive = false;
    }

    @Test
    public void c_otherCharactersFollowTheirStepsTheCompanionCatchesUpAndNpcsShowTheirNames() throws Exception {
        stopLoop();
        terrain("..........",
                "..........",
                "..........",
                ".......##.",
                "..........",
                "##########");
        GameCharacter bob = new GameCharacter();
        bob.name = "Bob";
        bob.charClass = new CharClass();
        bob.resetParts();
        Layout.characters.addElement(bob);
        place(bob, 60, 120, 6);
        // stay, walk, jump up onto the platform, fall off it; each step is walked to its spot
        int[][] steps = {{60, 120, 1}, {100, 120, 2}, {180, 72, 3}, {230, 120, 4}};
        for (int[] step : steps) {
            bob.moveTo(step[0], step[1]);
            assertEquals(step[2], ((MoveStep) bob.moveQueue.lastElement()).type);
            for (int i = 0; i < 60 && !(bob.moveQueue.isEmpty() && bob.moveTarget == null); i++) {
                frames(1);
            }
            assertEquals(step[0], bob.posX);
            assertEquals(step[1], bob.posY);
        }
        // a step over 200 pixels away is a jump cut: there at once, the queue dropped
        bob.moveTo(100, 120);
        // Bob still stands at 230 when this comes, 220 pixels from x 10, so he is placed there at
        // once and the queued step to 100 is dropped.
        bob.moveTo(10, 0);
        assertTrue(bob.posX == 10 && bob.posY == 0 && bob.moveQueue.isEmpty());

        // the companion catches up by a tenth of the gap only when more than 50 pixels from its spot
        place(p, 120, 120, 1);
        MobEntity pet = p.companion;
        pet.x = 320;
        pet.y = 60;
        frames(1);
        // The x gap is far over 50, so x closes a tenth of it in one frame (integer division)
        // while y is left as it was.
        assertEquals(320 + (pet.targetX - 320) / 10, pet.x);
        assertEquals(60, pet.y);
        pet.x = 150;
        pet.y = 100;
        frames(1);
        assertTrue(pet.x == 150 && pet.y == 100);

        // an npc's name over its head
        Npc npc = new Npc();
        npc.template = new NpcTemplate();
        npc.name = "\u00d4ng gi\u00e0";
        place(npc, 160, 120, 1);
        Layout.npcs.addElement(npc);
        frames(20); // by then it has counted itself as overlapping, so its own paint skips the name
        int[] named = nameRow(npc);
        npc.name = "";
        // The pixels change with the name, so the name read there is drawn by the layout pass and
        // not by the npc's own paint.
        assertFalse(Arrays.equals(named, nameRow(npc)));
    }
}
