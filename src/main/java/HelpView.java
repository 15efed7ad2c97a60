import javax.microedition.lcdui.Graphics;

/**
 * How to play (state 23): a page on the game, then one page per exercise with its name and
 * instructions from table 6145. Left/up and right/down turn the pages, back returns to the menu.
 */
public class HelpView {
    public static final int PAGES = 16;
    public int page;
    private MainMidlet game;
    // table 6145: per exercise 9 ints, the name text at column 1, the instruction text at 2
    private int[] table;
    private String heading;
    private TextBox textBox;

    public HelpView(MainMidlet game) {
        this.game = game;
        table = (int[]) game.readTable(6145, 0, 0, 1);
    }

    // a language file without the help texts leaves the help out
    public boolean isAvailable() {
        boolean available = game.getText(125).length() > 0;
        for (int i = 0; i < PAGES - 1; i++) {
            available &= game.getText(table[i * 9 + 1]).length() > 0 && game.getText(table[i * 9 + 2]).length() > 0;
        }
        return available;
    }

    public void init() {
        page = 0;
        game.setSoftButtons(-1, 0);
        openPage();
    }

    public void update() {
        int keys = MainMidlet.keyPressed;
        if ((keys & View.BACK) != 0) {
            game.setState((byte) 9);
        } else if ((keys & (View.LEFT | View.UP)) != 0 && page > 0) {
            page--;
            openPage();
        } else if ((keys & (View.RIGHT | View.DOWN)) != 0 && page < PAGES - 1) {
            page++;
            openPage();
        }
    }

    private void openPage() {
        // gameTitle is set after the constructor runs, so the first page is built here
        heading = game.getText(page == 0 ? 75 : table[(page - 1) * 9 + 1]);
        String text = page == 0 ? game.getText(125) + game.gameTitle + game.getText(126)
                : game.getText(table[(page - 1) * 9 + 2]);
        int corner = game.frameSprites[0].height;
        game.setFont(game.choiceSprites);
        int top = 8 + corner + game.fontHeight() + 8;
        game.setFont(game.menuSprites);
        // the page number takes the last line above the frame's bottom edge
        int bottom = game.screenHeight - game.bottomBarH - 8 - corner - game.fontHeight();
        textBox = new TextBox(game, game.menuSprites, text, 10, top, game.screenWidth - 20, bottom - top, 17);
    }

    public void paint(Graphics g) {
        game.drawBackground(g);
        game.drawFrame(g);
        int middle = game.screenWidth >> 1;
        game.setFont(game.choiceSprites);
        game.drawText(g, heading, middle, 8 + game.frameSprites[0].height, 17);
        textBox.paint(g);
        game.setFont(game.menuSprites);
        game.drawText(g, (page + 1) + "/" + PAGES, middle,
                game.screenHeight - game.bottomBarH - 6 - game.frameSprites[0].height - game.fontHeight(), 17);
    }
}
