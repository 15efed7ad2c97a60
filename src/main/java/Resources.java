import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Loads the game's resources by id, (pack << 10) | index, from /res in the jar. The art and sound
 * are blank placeholders. Layouts:
 * - id.txt sprite set: one sprite a line, "width height anchorX anchorY rrggbb" (# comments);
 *   a font is a sprite set whose first sprite gives the text size and colour (see GameBase.setFont).
 * - id.bin palette (5136, 4113, 4114, 3094 to 3096, 4115): fill r g b, border r g b.
 * - 6145: byte 1, count byte (+128), then 15 rows of 9 ints: id, name text, instruction text,
 *   questions, seconds for a full score, view type, three category values.
 * - 1025: int count, then each name as a length byte and its bytes.
 * - 4096, 4097, 5121 menus: see Screen.addEntries.
 * - 5120 animations: count byte, then each: frame count byte, then per frame short sprite, short ms.
 * - 7168 to 7172 sounds: silent MIDI files; their types are in dataTypes.
 * - texts: id.txt, lines of "id<TAB>text" (see GameBase.loadTexts).
 */
public class Resources {
    // sound types by the low ten bits of the id: 0 MIDI
    public static byte[] dataTypes = new byte[5];

    public static byte[] loadFile(String path) throws IOException {
        InputStream in = Resources.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static byte[] loadData(int id) {
        try {
            return loadFile("/res/" + id + ".bin");
        } catch (IOException e) {
            return null;
        }
    }

    public static Sprite[] loadSprites(int id) {
        String all;
        try {
            all = new String(loadFile("/res/" + id + ".txt"));
        } catch (IOException e) {
            return null;
        }
        Vector sprites = new Vector();
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            String line = all.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            int[] values = new int[5];
            int pos = 0;
            for (int i = 0; i < 5; i++) {
                int space = line.indexOf(' ', pos);
                String value = line.substring(pos, space < 0 ? line.length() : space);
                values[i] = Integer.parseInt(value, i == 4 ? 16 : 10);
                pos = space + 1;
            }
            sprites.addElement(new Sprite(values[0], values[1], values[2], values[3], values[4]));
        }
        Sprite[] result = new Sprite[sprites.size()];
        sprites.copyInto(result);
        return result;
    }

    // the sprite set drawn in the palette's border colour
    public static Sprite[] loadColoredSprites(int id, byte[] palette) {
        Sprite[] sprites = loadSprites(id);
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].color = (palette[3] & 0xff) << 16 | (palette[4] & 0xff) << 8 | palette[5] & 0xff;
        }
        return sprites;
    }
}
