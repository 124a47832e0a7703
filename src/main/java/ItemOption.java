/**
 * An option of an item; template.kind says when it turns on (2 set piece, 3-7 upgrade levels) and
 * active is 1 while it does.
 */
public final class ItemOption {
    /**
     * Options read from the server get a fresh Template with only kind set, no id or name.
     */
    public Template template;
    public int active;
}
