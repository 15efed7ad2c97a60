/*
 * Each round picks, on a random 0 or 1, either a two-digit number minus a smaller one or a small
 * multiplication, and stores the task text with its result; play gives the keys to typeNumber with
 * a limit of 3 and, when that returns true, compares the parsed entry with the result.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Mission Result: a subtraction or a multiplication; the player types the result and presses OK.
 */
public class MissionResultView extends View {
    String task;
    int result;

    public MissionResultView(MainMidlet game, byte mode) {
        super(game, mode, 313);
    }

    protected void newRound() {
        if (game.randomBetween(0, 1) == 0) {
            int a = game.randomBetween(11, 99);
            // b is below a, so the result is positive; with a = 11, b runs from 2 to 10.
            int b = game.randomBetween(2, a - 1);
            task = a + " - " + b;
            result = a - b;
        } else {
            // The largest product is 12 x 9 = 108, which fits in the three digits typeNumber
            // allows.
            int a = game.randomBetween(2, 12);
            int b = game.randomBetween(2, 9);
            task = a + " x " + b;
            result = a * b;
        }
    }

    protected void play(int keys) {
        if (typeNumber(keys, 3)) {
            answer(Integer.parseInt(entry) == result);
        }
    }

    protected void paintRound(Graphics g, int top) {
        int middle = game.screenWidth >> 1;
        game.setFont(game.fontSprites);
        game.drawText(g, task + " =", middle, top + 30, 17);
        // The underscore marks where the next digit goes.
        game.drawText(g, entry + "_", middle, top + 40 + game.fontHeight(), 17);
    }
}
