/*
 * Runs the game's list menus: the constructor loads the button frames and backdrop and fills
 * entries by screenId, and changeScreen switches between screens inside it. Input goes from tick
 * to checkCommand, which filters keys per screen, hands them to the inherited list engine, then
 * runs the queued command through applyUpdate. In applyUpdate, bit 2 rebuilds labels and layout,
 * bit 4 follows the selection and refreshes the description, bit 16 goes back through the history
 * arrays, and bit 1 activates the chosen entry. paint shows state 1500 as a panel page driven by
 * PanelManager, and every other state as centred text rows. Fonts, sprites, sound and saved
 * positions live on the shared MainMidlet object.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// list-based menu screens built on the shared list engine
public class MenuScreen extends Screen {
    /**
     * Current screen id. checkCommand, applyUpdate, paint and handleSelection all branch on it,
     * and changeScreen sets it before calling the engine.
     */
    public int state;
    /**
     * Row texts rebuilt by buildLabels whenever applyUpdate gets bit 2. They are indexed by
     * itemAt(row) and cast to String when drawn.
     */
    private Object[] labels;
    /**
     * Loaded only when state 1500 is entered and nulled on leaving it. Element 0 gives the header
     * size, elements 7 and 8 are fixed layers, and the elements from 1 up are pages.
     */
    public Sprite[] panels;
    public Sprite[] buttonFrames;
    /**
     * Loaded only for screenId 3. drawButton picks these frames when its flag is set, and
     * paintItems passes its disabled flag there.
     */
    public Sprite[] focusedFrames;
    private Image backgroundImage;
    /**
     * Palette paired with focusedFrames in drawButton. game.cardColors is used otherwise.
     */
    private byte[] focusedPalette;
    /**
     * Description box below the rows in list mode. It is replaced on each selection that has a
     * text and cleared only by the default branch of changeScreen.
     */
    private TextBox popupWindow;
    private TextBox subtitleWindow;
    /**
     * Title box for the selected row on the panel screen, rebuilt by openItemWindow.
     */
    private TextBox itemWindow;
    /**
     * Row capacity computed by layoutRows and passed to countRows when the layout is rebuilt.
     */
    private int visibleRows;
    /**
     * Rows actually drawn, derived from visibleRows. List mode caps it at four.
     */
    public int visibleCount;
    // y of the first visible row
    public int startY;
    /**
     * True for screens 200, 500 and 300. changeScreen resets it before each switch, so other
     * screens lay out their rows centred.
     */
    private boolean isListMode = false;
    public PanelManager panelManager;

    /**
     * An IOException while loading the backdrop is swallowed and leaves backgroundImage null. The
     * file name is built from text 493.
     */
    public MenuScreen(MainMidlet game, int screenId) {
        this.game = game;
        this.screenId = screenId;
        buttonFrames = Resources.loadSprites(5126);
        try {
            backgroundImage = Image.createImage("/mbe2_" + game.getText(493));
        } catch (IOException e) {
        }
        // Set for every screenId. drawButton uses it as the palette for unfocused buttons.
        game.cardColors = game.toColorBytes(0xffa5ae, 0xa96f75);
        switch (screenId) {
            case 0:
                // Screens 0, 1 and 3 each fill their entries from one data id with two addEntries
                // calls, then finishEntries. Any other id adds nothing here.
                addEntries(1, 4096, 0);
                addEntries(0, 4096, 21);
                finishEntries();
                break;
            case 1:
                addEntries(1, 4097, 0);
                addEntries(0, 4097, 21);
                finishEntries();
                break;
            case 3:
                // this screen brings its own frame art, palettes and presenter animation
                game.frameColors = Resources.loadData(5136);
                game.frameSprites = Resources.loadColoredSprites(5123, game.frameColors);
                game.cardSprites = Resources.loadColoredSprites(5124, game.frameColors);
                game.extraSprites = null;
                focusedFrames = Resources.loadSprites(5127);
                focusedPalette = game.toColorBytes(0xecedf1, 0xc2c2cf);
                // Presenter animation on channel 4. tick advances it and paintItems draws it.
                game.setAnimation(4, 5120, 0);
                addEntries(1, 5121, 0);
                addEntries(0, 5121, 213);
                finishEntries();
                break;
            default:
                break;
        }
        // Pairs with releaseChoiceFonts when the panel screen opens; leaving that screen reloads
        // them.
        game.loadChoiceFonts();
    }

    // a held key fires again once the accumulated frame time passes 400
    public void tick() {
        // A fresh key event goes straight through. Otherwise the held keys are polled for
        // auto-repeat.
        if (game.hasKeyEvent()) {
            checkCommand(MainMidlet.keyPressed);
        } else {
            MainMidlet.repeatKeys = Scorer.pollKeys(game, (byte) 1);
            if (MainMidlet.repeatKeys != 0) {
                // With frameTime 50, the timer reaches 450 after nine frames, fires once and
                // starts again from 0.
                MainMidlet.repeatTimer += MainMidlet.frameTime;
                if (MainMidlet.repeatTimer > 400) {
                    checkCommand(MainMidlet.repeatKeys);
                    MainMidlet.repeatTimer = 0;
                }
            } else {
                // Letting go resets the timer, so the next hold waits the full delay.
                MainMidlet.repeatTimer = 0;
            }
        }
        // The presenter animation (channel 4) only runs while entry 201 is selected on screen 200.
        if (state == 200 && currentState() == 201) {
            game.updateAnimation(4, MainMidlet.frameTime);
        }
    }

    // per-screen filtering of key flags before the list engine handles them
    public void checkCommand(int key) {
        // Mask 0x2050 is treated as confirm. Returning early keeps a key from the list engine;
        // breaking passes it on, possibly rewritten.
        switch (state) {
            case 0:
                // Confirm stores the cursor as the language index and moves the game to state 3.
                // The key still reaches the engine afterwards.
                if ((key & 0x2050) != 0) {
                    game.language = (byte) cursor;
                    game.setState((byte) 3);
                }
                break;
            case 200:
                if ((key & 0x2050) != 0) {
                    // currentState() is the id of the selected entry, so these gates check the
                    // entry rather than the screen.
                    switch (currentState()) {
                        case 201:
                            // Confirm on 201 is blocked while getPlayedInfo(2) is 1, the same test
                            // handleSelection uses to blank the soft button.
                            if (game.getPlayedInfo(2) == 1) {
                                return;
                            }
                            break;
                        case 204:
                            // Confirm on 204 is blocked until game 315 is unlocked, matching
                            // handleSelection.
                            if (!game.isGameUnlocked(315)) {
                                return;
                            }
                            break;
                        case 200:
                            // Confirm on 200 is blocked only when getTodayGameCount() equals 3.
                            if (game.getTodayGameCount() == 3) {
                                return;
                            }
                            break;
                        case 211:
                            // Entry 211 switches the game to state 54, and the key still reaches
                            // the engine.
                            game.setState((byte) 54);
                            break;
                    }
                }
                break;
            case 300:
                // confirm is ignored on this screen
                if ((key & 0x2050) != 0) {
                    return;
                }
                break;
            case 1000:
            case 1100:
            case 1300:
            case 1400:
            case 800:
                // These screens swallow keys in mask 0x1000a0 before the engine sees them.
                if ((key & 0x1000a0) != 0) {
                    return;
                }
                break;
            case 1500:
                // The panel manager sees the raw key before it is translated.
                panelManager.handleKey(key, currentState());
                // translate the remaining flags into list commands
                if ((key & 0x1000a0) != 0) {
                    // Here these keys still reach the list engine unchanged, after playSound.
                    game.playSound(0, 0);
                    break;
                }
                // The tests run in order and the first match wins. A key with bits from both
                // 0x1004 and 0x4008 becomes 1.
                if ((key & 0x1004) != 0) {
                    key = 1;
                    break;
                }
                if ((key & 0x4008) != 0) {
                    key = 2;
                    break;
                }
                if ((key & 0x401) != 0) {
                    key = 0;
                    break;
                }
                if ((key & 0x10002) != 0) {
                    key = 0;
                }
                break;
        }
        // hand the input to the list engine for navigation
        super.checkCommand(key);
        // run the command the engine queued
        if (pendingCommand != 0) {
            applyUpdate(pendingCommand, pendingArg1, pendingArg2, pendingArg3);
        }
    }

    /**
     * The bits can be combined and are handled in a fixed order. changeScreen passes 6, so the
     * layout from bit 2 is ready before bit 4 clamps scrollTop with the new visibleCount.
     */
    public void applyUpdate(int cmd, int p1, int p2, int p3) {
        if ((cmd & 2) != 0) {
            // rebuild the labels and the row layout
            labels = buildLabels();
            game.setFont(game.itemSprites);
            // countRows turns the row capacity into the number of rows shown.
            visibleCount = countRows(visibleRows);
            if (isListMode) {
                // at most four rows, centred in a fixed area
                startY = 80;
                if (4 <= visibleCount) {
                    visibleCount = 4;
                } else {
                    // Fewer than four rows move down half a font height per missing row. With 2
                    // rows and font height 16, startY = 80 + 2 * 8 = 96.
                    startY += (4 - visibleCount) * (game.fontHeight() >> 1);
                }
            } else {
                // centre the rows vertically
                startY = (game.screenHeight >> 1) - (visibleCount * (game.fontHeight() + 6) >> 1) + game.bottomBarH;
                if (itemCount > visibleCount) {
                    // leave room for the scroll arrows
                    startY += game.arrowSprites[0].height >> 1;
                }
            }
        }
        if ((cmd & 4) != 0) {
            // slide the visible window so it follows the selection
            if (cursor >= scrollTop + visibleCount) {
                scrollTop = cursor - visibleCount + 1;
            } else if (cursor < scrollTop) {
                scrollTop = cursor;
            }
            if (isListMode) {
                // Default presenter face. Entry 201 overrides it below.
                game.setSelection(1);
                // pick the description text for the selected entry
                int labelId = 0;
                int boxHeight = 90;
                // p2 is the selected entry's id. Ids without a case leave labelId 0, so the
                // previous popup stays on screen.
                switch (p2) {
                    case 200:
                        labelId = game.getTodayGameCount() == 3 ? 491 : 174;
                        break;
                    case 201:
                        if (game.getLastResult() != 0) {
                            labelId = 334;
                            // The halved box ends at 198 + 45 = 243, the y where paintItems draws
                            // the last check result.
                            boxHeight >>= 1;
                        } else {
                            labelId = 175;
                        }
                        // Runs after setSelection(1), so the check result decides the presenter's face.
                        setHintLevel();
                        break;
                    case 202:
                        labelId = 173;
                        break;
                    case 203:
                        labelId = 170;
                        break;
                    case 204:
                        labelId = 171;
                        break;
                    case 205:
                        labelId = 169;
                        break;
                    case 206:
                        labelId = 176;
                        break;
                    case 207:
                        labelId = 165;
                        break;
                    case 208:
                        labelId = 168;
                        break;
                    case 209:
                        labelId = 183;
                        break;
                    case 210:
                        labelId = 172;
                        break;
                    case 211:
                        labelId = 492;
                        break;
                    case 500:
                        labelId = 166;
                        break;
                    case 501:
                        labelId = 167;
                        break;
                    case 502:
                        labelId = 181;
                        break;
                }
                if (labelId != 0) {
                    // The text sits inside the frame paintItems draws at (5, 198, 149, 90). It is
                    // shifted right by half a frame sprite and narrowed by a whole one.
                    popupWindow = new TextBox(game, game.menuSprites, game.getText(labelId), 5 + (game.frameSprites[0].width >> 1), 198, 149 - game.frameSprites[0].width, boxHeight, 3);
                }
            }
            if (state == 1500) {
                // On the panel screen each selection retitles the item window and tells the panel
                // manager.
                openItemWindow(cursor);
                panelManager.select(p2);
            }
            // Runs for every selection, after the popup is set, so the soft buttons match the new
            // entry.
            handleSelection(p2);
        }
        if ((cmd & 16) != 0) {
            // leave the screen: restore the remembered one
            switch (state) {
                case 1500:
                    // release the panel resources opened on entry
                    panelManager.owner = null;
                    panels = null;
                    panelManager = null;
                    game.loadChoiceFonts();
                    game.extraSprites = null;
                    itemWindow = null;
                    break;
                case 300:
                    // back on the team list starts the next round with a random unlocked game
                    if (game.completed && historyDepth == 0) {
                        do {
                            // Draws ids 300 to 314 until isGameUnlocked accepts one.
                            MainMidlet.gameId = game.randomBetween(300, 314);
                        } while (!game.isGameUnlocked(MainMidlet.gameId));
                        // The history restore below still runs after this state change.
                        game.setState((byte) 40);
                    }
                    break;
            }
            if (historyDepth > 0) {
                // scrollTop is restored before changeScreen. Its applyUpdate(6) then moves it only
                // if the restored cursor would fall outside the window.
                scrollTop = scrollHistory[historyDepth - 1];
                changeScreen(stateHistory[historyDepth - 1], restoreCursor(stateHistory[historyDepth - 1], cursorHistory[historyDepth - 1]));
                historyDepth--;
            }
        }
        // Bit 1 activates the entry whose id is p2.
        if ((cmd & 1) != 0) {
            String message = null;
            switch (p2) {
                case 800:
                case 1300:
                case 1400:
                    // These entries only go back, by re-entering with bit 16 and the same pending
                    // arguments.
                    applyUpdate(16, pendingArg1, pendingArg2, pendingArg3);
                    break;
                case 801:
                    game.requestExit(3);
                    break;
                case 1000:
                    // 1000 and 1001 switch the sound off or on, then go back.
                    game.stopSound(0);
                    game.setSoundOn(false);
                    applyUpdate(16, pendingArg1, pendingArg2, pendingArg3);
                    break;
                case 1001:
                    game.setSoundOn(true);
                    game.playSound(0, 0);
                    applyUpdate(16, pendingArg1, pendingArg2, pendingArg3);
                    break;
                case 1100:
                case 1101:
                case 1102:
                case 1103:
                case 1104:
                case 1105:
                    // remember the chosen entry, save and continue
                    game.language = (byte) cursor;
                    // The slot is saved before the language is reloaded and stored.
                    game.saveSlot(0, game.currentSlot);
                    game.loadLanguage();
                    game.saveLanguage();
                    // the menus are rebuilt from the top, so no list is restored
                    game.positionSaved = false;
                    game.setState((byte) 9);
                    break;
                case 100:
                case 101:
                    // 101 switches the sound on, 100 off; both go to state 5.
                    game.setSoundOn(p2 == 101);
                    game.setState((byte) 5);
                    break;
                case 200:
                    // The counter is set before entering state 12.
                    game.remainingGames = 2;
                    game.setState((byte) 12);
                    break;
                case 201:
                    game.setState((byte) 16);
                    break;
                case 203:
                    game.setState((byte) 23);
                    break;
                case 205:
                    game.setState((byte) 48);
                    break;
                case 500:
                    game.setState((byte) 26);
                    break;
                case 501:
                    game.setState((byte) 30);
                    break;
                case 209:
                    // about text: title, version and further strings
                    message = game.gameTitle + "\n\n" + game.midlet.getAppProperty("MIDlet-Version") + "\n" + game.getText(132) + "\n\n" + game.getText(472);
                    break;
                case 700:
                    message = game.getText(125) + game.gameTitle + game.getText(126);
                    break;
                case 701:
                    message = game.getText(127);
                    break;
                case 702:
                    message = game.getText(130);
                    break;
                case 703:
                    message = game.getText(133);
                    break;
                case 704:
                    message = game.getText(135);
                    break;
                case 705:
                    message = game.getText(134);
                    break;
                case 706:
                    message = game.getText(129);
                    break;
                case 707:
                    message = game.getText(128);
                    break;
                case 708:
                    message = game.getText(136);
                    break;
            }
            // Every entry that produced text opens a message box. Its height is the screen minus
            // the bottom bar and 6 pixels, and the game goes to state 49.
            if (message != null) {
                game.messageBox = game.createMessageBox(message, game.frameSprites, game.menuSprites, (game.screenHeight - game.bottomBarH) - 6);
                game.setState((byte) 49);
            }
        }
    }

    public void paint(Graphics graphics) {
        if (state == 1500) {
            paintOverlay(graphics);
        } else {
            paintItems(graphics);
        }
    }

    // paint the backdrop, then the visible rows
    public void paintItems(Graphics graphics) {
        if (state != 0) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the backdrop fills from the top-left
            // corner. Screen 0 draws none.
            graphics.drawImage(backgroundImage, 0, 0, 20);
        }
        if (subtitleWindow != null) {
            subtitleWindow.paint(graphics);
        }
        // y steps by fontHeight + 6 per row, the same pitch applyUpdate used when centring.
        int y = startY;
        for (int row = scrollTop; row < scrollTop + visibleCount; row++) {
            int item = itemAt(row);
            boolean disabled = false;
            // Whether a row is shown as unavailable depends on the parent screen and the row.
            switch (parentState()) {
                case 200:
                    switch (item) {
                        // These cases test positions in the entry list (item), while the checks
                        // below test entry types.
                        case 0:
                            if (game.getTodayGameCount() >= 3) {
                                disabled = true;
                                break;
                            }
                            break;
                        case 1:
                            if (game.getPlayedInfo(2) == 1) {
                                disabled = true;
                                break;
                            }
                            break;
                    }
                    switch (typeAt(item)) {
                        case 206:
                        case 205:
                        case 201:
                            disabled = true;
                            break;
                    }
                    if (typeAt(item) == 204) {
                        disabled = true;
                    }
                // Case 200 falls through into default, which only breaks.
                default:
                    break;
                case 300:
                    // Every row on screen 300 is disabled.
                    disabled = true;
                    break;
                case 500:
                    if (typeAt(item) == 502) {
                        disabled = true;
                    }
                    break;
            }
            if (cursor == row) {
                game.setFont(game.choiceSprites);
                // Only the selected row gets a button behind its text: 222 wide, starting an
                // eighth of a font height above the text.
                drawButton(graphics, game.screenWidth >> 1, (y - (game.fontHeight() >> 3)) - 1 + 3, 222, game.fontHeight() + (game.fontHeight() >> 2) + 2, disabled);
            } else if (game.choiceSpritesAlt == null || typeAt(item) != 203) {
                game.setFont(game.itemSprites);
            } else {
                game.setFont(game.choiceSpritesAlt);
            }
            if (disabled) {
                // The disabled font wins over every other choice, including the selected row's.
                game.setFont(game.disabledSprites);
            }
            game.drawText(graphics, (String) labels[item], game.screenWidth >> 1, y, 17);
            y += 6 + game.fontHeight();
        }
        if (isListMode) {
            // description box with its frame and overlay
            game.drawBox(graphics, game.frameSprites, game.frameColors, 2, 5, 198, 149, 90);
            game.cardSprites[1].draw(graphics, 154, 243, 0);
            game.drawAnimation(graphics, game.overlaySprites, 4, game.screenWidth, game.screenHeight, 0);
            if (popupWindow != null) {
                popupWindow.paint(graphics);
            }
            // last daily check result next to its entry
            if (game.getLastResult() != 0 && currentState() == 201) {
                game.setFont(game.fontSprites);
                // The number is turned into a string and drawn beside the box at (79, 243).
                game.drawText(graphics, "" + game.getLastResult(), 79, 243, 17);
            }
        }
        // Arrows appear only when entries are hidden. After the loop, y lies just below the last
        // row.
        if (game.arrowSprites != null && itemCount > visibleCount) {
            // scroll arrows above and below the rows
            game.drawUpArrow(graphics, game.screenWidth >> 1, (startY - game.arrowSprites[0].height) - 5);
            game.drawDownArrow(graphics, game.screenWidth >> 1, ((y + game.arrowSprites[1].height) + (game.fontHeight() >> 3)) + 5 + 3 - 6);
        }
    }

    // presenter's face depends on the last check result: none, up to 40, above 40
    private void setHintLevel() {
        // With result 40 the face is 1; with 41 it is 5.
        if (game.getLastResult() == 0) {
            game.setSelection(0);
        } else if (game.getLastResult() <= 40) {
            game.setSelection(1);
        } else {
            game.setSelection(5);
        }
    }

    // framed button centred on centerX; focused buttons use the alternate frames and palette
    public void drawButton(Graphics graphics, int centerX, int y, int width, int height, boolean focused) {
        // The frames stick out on both sides. With width 222 and frame width 8, x = centerX - 119
        // and w = 238.
        int x = centerX - ((width >> 1) + buttonFrames[0].width);
        int w = width + (buttonFrames[0].width << 1);
        game.drawBox(graphics, focused ? focusedFrames : buttonFrames, focused ? focusedPalette : game.cardColors, 1, x, y, w, height);
    }

    public void openItemWindow(int row) {
        // Needs panels and labels loaded. The box is as wide as the header panel and 29 high.
        itemWindow = new TextBox(game, game.extraSprites, (String) labels[itemAt(row)], 0, 0, panels[0].width, 29, 3);
    }

    // panel screen: fixed layers, the page for the current state, the item window, then the panel contents
    public void paintOverlay(Graphics graphics) {
        panels[0].draw(graphics, 0, 0, 0);
        panels[7].draw(graphics, 0, 0, 0);
        panels[8].draw(graphics, 0, 0, 0);
        int state = currentState();
        // The page follows the selected entry: id 1500 draws panels[1] and 1503 draws panels[4].
        panels[(state - 1500) + 1].draw(graphics, 0, 0, 0);
        if (itemWindow != null) {
            itemWindow.paint(graphics);
        }
        // Frame filling the area between the header panel and the bottom bar.
        game.drawBox(graphics, game.frameSprites, game.frameColors, 2, 0, panels[0].height, game.screenWidth, ((game.screenHeight - panels[0].height) - game.bottomBarH) - 1);
        panelManager.draw(graphics, state);
    }

    // how many rows fit below the backdrop
    public void layoutRows(int index) {
        game.setFont(game.choiceSprites);
        // With screenHeight 320, backdrop 120, bottom bar 20 and font height 14: 180 / 20 = 9
        // rows.
        visibleRows = (game.screenHeight - backgroundImage.getHeight() - game.bottomBarH) / (game.fontHeight() + 6);
        updateVisible();
        // The row count is capped by maxVisible after updateVisible has run.
        visibleRows = Math.min(visibleRows, maxVisible);
    }

    // restore the remembered screen when one is pending, else open the given one
    public void restoreOrShow(int index) {
        // Only a saved position, with no team game running, on screen 3 restores from the saved
        // lists at savedDepth - 1; clearing positionSaved makes this happen once.
        if (game.positionSaved && screenId == 3 && !game.completed) {
            scrollTop = game.savedScrollTops[game.savedDepth - 1];
            changeScreen(game.savedScreens[game.savedDepth - 1], restoreCursor(game.savedScreens[game.savedDepth - 1], game.savedCursors[game.savedDepth - 1]));
            game.positionSaved = false;
        } else {
            // A fresh screen opens with the cursor on its first entry.
            changeScreen(index, 0);
        }
    }

    public void changeScreen(int state, int value) {
        // state is set before the engine call, so the applyUpdate below already sees the new
        // screen.
        this.state = state;
        game.setBackgroundVisible(true);
        isListMode = false;
        switch (state) {
            case 0:
            case 1000:
            case 1300:
            case 1400:
            case 800:
            case 100:
                // These screens show only the left soft button.
                game.setSoftButtons(1, -1);
                break;
            case 200:
                isListMode = true;
                // Loaded once and kept until the panel screen clears it.
                if (game.overlaySprites == null) {
                    game.overlaySprites = Resources.loadSprites(5125);
                }
                game.setSoftButtons(1, -1);
                break;
            case 500:
                isListMode = true;
                game.setSoftButtons(1, 0);
                break;
            case 300:
                isListMode = true;
                // Screen 300 sets no soft buttons here; handleSelection sets them for entries 300
                // to 314.
                popupWindow = new TextBox(game, game.menuSprites, game.getText(164), 5 + (game.frameSprites[0].width >> 1), 198, 149 - game.frameSprites[0].width, 90, 3);
                break;
            case 1100:
                // start on the previously chosen entry
                value = game.language;
                game.setSoftButtons(1, -1);
                break;
            case 1500:
                // load the panel art and set up the panel manager
                game.overlaySprites = null;
                // The choice fonts are released before the panel art loads, and the close path of
                // applyUpdate reloads them.
                game.releaseChoiceFonts();
                panels = Resources.loadSprites(3077);
                panelManager = new PanelManager(game);
                panelManager.init();
                panelManager.setBounds(game.frameSprites, 0, panels[0].height, game.screenWidth, (game.screenHeight - panels[0].height) - 1);
                game.playSound(0, 1);
                game.setSoftButtons(-1, 0);
                break;
            default:
                popupWindow = null;
                game.setSoftButtons(1, 0);
                break;
        }
        super.changeScreen(state, value);
        if (itemCount != 0) {
            // Lays out the rows and applies the initial selection, with p2 set to the selected
            // entry's id.
            applyUpdate(6, state, currentState(), 0);
        }
        int textId = titleIdAt(titleId);
        if (textId != -1) {
            // sub-title above the rows
            startY += backgroundImage.getHeight() >> 2;
            subtitleWindow = new TextBox(game, game.itemSprites, game.getText(textId), 0, 0, game.screenWidth, game.screenHeight >> 1, 17);
            int height = subtitleWindow.getHeight();
            // The subtitle's bottom sits one font height above the first row.
            subtitleWindow.setY((startY - height) - game.fontHeight());
        } else {
            subtitleWindow = null;
        }
    }

    // soft buttons depend on whether the selected entry is available
    public void handleSelection(int id) {
        // Repeats the checks that checkCommand uses to block confirm, so a hidden button (-1)
        // matches an ignored key.
        if (state == 200) {
            switch (id) {
                case 200:
                    if (game.getTodayGameCount() >= 3) {
                        game.setSoftButtons(-1, -1);
                        break;
                    } else {
                        game.setSoftButtons(1, -1);
                        break;
                    }
                case 201:
                    if (game.getPlayedInfo(2) == 1) {
                        game.setSoftButtons(-1, -1);
                        break;
                    } else {
                        game.setSoftButtons(1, -1);
                        break;
                    }
                case 204:
                    if (!game.isGameUnlocked(315)) {
                        game.setSoftButtons(-1, -1);
                        break;
                    } else {
                        game.setSoftButtons(1, -1);
                        break;
                    }
                default:
                    game.setSoftButtons(1, -1);
                    break;
            }
        }
        // Game entries hide the left button. The right button is 2 after a completed game,
        // otherwise 0.
        if (id >= 300 && id <= 314) {
            game.setSoftButtons(-1, game.completed ? 2 : 0);
        }
    }
}
