import javax.microedition.lcdui.Graphics;

/**
 * Hall of Fame: four different numbers on the keys 1-4; the player presses the keys from the
 * smallest number to the biggest. A press out of order ends the round as wrong.
 */
public class HallOfFameView extends View {
    int[] values;
    // the last number pressed in order, and how many are pressed
    int last, done;

    public HallOfFameView(MainMidlet game, byte mode) {
        super(game, mode, 312);
    }

    protected void newRound() {
        values = (int[]) game.shuffle(90, 2, 4);
        for (int i = 0; i < 4; i++) {
            values[i] += 10;
        }
        last = 0;
        done = 0;
    }

    protected void play(int keys) {
        int key = digitOf(keys);
        if (key < 1 || key > 4) {
            return;
        }
        int value = values[key - 1];
        boolean inOrder = value > last;
        for (int i = 0; i < 4; i++) {
            // a smaller number still waiting means this one came too early
            if (values[i] > last && values[i] < value) {
                inOrder = false;
            }
        }
        if (!inOrder) {
            answer(false);
        } else {
            last = value;
            if (++done == 4) {
                answer(true);
            }
        }
    }

    protected void paintRound(Graphics g, int top) {
        for (int i = 0; i < 4; i++) {
            int x = 14 + i % 2 * 110, y = top + 10 + i / 2 * 80;
            // pressed numbers fade out
            g.setColor(values[i] <= last ? 0xc0c0c0 : 0xffffff);
            g.fillRect(x, y, 102, 70);
            g.setColor(0x404040);
            g.drawRect(x, y, 102, 70);
            game.setFont(game.menuSprites);
            game.drawText(g, "" + (i + 1), x + 6, y + 4, 20);
            game.setFont(game.fontSprites);
            game.drawText(g, "" + values[i], x + 51, y + 24, 17);
        }
    }
}
