import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The daily check from the main menu (entry 201, one down from 200). Names fix the order: quitting
 * records nothing, so the check can still be opened for the full run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DailyCheckTest {
    @BeforeClass
    public static void startGame() {
        GameDriver.newPlayer("BEN");
    }

    private static void confirm201() {
        GameDriver.select(201);
        GameDriver.key(-5);
    }

    // opens the check on the sums game (309), answered with left/right from its own numbers
    private static MenuView open() {
        synchronized (GameDriver.game) {
            GameDriver.game.checkGameId = 309;
        }
        confirm201();
        GameDriver.waitFor(16);
        return GameDriver.game.menuView;
    }

    @Test
    public void aQuitRecordsNothing() {
        open();
        GameDriver.key(-5);
        GameDriver.key(-7);
        GameDriver.waitFor(45);
        GameDriver.key(-2);
        GameDriver.key(-5);
        GameDriver.waitFor(9);
        MainMidlet game = GameDriver.game;
        Assert.assertEquals(0, game.dailyResults[game.currentDay]);
        Assert.assertEquals(0, game.getPlayedInfo(2));
    }

    @Test
    public void bRunRecordsResult() {
        SplitBriefingView task = (SplitBriefingView) open().task;
        MainMidlet game = GameDriver.game;
        GameDriver.key(-5);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(task, r, 0);
            GameDriver.key(task.adds ? -3 : -4);
        }
        GameDriver.sleep(1000);
        // all right well within the time is the best result; read back from the saved records
        synchronized (game) {
            game.loadSlot(1, game.currentSlot);
            game.loadSlot(2, game.currentSlot);
        }
        Assert.assertEquals(20, game.dailyResults[game.currentDay]);
        Assert.assertEquals(1, game.getPlayedInfo(2));
        GameDriver.key(-5);
        GameDriver.waitFor(9);
    }
}
