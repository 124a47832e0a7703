/**
 * A projectile's look: the sprite drawn while it flies.
 */
public final class EffectTemplate {
    /**
     * Image id of the sprite drawn while the projectile flies.
     */
    public int imageId;
}
