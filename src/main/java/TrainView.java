import javax.microedition.lcdui.Graphics;

/**
 * Train Count: the train starts with some passengers, then three stations show who gets on and
 * off, one after another; at the end the player types how many are aboard and presses OK.
 */
public class TrainView extends View {
    // ms each step (the start, then each station) stays on screen
    static final int STEP = 1200;

    int start;
    int[] on = new int[3], off = new int[3];
    int aboard;

    public TrainView(MainMidlet game, byte mode) {
        super(game, mode, 310);
    }

    protected void newRound() {
        start = game.randomBetween(3, 9);
        aboard = start;
        for (int i = 0; i < 3; i++) {
            on[i] = game.randomBetween(0, 5);
            // nobody can leave who isn't aboard
            off[i] = game.randomBetween(0, Math.min(5, aboard + on[i]));
            aboard += on[i] - off[i];
        }
    }

    protected void play(int keys) {
        // the stations are still going by
        if (phaseTime < 4 * STEP) {
            return;
        }
        if (typeNumber(keys, 2)) {
            answer(Integer.parseInt(entry) == aboard);
        }
    }

    protected void paintRound(Graphics g, int top) {
        int middle = game.screenWidth >> 1;
        int step = phaseTime / STEP;
        // the train: a carriage with windows on its rail
        g.setColor(0x3060a0);
        g.fillRect(50, top + 10, 140, 40);
        g.setColor(0xffffff);
        for (int x = 58; x < 180; x += 32) {
            g.fillRect(x, top + 18, 22, 14);
        }
        g.setColor(0x303030);
        g.fillRect(20, top + 56, 200, 3);
        g.fillArc(66, top + 46, 14, 14, 0, 360);
        g.fillArc(160, top + 46, 14, 14, 0, 360);
        top += 72;
        String big;
        if (step == 0) {
            game.drawText(g, game.getText(680), middle, top, 17);
            big = "" + start;
        } else if (step <= 3) {
            game.drawText(g, game.getText(681) + " " + step, middle, top, 17);
            big = "+" + on[step - 1] + "   -" + off[step - 1];
        } else {
            game.drawText(g, game.getText(682), middle, top, 17);
            big = entry + "_";
        }
        game.setFont(game.fontSprites);
        game.drawText(g, big, middle, top + game.fontHeight() + 20, 17);
    }
}
