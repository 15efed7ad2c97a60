import org.junit.Test;

/**
 * Exercises 310-314 played through the real keys: four rounds answered right and the last one
 * wrong must count 4 right of 5.
 */
public class GamesCTest {
    @Test
    public void trainCount() {
        TrainView view = (TrainView) GameDriver.practice(310);
        for (int r = 0; r < 5; r++) {
            // typing counts only once the three stations have gone by
            GameDriver.await(view, r, 4 * TrainView.STEP);
            GameDriver.type("" + (r < 4 ? view.aboard : view.aboard + 1));
            GameDriver.key(-5);
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void pickTheWinner() {
        WinnerView view = (WinnerView) GameDriver.practice(311);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 0);
            int[] t = view.terms;
            GameDriver.key((t[0] + t[1] > t[2] + t[3]) == r < 4 ? '4' : '6');
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void hallOfFame() {
        HallOfFameView view = (HallOfFameView) GameDriver.practice(312);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 0);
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
        GameDriver.assertFourRight(view);
    }

    @Test
    public void missionResult() {
        MissionResultView view = (MissionResultView) GameDriver.practice(313);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 0);
            GameDriver.type("" + (r < 4 ? view.result : view.result + 1));
            GameDriver.key(-5);
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void colourWords() {
        BrainExerciseView view = (BrainExerciseView) GameDriver.practice(314);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 0);
            // the arrows: left for a match, right for none
            GameDriver.key((view.word == view.colour) == r < 4 ? -3 : -4);
        }
        GameDriver.assertFourRight(view);
    }
}
