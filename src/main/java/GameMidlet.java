import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the host starts (MIDlet-1 in game.jad): MainMidlet is the game's Canvas, not a MIDlet.
 */
public class GameMidlet extends MIDlet {
    private MainMidlet game;

    protected void startApp() {
        // startApp runs again after a pause; the game goes on
        if (game == null) {
            game = new MainMidlet(this);
            Display.getDisplay(this).setCurrent(game);
            game.start();
        }
    }

    protected void pauseApp() {
        game.pauseApp();
    }

    protected void destroyApp(boolean unconditional) {
        game.requestExit(0);
    }
}
