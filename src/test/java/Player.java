/*
 * Key and command input goes in through a handshake. press and pick wait for the game to clear
 * lastKey or lastCommand before they send, and again afterwards, so each input is taken before the
 * next one. Every check polls with waitFor, which fails the test after 15 seconds, and pixel reads
 * the off-screen image the game draws to.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

// Plays the real MIDlet in MicroEmulator's headless runner, as the emulator passes keys and commands on.
public class Player {

    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    /**
     * Colours are 0xRRGGBB values, compared with pixel's result.
     */
    public static final int GREY = 0x808080;
    public static final int BLACK = 0x000000;
    public static final int WHITE = 0xffffff;

    public static void start() {
        // With the system class loader, the MIDlet and the tests share one copy of the game's
        // statics, which the tests read and set directly.
        Headless.main(new String[] {"--usesystemclassloader", "AppFrame"});
        // x is where the title text starts, 35 pixels left of the middle. x + 1 lies inside the
        // first 12-pixel glyph, and x + 13 lies in the 2-pixel gap before the next.
        int x = GameCanvas.screen.getWidth() / 2 - 35;
        // "Dipol" in the large font on black: glyph cells 12 wide, 14 apart
        waitFor("the title screen", () -> pixel(0, 0) == BLACK && pixel(x + 1, 3) == WHITE && pixel(x + 13, 3) == BLACK);
    }

    public static void newGame() {
        // Only the first call starts the emulator and leaves the title with fire. Later calls
        // reuse the running MIDlet.
        if (AppFrame.midlet == null) {
            start();
            press(FIRE);
        }
        // game_init clears the field after it has set up the new block
        GameCanvas.playfield[4][12] = 1;
        pick(GameCanvas.cmdrestart);
        // The marker tile makes the wait hold until the restart has run, rather than passing on
        // the old game's state.
        waitForNewGame();
    }

    public static void waitForNewGame() {
        waitFor("a new game", () -> GameCanvas.game_score == 0 && GameCanvas.block.y == 0 && GameCanvas.playfield[4][12] == 0
                && pixel(0, 0) == GREY);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The 15-second limit turns a hung game into a failed assertion that names what was
        // awaited.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void press(int key) {
        // The first wait keeps a new key from overwriting one the game thread has not yet taken.
        // The second makes sure this key has been taken before press returns.
        waitFor("the last key to be taken", () -> GameCanvas.lastKey == 0);
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
        waitFor("the key to be taken", () -> GameCanvas.lastKey == 0);
    }

    public static void pick(Command command) {
        waitFor("the last command to be taken", () -> AppFrame.lastCommand == null);
        // Calls commandAction directly, as the emulator would for a soft key, so the command goes
        // through lastCommand.
        AppFrame.midlet.commandAction(command, GameCanvas.instance);
        waitFor("the command to be taken", () -> AppFrame.lastCommand == null);
    }

    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        GameCanvas.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so results compare with the 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }
}
