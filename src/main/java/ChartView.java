import javax.microedition.lcdui.Graphics;

// Chart Reading: four numbered bars of random heights; the number of the tallest answers.
public class ChartView extends View {
    private static final int STEP = 14;
    // bar heights in steps of STEP, all different so one bar is the tallest
    int[] heights;

    public ChartView(MainMidlet game, byte mode) {
        super(game, mode, 303);
    }

    protected void newRound() {
        heights = (int[]) game.shuffle(9, 2, 4);
    }

    protected void play(int keys) {
        int digit = digitOf(keys);
        if (digit < 1 || digit > 4) {
            return;
        }
        boolean tallest = true;
        for (int i = 0; i < 4; i++) {
            tallest &= heights[i] <= heights[digit - 1];
        }
        answer(tallest);
    }

    protected void paintRound(Graphics g, int top) {
        int base = top + 20 + 10 * STEP;
        g.setColor(0x404040);
        g.drawLine(20, base, 220, base);
        game.setFont(game.menuSprites);
        for (int i = 0; i < 4; i++) {
            int x = 32 + i * 50;
            int h = (heights[i] + 1) * STEP;
            g.setColor(0x3070c0);
            g.fillRect(x, base - h, 28, h);
            game.drawText(g, "" + (i + 1), x + 14, base + 4, 17);
        }
    }
}
