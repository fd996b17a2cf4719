/*
 * Calls the game's rule methods directly: matching, landing, blocking, menu items, text editing
 * and loading settings. Before each test the field is replaced by an empty array of 9 columns by
 * 13 rows, indexed [x][y] with y 0 at the top. tiles then writes the chosen cells into it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules run on the game's own statics while the game waits on its title screen.
public class RulesTest {

    @BeforeClass
    public static void start() {
        Player.start();
    }

    @Before
    public void emptyField() {
        GameCanvas.playfield = new int[9][13];
    }

    /**
     * Each entry is x, y and colour.
     */
    static void tiles(int[][] cells) {
        for (int[] cell : cells) {
            GameCanvas.playfield[cell[0]][cell[1]] = cell[2];
        }
    }

    @Test
    public void twoPairsMatchInEachOfTheFourLines() throws Exception {
        // Column 0 holds 1 1 2 2 in rows 9 to 12. Two pairs of different colours in a line of four
        // count as a match.
        tiles(new int[][] {{0, 9, 1}, {0, 10, 1}, {0, 11, 2}, {0, 12, 2}});
        assertEquals(1, GameCanvas.matchshape(0, 9));
        // A match marks its cells negative in place: the bottom cell's colour 2 becomes -2.
        assertEquals(-2, GameCanvas.playfield[0][12]);
        // The same pattern also matches along the down-right diagonal, along the bottom row and
        // along the other diagonal.
        tiles(new int[][] {{0, 0, 3}, {1, 1, 3}, {2, 2, 4}, {3, 3, 4}});
        assertEquals(1, GameCanvas.matchshape(0, 0));
        tiles(new int[][] {{5, 12, 5}, {6, 12, 5}, {7, 12, 6}, {8, 12, 6}});
        assertEquals(1, GameCanvas.matchshape(5, 12));
        tiles(new int[][] {{8, 4, 7}, {7, 5, 7}, {6, 6, 1}, {5, 7, 1}});
        // The cell passed is the top-left corner of the four-by-four square that holds the line.
        // Here that is (5, 4), which is itself empty.
        assertEquals(1, GameCanvas.matchshape(5, 4));
        assertEquals(-1, GameCanvas.playfield[5][7]);
    }

    @Test
    public void unpairedOrEmptyOrOutsideTilesDoNotMatch() throws Exception {
        // 1 2 1 2 alternates and 3 3 3 is only three long, so neither matches and no cell is
        // marked.
        tiles(new int[][] {{0, 9, 1}, {0, 10, 2}, {0, 11, 1}, {0, 12, 2}, {1, 0, 3}, {1, 1, 3}, {1, 2, 3}});
        assertEquals(0, GameCanvas.matchshape(0, 9));
        assertEquals(0, GameCanvas.matchshape(1, 0));
        assertEquals(1, GameCanvas.playfield[0][9]);
        // The 4s lie along the bottom row and up column 8, but they form no line of two pairs.
        tiles(new int[][] {{6, 12, 4}, {7, 12, 4}, {8, 12, 4}, {8, 10, 4}, {8, 11, 4}});
        assertEquals(0, GameCanvas.matchshape(6, 12));
        // A line that reaches y 13, below the last row, returns 0 rather than failing.
        assertEquals(0, GameCanvas.checkdipol(8, 10, 8, 11, 8, 12, 8, 13));
    }

    @Test
    public void landingRemovesMatchesLetsTilesFallAndChains() throws Exception {
        tiles(new int[][] {{0, 11, 2}, {0, 12, 2}, {1, 12, 5}, {2, 12, 3}, {3, 12, 3}, {0, 7, 4}});
        // The block 5 1 1 lands at y 8 in column 0, above the 2 2 in rows 11 and 12, which makes 5
        // 1 1 2 2 down that column.
        GameCanvas.block.x = 0;
        GameCanvas.block.y = 8;
        GameCanvas.block.c1 = 5;
        GameCanvas.block.c2 = 1;
        GameCanvas.block.c3 = 1;
        GameCanvas.game_score = 0;
        GameCanvas.block_land();
        // 1 1 2 2 in column 0 go, 5 falls beside 5 3 3 and that row goes too; 4 falls to the bottom
        int[][] expected = new int[9][13];
        expected[0][12] = 4;
        for (int x = 0; x <= 8; x++) {
            assertEquals(java.util.Arrays.toString(expected[x]), java.util.Arrays.toString(GameCanvas.playfield[x]));
        }
        // The test expects 20 points, 10 for each of the two matches.
        assertEquals(20, GameCanvas.game_score);
        // After landing, a new block is set up at column 4, row 0.
        assertEquals(4, GameCanvas.block.x);
        assertEquals(0, GameCanvas.block.y);
    }

    @Test
    public void blockIsBlockedAtTheSidesTheBottomAndOnTiles() throws Exception {
        GameCanvas.block.x = 0;
        GameCanvas.block.y = 10;
        // At x 0 and y 10 the block's bottom cell is on row 12, so left and down are blocked but
        // right is free.
        assertNotEquals(0, GameCanvas.block_isblocked(-1, 0));
        assertNotEquals(0, GameCanvas.block_isblocked(0, 1));
        assertEquals(0, GameCanvas.block_isblocked(1, 0));
        GameCanvas.block.x = 8;
        // At x 8 the right edge blocks. A tile at (7, 12), beside the bottom cell, then blocks
        // moving left.
        assertNotEquals(0, GameCanvas.block_isblocked(1, 0));
        GameCanvas.playfield[7][12] = 1;
        assertNotEquals(0, GameCanvas.block_isblocked(-1, 0));
        GameCanvas.block.y = 9;
        // At y 9 the block spans rows 9 to 11, so moving down to rows 10 to 12 in column 8 is
        // free. The tile sits in column 7, out of its way.
        assertEquals(0, GameCanvas.block_isblocked(0, 1));
    }

    @Test
    public void scoreHeightAndNextBlockGoTogether() throws Exception {
        settings.scoreheight = 16;
        settings.shownext = -1;
        // Item 0 is score height and item 6 is next block. Setting score height 0 turns next block
        // off, and turning next block on sets the height to 16.
        GameCanvas.menu_changeitem(0, 1);
        assertEquals(0, settings.scoreheight);
        assertEquals(0, settings.shownext);
        settings.scoreheight = 7;
        GameCanvas.menu_changeitem(6, 1);
        assertEquals(-1, settings.shownext);
        assertEquals(16, settings.scoreheight);
    }

    @Test
    public void textEditsAtTheEdges() throws Exception {
        // Insert positions past either end clamp: 5 on an empty string and 9 on "ab" append, while
        // -1 prepends.
        assertEquals("a", text.insertchar("", 'a', 5));
        assertEquals("abc", text.insertchar("bc", 'a', -1));
        assertEquals("abc", text.insertchar("ab", 'c', 2));
        assertEquals("abc", text.insertchar("ab", 'c', 9));
        assertEquals("abc", text.insertchar("ac", 'b', 1));
        assertEquals("", text.removechar("", 0));
        // A position outside the string makes removechar return it unchanged.
        assertEquals("abc", text.removechar("abc", -1));
        assertEquals("abc", text.removechar("abc", 3));
        assertEquals("ac", text.removechar("abc", 1));
        assertEquals("", text.trim(""));
        assertEquals("", text.trim("   "));
        // trim removes leading and trailing spaces but keeps the inner one.
        assertEquals("a b", text.trim("  a b  "));
    }

    @Test
    public void emptyRecordsLeaveTheDefaults() throws Exception {
        // Creates the store with nine records, of which only the first and third are set, so load
        // must keep the defaults for the empty ones.
        RecordStore store = RecordStore.openRecordStore("Dipol", true);
        String[] records = {"7", "", "on", "", "", "", "", "", ""};
        for (String record : records) {
            // record.length() matches the byte count here because these strings are plain ASCII.
            store.addRecord(record.getBytes(), 0, record.length());
        }
        store.closeRecordStore();
        settings.load();
        // Score height 7 and speed indicator on, held as -1, come from records 1 and 3. The rest
        // stay at defaults, such as high score 99.
        assertEquals(7, settings.scoreheight);
        assertEquals(99, settings.highscore);
        assertEquals(-1, settings.showspeed);
        assertEquals(-1, settings.firedrop);
        assertEquals("", settings.highscorename);
        assertEquals(-1, settings.blockshade);
    }
}
