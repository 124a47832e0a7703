public final class Item {
    /**
     * expire is milliseconds, stored as whole seconds: 90500 becomes 90. templates must be filled
     * before construction.
     */
    public Item(byte type, int id, int expire, short point) {
        template = templates[type];
        index = id;
        timeSeconds = expire/1000;
        power = point;
    }
    public Template template;
    public int index;
    public int timeSeconds;
    public short power;
    public static Template[] templates;
}
