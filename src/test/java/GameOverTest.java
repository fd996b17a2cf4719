/*
 * Drives a game to its end and checks the high-score name entry, the game-over screen, restarting
 * and quitting. The tests run in name order, so the test that quits the MIDlet comes last. Every
 * step goes through Player: a test presses keys and picks commands, then waits on the game's
 * statics or on screen pixels.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

    // fills the middle column, so that the next block has no room, and drops the block in column 0
    static void endGame() {
        // The block starts in column 4, so four left presses bring it to column 0.
        for (int i = 0; i < 4; i++) {
            Player.press(Player.LEFT);
        }
        Player.waitFor("column 0", () -> GameCanvas.block.x == 0);
        for (int y = 0; y <= 12; y++) {
            // Rows 0 to 12 alternate 1 and 2, the unpaired pattern that RulesTest shows does not
            // match, so the column stays full.
            GameCanvas.playfield[4][y] = y % 2 + 1;
        }
        // With firedrop at its default -1, fire drops the block rather than turning its colours.
        Player.press(Player.FIRE);
    }

    static void waitForNameEntry() {
        // The row where a 32-pixel box centred on the screen begins: a height of 208, for example,
        // gives (208 - 32) / 2 = 88. The pixel at x 0 in that row is checked for the box colour.
        int box = (GameCanvas.screen.getHeight() - 32) / 2;
        Player.waitFor("the name entry", () -> Player.pixel(0, box) == 0x800000);
    }

    // the lines that close the field, down to the given row
    static void waitForGameOver(int row) {
        // Polls the pixel one to the right of the field's left edge and row pixels below its top.
        Player.waitFor("the game-over screen", () -> Player.pixel(GameCanvas.pf_offsetx + 1, GameCanvas.pf_offsety + row) == Player.BLACK);
    }

    @Test
    public void deletingTheOnlyCharacterOnANarrowScreenKeepsTheNameEntry() {
        Player.newGame();
        // A score above the stored high score is what leads to the name entry.
        GameCanvas.game_score = settings.highscore + 1;
        Image screen = GameCanvas.screen;
        Graphics graphics = GameCanvas.graphics;
        // too narrow for the prompt and its cursor, so that the line scrolls with the cursor
        Image narrow = Image.createImage(64, screen.getHeight());
        // Both the image and its Graphics are swapped, so drawing and pixel checks use the narrow
        // image. They are put back before the asserts, so a failed assert cannot leave later tests
        // on it.
        GameCanvas.screen = narrow;
        GameCanvas.graphics = narrow.getGraphics();
        endGame();
        waitForNameEntry();
        // types the first character, then deletes it with the cell at row 3, column 30
        int[] keys = {Player.FIRE, Player.UP, Player.LEFT, Player.LEFT, Player.FIRE};
        for (int key : keys) {
            Player.press(key);
        }
        // Exit leaves the name entry with the name as it stands, which here is empty after the
        // delete.
        Player.pick(text.cmdexit);
        GameCanvas.screen = screen;
        GameCanvas.graphics = graphics;
        assertEquals("", settings.highscorename);
        Player.newGame();
    }

    @Test
    public void gameOverThenAKeyOrRestartStartsANewGame() throws Exception {
        Player.newGame();
        GameCanvas.game_score = settings.highscore + 1;
        endGame();
        waitForNameEntry();
        Player.pick(text.cmdexit);
        // Exit with an empty name still stores the score as the new high score.
        Player.waitFor("the high score", () -> settings.highscore == GameCanvas.game_score);
        assertEquals("", settings.highscorename);
        waitForGameOver(27);
        // Any key on the game-over screen starts a new game. The second ending scores 0, below the
        // high score, so the game-over screen follows with no name entry.
        Player.press(Player.FIRE);
        Player.waitForNewGame();
        endGame();
        waitForGameOver(27);
        Player.newGame();
    }

    @Test
    public void highScoreNameIsTypedSavedAndShownThenQuitEnds() throws Exception {
        Player.newGame();
        GameCanvas.game_score = settings.highscore + 50;
        endGame();
        waitForNameEntry();
        // the grid holds the codes 33 to 160, 32 a row: 'A' is in row 1, the last cells in row 3
        Player.press(Player.DOWN);
        Player.press(Player.FIRE);
        Player.press(Player.RIGHT);
        Player.pick(text.cmdselect);
        int[] keys = {Player.UP, Player.UP, Player.LEFT, Player.LEFT, Player.LEFT, Player.FIRE, Player.LEFT, Player.LEFT, Player.FIRE};
        for (int key : keys) {
            Player.press(key);
        }
        for (int i = 0; i < 10; i++) {
            Player.press(Player.RIGHT);
        }
        Player.press(Player.FIRE);
        for (int i = 0; i < 7; i++) {
            Player.press(Player.LEFT);
        }
        Player.press(Player.FIRE);
        // The whole key sequence above must end with the name saved as "A", so a change to the
        // grid layout or its cursor moves breaks this test.
        Player.waitFor("the name", () -> "A".equals(settings.highscorename));
        assertEquals(GameCanvas.game_score, settings.highscore);
        waitForGameOver(60);
        // Read back from the "Dipol" store once game over shows: record 2 holds the high score as
        // decimal text, record 7 the name.
        RecordStore store = RecordStore.openRecordStore("Dipol", false);
        assertEquals("" + settings.highscore, new String(store.getRecord(2)));
        assertEquals("A", new String(store.getRecord(7)));
        // The test expects white at the pixel two left of the middle, 37 rows into the field.
        assertEquals(Player.WHITE, Player.pixel(GameCanvas.screen.getWidth() / 2 - 2, GameCanvas.pf_offsety + 37));
        Player.pick(GameCanvas.cmdquit);
        // Waits until the emulator no longer reports this MIDlet as the current one.
        Player.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != AppFrame.midlet);
    }
}
