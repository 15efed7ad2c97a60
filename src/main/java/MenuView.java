import javax.microedition.lcdui.Graphics;

/**
 * The daily check (state 16): a timed run of the exercise checkGameId names, turned into a
 * result from 20 (best) to 80, recorded for today. Back opens state 45, whose second choice
 * leaves through showScreen(5) without a result.
 */
public class MenuView {
    private MainMidlet game;
    View task;
    // 0 the test, 1 the result, 5 leaving
    private int screen;
    private int result;
    // a word on the result, and what it unlocked
    private TextBox comment;

    public MenuView(MainMidlet game, byte variant) {
        this.game = game;
        game.createView(game.checkGameId, (byte) 3);
        // the check drives the task itself: as activeView, MainMidlet would pause and leave it as a game
        task = game.activeView;
        game.activeView = null;
    }

    public void update() {
        int keys = MainMidlet.keyPressed;
        if (screen == 5) {
            game.returnToMenu();
            return;
        }
        if (screen == 1) {
            if ((keys & 0x2050) != 0) {
                game.returnToMenu();
            }
            return;
        }
        if ((keys & View.BACK) != 0) {
            game.setState((byte) 45);
            return;
        }
        task.update();
        game.setSoftButtons(task.screen == 0 ? 1 : -1, 2);
        // the task's own result screen never runs: it would record the check as one of today's games
        if (task.screen == 2) {
            finish();
        }
    }

    // the level already weighs answers and time: 12 gives 20, 0 gives 80
    private void finish() {
        screen = 1;
        result = 80 - task.level * 5;
        game.dailyResults[game.currentDay] = (byte) result;
        game.markGamePlayed(3);
        String text = game.getText(result <= 40 ? 522 : result <= 60 ? 523 : 524);
        if (game.unlock(2, result)) {
            text += "\n\n" + game.messageText;
        }
        comment = new TextBox(game, game.menuSprites, text, 10, 0, game.screenWidth - 20, 0, 0);
        game.saveSlot(1, game.currentSlot);
        game.saveSlot(2, game.currentSlot);
        game.saveSlot(0, game.currentSlot);
        game.setSoftButtons(1, -1);
    }

    public void paint(Graphics g) {
        if (screen != 1) {
            task.draw(g);
            return;
        }
        game.drawBackground(g);
        game.drawFrame(g);
        int middle = game.screenWidth >> 1;
        int top = 8 + game.frameSprites[0].height;
        game.setFont(game.choiceSprites);
        game.drawText(g, game.getText(520), middle, top, 17);
        top += game.fontHeight() + 16;
        game.setFont(game.menuSprites);
        game.drawText(g, game.getText(521), middle, top, 17);
        top += game.fontHeight() + 8;
        game.setFont(game.fontSprites);
        game.drawText(g, String.valueOf(result), middle, top, 17);
        top += game.fontHeight() + 12;
        comment.setY(top);
        comment.paint(g);
    }

    public void release() {
        task.release();
        task = null;
        comment = null;
    }

    public void showScreen(byte next) {
        screen = next;
    }
}
