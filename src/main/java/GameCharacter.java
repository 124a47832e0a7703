/*
 * Models one character, either the local player (the getInstance() singleton) or another character
 * on the map, together with its stats, bag, storage box, equipment, skills, targets and movement.
 * Each tick, update() moves the companion, times the running skill action, applies buffs and
 * regeneration and steers the camera. It then either picks targets and reports the position to the
 * server (local player) or replays queued MoveSteps (others), before running a numeric state
 * machine for standing, walking, jumping, falling, swimming, dropping, gliding and knock-back.
 * render() draws the layered body, overhead text and effect animations and advances actionFrame,
 * which update() reads to fire applyAttack at about two thirds of an action. Much of the code
 * reads getInstance() and the static Layout, Terrain and GameState data rather than this object,
 * and the on... handlers apply server messages to the bag, box and equipment arrays.
 */
import java.util.Vector;

public class GameCharacter {
	public long createdAt;
	public SpriteData spriteData;
	public long lastUpdate;
	public long frameTime;
	/**
	 * posX/posY are the world position of the feet in pixels; y grows downward, since gravity adds
	 * a positive speedY and body parts are drawn at posY minus their heights.
	 */
	public int posX = 24;
	public int posY = 24;
	public int speedX;
	public int speedY;
	public int frameCounter;
	/**
	 * targetX/targetY are the destination of the state 5 glide; outside that state targetX doubles
	 * as a flag for updateFalling (1 selects the smooth fall poses), and targetY is only counted
	 * up toward 0 while negative in state 3.
	 */
	private int targetX;
	private int targetY;
	/**
	 * state selects the branch of update()'s switch: 1 stands, 2 walks, 3 rises in a jump, 4
	 * falls, 5 glides to targetX/targetY and then becomes 14, 6 is idle for replayed characters,
	 * and 9 to 12 call updateFlyingPath, updateSwimming, updateDropping and updateGlide; 14 draws
	 * one sprite instead of the body and 15 is never drawn or targeted.
	 */
	public int state = 5;
	/**
	 * facing is 1 for right and -1 for left; it multiplies horizontal speeds and the camera lead,
	 * and -1 mirrors the drawn parts and overlay effects.
	 */
	public int facing = 1;
	public int charId;
	public int gender;
	public int slot;
	public int waitFrames;
	public int walkSpeed;
	public int stamina;
	public int rage;
	public int level;
	public int mp;
	public int maxMp;
	public int hp;
	public int baseHp;
	public int maxHp;
	public int defense;
	public int speed;
	/**
	 * fallStartY stores the apex y of a local jump so updateFalling only lands on ground whose
	 * tile top is at or below it; 0 lifts that restriction.
	 */
	private int fallStartY;
	public int hpRecoverRate;
	public int mpRestoreRate;
	public int strength;
	public int intellect;
	public int vitality;
	public int dexterity;
	public int luck;
	public int accuracy;
	public int evasion;
	public int criticalRate;
	public int criticalDamage;
	public int blockRate;
	public int armor;
	public int elementalResist;
	public int elementType;
	public int potential;
	public int reborn;
	public int hpRegen;
	public int mpRegen;
	public short[] appearance = new short[4];
	public String name;
	public String chatText = "";
	public byte chatType;
	public static SharedData sharedData;
	public int width = 22;
	public int height = 32;
	public int halfWidth = 11;
	public int footOffset = 16;
	public boolean smoothAnim = true;
	/**
	 * Only the object built by getInstance() sets this, so only the local player moves the camera
	 * target.
	 */
	private boolean hasCamera;
	public boolean isLocalPlayer;
	public boolean isJumping;
	private boolean isDropping;
	public int animFrame;
	private int tickCounter;
	public int gold;
	public int coins;
	public int bonusGold;
	public int bankGold;
	public CharClass charClass;
	public Vector skills = new Vector();
	public Vector bagItems = new Vector();
	public Vector buffs = new Vector();
	public Skill activeSkill;
	public Trade trade;
	private boolean nameVisible = true;
	public Item[] inventory;
	public Item[] storage;
	public Item[] equipped;
	public short headId;
	public short bodyId;
	public short legId;
	public short weaponId;
	public short shieldId;
	public short hairId;
	public byte rank;
	public byte pkMode;
	public short petId;
	public short petSlot;
	public short petLevel;
	public MobEntity monsterTarget;
	public MobEntity companion;
	public Npc npcTarget;
	public GameCharacter playerTarget;
	public GroundItem itemTarget;
	/**
	 * Rebuilt by findTargets each time the player cycles targets; it mixes items, monsters, npcs
	 * and characters.
	 */
	public Vector targets = new Vector();
	/**
	 * For a character other than the local player these hold the targets of its current attack;
	 * applyAttack turns them into hitEffects and then nulls them.
	 */
	public MobEntity[] hitMonsters;
	public GameCharacter[] hitCharacters;
	/**
	 * teleport is {counter, x, y}; update() counts the first element from 0 to 10 before moving to
	 * the stored point.
	 */
	public short[] teleport;
	/**
	 * -9999 marks no id; a lastAttackerId or guardId of 0 or more lets canAttackTarget and
	 * applyAttack treat the matching character as hostile, and render shows status icons for them.
	 */
	public int lastAttackerId = -9999;
	public int guardId = -9999;
	/**
	 * emoteTimer picks one of three overhead icons by band (1 to 29, 31 to 59, 61 to 89); update()
	 * lowers it every other tick and zeroes it on reaching 30 or 60, so each emote ends at the
	 * bottom of its band.
	 */
	public byte emoteTimer;
	public int killCount;
	public int lastKillCount;
	public boolean isDead;
	public Vector patternCache = new Vector();
	// frame offsets per animation pose: {image index, dx, dy} for head, weapon, body and foot parts
	public static final int[][][] PART_OFFSETS = new int[][][]{{{0, -10, 32}, {1, -7, 7}, {1, -11, 15}, {1, -9, 45}}, {{0, -10, 33}, {1, -7, 7}, {1, -11, 16}, {1, -9, 46}}, {{1, -10, 33}, {2, -10, 11}, {2, -9, 16}, {1, -12, 49}}, {{1, -10, 32}, {3, -11, 9}, {3, -11, 16}, {1, -13, 47}}, {{1, -10, 34}, {4, -9, 9}, {4, -8, 16}, {1, -12, 47}}, {{1, -10, 34}, {5, -11, 11}, {5, -10, 17}, {1, -13, 49}}, {{1, -10, 33}, {6, -9, 9}, {6, -8, 16}, {1, -12, 47}}, {{0, -9, 36}, {7, -5, 15}, {7, -10, 21}, {1, -8, 49}}, {{4, -13, 26}, new int[3], new int[3], new int[3]}, {{5, -13, 25}, new int[3], new int[3], new int[3]}, {{6, -12, 26}, new int[3], new int[3], new int[3]}, {{7, -13, 25}, new int[3], new int[3], new int[3]}, {{0, -9, 35}, {8, -4, 13}, {8, -14, 27}, {1, -9, 49}}, {{0, -9, 31}, {9, -11, 8}, {10, -10, 17}, new int[3]}, {{2, -7, 33}, {9, -11, 8}, {11, -8, 15}, new int[3]}, {{2, -8, 32}, {9, -11, 8}, {12, -8, 14}, new int[3]}, {{2, -7, 32}, {9, -11, 8}, {13, -12, 15}, new int[3]}, {{0, -11, 31}, {9, -11, 8}, {14, -15, 18}, new int[3]}, {{2, -9, 32}, {9, -11, 8}, {15, -13, 19}, new int[3]}, {{2, -9, 31}, {9, -11, 8}, {16, -7, 22}, new int[3]}, {{2, -9, 32}, {9, -11, 8}, {17, -11, 18}, new int[3]}, {{3, -12, 34}, {8, -4, 13}, {8, -15, 25}, {1, -10, 46}}, {{0, -9, 32}, {8, -4, 9}, {10, -10, 18}, new int[3]}, {{2, -7, 34}, {8, -4, 9}, {11, -8, 16}, new int[3]}, {{2, -8, 33}, {8, -4, 9}, {12, -8, 15}, new int[3]}, {{2, -7, 33}, {8, -4, 9}, {13, -12, 16}, new int[3]}, {{0, -11, 32}, {7, -5, 9}, {14, -15, 19}, new int[3]}, {{2, -9, 33}, {7, -5, 9}, {15, -13, 20}, new int[3]}, {{2, -9, 32}, {7, -5, 9}, {16, -7, 23}, new int[3]}, {{2, -9, 33}, {7, -5, 9}, {17, -11, 19}, new int[3]}};
	private static GameCharacter instance;
	private int flyStep;
	/**
	 * lastSentX/lastSentY are the last reported position; update() and the movement helpers
	 * compare against them to decide when to call sendMove, and nothing in this class writes them.
	 */
	public int lastSentX;
	public int lastSentY;
	public int dstX;
	public int dstY;
	public int hpMinor;
	public int mpMinor;
	/**
	 * moveQueue holds MoveSteps added by moveTo; for non-local characters update() takes the next
	 * step whenever the current moveTarget is reached.
	 */
	public Vector moveQueue = new Vector();
	/**
	 * portalActive keeps the portal check from firing again while a map change is pending; this
	 * class only ever sets it to true.
	 */
	public static boolean portalActive;
	public static boolean portalTriggered;
	public boolean clearMoveQueue;
	public boolean isMarked;
	public MoveStep moveTarget;
	public short headPart;
	public short weaponPart;
	public short bodyPart;
	public short footPart;
	/**
	 * hitEffectFrame and effectFrame are -1 when no animation runs; playHitEffect and playEffect
	 * start them at 0 and render advances them on even ticks.
	 */
	private int hitEffectFrame = -1;
	public int effectFrame = -1;
	private Animation hitEffect;
	public Animation effect;
	/**
	 * actionFrame indexes the current action's frames; render raises it once per drawn frame, and
	 * update() ends the action once it reaches the frame count.
	 */
	private int actionFrame;
	private int effect1Frame;
	private int effect2Frame;
	private int effect3Frame;
	private int effect1X;
	private int effect2X;
	private int effect3X;
	private int effect1Y;
	private int effect2Y;
	private int effect3Y;
	private Animation effect1Anim = null;
	private Animation effect2Anim = null;
	private Animation effect3Anim = null;
	public SkillEffect skillEffect = null;
	public SkillAction currentAction;
	/**
	 * One HitEffect per struck target, monsters first and characters after; render plays each and
	 * nulls it when its animation ends.
	 */
	private HitEffect[] hitEffects;
	private int actionVariant;
	/**
	 * Number of ticks the hurt pose 21 still replaces the state machine; takeDamage and landed
	 * hits set it to 4.
	 */
	private byte hurtTimer;
	/**
	 * Set when findTargets chose a target; while that locked target stays on screen, the automatic
	 * search in update() keeps the selection.
	 */
	public static boolean targetLocked;
	/**
	 * A non-zero knockX or knockY, stored by setKnockback, makes the next update() send the
	 * character gliding to that point in state 5 with hp 0.
	 */
	public short knockX;
	public short knockY;
	public boolean isHidden;
	/**
	 * The skill restoreSkill falls back to after an attack.
	 */
	private Skill savedSkill;
	public boolean lockSkill;

	static {
		int[] offsetsX = {-2, -6, 22, 21, 19, 22, 10, -2, -2, 5, 19};
		int[] offsetsY = {9, 22, 25, 17, 26, 37, 36, 49, 50, 52, 36};
		String[][] skillLabels = {{"1", "1", "chi\u00eau 1", "0"}, {"2", "2", "chi\u00eau 2", "5"}};
		int[][] skillTable = new int[][]{
				{1, 0, 1, 1000, 40, 1, 0, 20, 0, 0, 0, 0},
				{2, 1, 10, 1000, 100, 1, 0, 40, 0, 0, 0, 0},
				{2, 2, 11, 800, 100, 1, 0, 45, 0, 0, 0, 0},
				{2, 3, 12, 600, 100, 1, 0, 50, 0, 0, 0, 0},
				{2, 4, 13, 500, 100, 1, 0, 55, 0, 0, 0, 0},
				{3, 1, 14, 500, 100, 1, 0, 60, 0, 0, 0, 0},
				{3, 2, 14, 500, 100, 1, 0, 60, 0, 0, 0, 0},
				{3, 3, 14, 500, 100, 1, 0, 60, 0, 0, 0, 0},
				{3, 4, 14, 500, 100, 1, 0, 60, 0, 0, 0, 0},
				{3, 5, 14, 500, 100, 1, 0, 60, 0, 0, 0, 0}};
		targetLocked = false;
	}

	/**
	 * Returns 0 with no active skill, which narrows update()'s monster search box to 10 pixels on
	 * either side of the player.
	 */
	private int getSkillRangeX() {
		if (activeSkill != null) {
			return activeSkill.rangeX;
		}
		return 0;
	}

	private int getSkillRangeY() {
		if (activeSkill != null) {
			return activeSkill.rangeY;
		}
		return 0;
	}

	/**
	 * New characters start in idle state 6, overriding the field's initial value 5.
	 */
	public GameCharacter() {
		this.state = 6;
	}

	/**
	 * Maps class types in pairs: 1 and 2 give group 1, 3 and 4 give 2, 5 and 6 give 3, anything
	 * else 0; updateItemOptions compares this with the classGroup of the item in equipment slot 1.
	 * charClass must be set.
	 */
	public final int getClassGroup() {
		return this.charClass.type != 1 && this.charClass.type != 2 ? (this.charClass.type != 3 && this.charClass.type != 4 ? (this.charClass.type != 5 && this.charClass.type != 6 ? 0 : 3) : 2) : 1;
	}

	/**
	 * True for the even class types 2, 4 and 6; applyAttack then takes its splash area from the
	 * active skill's ranges instead of the fixed 100 by 30.
	 */
	public final boolean isGroupTwo() {
		return this.charClass.type == 2 || this.charClass.type == 4 || this.charClass.type == 6;
	}

	/**
	 * Lazily creates the local player, the only object with isLocalPlayer and hasCamera set;
	 * targeting and combat code reaches it through here even when running on another character.
	 */
	public static GameCharacter getInstance() {
		if (instance == null) {
			(instance = new GameCharacter()).isLocalPlayer = true;
			instance.hasCamera = true;
		}

		return instance;
	}

	/**
	 * The next getInstance() call then builds a fresh local player with default fields.
	 */
	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Field order is fixed by the message: walk speed as a signed byte, then max HP and max MP as
	 * unsigned shorts; onItemBodyToBag reads these first. A failed read is printed and leaves the
	 * remaining fields unchanged.
	 */
	public final void readParams(Message message) {
		try {
			this.walkSpeed = message.reader().readByte();
			this.maxHp = message.reader().readUnsignedShort();
			this.maxMp = message.reader().readUnsignedShort();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Char.readParam()");
		}

	}

