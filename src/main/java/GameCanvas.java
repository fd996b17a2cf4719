/*
 * Runs a falling-column colour matching game on a MIDP canvas: a vertical block of three coloured
 * tiles falls into a 9 by 13 playfield, and any straight line of four tiles made of two
 * same-colour pairs is removed. All game state lives in static fields shared by every method.
 * Drawing goes through the static graphics, and paint copies the image screen to the display after
 * each repaint and serviceRepaints pair. The game thread's run calls play, which loads settings,
 * builds tile images in look_init, shows help, then polls lastKey, heldKey and
 * AppFrame.lastCommand to move, rotate, drop and land the block. Landing removes matches, lets
 * columns fall and repeats, then spawns the next block or runs gameover, while the settings menu
 * and help screen take over the loop for a while.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both the Canvas that receives keys and paints, and the Runnable whose run drives the whole game;
 * every other member is static and expects play to have set it up.
 */
public class GameCanvas extends Canvas implements Runnable {

    public static Random RNG;
    public static Image screen;
    public static GameCanvas instance;
    public static Graphics graphics;
    /**
     * Last pressed key code, set by keyPressed and consumed by the game, menu and help loops,
     * which read it and reset it to 0 so each press acts once.
     */
    public static volatile int lastKey;
    /**
     * Key currently held, cleared on any release; play reads it on every pass to repeat downward
     * steps while DOWN is held.
     */
    public static volatile int heldKey;
    /**
     * Only index 0 is used, as the loop counter that fills the placeholder images in play.
     */
    public static int[] counters;

    /**
     * Colours of the block that appears next; block_init copies them into block.
     */
    public static Block block_next;
    /**
     * Falling block: column x, top row y, and colours c1 (top) to c3 (bottom) of its three stacked
     * cells.
     */
    public static Block block;
    public static int spare;
    /**
     * Command seen on the latest loop pass, taken from AppFrame.lastCommand and compared by
     * identity with the cmd fields.
     */
    public static Command clickedcmd;
    public static Command cmdquit;
    public static Command cmddrop;
    public static Command cmdhelp;
    public static Command cmdshowsett;
    public static Command cmdrestart;
    /**
     * Set to -1 when Quit is chosen on the game over screen, which ends play's main loop.
     */
    public static int game_exit;
    /**
     * Drop speed level; raised by one every 60 seconds in play and changeable in the menu, where
     * it never goes below 0.
     */
    public static int game_speed;
    public static int game_score;
    public static int keycode;
    /**
     * Top y of each settings item as drawn unscrolled, with index 8 holding the bottom of the last
     * item; menu_draw fills it and menu_show scrolls by it.
     */
    public static int[] menu_itemsy;
    /**
     * Screen position of the field's top-left cell; row -1, used for the next block preview, falls
     * into the score bar above it.
     */
    public static int pf_offsetx;
    public static int pf_offsety;
    /**
     * Cells indexed [x][y], x 0..8 and y 0..12 with row 0 at the top: 0 is empty, 1..7 a colour,
     * and a negative value a tile marked for removal while block_land runs.
     */
    public static int[][] playfield;
    /**
     * Eight quarter-tile shadow images cut by look_init; tile_draw picks among them from the
     * neighbours' occupancy.
     */
    public static Image[] shades;
    /**
     * Index 0 is the empty cell and 1..7 the coloured tiles, each tilesize pixels square.
     */
    public static Image[] tiles;
    public static int tilesize;
    /**
     * Second count at which the current speed level began; play adds a level once it is more than
     * 60 seconds old.
     */
    public static int time_speed;
    /**
     * Milliseconds, truncated to int, of the last downward step; time_key is the same for the last
     * held-DOWN step.
     */
    public static int time_down;
    public static int time_key;
    /**
     * Second count of the last speed_show refresh, so play redraws the indicator at most once per
     * second.
     */
    public static int time_showspeed;

    /**
     * Copies the off-screen image to the display; anchor 20 is Graphics.TOP | Graphics.LEFT, so it
     * sits at the top-left corner.
     */
    public void paint(Graphics g) {
        g.drawImage(screen, 0, 0, 20);
    }

    /**
     * Any exception thrown by play ends the game thread without any message.
     */
    public void run() {
        try {
            play();
        } catch (Exception e) {
        }
    }

