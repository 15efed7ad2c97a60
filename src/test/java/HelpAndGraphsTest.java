/*
 * Reaches main menu entries through select and the -5 key, using one player made once for the
 * class. It checks help page turning, a help topic's label, and graph values built from history
 * fields set directly on the game. Each test ends back in a menu, so the next one can select
 * entries again.
 */
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How to play (main menu entry 203) and the graph pages (entry 207, menu 1500).
 */
public class HelpAndGraphsTest {
    @BeforeClass
    public static void startGame() {
        GameDriver.newPlayer("BEN");
    }

    /**
     * Every entry used here is reached by moving the cursor to it and confirming with -5.
     */
    private static void open(int entry) {
        GameDriver.select(entry);
        GameDriver.key(-5);
    }

    @Test
    public void helpTurnsPagesAndStopsAtTheLast() {
        open(203);
        GameDriver.waitFor(23);
        HelpView help = GameDriver.game.helpView;
        GameDriver.key(-4);
        Assert.assertEquals(1, help.page);
        GameDriver.key(-1);
        Assert.assertEquals(0, help.page);
        // PAGES - 1 presses of -2 from page 0 reach the last page, so the -4 after them checks
        // that turning stops there.
        for (int page = 1; page < HelpView.PAGES; page++) {
            GameDriver.key(-2);
        }
        GameDriver.key(-4);
        Assert.assertEquals(HelpView.PAGES - 1, help.page);
        GameDriver.key(-7);
        GameDriver.waitFor(9);
    }

    // Options > Help topics: the topic named Graphs opens the graphs text (703 shows text 133)
    @Test
    public void aHelpTopicShowsUnderItsOwnName() {
        MainMidlet game = GameDriver.game;
        open(208);
        open(1303);
        GameDriver.select(703);
        MenuScreen menu = game.currentScreen;
        // itemAt maps the cursor to an index into buildLabels, so the label under the cursor must
        // be text 80.
        Assert.assertEquals(game.getText(80), menu.buildLabels()[menu.itemAt(menu.cursor)]);
        GameDriver.key(-5);
        GameDriver.waitFor(49);
        // The two -7 presses leave the topic text and then the topics list; the options list
        // itself needs its back entry 1300.
        GameDriver.key(-7);
        GameDriver.waitFor(9);
        GameDriver.key(-7);
        open(1300);
        Assert.assertEquals(200, game.currentScreen.parentState());
    }

    @Test
    public void graphsShowTheHistoryByDay() {
        MainMidlet game = GameDriver.game;
        // The history is written under the game's lock, as every direct field change in these
        // tests is.
        synchronized (game) {
            game.currentDay = 89;
            game.dailyResults[0] = 80;
            game.dailyResults[1] = 45;
            game.dailyResults[89] = 20;
            // 30 in units of 12 rounds to 3
            game.dailyCorrect[89] = 30;
            game.correctCount = 7;
        }
        open(207);
        PanelManager panel = game.currentScreen.panelManager;
        // There is one value per day from 0 to currentDay 89, and days never written, like day 2,
        // show 0.
        Assert.assertEquals(90, panel.values.length);
        Assert.assertEquals(80, panel.values[0]);
        Assert.assertEquals(45, panel.values[1]);
        Assert.assertEquals(0, panel.values[2]);
        Assert.assertEquals(20, panel.values[89]);
        // 90 days are more than a screen: down scrolls, up comes back
        GameDriver.key(-2);
        Assert.assertTrue(panel.top > 0);
        GameDriver.key(-1);
        Assert.assertEquals(0, panel.top);
        // right turns to the accuracy page with the dropped days' total
        GameDriver.key(-4);
        Assert.assertEquals(3, panel.values[89]);
        // The accuracy page reads dailyCorrect, so day 0, whose result was 80, shows 0 there.
        Assert.assertEquals(0, panel.values[0]);
        Assert.assertEquals(7, panel.total);
        GameDriver.key(-7);
        // -7 drops the panel and leaves the menu on entry 207.
        Assert.assertNull(game.currentScreen.panelManager);
        Assert.assertEquals(207, game.currentScreen.currentState());
    }
}
