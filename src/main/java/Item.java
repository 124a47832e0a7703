import java.util.Vector;

public final class Item {
    /**
     * expire is milliseconds, stored as whole seconds: 90500 becomes 90. templates must be filled
     * before construction.
     */
    public Item(byte templateId, int id, int expire, short point) {
        template = templates[templateId];
        index = id;
        timeSeconds = expire/1000;
        power = point;
    }
    public Item() {
    }

    /**
     * Equipment (template types 0..11, one body slot each) can be worn from the player's level on.
     */
    public boolean canEquip() {
        return template.type >= 0 && template.type < 12 && template.level <= GameCharacter.getInstance().level;
    }

    public Template template;
    public int index;
    public int timeSeconds;
    public short power;
    public int quantity;
    public boolean isBound;
    public boolean isLocked;
    // 3 bag, 4 box, 5 body
    public int location;
    public Vector options;
    public int upgrade;
    public int classGroup;
    public static Template[] templates;
}
