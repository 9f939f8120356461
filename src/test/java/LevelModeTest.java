import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level mode from mode select through the stage intro into play; the shipped stage file runs to its
 * clear, which saves the next stage and shows its intro; out of lives the game is over and mode
 * select follows.
 */
public class LevelModeTest {

    @Test
    public void stageRunsToItsClearAndRunningOutOfLivesEndsTheGame() {
        Phone.toMainMenu();
        Phone.startLevel();
        // every record of /1.txt was read, the first as written, and a zero delay ends the table
        assertEquals(24, Phone.get("fruitsLeft"));
        assertEquals(0, ((int[]) Phone.get("waveKind"))[0]);
        assertEquals(40, ((int[]) Phone.get("waveDelay"))[0]);
        assertEquals(15, ((int[]) Phone.get("waveSpeed"))[0]);
        assertEquals(15, ((int[]) Phone.get("waveAltChance"))[1]);
        assertEquals(2, ((int[]) Phone.get("waveAltKind"))[1]);
        assertEquals(0, ((int[]) Phone.get("waveDelay"))[24]);
        // trial play stops at the start prompt; this test buys the start item to go on
        Phone.clearStage();
        int score = (Integer) Phone.get("score");
        assertTrue(score > 0 && score % 10 == 0);
        assertEquals((byte) 1, Phone.get("stageIndex"));
        assertEquals((byte) 1, Phone.get("savedStage"));
        Phone.awaitMode(0);
        Phone.play(false, false, () -> (Integer) Phone.get("lives") <= 0);
        Phone.awaitMode(30);
    }
}
