import javax.microedition.lcdui.Graphics;

// a sum with three numbered options; the key of the right option answers
public class OptionsView extends View {
    // the wrong options lie close to the sum so that a guess from its size doesn't work
    private static final int[] OFFSETS = {-3, -2, -1, 1, 2, 3};

    int a, b;
    int[] options = new int[3];
    // 1 to 3, the key of the right option
    int rightKey;

    public OptionsView(MainMidlet game, byte mode) {
        super(game, mode, 305);
    }

    protected void newRound() {
        // from 2 up, so the sum minus 3 still gives a positive option
        a = game.randomBetween(2, 20);
        b = game.randomBetween(2, 20);
        rightKey = game.randomBetween(1, 3);
        int[] wrong = (int[]) game.shuffle(OFFSETS.length, 2, 2);
        int next = 0;
        for (int i = 0; i < 3; i++) {
            options[i] = a + b + (i + 1 == rightKey ? 0 : OFFSETS[wrong[next++]]);
        }
    }

    protected void play(int keys) {
        int digit = digitOf(keys);
        if (digit >= 1 && digit <= 3) {
            answer(digit == rightKey);
        }
    }

    protected void paintRound(Graphics g, int top) {
        game.setFont(game.fontSprites);
        game.drawText(g, a + " + " + b + " = ?", game.screenWidth >> 1, top + 30, 17);
        for (int i = 0; i < 3; i++) {
            int x = 20 + i * 70;
            g.setColor(0x404040);
            g.drawRect(x, top + 110, 60, 44);
            game.setFont(game.menuSprites);
            game.drawText(g, String.valueOf(i + 1), x + 30, top + 90, 17);
            game.setFont(game.fontSprites);
            game.drawText(g, String.valueOf(options[i]), x + 30, top + 120, 17);
        }
    }
}
