import javax.microedition.lcdui.Graphics;

/**
 * A one-line entry typed phone-style: each digit key cycles through its letters, a pause or
 * another key commits the letter.
 */
public class TextField {
    private static final String[] KEY_CHARS = {" 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7",
            "TUV8", "WXYZ9"};
    public String text;
    public boolean focused = true;
    private MainMidlet game;
    private int maxLength;
    // 1 hides the text behind '*' (passwords)
    private int mode;
    // the digit whose letter is still cycling, -1 when the last letter is committed
    private int lastKey = -1;
    private int cycle;
    private long lastTime;

    public TextField(MainMidlet game, int maxLength, int mode, String text) {
        this.game = game;
        this.maxLength = maxLength;
        this.mode = mode;
        this.text = text;
    }

    // keys holds all of this frame's key bits; only the digits (bits 8 to 17) type
    public void handleKey(int keys) {
        long now = System.currentTimeMillis();
        for (int n = 0; n <= 9; n++) {
            if ((keys & 1 << (8 + n)) != 0) {
                String chars = KEY_CHARS[n];
                if (n == lastKey && now - lastTime < 1000) {
                    cycle = (cycle + 1) % chars.length();
                    text = text.substring(0, text.length() - 1) + chars.charAt(cycle);
                } else if (text.length() < maxLength) {
                    cycle = 0;
                    text += chars.charAt(0);
                    lastKey = n;
                } else {
                    return;
                }
                lastTime = now;
                return;
            }
        }
    }

    public void deleteChar() {
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        lastKey = -1;
    }

    public void setText(String text) {
        this.text = text;
        lastKey = -1;
    }

    // a white box across most of the screen, the text in the current font and its colour
    public void paint(Graphics g, int y) {
        String shown = text;
        if (mode == 1) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        int width = game.screenWidth - 40;
        int x = game.screenWidth - width >> 1;
        int height = game.fontHeight() + 4;
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        game.drawText(g, shown, x + 4, y + 2, 20);
        // drawText left the text colour set for the border and cursor
        g.drawRect(x, y, width, height);
        if (focused) {
            int cursorX = x + 5 + game.getFont().stringWidth(shown);
            g.drawLine(cursorX, y + 2, cursorX, y + height - 3);
        }
    }
}
