/*
 * Holds one monster instance: its position, health, status flags and a per-tick state machine,
 * plus its drawing. Templates are shared through the static templates array and looked up by
 * templateIndex. When a template has no frames yet, the constructor installs an empty frame array
 * and asks the server for it, and update and render then skip the mob until frames exist.
 * attachToCharacter and attachToNode start the attack state, launch begins the knock-back fall,
 * and setHookTarget makes update pull the mob toward another mob. update reads GameState.tick to
 * pace animation and movement, and render reads the player's monsterTarget to decide whether to
 * draw a health bar.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * States handled by update: 0 idle and not drawn, 1 knocked back and falling, 2 short pause, 3
 * attacking, 4 resting on a tile, 5 roaming, 6 dropping back to homeY, 7 hit-stun.
 */
public final class MobEntity
{
    /**
     * Index into the template's frames; update returns and render draws nothing while it is out of
     * range or points at a null image.
     */
    public int frame;
    /**
     * Vertical direction, +1 or -1, used by kinds 4 and 5 while roaming.
     */
    private int climbDir;
    /**
     * Scratch value reused per state: fall speed in states 1 and 6, pause ticks in 2 and 4, and in
     * state 3 a flag that is 0 while approaching and 1 while returning home.
     */
    private int counter;
    /**
     * Horizontal speed in state 1; in state 3 it instead counts attack ticks.
     */
    private int velocityX;
    /**
     * Ticks left in state 1 before the mob may bounce off a tile again.
     */
    private int cooldown;
    public int health;   
    public int maxHealth;
    public int x;
    public int y;
    public int templateIndex;
    public int facing;
    public int state;
    /**
     * Spawn point taken from the constructor; roaming keeps x within the template's range of
     * homeX, and states 3 and 6 return here.
     */
    public int homeX;
    public int homeY;
    /**
     * Measured from frame 0 on the first render and cached; 0 means not measured yet.
     */
    public int spriteWidth;
    public int spriteHeight;
    public byte seed;
    public boolean marked;
    public boolean angry;
    public boolean stunned;
    public boolean burning;
    public boolean scared;
    /**
     * Picks the health bar colour through getHealthColor.
     */
    public int tier;
    /**
     * Ranks 1 to 3 get a text label and a wider, taller health bar.
     */
    public byte rank;
    
    private GameCharacter targetCharacter;   
    private Hotspot node;          
    /**
     * Selects the attack target: 0 uses targetCharacter, 1 uses node.
     */
    private int attachKind;
    
    public boolean pendingHit;
    
    public boolean boss;
    public GameCharacter attacker;
    /**
     * update returns early for a mob with a non-zero template range while this is null.
     */
    private Vector children;       

    
    /**
     * Set by launch; state 7's end and state 5 turn it into the state 1 knock-back.
     */
    public boolean launched;
    public int damage;
    public int mpLoss;
    /**
     * Another mob this one is pulled toward at the end of each update.
     */
    private MobEntity hookTarget;
    
    /**
     * Shared by every instance and indexed by templateIndex; the entry must exist before the
     * constructor runs, since it reads frames from it.
     */
    public static MobTemplate[] templates;
    
    /**
     * In state 7 it counts the remaining hit-stun ticks; states 2, 4, 5 and 6 reset it to 0.
     */
    public int idleTimer;
    // A companion's spot above its owner, set by GameCharacter.update each tick
    public int targetX;
    public int targetY;
    
    /**
     * The start position also becomes the home position.
     */
    public MobEntity(byte seed, boolean marked, boolean angry, boolean stunned, boolean burning, boolean scared, 
            int templateIdx, int tier, int health, int maxHealth, 
            short x, short y, byte state, byte rank)
    {
        this.climbDir = 1;
        this.facing = 1;
        this.children = new Vector();
        // Starts true so the first update outside state 3 calls takeDamage on an attached target character
        // once, if one is set.
        this.pendingHit = true;
        this.launched = false;
        
        this.marked = marked;
        this.angry = angry;
        this.stunned = stunned;
        this.burning = burning;
        this.scared = scared;
        this.tier = tier;
        this.seed = seed;
        this.templateIndex = templateIdx;              
        this.health = health;
        this.x = x;
        this.homeX = x;
        this.y = y;
        this.homeY = y;
        this.state = state;
        // The empty array stops update and render from drawing the mob, and the request is sent
        // only the first time, since frames is no longer null afterwards.
        if (templates[templateIdx].frames == null)
        {
            // placeholder until the template's frames are loaded
            templates[templateIdx].frames = new Image[0];            
            ServerHandler.getInstance().requestMobTemplate(templateIdx);
        }
        this.maxHealth = maxHealth;
        this.rank = rank;
    }
    
