import javax.microedition.lcdui.Graphics;

/**
 * The flow every exercise shares: its instructions from its row of table 6145, rounds of play on a
 * clock, the level from the answers and the time, and what follows the result in each mode
 * (0 today's game, 1 today's game restarted, 2 practice, 3 outside a team game, 4 a team round).
 * A subclass makes a round's task (newRound), reads its keys (play) and draws it (paintRound).
 */
public abstract class View {
    // key masks of this frame's key bits
    public static final int OK = 0x50, LEFT = 0x1004, RIGHT = 0x4008, UP = 0x401, DOWN = 0x10002, BACK = 0x1000a0;

    public MainMidlet game;
    public byte mode;
    // 5, 6, 7, 8, 17 and 22 are the timed kinds that pause themselves
    public int type;
    protected int[] row;
    protected int gameIndex;
    // 0 instructions, 1 play, 2 result
    protected int screen;
    // ms of play, and ms since the round's task appeared
    protected int clock, phaseTime;
    protected int round, rounds, right;
    // the number typed so far
    protected String entry = "";
    protected int level;
    private int team;
    private int feedback;
    private boolean lastRight;
    private int leaveTo = -1;
    private TextBox textBox;

    public View(MainMidlet game, byte mode, int id) {
        this.game = game;
        this.mode = mode;
        gameIndex = id - 300;
        int[] table = (int[]) game.readTable(6145, 0, 0, 1);
        row = new int[9];
        System.arraycopy(table, gameIndex * 9, row, 0, 9);
        type = row[5];
        rounds = row[3];
        game.loadFonts();
        showInstructions();
    }

    protected abstract void newRound();

    // one frame of play with this frame's new keys; calls answer when the player has answered
    protected abstract void play(int keys);

    protected abstract void paintRound(Graphics g, int top);

    private void showInstructions() {
        screen = 0;
        String text = game.getText(row[2]);
        if (mode == 4) {
            text = game.teamNames[team] + "\n\n" + text;
        }
        textBox = new TextBox(game, game.menuSprites, text, 10, 40, game.screenWidth - 20,
                game.screenHeight - game.bottomBarH - 50, 3);
        game.setSoftButtons(1, mode == 4 ? 2 : 0);
    }

    protected void answer(boolean correct) {
        if (correct) {
            right++;
        }
        lastRight = correct;
        feedback = 500;
        entry = "";
    }

    // digits go into entry; true when OK confirms a typed number
    protected boolean typeNumber(int keys, int maxDigits) {
        int digit = digitOf(keys);
        if (digit >= 0 && entry.length() < maxDigits) {
            entry += digit;
        }
        if ((keys & 4) != 0 && entry.length() > 0) {
            entry = entry.substring(0, entry.length() - 1);
        }
        return (keys & OK) != 0 && entry.length() > 0;
    }

    protected static int digitOf(int keys) {
        for (int n = 0; n <= 9; n++) {
            if ((keys & 1 << 8 + n) != 0) {
                return n;
            }
        }
        return -1;
    }

    public void setScreen(int next) {
        leaveTo = next;
    }

    public void update() {
        int keys = MainMidlet.keyPressed;
        if (leaveTo >= 0) {
            game.releaseView();
            if (leaveTo == 9) {
                game.resetTeamGame();
            }
            game.setState((byte) leaveTo);
            return;
        }
        if (game.subState == 2) {
            // paused: the clock stands until a key
            if (keys != 0) {
                game.subState = 0;
            }
            return;
        }
        if (screen != 2 && (keys & BACK) != 0) {
            if (mode == 4) {
                game.setState((byte) 44);
            } else {
                game.remainingGames = 0;
                game.returnToMenu();
            }
            return;
        }
        switch (screen) {
            case 0:
                if ((keys & 0x2050) != 0) {
                    screen = 1;
                    round = 0;
                    right = 0;
                    clock = 0;
                    phaseTime = 0;
                    entry = "";
                    newRound();
                    game.setSoftButtons(-1, mode == 4 ? 2 : 0);
                }
                break;
            case 1:
                clock += MainMidlet.frameTime;
                if (feedback > 0) {
                    feedback -= MainMidlet.frameTime;
                    if (feedback <= 0) {
                        if (++round == rounds) {
                            finish();
                        } else {
                            phaseTime = 0;
                            newRound();
                        }
                    }
                    break;
                }
                phaseTime += MainMidlet.frameTime;
                play(keys);
                break;
            case 2:
                result(keys);
                break;
            default:
                break;
        }
    }

    // the level, 0 to 12: eight for the answers, four more for speed within the row's time
    private void finish() {
        screen = 2;
        int accuracy = right * 100 / rounds;
        int speed = Math.min(100, row[4] * 100000 / Math.max(clock, 1));
        level = (accuracy * 8 + accuracy * speed * 4 / 100) / 100;
        if (mode == 4) {
            game.teamScores[team] += level * 10;
        }
        game.setSoftButtons(1, -1);
    }

