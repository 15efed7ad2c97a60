/*
 * Each test casts the view from GameDriver.practice to its game's type. For rounds 0 to 4 it
 * awaits round r before reading that round's public fields, then turns them into keys or typed
 * text. The choice is inverted only when r is 4, and assertFourRight ends every test.
 */
import org.junit.Test;

/**
 * Exercises 300-304 played through their keys: four rounds answered right from the view's own
 * task, the last one wrong, so a view that counts every answer right (or none) fails.
 */
public class GamesATest {
    @Test
    public void quickStart() {
        StartView view = (StartView) GameDriver.practice(300);
        for (int r = 0; r < 5; r++) {
            // the last round presses before GO; wait is read once round r is made
            GameDriver.await(view, r, 0);
            GameDriver.await(view, r, r < 4 ? view.wait : 0);
            // The same '5' key goes out in every round, so only its timing against view.wait
            // decides right or wrong.
            GameDriver.key('5');
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void gridMemory() {
        GridView view = (GridView) GameDriver.practice(301);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 2000);
            for (int n = 0; n < 9; n++) {
                // Parsed as ((cells & bit n) != 0) == (r < 4): rounds 0 to 3 press every lit cell
                // and round 4 presses unlit ones, so cells 0b101 gives '1' and '3', or '2' in the
                // last round.
                if ((view.cells & 1 << n) != 0 == r < 4) {
                    GameDriver.key('1' + n);
                    // One wrong press is enough for round 4, so the scan stops after it.
                    if (r == 4) {
                        break;
                    }
                }
            }
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void slotCompare() {
        SlotView view = (SlotView) GameDriver.practice(302);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 0);
            // Key -3 goes out when slot 0 is larger in rounds 0 to 3, else -4; round 4 swaps them,
            // so slots {7, 2} send -3, or -4 in the last round.
            GameDriver.key(view.slots[0] > view.slots[1] == r < 4 ? -3 : -4);
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void chartReading() {
        ChartView view = (ChartView) GameDriver.practice(303);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 0);
            int tallest = 0;
            for (int i = 1; i < 4; i++) {
                // Strict > keeps the lowest index on a tie: heights {2, 5, 5, 1} give tallest 1
                // and key '2', while round 4 sends the next bar, '3', with index 3 wrapping to 0.
                tallest = view.heights[i] > view.heights[tallest] ? i : tallest;
            }
            GameDriver.key('1' + (r < 4 ? tallest : (tallest + 1) % 4));
        }
        GameDriver.assertFourRight(view);
    }

    @Test
    public void bonusSums() {
        BonusView view = (BonusView) GameDriver.practice(304);
        for (int r = 0; r < 5; r++) {
            GameDriver.await(view, r, 3000);
            // Round 4 adds 1 to the true sum, so numbers {3, 4, 5} type "12", or "13" in the last
            // round.
            String sum = String.valueOf(view.numbers[0] + view.numbers[1] + view.numbers[2] + (r < 4 ? 0 : 1));
            GameDriver.type(sum);
            GameDriver.key(-5);
        }
        GameDriver.assertFourRight(view);
    }
}
