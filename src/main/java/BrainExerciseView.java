import javax.microedition.lcdui.Graphics;

/**
 * Colour Words: a colour word (texts 696-699) drawn in one of the same four colours; 4 when word
 * and colour match, 6 when they don't.
 */
public class BrainExerciseView extends View {
    // red, green, blue, yellow: the order of texts 696-699
    static final int[] COLOURS = {0xd02020, 0x20a020, 0x2040e0, 0xe0b000};

    int word, colour;

    public BrainExerciseView(MainMidlet game, byte mode) {
        super(game, mode, 314);
    }

    protected void newRound() {
        word = game.randomBetween(0, 3);
        // match half the time; otherwise any of the three other colours
        colour = game.randomBetween(0, 1) == 0 ? word : (word + game.randomBetween(1, 3)) % 4;
    }

    protected void play(int keys) {
        if ((keys & LEFT) != 0) {
            answer(word == colour);
        } else if ((keys & RIGHT) != 0) {
            answer(word != colour);
        }
    }

    protected void paintRound(Graphics g, int top) {
        int middle = game.screenWidth >> 1;
        g.setColor(0xffffff);
        g.fillRect(30, top + 30, 180, 70);
        game.setFont(game.fontSprites);
        // style 4 keeps the colour set here instead of the font's own
        game.setTextStyle(4);
        g.setColor(COLOURS[colour]);
        game.drawText(g, game.getText(696 + word), middle, top + 50, 17);
    }
}
