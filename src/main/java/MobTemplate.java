import javax.microedition.lcdui.Image;

/**
 * Shared data of one kind of mob: kind 0 stands, 1-3 walk, 4 flies, 5 drifts and lands; range is
 * the roaming half-width around home; frames come from the server on first use.
 */
public final class MobTemplate {
    public int kind;
    public int range;
    public byte speed;
    public int startHealth;
    /**
     * Null until the mob frames message fills it. A templates reload keeps frames already
     * received.
     */
    public Image[] frames;
}
