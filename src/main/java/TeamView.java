import javax.microedition.lcdui.Graphics;

// a crowd of dots shows for 2 s; the player types how many there were
public class TeamView extends View {
    // the dots sit in cells of a 5 x 4 grid, shifted a little so they don't form rows
    private static final int CELL = 44;

    int count;
    private int[] dotX = new int[12], dotY = new int[12];

    public TeamView(MainMidlet game, byte mode) {
        super(game, mode, 307);
    }

    protected void newRound() {
        count = game.randomBetween(3, 12);
        int[] cells = (int[]) game.shuffle(20, 2, count);
        for (int i = 0; i < count; i++) {
            dotX[i] = 10 + cells[i] % 5 * CELL + CELL / 2 + game.randomBetween(-8, 8);
            dotY[i] = cells[i] / 5 * CELL + CELL / 2 + game.randomBetween(-8, 8);
        }
    }

    protected void play(int keys) {
        if (phaseTime >= 2000 && typeNumber(keys, 2)) {
            answer(Integer.parseInt(entry) == count);
        }
    }

    protected void paintRound(Graphics g, int top) {
        if (phaseTime < 2000) {
            g.setColor(0x2050c0);
            for (int i = 0; i < count; i++) {
                g.fillArc(dotX[i] - 8, top + dotY[i] - 8, 16, 16, 0, 360);
            }
            return;
        }
        int middle = game.screenWidth >> 1;
        game.setFont(game.menuSprites);
        game.drawText(g, game.getText(668), middle, top + 30, 17);
        g.setColor(0x404040);
        g.drawRect(middle - 40, top + 70, 80, 44);
        game.setFont(game.fontSprites);
        game.drawText(g, entry, middle, top + 80, 17);
    }
}
