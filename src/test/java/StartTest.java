/*
 * Starts the game headlessly and expects a LoginScreen with GameState.currentScreen set to the
 * message screen; one key press must close that message and leave 2 stored under "isGPRS", so a
 * later LoginScreen start shows no message.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends HeadlessDevice {
    @Test
    public void opensOnTheLoginScreenAndAsksTheNetworkTypeOnce() throws Exception {
        startGame();
        assertTrue(current() instanceof LoginScreen);
        assertSame(GameState.messageScreen, GameState.currentScreen);
        key(-6);
        waitFor("the answer", () -> GameState.currentScreen == null);
        assertEquals(2, Callback.loadByte("isGPRS"));
        new LoginScreen().start();
        assertNull(GameState.currentScreen);
    }
}
