import javax.microedition.lcdui.Graphics;

// Quick Start: after a random wait GO shows, and 5 answers; a press before GO is wrong.
public class StartView extends View {
    // ms from the round's start until GO shows
    int wait;

    public StartView(MainMidlet game, byte mode) {
        super(game, mode, 300);
    }

    protected void newRound() {
        // a random wait, so GO can't be timed by counting
        wait = game.randomBetween(4, 12) * 250;
    }

    protected void play(int keys) {
        if ((keys & 0x2000) != 0) {
            answer(phaseTime >= wait);
        }
    }

    protected void paintRound(Graphics g, int top) {
        boolean go = phaseTime >= wait;
        int middle = game.screenWidth >> 1;
        g.setColor(go ? 0x30b040 : 0xc03030);
        g.fillRect(middle - 70, top + 40, 140, 90);
        game.setFont(game.fontSprites);
        game.drawText(g, game.getText(go ? 640 : 641), middle, top + 85 - (game.fontHeight() >> 1), 17);
        game.setFont(game.menuSprites);
        game.drawText(g, "5", middle, top + 140, 17);
    }
}
