/**
 * A projectile. A skill's projectile flies to its owner's target and then lands the owner's
 * attack; a mob's shot (owner null, built by EffectFactory) hurts victim or triggers node. Each
 * tick it covers 1/timer of the way left.
 */
public final class SkillEffect {
    public int timer;
    public int x;
    public int y;
    public GameCharacter owner;
    public EffectTemplate template;
    public GameCharacter victim;
    public Hotspot node;
    public int damage;
    public int mpLoss;
    private int facing = 1;

    public SkillEffect(GameCharacter owner, EffectTemplate template) {
        this.owner = owner;
        this.template = template;
    }

    /**
     * Returns false once the projectile has landed or lost its target.
     */
    public boolean update() {
        int targetX;
        int targetY;
        // Target priority is victim, then node, then the owner's monster target, then the owner's
        // player target.
        if (victim != null) {
            targetX = victim.posX;
            // Aims at mid-body, half the victim's height above posY.
            targetY = victim.posY - (victim.height >> 1);
        } else if (node != null) {
            targetX = node.x;
            targetY = node.y;
        } else if (owner.monsterTarget != null) {
            targetX = owner.monsterTarget.x;
            targetY = owner.monsterTarget.y - (owner.monsterTarget.spriteHeight >> 1);
        } else if (owner.playerTarget != null) {
            targetX = owner.playerTarget.posX;
            targetY = owner.playerTarget.posY - (owner.playerTarget.height >> 1);
        } else {
            // With nothing left to fly at, the owner's projectile slot is cleared and the
            // projectile ends.
            owner.skillEffect = null;
            return false;
        }
        facing = targetX < x ? -1 : 1;
        if (timer > 1) {
            // Covers 1/timer of the remaining distance. For example, 100 pixels with timer 4 moves
            // 25, then 75/3 moves 25. Integer division can fall short.
            x += (targetX - x) / timer;
            y += (targetY - y) / timer;
            --timer;
            return true;
        }
        // The final tick snaps to the target, so rounding never leaves the projectile short.
        x = targetX;
        y = targetY;
        if (victim != null) {
            victim.takeDamage(damage, mpLoss);
        } else if (node != null) {
            node.triggered = true;
        } else {
            // The owner's slot is cleared before its attack is applied.
            owner.skillEffect = null;
            owner.applyAttack();
            if (owner.isLocalPlayer) {
                owner.restoreSkill();
            }
        }
        return false;
    }

    public void paint(Graphics2 g) {
        // Transform 2 mirrors the sprite while it flies left.
        SpriteDrawer.draw(g, template.imageId, x, y, facing < 0 ? 2 : 0, Colors.centerAnchor);
    }
}
