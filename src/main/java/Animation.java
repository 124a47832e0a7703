/**
 * Holds the frames of one animation, each a sprite id with its own offset.
 */
public final class Animation {
    public Frame[] frames;
}
