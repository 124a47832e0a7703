/**
 * A skill the character has learnt; cooldown is in milliseconds and range in pixels.
 */
public final class Skill {
    /**
     * The fields are public and set directly; this class enforces no rules.
     */
    public SkillTemplate template;
    public int cooldown;
    public long lastUseTime;
    public boolean onCooldown;
    public int mpCost;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
}
