/**
 * How a skill plays: the frames (variant 0) or the alternative frames (any other variant), one per
 * drawn frame, and the animation (1-based id into Layout.animations) shown on each target hit.
 */
public final class SkillAction {
    public ActionFrame[] frames;
    public ActionFrame[] altFrames;
    public int hitAnimationId;

    // The action of each skill, indexed by the skill's template id.
    public static SkillAction[] actions;

    // per action: first pose, first alternative pose (8 poses each), frame with the effect, effect
    // id, frame with the projectile, projectile id (0 none), hit animation id
    private static final int[] DATA = {
        13, 22, 2, 1, 0, 0, 2,      // slash
        22, 13, 1, 5, 2, 1, 6,      // thrown star
        13, 22, 3, 9, 0, 0, 10,     // whirl
        22, 13, 1, 13, 2, 2, 14,    // fire ball
    };

    static {
        // DATA holds seven ints per action, so 28 ints give 4 actions, and a trailing partial row
        // would be dropped.
        actions = new SkillAction[DATA.length / 7];
        for (int i = 0; i < actions.length; ++i) {
            int[] d = new int[7];
            // Copies one row so that frames() can read its columns by fixed index.
            System.arraycopy(DATA, i * 7, d, 0, 7);
            SkillAction action = actions[i] = new SkillAction();
            action.frames = frames(d[0], d);
            action.altFrames = frames(d[1], d);
            action.hitAnimationId = d[6];
        }
    }

    private static ActionFrame[] frames(int firstPose, int[] d) {
        ActionFrame[] frames = new ActionFrame[8];
        for (int i = 0; i < frames.length; ++i) {
            ActionFrame f = frames[i] = new ActionFrame();
            // Poses are consecutive, so a firstPose of 13 gives poses 13 to 20.
            f.pose = firstPose + i;
            // The effect appears on that one frame only, 18 pixels right of and 4 pixels above the
            // frame's origin.
            if (i == d[2]) {
                f.effect1 = d[3];
                f.effect1X = 18;
                f.effect1Y = -4;
            }
            // A projectile id of 0 means none, so the slash row gets no projectile on any frame.
            if (i == d[4] && d[5] != 0) {
                f.projectile = d[5];
                f.projectileX = 0;
                f.projectileY = -16;
            }
        }
        return frames;
    }
}
