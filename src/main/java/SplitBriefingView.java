import javax.microedition.lcdui.Graphics;

// a target and two numbers: 4 when the two add up to the target, 6 when not
public class SplitBriefingView extends View {
    int target, first, second;
    boolean adds;

    public SplitBriefingView(MainMidlet game, byte mode) {
        super(game, mode, 309);
    }

    protected void newRound() {
        target = game.randomBetween(5, 18);
        first = game.randomBetween(1, target - 1);
        second = target - first;
        adds = game.randomBetween(0, 1) == 0;
        if (!adds) {
            // a near miss, so the sum has to be worked out; the second number stays above 0
            int miss = game.randomBetween(1, 3);
            second += second > miss && game.randomBetween(0, 1) == 0 ? -miss : miss;
        }
    }

    protected void play(int keys) {
        if ((keys & (LEFT | RIGHT)) != 0) {
            answer(((keys & LEFT) != 0) == adds);
        }
    }

    protected void paintRound(Graphics g, int top) {
        int middle = game.screenWidth >> 1;
        game.setFont(game.menuSprites);
        game.drawText(g, game.getText(676), middle, top + 10, 17);
        game.setFont(game.fontSprites);
        game.drawText(g, String.valueOf(target), middle, top + 30, 17);
        g.setColor(0x404040);
        g.drawRect(middle - 80, top + 80, 60, 44);
        g.drawRect(middle + 20, top + 80, 60, 44);
        game.drawText(g, String.valueOf(first), middle - 50, top + 90, 17);
        game.drawText(g, String.valueOf(second), middle + 50, top + 90, 17);
        game.setFont(game.menuSprites);
        game.drawText(g, "4: " + game.getText(86) + "     6: " + game.getText(85), middle, top + 150, 17);
    }
}
