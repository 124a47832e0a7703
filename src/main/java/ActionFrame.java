/**
 * One frame of a skill action: the body pose, up to three effects (1-based ids into
 * Layout.animations, 0 none) with their offsets, and a projectile (1-based id into
 * Layout.effectTemplates) with its start offset.
 */
public final class ActionFrame {
    public int pose;
    /**
     * Effect ids are 1-based, so effect1 = 3 picks Layout.animations[2]; 0 means none.
     */
    public int effect1;
    public int effect1X;
    public int effect1Y;
    public int effect2;
    public int effect2X;
    public int effect2Y;
    public int effect3;
    public int effect3X;
    public int effect3Y;
    public int projectile;
    public int projectileX;
    public int projectileY;
}
