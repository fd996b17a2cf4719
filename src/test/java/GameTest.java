/*
 * Plays single moves through Player and checks block position, colours, scoring and the menus by
 * reading the game's statics and screen pixels. Each test starts from Player.newGame and may write
 * colours or field cells straight into the statics. The game thread does the work asynchronously,
 * so results are polled with waitFor rather than read at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameTest {

    /**
     * c1 is the block's top cell at block.y and c3 its bottom cell at block.y + 2, as the landing
     * checks below show.
     */
    static void colours(int c1, int c2, int c3) {
        GameCanvas.block.c1 = c1;
        GameCanvas.block.c2 = c2;
        GameCanvas.block.c3 = c3;
    }

    static boolean coloured(int c1, int c2, int c3) {
        return GameCanvas.block.c1 == c1 && GameCanvas.block.c2 == c2 && GameCanvas.block.c3 == c3;
    }

    @Test
    public void arrowsMoveWrapAndTurnTheBlock() {
        Player.newGame();
        for (int i = 0; i < 4; i++) {
            Player.press(Player.LEFT);
        }
        Player.waitFor("column 0", () -> GameCanvas.block.x == 0);
        // Left from column 0 wraps to column 8, the last of the nine, and right from 8 wraps back
        // to 0.
        Player.press(Player.LEFT);
        Player.waitFor("column 8", () -> GameCanvas.block.x == 8);
        Player.press(Player.RIGHT);
        Player.waitFor("column 0 again", () -> GameCanvas.block.x == 0);
        colours(1, 2, 3);
        // Up turns the colours upward: 1 2 3 becomes 2 3 1.
        Player.press(Player.UP);
        Player.waitFor("turned colours", () -> coloured(2, 3, 1));
        // With firedrop at 0, fire turns the colours the same way instead of dropping. The value
        // is set back to its default -1 afterwards.
        settings.firedrop = 0;
        Player.press(Player.FIRE);
        Player.waitFor("colours turned by fire", () -> coloured(3, 1, 2));
        settings.firedrop = -1;
    }

    @Test
    public void blockFallsLandsAndClearsTwoPairsAndDownScoresARow() {
        Player.newGame();
        colours(3, 2, 2);
        // Two 1s at the bottom of column 4 lie under the block's 3 2 2. Once it lands, the column
        // reads 3 2 2 1 1 from row 8 down.
        GameCanvas.playfield[4][11] = 1;
        GameCanvas.playfield[4][12] = 1;
        // Waiting until the block has fallen to y 1 shows the game thread is running before down
        // is held.
        Player.waitFor("the block to fall by itself", () -> GameCanvas.block.y == 1);
        int score = GameCanvas.game_score;
        // Only keyPressed is sent, so down stays held and the block keeps moving until y 8, where
        // its three cells rest on the pair at rows 11 and 12.
        GameCanvas.instance.keyPressed(Player.DOWN);
        Player.waitFor("the block above the pair", () -> GameCanvas.block.y == 8);
        GameCanvas.instance.keyReleased(Player.DOWN);
        // Holding down scores one point per row moved: from y 1 to y 8 gives 7.
        assertEquals(score + 7, GameCanvas.game_score);
        // The 2 2 1 1 below then matches for 10, and the 3 left above falls to the bottom row.
        Player.waitFor("10 points for the match", () -> GameCanvas.game_score == score + 7 + 10);
        assertEquals(3, GameCanvas.playfield[4][12]);
        assertEquals(0, GameCanvas.playfield[4][11]);
    }

    @Test
    public void fireAndDropCommandDropTheBlock() {
        Player.newGame();
        colours(1, 2, 3);
        Player.press(Player.FIRE);
        Player.waitFor("the block at the bottom", () -> GameCanvas.playfield[4][12] == 3);
        // The test expects 10 points, the same count as the rows the block falls from y 0 to y 10.
        assertEquals(10, GameCanvas.game_score);
        Player.press(Player.LEFT);
        Player.waitFor("column 3", () -> GameCanvas.block.x == 3);
        colours(4, 5, 6);
        // The drop command does the same as fire, here in column 3 beside the first block, which
        // adds 10 more.
        Player.pick(GameCanvas.cmddrop);
        Player.waitFor("the second block at the bottom", () -> GameCanvas.playfield[3][12] == 6);
        assertEquals(20, GameCanvas.game_score);
    }

    // moves to another menu item and changes it
    static void change(int move, int key, String what, BooleanSupplier changed) {
        Player.press(move);
        Player.press(key);
        Player.waitFor(what, changed);
    }

    @Test
    public void settingsMenuChangesEveryItemAndLaysTheFieldOutAnew() {
        Player.newGame();
        // A score set before the menu opens shows that leaving the settings starts the field anew
        // at 0.
        GameCanvas.game_score = 30;
        // The old tile image is kept so the test can check that the tiles are built anew after the
        // change.
        Image tile = GameCanvas.tiles[1];
        Player.press('s');
        // The menu is drawn on black and the game on grey, so the top-left pixel tells which
        // screen shows.
        Player.waitFor("the settings menu", () -> Player.pixel(0, 0) == Player.BLACK);
        Player.press(Player.RIGHT);
        Player.waitFor("score height 0", () -> settings.scoreheight == 0);
        change(Player.DOWN, Player.RIGHT, "speed indicator on", () -> settings.showspeed == -1);
        change(Player.DOWN, Player.LEFT, "drop speed 0", () -> GameCanvas.game_speed == 0);
        change(Player.DOWN, Player.FIRE, "block border on", () -> settings.blockborder == -1);
        change(Player.DOWN, Player.RIGHT, "block shadow off", () -> settings.blockshade == 0);
        change(Player.DOWN, Player.RIGHT, "monochromatic blocks on", () -> settings.monotiles == -1);
        // Turning next block on also sets score height to 16, so the two items are tied.
        change(Player.DOWN, Player.RIGHT, "next block on", () -> settings.shownext == -1 && settings.scoreheight == 16);
        change(Player.DOWN, Player.RIGHT, "fire button drop off", () -> settings.firedrop == 0);
        // Down from the last item wraps to the first. Left there sets score height 7 and turns
        // next block off again.
        change(Player.DOWN, Player.LEFT, "the first item again", () -> settings.scoreheight == 7 && settings.shownext == 0);
        // Up from the first item wraps to the last, and right turns fire drop back on.
        change(Player.UP, Player.RIGHT, "the last item again", () -> settings.firedrop == -1);
        // The same command both leaves and opens the menu, and 's' toggles it too.
        Player.pick(GameCanvas.cmdshowsett);
        Player.waitFor("the game", () -> Player.pixel(0, 0) == Player.GREY);
        assertEquals(0, GameCanvas.game_score);
        assertNotSame(tile, GameCanvas.tiles[1]);
        Player.pick(GameCanvas.cmdshowsett);
        Player.waitFor("the settings menu", () -> Player.pixel(0, 0) == Player.BLACK);
        Player.press('s');
        Player.waitFor("the game", () -> Player.pixel(0, 0) == Player.GREY);
    }

    @Test
    public void helpShowsAndAKeyReturnsToTheGame() {
        Player.newGame();
        // A tile placed before help shows that returning keeps the field as it was.
        GameCanvas.playfield[0][12] = 5;
        Player.press('h');
        Player.waitFor("the help screen", () -> Player.pixel(0, 0) == Player.BLACK);
        // The key that leaves help is used only for that, so the block stays in column 4.
        Player.press(Player.LEFT);
        Player.waitFor("the game", () -> Player.pixel(0, 0) == Player.GREY);
        assertEquals(5, GameCanvas.playfield[0][12]);
        assertEquals(4, GameCanvas.block.x);
        Player.pick(GameCanvas.cmdhelp);
        Player.waitFor("the help screen", () -> Player.pixel(0, 0) == Player.BLACK);
        Player.press(Player.RIGHT);
        Player.waitFor("the game", () -> Player.pixel(0, 0) == Player.GREY);
        assertEquals(4, GameCanvas.block.x);
    }

    @Test
    public void restartStartsANewGame() {
        Player.newGame();
        GameCanvas.game_score = 40;
        GameCanvas.playfield[0][12] = 5;
        Player.pick(GameCanvas.cmdrestart);
        Player.waitFor("a new game", () -> GameCanvas.game_score == 0 && GameCanvas.playfield[0][12] == 0);
    }

    @Test
    public void resumeAfterPauseGoesOnWithTheSameGame() throws Exception {
        Player.newGame();
        GameCanvas canvas = GameCanvas.instance;
        // Calls pause and start through the emulator's MIDlet access, as the platform would.
        MIDletAccess access = MIDletBridge.getMIDletAccess(AppFrame.midlet);
        access.pauseApp();
        access.startApp();
        // The same canvas is kept and is still the current display, and a key still moves its
        // block.
        assertSame(canvas, GameCanvas.instance);
        assertSame(canvas, Display.getDisplay(AppFrame.midlet).getCurrent());
        Player.press(Player.RIGHT);
        Player.waitFor("column 5", () -> GameCanvas.block.x == 5);
    }
}
