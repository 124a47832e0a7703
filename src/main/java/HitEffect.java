/**
 * The hit animation playing on one target (a mob or a character) of an attack.
 */
public final class HitEffect {
    public Animation animation;
    public MobEntity monster;
    public GameCharacter character;
    public int frame;
    public boolean started;

    /**
     * animation must be set and frame must stay below animation.frames.length.
     */
    public int currentImage() {
        return animation.frames[frame].imageId;
    }
}
