/*
 * Cuts a rectangle out of an image, GameCanvas.screen by default, into a new Image with transform
 * 0, meaning none.
 */
import javax.microedition.lcdui.Image;

public class Util {

    public static Image subImage(int x, int y, int w, int h) {
        return subImage(GameCanvas.screen, x, y, w, h);
    }

    public static Image subImage(Image img, int x, int y, int w, int h) {
        return Image.createImage(img, x, y, w, h, 0);
    }
}
