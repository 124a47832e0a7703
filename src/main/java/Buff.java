/**
 * An effect on a character; GameCharacter.update applies value by template.type on regen ticks.
 */
public final class Buff {
    public BuffTemplate template;
    /**
     * Amount applied on each regen tick; template.type decides its meaning.
     */
    public int value;
}
