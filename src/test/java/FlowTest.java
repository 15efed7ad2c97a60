/*
 * Drives whole exercises through the real game with fixed key presses and checks what is recorded
 * afterwards. The tests run in name order on one shared player. The first plays today's first
 * game, plays it again, then practises it. The second finishes today's other two games and sees
 * the unlock message. The third builds a two-team game and checks the ranking.
 */
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the shared flow of the exercises: again and practice, today's three games and a team game,
// answered with any keys
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest {
    // starts the shown exercise and answers until its result shows
    static View play() {
        // The view is read before OK starts it, so the same object can be polled until its result
        // shows.
        View view = GameDriver.game.activeView;
        GameDriver.key(-5);
        // The keys are digit 1, OK, -3 and digit 5, cycled; at most 200 presses.
        int[] keys = {49, -5, -3, 53};
        for (int i = 0; i < 200 && view.screen == 1; i++) {
            GameDriver.key(keys[i % 4]);
        }
        Assert.assertEquals(2, view.screen);
        return view;
    }

    // from the result screen: 4 plays today's game again before it is recorded, 6 records it and
    // practises it, and practice records nothing
    @Test
    public void a_againComesBeforeTheRecordAndPracticeAfterIt() {
        MainMidlet game = GameDriver.newPlayer("BEN");
        GameDriver.key(-5);
        GameDriver.waitFor(12);
        int id = MainMidlet.gameId;
        View first = play();
        // Key 52 is the digit 4: a new view in mode 1 for the same game, with nothing recorded
        // yet.
        GameDriver.key(52);
        Assert.assertNotSame(first, game.activeView);
        Assert.assertEquals(1, game.activeView.mode);
        Assert.assertEquals(id, MainMidlet.gameId);
        Assert.assertEquals(0, game.totalTries);
        play();
        // Key 54 is the digit 6: the game is recorded, so totalTries becomes 1, and the same game
        // opens in practice, mode 2.
        GameDriver.key(54);
        Assert.assertEquals(1, game.totalTries);
        Assert.assertEquals(2, game.activeView.mode);
        Assert.assertEquals(id, MainMidlet.gameId);
        int best = game.getBestLevel(game.activeView.gameIndex);
        play();
        GameDriver.key(-5);
        GameDriver.waitFor(9);
        Assert.assertEquals(1, game.totalTries);
        Assert.assertEquals(1, game.getTodayGameCount());
        // Practice leaves both the tries and the best level as they were.
        Assert.assertEquals(best, game.getBestLevel(first.gameIndex));
    }

    @Test
    public void b_todaysThreeGamesAreRecordedAndUnlockMore() {
        MainMidlet game = GameDriver.game;
        GameDriver.select(200);
        GameDriver.key(-5);
        // Today's games at positions 1 and 2 follow the one recorded in the first test, and each
        // is played for the first time, so its best level equals the level just reached.
        for (int i = 1; i < 3; i++) {
            GameDriver.waitFor(12);
            Assert.assertEquals(MainMidlet.defaultGameIds[i], MainMidlet.gameId);
            View view = play();
            GameDriver.key(-5);
            Assert.assertEquals(i + 1, game.getTodayGameCount());
            Assert.assertEquals(view.level, game.getBestLevel(view.gameIndex));
        }
        // After the third game, state 49 shows text 29, and game 302 has been unlocked.
        GameDriver.waitFor(49);
        Assert.assertTrue(game.messageText.indexOf(game.getText(29)) >= 0);
        Assert.assertTrue(game.isGameUnlocked(302));
        GameDriver.key(-7);
        GameDriver.waitFor(9);
        Assert.assertEquals(-1, game.leftButton);
    }

    @Test
    public void c_theTeamGameRanksTheTeamsByScore() {
        MainMidlet game = GameDriver.game;
        GameDriver.select(205);
        GameDriver.key(-5);
        GameDriver.waitFor(48);
        GameDriver.key(-5);
        GameDriver.waitFor(37);
        GameDriver.key(-5);
        GameDriver.waitFor(38);
        // Key 50 multi-taps an A; the pause of over a second commits it, and -2 moves to the next
        // name so that A can be typed there again.
        GameDriver.key(50);
        GameDriver.sleep(1100);
        // a name typed twice warns, and back keeps the names as typed
        GameDriver.key(-2);
        GameDriver.key(50);
        GameDriver.sleep(1100);
        GameDriver.key(-5);
        GameDriver.waitFor(46);
        GameDriver.key(-7);
        GameDriver.waitFor(38);
        Assert.assertEquals("A", game.inputFields[0].text);
        synchronized (game) {
            // The second team is given a different name: text 455 followed by 2.
            game.inputFields[1].setText(game.getText(455) + 2);
        }
        GameDriver.key(-5);
        GameDriver.waitFor(39);
        GameDriver.key(-5);
        GameDriver.waitFor(36);
        // the last round: back on the team list starts it
        synchronized (game) {
            // With rounds set to 1, this round is the last, so the ranking follows it.
            game.rounds = 1;
        }
        GameDriver.key(-7);
        GameDriver.waitFor(11);
        play();
        GameDriver.key(-5);
        play();
        synchronized (game) {
            // Team 1 gets one extra point on a tie, so there is always a single winner.
            game.teamScores[1] += game.teamScores[0] == game.teamScores[1] ? 1 : 0;
        }
        int best = Math.max(game.teamScores[0], game.teamScores[1]);
        String winner = game.teamScores[0] == best ? "A" : game.getText(455) + 2;
        GameDriver.key(-5);
        GameDriver.waitFor(41);
        // The ranking puts the winner first, with its score.
        Assert.assertEquals(winner, game.teamNames[0]);
        Assert.assertEquals(best, game.teamScores[0]);
        Assert.assertNotNull(game.trophySprite);
    }
}
