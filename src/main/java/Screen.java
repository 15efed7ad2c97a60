import java.util.Vector;

/**
 * The list engine under MenuScreen: menus of entries read from a menu resource, a cursor with its
 * scroll position, submenus with a history, and the commands it queues for the screen above it.
 */
public class Screen {
    public MainMidlet game;
    public int screenId;
    public int cursor;
    public int scrollTop;
    // visible entries of the current menu
    public int itemCount;
    // index of the current menu
    public int titleId;
    // the most visible entries of any menu of this screen
    public int maxVisible;
    public int[] stateHistory = new int[8];
    public int[] cursorHistory = new int[8];
    public int[] scrollHistory = new int[8];
    public int historyDepth;
    // bits as in MenuScreen.applyUpdate; arg1 is the menu, arg2 the entry, arg3 the cursor
    public int pendingCommand, pendingArg1, pendingArg2, pendingArg3;

    private Vector menus = new Vector();
    private Vector entries = new Vector();
    private int[][] menuData;
    private int[][] entryData;
    private int labelPos;
    private int menuIndex;

    /**
     * Reads one part of a menu resource from byte pos. Kind 1, the structure: a menu count, then
     * each menu as short id, short title text (-1 none), entry count byte, and per entry a byte
     * added to the menu id to give the entry id and the index of its submenu (-1 none). Kind 0,
     * the labels: a short text id per entry, in the same order.
     */
    public void addEntries(int kind, int res, int pos) {
        game.readBuffer = Resources.loadData(res);
        game.readPos = pos;
        if (kind == 1) {
            int count = game.readByte();
            for (int m = 0; m < count; m++) {
                int id = game.readShort();
                int title = game.readShort();
                int size = game.readByte();
                menus.addElement(new int[]{id, title, entries.size(), size});
                for (int e = 0; e < size; e++) {
                    entries.addElement(new int[]{id + game.readByte(), game.readByte(), 0});
                }
            }
        } else {
            for (int e = labelPos; e < entries.size(); e++) {
                ((int[]) entries.elementAt(e))[2] = game.readShort();
            }
            labelPos = entries.size();
        }
        game.readBuffer = null;
    }

    public void finishEntries() {
        menuData = new int[menus.size()][];
        menus.copyInto(menuData);
        entryData = new int[entries.size()][];
        entries.copyInto(entryData);
        menus = null;
        entries = null;
    }

    // the type fixes the row layout
    public void setType(int type) {
        layoutRows(type);
    }

    // opens the given menu, or the one the game remembered when it comes back to the menu
    public void setTextBase(int base) {
        if (game.positionSaved && screenId == 3 && !game.completed) {
            historyDepth = game.savedDepth - 1;
            System.arraycopy(game.savedScreens, 0, stateHistory, 0, historyDepth);
            System.arraycopy(game.savedCursors, 0, cursorHistory, 0, historyDepth);
            System.arraycopy(game.savedScrollTops, 0, scrollHistory, 0, historyDepth);
        }
        restoreOrShow(base);
    }

    public void update() {
        tick();
    }

    public void tick() {
    }

    public void layoutRows(int type) {
    }

    public void restoreOrShow(int index) {
        changeScreen(index, 0);
    }

    public void applyUpdate(int cmd, int p1, int p2, int p3) {
    }

    public void changeScreen(int state, int value) {
        for (int m = 0; m < menuData.length; m++) {
            if (menuData[m][0] == state) {
                menuIndex = m;
            }
        }
        titleId = menuIndex;
        updateVisible();
        cursor = value;
    }

    public void updateVisible() {
        maxVisible = 0;
        for (int m = 0; m < menuData.length; m++) {
            maxVisible = Math.max(maxVisible, visibleIn(m));
        }
        itemCount = visibleIn(menuIndex);
    }

    private int visibleIn(int menu) {
        int count = 0;
        for (int e = 0; e < menuData[menu][3]; e++) {
            if (isShown(menuData[menu][2] + e)) {
                count++;
            }
        }
        return count;
    }

    // games 300 to 314 show only once unlocked
    private boolean isShown(int entry) {
        int id = entryData[entry][0];
        return id < 300 || id > 314 || game.isGameUnlocked(id);
    }

    public int countRows(int rows) {
        return Math.min(rows, itemCount);
    }

    // the entry index, within the current menu, of a visible row
    public int itemAt(int row) {
        int first = menuData[menuIndex][2];
        for (int e = 0; e < menuData[menuIndex][3]; e++) {
            if (isShown(first + e) && row-- == 0) {
                return e;
            }
        }
        return 0;
    }

    public int typeAt(int item) {
        return entryData[menuData[menuIndex][2] + item][0];
    }

    public int titleIdAt(int menu) {
        return menuData[menu][1];
    }

    public int currentState() {
        return typeAt(itemAt(cursor));
    }

    public int parentState() {
        return menuData[menuIndex][0];
    }

    // a remembered cursor, kept within the entries the menu shows now
    public int restoreCursor(int state, int value) {
        for (int m = 0; m < menuData.length; m++) {
            if (menuData[m][0] == state) {
                return Math.max(0, Math.min(value, visibleIn(m) - 1));
            }
        }
        return 0;
    }

    public Object[] buildLabels() {
        Object[] labels = new Object[menuData[menuIndex][3]];
        for (int e = 0; e < labels.length; e++) {
            labels[e] = game.getText(entryData[menuData[menuIndex][2] + e][2]);
        }
        return labels;
    }

    public void setSelected(int value) {
        cursor = value;
        applyUpdate(4, parentState(), currentState(), cursor);
    }

    public int getSelected() {
        return cursor;
    }

    public void checkCommand(int key) {
        pendingCommand = 0;
        pendingArg1 = parentState();
        if ((key & View.UP) != 0) {
            if (cursor > 0) {
                cursor--;
                pendingCommand = 4;
            }
        } else if ((key & View.DOWN) != 0) {
            if (cursor < itemCount - 1) {
                cursor++;
                pendingCommand = 4;
            }
        } else if ((key & 0x2050) != 0) {
            int sub = entryData[menuData[menuIndex][2] + itemAt(cursor)][1];
            if (sub >= 0) {
                stateHistory[historyDepth] = parentState();
                cursorHistory[historyDepth] = cursor;
                scrollHistory[historyDepth] = scrollTop;
                historyDepth++;
                scrollTop = 0;
                changeScreen(menuData[sub][0], 0);
            } else {
                if (screenId == 3) {
                    rememberPosition();
                }
                pendingCommand = 1;
            }
        } else if ((key & View.BACK) != 0) {
            pendingCommand = 16;
        }
        pendingArg2 = currentState();
        pendingArg3 = cursor;
    }

    // the main menu's way back to where an entry left it
    private void rememberPosition() {
        game.savedDepth = historyDepth + 1;
        game.savedScreens = new int[game.savedDepth];
        game.savedCursors = new int[game.savedDepth];
        game.savedScrollTops = new int[game.savedDepth];
        System.arraycopy(stateHistory, 0, game.savedScreens, 0, historyDepth);
        System.arraycopy(cursorHistory, 0, game.savedCursors, 0, historyDepth);
        System.arraycopy(scrollHistory, 0, game.savedScrollTops, 0, historyDepth);
        game.savedScreens[historyDepth] = parentState();
        game.savedCursors[historyDepth] = cursor;
        game.savedScrollTops[historyDepth] = scrollTop;
        game.positionSaved = true;
    }
}