    /**
     * Advances the mob one tick: a one-off hit report, then the current state's step, then any
     * hook pull.
     */
    public final void update()
    {
        // Skips the mob while its template, frames or current frame image is missing, or while it
        // is in state 0.
        if (!(templates[this.templateIndex] == null ? false : (templates[this.templateIndex].frames == null ? false : (this.frame >= templates[this.templateIndex].frames.length ? false : (templates[this.templateIndex].frames[this.frame] == null ? false : (this.state != 0)))))) {
            return;
        }
        if (this.children == null && templates[this.templateIndex].range != 0) {
            return;
        }        
        // State 3 clears pendingHit itself after it reaches its target, so this one-off call is
        // skipped there.
        if (this.state != 3) {
            if (this.pendingHit)
            {                
                if (this.targetCharacter != null) {
                    this.targetCharacter.takeDamage(this.damage, this.mpLoss);
                }
                this.pendingHit = false;
            }
        }        
        switch (this.state)
        {
            case 0:
                break;
                
            // Knock-back fall: every status flag is cleared and gravity grows each tick.
            case 1:
                this.marked = false;
                this.angry = false;                
                this.stunned = false;
                this.burning = false;
                this.scared = false;
                ++this.counter;
                // counter rises by 1 each tick, so y moves by a growing step; from launch's -5, y
                // changes by -4, -3, ... and the mob rises, then falls.
                this.y += this.counter;
                // On even ticks the horizontal speed eases toward ±1 but never reaches 0, e.g. 8
                // drops to 1 over 14 ticks and then stays 1.
                if (GameState.tick % 2 == 0)
                {
                    if (this.velocityX > 1)
                    {
                        --this.velocityX;
                    }
                    else if (this.velocityX < -1)
                    {
                        ++this.velocityX;
                    }
                }
                this.x += this.velocityX;
                this.frame = 2;
                // Leaving the map bottom or sides resets the mob to state 0 at the origin with its
                // template's start health.
                if (this.y > Layout.maxTileY * Terrain.tileSize || this.x < Layout.minTileX * Terrain.tileSize || this.x > Layout.maxTileX * Terrain.tileSize)
                {
                    this.counter = 0;
                    this.velocityX = 0;
                    this.y = 0;
                    this.x = 0;
                    this.health = this.getTemplate().startHealth;
                    this.state = 0;
                    this.frame = 0;
                    this.idleTimer = 0;
                    return;
                }
                // A tile with bit 0x2 bounces the mob: the fall speed is reversed and capped at -4
                // (7 becomes -4, 3 becomes -3), and the 16-tick cooldown stops repeated bounces on
                // the same tile.
                if (this.cooldown == 0 && ((Terrain.tileTypeAt(this.x, this.y) & 0x2) == 0x2))
                {
                    this.counter = ((this.counter > 4) ? -4 : (-this.counter));
                    this.cooldown = 16;
                }
                if (this.cooldown > 0)
                {
                    --this.cooldown;
                }
                break;
                
            // Pause before roaming again; counter is not reset on entry, and the states that lead
            // here set it to 0.
            case 2:
                idleTimer = 0;
                switch (templates[this.templateIndex].kind) {
                    case 4:
                    case 5:
                        this.frame = ((GameState.tick % 4 > 1) ? 0 : 1);
                        ++this.counter;
                        // With seed 7, kinds 4 and 5 resume roaming when counter reaches 2, and
                        // kinds 0 to 3 when it reaches 18.
                        if (this.counter > this.seed % 3) {
                            this.state = 5;
                        }
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        this.frame = 0;
                        ++this.counter;
                        if (this.counter > 10 + this.seed % 10) {
                            this.state = 5;
                        }
                        break;
                }
                break;
                
            // Hit-stun: frame 2 is shown until idleTimer runs out.
            case 7:
                this.frame = 2;
                this.idleTimer--;
                if (this.idleTimer > 0)
                {
                    if (MobEntity.templates[this.templateIndex].kind != 0)
                    {
                        // push is -2 × attacker.facing, so subtracting it moves the mob 2 per tick
                        // in the attacker's facing direction, but only while it stays inside its
                        // home range.
                        final int push = -this.attacker.facing << 1;
                        if (this.x > this.homeX - MobEntity.templates[this.templateIndex].range && this.x < this.homeX + MobEntity.templates[this.templateIndex].range)
                        {
                            this.x -= push;
                        }
                    }
                    break;
                }
                
                // A launched or dead mob is thrown into state 1 at 8 × the attacker's facing,
                // starting upward at -5; otherwise it roams again facing the attacker, or pauses
                // when within 24 of it.
                if ((this.attacker != null && this.launched) || this.health == 0)
                {
                    this.state = 1;
                    this.velocityX = this.attacker.facing << 3;
                    this.counter = -5;
                    this.cooldown = 0;
                }
                else
                {
                    this.state = 5;
                    if (this.attacker != null)
                    {
                        this.facing = -this.attacker.facing;
                        if (MathUtil.abs(this.x - this.attacker.posX) < 24) {
                            this.state = 2;
                        }
                    }
                    this.cooldown = 0;
                    this.velocityX = 0;
                    this.counter = 0;
                    this.idleTimer = 0;
                }
                // The attacker is dropped each time hit-stun ends.
                this.attacker = null;
                break;
                
            // Falls back with growing speed and snaps to homeY once it reaches or passes it.
            case 6:
                idleTimer = 0;
                this.counter += 1;
                this.y += this.counter;
                if (this.y >= homeY)
                {
                    this.y = homeY;
                    this.counter = 0;
                    this.state = 5;
                }
                break;
                
            // Roaming; the movement depends on the template kind.
            case 5:
                // last reached step, reported if an exception occurs
                int progress = 0;
                idleTimer = 0;
                try
                {
                    // Switching to state 1 here does not stop the roaming step below from running
                    // in the same tick.
                    if (this.launched)
                    {
                        this.state = 1;
                        this.velocityX = this.attacker.facing << 3;
                        this.counter = -5;
                        this.cooldown = 0;
                    }
                    progress = 1;
                    // Burning mobs keep their frame and position; angry or scared mobs show frame
                    // 0 and do not move.
                    if (this.burning) {
                        break;
                    }
                    if (this.angry || this.scared) {
                        this.frame = 0;
                        break;
                    }
                    switch (templates[this.templateIndex].kind) {
                        case 0:
                            progress = 2;
                            this.frame = 0;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            progress = 3;
                            // Speed 1 moves 1 on even ticks only; speed 2 alternates 2 and 1;
                            // above 2 it adds seed % 2, e.g. speed 3 with seed 5 moves 4.
                            byte walkStep = templates[this.templateIndex].speed;
                            if (walkStep == 1) {
                                if (GameState.tick % 2 == 1) {
                                    break;
                                }
                            }
                            else if (walkStep > 2) {
                                walkStep += this.seed % 2;
                            }
                            else if (GameState.tick % 2 == 1) {
                                --walkStep;
                            }
                            this.x += walkStep * this.facing;
                            // Turning happens after the step, so x can pass the range edge by up
                            // to one step before coming back.
                            if (this.x > this.homeX + templates[this.templateIndex].range) {
                                this.facing = -1;
                            }
                            else if (this.x < this.homeX - templates[this.templateIndex].range) {
                                this.facing = 1;
                            }
                            this.frame = (GameState.tick % 4 > 1) ? 0 : 1;
                            break;
                        case 4:
                            progress = 4;
                            // Moves on both axes; reaching either horizontal edge of the range
                            // turns the mob and starts a pause in state 2.
                            byte climbStep = templates[this.templateIndex].speed;
                            climbStep += this.seed % 2;
                            this.x += climbStep * this.facing;
                            // Vertical motion happens on 7 of every 10 ticks (tick % 10 of 3 to
                            // 9).
                            if (GameState.tick % 10 > 2) {
                                this.y += climbStep * this.climbDir;
                            }
                            if (this.x > this.homeX + templates[this.templateIndex].range) {
                                this.facing = -1;
                                this.state = 2;
                                this.counter = 0;
                            }
                            else if (this.x < this.homeX - templates[this.templateIndex].range) {
                                this.facing = 1;
                                this.state = 2;
                                this.counter = 0;
                            }
                            // Bounces vertically between 24 below homeY and 20 to 29 above it, the
                            // upper limit varying with the tick.
                            if (this.y > this.homeY + 24) {
                                this.climbDir = -1;
                            }
                            else if (this.y < this.homeY - (20 + GameState.tick % 10)) {
                                this.climbDir = 1;
                            }
                            this.frame = (GameState.tick % 4 > 1) ? 0 : 1;
                            break;
                        case 5:
                            progress = 5;
                            byte driftStep = templates[this.templateIndex].speed;
                            driftStep += this.seed % 2;
                            this.x += driftStep * this.facing;
                            // The vertical step gets an extra 0 or 1 that alternates with tick +
                            // seed, so horizontal and vertical speeds differ.
                            driftStep += (GameState.tick + this.seed) % 2;
                            if (GameState.tick % 10 > 2) {
                                this.y += driftStep * this.climbDir;
                            }
                            if (this.x > this.homeX + templates[this.templateIndex].range) {
                                this.facing = -1;
                                this.state = 2;
                                this.counter = 0;
                            }
                            else if (this.x < this.homeX - templates[this.templateIndex].range) {
                                this.facing = 1;
                                this.state = 2;
                                this.counter = 0;
                            }
                            if (this.y > this.homeY + 24) {
                                this.climbDir = -1;
                            }
                            else if (this.y < this.homeY - (20 + GameState.tick % 10)) {
                                this.climbDir = 1;
                            }
                            // Over a type-2 tile the mob heads upward, and on ticks with tick % 10
                            // of 6 to 9 it lands on the tile's aligned y and rests in state 4.
                            if (Terrain.isTile(this.x, this.y, 2)) {
                                if (GameState.tick % 10 > 5) {
                                    this.y = Terrain.alignToTile(this.y);
                                    this.state = 4;
                                    this.counter = 0;
                                }
                                this.climbDir = -1;
                            }
                            this.frame = (GameState.tick % 4 <= 1) ? 1 : 3;
                            break;
                    }
                }
                catch (Exception ex)
                {
                    System.out.println(new StringBuffer().append("lineee: ").append(progress).toString());
                }
                break;
            // Attack: counter 0 chases the target and strikes; counter 1 returns home.
            case 3:
                this.frame = (GameState.tick % 4 > 1) ? ((templates[this.templateIndex].kind != 5) ? 0 : 3) : 1;
                if (this.counter != 0)
                {
                    if (this.counter == 1)
                    {
                        if (templates[this.templateIndex].kind == 0 || this.angry || this.burning || this.scared)
                        {
                        }
                        else
                        {
                            // Moves a quarter of the gap per tick; integer division stops moving
                            // once within 3, which is inside the 5-unit check, e.g. a gap of 40
                            // shrinks 30, 23, 18, 14, ... down to 4.
                            this.x += (this.homeX - this.x) / 4;
                            this.y += (this.homeY - this.y) / 4;
                        }
                        if (MathUtil.abs(this.homeX - this.x) < 5 && MathUtil.abs(this.homeY - this.y) < 5)
                        {
                            this.state = 2;
                            this.counter = 0;
                            this.velocityX = 0;
                        }
                    }
                    break;
                }
                // These locals hide the targetX and targetY fields.
                int targetX = 0;
                int targetY = 0;
                if (this.attachKind == 0)
                {
                    targetX = this.targetCharacter.posX;
                    targetY = this.targetCharacter.posY;
                }
                else if (this.attachKind == 1)
                {
                    targetX = this.node.x;
                    targetY = this.node.y;
                }
                // Near the target horizontally, or for kind 0, the strike frame is used: 0 for
                // templates with exactly three frames, else 3.
                if (MathUtil.abs(targetX - this.x) < 24 || MathUtil.abs(targetX - this.x) < 5 || templates[this.templateIndex].kind == 0)
                {
                    this.frame = (templates[this.templateIndex].frames.length == 3) ? 0 : 3;
                }
                // Chases a third of the horizontal gap per tick unless kind 0 or angry, burning or
                // scared.
                if (templates[this.templateIndex].kind != 0 && !this.angry && !this.burning && !this.scared)
                {
                    this.x += (targetX - this.x) / 3;
                }
                // Leaving the home range abandons the chase, and counter 1 also fires the strike
                // below in this same tick.
                if (this.x > this.homeX + templates[this.templateIndex].range)
                {
                    this.counter = 1;
                }
                if (this.x < this.homeX - templates[this.templateIndex].range)
                {
                    this.counter = 1;
                }
                // Kinds 4 and 5 close a twentieth of the vertical gap per tick unless angry.
                if ((templates[this.templateIndex].kind == 4 || templates[this.templateIndex].kind == 5) && !this.angry)
                {
                    this.y += (targetY - this.y) / 20;
                }
                // Counts attack ticks, so after 12 the strike fires wherever the target is.
                ++this.velocityX;
                // The strike happens once, since counter becomes 1: within 24 horizontally and 15
                // vertically the target is hit directly, otherwise an effect is fired at it from
                // beside the mob.
                if ((MathUtil.abs(targetX - this.x) < 12 && MathUtil.abs(targetY - this.y) < 12) || this.velocityX > 12 || this.counter == 1)
                {
                    this.counter = 1;
                    if (this.attachKind == 0)
                    {
                        if (MathUtil.abs(targetX - this.x) < 24 && MathUtil.abs(targetY - this.y) < 15)
                        {
                            this.targetCharacter.takeDamage(this.damage, this.mpLoss);
                            this.pendingHit = false;
                        }
                        else
                        {
                            EffectFactory.fireAtCharacter(this.x - 5, this.y + this.facing * 10, this.boss || this.rank > 0, this.damage, this.mpLoss, this.targetCharacter);
                            this.pendingHit = false;
                        }
                    }
                    else if (this.attachKind == 1)
                    {
                        if (MathUtil.abs(targetX - this.x) < 24 && MathUtil.abs(targetY - this.y) < 15)
                        {
                            this.node.triggered = true;
                            this.pendingHit = false;
                        }
                        else
                        {
                            EffectFactory.fireAtHotspot(this.x - 5, this.y + this.facing * 10, this.node);
                            this.pendingHit = false;
                        }
                    }
                }
                // Faces the target each tick while attacking.
                this.facing = ((this.x < targetX) ? 1 : -1);
                break;
                
            // Rests for 41 to 45 ticks with a non-negative seed (counter must pass 40 + seed % 5),
            // then lifts 2 and roams again.
            case 4:
                idleTimer = 0;
                this.frame = 0;
                this.counter++;
                if (this.counter > 40 + this.seed % 5)
                {
                    this.y -= 2;
                    this.state = 5;
                    this.counter = 0;
                }
                break;
        }
        
        // The mob moves a quarter of the gap toward the hook target each tick; the hook ends, with
        // sound effect 59 at the target, once the target is in state 0 or 1 or within 20 on both
        // axes.
        if (this.hookTarget != null)
        {
            final int dx = this.hookTarget.x - this.x;
            final int dy = this.hookTarget.y - this.y;
            this.x += dx / 4;
            this.y += dy / 4;
            if (this.hookTarget.state != 1 && this.hookTarget.state != 0 && (MathUtil.abs(dx) >= 20 || MathUtil.abs(dy) >= 20))
            {
                return;
            }
            SfxPlayer.play(59, this.hookTarget.x, this.hookTarget.y, 1);
            this.hookTarget = null;
        }
    }
    
