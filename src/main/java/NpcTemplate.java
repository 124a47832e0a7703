/**
 * A non-player character's template, holding only the id read from map messages.
 */
public final class NpcTemplate {
    public int id;
}
