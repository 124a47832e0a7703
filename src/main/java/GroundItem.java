/**
 * An item lying on the map, at its foot point.
 */
public final class GroundItem {
    /**
     * Pixel position read as shorts from the map message; the whole list is replaced on each map
     * load.
     */
    public int x;
    public int y;
}
