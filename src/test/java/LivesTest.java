import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LivesTest {
    // the lives a start reads back (state 1 loads part 3)
    static int storedLives() {
        MainMidlet game = GameDriver.game;
        synchronized (game) {
            game.loadSlot(3, 0);
        }
        return MainMidlet.lives;
    }

    // a start goes through the splash (1) to the lives screen (53) and on to state 4
    @Test
    public void a_aFirstRunSpendsNoLifeALaterStartOne() {
        MainMidlet game = GameDriver.newPlayer("BEN");
        Assert.assertEquals(5, storedLives());
        // the next start of the MIDlet, which begins with firstRun clear
        synchronized (game) {
            game.firstRun = false;
            game.setState((byte) 1);
        }
        GameDriver.waitFor(53);
        GameDriver.key(-5);
        GameDriver.waitFor(4);
        Assert.assertEquals(4, storedLives());
    }

    // a player whose last life is spent: the start shows 54, and its back the exit prompt
    @Test
    public void b_noLivesLeadToTheOfferAndItsBackToTheExitPrompt() {
        MainMidlet game = GameDriver.game;
        synchronized (game) {
            MainMidlet.lives = 1;
            game.saveSlot(3, 0);
            game.setState((byte) 1);
        }
        GameDriver.waitFor(54);
        Assert.assertEquals(0, MainMidlet.lives);
        GameDriver.key(-7);
        GameDriver.waitFor(55);
        GameDriver.key(-7);
        GameDriver.waitFor(54);
    }
}
