import javax.microedition.lcdui.Graphics;

// four digits flash one by one, then the player types them back in order
public class ReplayView extends View {
    // each digit shows for 750 ms of its second; the gap keeps two equal digits apart
    private static final int STEP = 1000, SHOWN = 750;

    String sequence;

    public ReplayView(MainMidlet game, byte mode) {
        super(game, mode, 306);
    }

    protected void newRound() {
        sequence = "";
        for (int i = 0; i < 4; i++) {
            sequence += game.randomBetween(0, 9);
        }
    }

    protected void play(int keys) {
        // keys during the flashes don't count
        if (phaseTime < 4 * STEP) {
            return;
        }
        typeNumber(keys, 4);
        if (entry.length() == 4) {
            answer(entry.equals(sequence));
        }
    }

    protected void paintRound(Graphics g, int top) {
        int middle = game.screenWidth >> 1;
        int step = phaseTime / STEP;
        game.setFont(game.menuSprites);
        game.drawText(g, game.getText(step < 4 ? 664 : 665), middle, top + 10, 17);
        g.setColor(0x404040);
        g.drawRect(middle - 40, top + 50, 80, 60);
        game.setFont(game.fontSprites);
        if (step >= 4) {
            game.drawText(g, entry, middle, top + 70, 17);
        } else if (phaseTime % STEP < SHOWN) {
            game.drawText(g, sequence.substring(step, step + 1), middle, top + 70, 17);
        }
    }
}