	/**
	 * Merges stackable, unlocked bag items with the same template and bound flag into the earliest
	 * one, then packs everything to the front in order. It relies on each item's index matching
	 * its array slot. Example: [A×3, empty, B, A×2] becomes [A×5, B, empty, empty].
	 */
	public final void sortInventory() {
		try {
			Vector stackable = new Vector();

			for (int i = 0; i < this.inventory.length; ++i) {
				Item item;
				if ((item = this.inventory[i]) != null && item.template.isStackable && !item.isLocked) {
					stackable.addElement(item);
				}
			}

			for (int i = 0; i < stackable.size(); ++i) {
				Item item;
				if ((item = (Item) stackable.elementAt(i)) != null) {
					for (int j = i + 1; j < stackable.size(); ++j) {
						Item other;
						// Each merged duplicate is removed from the bag and nulled in the list, so
						// it is neither merged twice nor used as a later merge target.
						if ((other = (Item) stackable.elementAt(j)) != null && item.template.equals(other.template) && item.isBound == other.isBound) {
							item.quantity += other.quantity;
							this.inventory[other.index] = null;
							stackable.setElementAt(null, j);
						}
					}
				}
			}

			// Each item moves to the first empty slot at or before it and takes that slot as its
			// index, so relative order is kept.
			for (int i = 0; i < this.inventory.length; ++i) {
				if (this.inventory[i] != null) {
					for (int j = 0; j <= i; ++j) {
						if (this.inventory[j] == null) {
							this.inventory[j] = this.inventory[i];
							this.inventory[j].index = j;
							this.inventory[i] = null;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Char.bagSort()");
		}

	}

	/**
	 * Same merge-then-pack pass as sortInventory, applied to the storage box.
	 */
	public final void sortStorage() {
		try {
			Vector stackable = new Vector();

			for (int i = 0; i < this.storage.length; ++i) {
				Item item;
				if ((item = this.storage[i]) != null && item.template.isStackable && !item.isLocked) {
					stackable.addElement(item);
				}
			}

			for (int i = 0; i < stackable.size(); ++i) {
				Item item;
				if ((item = (Item) stackable.elementAt(i)) != null) {
					for (int j = i + 1; j < stackable.size(); ++j) {
						Item other;
						if ((other = (Item) stackable.elementAt(j)) != null && item.template.equals(other.template) && item.isBound == other.isBound) {
							item.quantity += other.quantity;
							this.storage[other.index] = null;
							stackable.setElementAt(null, j);
						}
					}
				}
			}

			for (int i = 0; i < this.storage.length; ++i) {
				if (this.storage[i] != null) {
					for (int j = 0; j <= i; ++j) {
						if (this.storage[j] == null) {
							this.storage[j] = this.storage[i];
							this.storage[j].index = j;
							this.storage[i] = null;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Char.boxSort()");
		}

	}

	/**
	 * If canEquip() allows it, the bag item goes into the equipment slot numbered by its template
	 * type, marked bound with location 5; an item already in that slot swaps into the freed bag
	 * slot with location 3.
	 */
	public final void equipItemAt(int bagIndex) {
		Item item;
		if ((item = this.inventory[bagIndex]).canEquip()) {
			item.isBound = true;
			item.location = 5;
			Item previous = this.equipped[item.template.type];
			this.inventory[bagIndex] = null;
			if (previous != null) {
				previous.location = 3;
				this.equipped[item.template.type] = null;
				previous.index = bagIndex;
				this.inventory[bagIndex] = previous;
			}

			item.index = item.template.type;
			this.equipped[item.index] = item;
			// Rebuilds the drawn foot, body and weapon parts from slots 1, 2 and 6; an empty slot
			// leaves the part that was set before.
			for (int i = 0; i < this.equipped.length; ++i) {
				Item worn;
				if ((worn = this.equipped[i]) != null) {
					if (worn.template.type == 1) {
						this.footPart = worn.template.part;
					} else if (worn.template.type == 2) {
						this.bodyPart = worn.template.part;
					} else if (worn.template.type == 6) {
						this.weaponPart = worn.template.part;
					}
				}
			}
		}
	}

	/**
	 * Linear search by template equality; null when the character has no such skill.
	 */
	public final Skill findSkill(SkillTemplate template) {
		for (int i = 0; i < this.skills.size(); ++i) {
			if (((Skill) this.skills.elementAt(i)).template.equals(template)) {
				return (Skill) this.skills.elementAt(i);
			}
		}

		return null;
	}

	/**
	 * True when the feet are inside any portal zone, bounds inclusive.
	 */
	private boolean isInPortalZone() {
		int count = Terrain.portals.size();

		for (byte i = 0; i < count; ++i) {
			Zone zone = (Zone) Terrain.portals.elementAt(i);
			if (this.posX >= zone.left && this.posX <= zone.right && this.posY >= zone.top && this.posY <= zone.bottom) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs one tick. Order matters: finished actions are cleared before the attack-frame test, and
	 * the local player's portal check can return early, skipping the state machine, knock-back and
	 * teleport steps for that tick.
	 */
	public void update() {
		if (this.companion != null) {
			// The companion hovers 60 pixels above and sways sideways: (3 - tick % 6) * 6 gives
			// 18, 12, 6, 0, -6, -12 as tick % 6 runs 0 to 5. It is pulled along only when more
			// than 50 pixels off, by a tenth of the gap, e.g. dx 80 moves it 8.
			this.companion.targetX = this.posX + (3 - GameState.tick % 6) * 6;
			this.companion.targetY = this.posY - 60;
			int dx = this.companion.targetX - this.companion.x;
			int dy = this.companion.targetY - this.companion.y;
			if (dx > 50 || dx < -50) {
				this.companion.x += dx / 10;
			}

			if (dy > 50 || dy < -50) {
				this.companion.y += dy / 10;
			}

			this.companion.update();
		}

		// Counting down every other tick; stopping at 30 or 60 keeps an emote from sliding into
		// the next lower icon band.
		if (this.emoteTimer > 0 && GameState.tick % 2 == 0) {
			--this.emoteTimer;
			if (this.emoteTimer == 30 || this.emoteTimer == 60) {
				this.emoteTimer = 0;
			}
		}

		// A target monster in state 0 aborts the running action and drops the target; non-local
		// characters return to state 1 on ground (tile flag 2) or to 6 otherwise.
		if (this.currentAction != null && this.monsterTarget != null && this.monsterTarget.state == 0) {
			if (!this.isLocalPlayer) {
				if ((Terrain.tileTypeAt(this.posX, this.posY) & 2) == 2) {
					this.state = 1;
				} else {
					this.state = 6;
				}
			}

			this.actionFrame = 0;
			this.currentAction = null;
			this.effect3Anim = null;
			this.effect2Anim = null;
			this.effect1Anim = null;
			this.effect3Frame = 0;
			this.effect2Frame = 0;
			this.effect1Frame = 0;
			this.monsterTarget = null;
			this.hitEffects = null;
			this.skillEffect = null;
		}

		// With no projectile in flight, an action ends once render has moved actionFrame past its
		// last frame.
		if (this.currentAction != null && this.skillEffect == null && this.actionFrame >= this.getActionFrames().length) {
			if (!this.isLocalPlayer) {
				if ((Terrain.tileTypeAt(this.posX, this.posY) & 2) == 2) {
					this.state = 1;
				} else {
					this.state = 6;
				}
			}

			this.actionFrame = 0;
			this.currentAction = null;
			this.effect3Anim = null;
			this.effect2Anim = null;
			this.effect1Anim = null;
			this.effect3Frame = 0;
			this.effect2Frame = 0;
			this.effect1Frame = 0;
			this.skillEffect = null;
		}

		ActionFrame[] frames;
		// The hit lands at frame length - length / 3, e.g. frame 6 of 9 or 8 of 12, and only while
		// no skillEffect exists. The local player's type 2 skill sends sendSelfSkill instead;
		// otherwise the local player attacks a player target only if canAttackTarget accepts it,
		// while other characters use whatever target they hold.
		if ((frames = this.getActionFrames()) != null) {
			if (this.isLocalPlayer && this.activeSkill.template.type == 2) {
				if (this.actionFrame == frames.length - frames.length / 3) {
					ServerHandler.getInstance().sendSelfSkill();
					this.restoreSkill();
				}
			} else if ((this.monsterTarget != null || !this.isLocalPlayer && this.playerTarget != null || this.isLocalPlayer && this.playerTarget != null && this.canAttackTarget(this.playerTarget))
					&& this.skillEffect == null && this.actionFrame == frames.length - frames.length / 3) {
				this.applyAttack();
				if (this.isLocalPlayer) {
					this.restoreSkill();
				}
			}
		}

		if (this.skillEffect != null) {
			this.skillEffect.update();
		}

		// Buffs act on GameState.regenTick: types 0 and 12 add their value to HP and MP, 4 and 17
		// to HP only, and 13 drains 3% of max HP but never below 1, e.g. 15 per tick at max HP
		// 500. Recovery rates apply on recoverTick, then both bars are clamped to their maximums.
		// Nothing here runs at hp 0.
		if (this.hp > 0) {
			for (int i = 0; i < this.buffs.size(); ++i) {
				Buff buff;
				if ((buff = (Buff) this.buffs.elementAt(i)).template.type != 0 && buff.template.type != 12) {
					if (buff.template.type != 4 && buff.template.type != 17) {
						if (buff.template.type == 13 && GameState.regenTick) {
							this.hp -= this.maxHp * 3 / 100;
							if (this.hp <= 0) {
								this.hp = 1;
							}
						}
					} else if (GameState.regenTick) {
						this.hp += buff.value;
					}
				} else if (GameState.regenTick) {
					this.hp += buff.value;
					this.mp += buff.value;
				}
			}

			if (this.hpRecoverRate > 0 && GameState.recoverTick) {
				this.hp += this.hpRecoverRate;
			}

			if (this.mpRestoreRate > 0 && GameState.recoverTick) {
				this.mp += this.mpRestoreRate;
			}

			if (this.hp > this.maxHp) {
				this.hp = this.maxHp;
			}

			if (this.mp > this.maxMp) {
				this.mp = this.maxMp;
			}
		}

		// The camera aims ahead of the player by cameraLead pixels in the facing direction.
		if (this.hasCamera) {
			Layout.cameraTargetX = this.posX - Layout.cameraOffsetX + Layout.cameraLead * this.facing;
			Layout.cameraTargetY = this.posY - Layout.cameraOffsetY;
		}

		this.tickCounter = (this.tickCounter + 1) % 100;
		// Inside this block, break targeting ends the local player's target search early once an
		// existing target is confirmed; the state machine below still runs.
		targeting: {
			if (this.isLocalPlayer) {
				if (this.playerTarget != null && !Layout.characters.contains(this.playerTarget)) {
					this.playerTarget = null;
				}

				// Keeps the local player at least 10 pixels from either map edge and stops
				// horizontal motion there.
				if (this.posX < 10) {
					this.speedX = 0;
					this.posX = 10;
				} else if (this.posX > Terrain.width - 10) {
					this.posX = Terrain.width - 10;
					this.speedX = 0;
				}

				// Entering a portal zone reports the position, asks for the map change, clears
				// input and ends this tick at once.
				if (this.isLocalPlayer && !portalActive && this.isInPortalZone()) {
					ServerHandler.getInstance().sendMove();
					ServerHandler.getInstance().requestChangeMap();
					portalTriggered = true;
					portalActive = true;
					GameState.resetKeys();
					GameState.resetPointer();
					return;
				}

				// The position is reported once the player is 90 or more pixels from the last sent
				// point on either axis, but not while falling (state 4) or while lower than that
				// point, so downward moves are reported on landing.
				if (this.state != 4 && (MathUtil.abs(this.posX - this.lastSentX) >= 90 || MathUtil.abs(this.posY - this.lastSentY) >= 90) && this.posY - this.lastSentY <= 0 && this.isLocalPlayer) {
					ServerHandler.getInstance().sendMove();
				}

				if (this.clearMoveQueue) {
					this.moveTarget = null;
				}

				// A destination makes a standing or walking local player walk toward it at
				// walkSpeed; it is dropped within 10 pixels horizontally, as vertical distance is
				// not checked.
				if (this.moveTarget != null && (this.state == 1 || this.state == 2)) {
					this.state = 2;
					if (this.posX - this.moveTarget.x > 0) {
						this.facing = -1;
						if (this.posX - this.moveTarget.x <= 10) {
							this.moveTarget = null;
						}
					} else {
						this.facing = 1;
						if (this.posX - this.moveTarget.x >= -10) {
							this.moveTarget = null;
						}
					}

					if (this.moveTarget != null) {
						this.speedX = this.walkSpeed * this.facing;
						this.speedY = 0;
					}
				}

				if (targetLocked && this.playerTarget != null && (this.playerTarget.state == 15 || this.playerTarget.isDead)) {
					this.playerTarget = null;
				}

				// Automatic targeting runs on odd ticks and only while the current player target
				// cannot be attacked. Kinds are tried in the order item, monster, npc, player; a
				// still-valid existing target of any kind keeps only that kind and ends the
				// search, otherwise the nearest candidate per kind is recorded with its distance.
				if (GameState.tick % 2 != 0 && !this.canAttackTarget(this.playerTarget)) {
					// Class types 0, 1, 3 and 5 search 40 pixels further upward for monsters.
					int extraTop = 0;
					if (this.charClass.type == 0 || this.charClass.type == 1 || this.charClass.type == 3 || this.charClass.type == 5) {
						extraTop = 40;
					}

					// nearest distance found for: monster, npc, player, ground item
					int[] distances = new int[]{-1, -1, -1, -1};
					// The view box is the screen widened by 10 pixels left, right and below, with
					// the soft-key bar removed from the bottom.
					int viewLeft = Layout.cameraX - 10;
					int viewRight = Layout.cameraX + GameState.screenWidth + 10;
					int viewTop = Layout.cameraY;
					int viewBottom = Layout.cameraY + GameState.screenHeight - BaseScreen.softKeyHeight + 10;
					// A locked target stays selected while it remains in the view box (a monster
					// only while its state is not 0 or 1); otherwise the lock is released and the
					// normal search runs.
					if (targetLocked) {
						if (this.monsterTarget != null && this.monsterTarget.state != 1 && this.monsterTarget.state != 0 && viewLeft <= this.monsterTarget.x && this.monsterTarget.x <= viewRight
								&& viewTop <= this.monsterTarget.y && this.monsterTarget.y <= viewBottom || this.npcTarget != null && viewLeft <= this.npcTarget.posX
								&& this.npcTarget.posX <= viewRight && viewTop <= this.npcTarget.posY && this.npcTarget.posY <= viewBottom || this.playerTarget != null
								&& viewLeft <= this.playerTarget.posX && this.playerTarget.posX <= viewRight && viewTop <= this.playerTarget.posY && this.playerTarget.posY <= viewBottom
								|| this.itemTarget != null && viewLeft <= this.itemTarget.x && this.itemTarget.x <= viewRight && viewTop <= this.itemTarget.y
								&& this.itemTarget.y <= viewBottom) {
							break targeting;
						}
						targetLocked = false;
					}

					// Items count only within 48 pixels on both axes; here and below distance is
					// the larger of |dx| and |dy|.
					if (this.itemTarget == null) {
						for (int i = 0; i < Layout.groundItems.size(); ++i) {
							GroundItem item = (GroundItem) Layout.groundItems.elementAt(i);
							int dx = Math.abs(getInstance().posX - item.x);
							int dy = Math.abs(getInstance().posY - item.y);
							int distance = dx > dy ? dx : dy;
							if (dx <= 48 && dy <= 48 && (this.itemTarget == null || distance < distances[3])) {
								this.itemTarget = item;
								distances[3] = distance;
							}
						}
					} else {
						// An existing item target survives while it is in the view box and then
						// all other kinds are cleared; once it leaves, the nearest item in the
						// view box replaces it.
						if (viewLeft <= this.itemTarget.x && this.itemTarget.x <= viewRight && viewTop <= this.itemTarget.y && this.itemTarget.y <= viewBottom) {
							this.keepOnlyTarget(3);
							break targeting;
						}
						this.itemTarget = null;
						for (int i = 0; i < Layout.groundItems.size(); ++i) {
							GroundItem item = (GroundItem) Layout.groundItems.elementAt(i);
							int dx = Math.abs(getInstance().posX - item.x);
							int dy = Math.abs(getInstance().posY - item.y);
							int distance = dx > dy ? dx : dy;
							if (viewLeft <= item.x && item.x <= viewRight && viewTop <= item.y && item.y <= viewBottom
									&& (this.itemTarget == null || distance < distances[3])) {
								this.itemTarget = item;
								distances[3] = distance;
							}
						}
					}

					// Monster box: the skill's horizontal range plus 10 sideways, its vertical
					// range plus extraTop upward, and its vertical range downward but at most 30.
					// Example: posX 200, posY 300, ranges 60 and 50, extraTop 40 gives x 130 to
					// 270 and y 210 to 330.
					int rangeLeft = getInstance().posX - getInstance().getSkillRangeX() - 10;
					int rangeRight = getInstance().posX + getInstance().getSkillRangeX() + 10;
					int rangeTop = getInstance().posY - getInstance().getSkillRangeY() - extraTop;
					int rangeBottom;
					if ((rangeBottom = getInstance().posY + getInstance().getSkillRangeY()) > getInstance().posY + 30) {
						rangeBottom = getInstance().posY + 30;
					}

					if (this.monsterTarget == null) {
						for (int i = 0; i < Layout.monsters.size(); ++i) {
							MobEntity monster = (MobEntity) Layout.monsters.elementAt(i);
							int dx = Math.abs(getInstance().posX - monster.x);
							int dy = Math.abs(getInstance().posY - monster.y);
							int distance = dx > dy ? dx : dy;
							if (rangeLeft <= monster.x && monster.x <= rangeRight && rangeTop <= monster.y && monster.y <= rangeBottom
									&& (this.monsterTarget == null || distance < distances[0])) {
								this.monsterTarget = monster;
								distances[0] = distance;
							}
						}
					} else {
						// An existing monster target is kept only while its state is neither 0 nor
						// 1 and it is still inside the box.
						if (this.monsterTarget.state != 1 && this.monsterTarget.state != 0 && rangeLeft <= this.monsterTarget.x && this.monsterTarget.x <= rangeRight
								&& rangeTop <= this.monsterTarget.y && this.monsterTarget.y <= rangeBottom) {
							this.keepOnlyTarget(0);
							break targeting;
						}
						this.monsterTarget = null;
						for (int i = 0; i < Layout.monsters.size(); ++i) {
							MobEntity monster = (MobEntity) Layout.monsters.elementAt(i);
							int dx = Math.abs(getInstance().posX - monster.x);
							int dy = Math.abs(getInstance().posY - monster.y);
							int distance = dx > dy ? dx : dy;
							if (rangeLeft <= monster.x && monster.x <= rangeRight && rangeTop <= monster.y && monster.y <= rangeBottom
									&& (this.monsterTarget == null || distance < distances[0])) {
								this.monsterTarget = monster;
								distances[0] = distance;
							}
						}
					}

					// the npc search may shrink this box; the player search below reuses it
					int nearLeft = getInstance().posX - 80;
					int nearRight = getInstance().posX + 80;
					int nearTop = getInstance().posY - 30;
					int nearBottom = getInstance().posY + 30;
					// The box is ±80 by ±30 pixels, or ±20 by ±10 around an npc whose template id
					// is 13; the same shrink is applied per candidate in the searches below.
					if (this.npcTarget != null && this.npcTarget.template.id == 13) {
						nearLeft = getInstance().posX - 20;
						nearRight = getInstance().posX + 20;
						nearTop = getInstance().posY - 10;
						nearBottom = getInstance().posY + 10;
					}

					// Npcs in state 15 are skipped, and on map type 1 none are considered.
					if (this.npcTarget == null) {
						for (int i = 0; i < Layout.npcs.size(); ++i) {
							Npc npc;
							if ((npc = (Npc) Layout.npcs.elementAt(i)).state != 15 && Terrain.mapType != 1) {
								int dx = Math.abs(getInstance().posX - npc.posX);
								int dy = Math.abs(getInstance().posY - npc.posY);
								int distance = dx > dy ? dx : dy;
								nearLeft = getInstance().posX - 80;
								nearRight = getInstance().posX + 80;
								nearTop = getInstance().posY - 30;
								nearBottom = getInstance().posY + 30;
								if (npc.template.id == 13) {
									nearLeft = getInstance().posX - 20;
									nearRight = getInstance().posX + 20;
									nearTop = getInstance().posY - 10;
									nearBottom = getInstance().posY + 10;
								}

								if (nearLeft <= npc.posX && npc.posX <= nearRight && nearTop <= npc.posY && npc.posY <= nearBottom
										&& (this.npcTarget == null || distance < distances[1])) {
									this.npcTarget = npc;
									distances[1] = distance;
								}
							}
						}
					} else {
						if (nearLeft <= this.npcTarget.posX && this.npcTarget.posX <= nearRight && nearTop <= this.npcTarget.posY && this.npcTarget.posY <= nearBottom) {
							this.keepOnlyTarget(1);
							break targeting;
						}
						this.clearNpcTarget();
						for (int i = 0; i < Layout.npcs.size(); ++i) {
							Npc npc;
							if ((npc = (Npc) Layout.npcs.elementAt(i)).state != 15 && Terrain.mapType != 1) {
								int dx = Math.abs(getInstance().posX - npc.posX);
								int dy = Math.abs(getInstance().posY - npc.posY);
								int distance = dx > dy ? dx : dy;
								nearLeft = getInstance().posX - 80;
								nearRight = getInstance().posX + 80;
								nearTop = getInstance().posY - 30;
								nearBottom = getInstance().posY + 30;
								if (npc.template.id == 13) {
									nearLeft = getInstance().posX - 20;
									nearRight = getInstance().posX + 20;
									nearTop = getInstance().posY - 10;
									nearBottom = getInstance().posY + 10;
								}

								if (nearLeft <= npc.posX && npc.posX <= nearRight && nearTop <= npc.posY && npc.posY <= nearBottom
										&& (this.npcTarget == null || distance < distances[1])) {
									this.npcTarget = npc;
									distances[1] = distance;
								}
							}
						}
					}

					// Candidates on map type 1 are characters with a non-zero pkMode; elsewhere
					// they must be alive, not in state 15, and have charId below -1 here or below
					// 0 in the re-search further down. Nothing qualifies while this character has
					// a pending knock-back, nor any target in state 14 or 5.
					if (this.playerTarget == null) {
						for (int i = 0; i < Layout.characters.size(); ++i) {
							GameCharacter other = (GameCharacter) Layout.characters.elementAt(i);
							if ((Terrain.mapType != 1 ? other.state != 15 && !other.isDead && other.charId < -1 : other.pkMode != 0) && this.knockX == 0
									&& this.knockY == 0 && other.state != 14 && other.state != 5) {
								int dx = Math.abs(getInstance().posX - other.posX);
								int dy = Math.abs(getInstance().posY - other.posY);
								int distance = dx > dy ? dx : dy;
								if (nearLeft <= other.posX && other.posX <= nearRight && nearTop <= other.posY && other.posY <= nearBottom
										&& (this.playerTarget == null || distance < distances[2])) {
									this.playerTarget = other;
									distances[2] = distance;
								}
							}
						}
					} else {
						if (nearLeft <= this.playerTarget.posX && this.playerTarget.posX <= nearRight && nearTop <= this.playerTarget.posY && this.playerTarget.posY <= nearBottom
								&& this.playerTarget.state != 15 && !this.playerTarget.isDead) {
							this.keepOnlyTarget(2);
							break targeting;
						}
						this.playerTarget = null;
						for (int i = 0; i < Layout.characters.size(); ++i) {
							GameCharacter other = (GameCharacter) Layout.characters.elementAt(i);
							if ((Terrain.mapType != 1 ? other.state != 15 && !other.isDead && other.charId < 0 : other.pkMode != 0) && this.knockX == 0
									&& this.knockY == 0 && other.state != 14 && other.state != 5) {
								int dx = Math.abs(getInstance().posX - other.posX);
								int dy = Math.abs(getInstance().posY - other.posY);
								int distance = dx > dy ? dx : dy;
								if (nearLeft <= other.posX && other.posX <= nearRight && nearTop <= other.posY && other.posY <= nearBottom
										&& (this.playerTarget == null || distance < distances[2])) {
									this.playerTarget = other;
									distances[2] = distance;
								}
							}
						}
					}

					// Picks the kind with the smallest recorded distance, -1 meaning none found,
					// with ties going to the earlier kind. Example: {-1, 30, 12, -1} selects 2,
					// keeping the player and clearing the npc; all -1 leaves every target as it
					// is.
					int nearest = -1;
					for (int i = 0; i < distances.length; ++i) {
						if (nearest == -1) {
							if (distances[i] != -1) {
								nearest = i;
							}
						} else if (distances[i] < distances[nearest] && distances[i] != -1) {
							nearest = i;
						}
					}

					this.keepOnlyTarget(nearest);
				}
			} else {
				// Every 20 ticks, other characters recheck whether they overlap someone. The
				// result, nameVisible, decides whether their name and chat are drawn.
				if (GameState.tick % 20 == 0 && this.charId >= 0) {
					this.nameVisible = true;

					for (int i = 0; i < Layout.characters.size(); ++i) {
						GameCharacter other = null;

						try {
							other = (GameCharacter) Layout.characters.elementAt(i);
						} catch (Exception e) {
						}

						// Hidden when another character stands at the same y within 35 pixels, or
						// 1 to 31 pixels higher within 24 pixels; for npcs only the same-y,
						// 24-pixel case counts.
						if (other != null && !other.equals(this) && (other.posY == this.posY && MathUtil.abs(other.posX - this.posX) < 35
								|| this.posY - other.posY < 32 && this.posY - other.posY > 0 && MathUtil.abs(other.posX - this.posX) < 24)) {
							this.nameVisible = false;
						}
					}

					for (int i = 0; i < Layout.npcs.size(); ++i) {
						GameCharacter other = null;

						try {
							other = (Npc) Layout.npcs.elementAt(i);
						} catch (Exception e) {
						}

						if (other != null && other.posY == this.posY && MathUtil.abs(other.posX - this.posX) < 24) {
							this.nameVisible = false;
						}
					}
				}

				// Non-local characters follow the server path only in states 1 and 6; in the walk,
				// jump and fall states they move by physics until resetMovement returns them to 6.
				if (this.state == 1 || this.state == 6) {
					boolean reached = false;
					if (this.moveTarget != null) {
						// Within 4 pixels on both axes the step is done: the character snaps to it
						// and stands if the tile has ground flag 2, or starts falling with no
						// vertical speed.
						if (absValue(this.moveTarget.x - this.posX) < 4 && absValue(this.moveTarget.y - this.posY) < 4) {
							this.posX = this.moveTarget.x;
							this.posY = this.moveTarget.y;
							this.moveTarget = null;
							if ((Terrain.tileTypeAt(this.posX, this.posY) & 2) == 2) {
								this.state = 1;
								GameState.getInstance().addDust(-1, this.posX + 8, this.posY);
								GameState.getInstance().addDust(1, this.posX - 8, this.posY);
							} else {
								this.state = 4;
								this.speedY = 0;
							}
							reached = true;
						} else if (this.posY == this.moveTarget.y) {
							if (this.posX != this.moveTarget.x) {
								this.posX = (this.posX + this.moveTarget.x) / 2;
								this.animFrame = GameState.tick % 5 + 2;
							}
						} else if (this.posY < this.moveTarget.y) {
							this.animFrame = 12;
							this.posX = (this.posX + this.moveTarget.x) / 2;
							if (this.speedY < 0) {
								this.speedY = 0;
							}

							this.posY += this.speedY;
							if ((Terrain.tileTypeAt(this.posX, this.posY) & 2) == 2) {
								GameState.getInstance().addDust(-1, this.posX + 8, this.posY);
								GameState.getInstance().addDust(1, this.posX - 8, this.posY);
							}

							++this.speedY;
							if (this.speedY > 16) {
								this.posY = (this.posY + this.moveTarget.y) / 2;
							}
						} else {
							this.animFrame = 7;
							this.posX = (this.posX + this.moveTarget.x) / 2;
							this.posY = (this.posY + this.moveTarget.y) / 2;
						}
					} else {
						reached = true;
					}

					// Once the step is reached, the next queued step picks the motion: type 2
					// walks at 5 pixels per tick, 3 jumps with speedY -10, 4 falls from rest, and
					// any other type jumps straight to the point. Types 3 and 4 move |dx| / 9
					// pixels per tick sideways, e.g. 10 for a target 90 pixels away.
					if (reached && this.moveQueue.size() > 0) {
						this.moveTarget = (MoveStep) this.moveQueue.firstElement();
						this.moveQueue.removeElementAt(0);
						if (this.moveTarget.type == 2) {
							this.state = 2;
							if (this.posX - this.moveTarget.x > 0) {
								this.facing = -1;
							} else if (this.posX - this.moveTarget.x < 0) {
								this.facing = 1;
							}

							this.speedX = 5 * this.facing;
							this.speedY = 0;
						} else if (this.moveTarget.type == 3) {
							this.state = 3;
							GameState.getInstance().addDust(-1, this.posX + 8, this.posY);
							GameState.getInstance().addDust(1, this.posX - 8, this.posY);
							if (this.posX - this.moveTarget.x > 0) {
								this.facing = -1;
							} else if (this.posX - this.moveTarget.x < 0) {
								this.facing = 1;
							}

							this.speedX = absValue(this.posX - this.moveTarget.x) / 9 * this.facing;
							this.speedY = -10;
						} else if (this.moveTarget.type == 4) {
							this.state = 4;
							if (this.posX - this.moveTarget.x > 0) {
								this.facing = -1;
							} else if (this.posX - this.moveTarget.x < 0) {
								this.facing = 1;
							}

							this.speedX = absValue(this.posX - this.moveTarget.x) / 9 * this.facing;
							this.speedY = 0;
						} else {
							this.posX = this.moveTarget.x;
							this.posY = this.moveTarget.y;
							this.moveTarget = null;
						}
					}

					// Idle animation: poses 8 to 11 loop until frameCounter passes 5 and then
					// return to 0; from poses 0 and 1, counts 1 to 6 give pose 1, counts 7 to 10
					// give pose 0, and the count wraps after 10.
					if (this.state == 6) {
						if (this.animFrame >= 8 && this.animFrame <= 11) {
							++this.animFrame;
							++this.frameCounter;
							if (this.animFrame > 11) {
								this.animFrame = 8;
							}

							if (this.frameCounter > 5) {
								this.animFrame = 0;
							}
						}

						if (this.animFrame <= 1) {
							++this.frameCounter;
							if (this.frameCounter > 6) {
								this.animFrame = 0;
							} else {
								this.animFrame = 1;
							}

							if (this.frameCounter > 10) {
								this.frameCounter = 0;
							}
						}
					}
				}
			}
		}

		// While hurtTimer counts down, the hurt pose 21 replaces the state's animation. The
		// state machine is skipped for those ticks, so no movement happens.
		if (this.hurtTimer > 0) {
			this.animFrame = 21;
			--this.hurtTimer;
		} else {
			switch (this.state) {
			// Standing clears all motion and alternates poses on a 15-count cycle, pose 0 for the
			// first 5 counts and pose 1 for the rest, e.g. count 3 gives 0 and count 7 gives 1.
			case 1:
				this.isJumping = false;
				this.isDropping = false;
				this.speedX = 0;
				this.speedY = 0;
				++this.frameCounter;
				if (this.frameCounter > 30) {
					this.frameCounter = 0;
				}

				if (this.frameCounter % 15 < 5) {
					this.animFrame = 0;
				} else {
					this.animFrame = 1;
				}

				this.updateStepTiles();
				break;
			case 2: {
				// startDistance lets a replayed walk detect overshoot: if this tick leaves it
				// further from the step's x than before, movement resets.
				int startDistance = 0;
				if (!this.isLocalPlayer && this.moveTarget != null) {
					startDistance = absValue(this.posX - this.moveTarget.x);
				}

				++this.frameCounter;
				if (this.frameCounter >= 10) {
					this.frameCounter = 0;
					this.waitFrames = 0;
				}

				// frameCounter runs 0 to 9, giving walk poses 2 to 6.
				this.animFrame = (this.frameCounter >> 1) + 2;
				// Tile flag 0x40 just above the feet halves the step.
				if ((Terrain.tileTypeAt(this.posX, this.posY - 1) & 0x40) == 64) {
					this.posX += this.speedX >> 1;
				} else {
					this.posX += this.speedX;
				}

				// Wall flags 4 (right) and 8 (left) at body height stop the walk; the local player
				// is pushed flush to the tile edge, others reset to idle.
				if (this.facing == 1) {
					if (Terrain.isTile(this.posX + this.halfWidth, this.posY - this.footOffset, 4)) {
						if (this.isLocalPlayer) {
							this.speedX = 0;
							this.posX = Terrain.alignToTile(this.posX + this.halfWidth) - this.halfWidth;
						} else {
							this.resetMovement();
						}
					}
				} else if (Terrain.isTile(this.posX - this.halfWidth - 1, this.posY - this.footOffset, 8)) {
					if (this.isLocalPlayer) {
						this.speedX = 0;
						this.posX = Terrain.alignToTile(this.posX - this.halfWidth - 1) + Terrain.tileSize + this.halfWidth;
					} else {
						this.resetMovement();
					}
				}

				// The local player slows by 1 per tick and, once stopped, reports any horizontal
				// move and stands.
				if (this.isLocalPlayer) {
					if (this.speedX > 0) {
						--this.speedX;
					} else if (this.speedX < 0) {
						++this.speedX;
					} else {
						if (this.posX - this.lastSentX != 0 && this.isLocalPlayer) {
							ServerHandler.getInstance().sendMove();
						}

						this.state = 1;
						this.waitFrames = 0;
					}
				}

				// Walking off ground (no flag 2 under the feet) starts a fall; the local player
				// reports its position first and drifts 3 pixels per tick in the facing direction.
				if ((Terrain.tileTypeAt(this.posX, this.posY) & 2) != 2) {
					if (this.isLocalPlayer) {
						if (this.posX - this.lastSentX != 0 || this.posY - this.lastSentY != 0) {
							ServerHandler.getInstance().sendMove();
						}

						this.animFrame = 7;
						this.state = 4;
						this.speedX = 3 * this.facing;
						this.targetX = 0;
					} else {
						this.resetMovement();
					}
				}

				if (!this.isLocalPlayer && this.moveTarget != null && absValue(this.posX - this.moveTarget.x) > startDistance) {
					this.resetMovement();
				}

				GameState.getInstance().addDust(this.facing, this.posX - (this.facing << 3), this.posY);
				this.updateStepTiles();
				break;
			}
			case 3:
				// Jump step: gravity adds 1 to speedY each tick, and the top of the map turns the
				// motion downward.
				this.posX += this.speedX;
				this.posY += this.speedY;
				if (this.posY < 0) {
					this.posY = 0;
					this.speedY = -1;
				}

				++this.speedY;
				// Replayed jumps clamp horizontal speed so they never pass moveTarget.x, and a
				// speed pointing away is replaced by the remaining distance; e.g. 7 pixels left at
				// speed 10 becomes 7.
				if (!this.isLocalPlayer && this.moveTarget != null) {
					int remaining;
					if ((remaining = this.moveTarget.x - this.posX) > 0) {
						if (this.speedX > remaining) {
							this.speedX = remaining;
						}

						if (this.speedX < 0) {
							this.speedX = remaining;
						}
					} else if (remaining < 0) {
						if (this.speedX < remaining) {
							this.speedX = remaining;
						}

						if (this.speedX > 0) {
							this.speedX = remaining;
						}
					} else {
						this.speedX = remaining;
					}
				}

				if (this.frameCounter == 0) {
					this.animFrame = 7;
				} else {
					this.animFrame = 23;
				}

				// With smoothAnim, speedY -3 to 0 selects poses 8 to 11 around the apex.
				if (this.smoothAnim) {
					if (this.speedY == -3) {
						this.animFrame = 8;
					} else if (this.speedY == -2) {
						this.animFrame = 9;
					} else if (this.speedY == -1) {
						this.animFrame = 10;
					} else if (this.speedY == 0) {
						this.animFrame = 11;
					}
				}

				// Wall tiles on the facing side stop the drift and set the body flush against the
				// tile.
				if (this.facing == 1) {
					if ((Terrain.tileTypeAt(this.posX + this.halfWidth, this.posY - 1) & 4) == 4 && this.posX <= Terrain.alignToTile(this.posX + this.halfWidth) + 12) {
						this.posX = Terrain.alignToTile(this.posX + this.halfWidth) - this.halfWidth;
						this.speedX = 0;
					}
				} else if ((Terrain.tileTypeAt(this.posX - this.halfWidth, this.posY - 1) & 8) == 8
						&& this.posX >= Terrain.alignToTile(this.posX - this.halfWidth) + 12) {
					this.posX = Terrain.alignToTile(this.posX + Terrain.tileSize - this.halfWidth) + this.halfWidth;
					this.speedX = 0;
				}

				// At the apex (speedY 0) the local player switches to falling, stores the apex in
				// fallStartY and passes smoothAnim to updateFalling through targetX as 1 or 0;
				// others reset to idle.
				if (this.speedY == 0) {
					if (this.isLocalPlayer) {
						this.fallStartY = this.posY;
						this.state = 4;
						this.frameCounter = 0;
						if (this.smoothAnim) {
							this.targetX = 1;
						} else {
							this.targetX = 0;
						}

						this.speedY = 1;
						if (this.isLocalPlayer && (this.posX - this.lastSentX != 0 || this.posY - this.lastSentY != 0)) {
							ServerHandler.getInstance().sendMove();
						}
					} else {
						this.resetMovement();
					}
				}

				// The portal is also checked mid-jump; break only leaves the switch, so knock-back
				// and teleport handling below still run this tick.
				if (this.isLocalPlayer && !portalActive && this.isInPortalZone()) {
					ServerHandler.getInstance().sendMove();
					ServerHandler.getInstance().requestChangeMap();
					portalTriggered = true;
					portalActive = true;
					GameState.resetKeys();
					GameState.resetPointer();
					break;
				}

				if (this.targetY < 0) {
					++this.targetY;
				}

				// A ceiling tile (flag 8192) at head height ends the jump in a fall.
				if (this.posY > this.height && Terrain.isTile(this.posX, this.posY - this.height, 8192)) {
					if (this.isLocalPlayer) {
						if (this.posX - this.lastSentX != 0 || this.posY - this.lastSentY != 0) {
							ServerHandler.getInstance().sendMove();
						}

						this.state = 4;
						this.frameCounter = 0;
						this.targetX = 0;
						this.speedY = 1;
					} else {
						this.resetMovement();
					}
				}

				// A replayed jump resets once the character rises above the step's y.
				if (!this.isLocalPlayer && this.moveTarget != null && this.posY < this.moveTarget.y) {
					this.resetMovement();
				}
				break;
			case 4:
				this.updateFalling();
				break;
			case 5:
				// State 5 glide: x closes a quarter of its gap each tick; for the first 7 ticks y
				// instead moves by frameCounter - 10 (-9 up to -3, 42 pixels upward in all), then
				// closes a quarter of its gap. Within 4 pixels in x and 10 in y it lands in state
				// 14, plays animation 60 and, for the local player, calls Layout's showRevive.
				++this.frameCounter;
				this.posX += (this.targetX - this.posX) / 4;
				if (this.frameCounter > 7) {
					this.posY += (this.targetY - this.posY) / 4;
				} else {
					this.posY += this.frameCounter - 10;
				}

				if (MathUtil.abs(this.targetX - this.posX) < 4 && MathUtil.abs(this.targetY - this.posY) < 10) {
					this.posX = this.targetX;
					this.posY = this.targetY;
					this.state = 14;
					this.playHitEffect(60);
					if (this.isLocalPlayer) {
						Layout.getInstance().showRevive();
					}
				}

				this.animFrame = 21;
				break;
			case 6:
				// Clears a leftover hurt pose once hurtTimer has run out.
				if (this.animFrame == 21 && this.hurtTimer <= 0) {
					this.animFrame = 0;
				}
				break;
			case 9:
				this.updateFlyingPath();
				break;
			case 10:
				this.updateSwimming();
				break;
			case 11:
				this.updateDropping();
				break;
			case 12:
				this.updateGlide();
				break;
			default:
				break;
			}
		}

		// A pending knock-back overrides the state chosen above: state 5 toward the knock point
		// with hp 0 and cleared attacker and guard ids. For the local player it also sets
		// portalTriggered and clears guardId on every listed character.
		if (this.knockX != 0 || this.knockY != 0) {
			short destX = this.knockX;
			short destY = this.knockY;
			if (this.isLocalPlayer) {
				portalTriggered = true;

				for (int i = 0; i < Layout.characters.size(); ++i) {
					((GameCharacter) Layout.characters.elementAt(i)).guardId = -9999;
				}
			}

			this.state = 5;
			this.targetX = destX;
			this.targetY = destY;
			this.frameCounter = 0;
			this.hp = 0;
			this.lastAttackerId = -9999;
			this.guardId = -9999;
			this.knockX = 0;
			this.knockY = 0;
		}

		// The teleport takes 11 ticks: the first plays sound 60, the counter then climbs to 10
		// with each tick returning early, and the next tick moves to the stored point and plays
		// the sound again. The local player then takes Layout.params[38] damage, plus 1 MP and a
		// fall without a position report if it landed without ground.
		if (this.teleport != null) {
			if (this.teleport[0] == 0) {
				this.teleport[0]++;
				SfxPlayer.play(60, this, 1);
				return;
			}

			if (this.teleport[0] < 10) {
				this.teleport[0]++;
				return;
			}

			this.posX = this.teleport[1];
			this.posY = this.teleport[2];
			this.teleport = null;
			SfxPlayer.play(60, this, 1);
			if (this.isLocalPlayer) {
				if ((Terrain.tileTypeAt(this.posX, this.posY) & 2) != 2) {
					this.state = 4;
					getInstance().takeDamage(Layout.params[38], 1);
					return;
				}

				ServerHandler.getInstance().sendMove();
				getInstance().takeDamage(Layout.params[38], 0);
			}
		}
	}

	/**
	 * Called after a local attack lands. A skill whose template type is not 1 is swapped back to
	 * savedSkill and the server is told; with lockSkill set savedSkill is reselected, otherwise
	 * the active skill is saved. So without lockSkill a type 1 skill becomes the new saved skill.
	 */
	public final void restoreSkill() {
		if (this.activeSkill.template.type != 1 && this.savedSkill != null) {
			this.activeSkill = this.savedSkill;
			ServerHandler.getInstance().selectSkill(this.activeSkill.template.id);
		}

		if (this.lockSkill) {
			if (this.savedSkill != null) {
				this.activeSkill = this.savedSkill;
				ServerHandler.getInstance().selectSkill(this.activeSkill.template.id);
			}
		} else {
			this.savedSkill = this.activeSkill;
		}
	}

	/**
	 * State 12 step: walls on the facing side zero horizontal speed; a ceiling (flag 8192) over
	 * open air starts a fall, and over ground snaps posY to its tile top.
	 */
	private void updateGlide() {
		++this.frameCounter;
		if (this.facing == 1) {
			if ((Terrain.tileTypeAt(this.posX + this.halfWidth, this.posY - this.footOffset) & 4) == 4) {
				this.speedX = 0;
			}
		} else if ((Terrain.tileTypeAt(this.posX - this.halfWidth, this.posY - this.footOffset) & 8) == 8) {
			this.speedX = 0;
		}

		if (this.posY > this.height && Terrain.isTile(this.posX, this.posY - this.height, 8192)) {
			if (!Terrain.isTile(this.posX, this.posY, 2)) {
				this.state = 4;
				this.frameCounter = 0;
				this.targetX = 0;
				this.speedY = 1;
			} else {
				this.posY = Terrain.tileTop(this.posY);
			}
		}

		this.posX += this.speedX;
		this.posY += this.speedY;
		if (this.posY < 0) {
			this.speedY = 0;
			this.posY = 0;
		}

		// At zero vertical speed the glide continues only over ground; otherwise it falls with
		// half walk speed.
		if (this.speedY == 0) {
			if ((Terrain.tileTypeAt(this.posX, this.posY) & 2) != 2) {
				this.state = 4;
				this.speedX = (this.walkSpeed >> 1) * this.facing;
				this.targetX = 0;
				this.frameCounter = 0;
			}
		} else if (this.speedY < 0) {
			// Rising speed counts up by 1 and goes from -1 straight to 1.
			++this.speedY;
			if (this.speedY == 0) {
				this.speedY = 1;
			}
		} else {
			// Falling speed grows by 1 every 5 frames and is capped at 3; ground 3 pixels below
			// stops all motion on the tile line.
			if (this.speedY < 20 && this.frameCounter % 5 == 0) {
				++this.speedY;
			}

			if (this.speedY > 3) {
				this.speedY = 3;
			}

			if ((Terrain.tileTypeAt(this.posX, this.posY + 3) & 2) == 2 && this.posY <= Terrain.alignToTile(this.posY + 3)) {
				this.speedY = 0;
				this.speedX = 0;
				this.posY = Terrain.alignToTile(this.posY + 3);
			}

			// Deep water (flag 64, more than 8 pixels into the tile) or flag 2048 ends the glide
			// in state 11; the water case also sets posY 12 pixels under the tile top, quarters
			// the speed and drifts 2 pixels per tick.
			if (Terrain.isTile(this.posX, this.posY, 64) && this.posY % Terrain.tileSize > 8) {
				this.state = 10;
				this.speedX = this.facing << 1;
				this.speedY >>= 2;
				this.posY = Terrain.tileTop(this.posY) + 12;
				this.state = 11;
				return;
			}

			if (Terrain.isTile(this.posX, this.posY, 2048)) {
				this.state = 11;
				return;
			}
		}

		// Horizontal speed decays by 1 per tick toward 0.
		if (this.speedX > 0) {
			--this.speedX;
			return;
		}

		if (this.speedX < 0) {
			++this.speedX;
		}
	}

	/**
	 * State 9 arc: each tick moves speedX * facing sideways and flyStep vertically, then raises
	 * flyStep by 1, so a negative flyStep rises toward an apex. At flyStep 0 the character goes
	 * idle and the first queued MoveStep becomes type 4 so the replay continues as a fall; the
	 * queue must hold a step, as Vector.firstElement throws on an empty vector.
	 */
	private void updateFlyingPath() {
		this.posX += this.speedX * this.facing;
		this.posY += this.flyStep;
		++this.flyStep;
		if (this.frameCounter == 0) {
			this.animFrame = 7;
		} else {
			this.animFrame = 23;
		}

		if (this.smoothAnim) {
			if (this.flyStep == -3) {
				this.animFrame = 8;
			} else if (this.flyStep == -2) {
				this.animFrame = 9;
			} else if (this.flyStep == -1) {
				this.animFrame = 10;
			} else if (this.flyStep == 0) {
				this.animFrame = 11;
			}
		}

		if (this.flyStep == 0) {
			this.state = 6;
			((MoveStep) this.moveQueue.firstElement()).type = 4;
			this.frameCounter = 0;
			this.speedY = 1;
		}
	}

	/**
	 * Returns a replayed character to idle state 6 with no motion, letting update() take the next
	 * queued step.
	 */
	private void resetMovement() {
		this.state = 6;
		this.speedX = 0;
		this.speedY = 0;
		this.targetX = 0;
		this.frameCounter = 0;
	}

	/**
	 * Integer.MIN_VALUE stays negative, since its negation overflows.
	 */
	private static int absValue(int value) {
		return value > 0 ? value : -value;
	}

	private void updateFalling() {
		// Within 4 pixels of the map bottom the character simply stands.
		if (this.posY + 4 >= Terrain.height) {
			this.state = 1;
			this.speedY = 0;
			this.speedX = 0;
			return;
		}

		// Exactly on a tile line with ground: the local player reports any move and stands; a
		// replayed character resets and the rest of this tick still runs.
		if (this.posY % Terrain.tileSize == 0 && (Terrain.tileTypeAt(this.posX, this.posY) & 2) == 2) {
			if (this.isLocalPlayer) {
				if (this.posY - this.lastSentY > 0 || this.posX - this.lastSentX != 0 || this.posY - this.lastSentY < 0) {
					ServerHandler.getInstance().sendMove();
				}

				this.speedY = 0;
				this.speedX = 0;
				this.targetX = 0;
				this.frameCounter = 0;
				this.state = 1;
				return;
			}

			this.resetMovement();
			this.animFrame = 0;
			GameState.getInstance().addDust(-1, this.posX + 8, this.posY);
			GameState.getInstance().addDust(1, this.posX - 8, this.posY);
		}

		this.animFrame = 12;
		this.posX += this.speedX;
		// Replayed falls clamp horizontal speed so they never pass moveTarget.x, as in the jump.
		if (!this.isLocalPlayer && this.moveTarget != null) {
			int remaining;
			if ((remaining = this.moveTarget.x - this.posX) > 0) {
				if (this.speedX > remaining) {
					this.speedX = remaining;
				}

				if (this.speedX < 0) {
					this.speedX = remaining;
				}
			} else if (remaining < 0) {
				if (this.speedX < remaining) {
					this.speedX = remaining;
				}

				if (this.speedX > 0) {
					this.speedX = remaining;
				}
			} else {
				this.speedX = remaining;
			}
		}

		// Gravity adds 1 per tick up to a speed of 20.
		this.posY += this.speedY;
		if (this.speedY < 20) {
			++this.speedY;
		}

		if (this.facing == 1) {
			if ((Terrain.tileTypeAt(this.posX + this.halfWidth, this.posY - 1) & 4) == 4 && this.posX <= Terrain.alignToTile(this.posX + this.halfWidth) + 12) {
				this.posX = Terrain.alignToTile(this.posX + this.halfWidth) - this.halfWidth;
				this.speedX = 0;
			}
		} else if ((Terrain.tileTypeAt(this.posX - this.halfWidth, this.posY - 1) & 8) == 8 && this.posX >= Terrain.alignToTile(this.posX - this.halfWidth) + 12) {
			this.posX = Terrain.alignToTile(this.posX + Terrain.tileSize - this.halfWidth) + this.halfWidth;
			this.speedX = 0;
		}

		// Landing needs speed above 4, ground 3 pixels below and, after a jump, a tile top no
		// higher than fallStartY; the body snaps to the tile line and dust is spawned on both
		// sides. The local player reports the landing if it moved down, sideways or up since the
		// last report.
		if (this.speedY > 4 && (this.fallStartY == 0 || this.fallStartY <= Terrain.tileTop(this.posY + 3)) && (Terrain.tileTypeAt(this.posX, this.posY + 3) & 2) == 2) {
			if (this.isLocalPlayer) {
				this.fallStartY = 0;
				this.speedY = 0;
				this.speedX = 0;
				this.targetX = 0;
				this.frameCounter = 0;
				this.posY = Terrain.alignToTile(this.posY + 3);
				this.state = 1;
				GameState.getInstance().addDust(-1, this.posX + 8, this.posY);
				GameState.getInstance().addDust(1, this.posX - 8, this.posY);
				if (this.posY - this.lastSentY > 0) {
					if (this.isLocalPlayer) {
						ServerHandler.getInstance().sendMove();
						return;
					}
				} else if ((this.posX - this.lastSentX != 0 || this.posY - this.lastSentY < 0) && this.isLocalPlayer) {
					ServerHandler.getInstance().sendMove();
					return;
				}
			} else {
				this.resetMovement();
				this.posY = Terrain.alignToTile(this.posY + 3);
				this.animFrame = 0;
				GameState.getInstance().addDust(-1, this.posX + 8, this.posY);
				GameState.getInstance().addDust(1, this.posX - 8, this.posY);
			}
			return;
		}

		// With targetX 1, speeds 0 to 3 select poses 10, 9, 8 and 11; otherwise, and at higher
		// speeds, the pose stays 12.
		if (this.targetX == 1) {
			if (this.speedY == 3) {
				this.animFrame = 11;
			} else if (this.speedY == 2) {
				this.animFrame = 8;
			} else if (this.speedY == 1) {
				this.animFrame = 9;
			} else if (this.speedY == 0) {
				this.animFrame = 10;
			}
		} else {
			this.animFrame = 12;
		}

		// Falling faster than 6 into deep water (flag 64, over 8 pixels into the tile) switches to
		// swimming, state 10, placed 12 pixels under the tile top with a quarter of the speed and
		// 2 pixels per tick of drift.
		if (this.speedY > 6 && Terrain.isTile(this.posX, this.posY, 64) && this.posY % Terrain.tileSize > 8) {
			this.posY = Terrain.tileTop(this.posY) + 8;
			this.state = 10;
			this.speedX = this.facing << 1;
			this.speedY >>= 2;
			this.posY = Terrain.tileTop(this.posY) + 12;
			if ((this.posX - this.lastSentX != 0 || this.posY - this.lastSentY != 0) && this.isLocalPlayer) {
				ServerHandler.getInstance().sendMove();
			}
		}

		// Replayed characters take pose 0 just above ground and reset once they pass below the
		// step's y.
		if (!this.isLocalPlayer) {
			if ((Terrain.tileTypeAt(this.posX, this.posY + 1) & 2) == 2) {
				this.animFrame = 0;
			}

			if (this.moveTarget != null && this.posY > this.moveTarget.y) {
				this.resetMovement();
			}
		}
	}

	private void updateSwimming() {
		// Leaving water (no flag 64) reports the position and sets falling; the rest of this tick
		// still runs.
		if (!Terrain.isTile(this.posX, this.posY, 64)) {
			if ((this.posX - this.lastSentX != 0 || this.posY - this.lastSentY != 0) && this.isLocalPlayer) {
				ServerHandler.getInstance().sendMove();
			}

			this.state = 4;
		}

		// frameCounter runs 0 to 4, giving swim poses 2 to 6.
		++this.frameCounter;
		if (this.frameCounter >= 5) {
			this.frameCounter = 0;
			this.waitFrames = 0;
		}

		this.animFrame = this.frameCounter + 2;
		// Wall flags on the facing side stop the drift and set the body flush against the tile.
		if (this.facing == 1) {
			if (Terrain.isTile(this.posX + this.halfWidth, this.posY - 1, 4)) {
				this.speedX = 0;
				this.posX = Terrain.alignToTile(this.posX + this.halfWidth) - this.halfWidth;
			}
		} else if (Terrain.isTile(this.posX - this.halfWidth - 1, this.posY - 1, 8)) {
			this.speedX = 0;
			this.posX = Terrain.alignToTile(this.posX - this.halfWidth - 1) + Terrain.tileSize + this.halfWidth;
		}

		// Speed decays by 1 per tick; at rest any horizontal move is reported before the state
		// changes.
		this.posX += this.speedX;
		if (this.speedX > 0) {
			--this.speedX;
		} else if (this.speedX < 0) {
			++this.speedX;
		} else {
			if (this.posX - this.lastSentX != 0 && this.isLocalPlayer) {
				ServerHandler.getInstance().sendMove();
			}

			// When the swimming speed reaches 0, the character moves to state 11 (dropping).
			this.state = 11;
			this.waitFrames = 0;
		}

		// A splash and dust are added every swimming tick.
		GameState.addWaterSplash(this.posX, this.posY);
		GameState.getInstance().addDust(this.facing, this.posX - (this.facing << 3), this.posY);
	}

	/**
	 * State 11: sinks with speed growing by 1 on even ticks up to 20. Passing the map bottom or
	 * touching flag 2048 sets hp 0 and state 5; ground (flag 2) stands the character on the tile
	 * line and reports a downward move.
	 */
	private void updateDropping() {
		this.posY += this.speedY;
		if (this.speedY < 20 && GameState.tick % 2 == 0) {
			++this.speedY;
		}

		this.animFrame = 7;
		if (this.posY >= Terrain.height) {
			this.hp = 0;
			this.state = 5;
			return;
		}

		if (Terrain.isTile(this.posX, this.posY, 2)) {
			this.state = 1;
			this.speedY = 0;
			this.speedX = 0;
			this.targetX = 0;
			this.frameCounter = 0;
			this.posY = Terrain.alignToTile(this.posY);
			if (this.posY - this.lastSentY > 0 && this.isLocalPlayer) {
				ServerHandler.getInstance().sendMove();
			}
			return;
		}

		if (Terrain.isTile(this.posX, this.posY, 2048)) {
			this.hp = 0;
			this.state = 5;
		}
	}

	/**
	 * Restores the bare look: foot part 15, and body 10 with weapon 9 for gender 0 or body 1 with
	 * weapon 0 otherwise.
	 */
	public final void resetParts() {
		this.footPart = 15;
		this.resetBodyPart();
		this.resetWeaponPart();
	}

	public final void resetFootPart() {
		this.footPart = 15;
	}

	public final void resetBodyPart() {
		if (this.gender == 0) {
			this.bodyPart = 10;
		} else {
			this.bodyPart = 1;
		}

	}

	public final void resetWeaponPart() {
		if (this.gender == 0) {
			this.weaponPart = 9;
		} else {
			this.weaponPart = 0;
		}

	}

	/**
	 * For the local player, a use within cooldown milliseconds of the last one only sets
	 * onCooldown; e.g. last use 1000, cooldown 800, now 1500 leaves 500 < 800, so it is refused.
	 * Otherwise the time is stamped and the MP cost paid, floored at 0. Other characters always
	 * start the action.
	 */
	public final void useSkill(SkillAction action, int variant) {
		long now = System.currentTimeMillis();
		if (this.isLocalPlayer) {
			if (now - this.activeSkill.lastUseTime < this.activeSkill.cooldown) {
				this.activeSkill.onCooldown = true;
				return;
			}

			this.activeSkill.lastUseTime = now;
			this.mp -= this.activeSkill.mpCost;
			if (this.mp < 0) {
				this.mp = 0;
			}
		}

		this.startAction(action, variant);
	}

	/**
	 * Clears the three overlay effect slots so the new action starts with none; render fills them
	 * from the action's frames.
	 */
	private void startAction(SkillAction action, int variant) {
		this.currentAction = action;
		this.actionVariant = variant;
		this.actionFrame = 0;
		this.effect3Y = 0;
		this.effect2Y = 0;
		this.effect1Y = 0;
		this.effect3X = 0;
		this.effect2X = 0;
		this.effect1X = 0;
		this.effect3Frame = 0;
		this.effect2Frame = 0;
		this.effect1Frame = 0;
		this.effect1Anim = null;
		this.effect2Anim = null;
		this.effect3Anim = null;
	}

	/**
	 * Variant 0 plays frames, any other value altFrames; null when no action runs.
	 */
	private ActionFrame[] getActionFrames() {
		return this.currentAction == null ? null : (this.actionVariant == 0 ? this.currentAction.frames : this.currentAction.altFrames);
	}

	/**
	 * Builds the hit list for the current action. The local player picks targets itself and
	 * reports them with sendAttack; other characters use the supplied hitMonsters and
	 * hitCharacters. line records how far the code got, for the error print.
	 */
	public final void applyAttack() {
		int line = 0;

		try {
			GameState.log("SetAttk", 0);
			if (this.isLocalPlayer) {
				line = 1;
				GameState.log("Sk1", 0);
				// Type 2 skills are sent by update() through sendSelfSkill, so they hit nothing
				// here.
				if (this.activeSkill.template.type == 2) {
					return;
				}

				GameState.log("Sk2", 0);
				if (this.currentAction != null && (this.monsterTarget != null || this.playerTarget != null && this.canAttackTarget(this.playerTarget))) {
					// Splash area around the primary target: 100 pixels sideways and 30 vertically
					// each way, or the skill's ranges for isGroupTwo classes.
					int rangeX = 100;
					int rangeY = 30;
					if (this.isGroupTwo()) {
						rangeX = this.activeSkill.rangeX;
						rangeY = this.activeSkill.rangeY;
					}

					GameState.log("Sk3", 0);
					Vector monsters = new Vector();
					Vector characters = new Vector();
					// With a player target: that target first, then other attackable characters
					// near it, then living monsters near it, all on the side the attacker faces,
					// until maxTargets entries; e.g. maxTargets 3 adds at most two.
					if (this.playerTarget != null) {
						GameState.log("Sk5", 0);
						characters.addElement(this.playerTarget);

						for (int i = 0; i < Layout.characters.size() && monsters.size() + characters.size() < this.activeSkill.maxTargets; ++i) {
							GameCharacter other;
							if ((other = (GameCharacter) Layout.characters.elementAt(i)).state != 14 && other.state != 5 && other.state != 15 && !other.isDead
									&& !other.equals(this.playerTarget) && this.canAttackTarget(other) && this.playerTarget.posX - rangeX <= other.posX && other.posX <= this.playerTarget.posX + rangeX
									&& this.playerTarget.posY - rangeY <= other.posY && other.posY <= this.playerTarget.posY + rangeY
									&& (this.facing == -1 && other.posX <= this.posX || this.facing == 1 && other.posX >= this.posX)) {
								characters.addElement(other);
							}
						}

						for (int i = 0; i < Layout.monsters.size() && monsters.size() + characters.size() < this.activeSkill.maxTargets; ++i) {
							MobEntity monster;
							if ((monster = (MobEntity) Layout.monsters.elementAt(i)).state != 1 && monster.state != 0 && this.playerTarget.posX - rangeX <= monster.x
									&& monster.x <= this.playerTarget.posX + rangeX && this.playerTarget.posY - rangeY <= monster.y && monster.y <= this.playerTarget.posY + rangeY
									&& (this.facing == -1 && monster.x <= this.posX || this.facing == 1 && monster.x >= this.posX)) {
								monsters.addElement(monster);
							}
						}
					} else if (this.monsterTarget != null && this.monsterTarget.state != 1 && this.monsterTarget.state != 0) {
						GameState.log("Sk6", 0);
						monsters.addElement(this.monsterTarget);

						for (int i = 0; i < Layout.monsters.size() && monsters.size() + characters.size() < this.activeSkill.maxTargets; ++i) {
							MobEntity monster;
							if ((monster = (MobEntity) Layout.monsters.elementAt(i)).state != 1 && monster.state != 0 && !monster.equals(this.monsterTarget)
									&& this.monsterTarget.x - rangeX <= monster.x && monster.x <= this.monsterTarget.x + rangeX && this.monsterTarget.y - rangeY <= monster.y
									&& monster.y <= this.monsterTarget.y + rangeY && (this.facing == -1 && monster.x <= this.posX || this.facing == 1 && monster.x >= this.posX)) {
								monsters.addElement(monster);
							}
						}

						for (int i = 0; i < Layout.characters.size() && monsters.size() + characters.size() < this.activeSkill.maxTargets; ++i) {
							GameCharacter other;
							if ((other = (GameCharacter) Layout.characters.elementAt(i)).state != 14 && other.state != 5 && other.state != 15 && !other.isDead
									&& (other.pkMode == 3 || this.pkMode == 3 || other.pkMode == 1 && this.pkMode == 1 || this.lastAttackerId >= 0 && this.lastAttackerId == other.charId
									|| this.guardId >= 0 && this.guardId == other.charId) && this.monsterTarget.x - rangeX <= other.posX && other.posX <= this.monsterTarget.x + rangeX
									&& this.monsterTarget.y - rangeY <= other.posY && other.posY <= this.monsterTarget.y + rangeY
									&& (this.facing == -1 && other.posX <= this.posX || this.facing == 1 && other.posX >= this.posX)) {
								characters.addElement(other);
							}
						}
					}

					GameState.log("Sk7", 0);
					// Monsters take the first slots and characters follow; every effect uses
					// animation hitAnimationId - 1 because the ids are 1-based.
					this.hitEffects = new HitEffect[monsters.size() + characters.size()];

					for (int i = 0; i < monsters.size(); ++i) {
						this.hitEffects[i] = new HitEffect();
						this.hitEffects[i].animation = Layout.animations[this.currentAction.hitAnimationId - 1];
						this.hitEffects[i].monster = (MobEntity) monsters.elementAt(i);
					}

					for (int i = 0; i < characters.size(); ++i) {
						this.hitEffects[i + monsters.size()] = new HitEffect();
						this.hitEffects[i + monsters.size()].animation = Layout.animations[this.currentAction.hitAnimationId - 1];
						this.hitEffects[i + monsters.size()].character = (GameCharacter) characters.elementAt(i);
					}

					GameState.log("Sk8", 0);
					// With several hits a chain effect links the first target to at most the next
					// six; the loop breaks after index 6.
					if (this.hitEffects.length > 1) {
						TargetPoint origin = new TargetPoint();
						if (this.hitEffects[0].monster != null) {
							origin = new TargetPoint(this.hitEffects[0].monster.x, this.hitEffects[0].monster.y);
						} else if (this.hitEffects[0].character != null) {
							origin = new TargetPoint(this.hitEffects[0].character.posX, this.hitEffects[0].character.posY);
						}

						Vector points = new Vector();

						for (int i = 1; i < this.hitEffects.length; ++i) {
							if (this.hitEffects[i].monster != null) {
								points.addElement(new TargetPoint(this.hitEffects[i].monster.x, this.hitEffects[i].monster.y));
							} else if (this.hitEffects[i].character != null) {
								points.addElement(new TargetPoint(this.hitEffects[i].character.posX, this.hitEffects[i].character.posY));
							}

							if (i > 5) {
								break;
							}
						}

						ChainEffect.create(points, origin, true, this.getJobColor());
					}

					GameState.log("Sk9", 0);
					// targetKind tells the server which kind was primary: 1 monster, 2 player, 0
					// none.
					int targetKind = 0;
					if (this.monsterTarget != null) {
						targetKind = 1;
					} else if (this.playerTarget != null) {
						targetKind = 2;
					}

					if (this.isLocalPlayer) {
						ServerHandler.getInstance().sendAttack(monsters, characters, targetKind);
					}

					GameState.log("SkA", 0);
				}
			} else if (this.currentAction != null && (this.monsterTarget != null || this.playerTarget != null)) {
				line = 2;
				GameState.log("SkB", 0);
				// The supplied arrays are consumed once: both, only monsters or only characters
				// become hitEffects and are then nulled, so a later attack frame cannot replay
				// them.
				if (this.hitMonsters != null && this.hitCharacters != null) {
					line = 3;
					this.hitEffects = new HitEffect[this.hitMonsters.length + this.hitCharacters.length];

					for (int i = 0; i < this.hitMonsters.length; ++i) {
						this.hitEffects[i] = new HitEffect();
						this.hitEffects[i].animation = Layout.animations[this.currentAction.hitAnimationId - 1];
						this.hitEffects[i].monster = this.hitMonsters[i];
					}

					for (int i = 0; i < this.hitCharacters.length; ++i) {
						this.hitEffects[i + this.hitMonsters.length] = new HitEffect();
						this.hitEffects[i + this.hitMonsters.length].animation = Layout.animations[this.currentAction.hitAnimationId - 1];
						this.hitEffects[i + this.hitMonsters.length].character = this.hitCharacters[i];
					}

					this.hitMonsters = null;
					this.hitCharacters = null;
				} else if (this.hitMonsters != null) {
					line = 4;
					this.hitEffects = new HitEffect[this.hitMonsters.length];

					for (int i = 0; i < this.hitMonsters.length; ++i) {
						this.hitEffects[i] = new HitEffect();
						this.hitEffects[i].animation = Layout.animations[this.currentAction.hitAnimationId - 1];
						this.hitEffects[i].monster = this.hitMonsters[i];
					}

					this.hitMonsters = null;
				} else if (this.hitCharacters != null) {
					line = 5;
					this.hitEffects = new HitEffect[this.hitCharacters.length];

					for (int i = 0; i < this.hitCharacters.length; ++i) {
						this.hitEffects[i] = new HitEffect();
						this.hitEffects[i].animation = Layout.animations[this.currentAction.hitAnimationId - 1];
						this.hitEffects[i].character = this.hitCharacters[i];
					}

					this.hitCharacters = null;
				}

				GameState.log("SkC", 0);
				line = 6;
				if (this.hitEffects != null && this.hitEffects.length > 1 && this.hitEffects[0] != null) {
					line = 7;
					TargetPoint origin = new TargetPoint();
					if (this.hitEffects[0].monster != null) {
						origin = new TargetPoint(this.hitEffects[0].monster.x, this.hitEffects[0].monster.y);
					} else if (this.hitEffects[0].character != null) {
						origin = new TargetPoint(this.hitEffects[0].character.posX, this.hitEffects[0].character.posY);
					}

					line = 8;
					Vector points = new Vector();

					for (int i = 1; i < this.hitEffects.length; ++i) {
						if (this.hitEffects[i].monster != null) {
							points.addElement(new TargetPoint(this.hitEffects[i].monster.x, this.hitEffects[i].monster.y));
						} else if (this.hitEffects[i].character != null) {
							points.addElement(new TargetPoint(this.hitEffects[i].character.posX, this.hitEffects[i].character.posY));
						}

						if (i > 5) {
							break;
						}
					}

					line = 9;
					ChainEffect.create(points, origin, true, this.getJobColor());
				}

				GameState.log("SkD", 0);
			}

			GameState.log("SkE", 0);
		} catch (Exception e) {
			System.out.println(new StringBuffer("lineeeeeeeeee: ").append(line).toString());
			e.printStackTrace();
		}

	}

	/**
	 * Inclusive camera bounds, with 30 extra pixels below the view height.
	 */
	public final boolean isOnScreen() {
		return this.posX < Layout.cameraX ? false : (this.posX > Layout.cameraX + Layout.viewWidth ? false : (this.posY < Layout.cameraY ? false : this.posY <= Layout.cameraY + Layout.viewHeight + 30));
	}

	/**
	 * Draws one frame and advances actionFrame and the overlay animations, so an action's timing
	 * follows render calls rather than update ticks.
	 */
	public void render(Graphics2 g) {
		// Off screen, a running action is finished at once; actionFrame is set from
		// getActionFrames before currentAction is cleared, as that call needs it. All effect
		// animations are dropped.
		if (!this.isOnScreen()) {
			if (this.currentAction != null) {
				this.actionFrame = this.getActionFrames().length;
				this.currentAction = null;
			}

			this.hitEffects = null;
			this.hitEffect = null;
			this.effect = null;
			this.hitEffectFrame = -1;
			this.effectFrame = -1;
			return;
		}

		// Nothing is drawn in state 15 or during a teleport countdown.
		if (this.state != 15 && (this.teleport == null || this.teleport[0] <= 0)) {
			// offsetY starts just above the head and grows by each drawn line, so name, escort
			// label, chat and icon stack upward.
			int offsetY = this.height + 5;
			if (!this.isDead || this.isLocalPlayer) {
				boolean showChat = false;
				// The local player shows the auto-attack label when autoAttack is 1, or its name
				// when nothing is targeted. Another character shows an HP bar and name when it is
				// the local player's player target, else its name when nameVisible is set.
				if (this.isLocalPlayer) {
					if (Layout.getInstance().autoAttack == 1) {
						offsetY += Font.lineFont.getHeight();
						Font.infoFont.drawString(g, "Tự đánh", this.posX, this.posY - offsetY, 2, Font.defaultStyle);
						++offsetY;
					} else if (this.npcTarget == null && this.playerTarget == null && this.monsterTarget == null && this.itemTarget == null) {
						showChat = true;
						offsetY += Font.lineFont.getHeight();
						Font.nameFont.drawString(g, this.name, this.posX, this.posY - offsetY, 2, Font.defaultStyle);
						++offsetY;
					}
				} else if (getInstance().playerTarget != null && getInstance().playerTarget.equals(this)) {
					showChat = true;
					offsetY += 5;
					this.drawHpBar(g, this.posX - 13, this.posY - offsetY);
					offsetY += Font.lineFont.getHeight();
					Font.nameFont.drawString(g, this.name, this.posX, this.posY - offsetY, 2, Font.defaultStyle);
					++offsetY;
				} else if (this.nameVisible) {
					showChat = true;
					offsetY += Font.lineFont.getHeight();
					Font.nameFont.drawString(g, this.name, this.posX, this.posY - offsetY, 2, Font.defaultStyle);
					++offsetY;
				}

				// A character whose id is the negative of the local player's id gets an extra
				// label naming the local player.
				if (this.charId == -getInstance().charId) {
					offsetY += Font.lineFont.getHeight();
					Font.infoFont.drawString(g, new StringBuffer("do ").append(getInstance().name).append(" hộ tống").toString(), this.posX,
							this.posY - offsetY, 2, Font.defaultStyle);
					++offsetY;
				}

				// Chat appears only where the name was drawn; chat types 1 to 3 add a matching
				// icon left of the text and shift the text 5 pixels right.
				if (!this.chatText.equals("") && showChat) {
					offsetY += Font.lineFont.getHeight() - 1;
					int shift = 0;
					if (this.chatType > 0) {
						shift = 5;
					}

					Font.nameFont.drawString(g, this.chatText, this.posX + shift, this.posY - offsetY, 2, Font.chatStyle);
					if (this.chatType == 2) {
						SpriteDrawer.draw(g, 1215, this.posX - (Font.nameFont.getWidth(this.chatText) / 2 + (7 - shift)), this.posY - offsetY + 1, 0, 17);
					} else if (this.chatType == 1) {
						SpriteDrawer.draw(g, 1216, this.posX - (Font.nameFont.getWidth(this.chatText) / 2 + (7 - shift)), this.posY - offsetY + 1, 0, 17);
					} else if (this.chatType == 3) {
						SpriteDrawer.draw(g, 1217, this.posX - (Font.nameFont.getWidth(this.chatText) / 2 + (7 - shift)), this.posY - offsetY + 1, 0, 17);
					}

					++offsetY;
				}

				// Emote bands pick icon 1117, 1126 or 1118; without an emote, characters with id 0
				// or more show one status icon, checked in the order guard, pkMode 3, 2, 1, then a
				// recorded attacker.
				if (this.emoteTimer > 0 && this.emoteTimer < 30) {
					int iconY = offsetY + SpriteDrawer.spriteInfo[1117][4];
					SpriteDrawer.draw(g, 1117, this.posX, this.posY - iconY, 0, 17);
				} else if (this.emoteTimer > 30 && this.emoteTimer < 60) {
					int iconY = offsetY + SpriteDrawer.spriteInfo[1117][4];
					SpriteDrawer.draw(g, 1126, this.posX, this.posY - iconY, 0, 17);
				} else if (this.emoteTimer > 60 && this.emoteTimer < 90) {
					int iconY = offsetY + SpriteDrawer.spriteInfo[1117][4];
					SpriteDrawer.draw(g, 1118, this.posX, this.posY - iconY, 0, 17);
				} else if (this.charId >= 0) {
					if (this.guardId >= 0) {
						int iconY = offsetY + SpriteDrawer.spriteInfo[1122][4];
						SpriteDrawer.draw(g, 1122, this.posX, this.posY - iconY, 0, 17);
					} else if (this.pkMode == 3) {
						int iconY = offsetY + SpriteDrawer.spriteInfo[1121][4];
						SpriteDrawer.draw(g, 1121, this.posX, this.posY - iconY, 0, 17);
					} else if (this.pkMode == 2) {
						int iconY = offsetY + SpriteDrawer.spriteInfo[1124][4];
						SpriteDrawer.draw(g, 1124, this.posX, this.posY - iconY, 0, 17);
					} else if (this.pkMode == 1) {
						int iconY = offsetY + SpriteDrawer.spriteInfo[1123][4];
						SpriteDrawer.draw(g, 1123, this.posX, this.posY - iconY, 0, 17);
					} else if (this.lastAttackerId > 0) {
						int iconY = offsetY + SpriteDrawer.spriteInfo[1116][4];
						SpriteDrawer.draw(g, 1116, this.posX, this.posY - iconY, 0, 17);
					}
				}
			}

			// Each action frame sets the body pose, restarts any overlay whose 1-based effect id
			// is non-zero, and may launch a projectile SkillEffect at the frame's offset.
			if (this.currentAction != null && this.actionFrame < this.getActionFrames().length) {
				ActionFrame[] frames = this.getActionFrames();
				this.animFrame = frames[this.actionFrame].pose;
				if (frames[this.actionFrame].effect1 != 0) {
					this.effect1Anim = Layout.animations[frames[this.actionFrame].effect1 - 1];
					this.effect1Y = 0;
					this.effect1X = 0;
					this.effect1Frame = 0;
				}

				if (frames[this.actionFrame].effect2 != 0) {
					this.effect2Anim = Layout.animations[frames[this.actionFrame].effect2 - 1];
					this.effect2Y = 0;
					this.effect2X = 0;
					this.effect2Frame = 0;
				}

				if (frames[this.actionFrame].effect3 != 0) {
					this.effect3Anim = Layout.animations[frames[this.actionFrame].effect3 - 1];
					this.effect3Y = 0;
					this.effect3X = 0;
					this.effect3Frame = 0;
				}

				if (frames != null && frames[this.actionFrame] != null && frames[this.actionFrame].projectile != 0) {
					this.skillEffect = new SkillEffect(this, Layout.effectTemplates[frames[this.actionFrame].projectile - 1]);
					this.skillEffect.timer = 10;
					this.skillEffect.x = this.posX + frames[this.actionFrame].projectileX;
					this.skillEffect.y = this.posY + frames[this.actionFrame].projectileY;
				}

				this.drawBody(g);
				// Overlays play one frame per render; their offsets are copied from the current
				// action frame only while zero, so an offset of 0 is read again each frame. Facing
				// left subtracts the x offsets and draws with transform 2.
				if (this.facing == 1) {
					if (this.effect1Anim != null) {
						if (this.effect1X == 0) {
							this.effect1X = frames[this.actionFrame].effect1X;
						}

						if (this.effect1Y == 0) {
							this.effect1Y = frames[this.actionFrame].effect1Y;
						}

						SpriteDrawer.draw(g, this.effect1Anim.frames[this.effect1Frame].imageId, this.posX + this.effect1X + this.effect1Anim.frames[this.effect1Frame].dx,
								this.posY + this.effect1Y + this.effect1Anim.frames[this.effect1Frame].dy, 0, Colors.centerAnchor);
						++this.effect1Frame;
						if (this.effect1Frame >= this.effect1Anim.frames.length) {
							this.effect1Anim = null;
							this.effect1Y = 0;
							this.effect1X = 0;
							this.effect1Frame = 0;
						}
					}

					if (this.effect2Anim != null) {
						if (this.effect2X == 0) {
							this.effect2X = frames[this.actionFrame].effect2X;
						}

						if (this.effect2Y == 0) {
							this.effect2Y = frames[this.actionFrame].effect2Y;
						}

						SpriteDrawer.draw(g, this.effect2Anim.frames[this.effect2Frame].imageId, this.posX + this.effect2X + this.effect2Anim.frames[this.effect2Frame].dx,
								this.posY + this.effect2Y + this.effect2Anim.frames[this.effect2Frame].dy, 0, Colors.centerAnchor);
						++this.effect2Frame;
						if (this.effect2Frame >= this.effect2Anim.frames.length) {
							this.effect2Anim = null;
							this.effect2Y = 0;
							this.effect2X = 0;
							this.effect2Frame = 0;
						}
					}

					if (this.effect3Anim != null) {
						if (this.effect3X == 0) {
							this.effect3X = frames[this.actionFrame].effect3X;
						}

						if (this.effect3Y == 0) {
							this.effect3Y = frames[this.actionFrame].effect3Y;
						}

						SpriteDrawer.draw(g, this.effect3Anim.frames[this.effect3Frame].imageId, this.posX + this.effect3X + this.effect3Anim.frames[this.effect3Frame].dx,
								this.posY + this.effect3Y + this.effect3Anim.frames[this.effect3Frame].dy, 0, Colors.centerAnchor);
						++this.effect3Frame;
						if (this.effect3Frame >= this.effect3Anim.frames.length) {
							this.effect3Anim = null;
							this.effect3Y = 0;
							this.effect3X = 0;
							this.effect3Frame = 0;
						}
					}
				} else {
					if (this.effect1Anim != null) {
						if (this.effect1X == 0) {
							this.effect1X = frames[this.actionFrame].effect1X;
						}

						if (this.effect1Y == 0) {
							this.effect1Y = frames[this.actionFrame].effect1Y;
						}

						SpriteDrawer.draw(g, this.effect1Anim.frames[this.effect1Frame].imageId, this.posX - this.effect1X - this.effect1Anim.frames[this.effect1Frame].dx,
								this.posY + this.effect1Y + this.effect1Anim.frames[this.effect1Frame].dy, 2, Colors.centerAnchor);
						++this.effect1Frame;
						if (this.effect1Frame >= this.effect1Anim.frames.length) {
							this.effect1Anim = null;
							this.effect1Frame = 0;
							this.effect1X = 0;
							this.effect1Y = 0;
						}
					}

					if (this.effect2Anim != null) {
						if (this.effect2X == 0) {
							this.effect2X = frames[this.actionFrame].effect2X;
						}

						if (this.effect2Y == 0) {
							this.effect2Y = frames[this.actionFrame].effect2Y;
						}

						SpriteDrawer.draw(g, this.effect2Anim.frames[this.effect2Frame].imageId, this.posX - this.effect2X - this.effect2Anim.frames[this.effect2Frame].dx,
								this.posY + this.effect2Y + this.effect2Anim.frames[this.effect2Frame].dy, 2, Colors.centerAnchor);
						++this.effect2Frame;
						if (this.effect2Frame >= this.effect2Anim.frames.length) {
							this.effect2Anim = null;
							this.effect2Frame = 0;
							this.effect2X = 0;
							this.effect2Y = 0;
						}
					}

					if (this.effect3Anim != null) {
						if (this.effect3X == 0) {
							this.effect3X = frames[this.actionFrame].effect3X;
						}

						if (this.effect3Y == 0) {
							this.effect3Y = frames[this.actionFrame].effect3Y;
						}

						SpriteDrawer.draw(g, this.effect3Anim.frames[this.effect3Frame].imageId, this.posX - this.effect3X - this.effect3Anim.frames[this.effect3Frame].dx,
								this.posY + this.effect3Y + this.effect3Anim.frames[this.effect3Frame].dy, 2, Colors.centerAnchor);
						++this.effect3Frame;
						if (this.effect3Frame >= this.effect3Anim.frames.length) {
							this.effect3Anim = null;
							this.effect3Frame = 0;
							this.effect3X = 0;
							this.effect3Y = 0;
						}
					}
				}

				// One action frame per render call.
				++this.actionFrame;
			} else {
				this.drawBody(g);
			}

			if (this.skillEffect != null) {
				this.skillEffect.paint(g);
			}

			// On its first frame a hit makes a living monster flinch (frame 4, state 7) and
			// records this character as its attacker, or gives a hit character with id 0 or more
			// the 4-tick hurt pose and animation 49; a spark appears at mid-height. Each effect
			// advances one frame per render and is nulled at its end.
			if (this.hitEffects != null) {
				for (int i = 0; i < this.hitEffects.length; ++i) {
					if (this.hitEffects[i] != null) {
						if (this.hitEffects[i].monster != null) {
							if (!this.hitEffects[i].started) {
								MobEntity hitMonster;
								if ((hitMonster = this.hitEffects[i].monster).health > 0) {
									hitMonster.frame = 4;
									hitMonster.state = 7;
								}

								this.hitEffects[i].monster.attacker = this;
								Layout.addHitSpark(this.hitEffects[i].monster.x, this.hitEffects[i].monster.y - (this.hitEffects[i].monster.spriteHeight >> 1), this.facing);
								this.hitEffects[i].started = true;
							}

							SpriteDrawer.draw(g, this.hitEffects[i].currentImage(), this.hitEffects[i].monster.x, this.hitEffects[i].monster.y, 0, Colors.bottomCenterAnchor);
						} else if (this.hitEffects[i].character != null) {
							if (!this.hitEffects[i].started) {
								if (this.hitEffects[i].character.charId >= 0) {
									GameCharacter hitCharacter;
									(hitCharacter = this.hitEffects[i].character).hurtTimer = 4;
									hitCharacter.playHitEffect(49);
								}

								Layout.addHitSpark(this.hitEffects[i].character.posX, this.hitEffects[i].character.posY - (this.hitEffects[i].character.height >> 1), this.facing);
								this.hitEffects[i].started = true;
							}

							SpriteDrawer.draw(g, this.hitEffects[i].currentImage(), this.hitEffects[i].character.posX, this.hitEffects[i].character.posY, 0, Colors.bottomCenterAnchor);
						}

						this.hitEffects[i].frame++;
						if (this.hitEffects[i].frame >= this.hitEffects[i].animation.frames.length) {
							this.hitEffects[i] = null;
						}
					}
				}
			}

			// These single animations advance on even ticks only, so an n-frame animation lasts
			// about 2n ticks.
			if (this.hitEffectFrame >= 0 && this.hitEffect != null) {
				SpriteDrawer.draw(g, this.hitEffect.frames[this.hitEffectFrame].imageId, this.posX + this.hitEffect.frames[this.hitEffectFrame].dx,
						this.posY + this.hitEffect.frames[this.hitEffectFrame].dy, 0, Colors.centerAnchor);
				if (GameState.tick % 2 == 0) {
					++this.hitEffectFrame;
					if (this.hitEffectFrame >= this.hitEffect.frames.length) {
						this.hitEffectFrame = -1;
						this.hitEffect = null;
					}
				}
			}

			if (this.effectFrame >= 0 && this.effect != null) {
				SpriteDrawer.draw(g, this.effect.frames[this.effectFrame].imageId, this.posX + this.effect.frames[this.effectFrame].dx,
						this.posY + this.effect.frames[this.effectFrame].dy, 0, Colors.centerAnchor);
				if (GameState.tick % 2 == 0) {
					++this.effectFrame;
					if (this.effectFrame >= this.effect.frames.length) {
						this.effectFrame = -1;
						this.effect = null;
					}
				}
			}

			if (this.companion != null) {
				this.companion.render(g);
			}
		}
	}

	/**
	 * Fill width is hp * 26 / maxHp, at least 2 while alive and 0 in states 5 and 14; e.g. hp 50
	 * of 400 gives 3, and hp 5 gives 0, raised to 2. The bar is a white 26 by 4 box filled in the
	 * class colour with a black outline.
	 */
	public final void drawHpBar(Graphics2 g, int x, int y) {
		int barWidth = this.hp * 26 / this.maxHp;
		if (this.state != 5 && this.state != 14 && barWidth < 2) {
			barWidth = 2;
		} else if (this.state == 5 || this.state == 14) {
			barWidth = 0;
		}

		g.setColor(16777215);
		g.fillRect(x, y, 26, 4);
		g.setColor(this.getJobColor());
		g.fillRect(x, y, barWidth, 4);
		g.setColor(0);
		g.drawRect(x, y, 26, 4);
	}

	/**
	 * Uses the same type pairs as getClassGroup: 1 and 2, 3 and 4, 5 and 6 each share a colour,
	 * and other types keep the default.
	 */
	public final int getJobColor() {
		int color = 9145227;
		if (this.charClass.type == 1 || this.charClass.type == 2) {
			color = 16711680;
		} else if (this.charClass.type == 3 || this.charClass.type == 4) {
			color = 33023;
		} else if (this.charClass.type == 5 || this.charClass.type == 6) {
			color = 7443811;
		}

		return color;
	}

	/**
	 * Skipped for the local player's current player target, whose name render() already draws
	 * above its HP bar.
	 */
	public final void drawName(Graphics2 g) {
		if (this.isOnScreen() && (getInstance().playerTarget == null || !getInstance().playerTarget.equals(this))) {
			Font.infoFont.drawString(g, this.name, this.posX, this.posY - this.height - Font.titleFont.getHeight() - 4, 2, Font.defaultStyle);
		}

	}

	/**
	 * PART_OFFSETS[animFrame] gives, per part, an image index into that part's ImageBank plus x
	 * and y offsets, the y offset being a height above the feet. Example, pose 0 head facing
	 * right: x = posX - 10 + dx and y = posY - 32 + dy.
	 */
	private void drawBody(Graphics2 g) {
		ImageBank headImages = Layout.partImages[this.headPart];
		ImageBank weaponImages = Layout.partImages[this.weaponPart];
		ImageBank bodyImages = Layout.partImages[this.bodyPart];
		ImageBank footImages = Layout.partImages[this.footPart];
		// An item in equipment slot 11 replaces the head part.
		if (this.equipped != null && this.equipped[11] != null) {
			headImages = Layout.partImages[this.equipped[11].template.part];
		}

		int[][] offsets = PART_OFFSETS[this.animFrame];
		// State 14 draws sprite 1040 instead of the body; a dead local player draws 1195,
		// switching to 1196 when tick % 50 is 48, and other dead characters draw no body.
		if (this.state == 14) {
			SpriteDrawer.draw(g, 1040, this.posX, this.posY, 0, Colors.bottomCenterAnchor);
		} else if (this.isDead) {
			if (this.isLocalPlayer) {
				if (GameState.tick % 50 != 48 && GameState.tick % 50 != 90) {
					SpriteDrawer.draw(g, 1195, this.posX, this.posY - 18, 0, Colors.centerAnchor);
				} else {
					SpriteDrawer.draw(g, 1196, this.posX, this.posY - 18, 0, Colors.centerAnchor);
				}
			}
		} else if (this.facing == 1) {
			// Draw order foot, weapon, head, body leaves the body on top; facing left mirrors the
			// x offsets and draws with transform 2 and anchor 24.
			SpriteDrawer.draw(g, footImages.parts[offsets[3][0]].imageId, this.posX + offsets[3][1] + footImages.parts[offsets[3][0]].dx, this.posY - offsets[3][2] + footImages.parts[offsets[3][0]].dy, 0, 0);
			SpriteDrawer.draw(g, weaponImages.parts[offsets[1][0]].imageId, this.posX + offsets[1][1] + weaponImages.parts[offsets[1][0]].dx, this.posY - offsets[1][2] + weaponImages.parts[offsets[1][0]].dy, 0, 0);
			SpriteDrawer.draw(g, headImages.parts[offsets[0][0]].imageId, this.posX + offsets[0][1] + headImages.parts[offsets[0][0]].dx, this.posY - offsets[0][2] + headImages.parts[offsets[0][0]].dy, 0, 0);
			SpriteDrawer.draw(g, bodyImages.parts[offsets[2][0]].imageId, this.posX + offsets[2][1] + bodyImages.parts[offsets[2][0]].dx, this.posY - offsets[2][2] + bodyImages.parts[offsets[2][0]].dy, 0, 0);
		} else {
			SpriteDrawer.draw(g, footImages.parts[offsets[3][0]].imageId, this.posX - offsets[3][1] - footImages.parts[offsets[3][0]].dx, this.posY - offsets[3][2] + footImages.parts[offsets[3][0]].dy, 2, 24);
			SpriteDrawer.draw(g, weaponImages.parts[offsets[1][0]].imageId, this.posX - offsets[1][1] - weaponImages.parts[offsets[1][0]].dx, this.posY - offsets[1][2] + weaponImages.parts[offsets[1][0]].dy, 2, 24);
			SpriteDrawer.draw(g, headImages.parts[offsets[0][0]].imageId, this.posX - offsets[0][1] - headImages.parts[offsets[0][0]].dx, this.posY - offsets[0][2] + headImages.parts[offsets[0][0]].dy, 2, 24);
			SpriteDrawer.draw(g, bodyImages.parts[offsets[2][0]].imageId, this.posX - offsets[2][1] - bodyImages.parts[offsets[2][0]].dx, this.posY - offsets[2][2] + bodyImages.parts[offsets[2][0]].dy, 2, 24);
		}

		if (this.isMarked) {
			SpriteDrawer.draw(g, 290, this.posX, this.posY, 0, Colors.bottomCenterAnchor);
		}

	}

	/**
	 * Starts a per-character animation at index animationId; playEffect below drives a second,
	 * independent slot.
	 */
	private void playHitEffect(int animationId) {
		this.hitEffectFrame = 0;
		this.hitEffect = Layout.animations[animationId];
	}

	public final void playEffect(int animationId) {
		this.effectFrame = 0;
		this.effect = Layout.animations[animationId];
	}

	/**
	 * Position in Layout.characters, or -1 when absent.
	 */
	public static int indexOfChar(int id) {
		for (int i = 0; i < Layout.characters.size(); ++i) {
			GameCharacter other;
			if ((other = (GameCharacter) Layout.characters.elementAt(i)).charId == id) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Queues a replay step when the point is within 200 pixels on both axes: type 1 for no change,
	 * 2 for horizontal (10 when the last queued step sits in deep water), 3 for up and 4 for down,
	 * with direction the sign of dx. Further points are reached by jumping there and dropping the
	 * queue. dx is measured from the current position, not from the last queued step.
	 */
	public final void moveTo(int targetX, int targetY) {
		if (MathUtil.abs(targetX - this.posX) <= 200 && MathUtil.abs(targetY - this.posY) <= 200) {
			int direction = 0;
			int moveType = 0;
			int dx = targetX - this.posX;
			int dy = targetY - this.posY;
			if (dx == 0 && dy == 0) {
				moveType = 1;
			} else if (dy == 0) {
				moveType = 2;
				if (this.moveQueue.size() > 0) {
					MoveStep last = null;

					try {
						last = (MoveStep) this.moveQueue.lastElement();
					} catch (Exception e) {
					}

					if (last != null && Terrain.isTile(last.x, last.y, 64) && last.y % Terrain.tileSize > 8) {
						moveType = 10;
					}
				}

				if (dx > 0) {
					direction = 1;
				}

				if (dx < 0) {
					direction = -1;
				}
			} else if (dy != 0) {
				if (dy < 0) {
					moveType = 3;
				}

				if (dy > 0) {
					moveType = 4;
				}

				if (dx < 0) {
					direction = -1;
				}

				if (dx > 0) {
					direction = 1;
				}
			}

			int stepX = this.posX + dx;
			int stepY = this.posY + dy;
			this.moveQueue.addElement(new MoveStep(stepX, stepY, moveType, direction));
			this.state = 6;
		} else {
			this.posX = targetX;
			this.posY = targetY;
			this.moveQueue.removeAllElements();
			this.state = 6;
		}
	}

	/**
	 * Keeps target kind 0 monster, 1 npc, 2 player or 3 item and clears the other three; any other
	 * value changes nothing.
	 */
	private void keepOnlyTarget(int kind) {
		if (kind == 0) {
			this.clearNpcTarget();
			this.playerTarget = null;
			this.itemTarget = null;
		} else if (kind == 1) {
			this.monsterTarget = null;
			this.playerTarget = null;
			this.itemTarget = null;
		} else if (kind == 2) {
			this.monsterTarget = null;
			this.clearNpcTarget();
			this.itemTarget = null;
		} else if (kind == 3) {
			this.monsterTarget = null;
			this.clearNpcTarget();
			this.playerTarget = null;
		}

	}

	/**
	 * Screen-width box starting 10 pixels below the camera top; dead characters and state 15 never
	 * count.
	 */
	public static boolean isInViewArea(GameCharacter character) {
		int left = Layout.cameraX;
		int right = Layout.cameraX + GameState.screenWidth;
		int top = Layout.cameraY + 10;
		int bottom = Layout.cameraY + Layout.viewHeight;
		return character.state != 15 && !character.isDead && left <= character.posX && character.posX <= right && top <= character.posY && character.posY <= bottom;
	}

	/**
	 * Cycles the local target: collects on-screen items, monsters not in state 0 or 1, npcs not in
	 * state 15 and living characters, in that order, then selects the entry after the current
	 * target, wrapping to the first. Example: [item, mob1, mob2] with mob1 targeted selects mob2;
	 * with mob2 targeted the index equals the size and wraps to 0. Nothing happens while the local
	 * player has an action or projectile running.
	 */
	public final void findTargets() {
		if (getInstance().currentAction == null && getInstance().skillEffect == null) {
			if (this.charClass.type != 0 && this.charClass.type != 1 && this.charClass.type != 3) {
				int classType = this.charClass.type;
			}

			this.targets.removeAllElements();
			int selected = 0;
			int left = Layout.cameraX + 10;
			int right = Layout.cameraX + GameState.screenWidth - 10;
			int top = Layout.cameraY + 10;
			int bottom = Layout.cameraY + Layout.viewHeight;

			for (int i = 0; i < Layout.groundItems.size(); ++i) {
				GroundItem item = (GroundItem) Layout.groundItems.elementAt(i);
				if (left <= item.x && item.x <= right && top <= item.y && item.y <= bottom) {
					this.targets.addElement(item);
					if (this.itemTarget != null && item.equals(this.itemTarget)) {
						// Taking the size after adding gives the index of the entry that follows
						// the current target.
						selected = this.targets.size();
					}
				}
			}

			for (int i = 0; i < Layout.monsters.size(); ++i) {
				MobEntity monster;
				if ((monster = (MobEntity) Layout.monsters.elementAt(i)).state != 1 && monster.state != 0 && left <= monster.x && monster.x <= right && top <= monster.y
						&& monster.y <= bottom) {
					this.targets.addElement(monster);
					if (this.monsterTarget != null && monster.equals(this.monsterTarget)) {
						selected = this.targets.size();
					}
				}
			}

			for (int i = 0; i < Layout.npcs.size(); ++i) {
				GameCharacter npc;
				if ((npc = (Npc) Layout.npcs.elementAt(i)).state != 15 && left <= npc.posX && npc.posX <= right && top <= npc.posY && npc.posY <= bottom) {
					this.targets.addElement(npc);
					if (this.npcTarget != null && npc.equals(this.npcTarget)) {
						selected = this.targets.size();
					}
				}
			}

			for (int i = 0; i < Layout.characters.size(); ++i) {
				GameCharacter other;
				if ((other = (GameCharacter) Layout.characters.elementAt(i)).state != 15 && !other.isDead && left <= other.posX && other.posX <= right && top <= other.posY
						&& other.posY <= bottom) {
					this.targets.addElement(other);
					if (this.playerTarget != null && other.equals(this.playerTarget)) {
						selected = this.targets.size();
					}
				}
			}

			if (this.targets.size() > 0) {
				if (selected >= this.targets.size()) {
					selected = 0;
				}

				// Npc is tested before GameCharacter because an Npc also passes the GameCharacter
				// test.
				if (this.targets.elementAt(selected) instanceof MobEntity) {
					this.monsterTarget = (MobEntity) this.targets.elementAt(selected);
					this.clearNpcTarget();
					this.playerTarget = null;
					this.itemTarget = null;
					targetLocked = true;
				} else if (this.targets.elementAt(selected) instanceof Npc) {
					this.monsterTarget = null;
					this.clearNpcTarget();
					this.npcTarget = (Npc) this.targets.elementAt(selected);
					this.playerTarget = null;
					this.itemTarget = null;
					targetLocked = true;
				} else if (this.targets.elementAt(selected) instanceof GameCharacter) {
					this.monsterTarget = null;
					this.clearNpcTarget();
					this.playerTarget = (GameCharacter) this.targets.elementAt(selected);
					this.itemTarget = null;
					targetLocked = true;
				} else if (this.targets.elementAt(selected) instanceof GroundItem) {
					this.monsterTarget = null;
					this.clearNpcTarget();
					this.playerTarget = null;
					this.itemTarget = (GroundItem) this.targets.elementAt(selected);
					targetLocked = true;
				}
			} else {
				// No candidates clears every target and releases the lock.
				this.monsterTarget = null;
				this.clearNpcTarget();
				this.playerTarget = null;
				this.itemTarget = null;
				targetLocked = false;
			}

		}
	}

	/**
	 * Only the local player clears its npc target, dropping that npc's spriteData first.
	 */
	public final void clearNpcTarget() {
		if (this.isLocalPlayer && this.npcTarget != null) {
			this.npcTarget.spriteData = null;
			this.npcTarget = null;
		}

	}

	/**
	 * When the tile under the feet carries flag 1024 it is marked with flag 512, also 2 pixels
	 * above the feet, and flag 512 is cleared one tile to each side. Skipped when
	 * GameState.skipTileEffects is set.
	 */
	private void updateStepTiles() {
		if (!GameState.skipTileEffects) {
			if (Terrain.isTile(this.posX, this.posY + 1, 1024)) {
				Terrain.setTileFlag(this.posX, this.posY + 1, 512);
				Terrain.setTileFlag(this.posX, this.posY - 2, 512);
			}

			if (Terrain.isTile(this.posX - Terrain.tileSize, this.posY + 1, 512)) {
				Terrain.clearTileFlag(this.posX - Terrain.tileSize, this.posY + 1, 512);
				Terrain.clearTileFlag(this.posX - Terrain.tileSize, this.posY - 2, 512);
			}

			if (Terrain.isTile(this.posX + Terrain.tileSize, this.posY + 1, 512)) {
				Terrain.clearTileFlag(this.posX + Terrain.tileSize, this.posY + 1, 512);
				Terrain.clearTileFlag(this.posX + Terrain.tileSize, this.posY - 2, 512);
			}

		}
	}

	/**
	 * Message layout: the readParams fields, HP and MP recovery rates as shorts, the equipment
	 * slot, the bag slot, then the head part; rates and head part go to the local player. The
	 * unequipped slot's drawn part reverts (1 foot, 2 body, 6 weapon) and the item moves to the
	 * bag with location 3.
	 */
	public final void onItemBodyToBag(Message message) {
		try {
			this.readParams(message);
			getInstance().hpRecoverRate = message.reader().readShort();
			getInstance().mpRestoreRate = message.reader().readShort();
			Item item;
			(item = this.equipped[message.reader().readUnsignedByte()]).location = 3;
			if (item.index == 1) {
				this.footPart = 15;
			} else if (item.index == 2) {
				this.resetBodyPart();
			} else if (item.index == 6) {
				this.resetWeaponPart();
			}

			this.equipped[item.index] = null;
			item.index = message.reader().readUnsignedByte();
			getInstance().headPart = message.reader().readShort();
			this.inventory[item.index] = item;
			Layout.getInstance().selectedItem = null;
			Layout.getInstance().selectedOption = null;
			Layout.getInstance().refreshEquipment();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Char.itemBodyToBag()");
		}

	}

	/**
	 * Reads the bag slot, then the box slot. HP and MP potion counts (types 16 and 17) drop by the
	 * moved quantity; an occupied box slot absorbs the quantity, otherwise the item itself moves
	 * there with location 4.
	 */
	public final void onItemBagToBox(Message message) {
		try {
			int bagIndex = message.reader().readUnsignedByte();
			int boxIndex = message.reader().readUnsignedByte();
			Item item;
			if ((item = this.inventory[bagIndex]) != null) {
				if (item.template.type == 16) {
					Layout.hpPotionCount -= item.quantity;
				}

				if (item.template.type == 17) {
					Layout.mpPotionCount -= item.quantity;
				}

				this.inventory[bagIndex] = null;
				if (this.storage[boxIndex] == null) {
					item.index = boxIndex;
					item.location = 4;
					this.storage[boxIndex] = item;
				} else {
					this.storage[boxIndex].quantity += item.quantity;
				}
			}

			Layout.getInstance().selectedItem = null;
			Layout.getInstance().selectedOption = null;
			Layout.getInstance().refreshBox();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Char.itemBagToBox()");
		}

	}

	/**
	 * Mirror of onItemBagToBox: box slot first, potion counts rise, and the item lands in the bag
	 * with location 3 or adds its quantity to the occupant.
	 */
	public final void onItemBoxToBag(Message message) {
		try {
			int boxIndex = message.reader().readUnsignedByte();
			int bagIndex = message.reader().readUnsignedByte();
			Item item;
			if ((item = this.storage[boxIndex]) != null) {
				if (item.template.type == 16) {
					Layout.hpPotionCount += item.quantity;
				}

				if (item.template.type == 17) {
					Layout.mpPotionCount += item.quantity;
				}

				this.storage[boxIndex] = null;
				if (this.inventory[bagIndex] == null) {
					item.index = bagIndex;
					item.location = 3;
					this.inventory[bagIndex] = item;
				} else {
					this.inventory[bagIndex].quantity += item.quantity;
				}
			}

			Layout.getInstance().selectedItem = null;
			Layout.getInstance().selectedOption = null;
			Layout.getInstance().refreshBox();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Char.itemBoxToBag()");
		}

	}

	/**
	 * Clears the upgrade slots and shows the returned item in the first one with animation 53.
	 * Reads the result byte, slot, template id, bound and locked flags, then gold: goldOnly reads
	 * one int into gold, otherwise bonusGold and then gold, whose read may fail silently. Result 1
	 * shows a success banner naming the item; anything else shows an error-styled banner naming
	 * template id + 1 and the item received.
	 */
	public static void onTrainingResult(Message message, boolean goldOnly) {
		try {
			for (int i = 0; i < Layout.upgradeSlots.length; ++i) {
				Layout.upgradeSlots[i] = null;
			}

			byte result = message.reader().readByte();
			Item item;
			(item = new Item()).location = 3;
			item.index = message.reader().readByte();
			item.template = Item.templates[message.reader().readShort()];
			item.isBound = message.reader().readBoolean();
			item.isLocked = message.reader().readBoolean();
			item.quantity = 1;
			if (goldOnly) {
				getInstance().gold = message.reader().readInt();
			} else {
				getInstance().bonusGold = message.reader().readInt();

				try {
					getInstance().gold = message.reader().readInt();
				} catch (Exception e) {
				}
			}

			Layout.upgradeSlots[0] = item;
			Layout.upgradeEffect = Layout.animations[53];
			Layout.upgradeEffectFrame = 0;
			Layout.getInstance().selectedItem = null;
			Layout.getInstance().selectedOption = null;
			Layout.getInstance().refreshUpgrade();
			GameState.refreshScreen();
			if (result == 1) {
				MessageBanner.show(new StringBuffer("Luy\u1ec7n \u0111\u00e1 th\u00e0nh c\u00f4ng, b\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c ")
						.append(item.template.name).toString());
				return;
			}

			MessageBanner.showWithFont(new StringBuffer("Luy\u1ec7n ").append(Item.templates[item.template.id + 1].name)
					.append(" th\u1ea5t b\u1ea1i, b\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c ").append(item.template.name).toString(),
					25, Font.errorStyle);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Char.itemBagToBox()");
		}

	}

	/**
	 * Resets every option, then turns on kind 2 options up to setCount in list order, and kinds 3
	 * to 7 once the upgrade level reaches 4, 8, 12, 14 and 16. Example: setCount 1 with two kind 2
	 * options turns on only the first.
	 */
	private static void activateOptions(Item item, int setCount) {
		int activated = 0;
		if (item != null && item.options != null) {
			for (int i = 0; i < item.options.size(); ++i) {
				ItemOption option;
				(option = (ItemOption) item.options.elementAt(i)).active = 0;
				if (option.template.kind == 2) {
					if (activated < setCount) {
						option.active = 1;
						++activated;
					}
				} else if (option.template.kind == 3 && item.upgrade >= 4) {
					option.active = 1;
				} else if (option.template.kind == 4 && item.upgrade >= 8) {
					option.active = 1;
				} else if (option.template.kind == 5 && item.upgrade >= 12) {
					option.active = 1;
				} else if (option.template.kind == 6 && item.upgrade >= 14) {
					option.active = 1;
				} else if (option.template.kind == 7 && item.upgrade >= 16) {
					option.active = 1;
				}
			}

		}
	}

	/**
	 * Equipment slots form three sets, {0, 6, 5}, {2, 8, 7} and {4, 3, 9}; each set's count is 2
	 * minus its empty slots, so three worn pieces give 2, two give 1 and one gives 0. Slot 1's
	 * kind 2 options are on only when its classGroup matches getClassGroup().
	 */
	public final void updateItemOptions() {
		int firstSet = 2;
		int secondSet = 2;
		int thirdSet = 2;
		if (this.equipped[0] == null) {
			--firstSet;
		}

		if (this.equipped[6] == null) {
			--firstSet;
		}

		if (this.equipped[5] == null) {
			--firstSet;
		}

		activateOptions(this.equipped[0], firstSet);
		activateOptions(this.equipped[6], firstSet);
		activateOptions(this.equipped[5], firstSet);
		if (this.equipped[2] == null) {
			--secondSet;
		}

		if (this.equipped[8] == null) {
			--secondSet;
		}

		if (this.equipped[7] == null) {
			--secondSet;
		}

		activateOptions(this.equipped[2], secondSet);
		activateOptions(this.equipped[8], secondSet);
		activateOptions(this.equipped[7], secondSet);
		if (this.equipped[4] == null) {
			--thirdSet;
		}

		if (this.equipped[3] == null) {
			--thirdSet;
		}

		if (this.equipped[9] == null) {
			--thirdSet;
		}

		if (this.equipped[1] != null) {
			if (this.equipped[1].classGroup == this.getClassGroup()) {
				if (this.equipped[1].options != null) {
					for (int i = 0; i < this.equipped[1].options.size(); ++i) {
						ItemOption option;
						if ((option = (ItemOption) this.equipped[1].options.elementAt(i)).template.kind == 2) {
							option.active = 1;
						}
					}
				}
			} else if (this.equipped[1].options != null) {
				for (int i = 0; i < this.equipped[1].options.size(); ++i) {
					ItemOption option;
					if ((option = (ItemOption) this.equipped[1].options.elementAt(i)).template.kind == 2) {
						option.active = 0;
					}
				}
			}
		}

		activateOptions(this.equipped[4], thirdSet);
		activateOptions(this.equipped[3], thirdSet);
		activateOptions(this.equipped[9], thirdSet);
	}

	/**
	 * Non-local characters take baseHp after the subtraction. HP is floored at 0 but raised to 1
	 * unless in state 5 or 14, so this never leaves a living character at 0; hp 0 comes from the
	 * state 5 paths. Fly text shows "-damage", or an empty text in style 7 (local) or 4 when
	 * damage is 0 or less. Positive damage starts the 4-tick hurt pose; animation 49 plays every
	 * time.
	 */
	public final void takeDamage(int damage, int mpLoss) {
		this.hp -= damage;
		this.mp -= mpLoss;
		if (!this.isLocalPlayer) {
			this.hp = this.baseHp;
		}

		if (this.hp < 0) {
			this.hp = 0;
		}

		if (this.mp < 0) {
			this.mp = 0;
		}

		if (this.hp <= 0 && this.state != 14 && this.state != 5) {
			this.hp = 1;
		}

		if (damage <= 0) {
			if (this.isLocalPlayer) {
				Layout.addFlyText("", this.posX, this.posY - this.height, 0, -2, 7);
			} else {
				Layout.addFlyText("", this.posX, this.posY - this.height, 0, -2, 4);
			}
		} else {
			Layout.addFlyText(new StringBuffer("-").append(damage).toString(), this.posX, this.posY - this.height, 0, -2, 0);
		}

		if (damage > 0) {
			this.hurtTimer = 4;
		}

		this.playHitEffect(49);
	}

	/**
	 * Only stores the point; the next update() starts the state 5 glide toward it.
	 */
	public final void setKnockback(short knockX, short knockY) {
		this.knockX = knockX;
		this.knockY = knockY;
	}

	/**
	 * Refills both bars, stands the character, clears the glide target and plays sound 20.
	 */
	public final void revive() {
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		this.state = 1;
		this.targetY = 0;
		this.targetX = 0;
		this.frameCounter = 0;
		SfxPlayer.play(20, this, 2);
		Layout.getInstance().selectedItem = null;
	}

	/**
	 * Requests use of the first bag item of the given type whose level the local player has
	 * reached; it compares with instance, not this, and leaves the bag unchanged. False when
	 * nothing matches or no bag is loaded.
	 */
	public final boolean useItemOfType(int type) {
		if (this.inventory == null) {
			return false;
		} else {
			for (int i = 0; i < this.inventory.length; ++i) {
				if (this.inventory[i] != null && this.inventory[i].template.type == type && this.inventory[i].template.level <= instance.level) {
					ServerHandler.getInstance().useItem(i);
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Map ids on which pk modes and guard ids do not make characters hostile in canAttackTarget.
	 */
	private static boolean isNoPkMap() {
		return Terrain.mapId == 1 || Terrain.mapId == 27 || Terrain.mapId == 72 || Terrain.mapId == 10 || Terrain.mapId == 17 || Terrain.mapId == 22 || Terrain.mapId == 32
				|| Terrain.mapId == 38 || Terrain.mapId == 43 || Terrain.mapId == 48;
	}

	/**
	 * Judged from the local player's side via getInstance(), not this. An active skill is needed
	 * whose template type is not 2 or 3, and type 4 also needs the target in state 14 or 5.
	 * Failing the pk tests, the target is still hostile when its id is the local player's
	 * lastAttackerId or, outside the listed maps, when either side's guardId names the other; a
	 * hostile target must not be in state 14 or 5.
	 */
	public final boolean canAttackTarget(GameCharacter target) {
		if (target != null && getInstance().activeSkill != null && getInstance().activeSkill.template.type != 2 && getInstance().activeSkill.template.type != 3
				&& (getInstance().activeSkill.template.type != 4 || target.state == 14 || target.state == 5)) {
			hostile: {
				// Mode 3 on either side, or mode 1 on both, makes the target hostile unless it is
				// an ally or the map is one of the listed ones.
				if (target.pkMode == 3) {
					if (!isAllyOf(target) && !isNoPkMap()) {
						break hostile;
					}
				}

				if (getInstance().pkMode == 3) {
					if (!isAllyOf(target) && !isNoPkMap()) {
						break hostile;
					}
				}

				if (getInstance().pkMode == 1 && target.pkMode == 1) {
					if (!isAllyOf(target) && !isNoPkMap()) {
						break hostile;
					}
				}

				if ((getInstance().lastAttackerId < 0 || getInstance().lastAttackerId != target.charId) && (getInstance().guardId < 0 || getInstance().guardId != target.charId || isNoPkMap())
						&& (target.guardId < 0 || target.guardId != getInstance().charId || isNoPkMap())) {
					return false;
				}
			}

			return target.state != 14 && target.state != 5;
		}

		return false;
	}

	/**
	 * Party membership by matching charId against Layout.partyMembers.
	 */
	private static boolean isAllyOf(GameCharacter character) {
		for (int i = 0; i < Layout.partyMembers.size(); ++i) {
			PartyMember member = (PartyMember) Layout.partyMembers.elementAt(i);
			if (character.charId == member.charId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Plays effect 21 on the local player, drops its trade, deletes bag items of types 23, 24 and
	 * 25, and resets all npcs.
	 */
	public static void clearTemporaryItems() {
		getInstance().playEffect(21);
		getInstance().trade = null;

		for (int i = 0; i < getInstance().inventory.length; ++i) {
			if (getInstance().inventory[i] != null && (getInstance().inventory[i].template.type == 25 || getInstance().inventory[i].template.type == 23 || getInstance().inventory[i].template.type == 24)) {
				getInstance().inventory[i] = null;
			}
		}

		Npc.resetAll();
	}
}
