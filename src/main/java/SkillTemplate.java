/**
 * type 1 stays selected after use, 2 acts on oneself, 3 never hits players, 4 hits only downed
 * players.
 */
public final class SkillTemplate {
    /**
     * id indexes SkillAction.actions to find this skill's action.
     */
    public int id;
    public int type;
}
