/**
 * A rectangle of the map in pixels; Terrain.portals holds the portal zones.
 */
public final class Zone {
    /**
     * Map pixels; nothing here checks left <= right or top <= bottom.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
}
