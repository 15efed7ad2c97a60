/*
 * Builds a slot's saved parts 0 to 2 in memory with its start hour moved back, writes them, then
 * loads the slot through selectSlot. The tests check the day number, the moved history and the
 * state that loading yields.
 */
import org.junit.Assert;
import org.junit.Test;

// slot records prepared as an older session would have left them, then loaded the title screen's way
public class SlotTest {
    private void prepare(MainMidlet game, int slot, String name, int hoursBack) {
        game.playerNames[slot] = name;
        game.currentSlot = slot;
        game.resetSave(0);
        game.resetSave(1);
        game.resetSave(2);
        // Moving startHour back by hoursBack makes the slot look that many hours old, so 24 gives
        // day 1.
        game.startHour -= hoursBack;
    }

    private void load(MainMidlet game, int slot) {
        // The parts are written before selectSlot so that it loads these prepared values.
        game.saveSlot(0, slot);
        game.saveSlot(1, slot);
        game.saveSlot(2, slot);
        game.menuIndex = slot;
        game.selectSlot(0x10);
    }

    @Test
    public void aPlayerMadeYesterdayIsOnDayOne() {
        MainMidlet game = GameDriver.newPlayer("BEN");
        synchronized (game) {
            prepare(game, 1, "ANN", 24);
            load(game, 1);
        }
        Assert.assertEquals(1, game.currentDay);
        Assert.assertEquals(25, MainMidlet.state);
    }

    @Test
    public void aHundredDaysOldHistoryMovesSoTodayIsDay89() {
        MainMidlet game = GameDriver.newPlayer("BEN");
        synchronized (game) {
            prepare(game, 2, "EVA", 24 * 100);
            game.dailyResults[20] = 55;
            game.dailyResults[5] = 33;
            // a dropped day's 24 counts 2, added to the total of an earlier drop
            game.dailyCorrect[0] = 24;
            game.correctCount = 7;
            load(game, 2);
        }
        Assert.assertEquals(9, game.correctCount);
        // 100 days overshoot day 89 by 11, so the history shifts by 11: index 20 moves to 9, index
        // 5 drops out, today's index 89 is empty and statDays becomes 11.
        Assert.assertEquals(89, game.currentDay);
        Assert.assertEquals(55, game.dailyResults[9]);
        Assert.assertEquals(0, game.dailyResults[89]);
        Assert.assertEquals(11, game.statDays);
    }

    @Test
    public void aClockSetBackShowsTheWarningWhoseLeftKeyStartsAfresh() {
        MainMidlet game = GameDriver.newPlayer("BEN");
        synchronized (game) {
            prepare(game, 1, "ANN", 24 * 5);
            game.nowMillis += 48 * 3600000L;
            load(game, 1);
        }
        Assert.assertEquals(17, MainMidlet.state);
        // -6 at warning state 17 starts afresh at day 0 in state 25.
        GameDriver.key(-6);
        GameDriver.waitFor(25);
        Assert.assertEquals(0, game.currentDay);
    }
}
