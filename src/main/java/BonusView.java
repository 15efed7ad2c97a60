import javax.microedition.lcdui.Graphics;

// Bonus Sums: three numbers 1-9 show one after another; their sum is typed and confirmed with OK.
public class BonusView extends View {
    // each number shows for 750 ms of its second, the last 250 ms step is the gap that tells two
    // equal numbers apart
    private static final int STEP = 1000, SHOW = 750;
    int[] numbers = new int[3];

    public BonusView(MainMidlet game, byte mode) {
        super(game, mode, 304);
    }

    protected void newRound() {
        for (int i = 0; i < 3; i++) {
            numbers[i] = game.randomBetween(1, 9);
        }
    }

    protected void play(int keys) {
        if (phaseTime >= 3 * STEP && typeNumber(keys, 2)) {
            answer(Integer.parseInt(entry) == numbers[0] + numbers[1] + numbers[2]);
        }
    }

    protected void paintRound(Graphics g, int top) {
        int middle = game.screenWidth >> 1;
        game.setFont(game.fontSprites);
        if (phaseTime < 3 * STEP) {
            if (phaseTime % STEP < SHOW) {
                game.drawText(g, "" + numbers[phaseTime / STEP], middle, top + 60, 17);
            }
            return;
        }
        game.drawText(g, game.getText(656), middle, top + 40, 17);
        g.setColor(0xffffff);
        g.fillRect(middle - 40, top + 50 + game.fontHeight(), 80, game.fontHeight() + 8);
        game.drawText(g, entry, middle, top + 54 + game.fontHeight(), 17);
    }
}