    /**
     * Records the key both as a one-shot press and as the held key.
     */
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        heldKey = keyCode;
    }

    /**
     * Clears the held key whatever key was released, so releasing another key also stops a held
     * DOWN.
     */
    public void keyReleased(int keyCode) {
        heldKey = 0;
    }

    /**
     * Writes the score at the top-left of the black bar above the field; nothing is drawn when the
     * bar has height 0. The last argument is -1 for the 16-pixel bar and 0 for the 7-pixel one.
     */
    public static void score_draw() throws Exception {
        if (settings.scoreheight > 0) {
            String s = new StringBuffer().append(game_score).toString();
            s = new String(s);
            text.write(s, pf_offsetx + 1, pf_offsety - settings.scoreheight + 1, settings.scoreheight > 7 ? -1 : 0);
        }
    }

    /**
     * Draws cell (x, y) at tilesize pixels per cell from the field offset. A colour above 0 draws
     * its tile; an empty cell draws the plain empty tile, or with shading on, four quarter images
     * whose shadows come from occupied neighbours above and to the left. Only positive playfield
     * values count as occupied, so marked tiles cast no shadow.
     */
    public static void tile_draw(int tt, int x, int y) throws Exception {
        if (tt > 0) {
            graphics.drawImage(tiles[tt], x * tilesize + pf_offsetx, y * tilesize + pf_offsety, 20);
        } else if (settings.blockshade != 0) {
            // -1 when the neighbour (up-left, up, left) is occupied, 0 otherwise
            int y1 = 0;
            int l = 0;
            int l2 = 0;
            // Each flag is -1 or 0, so & of flags acts as a logical and; row 0 and column 0 skip
            // the checks that would read outside the array.
            if (x > 0 && y > 0) {
                y1 = playfield[x - 1][y - 1] > 0 ? -1 : 0;
            }
            if (x > 0) {
                l2 = playfield[x - 1][y] > 0 ? -1 : 0;
            }
            if (y > 0) {
                l = playfield[x][y - 1] > 0 ? -1 : 0;
            }
            // pick the shade piece for the top-left quarter
            if ((y1 & l & l2) != 0) {
                // Example: with up-left, up and left all occupied the top-left quarter is
                // shades[4]; with only the left cell occupied it is shades[2]; with none,
                // shades[7].
                tt = 4;
            } else if ((y1 & l) != 0) {
                tt = 5;
            } else if ((y1 & l2) != 0) {
                tt = 6;
            } else if ((l & l2) != 0) {
                tt = 3;
            } else if (y1 != 0) {
                tt = 1;
            } else if (l != 0) {
                tt = 0;
            } else if (l2 != 0) {
                tt = 2;
            } else {
                tt = 7;
            }
            graphics.drawImage(shades[tt], x * tilesize + pf_offsetx, y * tilesize + pf_offsety, 20);
            // The other three quarters each depend on one neighbour at most: top-right on the cell
            // above, bottom-left on the cell to the left, and bottom-right is always shades[7].
            graphics.drawImage(shades[l != 0 ? 5 : 7], tilesize / 2 + x * tilesize + pf_offsetx, y * tilesize + pf_offsety, 20);
            graphics.drawImage(shades[l2 != 0 ? 6 : 7], x * tilesize + pf_offsetx, tilesize / 2 + y * tilesize + pf_offsety, 20);
            graphics.drawImage(shades[7], tilesize / 2 + x * tilesize + pf_offsetx, tilesize / 2 + y * tilesize + pf_offsety, 20);
        } else {
            // Reached for a non-positive value with shading off, drawing the plain tile image at
            // that index.
            graphics.drawImage(tiles[tt], x * tilesize + pf_offsetx, y * tilesize + pf_offsety, 20);
        }
    }

    /**
     * Returns -1 if the block moved by (xd, yd) would leave columns 0..8, start above row 0, put
     * its bottom cell below row 12, or cover any non-zero cell; otherwise 0. The bounds test comes
     * first so the array is only read for in-range positions. Example: at y 10 with yd 1, 10 + 1 +
     * 2 = 13 > 12, so the step is blocked and a downward move lands instead.
     */
    public static int block_isblocked(int xd, int yd) throws Exception {
        // -1 when the moved block would leave the field or overlap a tile
        int l = (block.x + xd < 0 ? -1 : 0) | (block.x + xd > 8 ? -1 : 0) | (block.y + yd < 0 ? -1 : 0)
                | (block.y + yd + 2 > 12 ? -1 : 0);
        if (l == 0) {
            for (int i = 0; i <= 2; i++) {
                l |= playfield[block.x + xd][block.y + yd + i] != 0 ? -1 : 0;
            }
        }
        return l;
    }

    /**
     * Spawns the block at column 4, row 0 with the colours shown as next, then picks fresh next
     * colours in 1..7. Masking with -1 >>> 1 (0x7FFFFFFF) clears the sign bit, so % 7 gives 0..6
     * before the +1.
     */
    public static void block_init() throws Exception {
        block.x = 8 / 2;
        block.y = 0;
        block.c1 = block_next.c1;
        block.c2 = block_next.c2;
        block.c3 = block_next.c3;
        block_next.c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
        block_next.c2 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
        block_next.c3 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
    }

    /**
     * Redraws the cells whose shadows depend on the block column: the three cells to its right,
     * the cell diagonally below-right and the cell just below. The x < 8 and y + 2 < 12 guards
     * keep those reads inside the field.
     */
    public static void block_shade() throws Exception {
        if (block.x < 8) {
            tile_draw(playfield[block.x + 1][block.y], block.x + 1, block.y);
            tile_draw(playfield[block.x + 1][block.y + 1], block.x + 1, block.y + 1);
            tile_draw(playfield[block.x + 1][block.y + 2], block.x + 1, block.y + 2);
            if (block.y + 2 < 12) {
                tile_draw(playfield[block.x + 1][block.y + 3], block.x + 1, block.y + 3);
            }
        }
        if (block.y + 2 < 12) {
            tile_draw(playfield[block.x][block.y + 3], block.x, block.y + 3);
        }
    }

    public static void block_draw() throws Exception {
        tile_draw(block.c1, block.x, block.y);
        tile_draw(block.c2, block.x, block.y + 1);
        tile_draw(block.c3, block.x, block.y + 2);
        if (settings.blockshade != 0) {
            // place the block temporarily so the shadows around it see it
            playfield[block.x][block.y] = block.c1;
            playfield[block.x][block.y + 1] = block.c2;
            playfield[block.x][block.y + 2] = block.c3;
            block_shade();
            // Resetting to 0 relies on the block sitting only on empty cells, which
            // block_isblocked checks before each move.
            playfield[block.x][block.y] = 0;
            playfield[block.x][block.y + 1] = 0;
            playfield[block.x][block.y + 2] = 0;
        }
    }

    /**
     * Paints the block's cells as empty; the playfield does not hold the block, so their own
     * shadows come only from real tiles, and block_shade then refreshes the neighbours.
     */
    public static void block_undraw() throws Exception {
        tile_draw(0, block.x, block.y);
        tile_draw(0, block.x, block.y + 1);
        tile_draw(0, block.x, block.y + 2);
        if (settings.blockshade != 0) {
            block_shade();
        }
    }

    /**
     * Draws two 2-pixel bars just outside the field, each as tall as field plus score bar. The
     * right bar fills black by l2 / 60 pixels per second since time_speed, tracking the minute
     * until the next level; the left bar's black part shrinks as speed rises to 15. Example:
     * tilesize 16 and bar 16 give l2 = 224, so the right bar grows 3 pixels a second, and speed 1
     * leaves 14 * 14 = 196 black pixels on the left.
     */
    public static void speed_show() throws Exception {
        int t = game_speed > 15 ? 15 : game_speed;
        int l = (screen.getWidth() + tilesize * (8 + 1)) / 2;
        int y = (screen.getHeight() - tilesize * (12 + 1) - settings.scoreheight) / 2;
        int l2 = tilesize * (12 + 1) + settings.scoreheight;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(l, y, 2, l2);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(l, y, 2, l2 / 60 * ((int) (System.currentTimeMillis() / 1000) - time_speed));
        l = (screen.getWidth() - tilesize * (8 + 1)) / 2 - 2;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(l, y, 2, l2);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(l, y, 2, l2 / 15 * (15 - t));
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Shows the next colours side by side in row -1, columns 6 to 8, inside the score bar; the
     * menu only allows this together with the 16-pixel bar.
     */
    public static void block_next_show() throws Exception {
        tile_draw(block_next.c1, 8 - 2, -1);
        tile_draw(block_next.c2, 8 - 1, -1);
        tile_draw(block_next.c3, 8, -1);
    }

    /**
     * Repaints the whole screen from the playfield: grey background, black score bar, every cell,
     * and the speed bars when enabled. It does not draw the falling block, so callers follow it
     * with block_draw.
     */
    public static void playfield_draw() throws Exception {
        graphics.setColor(128, 128, 128);
        graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        if (settings.scoreheight > 0) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(pf_offsetx, pf_offsety - settings.scoreheight, (8 + 1) * tilesize, settings.scoreheight);
        }
        for (int x = 0; x <= 8; x++) {
            for (int y = 0; y <= 12; y++) {
                tile_draw(playfield[x][y], x, y);
            }
        }
        if (settings.showspeed != 0) {
            time_showspeed = (int) (System.currentTimeMillis() / 1000);
            speed_show();
        }
    }

    /**
     * Empties all 9 by 13 cells.
     */
    public static void playfield_init() throws Exception {
        for (int x = 0; x <= 8; x++) {
            for (int y = 0; y <= 12; y++) {
                playfield[x][y] = 0;
            }
        }
    }

    /**
     * Starts a new game: the next colours are chosen first so block_init has something to copy,
     * and it then refills them. All four timers restart from now, so the first speed step comes 60
     * seconds later.
     */
    public static void game_init() throws Exception {
        game_speed = 1;
        game_score = 0;
        score_draw();
        block_next.c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
        block_next.c2 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
        block_next.c3 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
        block_init();
        playfield_init();
        playfield_draw();
        block_draw();
        if (settings.shownext != 0) {
            block_next_show();
        }
        instance.repaint();
        instance.serviceRepaints();
        time_showspeed = (int) (System.currentTimeMillis() / 1000);
        time_speed = (int) (System.currentTimeMillis() / 1000);
        time_down = (int) System.currentTimeMillis();
        time_key = (int) System.currentTimeMillis();
    }

    /**
     * Runs the end-of-game screen, then starts a new game through game_init. On a new high score
     * the score is saved with an empty name before text.input asks for one, then saved again with
     * the name, with Quit and Restart hidden during that input. The other commands stay removed
     * until the screen is left.
     */
    public static void gameover() throws Exception {
        String t;

        AppFrame.display.removeCommand(cmdshowsett);
        AppFrame.display.removeCommand(cmddrop);
        AppFrame.display.removeCommand(cmdhelp);
        text.margin = (screen.getWidth() - 8 * tilesize) / 2;
        if (game_score > settings.highscore) {
            AppFrame.display.removeCommand(cmdquit);
            AppFrame.display.removeCommand(cmdrestart);
            settings.highscore = game_score;
            settings.highscorename = new String("");
            settings.save();
            t = new String("HIGH SCORE");
            String name = text.input("Your name: ");
            settings.highscorename = new String(name);
            settings.save();
            AppFrame.display.addCommand(cmdquit);
            AppFrame.display.addCommand(cmdrestart);
        } else {
            t = new String("GAME OVER");
        }
        graphics.setColor(0, 0, 0);
        int x2 = (8 + 1) * tilesize + pf_offsetx - 1;
        int y0 = (12 + 1) * tilesize + pf_offsety;
        // With the 7-pixel bar the curtain starts at the bar's top, so it also covers the score
        // there.
        int top = settings.scoreheight == 7 ? pf_offsety - 7 : pf_offsety;
        int y = top;
        // bottom of the high score name paragraph once it has been drawn
        int i = 1000;
        boolean restart;
        int key;
        // Each pass lowers a black line by one pixel, about 30 ms apart, until y reaches the field
        // bottom y0, with the title drawn in a 7-pixel strip just above the line; commands and
        // keys are polled on every pass even after the animation stops.
        do {
            if (y < y0) {
                graphics.drawLine(pf_offsetx, y, x2, y);
                if (y - top > 6) {
                    graphics.drawLine(pf_offsetx, y - 7, x2, y - 7);
                    text.centered(t, y - 6);
                }
                // Once the curtain is 22 pixels down the score is written again at the top, since
                // the curtain has covered the bar.
                if (settings.scoreheight <= 7 && y - top == 7 + 15) {
                    text.write(new StringBuffer().append(game_score).toString(), pf_offsetx + 1, top + 1, -1);
                }
                // Every 6 pixels after the curtain passes 36 pixels below the field top, the name
                // paragraph is redrawn clipped to above the title strip, so it is revealed as the
                // curtain descends. i takes the paragraph's returned y, starting at 1000 so the
                // first draw always happens, and redrawing stops 7 pixels past it.
                if (y - pf_offsety >= 7 + 15 + 14 && (y - pf_offsety - 7 - 15 - 14) % 6 == 0 && y <= i + 7) {
                    graphics.setClip(0, 0, screen.getWidth(), y - 7);
                    i = text.paragraph(settings.highscorename, pf_offsety + 7 + 15 + 14);
                    graphics.setClip(0, 0, screen.getWidth(), screen.getHeight());
                }
                // When the curtain is 14 pixels past the name, the stored high score is centred
                // just below it.
                if (y == i + 14) {
                    text.centered(new StringBuffer().append(settings.highscore).toString(), i + 1);
                }
                instance.repaint();
                instance.serviceRepaints();
                y++;
            }
            clickedcmd = AppFrame.lastCommand;
            AppFrame.lastCommand = null;
            // A Quit leaves game_exit at -1 and ends this loop; after game_init, play's main loop
            // sees it and stops.
            game_exit = clickedcmd == cmdquit ? -1 : 0;
            Thread.sleep(30);
            restart = clickedcmd == cmdrestart;
            key = lastKey;
            lastKey = 0;
        } while (!(restart || key != 0 && y - top > 25 || game_exit != 0));
        AppFrame.display.addCommand(cmdshowsett);
        AppFrame.display.addCommand(cmddrop);
        AppFrame.display.addCommand(cmdhelp);
        game_init();
    }

    /**
     * Tests four cells given in line order: -1 when both ends lie in the field, every cell is
     * non-zero, the first two share a colour and the last two share a colour, the two pairs
     * possibly differing. Only the end points are range-checked; callers pass straight lines, so
     * the middle cells then lie inside too. Math.abs lets already-marked tiles join another match.
     * Example: 3, 3, 5, 5 down a column matches; 3, 5, 3, 5 does not.
     */
    public static int checkdipol(int x, int y, int xb, int yb, int xc, int yc, int xd, int yd) throws Exception {
        // -1 when both end points are inside the field
        int b = (x >= 0 && y >= 0 && xd >= 0 && yd >= 0 && x <= 8 && y <= 12 && xd <= 8 && yd <= 12) ? -1 : 0;
        if (b != 0) {
            int c1 = playfield[x][y];
            int c2 = playfield[xb][yb];
            int c3 = playfield[xc][yc];
            int c4 = playfield[xd][yd];
            b = (c1 != 0 && c2 != 0 && c3 != 0 && c4 != 0 && Math.abs(c1) == Math.abs(c2)
                    && Math.abs(c3) == Math.abs(c4)) ? -1 : 0;
            if (b != 0) {
                // negative values mark tiles to be removed
                if (c1 > 0) {
                    playfield[x][y] = c1 * -1;
                }
                if (c2 > 0) {
                    playfield[xb][yb] = c2 * -1;
                }
                if (c3 > 0) {
                    playfield[xc][yc] = c3 * -1;
                }
                if (c4 > 0) {
                    playfield[xd][yd] = c4 * -1;
                }
            }
        }
        return b;
    }

    /**
     * Counts how many of the four lines starting at (x, y) match: down, down-right, right, and
     * down-left from (x + 3, y) to (x, y + 3). Scanning every cell with these checks each line of
     * four in the field once per direction.
     */
    public static int matchshape(int x, int y) throws Exception {
        int r = 0;

        if (checkdipol(x, y, x, y + 1, x, y + 2, x, y + 3) != 0) {
            r++;
        }
        if (checkdipol(x, y, x + 1, y + 1, x + 2, y + 2, x + 3, y + 3) != 0) {
            r++;
        }
        if (checkdipol(x, y, x + 1, y, x + 2, y, x + 3, y) != 0) {
            r++;
        }
        if (checkdipol(x + 3, y, x + 2, y + 1, x + 1, y + 2, x, y + 3) != 0) {
            r++;
        }
        return r;
    }

    /**
     * Fixes the block into the playfield and resolves matches in rounds: each round marks all
     * matching lines, adding their count to r, then closes the gaps; rounds repeat while a tile
     * was removed, since falling tiles can form new lines.
     */
    public static void block_land() throws Exception {
        int f;

        playfield[block.x][block.y] = block.c1;
        playfield[block.x][block.y + 1] = block.c2;
        playfield[block.x][block.y + 2] = block.c3;
        int r = 0;
        do {
            for (int x = 0; x <= 8; x++) {
                for (int y = 0; y <= 12; y++) {
                    r += matchshape(x, y);
                }
            }
            // remove marked tiles and let the rest fall down
            f = 0;
            for (int x = 0; x <= 8; x++) {
                // i counts removed cells found so far lower in this column, and each surviving
                // tile moves down by that many rows. Example: with rows 11 and 12 marked and a
                // tile at row 10, i reaches 2 and the tile ends at row 12.
                int i = 0;
                for (int y = 12; y >= 0; y--) {
                    int c = playfield[x][y];
                    if (c < 0) {
                        playfield[x][y] = 0;
                        i++;
                        f = -1;
                    } else if (c > 0 && i > 0) {
                        playfield[x][y] = 0;
                        playfield[x][y + i] = c;
                    }
                }
            }
        } while (f == -1);
        // When anything was removed the screen is rebuilt and time_speed moves forward 5 seconds,
        // delaying the next level, capped at the current second.
        if (r > 0) {
            playfield_draw();
            time_speed += 5;
            if (time_speed > (int) (System.currentTimeMillis() / 1000)) {
                time_speed = (int) (System.currentTimeMillis() / 1000);
            }
        }
        // Each matched line scores 10, including lines found in later rounds.
        game_score += r * 10;
        score_draw();
        block_init();
        // The new block is tested at its spawn cells; if they are occupied the game ends, and
        // gameover starts the next game itself.
        if (block_isblocked(0, 0) != 0) {
            gameover();
        } else {
            block_draw();
            if (settings.shownext != 0) {
                block_next_show();
            }
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    /**
     * Cycles colours upward: the middle becomes the top, the bottom becomes the middle, and the
     * old top goes to the bottom. The cells stay the same, so no undraw or collision check is
     * needed.
     */
    public static void block_rotate() throws Exception {
        int i = block.c1;
        block.c1 = block.c2;
        block.c2 = block.c3;
        block.c3 = i;
        block_draw();
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Moves by (xd, yd) when free. A sideways step past an edge becomes a jump to the other edge:
     * from x 0 a left step becomes xd 8, giving x 8; from x 8 a right step becomes xd -8, giving
     * 0, still subject to the collision test. A blocked downward step lands the block; a blocked
     * sideways step does nothing.
     */
    public static void block_move(int xd, int yd) throws Exception {
        // wrap around at the side edges
        if (block.x == 0 && xd == -1) {
            xd = 8;
        } else if (block.x == 8 && xd == 1) {
            xd = 8 * -1;
        }
        if (block_isblocked(xd, yd) == 0) {
            block_undraw();
            block.x = block.x + xd;
            block.y = block.y + yd;
            block_draw();
            instance.repaint();
            instance.serviceRepaints();
        } else if (yd == 1) {
            block_land();
        }
    }

    /**
     * Counts the free rows below the block, scores one point per row, moves straight there and
     * lands. With no free row i is 0, and the move redraws the block in place before landing.
     */
    public static void block_drop() throws Exception {
        int i = 0;

        while (block_isblocked(0, i + 1) == 0) {
            i++;
        }
        game_score += i;
        score_draw();
        block_move(0, i);
        block_land();
    }

    /**
     * Sizes and builds all tile images for the current screen and settings. The score bar height
     * is capped by what fits: screen height / 13 * 8, rounded down to 16, 7 or 0. Example: height
     * 208 gives 16 * 8 = 128, so 16 is allowed; tilesize is then (208 - 16) / 13 = 14, capped at
     * 16 and at width / 8 + 1, and made even for mono tiles.
     */
    public static void look_init() throws Exception {
        Image img;
        int i;
        int a;

        // largest score height that fits the screen
        i = screen.getHeight() / (12 + 1) * 8;
        if (i >= 16) {
            i = 16;
        } else if (i >= 7) {
            i = 7;
        } else {
            i = 0;
        }
        if (settings.scoreheight > i) {
            settings.scoreheight = i;
        }
        tilesize = (screen.getHeight() - settings.scoreheight) / (12 + 1);
        if (tilesize > 16) {
            tilesize = 16;
        }
        if (tilesize > screen.getWidth() / 8 + 1) {
            tilesize = screen.getWidth() / 8 + 1;
        }
        if (settings.monotiles != 0) {
            tilesize -= tilesize % 2;
        }
        // Centres the 9 by 13 field, then shifts it down by half the bar height so the bar fits
        // above. Example: height 208, tilesize 14 and bar 16 give (208 - 182) / 2 + 8 = 21.
        pf_offsetx = (screen.getWidth() - (8 + 1) * tilesize) / 2;
        pf_offsety = (screen.getHeight() - (12 + 1) * tilesize) / 2 + settings.scoreheight / 2;
        if (settings.monotiles != 0) {
            img = Image.createImage("/mono.png");
        } else {
            img = Image.createImage("/tiles.png");
        }
        // The source image holds 16-pixel tiles stacked vertically; drawing it shifted up by 16 *
        // i puts tile i at the top-left, the optional border is drawn onto it, and Util.subImage
        // takes the centred tilesize square, so tiles smaller than 16 are cropped from the middle.
        for (i = 0; i <= 7; i++) {
            graphics.drawImage(img, 0, i * -16, 20);
            if (settings.blockborder != 0 && i > 0) {
                if (i == 1) {
                    graphics.setColor(100, 100, 0);
                } else if (i == 2) {
                    graphics.setColor(0, 100, 100);
                } else if (i == 3) {
                    graphics.setColor(100, 0, 0);
                } else if (i == 4) {
                    graphics.setColor(100, 0, 100);
                } else if (i == 5) {
                    graphics.setColor(100, 100, 100);
                } else if (i == 6) {
                    graphics.setColor(0, 0, 100);
                } else if (i == 7) {
                    graphics.setColor(0, 100, 0);
                }
                graphics.drawRect(8 - tilesize / 2, 8 - tilesize / 2, tilesize - 1, tilesize - 1);
            }
            tiles[i] = Util.subImage(8 - tilesize / 2, 8 - tilesize / 2, tilesize, tilesize);
        }
        // Shadow quarters are tilesize / 2 + a pixels square, a being 1 for odd tile sizes, so
        // four quarters still cover a whole cell; they come from the part of the image below the
        // eight tiles, drawn shifted up by 128 pixels.
        a = tilesize % 2;
        graphics.drawImage(img, 0, 8 * -16, 20);
        shades[0] = Util.subImage(0, 8 - tilesize / 2 - a, tilesize / 2 + a, tilesize / 2 + a);
        shades[1] = Util.subImage(8 + 8 - tilesize / 2 - a, 8 - tilesize / 2 - a, tilesize / 2 + a, tilesize / 2 + a);
        shades[2] = Util.subImage(8 - tilesize / 2 - a, 8, tilesize / 2 + a, tilesize / 2 + a);
        shades[3] = Util.subImage(8 + 4 - tilesize / 4, 8 + 4 - tilesize / 4, tilesize / 2 + a, tilesize / 2 + a);
        shades[4] = Util.subImage(8 - tilesize / 2 - a, 16 + 8 - tilesize / 2 - a, tilesize / 2 + a, tilesize / 2 + a);
        shades[5] = Util.subImage(8, 16 + 8 - tilesize / 2 - a, tilesize / 2 + a, tilesize / 2 + a);
        shades[6] = Util.subImage(8 - tilesize / 2 - a, 24, tilesize / 2 + a, tilesize / 2 + a);
        shades[7] = Util.subImage(8, 24, tilesize / 2 + a, tilesize / 2 + a);
    }

    /**
     * Draws one row of tiles from a digit string, one character per column from column 0; digit 0
     * gives an empty cell.
     */
    public static void help_drawtiles(String str, int y) throws Exception {
        for (int i = 0; i <= str.length() - 1; i++) {
            tile_draw(Integer.parseInt(String.valueOf((char) str.charAt(i))), i, y);
        }
    }

    /**
     * Shows the help screen, with the game title when title is non-zero or a short rule text
     * otherwise, above examples of each kind of match, with game commands hidden meanwhile.
     * pf_offsety is moved below the text and shading turned off, since tile_draw would read the
     * real playfield for shadows; both are restored before the game is redrawn.
     */
    public static void help_show(int title) throws Exception {
        String s0;
        String s1;
        String s2;
        String s3;
        String s4;
        String s5;
        String s6;
        String s7;
        int c1;
        int y0;
        int b;
        boolean done;
        int key;

        AppFrame.display.removeCommand(cmddrop);
        AppFrame.display.removeCommand(cmdshowsett);
        AppFrame.display.removeCommand(cmdquit);
        AppFrame.display.removeCommand(cmdrestart);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        text.margin = 3;
        if (title != 0) {
            text.write("Dipol", screen.getWidth() / 2 - 35, 2, -1);
            y0 = 20;
        } else {
            y0 = text.paragraph("Align two pairs of tiles with the same color vertically, horizontally or diagonally.", 1);
            y0 = text.paragraph("(Some examples)", y0 + 3);
        }
        b = pf_offsety;
        pf_offsety = y0 + 3;
        int shade = settings.blockshade;
        settings.blockshade = 0;
        // The example colours are re-randomised every second until a key or the Help command
        // arrives, so a press can take up to a second to be noticed.
        do {
            c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
            s0 = new StringBuffer().append(c1).toString();
            s0 = new String(s0);
            c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
            s1 = new StringBuffer().append(c1).toString();
            s1 = new String(s1);
            c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
            s2 = new StringBuffer().append(c1).toString();
            s2 = new String(s2);
            c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
            s3 = new StringBuffer().append(c1).toString();
            s3 = new String(s3);
            c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
            s4 = new StringBuffer().append(c1).toString();
            s4 = new String(s4);
            c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
            s5 = new StringBuffer().append(c1).toString();
            s5 = new String(s5);
            c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
            s6 = new StringBuffer().append(c1).toString();
            s6 = new String(s6);
            c1 = (RNG.nextInt() & -1 >>> 1) % 7 + 1;
            s7 = new StringBuffer().append(c1).toString();
            s7 = new String(s7);
            // Rows 0 to 3 show a down-right diagonal s0, s0, s1, s1 from (0, 0) and a vertical s2,
            // s2, s3, s3 in column 6; row 5 starts with a horizontal s6, s6, s7, s7; and s4, s4,
            // s5, s5 run down-left from (8, 4) to (5, 7).
            help_drawtiles(new StringBuffer().append(s0).append("00000").append(s2).append("00").toString(), 0);
            help_drawtiles(new StringBuffer().append(String.valueOf('0')).append(s0).append("0000").append(s2).append("00").toString(), 1);
            help_drawtiles(new StringBuffer().append("00").append(s1).append("000").append(s3).append("00").toString(), 2);
            help_drawtiles(new StringBuffer().append("000").append(s1).append("00").append(s3).append("00").toString(), 3);
            help_drawtiles(new StringBuffer().append("00000000").append(s4).toString(), 4);
            help_drawtiles(new StringBuffer().append(s6).append(s6).append(s7).append(s7).append("000").append(s4).append('0').toString(), 5);
            help_drawtiles(new StringBuffer().append("000000").append(s5).append("00").toString(), 6);
            help_drawtiles(new StringBuffer().append("00000").append(s5).append("000").toString(), 7);
            text.paragraph("Press any key", screen.getHeight() - 8);
            instance.repaint();
            instance.serviceRepaints();
            Thread.sleep(1000);
            Command command = AppFrame.lastCommand;
            AppFrame.lastCommand = null;
            done = command == cmdhelp;
            key = lastKey;
            lastKey = 0;
        } while (!(done || key != 0));
        settings.blockshade = shade;
        pf_offsety = b;
        AppFrame.display.addCommand(cmddrop);
        AppFrame.display.addCommand(cmdshowsett);
        AppFrame.display.addCommand(cmdquit);
        AppFrame.display.addCommand(cmdrestart);
        playfield_draw();
        block_draw();
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Draws the settings list scrolled by f, the title's y, and outlines item g in red. Each item
     * starts 3 pixels below the previous one's returned y; positions go into menu_itemsy only when
     * f is 0, and the outline adds f to those unscrolled values.
     */
    public static void menu_draw(int f, int g) throws Exception {
        int i;
        String s;

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        if (screen.getHeight() > 100) {
            text.write("Settings", screen.getWidth() / 2 - 56, f, -1);
            i = f + 18;
        } else {
            text.centered("SETTINGS", f);
            i = f + 10;
        }
        text.margin = 3;
        // item positions are only recorded for the unscrolled menu
        if (f == 0) {
            menu_itemsy[0] = i;
        }
        // Item order matches the indices in menu_changeitem, from 0 for score height to 7 for fire
        // drop.
        s = new StringBuffer().append("Score text height: ").append(settings.scoreheight).toString();
        i = text.paragraph(s, i + 3);
        if (f == 0) {
            menu_itemsy[1] = i;
        }
        s = new StringBuffer().append("Speed indicator: ").append(settings.booltostring(settings.showspeed)).toString();
        i = text.paragraph(s, i + 3);
        if (f == 0) {
            menu_itemsy[2] = i;
        }
        s = new StringBuffer().append(game_speed).toString();
        s = new StringBuffer().append("Block drop speed: ").append(s).toString();
        i = text.paragraph(s, i + 3);
        if (f == 0) {
            menu_itemsy[3] = i;
        }
        s = new StringBuffer().append("Block border: ").append(settings.booltostring(settings.blockborder)).toString();
        i = text.paragraph(s, i + 3);
        if (f == 0) {
            menu_itemsy[4] = i;
        }
        s = new StringBuffer().append("Block shadow: ").append(settings.booltostring(settings.blockshade)).toString();
        i = text.paragraph(s, i + 3);
        if (f == 0) {
            menu_itemsy[5] = i;
        }
        s = new StringBuffer().append("Monochromatic blocks: ").append(settings.booltostring(settings.monotiles)).toString();
        i = text.paragraph(s, i + 3);
        if (f == 0) {
            menu_itemsy[6] = i;
        }
        s = new StringBuffer().append("Next: ").append(settings.booltostring(settings.shownext)).toString();
        i = text.paragraph(s, i + 3);
        if (f == 0) {
            menu_itemsy[7] = i;
        }
        s = new StringBuffer().append("Fire button drop: ").append(settings.booltostring(settings.firedrop)).toString();
        i = text.paragraph(s, i + 3);
        if (f == 0) {
            menu_itemsy[8] = i;
        }
        graphics.setColor(255, 0, 0);
        // The outline's height is the gap to the next item's start, which is why menu_itemsy keeps
        // one entry past the last item.
        graphics.drawRect(1, menu_itemsy[g] + f + 2, screen.getWidth() - 3, menu_itemsy[g + 1] - menu_itemsy[g] - 3);
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Changes item u; up is 1 for right or fire and -1 for left. On/off settings hold 0 or -1 and
     * flip by XOR with all ones.
     */
    public static void menu_changeitem(int u, int up) throws Exception {
        if (u == 0) {
            if (up == 1) {
                // Score height steps 0, 7, 16 and wraps, in reverse order for left.
                if (settings.scoreheight == 0) {
                    settings.scoreheight = 7;
                } else if (settings.scoreheight == 7) {
                    settings.scoreheight = 16;
                } else if (settings.scoreheight == 16) {
                    settings.scoreheight = 0;
                }
            } else if (settings.scoreheight == 0) {
                settings.scoreheight = 16;
            } else if (settings.scoreheight == 7) {
                settings.scoreheight = 0;
            } else if (settings.scoreheight == 16) {
                settings.scoreheight = 7;
            }
            // the next block preview needs the tall score bar
            settings.shownext &= settings.scoreheight == 16 ? -1 : 0;
        } else if (u == 1) {
            settings.showspeed ^= 0xffffffff;
        } else if (u == 2) {
            if (up == 1) {
                game_speed++;
            } else if (game_speed > 0) {
                game_speed--;
            }
        } else if (u == 3) {
            settings.blockborder ^= 0xffffffff;
        } else if (u == 4) {
            settings.blockshade ^= 0xffffffff;
        } else if (u == 5) {
            settings.monotiles ^= 0xffffffff;
        } else if (u == 6) {
            // Turning the preview on forces the 16-pixel bar it is drawn in.
            settings.shownext ^= 0xffffffff;
            if (settings.shownext != 0) {
                settings.scoreheight = 16;
            }
        } else if (u == 7) {
            settings.firedrop ^= 0xffffffff;
        }
    }

    /**
     * Runs the settings menu, polling keys and commands: up and down move the selection with
     * wrap-around, left, right or fire change it, and 's', 'S' or the Settings command leave.
     * Earlier speed, score height, border and mono values are kept to decide afterwards what must
     * be reset or rebuilt.
     */
    public static void menu_show() throws Exception {
        int key;

        AppFrame.display.removeCommand(cmddrop);
        AppFrame.display.removeCommand(cmdquit);
        AppFrame.display.removeCommand(cmdrestart);
        AppFrame.display.removeCommand(cmdhelp);
        int oldSpeed = game_speed;
        int oldScoreheight = settings.scoreheight;
        int oldBorder = settings.blockborder;
        int oldMono = settings.monotiles;
        // l: item drawn last, u: selected item, y: scroll offset
        int l = -1;
        int u = 0;
        int y = 0;
        do {
            key = lastKey;
            if (key != 0) {
                lastKey = 0;
            }
            clickedcmd = AppFrame.lastCommand;
            if (clickedcmd != null) {
                AppFrame.lastCommand = null;
            }
            if ((key != 0 ? instance.getGameAction(key) : 0) == UP) {
                u--;
            } else if ((key != 0 ? instance.getGameAction(key) : 0) == DOWN) {
                u++;
            } else if ((key != 0 ? instance.getGameAction(key) : 0) == LEFT) {
                menu_changeitem(u, -1);
                menu_draw(y, u);
            } else if ((key != 0 ? instance.getGameAction(key) : 0) == RIGHT
                    || (key != 0 ? instance.getGameAction(key) : 0) == FIRE) {
                menu_changeitem(u, 1);
                menu_draw(y, u);
            }
            if (u < 0) {
                u = 7;
            } else if (u > 7) {
                u = 0;
            }
            // Only on a selection change is the scroll offset adjusted so the whole selected item
            // is on screen, then redrawn. On the first menu the array is still all zero, so the
            // first draw uses y 0 and records the positions.
            if (l != u) {
                if (menu_itemsy[u + 1] + y > screen.getHeight()) {
                    y = screen.getHeight() - menu_itemsy[u + 1];
                }
                if (menu_itemsy[u] + y < 0) {
                    y = -menu_itemsy[u];
                }
                menu_draw(y, u);
                l = u;
            }
        } while (!(key == 115 || key == 83 || clickedcmd == cmdshowsett));
        clickedcmd = AppFrame.lastCommand;
        AppFrame.lastCommand = null;
        // Lowering the speed resets the score to 0.
        if (game_speed < oldSpeed) {
            game_score = 0;
        }
        // Tile images are rebuilt only for settings that change their size or look; shading needs
        // no rebuild since the shades are always built.
        if (oldScoreheight != settings.scoreheight || oldBorder != settings.blockborder
                || oldMono != settings.monotiles) {
            look_init();
        }
        if (settings.firedrop != 0) {
            AppFrame.display.addCommand(cmddrop);
        }
        AppFrame.display.addCommand(cmdquit);
        AppFrame.display.addCommand(cmdrestart);
        AppFrame.display.addCommand(cmdhelp);
        playfield_draw();
        block_draw();
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Game thread entry: sets every static field before anything draws, with 1 by 1 images and
     * blank commands as placeholders until look_init and the real commands replace them. It then
     * shows the title help, starts a game and loops until Quit, saving settings and destroying the
     * MIDlet at the end.
     */
    public static void play() throws Exception {
        RNG = new Random();
        counters = new int[25];
        lastKey = 0;
        heldKey = 0;
        game_exit = 0;
        block_next = new Block();
        block = new Block();
        playfield = new int[9][13];
        shades = new Image[8];
        counters[0] = 0;
        do {
            shades[counters[0]] = Image.createImage(1, 1);
            counters[0]++;
        } while (counters[0] <= 7);
        tiles = new Image[8];
        counters[0] = 0;
        do {
            tiles[counters[0]] = Image.createImage(1, 1);
            counters[0]++;
        } while (counters[0] <= 7);
        pf_offsetx = 0;
        pf_offsety = 0;
        tilesize = 0;
        game_speed = 0;
        time_speed = 0;
        time_down = 0;
        time_key = 0;
        time_showspeed = 0;
        keycode = 0;
        clickedcmd = new Command(new String(), Command.SCREEN, 1);
        cmdquit = new Command(new String(), Command.SCREEN, 1);
        cmddrop = new Command(new String(), Command.SCREEN, 1);
        cmdhelp = new Command(new String(), Command.SCREEN, 1);
        cmdshowsett = new Command(new String(), Command.SCREEN, 1);
        cmdrestart = new Command(new String(), Command.SCREEN, 1);
        game_score = 0;
        spare = 0;
        menu_itemsy = new int[21];
        game_exit = 0;
        settings.load();
        look_init();
        cmddrop = new Command("Drop", Command.OK, 1);
        cmdshowsett = new Command("Settings", Command.SCREEN, 2);
        cmdquit = new Command("Quit", Command.EXIT, 3);
        cmdrestart = new Command("Restart", Command.SCREEN, 4);
        cmdhelp = new Command("Help", Command.SCREEN, 5);
        if (settings.firedrop != 0) {
            AppFrame.display.addCommand(cmddrop);
        }
        AppFrame.display.addCommand(cmdshowsett);
        AppFrame.display.addCommand(cmdquit);
        AppFrame.display.addCommand(cmdrestart);
        AppFrame.display.addCommand(cmdhelp);
        help_show(-1);
        game_init();
        // Each pass consumes at most one key press and one command and acts on the first matching
        // case; the held key and the timers are handled after that on every pass.
        do {
            int key = lastKey;
            if (key != 0) {
                lastKey = 0;
            }
            keycode = key;
            clickedcmd = AppFrame.lastCommand;
            if (clickedcmd != null) {
                AppFrame.lastCommand = null;
            }
            if ((keycode != 0 ? instance.getGameAction(keycode) : 0) == LEFT) {
                block_move(-1, 0);
            } else if ((keycode != 0 ? instance.getGameAction(keycode) : 0) == RIGHT) {
                block_move(1, 0);
            } else if ((keycode != 0 ? instance.getGameAction(keycode) : 0) == UP) {
                block_rotate();
            } else if ((keycode != 0 ? instance.getGameAction(keycode) : 0) == FIRE || clickedcmd == cmddrop) {
                if (settings.firedrop != 0) {
                    block_drop();
                    time_down = (int) System.currentTimeMillis();
                } else {
                    block_rotate();
                }
            } else if (keycode == 115 || keycode == 83 || clickedcmd == cmdshowsett) {
                menu_show();
            } else if (keycode == 104 || keycode == 72 || clickedcmd == cmdhelp) {
                help_show(0);
            } else if (clickedcmd == cmdrestart) {
                game_init();
            }
            // holding down moves the block faster
            keycode = heldKey;
            // Held DOWN steps the block down at most once per 120 ms, scoring one point per step
            // and restarting the gravity timer.
            if ((keycode != 0 ? instance.getGameAction(keycode) : 0) == DOWN
                    && (int) System.currentTimeMillis() - time_key > 120) {
                game_score++;
                score_draw();
                block_move(0, 1);
                time_down = (int) System.currentTimeMillis();
                time_key = (int) System.currentTimeMillis();
            }
            // drop interval in fixed point: 3000 / (speed * 0.5 + 1)
            int elapsed = (int) System.currentTimeMillis() - time_down;
            int half = Calc.fromInt(0, 50000);
            int divisor = Calc.multiply(Calc.fromInt(game_speed), half) + Calc.fromInt(1);
            int interval = Calc.divide(Calc.fromInt(3000), divisor);
            // The second test also steps when the truncated millisecond clock reads below
            // time_down, as happens once the int value wraps.
            if (Calc.fromInt(elapsed) > interval || (int) System.currentTimeMillis() < time_down) {
                block_move(0, 1);
                time_down = (int) System.currentTimeMillis();
            }
            // Speed rises one level once the current level has lasted more than 60 seconds;
            // block_land moves time_speed forward 5 seconds on each clearing, which delays this.
            if ((int) (System.currentTimeMillis() / 1000) - time_speed > 60) {
                time_speed = (int) (System.currentTimeMillis() / 1000);
                game_speed++;
            }
            if (settings.showspeed != 0 && (int) (System.currentTimeMillis() / 1000) > time_showspeed) {
                speed_show();
                time_showspeed = (int) (System.currentTimeMillis() / 1000);
            }
        } while (game_exit == 0 && clickedcmd != cmdquit);
        settings.save();
        AppFrame.midlet.destroyApp(true);
    }
}
