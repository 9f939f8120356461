import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start, score-mode and timed-mode prompts show the billing dialog; unpaid answers go where
 * enterNextState says, a paid one stores the item unlocked and goes on.
 */
public class ActivationTest {

    static boolean unlocked(String item) {
        return (Boolean) Phone.callOn(Phone.get(item), "isUnlocked");
    }

    @Test
    public void promptsAnswerUnpaidToTheirReturnAndPaidToTheItem() {
        Phone.toMainMenu();
        assertFalse(unlocked("game_start"));
        Phone.choose(0);
        Phone.awaitMode(30);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(65, Phone.mode());
        Phone.answer(false);
        Phone.await("the game's screen", () -> Phone.current() == Phone.game);
        assertEquals(30, Phone.mode());
        Phone.key(Phone.FIRE);
        Phone.answer(true);
        assertEquals(30, Phone.mode());
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(65, Phone.mode());
        Phone.answer(false);
        Phone.keys(Phone.RIGHT, 2);
        assertEquals(1, Phone.get("playMode"));
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(0);
        // trial play: the start prompt after 300 passes; unpaid, the round ends in the main menu
        Phone.play(true, false, () -> Phone.mode() == 65);
        Phone.answer(true);
        Phone.awaitMode(7);
        assertEquals(false, Phone.get("hCont"));
        Phone.choose(0);
        assertEquals(65, Phone.mode());
        Phone.answer(false);
        assertEquals(7, Phone.mode());

        Phone.setPaid();
        Phone.choose(0);
        Phone.answer(true);
        assertTrue(unlocked("game_start"));
        assertEquals(30, Phone.mode());
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(71, Phone.mode());
        Phone.answer(false);
        assertEquals(30, Phone.mode());
        assertFalse(unlocked("game_tiaoZhan"));
        Phone.key(Phone.FIRE);
        Phone.answer(true);
        assertTrue(unlocked("game_tiaoZhan"));
        assertEquals(88, Phone.mode());
    }
}
