import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws sprites by id. spriteInfo[id] is {colour, x, y, width, height}: the art is not shipped, so a
 * sprite is a blank image of its size (x and y, its place in an art sheet, stay 0) outlined in its
 * colour and filled half see-through. Ids without a row draw nothing.
 */
public final class SpriteDrawer {
    /**
     * Ids run from 0 to 1429, and only ids covered by SIZES get a row.
     */
    public static int[][] spriteInfo = new int[1430][];
    /**
     * Images are built on first draw and kept per id afterwards.
     */
    private static Image[] images = new Image[1430];

    // first id, last id, width, height, colour
    private static final int[] SIZES = {
        290, 290, 20, 20, 0xff6600,     // burning / marked character
        494, 494, 8, 8, 0xff0000,       // mark icon
        989, 989, 6, 9, 0xffff00,       // selection arrow
        998, 1000, 10, 10, 0xc040ff,    // scared
        1013, 1016, 6, 6, 0xffff00,     // stun stars
        1040, 1040, 24, 10, 0x808080,   // downed character
        1082, 1084, 10, 10, 0xff2020,   // angry
        1116, 1118, 10, 10, 0xffffff,   // attacker and emote icons
        1121, 1124, 10, 10, 0xff8080,   // pk and guard icons
        1126, 1126, 10, 10, 0xffffff,
        1195, 1196, 16, 20, 0xe0e0ff,   // ghost of the dead player
        1215, 1217, 8, 8, 0x40c0ff,     // chat kind icons
        1298, 1298, 18, 24, 0xffc080,   // curled body at the top of a jump
        1400, 1403, 8, 8, 0xffff40,     // effect and hit frames, four colours, growing
        1404, 1407, 8, 8, 0xffffff,
        1408, 1411, 8, 8, 0x40ffff,
        1412, 1415, 8, 8, 0xff8020,
        1416, 1419, 4, 4, 0xffffc0,     // hit spark, growing
        1420, 1420, 8, 8, 0xe0e0e0,     // projectiles: star, fire ball, mob shot, strong mob shot
        1421, 1421, 10, 10, 0xff6000,
        1422, 1422, 6, 6, 0xc000ff,
        1423, 1423, 10, 10, 0xff0000,
    };

    static {
        for (int i = 0; i < SIZES.length; i += 5) {
            for (int id = SIZES[i]; id <= SIZES[i + 1]; ++id) {
                // frames of an effect grow by 6 pixels (sparks by 2) each
                int grow = id >= 1400 && id < 1420 ? (id - SIZES[i]) * (id < 1416 ? 6 : 2) : 0;
                spriteInfo[id] = new int[] {SIZES[i + 4], 0, 0, SIZES[i + 2] + grow, SIZES[i + 3] + grow};
            }
        }
    }

    public static void draw(Graphics2 g, int id, int x, int y, int transform, int anchor) {
        // Ids of 0 or below, out-of-range ids, and ids without a row all draw nothing.
        if (id <= 0 || id >= spriteInfo.length || spriteInfo[id] == null) {
            return;
        }
        int[] info = spriteInfo[id];
        if (images[id] == null) {
            // An alpha of 0x60 makes the fill a faint tint of the outline colour.
            images[id] = placeholder(info[3], info[4], info[0], 0x60000000 | info[0]);
        }
        // An anchor of 0 stands for top-left.
        g.drawRegion(images[id], 0, 0, info[3], info[4], transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * A blank w x h image with a one-pixel border; fill is ARGB (0 leaves the inside transparent).
     */
    public static Image placeholder(int w, int h, int border, int fill) {
        // w and h must be positive; pixels are laid out row by row.
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; ++i) {
            int x = i % w;
            int y = i / w;
            // Border pixels are always fully opaque, whatever alpha bits the border value has.
            rgb[i] = x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 0xff000000 | border : fill;
        }
        // true keeps the alpha channel, so the fill stays see-through.
        return Image.createRGBImage(rgb, w, h, true);
    }
}
