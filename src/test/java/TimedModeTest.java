import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Timed mode, bought through its prompts, runs a two-minute clock that stands still in the in-game
 * menu; at 0 the record and name entry follow in the timed table.
 */
public class TimedModeTest {

    private static long timeLeft() {
        return (Long) Phone.get("timeLeft");
    }

    @Test
    public void theClockStopsInTheMenuAndItsEndTakesARecord() {
        Phone.toMainMenu();
        Phone.startBoughtMode(Phone.RIGHT, 72);
        assertEquals(2, Phone.get("playMode"));
        Phone.await("the clock", () -> !(Boolean) Phone.get("introPlaying") && timeLeft() < 119000);
        // a round left from the in-game menu keeps its clock pause out of the next round
        Phone.leavePlay();
        Phone.choose(0);
        Phone.awaitMode(30);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(0);
        Phone.await("the clock", () -> !(Boolean) Phone.get("introPlaying") && timeLeft() < 119000);
        Phone.key(Phone.LEFT_SOFT);
        Phone.awaitMode(3);
        long left = timeLeft();
        Phone.pause(2000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.awaitMode(0);
        Phone.pause(300);
        assertTrue(timeLeft() > left - 1000 && timeLeft() <= left);
        Phone.play(true, false, () -> timeLeft() <= 0);
        int score = (Integer) Phone.get("score");
        assertTrue(score > 0);
        Phone.awaitMode(23);
        assertEquals(1, Phone.get("rankTab"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.awaitMode(7);
        assertEquals(score, ((int[]) Phone.get("timedRecords"))[0]);
    }
}
