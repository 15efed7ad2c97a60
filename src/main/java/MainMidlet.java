/*
 * Runs the game shell as a state machine. Each frame, update reads the key bits and advances the
 * current state, draw paints that same state, and setState does each state's entry work, such as
 * building dialogs, text fields, menus, game views and network requests. Progress for three player
 * slots is kept in four records per slot: stats, per-day played bits, a 90-day history and
 * remaining lives. saveSlot writes these and loadSlot reads them back in the same byte order. Days
 * are counted from startHour, and once currentDay reaches 90 the history arrays are shifted or
 * cleared so today stays at index 89 or below. A pause overlay can be drawn over any state, and it
 * freezes the machine until a key closes it.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The read and write helpers share the inherited readBuffer/readPos and writeBuffer/writePos
 * cursors and set the buffer to null when they finish, so one read or write must complete before
 * another begins.
 */
public class MainMidlet extends GameBase {

    /**
     * State that state 55 returns to when its exit prompt is dismissed; states 53 and 54 store
     * themselves here before moving to 55.
     */
    private byte returnMode = -1;
    private Image logo = null;
    /**
     * When set, state 54 shows right soft button 2 even while lives remain.
     */
    public static boolean unlocked = false;
    /**
     * Ids of the three daily games; chooseGames copies them into todayGames.
     */
    public static final int[] defaultGameIds = {305, 308, 309};
    /**
     * Starts at 5 and is replaced by the part-3 record in setState(1). saveSlot(3) stores one less
     * than this value, floored at 0, and leaves the field itself unchanged.
     */
    public static byte lives = 5;
    public String[] bodyLines = null;
    public int screenWidth;
    public int screenHeight;
    /**
     * Milliseconds of the current frame from getFrameTime; timed states add it to elapsed and
     * stateTimer.
     */
    public static int frameTime;
    /**
     * Current state of the machine. setState runs the entry work before update and draw see the
     * new value, but states 45 and 50 also assign it directly, which skips that work.
     */
    public static byte state;
    public MenuScreen currentScreen;
    public MenuBar soundChannels;
    /**
     * Key bits for this frame from Scorer.getKeys, or 0 when no key event arrived. Each state
     * tests it against masks such as 0x2050 and 0x1000a0.
     */
    public static int keyPressed;
    public static int repeatKeys;
    /**
     * States set it to 0, 6 or 7. drawSoftButtons reads it to decide whether button 21 also shows
     * the left button pressed.
     */
    public static int screenKind;
    public static int repeatTimer;
    public static int gameId;
    public int selection;
    public int score;
    public int step = 0, tick = 0, pending = 0, selectedField = 0;
    public int remainingGames = 0;
    public boolean pendingReturn = false;
    public int language;
    /**
     * Resource id of the most recent loadSound call.
     */
    public int lastSoundResource = 0;
    public int lastSoundId = -1;
    public int speedMultiplier = 1;
    public boolean paused = false;
    public boolean soundOn = false;
    /**
     * Set when the pause overlay closes while lastSoundId is 2 or less. The sound restarts only
     * once inputFlags holds both of its bits.
     */
    private boolean resumeSound = false;
    /**
     * Bit 1 is set when the pause overlay closes and bit 2 when key code 5 arrives. update clears
     * both after resuming the sound.
     */
    private int inputFlags = 0;

    // 0: running, 1: pause overlay shown, 2: game paused by key 1
    public int subState = 0;

    /**
     * Set when a key closes the pause overlay. Until keyPressed is 0 again, draw keeps resetting
     * keys and hides the soft buttons, so the closing key does not also act on the state below.
     */
    private boolean waitRelease = false;
    /**
     * Wrapped lines of text 431 shown in the pause overlay; loadLanguage rebuilds them.
     */
    private String[] menuItems;
    private static boolean fullScreen = false;
    private String[] titleLines;
    public String[] helpLines;
    public int[] savedScreens, savedCursors, savedScrollTops;
    public int savedDepth;
    public boolean positionSaved = false;
    public MIDlet midlet;
    private boolean nameConfirmed = false;
    /**
     * Milliseconds spent in the current state. Some entries clear it, and it is reused as the
     * blink timer in state 8 and as the 15000 ms timeout while a request is being sent.
     */
    private int stateTimer;
    /**
     * Indices into buttonSprites for the two soft buttons, or -1 to hide one. The pressed look is
     * the same index plus 4.
     */
    public int leftButton = -1, rightButton = -1;
    private byte savedMode;
    private boolean hasSavedMode = false;
    public Sprite[] buttonSprites, arrowSprites, frameSprites, cardSprites, labelSprites, pauseSprites;
    public byte[] frameColors, cardColors;
    /**
     * Only setState(6) turns it on; until then drawBackground paints nothing.
     */
    private boolean backgroundVisible = false;
    public Sprite background;
    private Sprite splash;
    private Image bgImage;
    public Sprite[] overlaySprites;
    /**
     * Game view built by createView. Its type decides in onKeyPressed whether key code 1 pauses
     * the game itself or opens the overlay.
     */
    public View activeView;
    public MenuView menuView;
    public HelpView helpView;
    private int elapsed;
    private boolean flashing;
    private TextBox panelMain;
    private TextBox dateDialog;
    private TextBox infoDialog;
    /**
     * Horizontal offset of the title overlay while it slides in during state 7, and how far it
     * moves each frame.
     */
    private int slideX, slideStep;
    /**
     * Toggled every 500 ms in state 8 to swap the title panel font between dialogSprites and
     * menuSprites.
     */
    private boolean blink;
    /**
     * Today's three game ids, 300 based. getCurrentGame indexes this array by how many games were
     * played today.
     */
    public int[] todayGames;
    /**
     * Id that chooseGames takes from the first column of the game table, rotating through the
     * candidate games by day.
     */
    public int checkGameId;
    private Random random = new Random();
    /**
     * Unlock bits. Bits 1 to 7 come from stage in unlock, 0x100 to 0x400 come from its other
     * types, and resetSave sets bit 0. updateVisibleGames maps them to game bits.
     */
    public int progressFlags;
    /**
     * Number of stage unlocks so far, capped at 7 by unlock.
     */
    public byte stage;
    /**
     * One bit per game index (game id minus 300), rebuilt from progressFlags by
     * updateVisibleGames.
     */
    private int visibleFlags;
    /**
     * Newline-separated unlock texts built by the latest unlock call; empty when that call changed
     * nothing.
     */
    public String messageText = "";
    public String playerName = "";
    /**
     * Day index stored by the last saveSlot(0) and read back in loadSlot. When it differs from
     * currentDay, the streak starts again.
     */
    private int lastDay;
    /**
     * Number of earlier days with any nonzero score, counted in selectSlot.
     */
    private int dailyCount;
    public int variant;
    public int statCorrect;
    public int statDays;
    /**
     * Time snapshot taken at construction and refreshed in selectSlot. Day arithmetic uses
     * nowMillis, not a fresh reading of the clock.
     */
    public Calendar calendar = Calendar.getInstance();
    public long nowMillis = calendar.getTime().getTime();
    /**
     * Hours since the epoch at which day 0 began. Shifting the history moves it forward 24 hours
     * per dropped day.
     */
    public int startHour;
    /**
     * Today's index into the 90-day arrays, counted from startHour by loadSlot. After
     * checkHistoryOverflow it is at most 89.
     */
    public int currentDay;
    public int dayOfMonth;
    public int totalPlays;
    public long hourMillis;
    public byte streakDays;
    /**
     * Hour stamp of the last saveSlot(0). If the current hour is below it, the clock was set back,
     * and selectSlot goes to state 17.
     */
    private int lastPlayedHour;
    public boolean firstRun;
    /**
     * Per-day counts for 90 days, alongside dailyAthletic and dailySpeed. getDayScore turns each
     * count into a score, and shiftHistory adds dropped days to correctCount, athleticCount and
     * speedCount.
     */
    public byte[] dailyCorrect;
    public byte[] dailyAthletic;
    public byte[] dailySpeed;
    public int correctCount;
    public int athleticCount;
    public int speedCount;
    /**
     * Two days per byte in nibbles, laid out like playedBits.
     */
    public byte[] medalBits;
    /**
     * Best level per game index, with -1 for none. setBestLevel adds 12 to mark a bonus result,
     * which getBestLevel and getBestBonus decode.
     */
    public byte[] bestLevels;
    public int totalTries;
    /**
     * One result per day. A 0 counts as no result in getAverageResult and getLastResult.
     */
    public byte[] dailyResults;
    /**
     * Two days per byte: the low nibble holds even days and the high nibble odd days. Bits 0 to 2
     * of a nibble mark games played and bit 3 is a separate flag.
     */
    public byte[] playedBits;
    /**
     * Per-game bytes that resetSave sets to -128; they are saved and loaded with part 2.
     */
    public byte[] levelBytes;
    /**
     * Slot highlighted on the title screen; selectSlot keeps it in 0 to 2.
     */
    public int menuIndex;
    /**
     * Names of the three slots, read from offset 45 in state 0; null for an empty slot.
     */
    public String[] playerNames;
    public int currentSlot;
    /**
     * Set to false when state 43 finds the typed name in the reserved list.
     */
    private boolean nameOk = true;
    public TextBox messageBox;
    /**
     * Height of the soft-button sprites; frames and message boxes subtract it to stay above the
     * button bar.
     */
    public int bottomBarH;
    public TextField nameField = null;
    public TextField[] inputFields = null;
    /**
     * True when state 38 must build fresh name fields. States 39 and 46 clear it, so a return to
     * 38 keeps the typed names.
     */
    private boolean teamMode = false;
    /**
     * Number of teams. State 37 resets it to 2, and its keys keep it in 2 to 4.
     */
    public int teamCount = 2;
    /**
     * -1 outside a team game; state 40 adds one per round.
     */
    public int rounds = -1;
    /**
     * Set when state 36 first starts the team game. It selects view mode 4 instead of 3 and help
     * screen 9 instead of 23.
     */
    public boolean completed = false;
    public String[] teamNames;
    public Sprite trophySprite;
    /**
     * Scores aligned index by index with teamNames; state 41 sorts both together.
     */
    public int[] teamScores;
    /**
     * Highlighted option in states 44 and 45, either 0 or 1.
     */
    public int choiceIndex = 0;
    /**
     * Sender for the registration and score requests. State 1 sets it to null when it reports not
     * enabled.
     */
    public SaveManager recordManager = null;
    public Sprite[] infoSprites, menuSprites, dialogSprites, choiceSprites,
            choiceSpritesAlt, itemSprites, disabledSprites, fontSprites, extraSprites;

    // Key sequence on the splash screen that unlocks every game
    private final int[] chargeLevels = {4096, 16384, 65536, 1024};
    /**
     * How many entries of chargeLevels have matched in a row.
     */
    private int chargeIndex = 0;
    /**
     * Set once the whole sequence matches; isGameUnlocked then reports every game as unlocked.
     */
    private boolean chargeDone = false;

    public int prevSlotA = -1;
    public int prevSlotB = -1;
    public int[] recentScores = new int[5];
    public int[] recentTimes = new int[5];
    private RecordStore recordStore = null;
    public String gameTitle;

    /**
     * Sets a fixed 240 by 320 screen and a 250 ms frame delay, then enters state 0, whose entry
     * reads the slot names.
     */
    public MainMidlet(MIDlet midlet) {
        super(midlet);
        this.midlet = midlet;
        screenWidth = 240;
        screenHeight = 320;
        setFrameDelay(250);
        setState((byte) 0);
    }

