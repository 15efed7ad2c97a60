import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in the headless emulator, once per test JVM, and presses its keys.
 */
public class GameDriver {
    public static MainMidlet game;

    public static void start() {
        if (game != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system",
                "GameMidlet", "--propertiesjad", "game.jad"});
        long end = System.currentTimeMillis() + 20000;
        while (game == null && System.currentTimeMillis() < end) {
            if (MIDletBridge.getCurrentMIDlet() != null) {
                Object shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                if (shown instanceof MainMidlet) {
                    game = (MainMidlet) shown;
                }
            }
            sleep(50);
        }
        Assert.assertNotNull("the game did not start", game);
    }

    // a press and release, then a frame and a bit, so the game has seen it
    public static void key(int keyCode) {
        game.keyPressed(keyCode);
        sleep(30);
        game.keyReleased(keyCode);
        sleep(game.getFrameTime() + 120);
    }

    public static void waitFor(int state) {
        long end = System.currentTimeMillis() + 15000;
        while (MainMidlet.state != state && System.currentTimeMillis() < end) {
            sleep(50);
        }
        Assert.assertEquals("state", state, MainMidlet.state);
    }

    // the first-run screens of a new install: English, no sound, then the player's name in slot 0;
    // once a JVM
    public static MainMidlet newPlayer(String name) {
        start();
        if (game.playerNames[0] != null) {
            return game;
        }
        waitFor(2);
        key(-5);
        waitFor(53);
        key(-5);
        waitFor(4);
        key(-5);
        waitFor(8);
        sleep(600);
        key(-5);
        waitFor(20);
        key(-5);
        waitFor(21);
        typeName(name);
        key(-5);
        waitFor(22);
        key(-5);
        waitFor(9);
        return game;
    }

    // multi-tap: the letter's key as often as its place on the key, then a pause
    public static void typeName(String name) {
        String[] keys = {"", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        for (int i = 0; i < name.length(); i++) {
            for (int k = 2; k <= 9; k++) {
                int place = keys[k].indexOf(name.charAt(i));
                for (int n = 0; n <= place; n++) {
                    key(48 + k);
                }
            }
            sleep(1100);
        }
    }

    // opens an exercise in practice mode on its instructions
    public static void practice(int gameId) {
        synchronized (game) {
            game.releaseView();
            MainMidlet.teamId = gameId;
            game.setState((byte) 14);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
