/**
 * A non-player character: drawn and moved like any character, picked as GameCharacter.npcTarget.
 */
public final class Npc extends GameCharacter {
    public NpcTemplate template;
    // the menu the npc has open, dropped when the menu closes
    public Object menu;

    public Npc() {
        this.charClass = new CharClass();
        // Every npc gets this fixed head; the map message sends only an npc's id, name and
        // position.
        this.headPart = 11;
        this.resetParts();
        this.state = 1;
    }

    /**
     * Closes every npc's menu and clears what they said.
     */
    public static void resetAll() {
        // Covers only the current Layout.npcs, which is replaced on each map load.
        for (int i = 0; i < Layout.npcs.size(); ++i) {
            Npc npc = (Npc) Layout.npcs.elementAt(i);
            npc.menu = null;
            npc.chatText = "";
        }
    }
}
