/*
 * Each play call measures the source against GameCharacter.getInstance() and, when it is close
 * enough, starts a new thread whose run plays one 60 ms tone. No state is shared between calls.
 */
import javax.microedition.media.Manager;

// Sound effects as short tones, only for sources near the player; played off the frame loop
public final class SfxPlayer implements Runnable {
    private final int note;
    private final int volume;

    private SfxPlayer(int note, int volume) {
        this.note = note;
        this.volume = volume;
    }

    public static void play(int id, GameCharacter c, int vol) {
        play(id, c.posX, c.posY, vol);
    }

    public static void play(int id, int x, int y, int vol) {
        GameCharacter me = GameCharacter.getInstance();
        if (me != null && MathUtil.abs(x - me.posX) <= GameState.screenWidth && MathUtil.abs(y - me.posY) <= GameState.screenHeight) {
            // The note is 60 plus id mod 30, so for a non-negative id it lies in 60..89 (id 45
            // gives 75), and vol 2 gives a volume of 80.
            new Thread(new SfxPlayer(60 + id % 30, vol * 40)).start();
        }
    }

    public final void run() {
        try {
            // Any failure while playing is swallowed, so the thread simply ends.
            Manager.playTone(note, 60, volume);
        } catch (Throwable e) {
        }
    }
}
