import java.util.Vector;

/**
 * The current map: one int of flags per tile, row by row. Flags: 2 ground (stand on its top), 4
 * blocks walking right, 8 blocks walking left, 64 water, 512 step marked, 1024 step tile, 2048
 * deadly, 8192 ceiling. Coordinates are pixels; a character stands at the top of the tile below
 * its feet.
 */
public final class Terrain {
    public static int tileSize = 24;
    /**
     * Empty before load. width and height are 0 then, so every lookup falls outside the map, reads
     * 0 and ignores writes.
     */
    public static int[] tiles = new int[0];
    public static int cols;
    public static int rows;
    public static int width;
    public static int height;
    public static int mapId;
    public static int mapType;
    public static Vector portals = new Vector();
    // the login screen's colour theme
    public static byte variant;

    public static void load(int mapId, int mapType, int cols, int rows, int[] tiles) {
        Terrain.mapId = mapId;
        Terrain.mapType = mapType;
        Terrain.cols = cols;
        Terrain.rows = rows;
        // The array is stored as given, not copied, so setTileFlag changes the caller's array too.
        // It must hold at least cols * rows entries.
        Terrain.tiles = tiles;
        width = cols * tileSize;
        height = rows * tileSize;
        // Portals of the previous map are dropped.
        portals.removeAllElements();
        Layout.minTileX = 0;
        Layout.maxTileX = cols;
        Layout.maxTileY = rows;
    }

    private static int indexAt(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            // -1 marks a pixel outside the map; readers get 0 and writes are skipped.
            return -1;
        }
        // With tileSize 24, pixel (50, 30) is row 1, column 2, which is index cols + 2.
        return y / tileSize * cols + x / tileSize;
    }

    /**
     * The flags of the tile holding the pixel; 0 outside the map.
     */
    public static int tileTypeAt(int x, int y) {
        int i = indexAt(x, y);
        return i < 0 ? 0 : tiles[i];
    }

    public static boolean isTile(int x, int y, int flag) {
        return (tileTypeAt(x, y) & flag) == flag;
    }

    public static void setTileFlag(int x, int y, int flag) {
        int i = indexAt(x, y);
        if (i >= 0) {
            tiles[i] |= flag;
        }
    }

    public static void clearTileFlag(int x, int y, int flag) {
        int i = indexAt(x, y);
        if (i >= 0) {
            tiles[i] &= ~flag;
        }
    }

    /**
     * The left or top edge of the tile holding the pixel coordinate v.
     */
    public static int alignToTile(int v) {
        // Division truncates toward zero, so negative values are rounded down by hand. -1 gives
        // -24 and -24 stays -24.
        return v < 0 ? (v - tileSize + 1) / tileSize * tileSize : v / tileSize * tileSize;
    }

    /**
     * The top edge of the tile row holding y.
     */
    public static int tileTop(int y) {
        return alignToTile(y);
    }

    /**
     * Draws the tiles inside the view; the caller has translated g to world coordinates.
     */
    public static void paint(Graphics2 g) {
        int firstCol = Math.max(0, Layout.cameraX / tileSize);
        int firstRow = Math.max(0, Layout.cameraY / tileSize);
        // The extra column covers a tile only partly in view, and the min keeps the index inside
        // the map.
        int lastCol = Math.min(cols - 1, (Layout.cameraX + GameState.screenWidth) / tileSize);
        int lastRow = Math.min(rows - 1, (Layout.cameraY + GameState.screenHeight) / tileSize);
        for (int r = firstRow; r <= lastRow; ++r) {
            for (int c = firstCol; c <= lastCol; ++c) {
                int flags = tiles[r * cols + c];
                if (flags == 0) {
                    continue;
                }
                int x = c * tileSize;
                int y = r * tileSize;
                // Colour priority is water, then deadly, then walls (4 or 8). A tile with neither
                // ground nor ceiling (8194) gets -1, meaning no fill. Otherwise the tile is a step
                // or plain ground.
                int color = (flags & 64) != 0 ? 0x3060c0 : (flags & 2048) != 0 ? 0xc03020 : (flags & 12) != 0 ? 0x806040
                        : (flags & 8194) == 0 ? -1 : (flags & 1024) != 0 ? 0x90c060 : 0x60a040;
                if (color >= 0) {
                    g.setColor(color);
                    // a tile that is only ground is a platform: only its top can be stood on
                    g.fillRect(x, y, tileSize, (flags & 8270) == 2 ? 6 : tileSize);
                }
                // The ground line is drawn over the fill.
                if ((flags & 2) != 0) {
                    g.setColor(0x40e040);
                    g.fillRect(x, y, tileSize, 2);
                }
                if ((flags & 512) != 0) {
                    g.setColor(0xffff00);
                    // The width and height are reduced by 1 so the outline stays inside the tile.
                    g.drawRect(x, y, tileSize - 1, tileSize - 1);
                }
            }
        }
    }
}
