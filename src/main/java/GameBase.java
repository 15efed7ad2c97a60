/*
 * Runs a full-screen Canvas on a thread of its own: each pass calls update while holding the
 * object's lock, runs the sound player, repaints, then sleeps for what is left of the frame delay.
 * Key events from the event thread set held bits at once, but put only one press at a time into
 * the queue; newKeys changes only when updateInput latches that press. The rest is support for the
 * game above it: one-record RMS stores, big-endian read and write cursors over shared buffers, a
 * text table loaded per language, system-font styling taken from sprites, and five animation
 * channels stepped by elapsed milliseconds.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine under MainMidlet: a full-screen Canvas with a fixed-step loop, key bits, RMS records,
 * texts, system-font text styles and the sprite animations.
 */
public abstract class GameBase extends Canvas implements Runnable {
    /**
     * May be null; the loop and requestExit skip it then.
     */
    public SoundPlayer soundPlayer;
    public boolean soundEnabled = true;
    /**
     * Cursors for the read and write helpers below: each call moves its position by the bytes it
     * uses, and running past the array throws ArrayIndexOutOfBoundsException.
     */
    public byte[] readBuffer;
    public int readPos;
    public byte[] writeBuffer;
    public int writePos;

    private MIDlet host;
    private int frameDelay;
    /**
     * Volatile, so the loop thread sees the false that requestExit sets without taking the lock.
     */
    private volatile boolean running;
    // Key bits: queued by the event thread, latched each frame by updateInput.
    int queuedKeys, newKeys, heldKeys;
    /**
     * These run parallel to the key bits but use the second number of keyOf's pair; isPressed and
     * wasPressed test these.
     */
    private int queuedIndexMask, newIndexMask, heldIndexMask;
    // {bit, index} of presses that came while the frame's keys were still unread
    private Vector laterPresses = new Vector();
    private boolean settingsLoaded;
    private String[] texts = new String[0];
    private Font font = Font.getDefaultFont();
    private int textColor;
    private boolean keepColor;
    // Animation data: per animation a list of {sprite, duration} pairs.
    private int[][] animations;
    /**
     * Per channel: the animation number, the current frame, and the milliseconds spent in that
     * frame.
     */
    private int[] channelAnim = new int[5], channelFrame = new int[5], channelTime = new int[5];

    public GameBase(MIDlet midlet) {
        host = midlet;
        setFullScreenMode(true);
    }

    public abstract void update();

    public abstract void draw(Graphics g);

    public void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    // a fixed step, so the game runs the same on slow and fast phones
    public int getFrameTime() {
        return frameDelay;
    }

