import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exercises 300-304 played through their keys: four rounds answered right from the view's own
 * task, the last one wrong, so a view that counts every answer right (or none) fails.
 */
public class GamesATest {
    @BeforeClass
    public static void startGame() {
        GameDriver.start();
        GameDriver.waitFor(2);
    }

    private static View open(int id) {
        GameDriver.practice(id);
        GameDriver.key(-5);
        return GameDriver.game.activeView;
    }

    // waits, under the game's lock so a round is never seen half made, until round r has shown for ms
    private static void await(View view, int r, int ms) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            synchronized (GameDriver.game) {
                if (view.screen == 1 && view.round == r && view.phaseTime >= ms) {
                    return;
                }
            }
            GameDriver.sleep(50);
        }
        Assert.fail("round " + r + " did not come");
    }

    private static void checkResult(View view) {
        GameDriver.sleep(1000);
        Assert.assertEquals("result screen", 2, view.screen);
        Assert.assertEquals("right answers", 4, view.right);
    }

    @Test
    public void quickStart() {
        StartView view = (StartView) open(300);
        for (int r = 0; r < 5; r++) {
            // the last round presses before GO
            await(view, r, r < 4 ? view.wait : 0);
            GameDriver.key('5');
        }
        checkResult(view);
    }

    @Test
    public void gridMemory() {
        GridView view = (GridView) open(301);
        for (int r = 0; r < 5; r++) {
            await(view, r, 2000);
            for (int n = 0; n < 9; n++) {
                if ((view.cells & 1 << n) != 0 == r < 4) {
                    GameDriver.key('1' + n);
                    if (r == 4) {
                        break;
                    }
                }
            }
        }
        checkResult(view);
    }

    @Test
    public void slotCompare() {
        SlotView view = (SlotView) open(302);
        for (int r = 0; r < 5; r++) {
            await(view, r, 0);
            GameDriver.key(view.slots[0] > view.slots[1] == r < 4 ? -3 : -4);
        }
        checkResult(view);
    }

    @Test
    public void chartReading() {
        ChartView view = (ChartView) open(303);
        for (int r = 0; r < 5; r++) {
            await(view, r, 0);
            int tallest = 0;
            for (int i = 1; i < 4; i++) {
                tallest = view.heights[i] > view.heights[tallest] ? i : tallest;
            }
            GameDriver.key('1' + (r < 4 ? tallest : (tallest + 1) % 4));
        }
        checkResult(view);
    }

    @Test
    public void bonusSums() {
        BonusView view = (BonusView) open(304);
        for (int r = 0; r < 5; r++) {
            await(view, r, 3000);
            String sum = String.valueOf(view.numbers[0] + view.numbers[1] + view.numbers[2] + (r < 4 ? 0 : 1));
            for (int i = 0; i < sum.length(); i++) {
                GameDriver.key(sum.charAt(i));
            }
            GameDriver.key(-5);
        }
        checkResult(view);
    }
}
