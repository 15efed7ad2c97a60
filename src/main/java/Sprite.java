import javax.microedition.lcdui.Graphics;

/**
 * A placeholder for a piece of the missing art: a plain rectangle of one flat colour, drawn
 * around its own anchor point.
 */
public class Sprite {
    public short width;
    public short height;
    public short anchorX;
    public short anchorY;
    public int color;

    public Sprite(int width, int height, int anchorX, int anchorY, int color) {
        this.width = (short) width;
        this.height = (short) height;
        this.anchorX = (short) anchorX;
        this.anchorY = (short) anchorY;
        this.color = color;
    }

    public void draw(Graphics g, int x, int y, int flags) {
        g.setColor(color);
        g.fillRect(x - anchorX, y - anchorY, width, height);
    }
}
