/*
 * GameDriver.game is started in a_ and shared by the later tests, which run in name order: splash
 * keys, first player creation, the pause overlay and name checking on a second slot.
 */
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the real MIDlet from its first screen, in the order a new user meets them
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void a_splashKeysUnlockEveryGame() {
        GameDriver.start();
        GameDriver.waitFor(1);
        Assert.assertFalse(GameDriver.game.isGameUnlocked(301));
        // 52, 54, 56 and 50 are the codes of '4', '6', '8' and '2', pressed on the splash in that
        // order.
        GameDriver.key(52);
        GameDriver.key(54);
        GameDriver.key(56);
        GameDriver.key(50);
        Assert.assertTrue(GameDriver.game.isGameUnlocked(301));
    }

    @Test
    public void b_firstRunMakesAPlayerFromATypedName() {
        GameDriver.newPlayer("BEN");
        Assert.assertEquals("BEN", GameDriver.game.nameField.text);
        Assert.assertEquals("BEN", GameDriver.game.playerNames[0]);
    }

    @Test
    public void c_hidingShowsThePauseOverlayThatStarDoesNotClose() {
        MainMidlet game = GameDriver.game;
        game.hideNotify();
        // The sleep gives the game time to react to hideNotify before subState is read.
        GameDriver.sleep(400);
        Assert.assertEquals(1, game.subState);
        GameDriver.key(42);
        Assert.assertEquals(1, game.subState);
        game.showNotify();
        // After showNotify, -2 closes the overlay where '*' (42) did not.
        GameDriver.key(-2);
        Assert.assertEquals(0, game.subState);
    }

    @Test
    public void e_aReservedNameIsRefusedAndAnotherAccepted() {
        MainMidlet game = GameDriver.game;
        synchronized (game) {
            game.currentSlot = 1;
            game.setState((byte) 21);
            game.nameField.setText("GUEST");
        }
        GameDriver.key(-5);
        GameDriver.waitFor(22);
        // GUEST leads to state 22 with leftButton -1 while ANN gives 1, and -7 returns to name
        // entry to try again.
        Assert.assertEquals(-1, game.leftButton);
        GameDriver.key(-7);
        GameDriver.waitFor(21);
        synchronized (game) {
            game.nameField.setText("ANN");
        }
        GameDriver.key(-5);
        GameDriver.waitFor(22);
        Assert.assertEquals(1, game.leftButton);
    }
}
