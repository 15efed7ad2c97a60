/*
 * Runs the account menu against a local score server that the tests start in a separate process.
 * The server is launched from a single Java source file and polled until it answers. The tests run
 * in name order and share one game and one server, so each test starts on the screen the one
 * before it left. The first creates an account, logs in and uploads. The second has two forms
 * refused. The third stops the server and expects the request to fail with the game's own message.
 */
import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// menu 500 against the score server stand-in, started here on the port game.jad names
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port is the same one that ask requests.
        server = new ProcessBuilder("java", "stubs/ScoreServer.java", "8765").inheritIO().start();
        // Up to 100 polls 200 ms apart, about 20 s; if the server never answers, the loop simply
        // ends and the tests fail later.
        for (int i = 0; i < 100 && ask("show&name=x") == null; i++) {
            GameDriver.sleep(200);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    static String ask(String query) {
        try {
            // Any failure, a refused connection included, gives null, so null means the server is
            // not answering.
            InputStream in = new URL("http://localhost:8765/score?cmd=" + query).openStream();
            String text = new String(in.readAllBytes(), "UTF-8");
            in.close();
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    // fills the account form and sends it
    static void send(String name, String password, String again) {
        GameDriver.waitFor(26);
        MainMidlet game = GameDriver.game;
        // Under the game's lock, so no frame sees only some of the fields filled.
        synchronized (game) {
            game.inputFields[0].setText(name);
            game.inputFields[1].setText(password);
            game.inputFields[2].setText(again);
        }
        GameDriver.key(-5);
    }

    static void logIn(String password) {
        synchronized (GameDriver.game) {
            // The password goes into nameField as the code names it; OK sends it and the game
            // moves on to state 32.
            GameDriver.game.nameField.setText(password);
        }
        GameDriver.key(-5);
        GameDriver.waitFor(32);
    }

    @Test
    public void a_anAccountLogsInAndUploads() {
        GameDriver.newPlayer("BEN");
        GameDriver.select(206);
        GameDriver.key(-5);
        GameDriver.select(500);
        GameDriver.key(-5);
        send("BEN", "SECRET", "SECRET");
        GameDriver.waitFor(29);
        // State 29 shows the server's reply, so success is read there.
        Assert.assertTrue(GameDriver.game.recordManager.isSuccess());
        GameDriver.key(-5);
        GameDriver.waitFor(30);
        logIn("WRONG");
        // A wrong password fails, and -7 goes back to the login screen for a second try.
        Assert.assertFalse(GameDriver.game.recordManager.isSuccess());
        GameDriver.key(-7);
        GameDriver.waitFor(30);
        logIn("SECRET");
        Assert.assertTrue(GameDriver.game.recordManager.isSuccess());
        GameDriver.key(-5);
        GameDriver.waitFor(33);
        GameDriver.key(-5);
        GameDriver.waitFor(35);
        Assert.assertTrue(GameDriver.game.recordManager.isSuccess());
        // The server itself confirms the upload; a new player has zero days.
        Assert.assertTrue(ask("show&name=BEN").indexOf("days=0") >= 0);
        GameDriver.key(-5);
        GameDriver.waitFor(9);
    }

    @Test
    public void b_shortFieldsAndDifferentPasswordsAreRefused() {
        // the menu came back in menu 500
        GameDriver.select(500);
        GameDriver.key(-5);
        // A two-letter name is refused with state 27, and passwords that differ are refused with
        // state 42.
        send("BE", "SECRET", "SECRET");
        GameDriver.waitFor(27);
        GameDriver.key(-7);
        send("BEN", "SECRET", "OTHER");
        GameDriver.waitFor(42);
    }

    @Test
    public void c_withTheServerStoppedTheRequestFails() {
        // Stopping the server here leaves the game nothing to connect to, so the request fails
        // with text 590.
        server.destroy();
        GameDriver.sleep(500);
        GameDriver.key(-7);
        send("ANN", "SECRET", "SECRET");
        GameDriver.waitFor(29);
        Assert.assertFalse(GameDriver.game.recordManager.isSuccess());
        Assert.assertEquals(GameDriver.game.getText(590), GameDriver.game.recordManager.getMessage());
    }
}
