import javax.microedition.lcdui.Graphics;

// Slot Compare: two slots hold a number each; 4 picks the left, 6 the right as the bigger one.
public class SlotView extends View {
    // left and right slot, never equal
    int[] slots;

    public SlotView(MainMidlet game, byte mode) {
        super(game, mode, 302);
    }

    protected void newRound() {
        slots = (int[]) game.shuffle(90, 2, 2);
        slots[0] += 10;
        slots[1] += 10;
    }

    protected void play(int keys) {
        if ((keys & LEFT) != 0) {
            answer(slots[0] > slots[1]);
        } else if ((keys & RIGHT) != 0) {
            answer(slots[1] > slots[0]);
        }
    }

    protected void paintRound(Graphics g, int top) {
        for (int i = 0; i < 2; i++) {
            int x = i == 0 ? 20 : 130;
            g.setColor(0xffffff);
            g.fillRect(x, top + 40, 90, 70);
            g.setColor(0x404040);
            g.drawRect(x, top + 40, 90, 70);
            game.setFont(game.fontSprites);
            game.drawText(g, "" + slots[i], x + 45, top + 75 - (game.fontHeight() >> 1), 17);
            game.setFont(game.menuSprites);
            game.drawText(g, i == 0 ? "4" : "6", x + 45, top + 120, 17);
        }
    }
}