    private void result(int keys) {
        if (mode == 4) {
            if ((keys & 0x2050) == 0) {
                return;
            }
            // the next team plays the same game; after the last, the team list or the ranking
            if (++team < game.teamCount) {
                showInstructions();
            } else {
                game.setState(game.rounds >= 2 ? (byte) 41 : (byte) 36);
            }
            return;
        }
        if ((keys & LEFT) != 0) {
            // again: a restart of today's game comes before its result is recorded
            game.releaseView();
            game.setState(mode <= 1 ? (byte) 13 : (byte) 14);
            return;
        }
        boolean practice = (keys & RIGHT) != 0;
        if ((keys & 0x2050) == 0 && !practice) {
            return;
        }
        if (mode <= 1 && record()) {
            game.releaseView();
            game.messageBox = game.createMessageBox(game.messageText, game.frameSprites, game.menuSprites,
                    game.screenHeight - game.bottomBarH - 6);
            game.setState((byte) 49);
            return;
        }
        game.releaseView();
        if (practice) {
            game.remainingGames = 0;
            game.setState((byte) 14);
        } else if (mode <= 1 && game.remainingGames > 0 && game.getTodayGameCount() < 3) {
            // the daily training goes on with today's next game
            game.remainingGames--;
            game.setState((byte) 12);
        } else {
            game.returnToMenu();
        }
    }

    // today's game: the day's marks, categories and the player's totals; true when something unlocked
    private boolean record() {
        int day = game.currentDay;
        game.markGamePlayed(game.getTodayGameCount());
        game.dailyCorrect[day] = (byte) Math.min(127, game.dailyCorrect[day] + level * row[6]);
        game.dailyAthletic[day] = (byte) Math.min(127, game.dailyAthletic[day] + level * row[7]);
        game.dailySpeed[day] = (byte) Math.min(127, game.dailySpeed[day] + level * row[8]);
        game.setBestLevel(gameIndex, (byte) level, right == rounds ? 1 : 0);
        // a medal for the day: 0 gold to 3 taken part
        game.markDayMedal(level >= 10 ? 0 : level >= 7 ? 1 : level >= 4 ? 2 : 3);
        game.statCorrect += right;
        game.score += level;
        game.totalTries++;
        game.saveSlot(1, game.currentSlot);
        game.saveSlot(2, game.currentSlot);
        game.saveSlot(0, game.currentSlot);
        if (game.getTodayGameCount() < 3) {
            return false;
        }
        boolean news = game.unlock(0, 0);
        String text = game.messageText;
        news |= game.unlock(3, game.totalTries);
        game.messageText = text + game.messageText;
        return news;
    }

    public void draw(Graphics g) {
        game.drawBackground(g);
        game.drawFrame(g);
        game.setFont(game.choiceSprites);
        int top = 8 + game.frameSprites[0].height;
        game.drawText(g, game.getText(row[1]), game.screenWidth >> 1, top, 17);
        top += game.fontHeight() + 4;
        game.setFont(game.menuSprites);
        int middle = game.screenWidth >> 1;
        if (game.subState == 2) {
            new TextBox(game, game.menuSprites, game.getText(564), 10, top, game.screenWidth - 20, 150, 3).paint(g);
        } else if (screen == 0) {
            textBox.paint(g);
        } else if (screen == 1) {
            game.drawText(g, (round + 1) + "/" + rounds + "   " + clock / 1000 + " s", middle, top, 17);
            top += game.fontHeight() + 4;
            if (feedback > 0) {
                game.setFont(game.fontSprites);
                game.drawText(g, game.getText(lastRight ? 569 : 570), middle, top + 60, 17);
            } else {
                paintRound(g, top);
            }
        } else {
            game.drawText(g, game.getText(562) + ": " + right + "/" + rounds, middle, top + 20, 17);
            game.drawText(g, game.getText(561) + ": " + clock / 1000 + " s", middle, top + 20 + game.fontHeight(), 17);
            game.setFont(game.fontSprites);
            game.drawText(g, game.getText(560) + " " + level, middle, top + 30 + 2 * game.fontHeight(), 17);
            game.setFont(game.menuSprites);
            game.drawText(g, mode == 4 ? game.teamNames[team] + ": " + game.teamScores[team] : "", middle,
                    top + 80 + 2 * game.fontHeight(), 17);
            if (mode != 4) {
                new TextBox(game, game.menuSprites, game.getText(565), 10, top + 100 + 2 * game.fontHeight(),
                        game.screenWidth - 20, 60, 17).paint(g);
            }
        }
    }

    public void release() {
        textBox = null;
        row = null;
    }
}
