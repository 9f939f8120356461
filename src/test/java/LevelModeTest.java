import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 8: level mode from mode select through the stage intro into play; the shipped stage file
 * runs to its clear, which saves the next stage and shows its intro; out of lives the game is over
 * and mode select follows.
 */
public class LevelModeTest {

    @Test
    public void stageRunsToItsClearAndRunningOutOfLivesEndsTheGame() {
        Phone.toMainMenu();
        Phone.choose(0);
        Phone.awaitMode(30);
        assertEquals(1, Phone.get("playMode"));
        Phone.key(Phone.FIRE);
        Phone.awaitMode(88);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(43);
        Phone.awaitMode(0);
        // every record of /1.txt was read
        assertEquals(24, Phone.get("fruitsLeft"));
        // trial play stops at the start prompt; this test buys the start item to go on
        Phone.setPaid();
        Phone.play(true, false, () -> Phone.mode() == 65);
        Phone.answer(true);
        Phone.awaitMode(0);
        Phone.play(true, false, () -> Phone.mode() == 43);
        int score = (Integer) Phone.get("score");
        System.out.println("score " + score + " lives " + Phone.get("lives"));
        assertTrue(score > 0 && score % 10 == 0);
        assertEquals((byte) 1, Phone.get("stageIndex"));
        assertEquals((byte) 1, Phone.get("byt"));
        Phone.awaitMode(0);
        Phone.play(false, false, () -> (Integer) Phone.get("lives") <= 0);
        Phone.awaitMode(30);
    }
}