    /**
     * Key code 1 pauses a running game view of the listed types (subState 2); outside state 0 it
     * otherwise opens the pause overlay (subState 1). Key code 2 moves a paused game view to a
     * help screen. Key code 5 marks the sound as ready to resume. Every key is passed to the base
     * class exactly once.
     */
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 1:
                if (activeView != null && (activeView.type == 5 || activeView.type == 6 || activeView.type == 8
                        || activeView.type == 17 || activeView.type == 7 || activeView.type == 22)) {
                    subState = 2;
                    break;
                }
                if (state != 0) {
                    subState = 1;
                }
                break;
            case 2:
                if (subState == 2) {
                    // Screen 9 is used while a team game is on, 23 otherwise. Returning right
                    // after the super call avoids a second call to super below.
                    activeView.setScreen(completed ? 9 : 23);
                    subState = 0;
                }
                super.onKeyPressed(keyCode);
                return;
            case 5:
                // Sets bit 2 of inputFlags; the sound resumes only when the overlay has also
                // closed.
                inputFlags |= 2;
                break;
            default:
                break;
        }
        super.onKeyPressed(keyCode);
    }

    /**
     * Runs one frame: reads the time and keys, lets the pause overlay swallow input, resumes
     * sound, then advances the current state. Keys are reset at the end, so each event is handled
     * in one frame only.
     */
    public void update() {
        if (fullScreen && titleLines != null) {
            return;
        }
        frameTime = getFrameTime();
        updateInput();
        keyPressed = 0;
        if (hasKeyEvent()) {
            // Keys are decoded only on a frame with an event, so on other frames keyPressed is 0
            // and no state reacts to keys.
            keyPressed = Scorer.getKeys(this, (byte) 0);
        }

        // While the overlay is open nothing below runs. Any key except button 9 closes it, and a
        // lastSoundId of 2 or less, including -1, marks the sound to resume.
        if (subState == 1) {
            if (hasKeyEvent() && !wasPressed((byte) 9)) {
                subState = 0;
                waitRelease = true;
                inputFlags |= 1;
                if (lastSoundId <= 2) {
                    resumeSound = true;
                }
            }
            return;
        }

        // Both bits are needed: bit 1 from closing the overlay and bit 2 from key code 5. Example:
        // the overlay closes with lastSoundId 0, then key code 5 arrives, and sound 0 restarts on
        // channel 0.
        if (resumeSound && (inputFlags & 1) != 0 && (inputFlags & 2) != 0) {
            playSound(0, lastSoundId);
            inputFlags = 0;
            resumeSound = false;
        }

        switch (state) {
            case 0:
                // Runs only on the first frame of state 0. The first slot that has a record
                // supplies language from offset 30, and that value selects the text resource.
                if (stateTimer == 0) {
                    language = 0;
                    for (int slot = 0; slot < 3; slot++) {
                        Object saved = readRecord(slot, 30);
                        if (saved != null) {
                            language = ((Integer) saved).intValue();
                            break;
                        }
                    }
                    loadLanguage();
                    String name = getAppProperty("MIDlet-Name");
                    if (name.equals("More Brain Exercise Demo") || name.equals("Brain Magister 2 Demo")) {
                        // These titles must be set after loadLanguage, which overwrites
                        // gameTitle with text 131. Other names keep that text.
                        gameTitle = name;
                    } else if (name.equals("Mehr Gehirn Joggen Demo")) {
                        gameTitle = name + " mit Dr. Beispiel";
                    } else if (name.equals("Stimulation Cerebrale Avancee Demo")) {
                        gameTitle = "Stimulation C\u0102\u00a9r\u0102\u00a9brale Avanc\u0102\u00a9e Demo";
                    } else if (name.equals("Gimnastyka Mozgu Demo")) {
                        gameTitle = "Gimnastyka M\u00f3zgu Demo";
                    }
                }
                // With 250 ms frames, stateTimer reads 250, 500, 750 and 1000, so the fourth frame
                // passes 800 and moves to the splash.
                stateTimer += frameTime;
                if (stateTimer > 800) {
                    setState((byte) 1);
                }
                break;
            case 1:
                stateTimer += frameTime;
                // Each key event must contain the next chargeLevels bit, or the count restarts at
                // 0 even if that key matches the first entry. Four matching events in a row
                // complete the sequence. The chargeDone test also stops chargeLevels from being
                // read at index 4 afterwards.
                if (!chargeDone && keyPressed != 0) {
                    if ((keyPressed & chargeLevels[chargeIndex]) != 0) {
                        chargeIndex++;
                    } else {
                        chargeIndex = 0;
                    }
                }
                if (chargeIndex == chargeLevels.length) {
                    chargeDone = true;
                }
                // After 3 seconds, a device with no saved player goes to first-run state 2.
                // Otherwise it goes to state 53 while lives remain and to state 54 once they are
                // used up.
                if (stateTimer >= 3000) {
                    splash = null;
                    loadFonts();
                    setState(firstRun ? (byte) 2 : lives > 0 ? (byte) 53 : (byte) 54);
                }
                break;
            case 2:
            case 4:
            case 9:
            case 36:
                currentScreen.update();
                break;
            case 3:
                currentScreen = null;
                setState((byte) 53);
                break;
            case 5:
                // Frees the menu and the buttons and hides both soft buttons before the title
                // sequence starts in state 6.
                currentScreen = null;
                buttonSprites = null;
                setSoftButtons(-1, -1);
                setState((byte) 6);
                break;
            case 6:
                elapsed += frameTime;
                // Holds the title image until elapsed reaches 1000 ms, then the overlay starts
                // sliding in.
                if (elapsed >= 1000) {
                    setState((byte) 7);
                }
                break;
            case 7:
                // slideX starts at the animation's left extent and drops by slideStep each frame.
                // draw adds it to screenWidth, so the overlay reaches its resting place when
                // slideX reaches 0.
                slideX -= slideStep;
                if (slideX <= 0) {
                    setState((byte) 8);
                }
                break;
            case 8:
                elapsed += frameTime;
                stateTimer += frameTime;
                // Input is ignored for the first 500 ms. After that the panel shows, and its font
                // flips every 500 ms of stateTimer.
                if (elapsed >= 500) {
                    flashing = true;
                    if (stateTimer >= 500) {
                        stateTimer = 0;
                        blink = !blink;
                    }
                    // A key event that holds any of buttons 9, 14, 13, 37 or 35 is ignored; any
                    // other event goes to slot selection.
                    if (hasKeyEvent() && !isPressed((byte) 9) && !isPressed((byte) 14) && !isPressed((byte) 13)
                            && !isPressed((byte) 37) && !isPressed((byte) 35)) {
                        selectSlot(keyPressed);
                        // Up and Down stay on the title, which still draws these.
                        if (state != 8) {
                            panelMain = null;
                            bgImage = null;
                        }
                    }
                }
                break;
            case 11:
            case 12:
            case 14:
                activeView.update();
                break;
            case 16:
                menuView.update();
                break;
            case 17:
                // Starts the slot over: parts 0 to 2 of the current slot are reset, saved and read
                // back, so the fields match the new records. Today's games then revert to the
                // defaults, and the greeting in state 25 follows.
                if ((keyPressed & 0x40) != 0) {
                    for (int part = 0; part <= 2; part++) {
                        resetSave(part);
                        saveSlot(part, currentSlot);
                        loadSlot(part, currentSlot);
                    }
                    updateVisibleGames();
                    chooseGames(0);
                    // resetSave set firstRun, and it is cleared again because the slot still holds
                    // a player.
                    firstRun = false;
                    elapsed = 0;
                    dateDialog = null;
                    setState((byte) 25);
                    // Part 3 stores lives minus one, as the entry of state 4 does.
                    saveSlot(3, currentSlot);
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    // The back mask leaves the application through requestExit.
                    requestExit(3);
                }
                break;
            case 20:
                if ((keyPressed & 0x2050) != 0) {
                    setState((byte) 21);
                }
                break;
            case 21:
                // Confirming with a typed name checks the three slot names first, going to state
                // 47 on a match, and then the reserved list in state 43. Confirm does nothing
                // while the name is empty.
                if ((keyPressed & 0x50) != 0) {
                    if (nameField.text.length() > 0) {
                        boolean exists = false;
                        for (int slot = 0; slot < 3; slot++) {
                            if (nameField.text.equals(playerNames[slot])) {
                                setState((byte) 47);
                                exists = true;
                                break;
                            }
                        }
                        if (exists) {
                            break;
                        }
                        setState((byte) 43);
                    }
                } else if ((keyPressed & 0x1000a0) != 0) {
                    if (nameField.text.length() <= 0) {
                        setState((byte) 20);
                        break;
                    }
                    nameField.deleteChar();
                } else if ((keyPressed & 4) != 0) {
                    nameField.deleteChar();
                } else if (keyPressed != 0) {
                    nameField.handleKey(keyPressed);
                }
                // Right soft button 3 appears only while the field holds text.
                if (nameField.text.length() > 0) {
                    setSoftButtons(1, 3);
                    break;
                }
                setSoftButtons(-1, 0);
                break;
            case 22:
                // nameConfirmed was copied from nameOk on entry to state 22, so this branch always
                // leads to state 9. The name is stored before saveSlot(0), which uses its length
                // to size the record. resetSave(0) also clears todayGames, so chooseGames runs in
                // mode 0.
                if (nameOk && (keyPressed & 0x2050) != 0) {
                    playerNames[currentSlot] = nameField.text;
                    resetSave(0);
                    resetSave(1);
                    resetSave(2);
                    saveSlot(0, currentSlot);
                    saveSlot(1, currentSlot);
                    saveSlot(2, currentSlot);
                    updateVisibleGames();
                    chooseGames(todayGames == null ? 0 : 1);
                    setState(nameConfirmed ? (byte) 9 : (byte) 25);
                }
                // When nameOk is false this is the only way out, back to name entry.
                if ((keyPressed & 0x1000a0) != 0) {
                    setState((byte) 21);
                }
                break;
            case 23:
                helpView.update();
                break;
            case 25:
                // Advances animation channel 4, whose frame setSelection chose on entry.
                updateAnimation(4, frameTime);
                if ((keyPressed & 0x2050) != 0) {
                    setState((byte) 9);
                }
                break;
            case 26: {
                // Bits 1 and 2 move the focus between the three fields, clamped at 0 and 2; focus
                // moves only one step per frame.
                if ((keyPressed & 1) != 0) {
                    if (selectedField > 0) {
                        inputFields[selectedField].focused = false;
                        selectedField--;
                        inputFields[selectedField].focused = true;
                    }
                } else if ((keyPressed & 2) != 0 && selectedField < 2) {
                    inputFields[selectedField].focused = false;
                    selectedField++;
                    inputFields[selectedField].focused = true;
                }
                // Every nonzero key, including focus moves and deletes, is also offered to the
                // focused field.
                if (keyPressed != 0) {
                    inputFields[selectedField].handleKey(keyPressed);
                }
                if ((keyPressed & 4) != 0) {
                    inputFields[selectedField].deleteChar();
                }
                // Back deletes from the focused field; when that field is empty, it abandons the
                // form and returns to the menu.
                if ((keyPressed & 0x1000a0) != 0) {
                    if (inputFields[selectedField].text.length() > 0) {
                        inputFields[selectedField].deleteChar();
                    } else {
                        setState((byte) 9);
                    }
                }
                // Field 0 needs at least 3 characters and field 1 at least 5, else state 27. Field
                // 2 must equal field 1, else state 42. Only then does state 28 send. Example:
                // fields of 4, 6 and 6 characters, with the last two equal, go to 28.
                if ((keyPressed & 0x50) != 0) {
                    if (inputFields[0].text.length() >= 3 && inputFields[1].text.length() >= 5) {
                        if (!inputFields[1].text.equals(inputFields[2].text)) {
                            setState((byte) 42);
                            break;
                        }
                        setState((byte) 28);
                        break;
                    }
                    setState((byte) 27);
                    break;
                }
                // Right soft button 3 shows only while the focused field has text.
                int right = 0;
                if (inputFields[selectedField].text.length() > 0) {
                    right = 3;
                }
                setSoftButtons(1, right);
                break;
            }
            case 27:
            case 42:
                // Returning to state 26 builds new fields, so the text typed before is gone.
                if ((keyPressed & 0x1000a0) != 0) {
                    messageBox = null;
                    setState((byte) 26);
                }
                break;
            case 28:
            case 31:
            case 34:
                // Each request state waits until recordManager reports done or 15000 ms pass, then
                // shows its result state: 28 leads to 29, 31 to 32, and 34 to 35.
                stateTimer += frameTime;
                if (!recordManager.isDone() && stateTimer <= 15000) {
                    break;
                }
                switch (state) {
                    case 28:
                        setState((byte) 29);
                        break;
                    case 31:
                        setState((byte) 32);
                        break;
                    case 34:
                        setState((byte) 35);
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                // On success, the advance key goes on to state 30. On failure only back works, and
                // it returns to the form in state 26.
                if (recordManager.isSuccess()) {
                    if ((keyPressed & 0x2050) != 0) {
                        setState((byte) 30);
                    }
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    setState((byte) 26);
                }
                break;
            case 30:
                // Back deletes one character; with an empty field it gives up and returns to the
                // menu.
                if ((keyPressed & 0x1000a0) != 0) {
                    if (nameField.text.length() > 0) {
                        nameField.deleteChar();
                    } else {
                        setState((byte) 9);
                    }
                }
                if ((keyPressed & 4) != 0) {
                    nameField.deleteChar();
                }
                if (keyPressed != 0) {
                    nameField.handleKey(keyPressed);
                }
                if (nameField.text.length() > 0) {
                    setSoftButtons(1, 3);
                } else {
                    setSoftButtons(1, 0);
                }
                // Confirm sends playerName and this field's text in state 31; the field is not
                // required to hold text here.
                if ((keyPressed & 0x50) != 0) {
                    setState((byte) 31);
                }
                break;
            case 32:
                // A failed request returns to state 30 so the text can be typed again.
                if (recordManager.isSuccess()) {
                    if ((keyPressed & 0x2050) != 0) {
                        setState((byte) 33);
                    }
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    setState((byte) 30);
                }
                break;
            case 33:
                // Advance uploads the statistics in state 34; back returns to the menu without
                // sending.
                if ((keyPressed & 0x2050) != 0) {
                    setState((byte) 34);
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    setState((byte) 9);
                }
                break;
            case 35:
                // Failure returns to state 30, which builds a new nameField because state 34
                // cleared the old one.
                if (recordManager.isSuccess()) {
                    if ((keyPressed & 0x2050) != 0) {
                        setState((byte) 9);
                    }
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    setState((byte) 30);
                }
                break;
            case 37:
                // Masks 0x401 and 0x10002 lower and raise teamCount within 2 to 4; they are the
                // same masks selectSlot uses to move its index.
                if ((keyPressed & 0x401) != 0 && teamCount > 2) {
                    teamCount--;
                }
                if ((keyPressed & 0x10002) != 0 && teamCount < 4) {
                    teamCount++;
                }
                // Back frees the font used for the count and returns to the team intro in state
                // 48.
                if ((keyPressed & 0x1000a0) != 0) {
                    infoSprites = null;
                    setState((byte) 48);
                }
                // Setting teamMode makes state 38 build fresh name fields for teamCount teams.
                if ((keyPressed & 0x2050) != 0) {
                    teamMode = true;
                    infoSprites = null;
                    setState((byte) 38);
                }
                break;
            case 38: {
                // Moving the focus writes the default name, text 455 plus the team number, into an
                // empty field being left. It clears a field being entered that still holds its
                // default. Example: leaving an empty field 1 fills it with text 455 followed by 2.
                if ((keyPressed & 1) != 0) {
                    if (selectedField > 0) {
                        if (inputFields[selectedField].text.length() == 0) {
                            inputFields[selectedField].setText(getText(455) + (selectedField + 1));
                        }
                        inputFields[selectedField].focused = false;
                        selectedField--;
                        if (inputFields[selectedField].text.equals(getText(455) + (selectedField + 1))) {
                            inputFields[selectedField].setText("");
                        }
                        inputFields[selectedField].focused = true;
                    }
                } else if ((keyPressed & 2) != 0 && selectedField < teamCount - 1) {
                    if (inputFields[selectedField].text.length() == 0) {
                        inputFields[selectedField].setText(getText(455) + (selectedField + 1));
                    }
                    inputFields[selectedField].focused = false;
                    selectedField++;
                    if (inputFields[selectedField].text.equals(getText(455) + (selectedField + 1))) {
                        inputFields[selectedField].setText("");
                    }
                    inputFields[selectedField].focused = true;
                }
                if (keyPressed != 0) {
                    inputFields[selectedField].handleKey(keyPressed);
                }
                if ((keyPressed & 4) != 0) {
                    inputFields[selectedField].deleteChar();
                }
                // Back on an empty field returns to the team count.
                if ((keyPressed & 0x1000a0) != 0) {
                    if (inputFields[selectedField].text.length() <= 0) {
                        setState((byte) 37);
                        break;
                    }
                    inputFields[selectedField].deleteChar();
                }
                // Left soft button 1 shows only when every team has a name, and confirm is
                // accepted only then.
                int left = 1;
                int right = 0;
                for (int i = 0; i < teamCount; i++) {
                    if (inputFields[i].text.length() == 0) {
                        left = -1;
                        break;
                    }
                }
                if (inputFields[selectedField].text.length() > 0) {
                    right = 3;
                }
                setSoftButtons(left, right);
                if ((keyPressed & 0x50) != 0 && left == 1) {
                    // Any two equal names lead to state 46, otherwise the names go to the
                    // confirmation in state 39. Every ordered pair is compared, so a repeat
                    // anywhere in the list is found.
                    boolean repeated = false;
                    for (int i = 0; i < teamCount; i++) {
                        for (int j = 0; j < teamCount; j++) {
                            if (i != j && inputFields[i].text.equals(inputFields[j].text)) {
                                repeated = true;
                            }
                        }
                    }
                    setState(repeated ? (byte) 46 : (byte) 39);
                }
                break;
            }
            case 39:
                // Advance starts the team game in state 36. Back returns to editing, and clearing
                // teamMode keeps the typed names.
                if ((keyPressed & 0x2050) != 0) {
                    setState((byte) 36);
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    teamMode = false;
                    setState((byte) 38);
                }
                break;
            case 41:
                if ((keyPressed & 0x2050) != 0) {
                    // Clears the team data before returning to the menu; the trophy sprite is
                    // dropped after the state change.
                    resetTeamGame();
                    setState((byte) 9);
                    trophySprite = null;
                }
                break;
            case 43:
                // State 43 runs the reserved-name check in its entry only, so the next frame shows
                // the result in state 22.
                setState((byte) 22);
                break;
            case 44:
                // The up and down masks move choiceIndex between 0 and 1. The break ends the
                // frame, so the same key is never also read as confirm.
                if ((keyPressed & 0x401) != 0) {
                    if (choiceIndex > 0) {
                        choiceIndex--;
                    }
                    break;
                }
                if ((keyPressed & 0x10002) != 0) {
                    if (choiceIndex < 1) {
                        choiceIndex++;
                    }
                    break;
                }
                if ((keyPressed & 0x2050) != 0) {
                    // Option 1 ends the team game. Option 0 goes back to the running view in state
                    // 11, or to the team menu in state 36 when no view is open.
                    if (choiceIndex == 1) {
                        resetTeamGame();
                        setState((byte) 9);
                        break;
                    }
                    setState(activeView != null ? (byte) 11 : (byte) 36);
                }
                break;
            case 45:
                if ((keyPressed & 0x401) != 0) {
                    if (choiceIndex > 0) {
                        choiceIndex--;
                    }
                    break;
                }
                if ((keyPressed & 0x10002) != 0) {
                    if (choiceIndex < 1) {
                        choiceIndex++;
                    }
                    break;
                }
                if ((keyPressed & 0x2050) != 0) {
                    // state is assigned directly, so the entry of state 16 does not run and the
                    // existing menuView stays. Option 1 opens its screen 5.
                    screenKind = 6;
                    state = 16;
                    if (choiceIndex == 1) {
                        menuView.showScreen((byte) 5);
                        break;
                    }
                    setSoftButtons(-1, 2);
                }
                break;
            case 46:
                if ((keyPressed & 0x1000a0) != 0) {
                    // back to the names as typed, as from state 39
                    teamMode = false;
                    setState((byte) 38);
                }
                break;
            case 47:
                if ((keyPressed & 0x1000a0) != 0) {
                    setState((byte) 21);
                }
                break;
            case 48:
                // The text box receives every key before the masks are tested.
                messageBox.handleKey(keyPressed);
                if ((keyPressed & 0x2050) != 0) {
                    setState((byte) 37);
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    setState((byte) 9);
                }
                updateAnimation(4, frameTime);
                break;
            case 49:
                messageBox.handleKey(keyPressed);
                if ((keyPressed & 0x1000a0) != 0) {
                    setState((byte) 9);
                }
                break;
            case 50:
                // With hasSavedMode the saved state is restored without its entry work; otherwise
                // setState rebuilds it.
                if (hasSavedMode) {
                    state = savedMode;
                    break;
                }
                setState(savedMode);
                break;
            case 53:
                // Advance starts play in state 4. Back asks about exiting in state 55 and
                // remembers this state as the one to return to.
                if ((keyPressed & 0x2050) != 0) {
                    setState((byte) 4);
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    returnMode = state;
                    setState((byte) 55);
                }
                break;
            case 54:
                if ((keyPressed & 0x2050) != 0) {
                    // Advance opens the game link. Back goes to the menu while lives remain and
                    // today's three games are not all played; otherwise it goes to the exit
                    // prompt.
                    openGameUrl();
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    if (lives > 0 && getTodayGameCount() != 3) {
                        setState((byte) 9);
                        break;
                    }
                    returnMode = state;
                    setState((byte) 55);
                }
                break;
            case 55:
                if ((keyPressed & 0x2050) != 0) {
                    requestExit(3);
                    break;
                }
                if ((keyPressed & 0x1000a0) != 0) {
                    setState(returnMode);
                }
                break;
            default:
                break;
        }

        // Consuming the keys here makes each event act on one frame only.
        if (hasKeyEvent()) {
            resetKeys();
        }
    }

    public boolean hasKeyEvent() {
        if (super.hasKeyEvent()) {
            return true;
        }
        return false;
    }

    /**
     * Handles the title-screen slot list. Masks 0x401 and 0x10002 move menuIndex within 0 to 2,
     * and 0x2050 opens that slot. An existing slot is loaded with its history brought up to date;
     * an empty slot starts name entry in state 20.
     */
    public void selectSlot(int keys) {
        if ((keys & 0x401) != 0 && menuIndex > 0) {
            menuIndex--;
        }
        if ((keys & 0x10002) != 0 && menuIndex < 2) {
            menuIndex++;
        }
        if ((keys & 0x2050) != 0) {
            currentSlot = menuIndex;
            playerName = "";
            // Takes a fresh time snapshot, so loadSlot counts days against the current clock.
            calendar = Calendar.getInstance();
            nowMillis = calendar.getTime().getTime();
            if (loadSlot(0, currentSlot)) {
                // checkHistoryOverflow already loads or resets parts 1 and 2 when it acts, so they
                // are loaded here only when it returned false.
                if (!checkHistoryOverflow()) {
                    loadSlot(1, currentSlot);
                    loadSlot(2, currentSlot);
                    loadLanguage();
                    saveLanguage();
                }
                // The clock was set back before the last session
                if (nowMillis / 3600000L < lastPlayedHour) {
                    setState((byte) 17);
                    return;
                }
                setState(nameConfirmed ? (byte) 9 : (byte) 25);
                // Counts the days before today that have any score. Example: currentDay 3 with
                // scores only on days 0 and 2 gives dailyCount 2.
                dailyCount = 0;
                for (int day = currentDay - 1; day >= 0; day--) {
                    if (dailyCorrect[day] != 0 || dailyAthletic[day] != 0 || dailySpeed[day] != 0) {
                        dailyCount++;
                    }
                }
                updateVisibleGames();
                // loadSlot leaves todayGames as it was, so the first slot opened in a session runs
                // chooseGames in mode 0, which sets the defaults.
                chooseGames(todayGames == null ? 0 : 1);
            } else {
                setState((byte) 20);
            }
            // Drops the card sprites; states 44 and 45 load them again.
            cardSprites = null;
        }
    }

    /**
     * Paints the current state, then either the pause overlay or the soft buttons on top. It reads
     * what update and setState prepared and changes no state; only the waitRelease handling resets
     * keys.
     */
    public void draw(Graphics g) {
        switch (state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                break;
            case 1:
                if (splash != null) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    // Draws a white band as tall as the splash sprite across the middle of the
                    // black screen, with the sprite at the center.
                    g.fillRect(0, (screenHeight >> 1) - (splash.height >> 1), screenWidth, splash.height);
                    splash.draw(g, screenWidth >> 1, screenHeight >> 1, 0);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 36:
                drawBackground(g);
                currentScreen.paint(g);
                break;
            case 6:
                drawBackgroundImage(g);
                break;
            case 7:
                drawBackgroundImage(g);
                // slideX shrinks to 0 during state 7, so the overlay starts slideX pixels right of
                // its resting point and moves left.
                drawAnimation(g, overlaySprites, 0, slideX + screenWidth, screenHeight, 0);
                break;
            case 8:
                drawBackgroundImage(g);
                if (flashing) {
                    // After the 500 ms delay, the title panel with its blinking text replaces the
                    // plain overlay.
                    drawTitlePanel(g, frameSprites, labelSprites[1], frameColors, 2);
                    break;
                }
                drawAnimation(g, overlaySprites, 0, screenWidth, screenHeight, 0);
                break;
            case 11:
            case 12:
            case 14:
                activeView.draw(g);
                break;
            case 16:
                menuView.paint(g);
                break;
            case 17:
                drawBackground(g);
                // State 17 draws its own soft-button labels, texts 336 and 21, in the bottom
                // corners, and drawSoftButtons skips this state.
                drawText(g, getText(336), charWidth('W') >> 1, screenHeight - fontHeight(), 20);
                drawText(g, getText(21), screenWidth - (charWidth('W') >> 1), screenHeight - fontHeight(), 24);
                dateDialog.paint(g);
                break;
            case 20:
            case 25:
                drawBackground(g);
                drawDialog(g, frameSprites, labelSprites[0], frameColors, 2);
                messageBox.paintPage(g, 5);
                break;
            case 21: {
                setFont(menuSprites);
                // Centers three text lines inside the 187-pixel dialog that starts at y 3; the
                // shift binds more loosely than the minus. Example: fontHeight 16 gives 3 + (139
                // >> 1) = 72.
                int y = 3 + (187 - 3 * fontHeight() >> 1);
                drawBackground(g);
                drawDialog(g, frameSprites, labelSprites[0], frameColors, 2);
                drawText(g, getText(348), screenWidth >> 1, y, 17);
                // Leaves an empty line between the prompt and the field.
                y += fontHeight() << 1;
                nameField.paint(g, y);
                break;
            }
            case 22:
                drawBackground(g);
                drawDialog(g, frameSprites, labelSprites[0], frameColors, 2);
                messageBox.paintPage(g, 5);
                break;
            case 23:
                helpView.paint(g);
                break;
            case 26: {
                setFont(menuSprites);
                int y = 3 + (187 - 3 * fontHeight() >> 1);
                // Label 422 is drawn from the wrapped bodyLines, and the last line's advance is
                // taken back so its spacing matches a one-line label.
                int[] labels = {422, 423, 436};
                drawBackground(g);
                drawFrame(g);
                messageBox.paint(g);
                for (int field = 0; field <= 2; field++) {
                    if (labels[field] == 422) {
                        for (int line = 0; line < bodyLines.length; line++) {
                            drawText(g, bodyLines[line], screenWidth >> 1, y, 17);
                            y += fontHeight();
                        }
                        y -= fontHeight();
                    } else {
                        drawText(g, getText(labels[field]), screenWidth >> 1, y, 17);
                    }
                    // Half a line of gap, then the field, then two lines before the next label.
                    y += fontHeight() + (fontHeight() >> 1);
                    inputFields[field].paint(g, y);
                    y += fontHeight() << 1;
                }
                break;
            }
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 42:
                drawBackground(g);
                drawFrame(g);
                messageBox.paint(g);
                break;
            case 30: {
                setFont(menuSprites);
                int y = 3 + (187 - 3 * fontHeight() >> 1);
                drawBackground(g);
                drawFrame(g);
                drawText(g, getText(443), screenWidth >> 1, y, 17);
                y += fontHeight() << 1;
                drawText(g, getText(444), screenWidth >> 1, y, 17);
                y += fontHeight();
                drawText(g, playerName, screenWidth >> 1, y, 17);
                y += fontHeight() << 1;
                drawText(g, getText(423), screenWidth >> 1, y, 17);
                y += fontHeight() << 1;
                nameField.paint(g, y);
                break;
            }
            case 37:
                drawBackground(g);
                drawFrame(g);
                messageBox.paint(g);
                setFont(infoSprites);
                // Each arrow appears only where teamCount can still move: up when it can drop,
                // down when it can rise.
                drawText(g, String.valueOf(teamCount), screenWidth >> 1, screenHeight >> 1, 17);
                if (teamCount > 2) {
                    drawUpArrow(g, screenWidth >> 1, (screenHeight >> 1) - fontHeight());
                }
                if (teamCount < 4) {
                    drawDownArrow(g, screenWidth >> 1, (screenHeight >> 1) + (fontHeight() << 1));
                }
                break;
            case 38: {
                setFont(menuSprites);
                // Names start an eighth of the way down the screen and are two lines apart.
                int y = screenHeight >> 3;
                drawBackground(g);
                drawFrame(g);
                messageBox.paint(g);
                for (int i = 0; i < teamCount; i++) {
                    y += fontHeight() << 1;
                    inputFields[i].paint(g, y);
                }
                break;
            }
            case 39: {
                setFont(menuSprites);
                int y = screenHeight >> 3;
                drawBackground(g);
                drawFrame(g);
                drawText(g, getText(441), screenWidth >> 1, y, 17);
                for (int i = 0; i < teamCount; i++) {
                    y += fontHeight() << 1;
                    drawText(g, inputFields[i].text, screenWidth >> 1, y, 17);
                }
                break;
            }
            case 41: {
                setFont(menuSprites);
                drawBackground(g);
                drawFrame(g);
                int y;
                // With a trophy, the text starts below it with half a line of gap. Without one,
                // after a tie, it starts an eighth of the way down the screen.
                if (trophySprite != null) {
                    int top = 3 + frameSprites[0].height;
                    trophySprite.draw(g, screenWidth >> 1, top, 0);
                    y = top + trophySprite.height + (fontHeight() >> 1);
                } else {
                    y = screenHeight >> 3;
                }
                messageBox.setY(y);
                messageBox.paint(g);
                // Below the winner text, two 3-pixel rules frame heading 448. The minus and plus 4
                // offsets place the rules just above and below that heading.
                int lineY = y + messageBox.getHeight();
                g.setColor(0xc2c2cf);
                lineY += fontHeight() >> 1;
                lineY -= 4;
                g.fillRect(3 + frameSprites[0].width, lineY, screenWidth - ((3 + frameSprites[0].width) << 1), 3);
                lineY += 4;
                drawText(g, getText(448), screenWidth >> 1, lineY, 17);
                lineY += fontHeight();
                lineY += 4;
                g.fillRect(3 + frameSprites[0].width, lineY, screenWidth - ((3 + frameSprites[0].width) << 1), 3);
                lineY += fontHeight() >> 1;
                // Ranks follow the order sorted in state 41; each line is the number, name and
                // score, such as "1. " then the name, a space and the score, spaced a quarter line
                // apart.
                for (int i = 0; i < teamCount; i++) {
                    drawText(g, (i + 1) + ". " + teamNames[i] + " " + teamScores[i],
                            3 + frameSprites[0].width, lineY, 20);
                    lineY += fontHeight() + (fontHeight() >> 2);
                }
                break;
            }
            case 44:
            case 45: {
                drawBackground(g);
                drawDialog(g, frameSprites, labelSprites[0], frameColors, 2);
                setFont(choiceSprites);
                // The start y centers the text box plus the two options, three font heights and a
                // quarter-line gap, inside the 187-pixel dialog.
                int boxGap = fontHeight() >> 2;
                int y = 3 + (187 - (messageBox.getHeight() + fontHeight() * 3 + boxGap) >> 1);
                int[] labels = {6, 7};
                messageBox.setY(y);
                messageBox.paint(g);
                y += messageBox.getHeight() + fontHeight();
                for (int i = 0; i < 2; i++) {
                    // The highlighted option gets a 222-pixel box in the card colors and the
                    // choiceSprites font; the other option uses choiceSpritesAlt.
                    if (choiceIndex == i) {
                        setFont(choiceSprites);
                        drawBox(g, cardSprites, cardColors, 1, screenWidth - 222 >> 1,
                                y - (fontHeight() >> 4) + 1, 222, fontHeight() + (fontHeight() >> 2) + 1);
                    } else {
                        setFont(choiceSpritesAlt);
                    }
                    drawText(g, getText(labels[i]), screenWidth >> 1, y, 17);
                    y += 6 + fontHeight();
                }
                break;
            }
            case 46:
                setFont(menuSprites);
                drawBackground(g);
                drawFrame(g);
                messageBox.paint(g);
                break;
            case 47:
                drawBackground(g);
                drawDialog(g, frameSprites, labelSprites[0], frameColors, 2);
                messageBox.paint(g);
                break;
            case 48:
                setFont(menuSprites);
                drawBackground(g);
                drawDialog(g, frameSprites, labelSprites[0], frameColors, 2);
                if (messageBox != null) {
                    messageBox.paintPage(g, 5);
                }
                break;
            case 49:
                setFont(menuSprites);
                drawBackground(g);
                drawFrame(g);
                if (messageBox != null) {
                    messageBox.paint(g);
                }
                break;
            case 50:
                drawMessage(g, helpLines, false);
                break;
            case 53:
            case 54:
            case 55:
                // Solid fill under the background sprite, then the info text on top.
                g.setColor(65280);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.draw(g, 0, 0, 0);
                infoDialog.paint(g);
                break;
            default:
                break;
        }

        // The box is four font heights of padding plus one per item, and its content (pause
        // sprite, half the sprite height as gap, the items) is centered in it. Example: fontHeight
        // 16, 3 items and sprite height 20 give a box 112 high at y 104, with drawing starting at
        // 121.
        if (subState == 1) {
            setFont(menuSprites);
            int boxPadding = 4 * fontHeight();
            int border = 2;
            setTextStyle(4);
            int boxH = boxPadding + menuItems.length * fontHeight();
            int contentH = menuItems.length * fontHeight() + pauseSprites[1].height + (pauseSprites[1].height >> 1);
            int y = (screenHeight - boxH >> 1) + (boxH - contentH >> 1);
            g.setColor(0x4b7f7f);
            g.fillRect(0, screenHeight - boxH >> 1, screenWidth, boxH);
            g.setColor(0x73b0b0);
            // The inner fill is 2 pixels shorter at top and bottom, leaving a darker border.
            g.fillRect(0, (screenHeight - boxH >> 1) + border, screenWidth, boxH - (border << 1));
            pauseSprites[1].draw(g, screenWidth - pauseSprites[1].width >> 1, y, 0);
            y += pauseSprites[1].height + (pauseSprites[1].height >> 1);
            g.setColor(0xffffff);
            for (int i = 0; i < menuItems.length; i++) {
                drawText(g, menuItems[i], screenWidth >> 1, y, 17);
                y += fontHeight();
            }
            // Returning here skips the soft buttons while the overlay is up.
            return;
        }
        // Keeps clearing keys while the closing key is held. On the frame it is released the flag
        // clears, and the buttons come back from the next frame.
        if (waitRelease) {
            if (keyPressed == 0) {
                waitRelease = false;
                return;
            }
            resetKeys();
        } else {
            drawSoftButtons(g);
        }
    }

    /**
     * Draws the lines centered in a band across the area, in the same style as the pause overlay
     * but without its sprite. clear blacks out the area first.
     */
    public void drawMessage(Graphics g, String[] lines, boolean clear) {
        int width = fullScreen ? 0 : screenWidth;
        int height = fullScreen ? 0 : screenHeight;
        if (clear) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
        }
        setFont(menuSprites);
        int boxPadding = 4 * fontHeight();
        int border = 2;
        setTextStyle(4);
        int boxH = boxPadding + lines.length * fontHeight();
        int y = (height - boxH >> 1) + (boxH - lines.length * fontHeight() >> 1);
        g.setColor(0x4b7f7f);
        g.fillRect(0, height - boxH >> 1, width, boxH);
        g.setColor(0x73b0b0);
        g.fillRect(0, (height - boxH >> 1) + border, width, boxH - (border << 1));
        g.setColor(0xffffff);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], width >> 1, y, 17);
            y += fontHeight();
        }
    }

    /**
     * Frame inset 3 pixels from the screen edges, ending 3 pixels above the soft-button bar.
     */
    public void drawFrame(Graphics g) {
        drawBox(g, frameSprites, frameColors, 2, 3, 3, screenWidth - 6, screenHeight - bottomBarH - 6);
    }

    public void drawBackgroundImage(Graphics g) {
        drawBackground(g);
        g.drawImage(bgImage, screenWidth >> 1, 0, 17);
    }

    /**
     * Fixed 149 by 90 box at x 5, y 198 for the title panel. Its text font follows blink, and the
     * label sprite and the overlay animation are drawn on top.
     */
    public void drawTitlePanel(Graphics g, Sprite[] frame, Sprite img, byte[] colors, int margin) {
        drawBox(g, frame, colors, margin, 5, 198, 149, 90);
        if (blink) {
            panelMain.setFont(dialogSprites);
        } else {
            panelMain.setFont(menuSprites);
        }
        panelMain.paint(g);
        img.draw(g, 154, 243, 0);
        drawAnimation(g, overlaySprites, 0, screenWidth, screenHeight, 0);
    }

    /**
     * Draws a rounded panel: two crossing rectangles in the border color leave the corners open, a
     * second cross inset by margin fills the inside, and four corner sprites close the corners. A
     * six-byte palette, as built by toColorBytes, holds the inside color first and the border
     * color second; longer palettes use bytes 45 to 47 and 24 to 26. Example: corner 8 with x 3
     * and w 234 makes the first rectangle span x 11 to 229.
     */
    public void drawBox(Graphics g, Sprite[] frame, byte[] colors, int margin, int x, int y, int w, int h) {
        short corner = frame[0].width;
        if (colors.length == 6) {
            g.setColor(colors[3] & 0xff, colors[4] & 0xff, colors[5] & 0xff);
        } else {
            g.setColor(colors[24] & 0xff, colors[25] & 0xff, colors[26] & 0xff);
        }
        g.fillRect(x + corner, y, w - (corner << 1), h);
        g.fillRect(x, y + corner, w, h - (corner << 1));
        if (colors.length == 6) {
            g.setColor(colors[0] & 0xff, colors[1] & 0xff, colors[2] & 0xff);
        } else {
            g.setColor(colors[45] & 0xff, colors[46] & 0xff, colors[47] & 0xff);
        }
        g.fillRect(x + corner, y + margin, w - (corner << 1), h - (margin << 1));
        g.fillRect(x + margin, y + corner, w - (margin << 1), h - (corner << 1));
        frame[0].draw(g, x, y, 0);
        frame[1].draw(g, x + w, y, 0);
        frame[2].draw(g, x, y + h, 0);
        frame[3].draw(g, x + w, y + h, 0);
    }

    /**
     * Upper dialog 187 pixels high at y 3. Its label sprite sits at its bottom edge minus margin,
     * and animation channel 4 is drawn over the screen.
     */
    public void drawDialog(Graphics g, Sprite[] frame, Sprite img, byte[] colors, int margin) {
        drawBox(g, frame, colors, margin, 3, 3, screenWidth - 6, 187);
        img.draw(g, screenWidth >> 1, 190 - margin, 0);
        drawAnimation(g, overlaySprites, 4, screenWidth, screenHeight, 0);
    }

    public void drawUpArrow(Graphics g, int x, int y) {
        // Sprite 2 or 3 is the pressed arrow, used while either of its two buttons is held.
        arrowSprites[!isPressed((byte) 1) && !isPressed((byte) 18) ? 0 : 2].draw(g, x, y, 0);
    }

    public void drawDownArrow(Graphics g, int x, int y) {
        arrowSprites[!isPressed((byte) 6) && !isPressed((byte) 24) ? 1 : 3].draw(g, x, y, 0);
    }

    /**
     * Switches to newState and runs its entry work, such as loading sprites, building text boxes
     * and fields, starting requests or creating views. Some entries chain straight into another
     * state (13 to 12, 40 to 11). The previous state is used only to decide whether state 9 starts
     * its sound.
     */
    public void setState(byte newState) {
        byte previous = state;
        state = newState;
        switch (newState) {
            case 0: {
                stateTimer = 0;
                playerNames = new String[3];
                int used = 0;
                // Only the names at offset 45 are read here; a device with no named slot counts as
                // a first run.
                for (int slot = 0; slot < 3; slot++) {
                    playerNames[slot] = (String) readRecord(slot, 45);
                    if (playerNames[slot] != null) {
                        used++;
                    }
                }
                if (used == 0) {
                    firstRun = true;
                }
                break;
            }
            case 1:
                stateTimer = 0;
                recordManager = new SaveManager(this);
                // From here on, recordManager is null when the sender reports not enabled.
                if (!recordManager.isEnabled()) {
                    recordManager = null;
                }
                pauseSprites = Resources.loadSprites(8192);
                splash = Resources.loadSprites(8193)[0];
                if (arrowSprites == null) {
                    arrowSprites = Resources.loadSprites(5122);
                }
                // currentSlot is still 0 at this point, so lives come from slot 0's part-3 record;
                // with no record, lives stays 5.
                loadSlot(3, currentSlot);
                break;
            case 2:
                freeImages();
                splash = null;
                loadBackground();
                buttonSprites = Resources.loadSprites(5128);
                // First-run menu of type 0, with text ids based at 0.
                currentScreen = new MenuScreen(this, 0);
                currentScreen.setType(0);
                currentScreen.setTextBase(0);
                break;
            case 3:
                loadLanguage();
                break;
            case 4: {
                // a start uses one of the demo's lives once a player exists, as in state 17
                if (!firstRun) {
                    saveSlot(3, currentSlot);
                }
                // Part 1 is loaded to count today's played games. When all three are done, the
                // played bits are reset and saved. A RuntimeException in the count, for instance
                // from playedBits still being null, leaves allPlayed false.
                loadSlot(1, currentSlot);
                boolean allPlayed = false;
                try {
                    if (getTodayGameCount() == 3) {
                        allPlayed = true;
                    }
                } catch (RuntimeException e) {
                }
                if (allPlayed) {
                    resetSave(1);
                    saveSlot(1, currentSlot);
                }
                splash = null;
                loadBackground();
                buttonSprites = Resources.loadSprites(5128);
                // Main menu of type 1, with texts based at 100.
                currentScreen = new MenuScreen(this, 1);
                currentScreen.setType(1);
                currentScreen.setTextBase(100);
                break;
            }
            case 5:
                soundChannels = new SoundPlayer(this, 6);
                // soundChannels must exist before loadSounds, which loads through it.
                soundChannels.setEnabled(soundOn);
                loadSounds();
                break;
            case 6:
                freeImages();
                // Loads the title assets: animation 5120, the background, an image named from text
                // 493 (left null when loading fails), overlay sprites and palette 5136, which both
                // tints the frame sprites and becomes frameColors.
                loadAnimation(5120);
                splash = null;
                loadBackground();
                try {
                    bgImage = Image.createImage("/mbe1_" + getText(493));
                } catch (IOException e) {
                }
                if (overlaySprites == null) {
                    overlaySprites = Resources.loadSprites(5125);
                }
                frameSprites = Resources.loadColoredSprites(5123, Resources.loadData(5136));
                frameColors = Resources.loadData(5136);
                labelSprites = Resources.loadColoredSprites(5124, Resources.loadData(5136));
                // Title panel text 315 sits inside the 149 by 90 box drawn by drawTitlePanel, half
                // a corner in from its left edge.
                panelMain = new TextBox(this, menuSprites, getText(315), 5 + (frameSprites[0].width >> 1), 198,
                        149 - frameSprites[0].width, 90, 3);
                setBackgroundVisible(true);
                break;
            case 7: {
                elapsed = 0;
                stateTimer = 0;
                setAnimation(0, 5120, 0);
                int[] bounds = new int[4];
                // Example: a left extent of -240 and bounds[3] of 120 with 250 ms frames give
                // slideX 240 and slideStep 120 / 2 = 60, so the slide takes four frames. frameTime
                // must be 500 or less, or the divisor 500 / frameTime is zero.
                getAnimationBounds(overlaySprites, 5120, 0, 0, bounds);
                slideX = Math.abs(bounds[0]);
                slideStep = bounds[3] / (500 / frameTime);
                break;
            }
            case 9:
                nameConfirmed = false;
                if (arrowSprites == null) {
                    arrowSprites = Resources.loadSprites(5122);
                }
                if (buttonSprites == null) {
                    buttonSprites = Resources.loadSprites(5128);
                }
                if (overlaySprites == null) {
                    overlaySprites = Resources.loadSprites(5125);
                }
                setSelection(0);
                screenKind = 0;
                // Arriving from the team intro (48) or a message (49) keeps the current sound; any
                // other arrival starts sound 0.
                if (previous != 49 && previous != 48) {
                    screenKind = 0;
                    playSound(0, 0);
                }
                // Main menu of type 3, with texts based at 200.
                currentScreen = new MenuScreen(this, 3);
                currentScreen.setType(3);
                currentScreen.setTextBase(200);
                break;
            case 11:
                // Creates the view for gameId when none exists, in mode 4 during a team game and 3
                // otherwise. A kept view only gets its soft buttons back.
                if (activeView == null) {
                    createView(gameId, completed ? (byte) 4 : (byte) 3);
                    break;
                }
                setSoftButtons(1, 2);
                break;
            case 12:
                // Plays the next of today's games, in mode 1 after a restart through state 13 and
                // in mode 0 otherwise.
                gameId = getCurrentGame();
                createView(gameId, pendingReturn ? (byte) 1 : (byte) 0);
                pendingReturn = false;
                break;
            case 13:
                // Restarts the current game: the view is released, and state 12 rebuilds it with
                // pendingReturn set.
                releaseView();
                pendingReturn = true;
                setState((byte) 12);
                break;
            case 14:
                createView(gameId, (byte) 2);
                break;
            case 16:
                menuView = new MenuView(this, (byte) variant);
                break;
            case 17: {
                setSoftButtons(1, 0);
                menuSprites = Resources.loadColoredSprites(4099, Resources.loadData(4113));
                // Both dates are shown as day/month/year, with 1 added because Calendar.MONTH
                // counts from 0. lastPlayedHour is multiplied as a long, so the product does not
                // overflow int.
                calendar.setTime(new Date(nowMillis));
                String today = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1)
                        + "/" + calendar.get(Calendar.YEAR);
                calendar.setTime(new Date(lastPlayedHour * 3600000L));
                String lastPlayed = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1)
                        + "/" + calendar.get(Calendar.YEAR);
                dateDialog = new TextBox(this, menuSprites,
                        getText(337) + " " + lastPlayed + getText(338) + " " + today + ". " + getText(339)
                                + gameTitle + getText(340), 5, 5, screenWidth - 10,
                        screenHeight - 10 - fontHeight(), 3);
                break;
            }
            case 20: {
                buttonSprites = Resources.loadSprites(5128);
                // This entry reads frameSprites, which the entry of state 6 loads.
                short corner = frameSprites[0].width;
                screenKind = 0;
                setSelection(0);
                setFont(menuSprites);
                if (arrowSprites == null) {
                    arrowSprites = Resources.loadSprites(5122);
                }
                // Welcome text, with gameTitle between texts 8 and 9, fitted inside the 187-pixel
                // dialog frame.
                messageBox = new TextBox(this, menuSprites, getText(8) + gameTitle + getText(9), 3 + corner,
                        3 + corner, screenWidth - 6 - (corner << 1), 187 - (corner << 1), 3);
                setSoftButtons(1, -1);
                break;
            }
            case 21:
                screenKind = 7;
                setSoftButtons(-1, 0);
                nameField = new TextField(this, 8, 0, "");
                break;
            case 22: {
                screenKind = 0;
                short corner = frameSprites[0].width;
                setFont(menuSprites);
                // The text is 346, the name and 347 when the name is allowed, or 458 when it is
                // reserved; a reserved name also hides the left button.
                String text = nameOk ? getText(346) + " " + nameField.text + getText(347) : getText(458);
                nameConfirmed = nameOk;
                messageBox = new TextBox(this, menuSprites, text, 3 + corner, 3 + corner,
                        screenWidth - 6 - (corner << 1), 187 - (corner << 1), 3);
                setSoftButtons(nameOk ? 1 : -1, 0);
                break;
            }
            case 23:
                currentScreen = null;
                helpView.init();
                break;
            case 25: {
                short corner = frameSprites[0].width;
                screenKind = 0;
                // The unsigned shift clears the sign bit, so the remainder is 0 to 2.
                setSelection((random.nextInt() >>> 1) % 3);
                setFont(menuSprites);
                messageBox = new TextBox(this, menuSprites, getGreeting(), 3 + corner, 3 + corner,
                        screenWidth - 6 - (corner << 1), 187 - (corner << 1), 3);
                setSoftButtons(1, -1);
                break;
            }
            case 26:
                // Text 422 is wrapped to 180 pixels because draw shows it as several lines above
                // field 0.
                bodyLines = TextBox.wrap(this, menuSprites, 180, getText(422), false);
                stopSound(0);
                messageBox = new TextBox(this, menuSprites, getText(434), 3 + frameSprites[0].width,
                        3 + frameSprites[0].height, screenWidth - 6 - (frameSprites[0].width << 1),
                        screenHeight >> 1, 17);
                currentScreen = null;
                screenKind = 7;
                setSoftButtons(1, 0);
                selectedField = 0;
                // Field 0 keeps its focus and the other two start unfocused.
                inputFields = new TextField[3];
                inputFields[0] = new TextField(this, 10, 0, "");
                inputFields[1] = new TextField(this, 7, 1, "");
                inputFields[2] = new TextField(this, 7, 1, "");
                inputFields[1].focused = false;
                inputFields[2].focused = false;
                break;
            case 27:
            case 42:
                screenKind = 0;
                messageBox = createMessageBox(state == 27 ? getText(435) : getText(437), frameSprites, menuSprites,
                        screenHeight - bottomBarH - 6);
                setSoftButtons(-1, 0);
                break;
            case 28:
                screenKind = 0;
                setSoftButtons(-1, -1);
                // Sends fields 0 and 1 as request 10; field 2 was only checked to match field 1.
                // Clearing stateTimer restarts the 15000 ms wait.
                recordManager.begin();
                recordManager.add(inputFields[0].text);
                recordManager.add(inputFields[1].text);
                messageBox = createMessageBox(getText(438), frameSprites, menuSprites, screenHeight - bottomBarH - 6);
                recordManager.send(10);
                stateTimer = 0;
                break;
            case 29:
                messageBox = createMessageBox(recordManager.getMessage(), frameSprites, menuSprites,
                        screenHeight - bottomBarH - 6);
                // On success, field 0 becomes playerName and is saved in the slot record.
                // inputFields is dropped in either case after end.
                if (recordManager.isSuccess()) {
                    playerName = inputFields[0].text;
                    saveSlot(0, currentSlot);
                    setSoftButtons(1, -1);
                } else {
                    setSoftButtons(-1, 0);
                }
                recordManager.end();
                inputFields = null;
                break;
            case 30:
                stopSound(0);
                currentScreen = null;
                screenKind = 7;
                setSoftButtons(1, 0);
                nameField = new TextField(this, 8, 1, "");
                break;
            case 31:
                screenKind = 0;
                setSoftButtons(-1, -1);
                recordManager.begin();
                // Request 12 carries playerName and the text of nameField.
                recordManager.add(playerName);
                recordManager.add(nameField.text);
                messageBox = createMessageBox(getText(438), frameSprites, menuSprites, screenHeight - bottomBarH - 6);
                recordManager.send(12);
                stateTimer = 0;
                break;
            case 32:
                messageBox = createMessageBox(recordManager.getMessage(), frameSprites, menuSprites,
                        screenHeight - bottomBarH - 6);
                if (recordManager.isSuccess()) {
                    setSoftButtons(1, -1);
                } else {
                    setSoftButtons(-1, 0);
                }
                recordManager.end();
                break;
            case 33:
                messageBox = createMessageBox(getText(439), frameSprites, menuSprites, screenHeight - bottomBarH - 6);
                setSoftButtons(1, 0);
                break;
            case 34: {
                setSoftButtons(-1, -1);
                recordManager.begin();
                recordManager.add(playerName);
                recordManager.add(nameField.text);
                // Request 11 carries the two names, the averages, statCorrect, score and statDays,
                // then the number of played games and a game index and raw best-level pair for
                // each. Example: best 5 for game 1 and 17 for game 2 add 2, then 1, 5, 2 and 17;
                // the 17 still holds the +12 bonus mark.
                recordManager.add(Integer.toString(getAverageLevel()));
                recordManager.add(Integer.toString(getAverageResult()));
                recordManager.add(Integer.toString(statCorrect));
                recordManager.add(Integer.toString(score));
                recordManager.add(Integer.toString(statDays));
                int played = 0;
                for (int game = 0; game < bestLevels.length; game++) {
                    if (bestLevels[game] != -1) {
                        played++;
                    }
                }
                recordManager.add(Integer.toString(played));
                for (int game = 0; game < bestLevels.length; game++) {
                    if (bestLevels[game] != -1) {
                        recordManager.add(Integer.toString(game));
                        recordManager.add(Integer.toString(bestLevels[game]));
                    }
                }
                messageBox = createMessageBox(getText(438), frameSprites, menuSprites, screenHeight - bottomBarH - 6);
                recordManager.send(11);
                // nameField is cleared here; any later visit to state 30 builds a new one.
                nameField = null;
                stateTimer = 0;
                break;
            }
            case 35:
                messageBox = createMessageBox(recordManager.getMessage(), frameSprites, menuSprites,
                        screenHeight - bottomBarH - 6);
                if (recordManager.isSuccess()) {
                    setSoftButtons(1, -1);
                } else {
                    setSoftButtons(-1, 0);
                }
                recordManager.end();
                break;
            case 36:
                // The first arrival copies the names into teamNames, zeroes the scores and builds
                // the team menu (type 3, texts from 300). Later arrivals only reselect the current
                // item.
                if (!completed) {
                    completed = true;
                    teamNames = new String[teamCount];
                    teamScores = new int[teamCount];
                    for (int i = 0; i < teamCount; i++) {
                        teamNames[i] = inputFields[i].text;
                    }
                    inputFields = null;
                    currentScreen = new MenuScreen(this, 3);
                    currentScreen.setType(3);
                    currentScreen.setTextBase(300);
                    break;
                }
                if (currentScreen != null) {
                    currentScreen.setSelected(currentScreen.getSelected());
                }
                break;
            case 37:
                infoSprites = Resources.loadColoredSprites(9216, Resources.loadData(4113));
                messageBox = new TextBox(this, menuSprites, getText(454), 3 + frameSprites[0].width,
                        3 + frameSprites[0].height, screenWidth - 6 - (frameSprites[0].width << 1),
                        screenHeight >> 1, 3);
                // Every visit starts again at two teams.
                teamCount = 2;
                setSoftButtons(1, 0);
                break;
            case 38:
                messageBox = new TextBox(this, menuSprites, getText(440), 3 + frameSprites[0].width,
                        screenHeight >> 3, screenWidth - 6 - (frameSprites[0].width << 1), screenHeight >> 1, 1);
                // Moves the box up one line for each extra wrapped line, so its last line stays
                // where a one-line text would be.
                messageBox.y -= (messageBox.lineCount - 1) * fontHeight();
                screenKind = 7;
                if (teamMode) {
                    inputFields = new TextField[teamCount];
                    for (int i = 0; i < teamCount; i++) {
                        // The first field starts empty and the others hold their default name,
                        // text 455 plus the team number.
                        inputFields[i] = new TextField(this, 8, 0, i == 0 ? "" : getText(455) + (i + 1));
                    }
                }
                for (int i = 0; i < teamCount; i++) {
                    // Focus always starts on the first field, even when the old fields are kept.
                    inputFields[i].focused = i == 0;
                }
                selectedField = 0;
                break;
            case 39:
                screenKind = 0;
                setSoftButtons(1, 0);
                break;
            case 40:
                releaseView();
                // Starts the next round: rounds goes up, and state 11 builds a new view because
                // activeView is now null.
                rounds++;
                setState((byte) 11);
                break;
            case 41: {
                setSoftButtons(1, -1);
                // Sort the teams by score, highest first
                for (int pass = 0; pass < teamCount - 1; pass++) {
                    for (int i = 0; i < teamCount - 1 - pass; i++) {
                        // The strict less-than keeps teams with equal scores in their entry order.
                        if (teamScores[i] < teamScores[i + 1]) {
                            int scoreSwap = teamScores[i];
                            teamScores[i] = teamScores[i + 1];
                            teamScores[i + 1] = scoreSwap;
                            String nameSwap = teamNames[i];
                            teamNames[i] = teamNames[i + 1];
                            teamNames[i + 1] = nameSwap;
                        }
                    }
                }
                String text;
                // A tie between the top two shows text 456 and no trophy; draw then places the
                // text higher. Two teams always exist here, since teamCount is at least 2.
                if (teamScores[0] != teamScores[1]) {
                    text = teamNames[0] + " " + getText(442);
                    trophySprite = Resources.loadSprites(1027)[0];
                } else {
                    text = getText(456);
                }
                messageBox = new TextBox(this, menuSprites, text, 3 + frameSprites[0].width, 0,
                        screenWidth - 6 - (frameSprites[0].width << 1), screenHeight, 17);
                break;
            }
            case 43: {
                // Rejects player names found in the reserved name list
                readBuffer = Resources.loadData(1025);
                readPos = 0;
                // The list is an int count, then for each name a length byte followed by that many
                // bytes, compared with the typed name using the default charset. The loop stops at
                // the first match.
                int count = readInt();
                nameOk = true;
                for (int i = 0; i < count; i++) {
                    byte length = readByte();
                    byte[] chars = new byte[length];
                    for (int j = 0; j < length; j++) {
                        chars[j] = readByte();
                    }
                    nameOk = !nameField.text.equals(new String(chars));
                    if (!nameOk) {
                        break;
                    }
                }
                readBuffer = null;
                break;
            }
            // State 45 also sets screenKind to 0 and then falls through into the setup of state
            // 44; the text is 451 for state 45 and 450 for 44.
            case 45:
                screenKind = 0;
            case 44:
                choiceIndex = 0;
                loadChoiceFonts();
                cardSprites = Resources.loadSprites(5126);
                // Light fill and dark border for the highlighted option box, in drawBox's six-byte
                // layout.
                cardColors = toColorBytes(0xffa5ae, 0xa96f75);
                messageBox = new TextBox(this, menuSprites, getText(state == 45 ? 451 : 450),
                        3 + frameSprites[0].width, 3 + frameSprites[0].width,
                        screenWidth - 6 - (frameSprites[0].width << 1), 187 - (frameSprites[0].width << 1), 17);
                setSoftButtons(1, -1);
                break;
            case 46:
                screenKind = 0;
                messageBox = new TextBox(this, menuSprites, getText(453), 3 + frameSprites[0].width, 0,
                        screenWidth - 6 - (frameSprites[0].width << 1), screenHeight, 3);
                setSoftButtons(-1, 0);
                break;
            case 47:
                screenKind = 0;
                setSoftButtons(-1, 0);
                messageBox = new TextBox(this, menuSprites, getText(457), 3 + frameSprites[0].width,
                        3 + frameSprites[0].width, screenWidth - 6 - (frameSprites[0].width << 1),
                        187 - (frameSprites[0].width << 1), 3);
                break;
            case 48:
                currentScreen = null;
                setSelection(0);
                setSoftButtons(1, 0);
                messageBox = createMessageBox(getText(429), frameSprites, menuSprites, 187);
                break;
            case 49:
                currentScreen = null;
                setSoftButtons(-1, 0);
                break;
            case 53:
                if (buttonSprites == null) {
                    buttonSprites = Resources.loadSprites(5128);
                }
                if (background == null) {
                    loadBackground();
                }
                // Texts 486 and 487, then the number of lives followed by text 489 for more than
                // one life and 488 otherwise.
                infoDialog = new TextBox(this, menuSprites,
                        getText(486) + "\n\n" + getText(487) + "\n\n" + lives + " "
                                + (lives > 1 ? getText(489) : getText(488)), 5, 5, screenWidth - 10,
                        screenHeight - 10 - fontHeight(), 3);
                setSoftButtons(1, 2);
                break;
            case 54:
                currentScreen = new MenuScreen(this, 1);
                if (buttonSprites == null) {
                    buttonSprites = Resources.loadSprites(5128);
                }
                if (background == null) {
                    loadBackground();
                }
                // Text 490 is added only when no lives remain.
                infoDialog = new TextBox(this, menuSprites,
                        (lives < 1 ? getText(490) + "\n\n" : "") + getText(495) + "\n", 5, 5, screenWidth - 10,
                        screenHeight - 10 - fontHeight(), 3);
                // Right soft button 2 shows when unlocked or when no lives remain; otherwise right
                // button 0 is used.
                if (unlocked) {
                    setSoftButtons(1, 2);
                    break;
                }
                if (lives > 0) {
                    setSoftButtons(1, 0);
                    break;
                }
                setSoftButtons(1, 2);
                break;
            case 55:
                infoDialog = new TextBox(this, menuSprites, getText(45), 5, 5, screenWidth - 10,
                        screenHeight - 10 - fontHeight(), 3);
                setSoftButtons(1, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Also refreshes bottomBarH from the button sprites when they are loaded, so frames sized
     * afterwards leave room for the bar.
     */
    public void setSoftButtons(int left, int right) {
        this.leftButton = left;
        this.rightButton = right;
        if (buttonSprites != null) {
            bottomBarH = buttonSprites[0].height;
        }
    }

    /**
     * Pressed variants are the sprites 4 places after the normal ones. Button 21 counts for the
     * left side only while screenKind is 0, so the text-entry states, which use screenKind 7, do
     * not show it pressed.
     */
    private void drawSoftButtons(Graphics g) {
        if (state == 17) {
            return;
        }
        if (buttonSprites != null) {
            if (leftButton != -1) {
                int offset = !isPressed((byte) 27) && !isPressed((byte) 8)
                        && (screenKind != 0 || !isPressed((byte) 21)) ? 0 : 4;
                buttonSprites[leftButton + offset].draw(g, 0, screenHeight, 0);
            }
            if (rightButton != -1) {
                int offset = !isPressed((byte) 29) && !isPressed((byte) 15) && !isPressed((byte) 4) ? 0 : 4;
                buttonSprites[rightButton + offset].draw(g, screenWidth, screenHeight, 0);
            }
        }
    }

    /**
     * Builds a text box inside a frame drawn 3 pixels from the edges, inset by the frame's corner
     * width, with the given height minus both corners; it also makes font the current font.
     */
    public TextBox createMessageBox(String text, Sprite[] frame, Sprite[] font, int height) {
        short corner = frame[0].width;
        setFont(font);
        return new TextBox(this, font, text, 3 + corner, 3 + corner, screenWidth - 6 - (corner << 1),
                height - (corner << 1), 3);
    }

    public void setBackgroundVisible(boolean visible) {
        this.backgroundVisible = visible;
    }

    public void drawBackground(Graphics g) {
        if (backgroundVisible) {
            background.draw(g, 0, 0, 0);
        }
    }

    /**
     * Ids are the same 300-based numbers held in todayGames and defaultGameIds. Any other id
     * leaves activeView unchanged.
     */
    public void createView(int viewId, byte mode) {
        switch (viewId) {
            case 300:
                activeView = new StartView(this, mode);
                break;
            case 301:
                activeView = new GridView(this, mode);
                break;
            case 302:
                activeView = new SlotView(this, mode);
                break;
            case 303:
                activeView = new ChartView(this, mode);
                break;
            case 304:
                activeView = new BonusView(this, mode);
                break;
            case 305:
                activeView = new OptionsView(this, mode);
                break;
            case 306:
                activeView = new ReplayView(this, mode);
                break;
            case 307:
                activeView = new TeamView(this, mode);
                break;
            case 308:
                activeView = new MissionBriefingView(this, mode);
                break;
            case 309:
                activeView = new SplitBriefingView(this, mode);
                break;
            case 310:
                activeView = new TrainView(this, mode);
                break;
            case 311:
                activeView = new WinnerView(this, mode);
                break;
            case 312:
                activeView = new HallOfFameView(this, mode);
                break;
            case 313:
                activeView = new MissionResultView(this, mode);
                break;
            case 314:
                activeView = new BrainExerciseView(this, mode);
                break;
            default:
                break;
        }
    }

    /**
     * Counts bits 0 to 2 of today's nibble in playedBits, so the result is 0 to 3.
     */
    public int getTodayGameCount() {
        return getPlayedInfo(1);
    }

    /**
     * Releases and forgets the game view, then calls System.gc even when no view was open.
     */
    public void releaseView() {
        if (activeView != null) {
            activeView.release();
            activeView = null;
        }
        System.gc();
    }

    public void resetTeamGame() {
        rounds = -1;
        completed = false;
        teamNames = null;
        teamScores = null;
        activeView = null;
    }

    /**
     * Releases the game view if one exists, otherwise the menu view, then returns to the main
     * menu.
     */
    public void returnToMenu() {
        if (activeView != null) {
            activeView.release();
            activeView = null;
        } else if (menuView != null) {
            menuView.release();
            menuView = null;
        }
        setState((byte) 9);
    }

    /**
     * Puts one part of the slot data back to fresh values. It always sets firstRun, which callers
     * restoring an existing player clear again. Part 0 makes the current hour the start of day 0,
     * part 1 empties 90 days of played bits held in 45 bytes, and part 2 clears the 90-day history
     * and the per-game records.
     */
    public void resetSave(int part) {
        firstRun = true;
        switch (part) {
            case 0:
                progressFlags = 1;
                dailyCount = 0;
                totalTries = 0;
                lastDay = 0;
                correctCount = 0;
                speedCount = 0;
                athleticCount = 0;
                statDays = 0;
                currentDay = 0;
                statCorrect = 0;
                score = 0;
                calendar.setTime(new Date(nowMillis));
                nowMillis = calendar.getTime().getTime();
                // startHour is now the current hour, so loadSlot computes currentDay 0 until the
                // day changes.
                startHour = (int) (nowMillis / 3600000L);
                hourMillis = nowMillis;
                lastPlayedHour = 0;
                todayGames = null;
                stage = 0;
                score = 0;
                streakDays = 0;
                break;
            case 1:
                playedBits = new byte[45];
                break;
            case 2:
                dailyAthletic = new byte[90];
                dailySpeed = new byte[90];
                dailyCorrect = new byte[90];
                medalBits = new byte[45];
                bestLevels = new byte[15];
                for (int i = 0; i < bestLevels.length; i++) {
                    // -1 marks a game never played; getAverageLevel and the upload in state 34
                    // skip such games.
                    bestLevels[i] = -1;
                }
                dailyResults = new byte[90];
                levelBytes = new byte[15];
                for (int i = 0; i < levelBytes.length; i++) {
                    levelBytes[i] = -128;
                }
                break;
            default:
                break;
        }
    }

    // Drops the oldest days so that the 90-day history fits again
    public void shiftHistory() {
        // Example: currentDay 96 gives diffDays 7, so the nibble arrays move 3 whole bytes and
        // then one nibble, and the daily arrays move 7 entries, leaving today at index 89.
        int diffDays = currentDay - 90 + 1;
        // Whole bytes move first, each holding two days, and the freed tail is zeroed.
        if (diffDays >> 1 > 0) {
            for (int i = 0; i < playedBits.length - (diffDays >> 1); i++) {
                playedBits[i] = playedBits[i + (diffDays >> 1)];
            }
            for (int i = playedBits.length - (diffDays >> 1); i < playedBits.length; i++) {
                playedBits[i] = 0;
            }
        }
        // An odd count moves one more day: each byte takes its own high nibble down and the next
        // byte's low nibble up. Example: bytes 0xA3 then 0x5C make the first byte 0xCA.
        if (diffDays % 2 == 1) {
            for (int i = 0; i < playedBits.length - 1; i++) {
                playedBits[i] = (byte) ((playedBits[i] & 0xf0) >> 4);
                playedBits[i] += (byte) ((playedBits[i + 1] & 0xf) << 4);
            }
            playedBits[playedBits.length - 1] = (byte) ((playedBits[playedBits.length - 1] & 0xf0) >> 4);
        }
        if (diffDays >> 1 > 0) {
            for (int i = 0; i < medalBits.length - (diffDays >> 1); i++) {
                medalBits[i] = medalBits[i + (diffDays >> 1)];
            }
            for (int i = medalBits.length - (diffDays >> 1); i < medalBits.length; i++) {
                medalBits[i] = 0;
            }
        }
        if (diffDays % 2 == 1) {
            for (int i = 0; i < medalBits.length - 1; i++) {
                medalBits[i] = (byte) ((medalBits[i] & 0xf0) >> 4);
                medalBits[i] += (byte) ((medalBits[i + 1] & 0xf) << 4);
            }
            medalBits[medalBits.length - 1] = (byte) ((medalBits[medalBits.length - 1] & 0xf0) >> 4);
        }
        // The days about to be dropped add to the totals of earlier drops, before the arrays
        // shift. Moving these lines after the copy would read different days.
        correctCount += sumDayScores(6, 0, diffDays);
        athleticCount += sumDayScores(7, 0, diffDays);
        speedCount += sumDayScores(8, 0, diffDays);
        for (int i = 0; i < 90 - diffDays; i++) {
            dailyCorrect[i] = dailyCorrect[i + diffDays];
            dailyAthletic[i] = dailyAthletic[i + diffDays];
            dailySpeed[i] = dailySpeed[i + diffDays];
            dailyResults[i] = dailyResults[i + diffDays];
        }
        for (int i = 90 - diffDays; i < 90; i++) {
            dailyCorrect[i] = 0;
            dailyAthletic[i] = 0;
            dailySpeed[i] = 0;
            dailyResults[i] = 0;
        }
        // statDays counts every dropped day, and startHour moves forward so that index 89 is still
        // today.
        statDays += diffDays;
        startHour += diffDays * 24;
        currentDay = 89;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hourMillis = startHour * 3600000L;
        saveSlot(0, currentSlot);
        saveSlot(1, currentSlot);
        saveSlot(2, currentSlot);
    }

    /**
     * Serializes one part of the current player into record part + 4 * slot, so each slot owns
     * records 4 * slot to 4 * slot + 3. Returns whether saveRecord succeeded. Example: slot 1,
     * part 2 writes record 6.
     */
    public boolean saveSlot(int part, int slot) {
        switch (part) {
            case 0:
                // This layout must match loadSlot and readRecord. Seven ints fill offsets 0 to 27
                // and stage is byte 28. language is written twice, at 29 and 30. The three
                // counts and the short score end at 44, and the slot name starts at 45.
                // playerNames[slot] must be non-null here, since its length sizes the buffer.
                writeBuffer = new byte[53 + playerNames[slot].length() + playerName.length()];
                writePos = 0;
                writeInt(startHour);
                // currentDay is stored here and read back as lastDay.
                writeInt(currentDay);
                writeInt(statCorrect);
                writeInt(statDays);
                // The current hour stamp, read back as lastPlayedHour to detect a clock set back.
                writeInt((int) (nowMillis / 3600000L));
                writeInt(totalTries);
                writeInt(progressFlags);
                writeByte(stage);
                writeByte((byte) language);
                writeByte((byte) language);
                writeInt(correctCount);
                writeInt(athleticCount);
                writeInt(speedCount);
                writeShort((short) score);
                writeString(playerNames[slot]);
                writeString(playerName);
                // Streak byte: one more than streakDays when the last save was on this same day,
                // else 0.
                writeByte((byte) (lastDay == currentDay ? streakDays + 1 : 0));
                if (todayGames != null) {
                    for (int i = 0; i < todayGames.length; i++) {
                        // Today's games are stored as offsets from 300. With todayGames null, the
                        // three bytes stay 0 from the new array.
                        writeByte((byte) (todayGames[i] - 300));
                    }
                }
                break;
            case 1:
                // Part 1 is written straight from playedBits, 45 bytes; setting writeBuffer to
                // null afterwards drops only the reference.
                writeBuffer = playedBits;
                writePos = 0;
                break;
            case 2:
                // Part 2 order is correct, athletic, speed and results (90 bytes each), levels
                // (15), medals (45) and best levels (15): 435 bytes, in the order loadSlot reads
                // them.
                writeBuffer = new byte[dailySpeed.length + dailyAthletic.length + dailyCorrect.length + dailyResults.length
                        + levelBytes.length + medalBits.length + bestLevels.length];
                writePos = 0;
                for (int i = 0; i < dailyCorrect.length; i++) {
                    writeByte(dailyCorrect[i]);
                }
                for (int i = 0; i < dailyAthletic.length; i++) {
                    writeByte(dailyAthletic[i]);
                }
                for (int i = 0; i < dailySpeed.length; i++) {
                    writeByte(dailySpeed[i]);
                }
                for (int i = 0; i < dailyResults.length; i++) {
                    writeByte(dailyResults[i]);
                }
                for (int i = 0; i < levelBytes.length; i++) {
                    writeByte(levelBytes[i]);
                }
                for (int i = 0; i < medalBits.length; i++) {
                    writeByte(medalBits[i]);
                }
                for (int i = 0; i < bestLevels.length; i++) {
                    writeByte(bestLevels[i]);
                }
                break;
            case 3:
                writeBuffer = new byte[1];
                writePos = 0;
                // Lives are stored one lower but never below 0: 5 is saved as 4, and 0 as 0.
                writeByte((byte) (lives > 0 ? lives - 1 : 0));
                break;
            default:
                break;
        }
        boolean result = saveRecord(part + 4 * slot, writeBuffer);
        writeBuffer = null;
        return result;
    }

    /**
     * Reads one field from a slot's part-0 record without loading the rest. Offsets 29 and 30 give
     * a language byte as an Integer, and offset 45 gives the slot name. Any other offset, or a
     * missing record, gives null.
     */
    public Object readRecord(int slot, int position) {
        readBuffer = loadRecord(4 * slot);
        readPos = position;
        Object result = null;
        if (readBuffer != null) {
            switch (position) {
                case 29:
                    result = new Integer(readByte());
                    break;
                case 30:
                    result = new Integer(readByte());
                    break;
                case 45:
                    result = readString();
                    break;
                default:
                    break;
            }
        }
        readBuffer = null;
        return result;
    }

    /**
     * Writes language at offset 30 of the first existing part-0 record only, copying the other
     * bytes unchanged. State 0 reads language back from the first record found.
     */
    public void saveLanguage() {
        int slot = 0;
        while (slot < 3) {
            readBuffer = loadRecord(4 * slot);
            if (readBuffer == null) {
                slot++;
                continue;
            }
            // The copy keeps every other byte, so only offset 30 changes in the record written
            // back.
            writeBuffer = new byte[readBuffer.length];
            System.arraycopy(readBuffer, 0, writeBuffer, 0, readBuffer.length);
            writePos = 30;
            writeByte((byte) language);
            saveRecord(4 * slot, writeBuffer);
            readBuffer = null;
            writeBuffer = null;
            break;
        }
    }

    /**
     * Reads one part of a slot record into the fields, in the order saveSlot wrote it. When the
     * record is missing it returns false and changes nothing.
     */
    public boolean loadSlot(int part, int slot) {
        readBuffer = loadRecord(part + 4 * slot);
        if (readBuffer == null) {
            return false;
        }
        readPos = 0;
        switch (part) {
            case 0: {
                startHour = readInt();
                // The stored day index becomes lastDay, and currentDay is computed fresh from the
                // clock below.
                lastDay = readInt();
                statCorrect = readInt();
                statDays = readInt();
                lastPlayedHour = readInt();
                totalTries = readInt();
                progressFlags = readInt();
                stage = readByte();
                // The stored language byte is applied only in state 19. Elsewhere it is
                // skipped, so the language chosen at startup, which selects the text resource,
                // stays in effect.
                if (state == 19) {
                    language = readByte();
                } else {
                    readByte();
                }
                // Skips the second copy of language at offset 30.
                readByte();
                correctCount = readInt();
                athleticCount = readInt();
                speedCount = readInt();
                score = readShort();
                hourMillis = startHour * 3600000L;
                // Skips the slot name, which playerNames already holds from state 0.
                readString();
                playerName = readString();
                streakDays = readByte();
                // Whole 24-hour blocks since startHour, then corrected to calendar days by
                // comparing that block's start date with today. Example: day 0 began at 22:00 on
                // the 10th and now is 08:00 on the 12th; 34 hours give 1, that point falls on the
                // 11th, and adding 12 - 11 gives currentDay 2.
                currentDay = (int) ((nowMillis / 3600000L - startHour) / 24L);
                calendar.setTime(new Date((startHour + currentDay * 24L) * 3600000L));
                int savedDate = calendar.get(Calendar.DAY_OF_MONTH);
                int savedMonth = calendar.get(Calendar.MONTH);
                calendar.setTime(new Date(nowMillis));
                int todayDate = calendar.get(Calendar.DAY_OF_MONTH);
                // Across a month change, exactly one day is added.
                if (savedMonth == calendar.get(Calendar.MONTH)) {
                    currentDay += todayDate - savedDate;
                } else {
                    currentDay++;
                }
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // A new day clears the streak read from the record.
                if (lastDay != currentDay) {
                    streakDays = 0;
                }
                break;
            }
            case 1:
                playedBits = new byte[45];
                for (int i = 0; i < playedBits.length; i++) {
                    playedBits[i] = readByte();
                }
                break;
            case 2:
                dailyCorrect = new byte[90];
                for (int i = 0; i < dailyCorrect.length; i++) {
                    dailyCorrect[i] = readByte();
                }
                dailyAthletic = new byte[90];
                for (int i = 0; i < dailyAthletic.length; i++) {
                    dailyAthletic[i] = readByte();
                }
                dailySpeed = new byte[90];
                for (int i = 0; i < dailySpeed.length; i++) {
                    dailySpeed[i] = readByte();
                }
                dailyResults = new byte[90];
                for (int i = 0; i < dailyResults.length; i++) {
                    dailyResults[i] = readByte();
                }
                levelBytes = new byte[15];
                for (int i = 0; i < levelBytes.length; i++) {
                    levelBytes[i] = readByte();
                }
                medalBits = new byte[45];
                for (int i = 0; i < medalBits.length; i++) {
                    medalBits[i] = readByte();
                }
                bestLevels = new byte[15];
                for (int i = 0; i < bestLevels.length; i++) {
                    bestLevels[i] = readByte();
                }
                break;
            case 3:
                // Lives come back as stored, one lower than when they were saved.
                lives = readByte();
                break;
            default:
                break;
        }
        readBuffer = null;
        return true;
    }

    /**
     * Modes 0 and 2 keep the higher raw byte. Mode 1 compares with the decoded level and stores
     * level + 12 to mark the bonus. Example: mode 1 with level 5 over a best of 3 stores 17, read
     * as level 5 with bonus 1. Mode 0 compares with the raw byte, so a stored 17 is replaced only
     * by a level above 17.
     */
    public void setBestLevel(int game, byte level, int mode) {
        switch (mode) {
            case 0:
            case 2:
                if (bestLevels[game] < level) {
                    bestLevels[game] = level;
                }
                break;
            case 1:
                if (getBestLevel(game) < level) {
                    bestLevels[game] = (byte) (level + 12);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Values above 12 carry the bonus mark, and subtracting 12 gives the level.
     */
    public byte getBestLevel(int game) {
        if (bestLevels[game] > 12) {
            return (byte) (bestLevels[game] - 12);
        }
        return bestLevels[game];
    }

    public byte getBestBonus(int game) {
        if (bestLevels[game] > 12) {
            return 1;
        }
        return 0;
    }

    /**
     * Integer mean of the decoded best levels over played games, or -1 when none was played.
     * Example: 3 and 8 give 5.
     */
    public byte getAverageLevel() {
        int total = 0;
        int count = 0;
        for (int game = 0; game < 15; game++) {
            if (getBestLevel(game) >= 0) {
                total += getBestLevel(game);
                count++;
            }
        }
        if (count == 0) {
            return -1;
        }
        return (byte) (total / count);
    }

    /**
     * Integer mean of the nonzero daily results over 90 days, or -1 when every day is 0.
     */
    public byte getAverageResult() {
        int total = 0;
        int count = 0;
        for (int day = 0; day < dailyResults.length; day++) {
            if (dailyResults[day] != 0) {
                total += dailyResults[day];
                count++;
            }
        }
        if (count == 0) {
            return -1;
        }
        return (byte) (total / count);
    }

    /**
     * Sets bit level of today's nibble in medalBits. Example: currentDay 7 uses the high nibble of
     * byte 3, so level 2 sets bit 6. Days past the array are ignored.
     */
    public void markDayMedal(int level) {
        int offset = currentDay % 2 * 4;
        if (currentDay >> 1 < medalBits.length) {
            medalBits[currentDay >> 1] |= 1 << level + offset;
        }
    }

    /**
     * Returns the lowest set bit of that day's nibble, 0 to 3, or -1 when none is set.
     */
    public int getDayMedal(int day) {
        int offset = day % 2 * 4;
        if ((medalBits[day / 2] & 1 << 0 + offset) != 0) {
            return 0;
        }
        if ((medalBits[day / 2] & 1 << 1 + offset) != 0) {
            return 1;
        }
        if ((medalBits[day / 2] & 1 << 2 + offset) != 0) {
            return 2;
        }
        if ((medalBits[day / 2] & 1 << 3 + offset) != 0) {
            return 3;
        }
        return -1;
    }

    /**
     * Days past the 45-byte array are ignored.
     */
    public void markGamePlayed(int level) {
        // Same nibble layout as medalBits. getPlayedInfo(1) counts bits 0 to 2 of today's nibble,
        // and getPlayedInfo(0) reports bit 3.
        if (currentDay >> 1 < playedBits.length) {
            if (currentDay % 2 == 0) {
                playedBits[currentDay >> 1] |= 1 << level;
            } else {
                playedBits[currentDay >> 1] |= 1 << level + 4;
            }
        }
    }

    /**
     * A which of 1 counts today's played games; any other value returns bit 3 of today's nibble as
     * 0 or 1.
     */
    public int getPlayedInfo(int which) {
        int offset = currentDay % 2 << 2;
        if (which == 1) {
            int played = 0;
            for (int i = 0; i < 3; i++) {
                if ((playedBits[currentDay / 2] & 1 << i + offset) != 0) {
                    played++;
                }
            }
            return played;
        }
        return (playedBits[currentDay / 2] & 1 << 3 + offset) != 0 ? 1 : 0;
    }

    /**
     * Mode 0 sets today's games to defaultGameIds and mode 1 keeps todayGames; both then pick
     * checkGameId and save part 0. Any other mode only saves.
     */
    private void chooseGames(int mode) {
        int matchCount = 0;
        Vector matches = new Vector();
        // Table 6145 is a flat int array with nine values per game, and the first value of each
        // row is the game id.
        int[] table = (int[]) readTable(6145, 0, 0, 1);
        switch (mode) {
            case 0: {
                byte unlockedCount = 0;
                for (int game = 0; game < 15; game++) {
                    if (isGameUnlocked(game + 300)) {
                        unlockedCount++;
                    }
                }
                for (int first = 0; first < 13; first++) {
                    for (int second = first + 1; second < 14; second++) {
                        for (int third = second + 1; third < 15; third++) {
                            if (isGameUnlocked(first + 300) && isGameUnlocked(second + 300)
                                    && isGameUnlocked(third + 300)) {
                                int max = 0;
                                int min = 10;
                                int total = 0;
                                for (int k = 0; k < 3; k++) {
                                    int sum = table[first * 9 + 6 + k] + table[second * 9 + 6 + k]
                                            + table[third * 9 + 6 + k];
                                    if (sum < min) {
                                        min = sum;
                                    }
                                    if (sum > max) {
                                        max = sum;
                                    }
                                    total += sum;
                                }
                                if (total * 100 / (max - min + 1) >= (unlockedCount == 4 ? 125 : 350)
                                        & total >= 5) {
                                    matches.addElement(new Integer(table[first * 9]));
                                    matches.addElement(new Integer(table[second * 9]));
                                    matches.addElement(new Integer(table[third * 9]));
                                    matchCount++;
                                }
                            }
                        }
                    }
                }
                todayGames = new int[3];
                for (int i = 0; i < 3; i++) {
                    if (i < 3) {
                        todayGames[i] = defaultGameIds[i];
                    }
                }
                break;
            }
            case 1:
                break;
            default:
                table = null;
                saveSlot(0, currentSlot);
                return;
        }
        int available = 0;
        for (int game = 0; game < 15; game++) {
            // Candidates are the visible games among indices 0, 4, 8, 9 and 10 (mask 0x711). At
            // least one must be visible, or the remainder below divides by zero. Bit 0 of
            // progressFlags, set by resetSave, makes 0, 4, 8 and 10 visible.
            if ((0x711 & visibleFlags & 1 << game) != 0) {
                available++;
            }
        }
        // Rotates by day. Example: candidates 0, 4, 8 and 10 with currentDay 6 give pick 2, so
        // checkGameId is the id from row 8.
        int pick = currentDay % available;
        int index = -1;
        for (int game = 0; game < 15; game++) {
            // index counts only candidate games, so checkGameId becomes the id of the pick-th
            // candidate.
            if ((0x711 & visibleFlags & 1 << game) != 0 && ++index == pick) {
                checkGameId = table[game * 9];
            }
        }
        table = null;
        saveSlot(0, currentSlot);
    }

    /**
     * The number of games played today indexes the next game, so this must be called while fewer
     * than three are played.
     */
    public int getCurrentGame() {
        return todayGames[getPlayedInfo(1)];
    }

    /**
     * Inclusive at both ends: 3 and 5 give 3 plus a value from 0 to 2. The unsigned shift keeps
     * the remainder nonnegative.
     */
    public int randomBetween(int lowest, int highest) {
        if (lowest == highest) {
            return lowest;
        }
        return lowest + (random.nextInt() >>> 1) % (1 + highest - lowest);
    }

    /**
     * Takes a 300-based game id.
     */
    public boolean isGameUnlocked(int game) {
        return chargeDone ? true : (visibleFlags & 1 << game - 300) != 0;
    }

    /**
     * Applies one unlock rule, saves part 0, and returns true with messageText filled when any of
     * the low 11 progress bits changed. Types 0 and 1 raise stage by one up to 7 and set that bit;
     * type 2 sets 0x100, plus 0x200 for a value of 60 or less; type 3 sets 0x400 for a value above
     * 144. Example: stage 2 becomes 3 and sets 0x8, revealing game index 14.
     */
    public boolean unlock(int type, int value) {
        messageText = "";
        int original = progressFlags;
        switch (type) {
            case 0:
            case 1:
                if (stage >= 7) {
                    return false;
                }
                progressFlags |= 1 << ++stage;
                break;
            case 2: {
                boolean changed = false;
                if ((progressFlags & 0x100) == 0) {
                    progressFlags |= 0x100;
                    changed = true;
                }
                if (value <= 60 && (progressFlags & 0x200) == 0) {
                    progressFlags |= 0x200;
                    changed = true;
                }
                if (!changed) {
                    return false;
                }
                break;
            }
            case 3:
                if (value > 144 && (progressFlags & 0x400) == 0) {
                    progressFlags |= 0x400;
                    break;
                }
                return false;
            default:
                break;
        }
        updateVisibleGames();
        saveSlot(0, currentSlot);
        // Only bits that changed are described; bits that were already set stay out of the
        // message.
        int diff = (original & 0x7ff) ^ (progressFlags & 0x7ff);
        if (diff != 0) {
            appendUnlockText(diff);
            return true;
        }
        return false;
    }

    /**
     * Each progress bit reveals a fixed set of game indices: bit 0 gives 0, 4, 8 and 10, bit 1
     * gives 2 and 7, bit 2 gives 11 and 12, and each other bit gives one index.
     */
    public void updateVisibleGames() {
        visibleFlags = 0;
        if ((progressFlags & 1) != 0) {
            visibleFlags |= 0x511;
        }
        if ((progressFlags & 2) != 0) {
            visibleFlags |= 0x84;
        }
        if ((progressFlags & 4) != 0) {
            visibleFlags |= 0x1800;
        }
        if ((progressFlags & 8) != 0) {
            visibleFlags |= 0x4000;
        }
        if ((progressFlags & 0x10) != 0) {
            visibleFlags |= 0x20;
        }
        if ((progressFlags & 0x20) != 0) {
            visibleFlags |= 2;
        }
        if ((progressFlags & 0x40) != 0) {
            visibleFlags |= 0x2000;
        }
        if ((progressFlags & 0x80) != 0) {
            visibleFlags |= 8;
        }
        if ((progressFlags & 0x100) != 0) {
            visibleFlags |= 0x40;
        }
        if ((progressFlags & 0x200) != 0) {
            visibleFlags |= 0x200;
        }
        if ((progressFlags & 0x400) != 0) {
            visibleFlags |= 0x8000;
        }
    }

    /**
     * Adds one group of texts per set bit: four lines for bit 0, two each for bits 1 and 2, and
     * one for each other bit, the same counts as the games each bit reveals.
     */
    private void appendUnlockText(int flags) {
        if ((flags & 1) != 0) {
            messageText += getText(32) + "\n" + getText(30) + "\n" + getText(22) + "\n" + getText(26) + "\n";
        }
        if ((flags & 2) != 0) {
            messageText += getText(29) + "\n" + getText(24) + "\n";
        }
        if ((flags & 4) != 0) {
            messageText += getText(34) + "\n" + getText(33) + "\n";
        }
        if ((flags & 8) != 0) {
            messageText += getText(36) + "\n";
        }
        if ((flags & 0x10) != 0) {
            messageText += getText(27) + "\n";
        }
        if ((flags & 0x20) != 0) {
            messageText += getText(23) + "\n";
        }
        if ((flags & 0x40) != 0) {
            messageText += getText(35) + "\n";
        }
        if ((flags & 0x80) != 0) {
            messageText += getText(25) + "\n";
        }
        if ((flags & 0x100) != 0) {
            messageText += getText(28) + "\n";
        }
        if ((flags & 0x200) != 0) {
            messageText += getText(31) + "\n";
        }
        if ((flags & 0x400) != 0) {
            messageText += getText(452) + "\n";
        }
    }

    /**
     * Also sets animation channel 4 to the same value.
     */
    public void setSelection(int value) {
        selection = value;
        setAnimation(4, 5120, value);
    }

    /**
     * Builds the order 0 to size - 1, swaps each position with a random one on every pass, and
     * returns the first count entries as an int[], so count must not exceed size. Example: size 5
     * and count 3 give three different numbers from 0 to 4.
     */
    public Object shuffle(int size, int passes, int count) {
        int[] order = new int[size];
        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        for (int pass = 0; pass < passes; pass++) {
            for (int i = 0; i < size; i++) {
                int other = (random.nextInt() >>> 1) % size;
                int swap = order[other];
                order[other] = order[i];
                order[i] = swap;
            }
        }
        int[] result = new int[count];
        System.arraycopy(order, 0, result, 0, count);
        return result;
    }

    /**
     * For days 90 to 179, the history shifts so today lands at index 89. From day 180 nothing
     * stored can stay: the 90 days are added to the totals, parts 1 and 2 are cleared, and index
     * 89 becomes today. Returns true in both cases, which tells selectSlot that parts 1 and 2 are
     * already in memory.
     */
    public boolean checkHistoryOverflow() {
        if (currentDay >= 90 && currentDay < 180) {
            loadSlot(1, currentSlot);
            loadSlot(2, currentSlot);
            shiftHistory();
            return true;
        }
        if (currentDay >= 180) {
            // Example: currentDay 200 gives diffDays 111, and all 111 days are added to statDays.
            int diffDays = currentDay - 90 + 1;
            loadSlot(2, currentSlot);
            // All 90 days add to the totals before resetSave(2) clears the arrays.
            correctCount += sumDayScores(6, 0, dailyCorrect.length);
            athleticCount += sumDayScores(7, 0, dailyCorrect.length);
            speedCount += sumDayScores(8, 0, dailyCorrect.length);
            resetSave(1);
            resetSave(2);
            // resetSave set firstRun, but the player still exists.
            firstRun = false;
            statDays += diffDays;
            startHour += diffDays * 24;
            hourMillis = startHour * 3600000L;
            currentDay = 89;
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            saveSlot(0, currentSlot);
            saveSlot(1, currentSlot);
            saveSlot(2, currentSlot);
            return true;
        }
        return false;
    }

    public String getAppProperty(String key) {
        return midlet.getAppProperty(key);
    }

    /**
     * Splits two 0xRRGGBB colors into six bytes, light first. drawBox uses the first three bytes
     * for the inside and the last three for the border.
     */
    public byte[] toColorBytes(int light, int dark) {
        return new byte[]{(byte) (light >> 16 & 0xff), (byte) (light >> 8 & 0xff), (byte) (light & 0xff),
                (byte) (dark >> 16 & 0xff), (byte) (dark >> 8 & 0xff), (byte) (dark & 0xff)};
    }

    /**
     * Half the time it greets by hour: 6 to 11 uses text 401 or 402, 12 to 17 uses 405 or 406, 18
     * to 23 uses 409 or 410, and other hours 413 or 414, each closed by the text two ids later.
     * Example: hour 14 with alternative 1 gives text 406, the name, then text 408. The hour comes
     * from the calendar field, not a fresh reading.
     */
    public String getGreeting() {
        String name = playerNames[currentSlot];
        if ((random.nextInt() >>> 1) % 2 == 0) {
            int alternative = (random.nextInt() >>> 1) % 2;
            int textId;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 6 && hour < 12) {
                textId = 401 + alternative;
            } else if (hour >= 12 && hour < 18) {
                textId = 405 + alternative;
            } else if (hour >= 18 && hour < 24) {
                textId = 409 + alternative;
            } else {
                textId = 413 + alternative;
            }
            return getText(textId) + name + getText(textId + 2);
        }
        // Otherwise one of texts 370 to 381 is used, with the closing text 12 ids later. From 379
        // on the name is left out, and pick 11 starts with gameTitle.
        int pick = (random.nextInt() >>> 1) % 12;
        int textId = 370 + pick;
        if (textId >= 379) {
            name = "";
        }
        return (pick == 11 ? gameTitle : "") + getText(textId) + name + getText(textId + 12);
    }

    /**
     * A negative slot only sets the slot; contents are added for slot 0 or above.
     */
    public void sendRecord(int slot, byte[] contents) {
        recordManager.setSlot(slot);
        if (slot >= 0) {
            recordManager.add(contents);
        }
    }

    /**
     * Scans back from today for the latest nonzero result, or returns 0 when there is none.
     */
    public int getLastResult() {
        byte result = 0;
        for (int day = currentDay; day >= 0; day--) {
            if (dailyResults[day] != 0) {
                result = dailyResults[day];
                break;
            }
        }
        return result;
    }

    /**
     * Converts a day's count to a score by rounding count / 12 half up, except that 0 scores 0 and
     * counts 1 to 5 score -1. Example: 30 gives 2 with remainder 6, so 3; 4 gives -1; 6 gives 1.
     * The three modes apply this to different arrays.
     */
    public int getDayScore(int mode, int day) {
        switch (mode) {
            case 6: {
                int result = dailyCorrect[day] / 12;
                if (dailyCorrect[day] == 0) {
                    result = 0;
                } else if (dailyCorrect[day] % 12 >= 6) {
                    result++;
                } else if (dailyCorrect[day] < 7) {
                    result = -1;
                }
                return result;
            }
            case 7: {
                int result = dailyAthletic[day] / 12;
                if (dailyAthletic[day] == 0) {
                    result = 0;
                } else if (dailyAthletic[day] % 12 >= 6) {
                    result++;
                } else if (dailyAthletic[day] < 7) {
                    result = -1;
                }
                return result;
            }
            case 8: {
                int result = dailySpeed[day] / 12;
                if (dailySpeed[day] == 0) {
                    result = 0;
                } else if (dailySpeed[day] % 12 >= 6) {
                    result++;
                } else if (dailySpeed[day] < 7) {
                    result = -1;
                }
                return result;
            }
            default:
                return 0;
        }
    }

    /**
     * Sums the days from fromDay up to but not including toDay, raising the running total back to
     * 0 whenever it goes negative. Example: scores -1, -1 and 2 give 2.
     */
    public int sumDayScores(int mode, int fromDay, int toDay) {
        int result = 0;
        for (int day = fromDay; day < toDay; day++) {
            result += getDayScore(mode, day);
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Tracks 0 and 1 get loop value -1, and tracks 3 to 5 get 1.
     */
    public void loadSounds() {
        loadSound(0, 7170, -1, 0);
        loadSound(1, 7171, -1, 0);
        loadSound(3, 7168, 1, 0);
        loadSound(4, 7169, 1, 0);
        loadSound(5, 7172, 1, 0);
    }

    public void setSoundOn(boolean enabled) {
        this.soundOn = enabled;
        // soundChannels is null before state 5. The flag is then applied when it is created.
        if (soundChannels != null) {
            soundChannels.setEnabled(enabled);
        }
    }

    public void loadSound(int index, int resourceId, int loops, int extra) {
        // soundChannels must exist, so sounds are loaded only from setState(5).
        this.lastSoundResource = resourceId;
        soundChannels.setTrack(index, resourceId, loops, extra);
    }

    /**
     * Does nothing while sound is off or for a negative id. Ids 3 and 4 restart even while
     * playing; other ids start only when not already playing.
     */
    public void playSound(int channel, int id) {
        if (soundOn && id >= 0) {
            // lastSoundId keeps the latest sound id so it can resume after the pause overlay;
            // stopSound sets it back to -1.
            this.lastSoundId = id;
            if (!soundChannels.isPlaying(id) || id == 3 || id == 4) {
                soundChannels.requestPlay(channel, id);
            }
        }
    }

    /**
     * lastSoundId is cleared only while sound is on.
     */
    public void stopSound(int channel) {
        if (soundOn) {
            lastSoundId = -1;
            soundChannels.stopPlayback(channel);
        }
    }

    /**
     * Loads the text resource for language, then rebuilds everything taken from it: the pause
     * items, the title lines (text 470 on a wide screen, 469 otherwise) and the help lines, each
     * wrapped to 90 percent of the width (216 pixels at 240), plus helpView and gameTitle.
     */
    public void loadLanguage() {
        int textResource = 0;
        // language 0 to 5 selects one of six text resources; any other value passes 0.
        switch (language) {
            case 0:
                textResource = 0x00002c00;
                break;
            case 1:
                textResource = 0x00003000;
                break;
            case 2:
                textResource = 0x00003400;
                break;
            case 3:
                textResource = 0x00003800;
                break;
            case 4:
                textResource = 0x00003c00;
                break;
            case 5:
                textResource = 0x00007000;
                break;
            default:
                break;
        }
        loadTexts(textResource);
        menuItems = TextBox.wrap(this, null, screenWidth * 9 / 10, getText(431), true);
        titleLines = TextBox.wrap(this, null, screenWidth * 9 / 10, getText(screenWidth > screenHeight ? 470 : 469), true);
        helpLines = TextBox.wrap(this, null, screenWidth * 9 / 10, getText(471), true);
        helpView = new HelpView(this);
        // helpView stays null when unavailable, and loadChoiceFonts then skips itemSprites.
        if (!helpView.isAvailable()) {
            helpView = null;
        }
        // Replaces any earlier gameTitle.
        gameTitle = getText(131);
    }

    /**
     * Loads each font set only when it is absent. The menu and dialog fonts share sprite set 4099,
     * tinted with palettes 4113 and 4114.
     */
    public void loadFonts() {
        loadChoiceFonts();
        if (menuSprites == null) {
            menuSprites = Resources.loadColoredSprites(4099, Resources.loadData(4113));
        }
        if (dialogSprites == null) {
            dialogSprites = Resources.loadColoredSprites(4099, Resources.loadData(4114));
        }
        if (fontSprites == null) {
            fontSprites = Resources.loadSprites(4098);
        }
    }

    /**
     * Three tints of sprite set 3076, plus itemSprites, which loads only while helpView exists.
     */
    public void loadChoiceFonts() {
        if (choiceSprites == null) {
            choiceSprites = Resources.loadColoredSprites(3076, Resources.loadData(3094));
        }
        if (choiceSpritesAlt == null) {
            choiceSpritesAlt = Resources.loadColoredSprites(3076, Resources.loadData(3095));
        }
        if (disabledSprites == null) {
            disabledSprites = Resources.loadColoredSprites(3076, Resources.loadData(3096));
        }
        if (helpView != null && itemSprites == null) {
            itemSprites = Resources.loadColoredSprites(3076, Resources.loadData(4115));
        }
    }

    /**
     * fontSprites, pauseSprites and the other sprite arrays are kept.
     */
    public void releaseFonts() {
        infoSprites = null;
        menuSprites = null;
        dialogSprites = null;
        choiceSprites = null;
        choiceSpritesAlt = null;
        itemSprites = null;
        disabledSprites = null;
    }

    public void releaseChoiceFonts() {
        choiceSprites = null;
        choiceSpritesAlt = null;
        itemSprites = null;
        disabledSprites = null;
    }

    public void loadBackground() {
        background = Resources.loadSprites(3074)[0];
    }

    public void releaseBackground() {
        background = null;
    }

    /**
     * Reads a table from a resource. A leading byte of 1 gives one int array of counted length, 2
     * gives rows that each have their own count, and anything else gives null. Counts use
     * sizeFormat and values use valueFormat. The result is returned as an Object, so callers cast
     * it to int[] or int[][].
     */
    public Object readTable(int resourceId, int position, int sizeFormat, int valueFormat) {
        readBuffer = Resources.loadData(resourceId);
        readPos = position;
        switch (readByte()) {
            case 1:
                return readValues(readValue(sizeFormat), valueFormat);
            case 2: {
                int rows = readValue(sizeFormat);
                int[][] table = new int[rows][];
                for (int row = 0; row < rows; row++) {
                    int columns = readValue(sizeFormat);
                    table[row] = new int[columns];
                    System.arraycopy(readValues(columns, valueFormat), 0, table[row], 0, columns);
                }
                return table;
            }
            default:
                return null;
        }
    }

    /**
     * Format 1 reads an int. Any other format reads a byte and adds 128, so bytes -128 to 127
     * become 0 to 255.
     */
    private int readValue(int format) {
        switch (format) {
            case 1:
                return readInt();
            default:
                return readByte() + 128;
        }
    }

    private int[] readValues(int size, int format) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = readValue(format);
        }
        return values;
    }

    /**
     * Calls platformRequest on its own thread so the frame loop is not held. When the application
     * property is absent, a fixed address is used.
     */
    public void openGameUrl() {
        new Thread() {
            public String url = null;

            public void run() {
                url = midlet.getAppProperty("Orange-Game-URL");
                if (url == null) {
                    url = "http://operator.example";
                }
                platformRequest(url);
            }
        }.start();
    }
}
