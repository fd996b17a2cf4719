/*
 * Starts the MIDlet on an empty store and checks the title screen and the default settings. It
 * then checks that a key begins a game with speed 1, score 0 and the block at column 4, row 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void titleShowsAndAnyKeyBeginsAGame() {
        Player.start();
        // Speed is 0 while the title shows and becomes 1 once the game begins.
        assertEquals(0, GameCanvas.game_speed);
        // the store has no records yet: the defaults
        assertEquals(99, settings.highscore);
        assertEquals(-1, settings.firedrop);
        Player.press(Player.LEFT);
        Player.waitFor("the game", () -> GameCanvas.game_speed == 1 && Player.pixel(0, 0) == Player.GREY);
        assertEquals(0, GameCanvas.game_score);
        assertEquals(4, GameCanvas.block.x);
        assertEquals(0, GameCanvas.block.y);
    }
}
