import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Score mode, bought through its prompts, loops jifei.txt until a bomb ends the round; a top-five
 * score shows the new record and name entry, which left soft saves; a round with no record, when no
 * lives are left, goes back to the main menu.
 */
public class ScoreModeTest {

    private static int score() {
        return (Integer) Phone.get("score");
    }

    @Test
    public void aBombEndsTheRoundAndARecordTakesAName() {
        Phone.toMainMenu();
        Phone.startBoughtMode(Phone.LEFT, 71);
        assertEquals(0, Phone.get("playMode"));
        Phone.play(true, false, () -> score() > 60);
        Phone.play(true, true, () -> (Boolean) Phone.get("gameEnded"));
        assertTrue((Integer) Phone.get("lives") <= 0);
        int score = score();
        assertTrue(score > 0);
        Phone.awaitMode(23);
        assertEquals(0, Phone.get("rankRow"));
        assertEquals(true, Phone.get("editingName"));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT_SOFT);
        Phone.awaitMode(7);
        assertEquals(score, ((int[]) Phone.get("scoreRecords"))[0]);
        assertArrayEquals(new int[] { 25, 1, 0 }, ((int[][]) Phone.get("scoreNames"))[0]);

        Phone.choose(0);
        Phone.awaitMode(30);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(88);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(0);
        Phone.play(false, false, () -> (Integer) Phone.get("lives") <= 0);
        assertEquals(false, Phone.get("gameEnded"));
        Phone.awaitMode(7);
        assertEquals(-1, Phone.get("rankRow"));
    }
}
