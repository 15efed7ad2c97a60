/*
 * The tests run in name order on one game made by a_, each starting where the previous one left
 * the menus. a_ ends at the main menu, and c_ ends inside list 1400, which d_ leaves first.
 * Positions are read through the current MenuScreen's parentState and currentState.
 */
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the main menu through the real key path
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static MenuScreen menu() {
        return GameDriver.game.currentScreen;
    }

    @Test
    public void a_submenusOpenAndCloseAndTheSwitchesApply() {
        MainMidlet game = GameDriver.newPlayer("BEN");
        GameDriver.select(202);
        // Confirming 202 opens list 300, and back returns to the main menu with the cursor still
        // on 202.
        GameDriver.key(-5);
        Assert.assertEquals(300, menu().parentState());
        GameDriver.key(-7);
        Assert.assertEquals(202, menu().currentState());
        GameDriver.select(208);
        GameDriver.key(-5);
        // The second confirm acts on the entry the cursor starts on in the options list, opening
        // list 1000.
        GameDriver.key(-5);
        Assert.assertEquals(1000, menu().parentState());
        GameDriver.select(1001);
        // Choosing 1001 turns sound on and returns to the options list, 1300.
        GameDriver.key(-5);
        Assert.assertTrue(game.soundOn);
        Assert.assertEquals(1300, menu().parentState());
        // options takes no back key; its own back entry leads out
        GameDriver.key(-7);
        Assert.assertEquals(1300, menu().parentState());
        GameDriver.select(1300);
        GameDriver.key(-5);
        // 210 opens list 800, and confirming the entry under its cursor returns to the main menu.
        GameDriver.select(210);
        GameDriver.key(-5);
        Assert.assertEquals(800, menu().parentState());
        GameDriver.key(-5);
        Assert.assertEquals(200, menu().parentState());
    }

    @Test
    public void b_anEntryThatLeavesTheMenuComesBackToItsPlace() {
        GameDriver.select(209);
        GameDriver.key(-5);
        GameDriver.waitFor(49);
        GameDriver.key(-7);
        GameDriver.waitFor(9);
        // After leaving for state 49 and coming back, the cursor is still on the entry that left.
        Assert.assertEquals(209, menu().currentState());
        GameDriver.select(211);
        GameDriver.key(-5);
        GameDriver.waitFor(54);
        GameDriver.key(-7);
        GameDriver.waitFor(9);
    }

    @Test
    public void c_greyedEntriesRefuseConfirm() {
        MainMidlet game = GameDriver.game;
        synchronized (game) {
            for (int i = 0; i <= 3; i++) {
                game.markGamePlayed(i);
            }
        }
        GameDriver.select(200);
        GameDriver.key(-5);
        // With games 0 to 3 marked played, confirming 201 leaves the state at 9. 204 is refused
        // until the flag bit and updateVisibleGames let the same confirm open list 1400.
        GameDriver.select(201);
        GameDriver.key(-5);
        Assert.assertEquals(9, MainMidlet.state);
        GameDriver.select(204);
        GameDriver.key(-5);
        Assert.assertEquals(200, menu().parentState());
        synchronized (game) {
            game.progressFlags |= 0x400;
            game.updateVisibleGames();
        }
        GameDriver.key(-5);
        Assert.assertEquals(1400, menu().parentState());
    }

    // Options > Language: the menu speaks German, a start reads German back, and back stays in the menus
    @Test
    public void d_aLanguageChosenInOptionsLeavesTheMenusInIt() {
        MainMidlet game = GameDriver.game;
        // out of list 1400, where c_ ends, by its own entry
        GameDriver.key(-5);
        String label = game.getText(60);
        GameDriver.select(208);
        GameDriver.key(-5);
        GameDriver.select(1302);
        GameDriver.key(-5);
        GameDriver.select(1101);
        GameDriver.key(-5);
        GameDriver.waitFor(9);
        Assert.assertFalse(label.equals(game.getText(60)));
        // Record 0, field 30 reading 1 shows that the choice of 1101 was stored, not only applied
        // to the texts.
        Assert.assertEquals(new Integer(1), game.readRecord(0, 30));
        // Back from state 9 keeps the player in the main menu.
        GameDriver.key(-7);
        Assert.assertEquals(200, menu().parentState());
    }
}