    /**
     * Switches to the attack state aimed at a character; pendingHit is set so the strike is
     * reported once.
     */
    public final void attachToCharacter(final GameCharacter character)
    {        
        this.pendingHit = true;
        this.targetCharacter = character;
        this.counter = 0;
        this.velocityX = 0;
        this.state = 3;
        this.attachKind = 0;
    }
    
    /**
     * Like attachToCharacter but aimed at a node, whose triggered flag is set on a close strike;
     * pendingHit is left as it is.
     */
    public final void attachToNode(final Hotspot node)
    {
        this.node = node;
        this.counter = 0;
        this.velocityX = 0;
        this.state = 3;
        this.attachKind = 1;
    }
    
    public final MobTemplate getTemplate() {
        return templates[this.templateIndex];
    }
    
    /**
     * Draws the sprite, then the health bar and rank label when relevant, then the status
     * overlays.
     */
    public final void render(final Graphics2 graphics2)
    {
        // Drawn only inside the camera view (30 extra below its bottom), with a valid frame image
        // and a state other than 0.
        if ((this.x < Layout.cameraX ? false : (this.x > Layout.cameraX + Layout.viewWidth ? false : (this.y < Layout.cameraY ? false : (this.y > Layout.cameraY + Layout.viewHeight + 30 ? false : (templates[this.templateIndex] == null ? false : (this.frame < templates[this.templateIndex].frames.length && templates[this.templateIndex].frames[this.frame] != null && this.state != 0)))))) ? true : false)
        {
            final MobTemplate mobTemplate = templates[this.templateIndex];
            // Frame 0 sets the cached size, which every other frame shares for overlay placement.
            if (this.spriteWidth == 0) {
                this.spriteWidth = Graphics2.getImageWidth(mobTemplate.frames[0]);
            }
            if (this.spriteHeight == 0) {
                this.spriteHeight = Graphics2.getImageHeight(mobTemplate.frames[0]);
            }
            try
            {
                // Transform 2 mirrors the image when facing left; x and y anchor the sprite's
                // bottom centre.
                graphics2.drawRegion(mobTemplate.frames[this.frame], 0, 0, Graphics2.getImageWidth(mobTemplate.frames[this.frame]), Graphics2.getImageHeight(mobTemplate.frames[this.frame]), (this.facing > 0) ? 0 : 2, this.x, this.y, Colors.bottomCenterAnchor);
            }
            catch (Exception ex)
            {                
                GameState.log(new StringBuffer().append("MobPaint ").append(this.templateIndex).append(" ").append(this.frame).append(" ").append(mobTemplate.frames.length).append(" ").append(mobTemplate.frames[this.frame]).toString(), 1);
            }
            // The health bar is shown only for the player's current monster target, and not while
            // it is falling.
            if (GameCharacter.getInstance().monsterTarget != null && GameCharacter.getInstance().monsterTarget.equals(this) && this.state != 1)
            {
                // e.g. health 30 of 120 gives 25%; with sprite width 20 and rank 0 the bar is 22
                // wide and the fill 22 × 25 / 100 = 5, with a minimum of 2.
                final int percent = this.health * 100 / this.maxHealth;
                int baseWidth = this.spriteWidth;
                if (this.rank == 1 || this.rank == 2 || this.rank == 3) {
                    baseWidth += baseWidth / 2;
                }
                final int barWidth = baseWidth + 2;
                int barHeight = 4;
                if (this.rank == 1 || this.rank == 2 || this.rank == 3) {
                    barHeight = 6;
                }
                int fillWidth;
                if ((fillWidth = barWidth * percent / 100) < 2) {
                    fillWidth = 2;
                }
                // Background, fill in the tier colour, then an outline, all on the same rectangle
                // 12 above the sprite top.
                graphics2.setColor(16777215);
                graphics2.fillRect(this.x - barWidth / 2 - 1, this.y - this.spriteHeight - 12, barWidth, barHeight);
                graphics2.setColor(this.getHealthColor());
                graphics2.fillRect(this.x - barWidth / 2 - 1, this.y - this.spriteHeight - 12, fillWidth, barHeight);
                graphics2.setColor(0);
                graphics2.drawRect(this.x - barWidth / 2 - 1, this.y - this.spriteHeight - 12, barWidth, barHeight);
                // With the bar shown, labels sit 26 above the sprite top and the mark 28; without
                // it, 20 and 22; with no rank, the mark sits 15 or 5 above.
                if (this.rank > 0)
                {
                    if (this.rank == 1)
                    {
                        Font.smallFont.drawString(graphics2, GameTextStrings.monsterRankLabels[this.rank], this.x, this.y - this.spriteHeight - 26, 2, Font.defaultStyle);
                    }
                    else if (this.rank == 2)
                    {
                        Font.smallFont.drawString(graphics2, GameTextStrings.monsterRankLabels[this.rank], this.x, this.y - this.spriteHeight - 26, 2, Font.defaultStyle);
                    }
                    else if (this.rank == 3)
                    {
                        Font.largeFont.drawString(graphics2, GameTextStrings.monsterRankLabels[this.rank], this.x, this.y - this.spriteHeight - 26, 2, Font.defaultStyle);
                    }
                    if (this.marked)
                    {
                        SpriteDrawer.draw(graphics2, 494, this.x, this.y - this.spriteHeight - 28, 0, Colors.bottomCenterAnchor);
                    }
                }
                else if (this.marked)
                {
                    SpriteDrawer.draw(graphics2, 494, this.x, this.y - this.spriteHeight - 15, 0, Colors.bottomCenterAnchor);
                }               
            }
            else if (this.rank > 0)
            {
                if (this.rank == 1)
                {
                    Font.smallFont.drawString(graphics2, GameTextStrings.monsterRankLabels[this.rank], this.x, this.y - this.spriteHeight - 20, 2, Font.defaultStyle);
                }
                else if (this.rank == 2)
                {
                    Font.smallFont.drawString(graphics2, GameTextStrings.monsterRankLabels[this.rank], this.x, this.y - this.spriteHeight - 20, 2, Font.defaultStyle);
                }
                else if (this.rank == 3)
                {
                    Font.largeFont.drawString(graphics2, GameTextStrings.monsterRankLabels[this.rank], this.x, this.y - this.spriteHeight - 20, 2, Font.defaultStyle);
                }
                if (this.marked)
                {
                    SpriteDrawer.draw(graphics2, 494, this.x, this.y - this.spriteHeight - 22, 0, Colors.bottomCenterAnchor);
                }
            }
            else if (this.marked)
            {
                SpriteDrawer.draw(graphics2, 494, this.x, this.y - this.spriteHeight - 5, 0, Colors.bottomCenterAnchor);
            }
            // Status overlays are drawn whether or not the mob is targeted.
            if (this.angry)
            {
                // Angry alternates two sprites on each tick.
                if (GameState.tick % 2 == 0)
                {
                    SpriteDrawer.draw(graphics2, 1082, this.x, this.y - this.spriteHeight / 2, 0, Colors.centerAnchor);
                }
                else
                {
                    SpriteDrawer.draw(graphics2, 1084, this.x, this.y - this.spriteHeight / 2, 0, Colors.centerAnchor);
                }
            }
            if (this.burning)
            {
                SpriteDrawer.draw(graphics2, 290, this.x, this.y, 0, Colors.bottomCenterAnchor);
            }
            if (this.scared)
            {
                // Scared cycles three sprites, each shown for 2 ticks.
                switch (GameState.tick % 6)
                {
                    case 0:
                    case 1:
                        SpriteDrawer.draw(graphics2, 998, this.x, this.y - this.spriteHeight - 5, 0, Colors.centerAnchor);
                        break;
                    case 2:
                    case 3:
                        SpriteDrawer.draw(graphics2, 999, this.x, this.y - this.spriteHeight - 5, 0, Colors.centerAnchor);
                        break;
                    case 4:
                    case 5:
                        SpriteDrawer.draw(graphics2, 1000, this.x, this.y - this.spriteHeight - 5, 0, Colors.centerAnchor);
                        break;
                }
            }
            if (this.stunned)
            {
                // Stunned runs a 16-tick cycle: four sprites in turn at each of four spots around
                // the body (upper left, top right, bottom left, upper right).
                switch (GameState.tick % 16)
                {
                    case 0:
                        SpriteDrawer.draw(graphics2, 1013, this.x - this.spriteWidth / 2, this.y - this.spriteHeight + this.spriteHeight / 4, 0, Colors.centerAnchor);
                        break;
                    case 1:
                        SpriteDrawer.draw(graphics2, 1014, this.x - this.spriteWidth / 2, this.y - this.spriteHeight + this.spriteHeight / 4, 0, Colors.centerAnchor);
                        break;
                    case 2:
                        SpriteDrawer.draw(graphics2, 1015, this.x - this.spriteWidth / 2, this.y - this.spriteHeight + this.spriteHeight / 4, 0, Colors.centerAnchor);
                        break;
                    case 3:
                        SpriteDrawer.draw(graphics2, 1016, this.x - this.spriteWidth / 2, this.y - this.spriteHeight + this.spriteHeight / 4, 0, Colors.centerAnchor);
                        break;
                    case 4:
                        SpriteDrawer.draw(graphics2, 1013, this.x + this.spriteWidth / 2, this.y - this.spriteHeight, 0, Colors.centerAnchor);
                        break;
                    case 5:
                        SpriteDrawer.draw(graphics2, 1014, this.x + this.spriteWidth / 2, this.y - this.spriteHeight, 0, Colors.centerAnchor);
                        break;
                    case 6:
                        SpriteDrawer.draw(graphics2, 1015, this.x + this.spriteWidth / 2, this.y - this.spriteHeight, 0, Colors.centerAnchor);
                        break;
                    case 7:
                        SpriteDrawer.draw(graphics2, 1016, this.x + this.spriteWidth / 2, this.y - this.spriteHeight, 0, Colors.centerAnchor);
                        break;
                    case 8:
                        SpriteDrawer.draw(graphics2, 1013, this.x - this.spriteWidth / 2, this.y, 0, Colors.centerAnchor);
                        break;
                    case 9:
                        SpriteDrawer.draw(graphics2, 1014, this.x - this.spriteWidth / 2, this.y, 0, Colors.centerAnchor);
                        break;
                    case 10:
                        SpriteDrawer.draw(graphics2, 1015, this.x - this.spriteWidth / 2, this.y, 0, Colors.centerAnchor);
                        break;
                    case 11:
                        SpriteDrawer.draw(graphics2, 1016, this.x - this.spriteWidth / 2, this.y, 0, Colors.centerAnchor);
                        break;
                    case 12:
                        SpriteDrawer.draw(graphics2, 1013, this.x + this.spriteWidth / 2, this.y - this.spriteHeight / 4, 0, Colors.centerAnchor);
                        break;
                    case 13:
                        SpriteDrawer.draw(graphics2, 1014, this.x + this.spriteWidth / 2, this.y - this.spriteHeight / 4, 0, Colors.centerAnchor);
                        break;
                    case 14:
                        SpriteDrawer.draw(graphics2, 1015, this.x + this.spriteWidth / 2, this.y - this.spriteHeight / 4, 0, Colors.centerAnchor);
                        break;
                    case 15:
                        SpriteDrawer.draw(graphics2, 1016, this.x + this.spriteWidth / 2, this.y - this.spriteHeight / 4, 0, Colors.centerAnchor);
                        break;
                }
            }
        }
    }
    
    /**
     * Tiers 2 and 3 have their own colours; tier 1 or below and any tier above 3 share one colour.
     */
    public final int getHealthColor() {
        if (this.tier <= 1) 
        {
            return 16711680;
        }
        if (this.tier == 2) 
        {
            return 33023;
        }
        if (this.tier == 3) 
        {
            return 7443811;
        }
        return 16711680;
    }
    
    /**
     * With an attacker set, only launched is set and the knock-back happens when state 7 or
     * 5 next runs; otherwise the mob is knocked back at once at speed 4 against its own facing.
     */
    public final void launch()
    {
        this.health = 0;
        if (this.attacker != null)
        {
            this.launched = true;
        }
        else
        {
            this.launched = true;
            this.health = 0;
            this.state = 1;
            this.counter = -5;
            this.velocityX = -this.facing << 2;
            this.cooldown = 0;
        }
    }
    
    /**
     * The pull runs at the end of update; passing null cancels it.
     */
    public final void setHookTarget(final MobEntity hookTarget)
    {
        this.hookTarget = hookTarget;
    }
}
