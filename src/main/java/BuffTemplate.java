/**
 * The shared kind of a buff; each Buff's value is applied according to this type.
 */
public final class BuffTemplate {
    public int type;
}
