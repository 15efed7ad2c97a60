/*
 * Uses the same loop as the other game tests: await round r, read the answer the view itself
 * holds, send it in rounds 0 to 3 and a value that cannot match in round 4, then require four
 * right.
 */
import org.junit.Assert;
import org.junit.Test;

/**
 * Exercises 305-309 played through their keys: four rounds answered right from the view's own
 * task, the last one wrong, so a view that counts every answer right (or none) fails.
 */
public class GamesBTest {
    @Test
    public void pickTheAnswer() {
        OptionsView view = (OptionsView) GameDriver.practice(305);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 0);
            // 48 is the code of '0', so the digit key for rightKey goes out; rightKey % 3 + 1
            // never equals a non-negative rightKey (1 gives 2, 2 gives 3, 3 gives 1).
            GameDriver.key(48 + (r < 4 ? view.rightKey : view.rightKey % 3 + 1));
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void replay() {
        ReplayView view = (ReplayView) GameDriver.practice(306);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 4000);
            char first = view.sequence.charAt(0);
            // Round 4 raises only the first digit mod 10 and keeps the length, so "4721" becomes
            // "5721" and a leading '9' becomes '0'.
            GameDriver.type((r < 4 ? first : (char) ('0' + (first - '0' + 1) % 10)) + view.sequence.substring(1));
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void countTheTeam() {
        TeamView view = (TeamView) GameDriver.practice(307);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 2000);
            GameDriver.type(String.valueOf(r < 4 ? view.count : view.count + 1));
            GameDriver.key(-5);
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void secretCode() {
        MissionBriefingView view = (MissionBriefingView) GameDriver.practice(308);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 3000);
            GameDriver.type(r < 4 ? view.code : "0000");
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void splitNumbers() {
        SplitBriefingView view = (SplitBriefingView) GameDriver.practice(309);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 0);
            // Checks that the view's own adds flag agrees with its numbers before the key choice
            // relies on it.
            Assert.assertEquals(view.adds, view.first + view.second == view.target);
            // -3 goes out when adds agrees with r < 4, so a true sum sends -3 in rounds 0 to 3 and
            // -4 in round 4.
            GameDriver.key(view.adds == (r < 4) ? -3 : -4);
        }
        GameDriver.assertFourRight(view);
    }
}
