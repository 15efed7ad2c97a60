import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exercises 310-314 played through the real keys: four rounds answered right and the last one
 * wrong must count 4 right of 5.
 */
public class GamesCTest {
    @BeforeClass
    public static void player() {
        GameDriver.newPlayer("BEN");
    }

    // opens the exercise in practice and starts its first round
    private static View open(int id) {
        GameDriver.practice(id);
        GameDriver.key(-5);
        return GameDriver.game.activeView;
    }

    // waits until round r has begun and had a frame (r == 5: the result shows)
    private static void waitRound(View view, int r) {
        long end = System.currentTimeMillis() + 15000;
        while ((view.round != r || view.phaseTime == 0) && System.currentTimeMillis() < end) {
            GameDriver.sleep(50);
        }
        Assert.assertEquals("round", r, view.round);
    }

    private static void type(int number) {
        String digits = "" + number;
        for (int i = 0; i < digits.length(); i++) {
            GameDriver.key(digits.charAt(i));
        }
        GameDriver.key(-5);
    }

    private static void checkResult(View view) {
        waitRound(view, 5);
        Assert.assertEquals(4, view.right);
    }

    @Test
    public void trainCount() {
        TrainView view = (TrainView) open(310);
        for (int r = 0; r < 5; r++) {
            waitRound(view, r);
            // typing counts only once the three stations have gone by
            while (view.phaseTime < 4 * TrainView.STEP) {
                GameDriver.sleep(50);
            }
            type(r < 4 ? view.aboard : view.aboard + 1);
        }
        checkResult(view);
    }

    @Test
    public void pickTheWinner() {
        WinnerView view = (WinnerView) open(311);
        for (int r = 0; r < 5; r++) {
            waitRound(view, r);
            int[] t = view.terms;
            GameDriver.key((t[0] + t[1] > t[2] + t[3]) == r < 4 ? '4' : '6');
        }
        checkResult(view);
    }

    @Test
    public void hallOfFame() {
        HallOfFameView view = (HallOfFameView) open(312);
        for (int r = 0; r < 5; r++) {
            waitRound(view, r);
            // the last round starts with the biggest number, which is out of order
            for (int k = r < 4 ? 0 : 3; k < 4; k++) {
                int key = 0;
                for (int i = 0; i < 4; i++) {
                    int smaller = 0;
                    for (int j = 0; j < 4; j++) {
                        smaller += view.values[j] < view.values[i] ? 1 : 0;
                    }
                    key = smaller == k ? i : key;
                }
                GameDriver.key('1' + key);
            }
        }
        checkResult(view);
    }

    @Test
    public void missionResult() {
        MissionResultView view = (MissionResultView) open(313);
        for (int r = 0; r < 5; r++) {
            waitRound(view, r);
            type(r < 4 ? view.result : view.result + 1);
        }
        checkResult(view);
    }

    @Test
    public void colourWords() {
        BrainExerciseView view = (BrainExerciseView) open(314);
        for (int r = 0; r < 5; r++) {
            waitRound(view, r);
            // the arrows: left for a match, right for none
            GameDriver.key((view.word == view.colour) == r < 4 ? -3 : -4);
        }
        checkResult(view);
    }
}
