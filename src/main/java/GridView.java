import javax.microedition.lcdui.Graphics;

// Grid Memory: three cells of a 3x3 grid light for 2 s, then their keypad digits are typed in any order.
public class GridView extends View {
    private static final int SHOW = 2000, CELL = 44;
    // bit n set: cell n (key n + 1) is lit; found holds the cells typed so far
    int cells;
    private int found;

    public GridView(MainMidlet game, byte mode) {
        super(game, mode, 301);
    }

    protected void newRound() {
        int[] pick = (int[]) game.shuffle(9, 2, 3);
        cells = 1 << pick[0] | 1 << pick[1] | 1 << pick[2];
        found = 0;
    }

    protected void play(int keys) {
        int digit = digitOf(keys);
        if (phaseTime < SHOW || digit < 1) {
            return;
        }
        int bit = 1 << digit - 1;
        if ((cells & bit) == 0) {
            answer(false);
        } else if ((found & bit) == 0) {
            // a cell typed twice neither counts nor fails
            entry += digit;
            found |= bit;
            if (found == cells) {
                answer(true);
            }
        }
    }

    protected void paintRound(Graphics g, int top) {
        int left = (game.screenWidth - 3 * CELL) >> 1;
        // while shown the lit cells, afterwards the ones found
        int marked = phaseTime < SHOW ? cells : found;
        game.setFont(game.menuSprites);
        for (int n = 0; n < 9; n++) {
            int x = left + n % 3 * CELL;
            int y = top + 10 + n / 3 * CELL;
            g.setColor((marked & 1 << n) != 0 ? 0xf0c020 : 0xffffff);
            g.fillRect(x, y, CELL - 4, CELL - 4);
            g.setColor(0x404040);
            g.drawRect(x, y, CELL - 4, CELL - 4);
            game.drawText(g, "" + (n + 1), x + 3, y + 2, 20);
        }
        if (phaseTime >= SHOW) {
            game.setFont(game.fontSprites);
            game.drawText(g, entry, game.screenWidth >> 1, top + 20 + 3 * CELL, 17);
        }
    }
}
