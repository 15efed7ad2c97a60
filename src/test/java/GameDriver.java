import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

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

    // a press and release; returns once the frame that took the key has run
    public static void key(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        settle();
    }

    // returns once the frames have taken every key pressed so far
    static void settle() {
        while (true) {
            // a frame latches a key and runs under the game's lock
            synchronized (game) {
                if (game.queuedKeys == 0) {
                    return;
                }
            }
            sleep(10);
        }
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
        // Down and Up pick a slot on the title, which is still drawn
        key(-2);
        synchronized (game) {
            game.draw(Image.createImage(240, 320).getGraphics());
        }
        key(-1);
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

    // moves the cursor of the shown menu onto an entry
    public static void select(int entry) {
        waitFor(9);
        for (int i = 0; i < 30 && game.currentScreen.currentState() != entry; i++) {
            key(i < 15 ? -2 : -1);
        }
        Assert.assertEquals(entry, game.currentScreen.currentState());
    }

    // opens an exercise in practice mode, as a finished game offers it, and starts its first round
    public static View practice(int gameId) {
        newPlayer("BEN");
        synchronized (game) {
            game.releaseView();
            MainMidlet.gameId = gameId;
            game.setState((byte) 14);
        }
        key(-5);
        return game.activeView;
    }

    // waits, under the game's lock so a round is never seen half made, until round r has shown for ms
    public static void await(View view, int r, int ms) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            synchronized (game) {
                if (view.screen == 1 && view.round == r && view.phaseTime >= ms) {
                    return;
                }
            }
            sleep(50);
        }
        Assert.fail("round " + r + " did not come");
    }

    // all digits within one frame, as quick fingers type them; each still counts
    public static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            game.keyPressed(digits.charAt(i));
            game.keyReleased(digits.charAt(i));
        }
        settle();
    }

    // the exercise tests answer four rounds right and the last wrong
    public static void assertFourRight(View view) {
        long end = System.currentTimeMillis() + 5000;
        while (view.screen != 2 && System.currentTimeMillis() < end) {
            sleep(50);
        }
        Assert.assertEquals("result screen", 2, view.screen);
        Assert.assertEquals("right answers", 4, view.right);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
