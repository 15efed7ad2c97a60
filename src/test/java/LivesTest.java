import org.junit.Assert;
import org.junit.Test;

public class LivesTest {
    // a player whose last life is spent: the start shows 54, and its back the exit prompt
    @Test
    public void noLivesLeadToTheOfferAndItsBackToTheExitPrompt() {
        GameDriver.start();
        MainMidlet game = GameDriver.game;
        synchronized (game) {
            game.playerNames[0] = "BEN";
            game.resetSave(0);
            game.resetSave(1);
            game.resetSave(2);
            game.saveSlot(0, 0);
            game.firstRun = false;
            MainMidlet.lives = 1;
            game.saveSlot(3, 0);
        }
        GameDriver.waitFor(54);
        Assert.assertEquals(0, MainMidlet.lives);
        GameDriver.key(-7);
        GameDriver.waitFor(55);
        GameDriver.key(-7);
        GameDriver.waitFor(54);
    }
}
