import javax.microedition.lcdui.Graphics;

/**
 * The graph pages of menu 1500, one per entry: 1500 the daily check results, 1501 to 1503 the
 * accuracy, agility and speed scores, 1504 the day medals (one row a day, today first, up and down
 * scroll a screen at a time), and 1505 each game's best level.
 */
public class PanelManager {
    // gold, silver, bronze, taken part
    private static final int[] MEDAL_COLORS = {0xe0b020, 0xa8a8a8, 0xb06830, 0x6080a0};
    public MenuScreen owner;
    // the page's value by day (by game on 1505), bonus marks on 1505
    public int[] values;
    public int[] bonus;
    // the line above the rows: the dropped days' total on 1501 to 1503, the average level on 1505
    public int total;
    // the first row shown, and how many fit
    public int top;
    private int rows, rowHeight;
    private MainMidlet game;
    private int[] table;
    private int x, y, w, h;

    public PanelManager(MainMidlet game) {
        this.game = game;
    }

    public void init() {
        owner = game.currentScreen;
        table = (int[]) game.readTable(6145, 0, 0, 1);
        // the page title over the dark header; MenuScreen drops it on leaving
        game.extraSprites = Resources.loadColoredSprites(3076, game.toColorBytes(0, 0xffffff));
    }

    public void setBounds(Sprite[] frame, int x, int y, int w, int h) {
        // inside the frame's corners
        int corner = frame[0].width;
        this.x = x + corner;
        this.y = y + corner;
        this.w = w - (corner << 1);
        this.h = h - (corner << 1);
    }

    public void select(int entry) {
        top = 0;
        int count = entry == 1505 ? 15 : game.currentDay + 1;
        values = new int[count];
        bonus = new int[count];
        for (int i = 0; i < count; i++) {
            if (entry == 1500) {
                values[i] = game.dailyResults[i];
            } else if (entry == 1504) {
                values[i] = game.getDayMedal(i);
            } else if (entry == 1505) {
                values[i] = game.getBestLevel(i);
                bonus[i] = game.getBestBonus(i);
            } else {
                // 1501 to 1503 are the columns 6 to 8
                values[i] = game.getDayScore(entry - 1495, i);
            }
        }
        total = entry == 1501 ? game.correctCount : entry == 1502 ? game.athleticCount
                : entry == 1503 ? game.speedCount : game.getAverageLevel();
        game.setFont(game.menuSprites);
        rowHeight = game.fontHeight() + 2;
        // the frame ends above the soft keys; the arrows take room, and a summary line one row
        rows = (h - game.bottomBarH - (game.arrowSprites[0].height << 1)) / rowHeight
                - (entry == 1500 || entry == 1504 ? 0 : 1);
    }

    public void handleKey(int keys, int entry) {
        if ((keys & View.UP) != 0 && top > 0) {
            top = Math.max(0, top - rows);
        } else if ((keys & View.DOWN) != 0 && top + rows < values.length) {
            top += rows;
        }
    }

    public void draw(Graphics g, int entry) {
        game.setFont(game.menuSprites);
        int rowY = y;
        if (entry != 1500 && entry != 1504) {
            game.drawText(g, game.getText(entry == 1505 ? 531 : 530) + " " + (total < 0 ? "-" : "" + total),
                    x + (w >> 1), rowY, 17);
            rowY += rowHeight;
        }
        if (top > 0) {
            game.drawUpArrow(g, x + (w >> 1), rowY);
        }
        rowY += game.arrowSprites[0].height;
        // game names need more room than day labels
        int barX = x + (entry == 1505 ? w * 11 / 20 : w * 2 / 5);
        int barW = x + w - 30 - barX;
        for (int row = top; row < values.length && row < top + rows; row++) {
            // day pages list today first
            int i = entry == 1505 ? row : values.length - 1 - row;
            int v = values[i];
            // 0 is no result on the day pages, but a level on 1505
            String text = v < 0 || v == 0 && entry != 1505 ? "-" : "" + v;
            int bar = v <= 0 ? 0 : v * barW / (entry == 1500 ? 80 : entry == 1505 ? 12 : 11);
            int color = 0x4060d0;
            if (entry == 1504) {
                text = v < 0 ? "-" : game.getText(533 + v);
                bar = v < 0 ? 0 : rowHeight - 4;
                color = v < 0 ? 0 : MEDAL_COLORS[v];
            } else if (entry == 1505 && bonus[i] != 0) {
                text += "*";
            }
            game.drawText(g, entry == 1505 ? game.getText(table[i * 9 + 1]) : game.getText(532) + " " + (i + 1),
                    x + 4, rowY, 20);
            // a medal's name follows its square, other values end at the right edge
            game.drawText(g, text, entry == 1504 ? barX + rowHeight : x + w - 4, rowY, entry == 1504 ? 20 : 24);
            g.setColor(color);
            g.fillRect(barX, rowY + 2, bar, rowHeight - 4);
            rowY += rowHeight;
        }
        if (top + rows < values.length) {
            game.drawDownArrow(g, x + (w >> 1), rowY);
        }
    }
}
