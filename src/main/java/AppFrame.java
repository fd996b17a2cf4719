/*
 * Starts the game as a MIDlet. The first startApp builds the one GameCanvas, plus an off-screen
 * image of the canvas size with its Graphics. It then makes the canvas current and runs it on a
 * thread of its own. Commands are not handled here: they are only parked in lastCommand, which
 * other threads read.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppFrame extends MIDlet implements CommandListener {

    public static AppFrame midlet;
    public static Displayable display;
    /**
     * Written on the event thread and polled from others, so it is volatile to make each new value
     * visible without locking.
     */
    public static volatile Command lastCommand;

    public void startApp() {
        // A second startApp, as after pauseApp, returns at once, so the running canvas, its thread
        // and the game in progress are kept rather than rebuilt.
        if (midlet == this) return;
        midlet = this;
        GameCanvas.instance = new GameCanvas();
        // Drawing goes to this image through graphics, and the tests read its pixels, so its size
        // is fixed to the canvas size at start.
        GameCanvas.screen = Image.createImage(GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
        GameCanvas.graphics = GameCanvas.screen.getGraphics();
        display = GameCanvas.instance;
        display.setCommandListener(this);
        Display.getDisplay(this).setCurrent(display);
        new Thread(GameCanvas.instance).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        lastCommand = c;
    }
}
