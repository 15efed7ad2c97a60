import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text wrapped to a box, drawn centred line by line; paintPage shows it a page at a time and
 * handleKey turns the pages.
 */
public class TextBox {
    public int y;
    public int lineCount;
    private MainMidlet game;
    private Sprite[] font;
    private String[] lines;
    private int x, width, height, anchor;
    private int textHeight;
    // pageCount is set by paintPage, so a box never paged ignores the keys
    private int page, pageCount;

    public TextBox(MainMidlet game, Sprite[] font, String text, int x, int y, int width, int height, int anchor) {
        this.game = game;
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.anchor = anchor;
        lines = wrap(game, font, width, text, true);
        lineCount = lines.length;
        // measured now, as callers ask for it while another font is set
        textHeight = lineCount * game.fontHeight();
    }

    public int getHeight() {
        return textHeight;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setFont(Sprite[] font) {
        this.font = font;
    }

    public void paint(Graphics g) {
        drawLines(g, 0, lineCount);
    }

    public void paintPage(Graphics g, int lines) {
        pageCount = (lineCount + lines - 1) / lines;
        drawLines(g, page * lines, Math.min(lines, lineCount - page * lines));
        if (page > 0) {
            game.drawUpArrow(g, x + (width >> 1), y);
        }
        if (page < pageCount - 1) {
            game.drawDownArrow(g, x + (width >> 1), y + height - game.arrowSprites[1].height);
        }
    }

    public void handleKey(int keys) {
        if ((keys & 0x1405) != 0 && page > 0) {
            page--;
        } else if ((keys & 0x1400a) != 0 && page < pageCount - 1) {
            page++;
        }
    }

    // Only the vertical centre bit (2) matters: without it the lines start at y.
    private void drawLines(Graphics g, int first, int count) {
        game.setFont(font);
        int lineY = (anchor & 2) != 0 ? y + (height - count * game.fontHeight() >> 1) : y;
        for (int i = first; i < first + count; i++) {
            game.drawText(g, lines[i], x + (width >> 1), lineY, 17);
            lineY += game.fontHeight();
        }
    }

    // Breaks the text at spaces and '\n' to fit width. split also cuts a word wider than the width,
    // as boxes and full-screen lines have no room beside them; a label keeps its words whole.
    public static String[] wrap(MainMidlet game, Sprite[] font, int width, String text, boolean split) {
        game.setFont(font);
        Font f = game.getFont();
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                space = i;
            }
            int end = -1;
            if (c == '\n') {
                end = i;
            } else if (f.substringWidth(text, start, i + 1 - start) > width) {
                end = space >= start ? space : split && i > start ? i : -1;
            }
            if (end >= 0) {
                lines.addElement(text.substring(start, end));
                // a space or line break at the cut is dropped; a cut word goes on at end
                start = text.charAt(end) == ' ' || c == '\n' ? end + 1 : end;
                // the rest of the new line is measured again from its start
                i = start - 1;
            }
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
