import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exercises 305-309 played through their keys: four rounds answered right from the view's own
 * task, the last one wrong, so a view that counts every answer right (or none) fails.
 */
public class GamesBTest {
    @BeforeClass
    public static void startGame() {
        GameDriver.newPlayer("BEN");
    }

    // opens the exercise in practice mode and starts its first round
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

    private static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            GameDriver.key(digits.charAt(i));
        }
    }

    private static void checkResult(View view) {
        GameDriver.sleep(1000);
        Assert.assertEquals("result screen", 2, view.screen);
        Assert.assertEquals("right answers", 4, view.right);
    }

    @Test
    public void pickTheAnswer() {
        OptionsView view = (OptionsView) open(305);
        for (int r = 0; r < 5; r++) {
            await(view, r, 0);
            GameDriver.key(48 + (r < 4 ? view.rightKey : view.rightKey % 3 + 1));
        }
        checkResult(view);
    }

    @Test
    public void replay() {
        ReplayView view = (ReplayView) open(306);
        for (int r = 0; r < 5; r++) {
            await(view, r, 4000);
            char first = view.sequence.charAt(0);
            type((r < 4 ? first : (char) ('0' + (first - '0' + 1) % 10)) + view.sequence.substring(1));
        }
        checkResult(view);
    }

    @Test
    public void countTheTeam() {
        TeamView view = (TeamView) open(307);
        for (int r = 0; r < 5; r++) {
            await(view, r, 2000);
            type(String.valueOf(r < 4 ? view.count : view.count + 1));
            GameDriver.key(-5);
        }
        checkResult(view);
    }

    @Test
    public void secretCode() {
        MissionBriefingView view = (MissionBriefingView) open(308);
        for (int r = 0; r < 5; r++) {
            await(view, r, 3000);
            type(r < 4 ? view.code : "0000");
        }
        checkResult(view);
    }

    @Test
    public void splitNumbers() {
        SplitBriefingView view = (SplitBriefingView) open(309);
        for (int r = 0; r < 5; r++) {
            await(view, r, 0);
            Assert.assertEquals(view.adds, view.first + view.second == view.target);
            GameDriver.key(view.adds == (r < 4) ? -3 : -4);
        }
        checkResult(view);
    }
}
