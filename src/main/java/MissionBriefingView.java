/*
 * Shows a random four-digit code for the first three seconds of the phase; after that, typed
 * digits build entry, and the fourth digit ends the round by comparing the two strings.
 */
import javax.microedition.lcdui.Graphics;

// a 4-digit code shows for 3 s; the player types it back
public class MissionBriefingView extends View {
    String code;

    public MissionBriefingView(MainMidlet game, byte mode) {
        super(game, mode, 308);
    }

    protected void newRound() {
        // Both bounds have four digits, so any value between them does too.
        code = String.valueOf(game.randomBetween(1000, 9999));
    }

    protected void play(int keys) {
        // keys while the code shows don't count
        if (phaseTime < 3000) {
            return;
        }
        // The result of typeNumber is not used; the round ends once entry reaches four chars.
        typeNumber(keys, 4);
        if (entry.length() == 4) {
            answer(entry.equals(code));
        }
    }

    protected void paintRound(Graphics g, int top) {
        int middle = game.screenWidth >> 1;
        boolean shown = phaseTime < 3000;
        game.setFont(game.menuSprites);
        game.drawText(g, game.getText(shown ? 672 : 673), middle, top + 10, 17);
        g.setColor(0x404040);
        g.drawRect(middle - 60, top + 50, 120, 50);
        game.setFont(game.fontSprites);
        // After three seconds the box shows the typed entry in place of the code.
        game.drawText(g, shown ? code : entry, middle, top + 65, 17);
    }
}