    public void start() {
        running = true;
        // The loop runs until requestExit clears running.
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            // key events and other threads see a whole frame, never half of one
            synchronized (this) {
                update();
            }
            if (soundPlayer != null) {
                soundPlayer.run();
            }
            repaint();
            // Blocks until the frame is painted, so each update is drawn before the next one
            // starts.
            serviceRepaints();
            // With frameDelay 50, a 45 ms frame gives 5 and a 70 ms frame gives -20; both sleep 10
            // ms, so every pass yields at least that long.
            long rest = frameDelay - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    // never draws a state that update is still setting up
    protected synchronized void paint(Graphics g) {
        draw(g);
    }

    // ---- input ----

    // key code to {bit, index}
    private static int[] keyOf(int code) {
        // Digits 0-9 (codes 48-57) map to bits 8-17 and indices 16-25; for example '5' (53) gives
        // {13, 21}.
        if (code >= 48 && code <= 57) {
            return new int[]{8 + code - 48, 16 + code - 48};
        }
        // The other codes each get a fixed pair; any code not listed gives null and is ignored.
        switch (code) {
            case -1:
                return new int[]{0, 1};
            case -2:
                return new int[]{1, 6};
            case -3:
                return new int[]{2, 2};
            case -4:
                return new int[]{3, 5};
            case -5:
                return new int[]{4, 8};
            case -7:
                return new int[]{5, 29};
            case -6:
                return new int[]{6, 27};
            case -8:
                return new int[]{7, 4};
            case 42:
                return new int[]{18, 9};
            case 35:
                return new int[]{19, 13};
            case -11:
                return new int[]{20, 15};
            default:
                return null;
        }
    }

    protected void keyPressed(int keyCode) {
        onKeyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        int[] key = keyOf(keyCode);
        if (key != null) {
            synchronized (this) {
                // Only the held state is cleared; a press that is already queued still reaches its
                // frame.
                heldKeys &= ~(1 << key[0]);
                heldIndexMask &= ~(1 << key[1]);
            }
        }
    }

    // every key code arrives here once, and so do the events 1 (hidden), 2 (paused), 5 (shown)
    public void onKeyPressed(int keyCode) {
        // Codes 2 and 5 give null here and match no branch, so in this method they change nothing.
        int[] key = keyOf(keyCode);
        if (key != null) {
            synchronized (this) {
                heldKeys |= 1 << key[0];
                heldIndexMask |= 1 << key[1];
                // each press gets a frame of its own, so quick taps are not merged
                if (queuedKeys != 0) {
                    // The pair from keyOf is stored as it is; updateInput moves it into the queue
                    // one frame at a time.
                    laterPresses.addElement(key);
                } else {
                    queuedKeys = 1 << key[0];
                    queuedIndexMask = 1 << key[1];
                }
            }
        } else if (keyCode == 1) {
            // a hidden canvas gets no key releases
            synchronized (this) {
                heldKeys = 0;
                heldIndexMask = 0;
            }
        }
    }

    protected void hideNotify() {
        onKeyPressed(1);
    }

    protected void showNotify() {
        onKeyPressed(5);
    }

    public void pauseApp() {
        onKeyPressed(2);
    }

    // latches the press of this frame and queues the next one
    public synchronized void updateInput() {
        // Two taps, A then B, in one frame: A is queued and B waits in laterPresses; the first
        // updateInput latches A and queues B, and the next one latches B.
        newKeys = queuedKeys;
        newIndexMask = queuedIndexMask;
        queuedKeys = 0;
        queuedIndexMask = 0;
        if (!laterPresses.isEmpty()) {
            int[] key = (int[]) laterPresses.elementAt(0);
            laterPresses.removeElementAt(0);
            queuedKeys = 1 << key[0];
            queuedIndexMask = 1 << key[1];
        }
    }

    /**
     * True only in the frame in which updateInput latched a press.
     */
    public boolean hasKeyEvent() {
        return newKeys != 0;
    }

    /**
     * Reads the held mask, which the event thread changes at once rather than once per frame.
     */
    public boolean isPressed(byte index) {
        return (heldIndexMask & 1 << index) != 0;
    }

    public boolean wasPressed(byte index) {
        return (newIndexMask & 1 << index) != 0;
    }

    /**
     * Clears only this frame's latched press; held keys and queued presses stay.
     */
    public void resetKeys() {
        newKeys = 0;
        newIndexMask = 0;
    }

    // ---- records ----

    public byte[] loadRecord(int id) {
        try {
            // Each id has its own store, named "rec" plus the id and created if it is absent; its
            // data sits in record 1.
            RecordStore store = RecordStore.openRecordStore("rec" + id, true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            // Any failure reads as no data.
            return null;
        }
    }

    public boolean saveRecord(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("rec" + id, true);
            if (store.getNumRecords() > 0) {
                // Overwrites record 1 once it exists, so this method never adds a second record.
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            // False tells the caller nothing was stored.
            return false;
        }
    }

    // reads the sound switch once, or saves it
    public void refreshSettings(boolean save) {
        if (save) {
            // A failed save leaves settingsLoaded false, so the next call without save reads the
            // store again.
            settingsLoaded = saveRecord(12, new byte[]{(byte) (soundEnabled ? 1 : 0)});
        } else if (!settingsLoaded) {
            // Record 12 is one byte: nonzero means sound on.
            byte[] data = loadRecord(12);
            if (data != null) {
                soundEnabled = data[0] != 0;
            }
            // Set even when no record exists, so the default soundEnabled stays.
            settingsLoaded = true;
        }
    }

    public byte readByte() {
        return readBuffer[readPos++];
    }

    public short readShort() {
        // High byte first; the & 0xff stops sign extension, so bytes 0x01 0xF4 give 500.
        return (short) ((readByte() & 0xff) << 8 | readByte() & 0xff);
    }

    public int readInt() {
        // Two big-endian shorts, high half first.
        return (readShort() & 0xffff) << 16 | readShort() & 0xffff;
    }

    public String readString() {
        int length = readShort();
        StringBuffer text = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            // Each byte becomes one char from 0 to 255.
            text.append((char) (readByte() & 0xff));
        }
        return text.toString();
    }

    public void writeByte(byte value) {
        writeBuffer[writePos++] = value;
    }

    public void writeShort(short value) {
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    public void writeInt(int value) {
        writeShort((short) (value >> 16));
        writeShort((short) value);
    }

    // a short length, then one byte per char
    public void writeString(String text) {
        writeShort((short) text.length());
        for (int i = 0; i < text.length(); i++) {
            // Only the low byte of each char is written, so chars above 255 do not come back the
            // same through readString.
            writeByte((byte) text.charAt(i));
        }
    }

    // ---- texts and fonts ----

    // one language: lines of "id<TAB>text", with \n for a line break
    public void loadTexts(int id) {
        String all;
        try {
            // Read as UTF-8.
            all = new String(Resources.loadFile("/res/" + id + ".txt"), "UTF-8");
        } catch (IOException e) {
            // A file that cannot be read leaves the texts already loaded.
            return;
        }
        Vector lines = new Vector();
        int max = 0;
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            String line = all.substring(start, end);
            start = end + 1;
            int tab = line.indexOf('\t');
            // Lines that start with # and lines without a tab are skipped.
            if (line.startsWith("#") || tab < 0) {
                continue;
            }
            // A non-numeric id throws NumberFormatException out of this method.
            int textId = Integer.parseInt(line.substring(0, tab));
            lines.addElement(new Object[]{new Integer(textId), line.substring(tab + 1)});
            max = Math.max(max, textId);
        }
        // Sized by the largest id; ids never given stay null, and getText turns them into "".
        texts = new String[max + 1];
        for (int i = 0; i < lines.size(); i++) {
            Object[] entry = (Object[]) lines.elementAt(i);
            StringBuffer text = new StringBuffer((String) entry[1]);
            // Walks backward from the second-to-last char, so a deletion never shifts chars still
            // to be checked; the two chars backslash and n become one line break.
            for (int j = text.length() - 2; j >= 0; j--) {
                if (text.charAt(j) == '\\' && text.charAt(j + 1) == 'n') {
                    text.deleteCharAt(j + 1);
                    text.setCharAt(j, '\n');
                }
            }
            texts[((Integer) entry[0]).intValue()] = text.toString();
        }
    }

    public String getText(int id) {
        // An id out of range or without a text gives the empty string, never null.
        return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
    }

    // a font is a sprite set: its first sprite's height picks the system font size, its colour
    // the text colour; null keeps the current one
    public void setFont(Sprite[] fontSprites) {
        // Every call ends style 4, even when it passes null.
        keepColor = false;
        if (fontSprites != null) {
            Sprite style = fontSprites[0];
            // A first sprite 14 high picks medium; 16 or more picks large, and under 12 picks
            // small.
            int size = style.height >= 16 ? Font.SIZE_LARGE : style.height >= 12 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
            // Wider than tall picks bold.
            font = Font.getFont(Font.FACE_PROPORTIONAL, style.width > style.height ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
            textColor = style.color;
        }
    }

    // style 4 draws in the colour the caller set on the Graphics, until the next setFont
    public void setTextStyle(int style) {
        keepColor = style == 4;
    }

    public Font getFont() {
        return font;
    }

    public int fontHeight() {
        return font.getHeight();
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        if (!keepColor) {
            g.setColor(textColor);
        }
        g.drawString(text, x, y, anchor);
    }

    // ---- animations ----

    // layout of an animation resource: see Resources
    public void loadAnimation(int id) {
        readBuffer = Resources.loadData(id);
        readPos = 0;
        // The layout is a byte count of animations, then for each one a byte count of frames
        // followed by two shorts per frame, the sprite and then its duration.
        animations = new int[readByte()][];
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new int[readByte() * 2];
            for (int j = 0; j < animations[i].length; j++) {
                animations[i][j] = readShort();
            }
        }
        // The buffer is only needed during loading.
        readBuffer = null;
    }

    public void setAnimation(int channel, int id, int anim) {
        // Loads only once; after the first load the id is ignored until freeImages clears the
        // data.
        if (animations == null) {
            loadAnimation(id);
        }
        channelAnim[channel] = anim;
        channelFrame[channel] = 0;
        channelTime[channel] = 0;
    }

    public void updateAnimation(int channel, int ms) {
        int[] frames = animations[channelAnim[channel]];
        channelTime[channel] += ms;
        // With durations 100 and 100 and 250 ms added at frame 0, it steps to frame 1 with 150
        // left, then wraps to frame 0 with 50 left.
        while (channelTime[channel] >= frames[channelFrame[channel] * 2 + 1]) {
            channelTime[channel] -= frames[channelFrame[channel] * 2 + 1];
            channelFrame[channel] = (channelFrame[channel] + 1) % (frames.length / 2);
        }
    }

    public void drawAnimation(Graphics g, Sprite[] sprites, int channel, int x, int y, int flags) {
        if (animations != null && sprites != null) {
            // Nothing is drawn until animations are loaded and sprites are given.
            sprites[animations[channelAnim[channel]][channelFrame[channel] * 2]].draw(g, x, y, flags);
        }
    }

    // x, y (relative to the anchor point), width and height of one frame
    public void getAnimationBounds(Sprite[] sprites, int id, int anim, int frame, int[] bounds) {
        if (animations == null) {
            loadAnimation(id);
        }
        Sprite sprite = sprites[animations[anim][frame * 2]];
        // Negated anchor offsets, so x plus bounds[0] is the frame's left edge.
        bounds[0] = -sprite.anchorX;
        bounds[1] = -sprite.anchorY;
        bounds[2] = sprite.width;
        bounds[3] = sprite.height;
    }

    public void freeImages() {
        // The next setAnimation or getAnimationBounds loads the data again.
        animations = null;
        System.gc();
    }

    // ---- host ----

    public void requestExit(int reason) {
        // The loop ends once the current pass finishes.
        running = false;
        if (soundPlayer != null) {
            soundPlayer.shutdown();
        }
        host.notifyDestroyed();
    }

    public void platformRequest(String url) {
        try {
            // Any exception from the host is ignored.
            host.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
