import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static layout and world state: the panel of the login and creation screens, the camera and view,
 * the world lists, the shipped art tables, the flying texts and effects, and the one GameView.
 */
public final class Layout {
    /**
     * Created lazily by getInstance, once the screen size is known.
     */
    private static GameView view;

    // panel of the login and character screens
    public static int width;
    public static int height;
    public static int offsetX;
    public static int offsetY;
    public static int timer;
    public static Object header;
    public static boolean suppressNotification;
    public static Image buttonImage = Ui.makeButton(50, false);
    public static Image buttonPressedImage = Ui.makeButton(50, true);
    public static Image wideButtonImage = Ui.makeButton(72, false);
    public static Image wideButtonPressedImage = Ui.makeButton(72, true);

    // the world, in pixels; the camera is the view's top left corner
    public static Vector characters = new Vector();
    public static Vector monsters = new Vector();
    public static Vector npcs = new Vector();
    public static Vector groundItems = new Vector();
    public static Vector partyMembers = new Vector();
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int cameraLead;
    public static int viewWidth;
    public static int viewHeight;
    // the map in tiles, for mobs knocked off it
    public static int minTileX;
    public static int maxTileX;
    public static int maxTileY;

    public static int hpPotionCount;
    public static int mpPotionCount;
    public static Item[] upgradeSlots = new Item[1];
    public static Animation upgradeEffect;
    public static int upgradeEffectFrame;
    public static boolean isChatVisible;
    public static int chatScrollLine;
    public static int chatWidth;

    // server tunables; [38] is the damage taken after a teleport
    public static int[] params = new int[39];
    public static ImageBank[] partImages = new ImageBank[30];
    public static Animation[] animations = new Animation[61];
    public static EffectTemplate[] effectTemplates = new EffectTemplate[4];

    // body part kind per part id: H head, W weapon, B body, F foot
    private static final String PART_KINDS = "WBHBBWWFFWBHHHFFBWHHBWFHHHHHHH";
    // per kind: width, height, dx, dy of its pictures against GameCharacter.PART_OFFSETS
    private static final int[][] PART_SIZES = {{14, 13, 3, 0}, {4, 18, 12, -17}, {14, 12, 4, -5}, {12, 8, 3, 37}};
    private static final int[] COLORS = {0xff4040, 0x40a0ff, 0x40ff40, 0xffff40, 0xff40ff, 0xffa040, 0xc0c0c0};

    // flying texts: {text, {x, y, dx, dy, colour index, ticks left}}
    private static final Vector flyTexts = new Vector();
    private static final int[] FLY_COLORS = {0xff2020, 0x40ff40, 0x40a0ff, 0xffff00, 0xffffff, 0xff8000, 0xff40ff, 0xc0c0c0};
    // hit sparks and dust: {x, y, dir, frame}
    private static final Vector sparks = new Vector();
    // chain effects and mobs' shots
    public static final Vector effects = new Vector();

    static {
        // Only [38] gets a starting value; the other entries start at 0.
        params[38] = 10;
        for (int id = 0; id < partImages.length; ++id) {
            // PART_KINDS must hold only the letters H, W, B and F and be at least as long as
            // partImages; index -1 from any other letter fails the lookup below.
            int kind = "HWBF".indexOf(PART_KINDS.charAt(id));
            int[] size = PART_SIZES[kind];
            // Picture 1300 + id is a box of its kind's size, registered with SpriteDrawer. Its
            // colour steps with id and kind so that neighbours differ, e.g. id 2, a head (kind 0),
            // takes COLORS[2].
            SpriteDrawer.spriteInfo[1300 + id] = new int[] {COLORS[(id + kind) % COLORS.length], 0, 0, size[0], size[1]};
            Frame[] parts = new Frame[18];
            for (int i = 0; i < parts.length; ++i) {
                // image 0 of weapons, bodies and feet is empty; heads 4-7 are the curled jump pose
                int image = kind != 0 && i == 0 ? 0 : (kind == 0 && i >= 4 && i <= 7 ? 1298 : 1300 + id);
                // size[2] and size[3] are the offsets, and every frame of the part shares them.
                parts[i] = new Frame(image, size[2], size[3]);
            }
            partImages[id] = new ImageBank();
            partImages[id].parts = parts;
        }
        for (int id = 0; id < animations.length; ++id) {
            // four growing frames in one of four colours, centred on the body
            Frame[] frames = new Frame[4];
            for (int k = 0; k < frames.length; ++k) {
                // id 5 takes pictures 1404-1407, as 1400 + (5 % 4) * 4 + k. All animations stay in
                // 1400-1415, just below the spark pictures.
                frames[k] = new Frame(1400 + id % 4 * 4 + k, 0, -14);
            }
            animations[id] = new Animation();
            animations[id].frames = frames;
        }
        for (int id = 0; id < effectTemplates.length; ++id) {
            effectTemplates[id] = new EffectTemplate();
            // Pictures 1420-1423 follow the spark pictures at 1416-1419.
            effectTemplates[id].imageId = 1420 + id;
        }
    }

