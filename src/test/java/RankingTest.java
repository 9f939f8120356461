/*
 * Drives the running game through the Phone helper and checks two things: that menu entry 4 opens
 * mode 23, where up and down change rankTab between the two tables and right soft returns to mode
 * 7; and that insertScoreRecord and insertTimedRecord, called by name, return the row they filled
 * or -1. The arrays fetched with get are the game's live arrays, so later inserts show up in them
 * without another fetch.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two top-five tables, up and down switch, right soft back; and the rules of inserting a result
 * into a table.
 */
public class RankingTest {

    /**
     * Runs once for both tests, so the rows the second test expects depend on the score table the
     * helper leaves behind.
     */
    @BeforeClass
    public static void start() {
        Phone.toMainMenu();
    }

    @Test
    public void rankingSwitchesTablesAndGoesBack() {
        Phone.choose(4);
        Phone.awaitMode(23);
        assertEquals(0, Phone.get("rankTab"));
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.get("rankTab"));
        Phone.key(Phone.UP);
        assertEquals(0, Phone.get("rankTab"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.mode());
    }

    @Test
    public void recordsGoInHighestFirstTiesBelowAndTheLastRowDrops() {
        int[] table = (int[]) Phone.get("scoreRecords");
        int[][] names = (int[][]) Phone.get("scoreNames");
        assertEquals(0, Phone.call("insertScoreRecord", 300));
        // A name written into row 0 before 500 arrives shows that an insert above a row moves its
        // name down with it and gives the new row a zeroed name.
        names[0] = new int[] { 1, 2, 3 };
        assertEquals(0, Phone.call("insertScoreRecord", 500));
        assertArrayEquals(new int[] { 1, 2, 3 }, names[1]);
        assertArrayEquals(new int[] { 0, 0, 0 }, names[0]);
        // The second 300 returns row 2, not 1: a tie goes below the existing equal score.
        assertEquals(2, Phone.call("insertScoreRecord", 300));
        assertEquals(3, Phone.call("insertScoreRecord", 200));
        assertEquals(4, Phone.call("insertScoreRecord", 100));
        // With 500, 300, 300, 200, 100 in the table, 150 beats only 100, takes row 4 and pushes
        // 100 off the end.
        assertEquals(4, Phone.call("insertScoreRecord", 150));
        assertArrayEquals(new int[] { 500, 300, 300, 200, 150 }, table);
        // 150 now ties the last row and 0 is lower; since ties go below and there is no sixth row,
        // both return -1 and change nothing.
        assertEquals(-1, Phone.call("insertScoreRecord", 150));
        assertEquals(-1, Phone.call("insertScoreRecord", 0));
        assertArrayEquals(new int[] { 500, 300, 300, 200, 150 }, table);
        // the timed table is the other one
        assertEquals(0, Phone.call("insertTimedRecord", 90));
        assertEquals(90, ((int[]) Phone.get("timedRecords"))[0]);
        // Row 0 of the score array is still 500, so the timed insert wrote only to its own array.
        assertEquals(500, table[0]);
    }
}
