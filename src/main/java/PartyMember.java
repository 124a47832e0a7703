/**
 * A party member, known only by its character id.
 */
public final class PartyMember {
    public int charId;
}
