/*
 * Fills progress, purchases and both tables, restarts the game and checks that each is read back;
 * then it shortens the stored progress record and checks that loadProgress rebuilds it. The helper
 * buy presses LEFT a number of times, fires, expects a given prompt mode and answers yes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Progress, both tables and the three unlock items survive a restart of the MIDlet; and a damaged
 * progress store is replaced.
 */
public class SavedDataTest {

    @BeforeClass
    public static void start() {
        Phone.toMainMenu();
    }

    /**
     * With moves at 0, FIRE acts on the entry that is already selected.
     */
    private static void buy(int moves, int prompt) {
        Phone.keys(Phone.LEFT, moves);
        Phone.key(Phone.FIRE);
        assertEquals(prompt, Phone.mode());
        Phone.answer(true);
    }

    @Test
    public void progressTablesAndItemsSurviveARestart() {
        // Called before any prompt is answered, so that the yes answers given in buy count as
        // paid.
        Phone.setPaid();
        Phone.choose(0);
        Phone.awaitMode(30);
        // Three purchases, each of which must open its own prompt mode (65, 71, 72) before it is
        // answered.
        buy(1, 65);
        buy(0, 71);
        Phone.key(Phone.RIGHT_SOFT);
        buy(1, 72);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(88, Phone.mode());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.mode());
        // The records are inserted directly rather than earned in play; the game is then left
        // through menu entry 7 and left soft before the restart.
        Phone.call("insertScoreRecord", 120);
        Phone.call("insertTimedRecord", 340);
        Phone.choose(7);
        Phone.key(Phone.LEFT_SOFT);

        // Everything asserted after this point is read back from what was stored before the
        // restart.
        Phone.restart();
        Phone.passStartScreens();
        assertEquals(false, Phone.get("saveEmpty"));
        assertEquals(120, ((int[]) Phone.get("scoreRecords"))[0]);
        assertEquals(340, ((int[]) Phone.get("timedRecords"))[0]);
        assertTrue(ActivationTest.unlocked("game_start"));
        assertTrue(ActivationTest.unlocked("game_tiaoZhan"));
        assertTrue(ActivationTest.unlocked("game_buyQQ"));
        Phone.choose(0);
        Phone.awaitMode(30);
        // The same left-and-fire path reaches mode 88 again with no prompt in between.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(88, Phone.mode());
    }

    @Test
    public void aDamagedProgressStoreIsReplaced() throws Exception {
        // setRecord needs record 1 to exist already. Two bytes are far shorter than the 162-byte
        // record that loadProgress writes back after it resets saveEmpty and savedStage.
        RecordStore store = RecordStore.openRecordStore("jilua", true);
        store.setRecord(1, new byte[] { 0, 3 }, 0, 2);
        store.closeRecordStore();
        Phone.call("loadProgress");
        assertEquals(true, Phone.get("saveEmpty"));
        assertEquals((byte) 0, Phone.get("savedStage"));
        store = RecordStore.openRecordStore("jilua", false);
        assertEquals(162, store.getRecord(1).length);
        store.closeRecordStore();
    }
}
