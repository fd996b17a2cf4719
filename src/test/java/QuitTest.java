/*
 * Changes two settings in the menu and quits. It then checks the values both in the raw records of
 * the store and through settings.load, which shows they were saved on quit.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitSavesTheSettingsAndEndsTheMIDlet() throws Exception {
        Player.newGame();
        Player.press('s');
        Player.waitFor("the settings menu", () -> Player.pixel(0, 0) == Player.BLACK);
        Player.press(Player.RIGHT);
        Player.press(Player.DOWN);
        Player.press(Player.RIGHT);
        Player.press('s');
        Player.waitFor("the game", () -> Player.pixel(0, 0) == Player.GREY);
        Player.pick(GameCanvas.cmdquit);
        Player.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != AppFrame.midlet);
        RecordStore store = RecordStore.openRecordStore("Dipol", false);
        // The store holds nine records. Record 1 keeps the score height as text, and record 3 the
        // speed indicator as "on".
        assertEquals(9, store.getNumRecords());
        assertEquals("0", new String(store.getRecord(1)));
        assertEquals("on", new String(store.getRecord(3)));
        // The values are checked again after a fresh load from the store.
        settings.reset();
        settings.load();
        assertEquals(0, settings.scoreheight);
        assertEquals(-1, settings.showspeed);
    }
}
