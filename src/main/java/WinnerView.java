import javax.microedition.lcdui.Graphics;

/**
 * Pick the Winner: two sums side by side; 4 picks the left one, 6 the right one, whichever
 * has the bigger result.
 */
public class WinnerView extends View {
    // the two addends of the left sum, then of the right sum
    int[] terms = new int[4];

    public WinnerView(MainMidlet game, byte mode) {
        super(game, mode, 311);
    }

    protected void newRound() {
        // a tie would have no winner
        do {
            for (int i = 0; i < 4; i++) {
                terms[i] = game.randomBetween(2, 30);
            }
        } while (terms[0] + terms[1] == terms[2] + terms[3]);
    }

    protected void play(int keys) {
        boolean leftWins = terms[0] + terms[1] > terms[2] + terms[3];
        if ((keys & LEFT) != 0) {
            answer(leftWins);
        } else if ((keys & RIGHT) != 0) {
            answer(!leftWins);
        }
    }

    protected void paintRound(Graphics g, int top) {
        game.setFont(game.fontSprites);
        for (int side = 0; side < 2; side++) {
            int x = 14 + side * 110;
            g.setColor(0xffffff);
            g.fillRect(x, top + 30, 102, 70);
            g.setColor(0x404040);
            g.drawRect(x, top + 30, 102, 70);
            game.drawText(g, terms[side * 2] + "+" + terms[side * 2 + 1], x + 51, top + 50, 17);
            game.drawText(g, side == 0 ? "4" : "6", x + 51, top + 120, 17);
        }
    }
}