    public static GameView getInstance() {
        if (view == null) {
            // The view leaves out the soft key bar. Sizes are fixed on the first call, so later
            // screen size changes are not picked up.
            viewWidth = GameState.screenWidth;
            viewHeight = GameState.screenHeight - BaseScreen.softKeyHeight;
            cameraOffsetX = viewWidth / 2;
            // The player sits mid-width and two thirds down; a 240x280 view puts it at 120, 186,
            // with a lead of 30.
            cameraOffsetY = viewHeight * 2 / 3;
            cameraLead = viewWidth / 8;
            chatWidth = viewWidth;
            view = new GameView();
        }
        return view;
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * A compact panel covers the whole screen.
     */
    public static void setCompact(boolean compact) {
        // A non-compact call changes nothing; the panel keeps its earlier size and offset.
        if (compact) {
            offsetX = 0;
            offsetY = 0;
            setSize(GameState.screenWidth, GameState.screenHeight);
        }
    }

    /**
     * A text that drifts by dx, dy per tick for 20 ticks; an empty text is a miss. color is an
     * index into FLY_COLORS (0 damage).
     */
    public static void addFlyText(String text, int x, int y, int dx, int dy, int color) {
        // text must not be null. The last entry, 20, is the ticks left.
        flyTexts.addElement(new Object[] {text.length() == 0 ? "Hụt" : text, new int[] {x, y, dx, dy, color, 20}});
    }

    /**
     * A spark (also dust and splashes) at the point, drifting in dir (-1, 0 or 1).
     */
    public static void addHitSpark(int x, int y, int dir) {
        sparks.addElement(new int[] {x, y, dir, 0});
    }

    public static void updateEffects() {
        // Walked backwards so that removing an entry does not skip the one after it.
        for (int i = flyTexts.size() - 1; i >= 0; --i) {
            int[] t = (int[]) ((Object[]) flyTexts.elementAt(i))[1];
            t[0] += t[2];
            t[1] += t[3];
            // With dy -2, a text rises 40 pixels over its 20 ticks.
            if (--t[5] <= 0) {
                flyTexts.removeElementAt(i);
            }
        }
        for (int i = sparks.size() - 1; i >= 0; --i) {
            // A spark is added at frame 0 and removed on reaching 4, so only frames 0-3 are drawn.
            if (++((int[]) sparks.elementAt(i))[3] >= 4) {
                sparks.removeElementAt(i);
            }
        }
        for (int i = effects.size() - 1; i >= 0; --i) {
            Object e = effects.elementAt(i);
            // Anything that is not a ChainEffect is cast to SkillEffect. An update returning false
            // removes the effect.
            if (e instanceof ChainEffect ? !((ChainEffect) e).update() : !((SkillEffect) e).update()) {
                effects.removeElementAt(i);
            }
        }
    }

    /**
     * Draws the effects and flying texts in world coordinates (g is already translated).
     */
    public static void paintEffects(Graphics2 g) {
        for (int i = 0; i < sparks.size(); ++i) {
            int[] s = (int[]) sparks.elementAt(i);
            // A spark moves 3 pixels per frame in dir; at frame 3, a spark with dir 1 is 9 pixels
            // right of its start.
            SpriteDrawer.draw(g, 1416 + s[3], s[0] + s[2] * s[3] * 3, s[1], 0, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < effects.size(); ++i) {
            Object e = effects.elementAt(i);
            if (e instanceof ChainEffect) {
                ((ChainEffect) e).paint(g);
            } else {
                ((SkillEffect) e).paint(g);
            }
        }
        // One bold small system font for all flying texts.
        g.g.setFont(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL));
        for (int i = 0; i < flyTexts.size(); ++i) {
            Object[] text = (Object[]) flyTexts.elementAt(i);
            int[] t = (int[]) text[1];
            // & 7 keeps the index within the eight FLY_COLORS, so colour 9 shows as colour 1.
            g.g.setColor(FLY_COLORS[t[4] & 7]);
            g.g.drawString((String) text[0], t[0], t[1], Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
