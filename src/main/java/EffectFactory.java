/**
 * Mobs' shots at targets out of reach; Layout updates and draws them with its effects.
 */
public final class EffectFactory {
    /**
     * On arrival the target takes damage and mpLoss; a strong shot looks bigger.
     */
    public static void fireAtCharacter(int x, int y, boolean strong, int damage, int mpLoss, GameCharacter target) {
        // Template 3 for a strong shot, else 2; these index Layout.effectTemplates directly, not
        // 1-based.
        SkillEffect shot = shot(x, y, strong ? 3 : 2);
        shot.victim = target;
        shot.damage = damage;
        shot.mpLoss = mpLoss;
    }

    public static void fireAtHotspot(int x, int y, Hotspot target) {
        // A hotspot shot carries no damage; only its node is set.
        shot(x, y, 2).node = target;
    }

    private static SkillEffect shot(int x, int y, int template) {
        SkillEffect shot = new SkillEffect(null, Layout.effectTemplates[template]);
        shot.x = x;
        shot.y = y;
        shot.timer = 8;
        Layout.effects.addElement(shot);
        return shot;
    }
}
