/*
 * Runs a slicing game on a 240 by 320 MIDP canvas as one state machine keyed by the static
 * gameMode. The thread in run updates fruit flight, spawning, cuts and effect timers while
 * gameMode is 0, builds the InfoDialog for a pending prompt state, then repaints and sleeps to
 * hold about 30 ms per pass. For every other state, paint both draws and reads the keyBuffer slots
 * that keyPressed fills, clearing them once used. Scene changes go through switchScene and the
 * loading state 1, which releases one image group, loads the next and then sets the target state.
 * Level progress and two top-five score tables live in a single record of one record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Every screen is drawn on the portrait 240 by 320 canvas. The text screens first draw into a 320
 * by 240 buffer and then turn it a quarter turn onto the canvas, so their text reads sideways.
 * State is held in plain fields shared by the run thread and paint; each run pass does its update,
 * then waits for paint, before the next pass starts.
 */
public final class GameScreen extends Canvas implements Runnable {

    private static final String TITLE_STRING = "水果忍者III";
    private static final String MESSAGE2_STRING = "尚未激活游戏，请先激活游戏。激活正版游戏，终生享受服务";
    private static final String MESSAGE3_STRING = "激活正版游戏，终生享受服务";
    private static final String SERVICE_NUMBER = "010-55550123";
    /**
     * VALUE_456 and VALUE_076 are passed as the first two InfoDialog arguments for every prompt
     * that showDialog builds.
     */
    private static final String VALUE_456 = "456";
    private static final String VALUE_076 = "076";

    /**
     * Menu action codes. Each one also indexes MENU_IMAGE_PATHS, so the order of the paths must
     * follow these values.
     */
    private static final int MENU_START = 0;
    private static final int MENU_CONTINUE = 1;
    private static final int MENU_MORE = 2;
    private static final int MENU_MUSIC = 3;
    private static final int MENU_HELP = 4;
    private static final int MENU_ABOUT = 5;
    private static final int MENU_EXIT = 6;
    private static final int MENU_HISTORY = 7;
    private static final String[] MENU_IMAGE_PATHS = { "/menuStart.png", "/menuContine.png", "/menuMore.png", "/menuMusic.png",
            "/menuHelp.png", "/menuAbout.png", "/menuExit.png", "/menuPhb.png" };

    private long startTime;
    private long frameTime;
    /**
     * Target length of one run pass in ms. run sleeps whatever part of it the pass did not use, so
     * a 12 ms pass sleeps 18 ms and a pass of 30 ms or more does not sleep at all.
     */
    private long sleepTime = 30L;
    /**
     * Set once the InfoDialog for the current prompt state has been built. run checks states 65,
     * 70, 71 and 72 on every pass, so without this flag it would build a new dialog each time.
     */
    private boolean dialogShown;
    private boolean closedMessage = false;
    /**
     * Counts paints or passes on the end-of-round and stage-cleared screens; each of them moves on
     * once it passes 60. resetLevel and the screens themselves set it back to 0.
     */
    private int tickCount = 0;
    private InfoDialog dialog;
    /**
     * From the config. 0 goes straight to the rotate prompt, 1 shows one packed logo for 25
     * paints, and 2 shows two logos for 25 paints each.
     */
    private int startMode;
    /**
     * Static, so once loadFullMenuImages sets it to 8, the main menu bounds use 8 from then on.
     */
    private static int menuCount = 7;
    private Image[] menuImages;
    /**
     * Maps a main-menu position to its MENU_ action. Position and action differ: in the
     * seven-entry menu, position 2 holds MENU_MUSIC and position 3 holds MENU_HISTORY.
     */
    private int[] menuActs = new int[menuCount];
    /**
     * Copied from the config's full-menu flag. When true, the eight-entry menu with MENU_MORE is
     * loaded in place of the seven-entry one.
     */
    private boolean menuExpanded = false;
    /**
     * Action per in-game menu position; loadGameMenuImages fills it with 0 to 3 in order.
     */
    private int[] gameMenuActs = new int[4];
    /**
     * Start time of the round clock's open pause, or 0 when none is open. pausedTotal adds up
     * closed pauses and is subtracted when paintGame works out the time left.
     */
    private static long pauseStart;
    private static long pausedTotal;
    /**
     * Records which event opened the current timed-clock pause: 0 the in-game menu, 1 hideNotify,
     * 2 the freeze effect. A pause is closed only by the path of the source that opened it, and a
     * new one opens only while pauseStart is 0, so overlapping causes never end one another's
     * pause.
     */
    private int pauseSource = 0;
    /**
     * timedRecords is the top-five table for playMode 2 and scoreRecords the one for playMode 0,
     * both highest first. timedNames and scoreNames hold three letter indexes (0 to 25) per row.
     */
    private int[] timedRecords = new int[5];
    private int[] scoreRecords = new int[5];
    private static int[][] timedNames = new int[5][3];
    private static int[][] scoreNames = new int[5][3];
    /**
     * The prompt state last entered: 65, 71 or 72. The result screens and enterNextState branch on
     * it after gameMode has already moved on.
     */
    private int chargeState = 0;
    private SoundPlayer menuMusic;
    private SoundPlayer explodeSound;
    private SoundPlayer selectSound;
    private SoundPlayer backSound;
    /**
     * Counts play passes while the hCont check in run holds. Past 300 passes, which is at least 9
     * s at the 30 ms target, the start prompt opens.
     */
    private int waitCounter = 0;
    /**
     * True when the start prompt was raised from mode select rather than during play. It picks the
     * prompt's message and decides where a result returns to.
     */
    private boolean fromModeSelect = false;
    /**
     * Name of the record store that holds the single progress record.
     */
    private String storeName = "jilua";
    /**
     * savedStage is the saved level-mode stage index. saveEmpty true means there is no level
     * progress to continue.
     */
    private byte savedStage;
    private boolean saveEmpty = false;
    static int textLineCount;
    /**
     * Offset of scrolled text: 0 at the top, negative when scrolled down.
     */
    static int scrollY;
    private static int overlayAlpha = 117;
    private static int overlayRed = 4;
    private static int overlayGreen = 10;
    private static int overlayBlue = 54;
    /**
     * Packs the four parts as ARGB, with alpha 117 in the top byte followed by red 4, green 10 and
     * blue 54.
     */
    private static int overlayColor = (overlayAlpha << 24) + (overlayRed << 16) + (overlayGreen << 8) + overlayBlue;
    public static int levelIndex = 0;
    /**
     * The one font used for all text. Its height sets line spacing and the size of each scroll
     * step.
     */
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private ResourceConfig resConfig;
    private boolean initFlag;
    private int wF;
    private int hF;
    private String aboutContent;
    private boolean fullMenu;
    private String buyUrl;
    /**
     * While bl is true, none of the prompt states are entered: the main menu, mode select and the
     * check in run all test !bl.
     */
    private boolean bl;
    /**
     * While hCont is true, the start entry leads to mode select without the start prompt, and the
     * prompt is raised during play after waitCounter passes 300. enterNextState clears it when
     * that prompt is declined.
     */
    private boolean hCont;
    private UnlockItem game_start;
    private static String txtStart;
    private UnlockItem game_tiaoZhan;
    private static String txtTiaoZhan;
    private UnlockItem game_buyQQ;
    private static String txtPhoneone;
    /**
     * True while an InfoDialog holds the display. hideNotify returns early while it is set, so
     * giving the display to a dialog is not turned into a pause.
     */
    private boolean dialogActive;
    /**
     * Shared stream. The constructor uses it for the pack table, and loadPackedImage uses it again
     * for each packed image.
     */
    private static DataInputStream dis = null;
    /**
     * Parallel tables read from the pack header: entry name, data offset with the header size
     * added, and byte length. loadPackedImage matches a name here and uses its index and length.
     */
    private static String[] fileNames;
    private static long[] fileOffsets;
    private static int[] fileLengths;
    private int mappedKey;
    /**
     * One slot per logical key, set to 1 on a press. 0 is up or 2, 1 down or 8, 2 left or 4, 3
     * right or 6, 4 fire or 5; 5 to 9 are the digits 0, 3, 9, 1 and 7; 15 and 16 are the two soft
     * keys; 17 is pound and 18 star. Handlers call clearKeys after they act, and keyReleased
     * clears every slot.
     */
    private static byte[] keyBuffer = new byte[19];
    private int lastKey;
    /**
     * True from a press to its release while the rotate prompt, state 41, is showing. That state's
     * paint leaves once it sees the flag.
     */
    private boolean anyKey;
    /**
     * Current state, static. The switches in run and paint use 0 play, 1 loading, 2 logo, 3
     * in-game menu, 7 main menu, 10 first volume screen, 20 help, 21 about, 22 volume, 23 ranking,
     * 30 mode select, 40 pause, 41 rotate prompt, 43 stage intro, 54 exit question, 66 and 67
     * result screens, 77 stage list and 88 mode intro; 65, 70, 71 and 72 are prompt states.
     */
    private static int gameMode = 0;
    private boolean bl2;
    /**
     * Loading-screen images. The loading state creates them when they are null and drops them
     * after the menu-to-game transition.
     */
    private static Image loadingTitle;
    private static Image loadingSingle;
    private static Image loadingShape;
    private Image bg;
    private int loadingTicks;
    /**
     * Step counter of the loading state. Release happens at 0, loading at 5 and the switch at 10.
     * At 10 it is set to -1, so the increment at the end of that paint leaves 0 for the next
     * transition.
     */
    private int nFrame;
    /**
     * Source and target image groups of the running transition. switchScene sets them and the
     * loading state reads them.
     */
    private int currScene;
    private int nextScene;
    /**
     * In-game menu cursor. It wraps over 0 to 3.
     */
    private int menuCursor;
    private int gameMenuSelected;
    private int menuAction;
    /**
     * Selected main-menu position. Its action is menuActs[menuIndex].
     */
    private int menuIndex;
    /**
     * Shared by two small screens: the empty-save notice in the main menu and the overwrite
     * question in mode select. Each screen clears it when it closes.
     */
    private boolean popupShown;
    private int popupTimer;
    /**
     * Start of a four-position window that follows menuIndex, kept so menuIndex stays between
     * selectMenu and selectMenu + 3.
     */
    private int selectMenu;
    private int gameMenuFrames;
    private int volumeCursor;
    /**
     * Volume step from 0 to 6 for the music player; the player's volume is ten times the step.
     * soundLevel is the same for the three effect players.
     */
    private int musicLevel;
    private int soundLevel;
    /**
     * Hand cursor animation. spinFrame picks one of three 28 px rows and advances every second
     * paint, counted by spinTick.
     */
    private int spinFrame;
    private int spinTick;
    /**
     * State the help and volume screens return to: 7 when opened from the main menu, 3 when opened
     * from the in-game menu.
     */
    private int returnState;
    private String helpText;
    /**
     * 320 by 240 off-screen image used by the sideways text screens. It is set to null when one of
     * them closes, so the next screen creates a fresh buffer.
     */
    private Image rotBuffer;
    private Graphics bufferGraphics;
    /**
     * Table row of the new record being named. It is -1 when the score did not enter the table,
     * and -100 after resetLevel, meaning the final score has not been entered yet.
     */
    private int rankRow;
    private int rankColumn;
    /**
     * Blink phase of the letter being edited. It runs from 0 to 6 and is then reset to -1.
     */
    private int blinkTimer;
    private boolean editingName;
    /**
     * Which table the ranking shows: 0 for the playMode 0 table, 1 for the playMode 2 table.
     */
    private int rankTab;
    private boolean spareFlag;
    private Image exitImage;
    /**
     * Top-left corner of each playMode icon on mode select. The selected icon is drawn 13 px up
     * and left of its corner.
     */
    private int[][] modePositions;
    /**
     * 0 is score mode, which ends on a bomb hit and uses scoreRecords; 1 is level mode, which runs
     * through five stages; 2 is timed mode, which ends when the clock runs out and uses
     * timedRecords.
     */
    private int playMode;
    /**
     * gameMode saved by hideNotify. The pause screen restores it.
     */
    private int stateBeforePause;
    private String[] textLines;
    private int logoTimer;
    private int reserved1;
    private int reserved2;
    private Random random;
    private int levelIntroTimer;
    private Image modeIntroImage;
    private Image[] stageImages;
    private Random rng;
    private int layerMinX;
    private int layerMaxX;
    private int layerMinY;
    private int layerMaxY;
    private Image digitSheet;
    private Image okImage;
    private Image backImage;
    private Image[] gameMenuImages;
    private Image titleImage;
    /**
     * Letter glyphs stacked as 16 px rows, indexed 0 to 25.
     */
    private static Image letterSheet = null;
    private static Image[] logoImages;
    private static Image scoreDigits = null;
    private Image arrowImage;
    private Image[] musicImages;
    private Image[] modeImages;
    private Image[] modeImagesSelected;
    private Image handImage;
    private Image watermelonIcon;
    private Image freezeOverlay;
    private Image blackImage;
    private Image lifeBackground;
    private Image lifeFill;
    private Image gameOverImage;
    private Image levelClearImage;
    private Image allClearImage;
    private Image levelLabelImage;
    private Image levelSuffixImage;
    private Image levelDigits;
    private Image failImage;
    private Image newRecordImage;
    private Image option1Image;
    private Image option2Image;
    private Image timeModeImage;
    private Image scoreModeImage;
    private Image doubleImage;
    private Image frenzyImage;
    private Image slowImage;
    private Image bonusImage;
    private Image effectImage;
    private Image readyImage;
    private Image titleBgImage;
    private Image levelIcon;
    private Image roleImage0;
    private Image stageBackground;
    private Image roleImage1;
    /**
     * Sheets indexed by kind 0 to 13. Kinds 10, 11 and 12 start the double, freeze and frenzy
     * effects, and kind 13 is the bomb. Each sheet stacks frames vertically: 0 to 4 are the whole
     * fruit and 5 and 6 its two halves.
     */
    private Image[] fruitImages;
    private int fruitKinds;
    /**
     * Paints per animation frame for fruits and bursts: 2 normally, 4 while freeze is on.
     */
    private int animDelay;
    /**
     * Current whole-fruit frame, 0 to 4, per slot.
     */
    private int[] fruitFrame;
    /**
     * Current bomb burst frame, 5 to 9, per slot.
     */
    private int[] burstFrame;
    private boolean stageFlag;
    private int box0X;
    private int box0Y;
    private int box0W;
    private int box0H;
    private int box1X;
    private int box1Y;
    private int box1W;
    private int box1H;
    private int box2X;
    private int box2Y;
    private int box2W;
    private int box2H;
    private int box3X;
    private int box3Y;
    private int box3W;
    private int box3H;
    /**
     * bombHit shows blackImage in place of the player for 50 run passes, counted by bombTimer.
     * While it is set, no slash can start.
     */
    private boolean bombHit;
    private int bombTimer;
    private static int layerOriginX = 120;
    private static int layerOriginY = 70;
    private static int layerX = layerOriginX;
    private int[] layerXs;
    private int[] layerYs;
    private int[] layerKinds;
    private int layerSpacing;
    private boolean layersVisible;
    private boolean slashReleased;
    private byte maxLives;
    /**
     * Current stage from 0 to 4, static. It picks the stage background, the wave file, which side
     * fruits spawn from and where the cut line lies.
     */
    private static byte stageIndex = 0;
    /**
     * Set in level mode once the wave list has ended and no fruit is still in flight.
     */
    private boolean levelCleared;
    private Image colonImage;
    private Image dotImage;
    /**
     * Five parallel wave tables of up to 500 entries, filled by loadWaves. A delay of 0 marks the
     * end of the list, which is why resetLevel zeroes all five before every load.
     */
    private int[] waveKind;
    private int[] waveDelay;
    private int[] waveSpeed;
    private int[] waveAltChance;
    private int[] waveAltKind;
    /**
     * Effect flags and their pass counters. Each effect lasts 200 run passes, at least 6 s at the
     * 30 ms target.
     */
    private boolean doubleActive;
    private boolean freezeActive;
    private boolean frenzyActive;
    private int doubleTimer;
    private int freezeTimer;
    private int frenzyTimer;
    /**
     * Set to the wave count by loadWaves and lowered by one per spawn. Level mode shows it as the
     * number of fruits still to come.
     */
    private int fruitsLeft;
    /**
     * Player sprite frame: 0 to 3 are intro frames from roleImage0, 4 is idle, and 5 and 6 are
     * slash frames from roleImage1. Cuts are tested only on frame 5.
     */
    private int roleFrame;
    private int roleTick;
    private boolean slashing;
    /**
     * Per kind: width of the sheet and its full height.
     */
    private int[][] fruitSizes;
    /**
     * Frame rows per sheet: 7 for every fruit, 10 for the bomb.
     */
    private int[] fruitFrames;
    private int[] fruitFrameHeights;
    private int spawnTimer;
    private int[] burstTick;
    private int[] fruitTick;
    /**
     * Seven fruit slots of six ints each: x, y, kind, 1 while in flight, speed, and 1 for rising
     * from the bottom or 0 for falling from the top.
     */
    private int[][] fruits;
    /**
     * Per slot: [0] scales the sideways pull on both halves, and [1] sets how fast they move apart
     * along y.
     */
    private int[][] pieceVelocity;
    /**
     * Per slot: x and y where the first half starts, then x and y where the second half starts.
     */
    private int[][] pieceOrigin;
    /**
     * Per slot: x and y of the first half, x and y of the second half, the kind, and a state of 0
     * free, 1 halves flying or 2 bomb burst. A fruit in a slot can be cut only while that slot's
     * state here is 0.
     */
    private int[][] pieces;
    /**
     * Next wave entry to spawn.
     */
    private int waveIndex;
    /**
     * Fruits spawn at x 90. Rising ones start at y 320, the bottom edge.
     */
    private int spawnX;
    private int spawnY;
    private int roleY;
    private int score;
    /**
     * Lives in levels and score mode. A missed fruit costs 1 and a bomb costs 3.
     */
    private int lives;
    private int[] bombFrameHeights;
    private int[] bombFrameOffsets;
    /**
     * Level mode keeps spawning only while the score is below its stage's target.
     */
    private int[] levelTargets;
    /**
     * Score-mode end flag. paintGame sets it on a bomb hit.
     */
    private boolean gameEnded;
    /**
     * Timed-mode clock in ms. paintGame recomputes timeLeft from timeLimit, roundStartTime and
     * pausedTotal while the round runs.
     */
    private long timeLeft;
    private long timeLimit;
    private long roundStartTime;
    /**
     * Per effect banner: the y of its top, the paints it has waited at the centre, and the stacked
     * height of its three images.
     */
    private int doubleBannerY;
    private int doubleBannerWait;
    private int doubleBannerHeight;
    private int frenzyBannerY;
    private int frenzyBannerWait;
    private int frenzyBannerHeight;
    private int freezeBannerY;
    private int freezeBannerWait;
    private int freezeBannerHeight;
    /**
     * Per slot, the step counters of the first and the second half.
     */
    private int[][] pieceSteps;
    /**
     * Steps since the current arc origin of each fruit.
     */
    private int[] fruitStep;
    /**
     * 1 before a fruit's turn point and -1 after it. It sets the sign of the sideways drift.
     */
    private int[] fruitDir;
    /**
     * Origin of each fruit's current arc. It is reset at the turn point.
     */
    private int[] fruitStartY;
    private int[] fruitStartX;
    /**
     * Sideways pull of each fruit, chosen at spawn from its speed.
     */
    private int[] fruitDrift;
    /**
     * Alternates while freeze is on, so that steps advance only every second pass.
     */
    private int[] fruitSlowTick;
    private int[] pieceSlowTick;
    /**
     * Alternates rising and falling spawns on stages 2 to 4.
     */
    private int spawnSide;
    private boolean hit;
    /**
     * True from resetLevel until the intro frames end. While it is true nothing spawns, the clock
     * does not start and no pause is opened.
     */
    private boolean introPlaying;
    /**
     * True while the ready banner is shown at the start of a round. The player animation waits for
     * it to end.
     */
    private boolean readyBanner;

    /**
     * Receives the InfoDialog outcome, since showDialog registers this canvas as the dialog's
     * listener. On true, the item for the open prompt copies unlocked into stored and commits it:
     * game_start for 65, game_tiaoZhan for 71, game_buyQQ for any other state. After the start
     * prompt, play resumes in state 0 only when the prompt came from play with hCont set;
     * otherwise mode select opens. On false, enterNextState picks the route.
     */
    public final void handleMenuResult(boolean confirmFlag) {
        if (confirmFlag) {
            if (gameMode == 65) {
                game_start.stored = game_start.unlocked;
                game_start.commit();
            } else if (gameMode == 71) {
                game_tiaoZhan.stored = game_tiaoZhan.unlocked;
                game_tiaoZhan.commit();
            } else {
                game_buyQQ.stored = game_buyQQ.unlocked;
                game_buyQQ.commit();
            }
            if (chargeState == 65) {
                if (!fromModeSelect && hCont) {
                    gameMode = 0;
                } else {
                    gameMode = 30;
                }
                dialogActive = false;
                dialogShown = false;
                return;
            }
            dialogActive = false;
            // A mode unlock goes straight to that mode's intro. The prompt counts as closed only
            // once the state has left it, so the loop does not open it again.
            enterModeIntro();
            dialogShown = false;
            return;
        }
        dialogActive = false;
        dialogShown = false;
        enterNextState();
    }

    /**
     * Route taken after a declined or failed prompt. A start prompt raised during play clears
     * hCont, which stops the check in run, and goes back to the main menu through the loading
     * state. A start prompt from the main menu returns straight to state 7. Any prompt from mode
     * select returns to 30. rotBuffer is dropped so the next text screen builds its own buffer.
     */
    private void enterNextState() {
        rotBuffer = null;
        if (chargeState == 65 && !fromModeSelect) {
            if (hCont) {
                hCont = false;
                switchScene(0, 7);
                return;
            }
            gameMode = 7;
            return;
        }
        gameMode = 30;
    }

    /**
     * Builds the InfoDialog for the current prompt state and gives it the display. dialogActive is
     * set first, so the hideNotify that follows when the canvas loses the display does not switch
     * to the pause state. State 65 picks one of two messages by fromModeSelect; 71 and every other
     * prompt state use their own title and text.
     */
    private void showDialog() {
        dialogActive = true;
        dialogShown = true;
        if (gameMode == 65) {
            if (fromModeSelect) {
                dialog = new InfoDialog(MainMidlet.app, this, VALUE_456, VALUE_076, null, null, 4, TITLE_STRING, MESSAGE2_STRING, SERVICE_NUMBER);
            } else {
                dialog = new InfoDialog(MainMidlet.app, this, VALUE_456, VALUE_076, null, null, 4, TITLE_STRING, MESSAGE3_STRING, SERVICE_NUMBER);
            }
        } else if (gameMode == 71) {
            dialog = new InfoDialog(MainMidlet.app, this, VALUE_456, VALUE_076, null, null, 2, "开启积分模式", "全新积分模式，让你体验水果忍者不一样的玩法", SERVICE_NUMBER);
        } else {
            dialog = new InfoDialog(MainMidlet.app, this, VALUE_456, VALUE_076, null, null, 2, "开启计时模式", "全新计时模式，让你体验水果忍者不一样的玩法", SERVICE_NUMBER);
        }
        dialog.setListener(this);
        Display.getDisplay(MainMidlet.app).setCurrent(dialog);
    }

    /**
     * Game thread loop; it never returns. Each pass records its start time, updates play when
     * gameMode is 0, builds any pending prompt, then repaints and waits through serviceRepaints.
     * Update and draw therefore alternate and never overlap. The play update covers fruit flight,
     * piece flight, spawning, cut tests, effect timers, player animation and the end-of-round
     * checks, in that order.
     */
    public final void run() {
        while (true) {
            startTime = System.currentTimeMillis();
            switch (gameMode) {
                case 0: {
                    // While bl is false, hCont is set and the start item is locked, the start
                    // prompt opens once waitCounter passes 300. The rest of this pass still runs,
                    // and the dialog is built after the switch.
                    if (!bl && hCont && !game_start.isUnlocked()) {
                        waitCounter++;
                        if (waitCounter > 300) {
                            fromModeSelect = false;
                            dialogShown = false;
                            chargeState = 65;
                            textLines = ResourceConfig.wrapText(txtStart, 305, font, '\n');
                            gameMode = 65;
                        }
                    }
                    // Flight update for each of the seven slots. Rising fruits turn their drift at
                    // y 240 on stages 2 to 4 and at y 200 on stages 0 and 1; falling fruits turn
                    // at y 50 and at y 90. A non-bomb that leaves the screen costs one life; a
                    // bomb that leaves costs nothing.
                    for (int i = 0; i < 7; i++) {
                        if (fruits[i][3] == 1) {
                            if (stageIndex > 1) {
                                if (fruits[i][5] == 1) {
                                    if (fruits[i][1] < -fruitFrameHeights[fruits[i][2]]) {
                                        fruits[i][3] = 0;
                                        if (fruits[i][2] != 13) {
                                            lives--;
                                        }
                                    }
                                    // The turn happens once, because fruitDir becomes -1.
                                    // Resetting the step and the origin makes the drift run back
                                    // from the current point rather than from the spawn point.
                                    if (fruits[i][1] < 240 && fruitDir[i] == 1) {
                                        fruitDir[i] = -1;
                                        fruitStep[i] = 0;
                                        fruitStartY[i] = fruits[i][1];
                                        fruitStartX[i] = fruits[i][0];
                                    }
                                } else {
                                    if (fruits[i][1] > 320) {
                                        if (fruits[i][2] != 13) {
                                            lives--;
                                        }
                                        fruits[i][3] = 0;
                                    }
                                    if (fruits[i][1] > 50 && fruitDir[i] == 1) {
                                        fruitDir[i] = -1;
                                        fruitStep[i] = 0;
                                        fruitStartY[i] = fruits[i][1];
                                        fruitStartX[i] = fruits[i][0];
                                    }
                                }
                            } else if (fruits[i][5] == 1) {
                                if (fruits[i][1] < -fruitFrameHeights[fruits[i][2]]) {
                                    if (fruits[i][2] != 13) {
                                        lives--;
                                    }
                                    fruits[i][3] = 0;
                                }
                                if (fruits[i][1] < 200 && fruitDir[i] == 1) {
                                    fruitDir[i] = -1;
                                    fruitStep[i] = 0;
                                    fruitStartY[i] = fruits[i][1];
                                    fruitStartX[i] = fruits[i][0];
                                }
                            } else {
                                if (fruits[i][1] > 320) {
                                    if (fruits[i][2] != 13) {
                                        lives--;
                                    }
                                    fruits[i][3] = 0;
                                }
                                if (fruits[i][1] > 90 && fruitDir[i] == 1) {
                                    fruitDir[i] = -1;
                                    fruitStep[i] = 0;
                                    fruitStartY[i] = fruits[i][1];
                                    fruitStartX[i] = fruits[i][0];
                                }
                            }
                            // Position is rebuilt from the arc origin each pass rather than added
                            // up. y moves speed / 5 px per step, and x drifts by drift * step *
                            // step / 500. Example: speed 20 and drift 15 at step 10 give a y
                            // offset of 40 px and an x offset of 3 px. While freeze is on, the
                            // step advances every second pass, which halves the speed.
                            if (fruits[i][5] == 1) {
                                if (freezeActive) {
                                    fruits[i][1] = fruitStartY[i] - fruits[i][4] * 20000 * fruitStep[i] / 100000;
                                    fruits[i][0] = fruitStartX[i] + fruitDir[i] * fruitDrift[i] * fruitStep[i]
                                            * fruitStep[i] * 20000 / 10000000;
                                    fruitSlowTick[i]++;
                                    if (fruitSlowTick[i] == 2) {
                                        fruitSlowTick[i] = 0;
                                        fruitStep[i]++;
                                    }
                                } else {
                                    fruits[i][1] = fruitStartY[i] - fruits[i][4] * 20000 * fruitStep[i] / 100000;
                                    fruits[i][0] = fruitStartX[i] + fruitDir[i] * fruitDrift[i] * fruitStep[i]
                                            * fruitStep[i] * 20000 / 10000000;
                                    fruitStep[i]++;
                                }
                            } else if (freezeActive) {
                                fruits[i][1] = fruitStartY[i] + fruits[i][4] * 20000 * fruitStep[i] / 100000;
                                fruits[i][0] = fruitStartX[i]
                                        + fruitDir[i] * fruitDrift[i] * fruitStep[i] * fruitStep[i] * 20000 / 10000000;
                                fruitSlowTick[i]++;
                                if (fruitSlowTick[i] == 2) {
                                    fruitSlowTick[i] = 0;
                                    fruitStep[i]++;
                                }
                            } else {
                                fruits[i][1] = fruitStartY[i] + fruits[i][4] * 20000 * fruitStep[i] / 100000;
                                fruits[i][0] = fruitStartX[i]
                                        + fruitDir[i] * fruitDrift[i] * fruitStep[i] * fruitStep[i] * 20000 / 10000000;
                                fruitStep[i]++;
                            }
                        }
                        // Halves use the same formulas with their own step counters: the first
                        // half moves toward smaller y, the second toward larger y, and both are
                        // pulled toward smaller x by pieceVelocity[0]. The slot is freed once each
                        // half is out: the first past x -50 or above the top, the second past x
                        // -50 or below y 320.
                        if (freezeActive) {
                            if (pieces[i][5] == 1) {
                                pieces[i][0] = pieceOrigin[i][0]
                                        - 1 * pieceVelocity[i][0] * pieceSteps[i][0] * pieceSteps[i][0] * 20000 / 10000000;
                                pieces[i][1] = pieceOrigin[i][1] - pieceVelocity[i][1] * 20000 * pieceSteps[i][0] / 100000;
                                pieces[i][2] = pieceOrigin[i][2]
                                        - 1 * pieceVelocity[i][0] * pieceSteps[i][1] * pieceSteps[i][1] * 20000 / 10000000;
                                pieces[i][3] = pieceOrigin[i][3] + pieceVelocity[i][1] * 20000 * pieceSteps[i][1] / 100000;
                                pieceSlowTick[i]++;
                                if (pieceSlowTick[i] == 2) {
                                    pieceSlowTick[i] = 0;
                                    pieceSteps[i][1]++;
                                    pieceSteps[i][0]++;
                                }
                                if ((pieces[i][0] + 50 < 0 || pieces[i][1] + fruitFrameHeights[pieces[i][4]] < 0)
                                        && (pieces[i][2] + 50 < 0 || pieces[i][3] > 320)) {
                                    pieces[i][5] = 0;
                                }
                            }
                        } else if (pieces[i][5] == 1) {
                            pieces[i][0] = pieceOrigin[i][0]
                                    - 1 * pieceVelocity[i][0] * pieceSteps[i][0] * pieceSteps[i][0] * 20000 / 10000000;
                            pieces[i][1] = pieceOrigin[i][1] - pieceVelocity[i][1] * 20000 * pieceSteps[i][0] / 100000;
                            pieceSteps[i][0]++;
                            pieces[i][2] = pieceOrigin[i][2]
                                    - 1 * pieceVelocity[i][0] * pieceSteps[i][1] * pieceSteps[i][1] * 20000 / 10000000;
                            pieces[i][3] = pieceOrigin[i][3] + pieceVelocity[i][1] * 20000 * pieceSteps[i][1] / 100000;
                            pieceSteps[i][1]++;
                            if ((pieces[i][0] + 50 < 0 || pieces[i][1] + fruitFrameHeights[pieces[i][4]] < 0)
                                    && (pieces[i][2] + 50 < 0 || pieces[i][3] > 320)) {
                                pieces[i][5] = 0;
                            }
                        }
                    }
                    // Spawning waits for the intro to end. Frenzy adds 4 per pass instead of 1, so
                    // wave delays run four times as fast, and frenzy ends after 200 passes.
                    if (!introPlaying) {
                        if (frenzyActive) {
                            frenzyTimer++;
                            if (frenzyTimer >= 200) {
                                frenzyTimer = 0;
                                frenzyActive = false;
                            }
                            spawnTimer += 4;
                        } else {
                            spawnTimer++;
                        }
                        // Spawning continues only while the round is live: in level mode below the
                        // target with lives left, in score mode not ended with lives left, in
                        // timed mode with time left.
                        if (playMode == 1 && score < levelTargets[stageIndex] && lives > 0
                                || playMode == 0 && !gameEnded && lives > 0 || playMode == 2 && timeLeft > 0L) {
                            // A delay of 0 ends the wave list. Level mode then waits until every
                            // slot is empty and marks the stage cleared; the other modes start the
                            // list over at entry 0.
                            if (waveDelay[waveIndex] == 0) {
                                if (playMode == 1) {
                                    boolean allGone = true;
                                    for (int j = 0; j < 7; j++) {
                                        if (fruits[j][3] == 1) {
                                            allGone = false;
                                        }
                                    }
                                    if (allGone) {
                                        levelCleared = true;
                                    }
                                } else {
                                    waveIndex = 0;
                                    spawnTimer = 0;
                                }
                            } else if (spawnTimer >= waveDelay[waveIndex]) {
                                for (int i = 0; i < 7; i++) {
                                    if (fruits[i][3] == 0) {
                                        fruitsLeft--;
                                        spawnTimer = 0;
                                        fruitSlowTick[i] = 0;
                                        pieceSlowTick[i] = 0;
                                        fruitDir[i] = 1;
                                        // Stage 0 spawns only rising fruits and stage 1 only
                                        // falling ones. Stages 2 to 4 alternate, starting with a
                                        // rising fruit, because spawnSide cycles 1, 2 and back to
                                        // 0.
                                        switch (stageIndex) {
                                            case 0:
                                                fruits[i][5] = 1;
                                                break;
                                            case 1:
                                                fruits[i][5] = 0;
                                                break;
                                            case 2:
                                            case 3:
                                            case 4:
                                                spawnSide++;
                                                if (spawnSide == 1) {
                                                    fruits[i][5] = 1;
                                                    break;
                                                }
                                                if (spawnSide == 2) {
                                                    fruits[i][5] = 0;
                                                    spawnSide = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // waveAltChance is a percentage. Math.abs(nextInt() % 100)
                                        // lies in 0 to 99, so with a chance of 30 about 30 draws
                                        // in 100 fall below it and take waveAltKind instead of
                                        // waveKind.
                                        int altChance = waveAltChance[waveIndex];
                                        Random chance = new Random();
                                        if (Math.abs(chance.nextInt() % 100) < altChance) {
                                            fruits[i][2] = waveAltKind[waveIndex];
                                        } else {
                                            fruits[i][2] = waveKind[waveIndex];
                                        }
                                        // Falling fruits start one frame height above the top
                                        // edge, so they enter the screen fully hidden.
                                        if (fruits[i][5] == 1) {
                                            fruits[i][0] = spawnX;
                                            fruits[i][1] = spawnY;
                                            fruitStartY[i] = spawnY;
                                            fruitStartX[i] = spawnX;
                                        } else {
                                            fruits[i][0] = spawnX;
                                            fruits[i][1] = -fruitFrameHeights[fruits[i][2]];
                                            fruitStartY[i] = -fruitFrameHeights[fruits[i][2]];
                                            fruitStartX[i] = spawnX;
                                        }
                                        fruits[i][3] = 1;
                                        fruits[i][4] = waveSpeed[waveIndex];
                                        fruitStep[i] = 0;
                                        // Drift grows with speed. The bomb always gets 15; speed
                                        // up to 20 gives 15 to 20, up to 30 gives 30 to 45, and
                                        // anything faster gives 50 to 80.
                                        if (fruits[i][2] == 13) {
                                            fruitDrift[i] = 15;
                                        } else if (fruits[i][4] <= 20) {
                                            fruitDrift[i] = randomInRange(15, 20);
                                        } else if (fruits[i][4] <= 30) {
                                            fruitDrift[i] = randomInRange(30, 45);
                                        } else {
                                            fruitDrift[i] = randomInRange(50, 80);
                                        }
                                        waveIndex++;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Cut test, made only on slash frame 5 and only for slots whose pieces are
                    // free. A fruit is cut when the stage's line lies strictly inside its current
                    // frame, from y to y plus the frame height; the line is y 80 on stage 0, 235
                    // on stage 1 and 160 on stages 2 to 4. Example: on stage 2, a fruit at y 130
                    // with frame height 50 spans 130 to 180 and is cut. Every fruit on the line is
                    // cut in the same pass.
                    for (int i = 0; i < 7; i++) {
                        if (pieces[i][5] == 0 && roleFrame == 5 && fruits[i][3] == 1) {
                            if (fruits[i][2] == 13) {
                                if (stageIndex == 0 && 80 > fruits[i][1] && 80 < fruits[i][1] + bombFrameHeights[fruitFrame[i]]
                                        || stageIndex == 1 && 235 > fruits[i][1]
                                        && 235 < fruits[i][1] + bombFrameHeights[fruitFrame[i]] || (stageIndex == 2 || stageIndex == 3
                                        || stageIndex == 4) && 160 > fruits[i][1]
                                        && 160 < fruits[i][1] + bombFrameHeights[fruitFrame[i]]) {
                                    hit = true;
                                } else {
                                    hit = false;
                                }
                            } else if (stageIndex == 0 && 80 > fruits[i][1]
                                    && 80 < fruits[i][1] + fruitFrameHeights[fruits[i][2]] || stageIndex == 1
                                    && 235 > fruits[i][1] && 235 < fruits[i][1] + fruitFrameHeights[fruits[i][2]]
                                    || (stageIndex == 2 || stageIndex == 3 || stageIndex == 4) && 160 > fruits[i][1]
                                    && 160 < fruits[i][1] + fruitFrameHeights[fruits[i][2]]) {
                                hit = true;
                            } else {
                                hit = false;
                            }
                            // A bomb costs 50 points unless the score is 0, and 3 lives; it also
                            // starts the 50-pass blackout and stops the slash. Any other kind adds
                            // 10 points, or 20 while double is on. Kinds 10, 11 and 12 start their
                            // effect and drop its banner in from above. A penalty can leave the
                            // score below 0, as 30 becomes -20; paintGame raises it back to 0
                            // before drawing.
                            if (hit) {
                                if (explodeSound.volume != 0) {
                                    explodeSound.play();
                                }
                                if (fruits[i][2] == 13) {
                                    roleFrame = 4;
                                    bombHit = true;
                                    slashing = false;
                                    if (score != 0) {
                                        score -= 50;
                                    }
                                    lives -= 3;
                                } else {
                                    if (fruits[i][2] == 10) {
                                        doubleBannerHeight = bonusImage.getHeight() + doubleImage.getHeight() + effectImage.getHeight();
                                        doubleBannerY = -doubleBannerHeight;
                                        doubleBannerWait = 0;
                                        doubleActive = true;
                                        doubleTimer = 0;
                                    } else if (fruits[i][2] == 11) {
                                        freezeBannerHeight = bonusImage.getHeight() + slowImage.getHeight() + effectImage.getHeight();
                                        freezeBannerY = -freezeBannerHeight;
                                        freezeBannerWait = 0;
                                        // Freeze also stops the timed clock. It opens a source-2
                                        // pause unless another pause is already open.
                                        if (pauseStart == 0L && !introPlaying && timeLeft > 0L) {
                                            pauseSource = 2;
                                            pauseStart = System.currentTimeMillis();
                                        }
                                        freezeActive = true;
                                        freezeTimer = 0;
                                    } else if (fruits[i][2] == 12) {
                                        frenzyBannerHeight = bonusImage.getHeight() + frenzyImage.getHeight() + effectImage.getHeight();
                                        frenzyBannerY = -frenzyBannerHeight;
                                        frenzyBannerWait = 0;
                                        frenzyActive = true;
                                        frenzyTimer = 0;
                                    }
                                    if (doubleActive) {
                                        score += 20;
                                    } else {
                                        score += 10;
                                    }
                                }
                                // The halves start at the fruit's spot: the first 20 px above its
                                // top, the second at its middle. A bomb instead becomes a burst,
                                // state 2, at its own position, starting from burst frame 5.
                                pieceOrigin[i][0] = fruits[i][0];
                                pieceOrigin[i][1] = fruits[i][1] - 20;
                                pieceOrigin[i][2] = fruits[i][0];
                                pieceOrigin[i][3] = fruits[i][1] + (fruitFrameHeights[fruits[i][2]] >> 1);
                                pieces[i][4] = fruits[i][2];
                                if (pieces[i][4] == 13) {
                                    pieceOrigin[i][0] = fruits[i][0];
                                    pieceOrigin[i][1] = fruits[i][1];
                                    pieces[i][5] = 2;
                                    burstFrame[i] = 5;
                                    burstTick[i] = 0;
                                } else {
                                    pieces[i][5] = 1;
                                }
                                fruits[i][3] = 0;
                                fruitStep[i] = 0;
                                pieceSteps[i][0] = 0;
                                pieceSteps[i][1] = 0;
                                // fruitStep was just set to 0, so these place each half exactly at
                                // its origin. The random velocities below shape the following
                                // passes.
                                pieces[i][0] = pieceOrigin[i][0] - 15 * fruitStep[i] * fruitStep[i] * 20000 / 10000000;
                                pieces[i][1] = pieceOrigin[i][1] - 500000 * fruitStep[i] / 100000;
                                pieces[i][2] = pieceOrigin[i][2]
                                        - 100 * pieceSteps[i][1] * pieceSteps[i][1] * 20000 / 10000000;
                                pieces[i][3] = pieceOrigin[i][3] + 500000 * pieceSteps[i][1] / 100000;
                                pieceVelocity[i][0] = randomInRange(100, 150);
                                pieceVelocity[i][1] = randomInRange(25, 50);
                            }
                        }
                    }
                    // Double lasts 200 passes.
                    if (doubleActive) {
                        doubleTimer++;
                        if (doubleTimer >= 200) {
                            doubleTimer = 0;
                            doubleActive = false;
                        }
                    }
                    // After 50 passes the blackout ends and the player returns to idle frame 4.
                    if (bombHit) {
                        bombTimer++;
                        if (bombTimer >= 50) {
                            bombTimer = 0;
                            bombHit = false;
                            roleFrame = 4;
                        }
                    }
                    // Freeze slows the animation to one frame per 4 paints and lasts 200 passes.
                    // When it expires it closes the clock pause only if freeze was the source that
                    // opened it.
                    if (freezeActive) {
                        animDelay = 4;
                        freezeTimer++;
                        if (freezeTimer >= 200) {
                            freezeTimer = 0;
                            freezeActive = false;
                            if (pauseSource == 2 && !introPlaying && timeLeft > 0L) {
                                pausedTotal += System.currentTimeMillis() - pauseStart;
                                pauseStart = 0L;
                            }
                        }
                    } else {
                        animDelay = 2;
                    }
                    // The player animates only in a live round and only while neither the blackout
                    // nor the ready banner is showing. roleTick is shared with the ready banner in
                    // paintGame, which resets it to 0 when the banner ends.
                    if ((playMode == 1 && lives > 0 || playMode == 0 && !gameEnded && lives > 0
                            || playMode == 2 && timeLeft > 0L) && !bombHit && !readyBanner) {
                        // Intro frames 0 to 3 advance every 3 passes. Reaching frame 4 swaps
                        // roleImage0 for roleImage1; the next 3 passes end the intro and start the
                        // timed clock.
                        if (introPlaying) {
                            roleTick++;
                            if (roleTick == 3) {
                                roleTick = 0;
                                if (roleFrame == 4) {
                                    roundStartTime = System.currentTimeMillis();
                                    introPlaying = false;
                                } else {
                                    roleFrame++;
                                    if (roleFrame == 4) {
                                        try {
                                            roleImage0 = null;
                                            roleImage1 = Image.createImage("/role1.png");
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        } else if (slashing) {
                            roleTick++;
                            if (roleTick >= 2) {
                                if (roleFrame == 6) {
                                    if (roleTick >= 4) {
                                        roleTick = 0;
                                        slashing = false;
                                        roleFrame = 4;
                                    }
                                } else {
                                    roleTick = 0;
                                    roleFrame++;
                                }
                            }
                        }
                    }
                    // Once the round is over, level mode holds the player idle and after 60 passes
                    // goes to mode select through the loading state. Score and timed modes are
                    // finished by paintGame, which enters the ranking.
                    if (playMode == 2 && timeLeft <= 0L || playMode == 1 && lives <= 0 || playMode == 0 && (gameEnded || lives <= 0)) {
                        if (playMode == 1) {
                            slashing = false;
                            roleFrame = 4;
                            tickCount++;
                            if (tickCount > 60) {
                                switchScene(0, 30);
                            }
                        }
                    } else {
                        // Slot 15 opens the in-game menu. The stage background is dropped, bg and
                        // the menu images are loaded, and a source-0 pause is opened so the timed
                        // clock stops.
                        if (keyBuffer[15] == 1) {
                            stageBackground = null;
                            try {
                                if (bg == null) {
                                    bg = Image.createImage("/bg.png");
                                }
                            } catch (Exception e) {
                            }
                            loadSceneImages(3);
                            gameMode = 3;
                            if (pauseStart == 0L && !introPlaying && timeLeft > 0L) {
                                pauseSource = 0;
                                pauseStart = System.currentTimeMillis();
                            }
                            clearKeys();
                        }
                        // Fire starts a slash only in a live round, after the intro, and not
                        // during the blackout.
                        if (keyBuffer[4] == 1 && !introPlaying && !bombHit && (playMode == 1 && score < levelTargets[stageIndex] && lives > 0
                                || playMode == 0 && !gameEnded && lives > 0 || playMode == 2 && timeLeft > 0L)) {
                            if (backSound.volume != 0) {
                                backSound.play();
                            }
                            slashing = true;
                        }
                    }
                    // Slots are cleared on every play pass, so one press acts only once.
                    clearKeys();
                    break;
                }
                default:
                    break;
            }
            // The prompt states do not appear in the switch above. They are acted on here, once
            // per entry, guarded by dialogShown.
            if (gameMode == 65 && !dialogShown) {
                showDialog();
            }
            if (gameMode == 70 && !dialogShown) {
                showDialog();
            }
            if (gameMode == 71 && !dialogShown) {
                showDialog();
            }
            if (gameMode == 72 && !dialogShown) {
                showDialog();
            }
            // repaint queues paint and serviceRepaints waits until it has run, so paint never
            // overlaps the next update.
            repaint();
            serviceRepaints();
            try {
                // A negative frameTime, as after a clock change, skips the sleep.
                frameTime = System.currentTimeMillis() - startTime;
                if (frameTime >= 0L && frameTime < sleepTime) {
                    Thread.sleep(sleepTime - frameTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On any failure, prints the trace and returns a 2 by 2 mutable image, so callers always
     * receive an image.
     */
    private static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    /**
     * Seven-entry main menu, without MENU_MORE. Images load only when menuImages is null, so
     * releaseImages(7) must null the array before a reload. selectMenu is reset either way.
     */
    private void loadMenuImages() {
        selectMenu = 0;
        if (menuImages == null) {
            menuImages = new Image[menuCount];
            for (int k = 0; k < menuCount; ++k) {
                switch (k) {
                    case 0:
                        menuImages[k] = loadImage(MENU_IMAGE_PATHS[MENU_START]);
                        menuActs[k] = MENU_START;
                        break;
                    case 1:
                        menuImages[k] = loadImage(MENU_IMAGE_PATHS[MENU_CONTINUE]);
                        menuActs[k] = MENU_CONTINUE;
                        break;
                    case 2:
                        menuImages[k] = loadImage(MENU_IMAGE_PATHS[MENU_MUSIC]);
                        menuActs[k] = MENU_MUSIC;
                        break;
                    case 3:
                        menuImages[k] = loadImage(MENU_IMAGE_PATHS[MENU_HISTORY]);
                        menuActs[k] = MENU_HISTORY;
                        break;
                    case 4:
                        menuImages[k] = loadImage(MENU_IMAGE_PATHS[MENU_HELP]);
                        menuActs[k] = MENU_HELP;
                        break;
                    case 5:
                        menuImages[k] = loadImage(MENU_IMAGE_PATHS[MENU_ABOUT]);
                        menuActs[k] = MENU_ABOUT;
                        break;
                    case 6:
                        menuImages[k] = loadImage(MENU_IMAGE_PATHS[MENU_EXIT]);
                        menuActs[k] = MENU_EXIT;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Eight-entry menu with MENU_MORE at position 2. It sets the static menuCount to 8 before the
     * null check and reallocates menuActs to match, so the main menu uses 8 positions from then
     * on.
     */
    private void loadFullMenuImages() {
        menuCount = 8;
        if (menuImages == null) {
            menuActs = new int[menuCount];
            menuImages = new Image[menuCount];
            for (int i = 0; i < menuCount; ++i) {
                switch (i) {
                    case 0:
                        menuImages[i] = loadImage(MENU_IMAGE_PATHS[MENU_START]);
                        menuActs[i] = MENU_START;
                        break;
                    case 1:
                        menuImages[i] = loadImage(MENU_IMAGE_PATHS[MENU_CONTINUE]);
                        menuActs[i] = MENU_CONTINUE;
                        break;
                    case 2:
                        menuImages[i] = loadImage(MENU_IMAGE_PATHS[MENU_MORE]);
                        menuActs[i] = MENU_MORE;
                        break;
                    case 3:
                        menuImages[i] = loadImage(MENU_IMAGE_PATHS[MENU_MUSIC]);
                        menuActs[i] = MENU_MUSIC;
                        break;
                    case 4:
                        menuImages[i] = loadImage(MENU_IMAGE_PATHS[MENU_HISTORY]);
                        menuActs[i] = MENU_HISTORY;
                        break;
                    case 5:
                        menuImages[i] = loadImage(MENU_IMAGE_PATHS[MENU_HELP]);
                        menuActs[i] = MENU_HELP;
                        break;
                    case 6:
                        menuImages[i] = loadImage(MENU_IMAGE_PATHS[MENU_ABOUT]);
                        menuActs[i] = MENU_ABOUT;
                        break;
                    case 7:
                        menuImages[i] = loadImage(MENU_IMAGE_PATHS[MENU_EXIT]);
                        menuActs[i] = MENU_EXIT;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * In-game menu with four entries: resume, volume, help, back to main menu.
     * gameMenuActs[k] is k.
     */
    private void loadGameMenuImages() {
        if (gameMenuImages == null) {
            gameMenuImages = new Image[4];
            for (int i = 0; i < 4; ++i) {
                switch (i) {
                    case 0:
                        gameMenuImages[0] = loadImage(MENU_IMAGE_PATHS[MENU_CONTINUE]);
                        gameMenuActs[0] = 0;
                        break;
                    case 1:
                        gameMenuImages[1] = loadImage(MENU_IMAGE_PATHS[MENU_MUSIC]);
                        gameMenuActs[1] = 1;
                        break;
                    case 2:
                        gameMenuImages[2] = loadImage(MENU_IMAGE_PATHS[MENU_HELP]);
                        gameMenuActs[2] = 2;
                        break;
                    default:
                        gameMenuImages[3] = loadImage("/goMenu.png");
                        gameMenuActs[3] = 3;
                        break;
                }
            }
        }
    }

    /**
     * Inserts value into the playMode 2 table in the first row it beats by more than a tie, shifts
     * the rows below down, and drops the last row. Example: with 500, 300, 200, 100, 0 and value
     * 250, the row is 2 and the table becomes 500, 300, 250, 200, 100. The new row gets the name
     * 0, 0, 0 and is saved at once. Returns the row, or -1 when the value beats no row.
     */
    private int insertTimedRecord(int value) {
        int nPos = -1;
        for (int c = 0; c < 5; ++c) {
            if (value > timedRecords[c]) {
                nPos = c;
                break;
            }
        }
        if (nPos != -1 && nPos != 4) {
            for (int n = 4; n > nPos; --n) {
                timedRecords[n] = timedRecords[n - 1];
                timedNames[n][0] = timedNames[n - 1][0];
                timedNames[n][1] = timedNames[n - 1][1];
                timedNames[n][2] = timedNames[n - 1][2];
            }
        }
        if (nPos != -1) {
            timedRecords[nPos] = value;
            timedNames[nPos][0] = 0;
            timedNames[nPos][1] = 0;
            timedNames[nPos][2] = 0;
            saveProgress();
        }
        return nPos;
    }

    /**
     * Same insertion as insertTimedRecord, on the playMode 0 table and its names. A value equal to
     * every row, such as 0 on an empty table, returns -1.
     */
    private int insertScoreRecord(int value) {
        int nPos = -1;
        for (int c = 0; c < 5; ++c) {
            if (value > scoreRecords[c]) {
                nPos = c;
                break;
            }
        }
        if (nPos != -1 && nPos != 4) {
            for (int n = 4; n > nPos; --n) {
                scoreRecords[n] = scoreRecords[n - 1];
                scoreNames[n][0] = scoreNames[n - 1][0];
                scoreNames[n][1] = scoreNames[n - 1][1];
                scoreNames[n][2] = scoreNames[n - 1][2];
            }
        }
        if (nPos != -1) {
            scoreRecords[nPos] = value;
            scoreNames[nPos][0] = 0;
            scoreNames[nPos][1] = 0;
            scoreNames[nPos][2] = 0;
            saveProgress();
        }
        return nPos;
    }

    /**
     * Returns false, so the constructor's early return after readStatus is never taken.
     */
    private static boolean shouldStop() {
        return false;
    }

    /**
     * Sets the defaults, reads the pack table, loads or recreates the progress store, then reads
     * the config and fills the placeholders in its prompt texts. Next it loads the three unlock
     * items, picks the first state and starts the game thread. The first state is the rotate
     * prompt when startMode is 0 and the logo otherwise.
     */
    public GameScreen() {
        font.getHeight();
        initFlag = false;
        fullMenu = false;
        dialogActive = false;
        anyKey = false;
        bl2 = false;
        bg = null;
        loadingTicks = 0;
        nFrame = 0;
        gameMenuSelected = 0;
        menuAction = 0;
        menuIndex = 0;
        popupTimer = 0;
        selectMenu = 0;
        volumeCursor = 0;
        musicLevel = 0;
        soundLevel = 0;
        spinFrame = 0;
        spinTick = 0;
        returnState = 0;
        helpText = "游戏帮助\n左软键：确定(游戏中为弹出游戏菜单)\n确定键(5键)：挥刀切水果\n右软键：返回";
        rotBuffer = null;
        rankRow = 0;
        rankColumn = 0;
        blinkTimer = 0;
        editingName = false;
        rankTab = 0;
        spareFlag = false;
        exitImage = null;
        // Icon corners on mode select, one per playMode, in the order 0, 1, 2.
        modePositions = new int[][] {{20, 120}, {45, 220}, {140, 190}};
        playMode = 0;
        stateBeforePause = 0;
        textLines = null;
        reserved1 = 0;
        reserved2 = 0;
        random = new Random();
        levelIntroTimer = 0;
        modeIntroImage = null;
        // Range of the random x for the two layer entries that the loading state places.
        layerMinX = 72;
        layerMaxX = 135;
        layerMinY = 80;
        layerMaxY = 148;
        digitSheet = null;
        okImage = null;
        backImage = null;
        gameMenuImages = null;
        titleImage = null;
        arrowImage = null;
        handImage = null;
        watermelonIcon = null;
        freezeOverlay = null;
        blackImage = null;
        fruitKinds = 14;
        animDelay = 2;
        fruitFrame = new int[7];
        burstFrame = new int[7];
        stageFlag = false;
        box0X = 10;
        box0Y = 9;
        box0W = 21;
        box0H = 27;
        box1X = 6;
        box1Y = 8;
        box1W = 19;
        box1H = 26;
        box2X = 8;
        box2Y = 11;
        box2W = 13;
        box2H = 24;
        box3X = 13;
        box3Y = 11;
        box3W = 19;
        box3H = 24;
        bombHit = false;
        bombTimer = 0;
        layerXs = new int[2];
        layerYs = new int[2];
        layerKinds = new int[2];
        layerSpacing = 160;
        layersVisible = true;
        slashReleased = false;
        maxLives = 3;
        levelCleared = false;
        waveKind = new int[500];
        waveDelay = new int[500];
        waveSpeed = new int[500];
        waveAltChance = new int[500];
        waveAltKind = new int[500];
        doubleActive = false;
        freezeActive = false;
        frenzyActive = false;
        doubleTimer = 0;
        freezeTimer = 0;
        frenzyTimer = 0;
        fruitsLeft = 0;
        // Per kind: sheet width and full sheet height. Dividing by fruitFrames gives each frame's
        // height, e.g. 350 / 7 = 50 for kind 0 and 870 / 10 = 87 for the bomb.
        fruitSizes = new int[][] {{50, 350}, {38, 266}, {41, 287}, {46, 329}, {57, 399}, {33, 231}, {33, 231}, {33, 231},
                {28, 196}, {22, 154}, {42, 294}, {45, 315}, {42, 294}, {95, 870}};
        fruitFrames = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 10};
        spawnTimer = 0;
        burstTick = new int[7];
        fruitTick = new int[7];
        fruits = new int[7][6];
        pieceVelocity = new int[7][2];
        pieceOrigin = new int[7][4];
        pieces = new int[7][6];
        waveIndex = 0;
        spawnX = 90;
        spawnY = 320;
        roleY = 15;
        score = 0;
        lives = 3;
        // bombFrameOffsets gives the top row of each of the five whole-bomb frames in the bomb
        // sheet, and bombFrameHeights gives its height.
        bombFrameHeights = new int[] {51, 46, 76, 73, 51};
        bombFrameOffsets = new int[] {0, 51, 97, 173, 249, 300};
        // All five stages use the same target of 20000 points.
        levelTargets = new int[] {20000, 20000, 20000, 20000, 20000};
        gameEnded = false;
        // resetLevel sets both values to 120000 again before any round.
        timeLeft = 90000L;
        timeLimit = 90000L;
        roundStartTime = 0L;
        pieceSteps = new int[7][2];
        fruitStep = new int[7];
        fruitDir = new int[7];
        fruitStartY = new int[7];
        fruitStartX = new int[7];
        fruitDrift = new int[7];
        fruitSlowTick = new int[7];
        pieceSlowTick = new int[7];
        spawnSide = 0;
        hit = false;
        introPlaying = true;
        readyBanner = true;
        // Starts in level mode until mode select changes it.
        playMode = 1;
        setFullScreenMode(true);

        // The pack starts with a header size and an entry count, then name, offset and length per entry.
        try {
            dis = new DataInputStream(getClass().getResourceAsStream("/resource0.pak"));
            short headerSize = dis.readShort();
            short count = dis.readShort();
            fileNames = new String[count];
            fileOffsets = new long[count];
            fileLengths = new int[count];
            for (int i = 0; i < count; ++i) {
                fileNames[i] = dis.readUTF();
                fileOffsets[i] = dis.readLong() + headerSize;
                fileLengths[i] = dis.readInt();
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or malformed store is replaced here, so savedStage and saveEmpty hold usable
        // values from now on.
        loadProgress();

        try {
            okImage = Image.createImage("/qd.png");
            backImage = Image.createImage("/fh.png");
        } catch (Exception e) {
        }

        resConfig = new ResourceConfig("/qy", "N73");
        if (resConfig.readStatus() == 0 && shouldStop()) {
            return;
        }
        wF = resConfig.readPageWidth();
        hF = resConfig.readPageHeight();
        aboutContent = resConfig.readAboutText();
        fullMenu = resConfig.readFullMenu();
        menuExpanded = fullMenu;
        buyUrl = resConfig.readPurchaseUrl();
        hCont = resConfig.readTrialMode();
        startMode = resConfig.readStartMode();
        bl = resConfig.readLicensed();
        txtStart = resConfig.readPrompt(0);
        txtTiaoZhan = resConfig.readPrompt(1);
        txtPhoneone = resConfig.readPrompt(2);
        // replaceText changes only the first match, so %Y is replaced twice in the other two texts
        // to reach a second occurrence. %T takes wF / hF as integer division, so hF must not be 0;
        // with wF 6 and hF 2 it becomes 3.
        txtStart = replaceText(txtStart, "%T", new StringBuffer().append("").append(wF / hF).toString());
        txtStart = replaceText(txtStart, "%Y", new StringBuffer().append("").append(hF).toString());
        txtStart = replaceText(txtStart, "%M", new StringBuffer().append("").append(wF).toString());
        txtTiaoZhan = replaceText(txtTiaoZhan, "%T", new StringBuffer().append("").append(wF / hF).toString());
        txtTiaoZhan = replaceText(txtTiaoZhan, "%Y", new StringBuffer().append("").append(hF).toString());
        txtTiaoZhan = replaceText(txtTiaoZhan, "%Y", new StringBuffer().append("").append(hF).toString());
        txtTiaoZhan = replaceText(txtTiaoZhan, "%M", new StringBuffer().append("").append(wF).toString());
        txtPhoneone = replaceText(txtPhoneone, "%T", new StringBuffer().append("").append(wF / hF).toString());
        txtPhoneone = replaceText(txtPhoneone, "%Y", new StringBuffer().append("").append(hF).toString());
        txtPhoneone = replaceText(txtPhoneone, "%Y", new StringBuffer().append("").append(hF).toString());
        txtPhoneone = replaceText(txtPhoneone, "%M", new StringBuffer().append("").append(wF).toString());
        game_start = new UnlockItem("game_start", (byte) (wF / hF));
        game_start.load();
        game_tiaoZhan = new UnlockItem("game_tiaoZhan", (byte) 1);
        game_tiaoZhan.load();
        game_buyQQ = new UnlockItem("game_buyQQ", (byte) 1);
        game_buyQQ.load();
        // startMode 0 skips the logo and goes to the rotate prompt. Otherwise the packed logos
        // load first.
        if (startMode == 0) {
            gameMode = 41;
        } else {
            loadSceneImages(2);
            gameMode = 2;
        }
        Display.getDisplay(MainMidlet.app).setCurrent(this);
        new Thread(this).start();
        // Frame height of each kind: the sheet height divided by its frame count.
        fruitFrameHeights = new int[fruitKinds];
        for (int i = 0; i < fruitKinds; ++i) {
            fruitFrameHeights[i] = fruitSizes[i][1] / fruitFrames[i];
        }
        menuMusic = new SoundPlayer("menu.mp3", 2);
        explodeSound = new SoundPlayer("baoZha.wav", 1);
        selectSound = new SoundPlayer("menuOK.wav", 1);
        backSound = new SoundPlayer("huiDao.wav", 1);
    }

    /**
     * Reads the single progress record. Any failure deletes the store and writes a fresh one with
     * saveEmpty true and stage 0, keeping the score tables now in memory. Failures include a
     * missing store, a record count other than one, or a record too short to parse.
     */
    private void loadProgress() {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(storeName, false)) == null) {
                throw new Exception();
            }
            if (store.getNumRecords() != 1) {
                throw new Exception();
            }
            restoreState(store.getRecord(1));
            store.closeRecordStore();
        } catch (Exception exception) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception exception1) {
            }
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
            saveEmpty = true;
            savedStage = 0;
            saveProgress();
        }
    }

    /**
     * Writes the current state as the store's single record. The record is added when the store
     * does not hold exactly one, and record 1 is overwritten otherwise. On failure the store is
     * closed and the error is ignored.
     */
    private void saveProgress() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() != 1) {
                byte[] data = convertState();
                store.addRecord(data, 0, data.length);
            } else {
                byte[] data = convertState();
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Field order must match convertState exactly: saveEmpty, savedStage, five ints of
     * timedRecords, five of scoreRecords, then fifteen each of timedNames and scoreNames. That is
     * 162 bytes in all.
     */
    private void restoreState(byte[] recordData) throws IOException {
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordData));
        saveEmpty = input.readBoolean();
        savedStage = input.readByte();
        int i;
        for (i = 0; i < 5; i++)
            timedRecords[i] = input.readInt();

        for (i = 0; i < 5; i++)
            scoreRecords[i] = input.readInt();

        for (i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++)
                timedNames[i][j] = input.readInt();
        }

        for (i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++)
                scoreNames[i][j] = input.readInt();
        }
    }

    /**
     * Writes the fields in the order restoreState reads them. A change to one must be made to the
     * other, or saved records stop parsing and loadProgress replaces them with an empty save.
     */
    private byte[] convertState() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        output.writeBoolean(saveEmpty);
        output.writeByte(savedStage);
        int i;
        for (i = 0; i < 5; i++)
            output.writeInt(timedRecords[i]);

        for (i = 0; i < 5; i++)
            output.writeInt(scoreRecords[i]);

        for (i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++)
                output.writeInt(timedNames[i][j]);
        }

        for (i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++)
                output.writeInt(scoreNames[i][j]);
        }
        return bytes.toByteArray();
    }

    /**
     * Finds the table entry with this name and reads fileLengths[i] bytes from the resource named
     * after the entry's index, e.g. /3 for the fourth entry. Every byte is lowered by 8 before
     * decoding, so a stored 10 becomes 2 and a stored 3 wraps to -5. The name must be in the
     * table.
     */
    private static Image loadPackedImage(String name) throws IOException {
        byte[] data = null;
        for (int i = 0; i < fileNames.length; i++) {
            if (name.equals(fileNames[i])) {
                dis = new DataInputStream(name.getClass().getResourceAsStream(new StringBuffer().append("/").append(i).toString()));
                byte[] raw = new byte[fileLengths[i]];
                dis.readFully(raw);
                dis.close();
                dis = null;
                // packed bytes are stored shifted by 8
                for (int j = 0; j < raw.length; j++)
                    raw[j] -= 8;
                data = raw;
                break;
            }
        }
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Replaces only the first match and returns text unchanged when target is absent.
     */
    private static String replaceText(String text, String target, String replacement) {
        String result = null;
        int index = 0;
        // Example: replacing %Y with 5 in %Y-%Y gives 5-%Y; a second call is needed for the other
        // %Y.
        if ((index = text.indexOf(target)) != -1)
            result = new StringBuffer().append(text.substring(0, index))
                    .append(replacement).append(text.substring(index + target.length())).toString();
        else
            result = text;
        return result;
    }

    public final void showCanvas() {
        Display.getDisplay(MainMidlet.app).setCurrent(this);
    }

    public static void clearDisplay() {
        Display.getDisplay(MainMidlet.app).setCurrent(null);
    }

    /**
     * Keys 3 and 2 scroll the text by three lines per press. scrollY stays at or below 0.
     */
    private void scrollText() {
        if (keyBuffer[3] >= 1 && scrollY < 0) {
            scrollY += 3 * font.getHeight();
        }
        // The lower bound keeps the last 160 px of text in view. With a 12 px font and 40 lines,
        // scrolling down stops once scrollY is at or below -(480 - 160) = -320.
        if (keyBuffer[2] >= 1 && scrollY > -(textLineCount * font.getHeight() - 160)) {
            scrollY -= 3 * font.getHeight();
        }
        clearKeys();
    }

    // Maps device key codes to the game's own codes, covering rotated layouts and QWERTY keypads.
    private int mapKeyCode(int keyCode) {
        // Taking the absolute value makes 5 and -5, 6 and -6, and 7 and -7 reach the same cases
        // below.
        this.mappedKey = Math.abs(keyCode);
        int rawCode = this.mappedKey;
        // Direction game actions are mapped first. Any exception from getGameAction is ignored and
        // the absolute code is kept.
        try {
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    this.mappedKey = -1;
                    break;
                case Canvas.LEFT:
                    this.mappedKey = -3;
                    break;
                case Canvas.RIGHT:
                    this.mappedKey = -4;
                    break;
                case Canvas.DOWN:
                    this.mappedKey = -2;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        // Codes 5 or 20, 6 or 21, and 7 or 22 become -5, -6 and -7. keyPressed treats these as
        // fire and the two soft keys.
        switch (this.mappedKey) {
            case 5:
            case 20:
                this.mappedKey = -5;
                break;
            case 6:
            case 21:
                this.mappedKey = -6;
                break;
            case 7:
            case 22:
                this.mappedKey = -7;
                break;
            default:
                break;
        }
        // The raw code is checked last, so a digit, star or pound key keeps its own code even when
        // getGameAction gave it a direction. Each extra code listed beside a constant is folded
        // into that constant.
        switch (rawCode) {
            case Canvas.KEY_POUND:
            case 106:
                this.mappedKey = Canvas.KEY_POUND;
                break;
            case Canvas.KEY_STAR:
            case 117:
                this.mappedKey = Canvas.KEY_STAR;
                break;
            case Canvas.KEY_NUM0:
            case 109:
                this.mappedKey = Canvas.KEY_NUM0;
                break;
            case Canvas.KEY_NUM1:
            case 114:
                this.mappedKey = Canvas.KEY_NUM1;
                break;
            case Canvas.KEY_NUM2:
            case 116:
                this.mappedKey = Canvas.KEY_NUM2;
                break;
            case Canvas.KEY_NUM3:
            case 121:
                this.mappedKey = Canvas.KEY_NUM3;
                break;
            case Canvas.KEY_NUM4:
            case 102:
                this.mappedKey = Canvas.KEY_NUM4;
                break;
            case Canvas.KEY_NUM5:
            case 103:
                this.mappedKey = Canvas.KEY_NUM5;
                break;
            case Canvas.KEY_NUM6:
            case 104:
                this.mappedKey = Canvas.KEY_NUM6;
                break;
            case Canvas.KEY_NUM7:
            case 118:
                this.mappedKey = Canvas.KEY_NUM7;
                break;
            case Canvas.KEY_NUM8:
            case 98:
                this.mappedKey = Canvas.KEY_NUM8;
                break;
            case Canvas.KEY_NUM9:
            case 110:
                this.mappedKey = Canvas.KEY_NUM9;
                break;
            default:
                break;
        }
        return this.mappedKey;
    }

    private static void clearKeys() {
        int j = 0;
        while (j < 19) {
            keyBuffer[j++] = 0;
        }
    }

    /**
     * Turns a key code into one keyBuffer slot; codes with no slot are dropped. A direction and
     * its digit share a slot: -1 and KEY_NUM2 both set slot 0.
     */
    public final void keyPressed(int keyCode) {
        if (gameMode == 41) {
            anyKey = true;
        }
        int slot = -1;
        lastKey = mapKeyCode(keyCode);
        switch (lastKey) {
            case -7:
                slot = 16;
                break;
            case -6:
                slot = 15;
                break;
            case -5:
            case KEY_NUM5:
                slot = 4;
                break;
            case -4:
            case KEY_NUM6:
                slot = 3;
                break;
            case -3:
            case KEY_NUM4:
                slot = 2;
                break;
            case -2:
            case KEY_NUM8:
                slot = 1;
                break;
            case -1:
            case KEY_NUM2:
                slot = 0;
                break;
            case KEY_POUND:
                slot = 17;
                break;
            case KEY_STAR:
                slot = 18;
                break;
            case KEY_NUM0:
                slot = 5;
                break;
            case KEY_NUM1:
                slot = 8;
                break;
            case KEY_NUM3:
                slot = 6;
                break;
            case KEY_NUM7:
                slot = 9;
                break;
            case KEY_NUM9:
                slot = 7;
                break;
            default:
                break;
        }
        if (slot != -1) {
            keyBuffer[slot] = 1;
        }
    }

    /**
     * Any release clears every slot, so a press that no handler consumed before release is lost.
     * Releasing fire also sets slashReleased, unless the stage is cleared.
     */
    public final void keyReleased(int keyCode) {
        if (gameMode == 41) {
            anyKey = false;
        }
        lastKey = mapKeyCode(keyCode);
        switch (lastKey) {
            case -5:
            case KEY_NUM5:
                if (!levelCleared) {
                    slashReleased = true;
                }
                break;
            default:
                break;
        }
        clearKeys();
    }

    /**
     * Points the arrow the other way.
     */
    private static void drawRotated180(Graphics g, Image img, int x, int y, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT180, x, y, 20);
    }

    /**
     * Turns the portrait background into the 320 by 240 landscape buffer.
     */
    private static void drawRotated270(Graphics g, Image img, int x, int y, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, 0, 0, 20);
    }

    /**
     * Puts the landscape buffer back onto the portrait screen at the origin.
     */
    private static void drawRotated90(Graphics g, Image img, int x, int y, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, 0, 0, 20);
    }

    /**
     * Swaps the music player when entering or leaving play, keeping its volume and starting it
     * only when that volume is not 0. From the menu to play it picks game0.mid, game1.mid or
     * game2.mid at random; from play or the in-game menu to the menu it goes back to menu.mp3.
     * Then it records the two groups and hands over to the loading state 1.
     */
    private void switchScene(int currScene, int nextScene) {
        if (currScene == 7 && nextScene == 0) {
            int volume = menuMusic.volume;
            menuMusic.close();
            menuMusic = null;
            menuMusic = new SoundPlayer("game" + randomInRange(0, 2) + ".mid", 0);
            menuMusic.volume = volume;
            if (menuMusic.volume != 0) {
                menuMusic.play();
            }
        } else if (nextScene == 7 && (currScene == 0 || currScene == 3)) {
            int volume = menuMusic.volume;
            menuMusic.close();
            menuMusic = null;
            menuMusic = new SoundPlayer("menu.mp3", 2);
            menuMusic.volume = volume;
            if (menuMusic.volume != 0) {
                menuMusic.play();
            }
        }
        this.currScene = currScene;
        this.nextScene = nextScene;
        gameMode = 1;
    }

    /**
     * Draws the four-entry in-game menu over bg and handles its keys in the same paint. Slot 3
     * moves the cursor to a lower entry and slot 2 to a higher one, wrapping over 0 to 3. Back and
     * the resume entry reload the stage background and close a source-0 pause before play resumes.
     * Volume and help set returnState to 3, and the last entry goes to the main menu through the
     * loading state.
     */
    private void paintGameMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(bg, 0, 0, 20);
        OverlayRenderer.render(g, overlayColor, 0, 0, 240, 320);
        // firstX is the x of the first entry. Entries run right to left with 8 px gaps, centred on
        // a three-entry width. Example: 40 px images give 240 - (240 - 144) / 2 = 192.
        int firstX = 240 - (240 - (gameMenuImages[0].getWidth() + 8) * 3) / 2;
        int entryY = 0;
        for (int entry = 0; entry < 4; ++entry) {
            entryY = (320 - gameMenuImages[entry].getHeight()) / 2;
            g.drawImage(gameMenuImages[entry], firstX - entry * (gameMenuImages[0].getWidth() + 8), entryY, 17);
        }
        // The hand sheet holds three 28 px frames. The clip shows one of them, 14 px left of the
        // selected entry, and the frame advances every second paint.
        g.setClip(firstX - 10 - 4 - menuCursor * (gameMenuImages[0].getWidth() + 8), entryY + 75, 28, 28);
        g.drawImage(handImage, firstX - menuCursor * (gameMenuImages[0].getWidth() + 8) - 10 - 4,
                entryY + 75 - 28 * spinFrame, 20);
        spinTick++;
        if (spinTick == 2) {
            spinFrame++;
            spinTick = 0;
        }
        if (spinFrame == 3) {
            spinFrame = 0;
        }
        gameMenuFrames++;
        drawSoftKeys(g, true, true);
        if (keyBuffer[3] >= 1) {
            menuCursor--;
            clearKeys();
        } else if (keyBuffer[2] >= 1) {
            menuCursor++;
            clearKeys();
        }
        menuCursor = menuCursor < 0 ? 3 : menuCursor;
        menuCursor = menuCursor > 3 ? 0 : menuCursor;
        gameMenuSelected = gameMenuActs[menuCursor];
        if (keyBuffer[16] >= 1) {
            gameMenuImages = null;
            bg = null;
            try {
                stageBackground = Image.createImage(new StringBuffer().append("/bj").append(stageIndex + 1).append(".png").toString());
            } catch (Exception e) {
            }
            if (pauseSource == 0 && !introPlaying && timeLeft > 0L) {
                pausedTotal += System.currentTimeMillis() - pauseStart;
                pauseStart = 0L;
            }
            gameMode = 0;
            clearKeys();
        }
        if (keyBuffer[4] >= 1 || keyBuffer[15] >= 1) {
            if (selectSound.volume != 0) {
                selectSound.play();
            }
            clearKeys();
            switch (gameMenuSelected) {
                case 0:
                    gameMenuImages = null;
                    bg = null;
                    if (pauseSource == 0 && !introPlaying && timeLeft > 0L) {
                        pausedTotal += System.currentTimeMillis() - pauseStart;
                        pauseStart = 0L;
                    }
                    gameMode = 0;
                    try {
                        stageBackground = Image.createImage(new StringBuffer().append("/bj").append(stageIndex + 1).append(".png")
                                .toString());
                        return;
                    } catch (Exception e) {
                        return;
                    }
                case 1:
                    returnState = 3;
                    gameMode = 22;
                    return;
                case 2:
                    bg = null;
                    textLines = ResourceConfig.wrapText(helpText, 310, font, '\n');
                    returnState = 3;
                    gameMode = 20;
                    return;
                case 3:
                    switchScene(3, 7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps soundLevel 0 to 6 onto volume 0 to 60 for the three effect players. menuMusic is set
     * separately by the volume screens.
     */
    private void updateSoundVolume() {
        backSound.volume = soundLevel * 10;
        explodeSound.volume = soundLevel * 10;
        selectSound.volume = soundLevel * 10;
        backSound.applyVolume();
        explodeSound.applyVolume();
        selectSound.applyVolume();
    }

    /**
     * letter << 4 is letter * 16, so letter 2 is drawn from sheet rows 32 to 47 inside the 16 px
     * clip.
     */
    private static void drawLetter(Graphics g, int letter, int x, int y) {
        g.setClip(x, y, 16, 16);
        g.drawImage(letterSheet, x, y - (letter << 4), 20);
    }

    /**
     * Ranking screen. Tab 1 shows the playMode 2 table (timedRecords, timedNames), tab 0 the
     * playMode 0 table. While editing, keys 0/1 move between the three letters and 2/3 step the
     * letter through 0 to 25, both wrapping.
     */
    private void paintRanking(Graphics g) {
        g.drawImage(bg, 0, 0, 20);
        OverlayRenderer.render(g, overlayColor, 0, 0, 240, 320);
        int baseX = 240 - timeModeImage.getWidth() - 5;
        int baseY = 320 - timeModeImage.getHeight() >> 1;
        if (rankTab == 1) {
            if (!editingName) {
                g.drawImage(option2Image, 5, 148, 20);
                g.drawImage(arrowImage, 4, 138, 20);
            }
            g.drawImage(timeModeImage, baseX, baseY, 20);
        } else {
            if (!editingName) {
                g.drawImage(option1Image, 5, 148, 20);
                drawRotated180(g, arrowImage, 4, 172, 20);
            }
            g.drawImage(scoreModeImage, baseX, baseY, 20);
        }
        // Table rows are laid out as columns 31 px apart, running left from dx. Each column shows
        // three 16 px letters from y 50 and the value from y 178.
        int dx = baseX - 31;
        // The letter being edited is drawn while blinkTimer is 0 to 2 and hidden from 3 to 6. At 6
        // it is reset to -1, so the blink cycle lasts 7 paints.
        ++blinkTimer;
        for (int index = 0; index < 5; ++index) {
            if (rankTab == 1) {
                if (rankRow == index && editingName) {
                    for (int letter = 0; letter < 3; ++letter) {
                        if (rankColumn == letter && blinkTimer >= 3) {
                            if (blinkTimer >= 6) {
                                blinkTimer = -1;
                            }
                        } else {
                            drawLetter(g, timedNames[index][letter], dx - index * 31, 50 + (letter << 4));
                        }
                    }
                } else {
                    for (int letter = 0; letter < 3; ++letter) {
                        drawLetter(g, timedNames[index][letter], dx - index * 31, 50 + (letter << 4));
                    }
                }
                drawNumber(g, new StringBuffer().append("").append(timedRecords[index]).toString(),
                        digitSheet, dx - index * 31, 178);
            } else {
                if (rankRow == index && editingName) {
                    for (int letter = 0; letter < 3; ++letter) {
                        if (rankColumn == letter && blinkTimer >= 3) {
                            if (blinkTimer >= 6) {
                                blinkTimer = -1;
                            }
                        } else {
                            drawLetter(g, scoreNames[index][letter], dx - index * 31, 50 + (letter << 4));
                        }
                    }
                } else {
                    for (int letter = 0; letter < 3; ++letter) {
                        drawLetter(g, scoreNames[index][letter], dx - index * 31, 50 + (letter << 4));
                    }
                }
                drawNumber(g, new StringBuffer().append("").append(scoreRecords[index]).toString(),
                        digitSheet, dx - index * 31, 178);
            }
        }
        // While editing, confirm saves the names and goes to the main menu through the loading
        // state. When not editing, back returns to the main menu and slot 0 or 1 switches tables.
        if (editingName) {
            drawSoftKeys(g, true, false);
            if (keyBuffer[15] == 1) {
                saveProgress();
                switchScene(0, 7);
                clearKeys();
            }
        } else {
            drawSoftKeys(g, false, true);
            if (keyBuffer[16] == 1) {
                gameMode = 7;
                clearKeys();
            } else if (keyBuffer[0] == 1 || keyBuffer[1] == 1) {
                rankTab = rankTab == 0 ? 1 : 0;
                clearKeys();
            }
        }
        if (editingName) {
            if (keyBuffer[0] == 1) {
                if (rankColumn == 0) {
                    rankColumn = 2;
                } else {
                    --rankColumn;
                }
            } else if (keyBuffer[1] == 1) {
                if (rankColumn == 2) {
                    rankColumn = 0;
                } else {
                    ++rankColumn;
                }
            } else if (keyBuffer[2] == 1) {
                if (rankTab == 1) {
                    if (timedNames[rankRow][rankColumn] == 25) {
                        timedNames[rankRow][rankColumn] = 0;
                    } else {
                        ++timedNames[rankRow][rankColumn];
                    }
                } else if (scoreNames[rankRow][rankColumn] == 25) {
                    scoreNames[rankRow][rankColumn] = 0;
                } else {
                    ++scoreNames[rankRow][rankColumn];
                }
            } else if (keyBuffer[3] == 1) {
                if (rankTab == 1) {
                    if (timedNames[rankRow][rankColumn] == 0) {
                        timedNames[rankRow][rankColumn] = 25;
                    } else {
                        --timedNames[rankRow][rankColumn];
                    }
                } else if (scoreNames[rankRow][rankColumn] == 0) {
                    scoreNames[rankRow][rankColumn] = 25;
                } else {
                    --scoreNames[rankRow][rankColumn];
                }
            }
            clearKeys();
        }
    }

    /**
     * Starts the intro for the current playMode from stage 0 and drops bg, which state 88 does not
     * draw. Image load failures are ignored.
     */
    private void enterModeIntro() {
        stageIndex = 0;
        bg = null;
        try {
            switch (playMode) {
                case 0:
                    modeIntroImage = Image.createImage("/jfms.png");
                    break;
                case 1:
                    modeIntroImage = Image.createImage("/gkms.png");
                    break;
                case 2:
                    modeIntroImage = Image.createImage("/jsms.png");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        gameMode = 88;
    }

    /**
     * Mode select and the level-mode overwrite question share this paint; popupShown picks which
     * one is drawn and changes what the keys do. Slot 3 or 1 moves playMode forward and slot 2 or
     * 0 moves it back, wrapping over 0 to 2. These keys are ignored while the question shows.
     */
    private void paintModeSelect(Graphics g) {
        if (popupShown) {
            if (rotBuffer == null) {
                rotBuffer = Image.createImage(320, 240);
                bufferGraphics = rotBuffer.getGraphics();
            }
            bufferGraphics.setFont(font);
            bufferGraphics.setClip(0, 0, 320, 240);
            drawRotated270(bufferGraphics, bg, 0, 0, 20);
            OverlayRenderer.render(bufferGraphics, overlayColor, 0, 0, 320, 240);
            bufferGraphics.setColor(-1);
            bufferGraphics.drawString("已有存档，是否覆盖？", 160, 120, 17);
            bufferGraphics.drawString("否", 320, 0, 24);
            bufferGraphics.drawString("是", 320, 240, 40);
            drawRotated90(g, rotBuffer, 0, 0, 20);
        } else {
            g.drawImage(bg, 0, 0, 20);
            for (int index = 0; index < 3; ++index) {
                if (index == playMode) {
                    g.drawImage(modeImagesSelected[index], modePositions[index][0] - 13, modePositions[index][1] - 13, 20);
                } else {
                    g.drawImage(modeImages[index], modePositions[index][0], modePositions[index][1], 20);
                }
            }
            drawSoftKeys(g, true, true);
        }
        // Right soft in the question keeps the saved stage (stageIndex already holds savedStage)
        // and goes to the mode intro. Without the question it returns to the main menu.
        if (keyBuffer[16] == 1) {
            if (popupShown) {
                popupShown = false;
                gameMode = 88;
                bg = null;
                try {
                    switch (playMode) {
                        case 0:
                            modeIntroImage = Image.createImage("/jfms.png");
                            break;
                        case 1:
                            modeIntroImage = Image.createImage("/gkms.png");
                            break;
                        case 2:
                            modeIntroImage = Image.createImage("/jsms.png");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e2) {
                }
            } else {
                gameMode = 7;
            }
        } else if (keyBuffer[15] != 1 && keyBuffer[4] != 1) {
            if (keyBuffer[3] != 1 && keyBuffer[1] != 1) {
                if ((keyBuffer[2] == 1 || keyBuffer[0] == 1) && !popupShown) {
                    if (playMode == 0) {
                        playMode = 2;
                    } else {
                        playMode--;
                    }
                }
            } else if (!popupShown) {
                if (playMode == 2) {
                    playMode = 0;
                } else {
                    ++playMode;
                }
            }
        } else {
            clearKeys();
            dialogShown = false;
            // Confirm first checks the prompts. With hCont set and the start item locked, modes 0
            // and 2 raise the start prompt. While bl is false, mode 0 raises prompt 71 until
            // game_tiaoZhan is unlocked and mode 2 raises prompt 72 until game_buyQQ is unlocked.
            // Level mode passes these checks.
            if (!bl && hCont && !game_start.isUnlocked() && playMode != 1) {
                fromModeSelect = true;
                chargeState = 65;
                textLines = ResourceConfig.wrapText(new StringBuffer()
                        .append("尚未激活游戏，请先激活游戏。\n").append(txtStart)
                        .toString(), 305, font, '\n');
                gameMode = 65;
                return;
            }
            if (playMode != 1) {
                if (!bl && playMode == 0 && !game_tiaoZhan.isUnlocked()) {
                    chargeState = 71;
                    textLines = ResourceConfig.wrapText(txtTiaoZhan, 305, font, '\n');
                    gameMode = 71;
                    return;
                }
                if (!bl && playMode == 2 && !game_buyQQ.isUnlocked()) {
                    chargeState = 72;
                    textLines = ResourceConfig.wrapText(txtPhoneone, 305, font, '\n');
                    gameMode = 72;
                    return;
                }
            }
            if (selectSound.volume != 0) {
                selectSound.play();
            }
            // Confirm on the question overwrites the save: the saved stage becomes 0 and the mode
            // starts from stage 0.
            if (popupShown) {
                stageIndex = 0;
                savedStage = stageIndex;
                saveProgress();
                gameMode = 88;
                bg = null;
                try {
                    switch (playMode) {
                        case 0:
                            modeIntroImage = Image.createImage("/jfms.png");
                            break;
                        case 1:
                            modeIntroImage = Image.createImage("/gkms.png");
                            break;
                        case 2:
                            modeIntroImage = Image.createImage("/jsms.png");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e2) {
                }
            } else if (playMode == 1) {
                loadProgress();
                if ((stageIndex = savedStage) == 0) {
                    if (saveEmpty) {
                        saveEmpty = false;
                        saveProgress();
                    }
                    gameMode = 88;
                    bg = null;
                    try {
                        switch (playMode) {
                            case 0:
                                modeIntroImage = Image.createImage("/jfms.png");
                                break;
                            case 1:
                                modeIntroImage = Image.createImage("/gkms.png");
                                break;
                            case 2:
                                modeIntroImage = Image.createImage("/jsms.png");
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e2) {
                    }
                    gameMode = 88;
                    saveProgress();
                } else {
                    popupShown = true;
                }
            } else {
                // Score and timed modes always start at stage 0.
                stageIndex = 0;
                gameMode = 88;
                bg = null;
                try {
                    switch (playMode) {
                        case 0:
                            modeIntroImage = Image.createImage("/jfms.png");
                            break;
                        case 1:
                            modeIntroImage = Image.createImage("/gkms.png");
                            break;
                        case 2:
                            modeIntroImage = Image.createImage("/jsms.png");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e2) {
                }
                gameMode = 88;
            }
        }
        clearKeys();
    }

    /**
     * Called by MIDP when the canvas leaves the display. Unless a dialog is the reason or play is
     * already paused, it saves gameMode, switches to the pause state 40, opens a source-1 pause of
     * the timed clock and pauses the music.
     */
    protected final void hideNotify() {
        if (dialogActive) {
            return;
        }
        if (gameMode != 40) {
            stateBeforePause = gameMode;
            gameMode = 40;
            if (pauseStart == 0L && !introPlaying && timeLeft > 0L) {
                pauseSource = 1;
                pauseStart = System.currentTimeMillis();
            }
            if (menuMusic.volume > 0) {
                menuMusic.pause();
            }
        }
    }

    /**
     * Lines are centred at x 160 of the landscape buffer, offset by scrollY, and clipped above the
     * soft key labels.
     */
    private static void drawScrollingText(Graphics g, int x, int y, String[] lines) {
        g.setClip(0, 30, 320, 210 - font.getHeight() - 5);
        for (int line = 0; line < lines.length; ++line) {
            g.drawString(lines[line], 160, 30 + scrollY + line * font.getHeight(), 17);
        }
        g.setClip(0, 0, 320, 210);
    }

    /**
     * Draws the state in gameMode. For every state except 0 it also reads the keys and moves to
     * the next state; play only draws here, because run updates it.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        switch (gameMode) {
            case 0:
                paintGame(g);
                g.setClip(0, 0, 240, 320);
                g.setColor(0, 255, 0);
                return;
            // Loading transition, one step per paint, 11 paints in all. The old group is released
            // at nFrame 0, the new group is loaded at 5, and the target state is set at 10.
            case 1: {
                try {
                    if (bg == null) {
                        bg = Image.createImage("/bg.png");
                    }
                    if (loadingTitle == null) {
                        loadingTitle = Image.createImage("/loading2.png");
                    }
                    if (loadingSingle == null) {
                        loadingSingle = Image.createImage("/loading0.png");
                    }
                    if (loadingShape == null) {
                        loadingShape = Image.createImage("/loading1.png");
                    }
                } catch (IOException e) {
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(bg, 0, 0, 20);
                g.setClip(0, 0, 240, 320);
                g.drawImage(loadingShape, 40, 52, 20);
                // The clip's top edge moves down 22 px per step, so the part of loadingSingle that
                // is drawn changes as nFrame grows.
                g.setClip(40, 52 + nFrame * 22, 21, 320);
                g.drawImage(loadingSingle, 40, 52, 20);
                g.setClip(0, 0, 240, 320);
                g.drawImage(loadingTitle, 65, 175, 20);
                loadingTicks++;
                if (currScene == 3) {
                    if (nextScene == 7) {
                        switch (nFrame) {
                            case 0:
                                releaseImages(3);
                                releaseImages(0);
                                break;
                            case 5:
                                loadSceneImages(7);
                                break;
                            case 10:
                                nFrame = -1;
                                gameMode = 7;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (currScene == 7) {
                    if (nextScene == 0) {
                        switch (nFrame) {
                            case 0:
                                releaseImages(7);
                                break;
                            case 5:
                                loadSceneImages(0);
                                break;
                            case 10:
                                nFrame = -1;
                                // Level mode goes through the stage intro (43), which calls
                                // resetLevel. The other modes were reset by loadSceneImages(0).
                                if (playMode != 2 && playMode != 0) {
                                    gameMode = 43;
                                } else {
                                    gameMode = 0;
                                }
                                bg = null;
                                loadingTitle = null;
                                loadingSingle = null;
                                loadingShape = null;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (currScene == 0) {
                    // Same scene, play to play. At step 5 it loads the stage images and places the
                    // two layer entries below the screen, at 320 plus one and two layerSpacing,
                    // then clears the round flags; at step 10 play resumes.
                    if (nextScene == 0) {
                        switch (nFrame) {
                            case 5:
                                try {
                                    stageImages = null;
                                    if (stageIndex == 4) {
                                        Image.createImage("/tg.png");
                                        Image.createImage(new StringBuffer().append("/d").append(stageIndex)
                                                .append(".png").toString());
                                    } else {
                                        Image.createImage(new StringBuffer().append("/d").append(stageIndex)
                                                .append(".png").toString());
                                    }
                                    if (stageImages == null) {
                                        stageImages = new Image[3];
                                        for (int k = 0; k < 3; k++) {
                                            stageImages[k] = Image.createImage(new StringBuffer().append("/y")
                                                    .append(k + stageIndex).append(".png").toString());
                                        }
                                    }
                                    preloadStageLayers();
                                    String[] layerNames = new String[4];
                                    switch (stageIndex) {
                                        case 1:
                                        case 2:
                                            layerNames[0] = "tu0";
                                            layerNames[1] = "lay2";
                                            layerNames[2] = "lay3";
                                            layerNames[3] = "lay4";
                                            break;
                                        case 3:
                                            layerNames[0] = "tu1";
                                            layerNames[1] = "lay2";
                                            layerNames[2] = "lay3";
                                            layerNames[3] = "lay4";
                                            break;
                                        case 4:
                                            layerNames[0] = "tu2";
                                            layerNames[1] = "lay2";
                                            layerNames[2] = "lay3";
                                            layerNames[3] = "lay4";
                                            break;
                                        default:
                                            break;
                                    }
                                    layerKinds[0] = stageIndex - 1;
                                    layerXs[0] = randomInRange(layerMinX, layerMaxX);
                                    layerYs[0] = 320 + layerSpacing;
                                    layerKinds[1] = stageIndex - 1;
                                    layerXs[1] = randomInRange(layerMinX, layerMaxX);
                                    layerYs[1] = 320 + (layerSpacing << 1);
                                    randomInRange(layerMinY, layerMaxY);
                                    layerX = layerOriginX;
                                    layerKinds[0] = stageIndex - 1;
                                    layerXs[0] = randomInRange(layerMinX, layerMaxX);
                                    layerYs[0] = 320 + layerSpacing;
                                    layerKinds[1] = stageIndex - 1;
                                    layerXs[1] = randomInRange(layerMinX, layerMaxX);
                                    layerYs[1] = 320 + (layerSpacing << 1);
                                    randomInRange(layerMinY, layerMaxY);
                                    bombHit = false;
                                    layersVisible = true;
                                    slashReleased = false;
                                    levelCleared = false;
                                    stageFlag = false;
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            case 10:
                                nFrame = -1;
                                gameMode = nextScene;
                                break;
                            default:
                                break;
                        }
                    } else if (nextScene == 7) {
                        switch (nFrame) {
                            case 0:
                                releaseImages(0);
                                break;
                            case 5:
                                loadSceneImages(7);
                                break;
                            case 10:
                                nFrame = -1;
                                gameMode = 7;
                                break;
                            default:
                                break;
                        }
                    } else if (nextScene == 30) {
                        switch (nFrame) {
                            case 0:
                                releaseImages(0);
                                break;
                            case 5:
                                loadSceneImages(7);
                                break;
                            case 10:
                                nFrame = -1;
                                gameMode = 30;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // After the first volume screen. It only loads, because releaseImages(10) already
                // ran when that screen closed.
                if (currScene == 10) {
                    switch (nFrame) {
                        case 5:
                            loadSceneImages(7);
                            break;
                        case 10:
                            nFrame = -1;
                            gameMode = 7;
                            break;
                        default:
                            break;
                    }
                }
                nFrame++;
                return;
            }
            // Logo screen on white. startMode 1 shows logo 0 for 25 paints; startMode 2 shows logo
            // 0 for 25 paints and logo 1 until paint 50. Anchor 3 centres the logo on 120, 160.
            // The rotate prompt follows and the logos are dropped.
            case 2: {
                g.setClip(0, 0, 240, 320);
                g.setColor(-1);
                g.fillRect(0, 0, 240, 320);
                switch (startMode) {
                    case 1:
                        g.drawImage(logoImages[0], 120, 160, 3);
                        break;
                    case 2:
                        if (logoTimer < 25) {
                            g.drawImage(logoImages[0], 120, 160, 3);
                            break;
                        }
                        g.drawImage(logoImages[1], 120, 160, 3);
                        break;
                    default:
                        break;
                }
                logoTimer++;
                switch (startMode) {
                    case 1:
                        if (logoTimer == 25) {
                            clearKeys();
                            gameMode = 41;
                            logoImages = null;
                            return;
                        }
                        break;
                    case 2:
                        if (logoTimer == 50) {
                            clearKeys();
                            gameMode = 41;
                            logoImages = null;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 3:
                paintGameMenu(g);
                return;
            // Main menu. It shows one entry image at a time, with an arrow when more entries lie
            // above or below. Slot 0 moves up and slot 1 moves down, stopping at the ends.
            // Confirm, slot 4 or 15, runs menuActs[menuIndex]; back is consumed and does nothing.
            case 7: {
                g.setClip(0, 0, 240, 320);
                g.drawImage(bg, 0, 0, 20);
                g.drawImage(titleImage, 86, 320 - titleImage.getHeight(), 20);
                // popupShown here is the empty-save notice after Continue with saveEmpty set. It
                // closes itself after 25 paints.
                if (popupShown) {
                    if (rotBuffer == null) {
                        rotBuffer = Image.createImage(320, 240);
                        bufferGraphics = rotBuffer.getGraphics();
                    }
                    bufferGraphics.setFont(font);
                    bufferGraphics.setClip(0, 0, 320, 240);
                    drawRotated270(bufferGraphics, bg, 0, 0, 20);
                    OverlayRenderer.render(bufferGraphics, overlayColor, 0, 0, 320, 240);
                    bufferGraphics.setColor(-1);
                    bufferGraphics.drawString("存档为空", 160, 120, 17);
                    g.setClip(0, 0, 240, 320);
                    drawRotated90(g, rotBuffer, 0, 0, 20);
                    popupTimer++;
                    if (popupTimer > 25) {
                        rotBuffer = null;
                        popupTimer = 0;
                        popupShown = false;
                    }
                    break;
                }
                g.drawImage(titleBgImage, 39, 152, 20);
                g.drawImage(menuImages[menuIndex], 40, 203, 20);
                if (menuIndex > 0) {
                    g.drawImage(arrowImage, 42, 187, 20);
                }
                if (menuIndex < menuCount - 1) {
                    drawRotated180(g, arrowImage, 42, 284, 20);
                }
                if (keyBuffer[0] >= 1) {
                    if (menuIndex > 0) {
                        menuIndex--;
                        if (menuIndex < selectMenu && selectMenu > 0) {
                            selectMenu--;
                        }
                    }
                    clearKeys();
                } else if (keyBuffer[1] >= 1) {
                    if (menuIndex < menuCount - 1) {
                        menuIndex++;
                        if (menuIndex > selectMenu + 3) {
                            selectMenu++;
                        }
                    }
                    clearKeys();
                }
                menuIndex = menuIndex < 0 ? menuCount - 1 : menuIndex;
                menuIndex = menuIndex > menuCount - 1 ? 0 : menuIndex;
                menuAction = menuActs[menuIndex];
                if (keyBuffer[4] < 1 && keyBuffer[15] < 1) {
                    if (keyBuffer[16] >= 1) {
                        clearKeys();
                    }
                    return;
                }
                if (selectSound.volume != 0) {
                    selectSound.play();
                }
                switch (menuAction) {
                    // With the start item locked, bl false and hCont false, the start prompt
                    // opens. Otherwise mode select opens.
                    case MENU_START:
                        if (!game_start.isUnlocked() && !bl && !hCont) {
                            dialogShown = false;
                            chargeState = 65;
                            textLines = ResourceConfig.wrapText(txtStart, 305, font, '\n');
                            gameMode = 65;
                            break;
                        }
                        gameMode = 30;
                        break;
                    // Continue resumes level mode at the saved stage. saveEmpty true means there is
                    // nothing to resume.
                    case MENU_CONTINUE:
                        loadProgress();
                        if (saveEmpty) {
                            popupShown = true;
                            popupTimer = 0;
                            break;
                        }
                        playMode = 1;
                        stageIndex = savedStage;
                        switchScene(7, 0);
                        break;
                    // Asks the platform to open buyUrl. A failure is ignored.
                    case MENU_MORE:
                        try {
                            MainMidlet.app.platformRequest(buyUrl);
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    case MENU_MUSIC:
                        returnState = 7;
                        gameMode = 22;
                        break;
                    case MENU_HELP:
                        textLines = ResourceConfig.wrapText(helpText, 310, font, '\n');
                        returnState = 7;
                        gameMode = 20;
                        break;
                    case MENU_ABOUT:
                        textLines = ResourceConfig.wrapText(aboutContent, 310, font, '\n');
                        gameMode = 21;
                        break;
                    case MENU_EXIT:
                        gameMode = 54;
                        break;
                    // Opens the rankings on the playMode 0 table, with name editing off.
                    case MENU_HISTORY:
                        editingName = false;
                        gameMode = 23;
                        rankTab = 0;
                        break;
                    default:
                        break;
                }
                clearKeys();
                break;
            }
            // First volume screen after the rotate prompt. Its controls match state 22, but
            // confirm goes to the main menu through the loading state and drops bg.
            case 10: {
                g.drawImage(bg, 0, 0, 20);
                g.drawImage(musicImages[0], 120, 155, 20);
                g.drawImage(musicImages[3], 118, 140, 20);
                if (volumeCursor == 0) {
                    g.setClip(116, 290, 28, 28);
                    g.drawImage(handImage, 116, 290 - 28 * spinFrame, 20);
                    spinTick++;
                    if (spinTick == 2) {
                        spinFrame++;
                        spinTick = 0;
                    }
                    if (spinFrame == 3) {
                        spinFrame = 0;
                    }
                }
                // Each bar shows its level by clipping the full bar image to 17 px per step, so
                // level 6 shows 102 px.
                g.setClip(122, 179, 22, 17 * musicLevel);
                g.drawImage(musicImages[1], 122, 179, 20);
                g.setClip(0, 0, 240, 320);
                g.drawImage(musicImages[0], 75, 155, 20);
                g.drawImage(musicImages[2], 73, 140, 20);
                if (volumeCursor == 1) {
                    g.setClip(71, 290, 28, 28);
                    g.drawImage(handImage, 71, 290 - 28 * spinFrame, 20);
                    spinTick++;
                    if (spinTick == 2) {
                        spinFrame++;
                        spinTick = 0;
                    }
                    if (spinFrame == 3) {
                        spinFrame = 0;
                    }
                }
                g.setClip(77, 179, 22, 17 * soundLevel);
                g.drawImage(musicImages[1], 77, 179, 20);
                drawSoftKeys(g, true, false);
                if (keyBuffer[15] == 1) {
                    switchScene(10, 7);
                    releaseImages(10);
                } else if (keyBuffer[2] != 1 && keyBuffer[3] != 1) {
                    if (keyBuffer[0] == 1) {
                        if (volumeCursor == 0) {
                            if (musicLevel != 0) {
                                musicLevel--;
                                menuMusic.volume = musicLevel * 10;
                                if (musicLevel == 0) {
                                    menuMusic.pause();
                                } else {
                                    menuMusic.applyVolume();
                                }
                            }
                        } else if (soundLevel != 0) {
                            soundLevel--;
                            updateSoundVolume();
                        }
                    } else if (keyBuffer[1] == 1) {
                        if (volumeCursor == 0) {
                            if (musicLevel != 6) {
                                musicLevel++;
                                menuMusic.volume = musicLevel * 10;
                                if (musicLevel == 1) {
                                    menuMusic.play();
                                } else {
                                    menuMusic.applyVolume();
                                }
                            }
                        } else if (soundLevel != 6) {
                            soundLevel++;
                            updateSoundVolume();
                        }
                    }
                } else {
                    volumeCursor = volumeCursor == 0 ? 1 : 0;
                }
                clearKeys();
                return;
            }
            // Help text on a plain fill in the sideways buffer. Back returns to returnState; when
            // that is the in-game menu, bg is loaded again, because opening help from there
            // dropped it.
            case 20: {
                if (rotBuffer == null) {
                    rotBuffer = Image.createImage(320, 240);
                    bufferGraphics = rotBuffer.getGraphics();
                }
                bufferGraphics.setFont(font);
                bufferGraphics.setClip(0, 0, 320, 240);
                bufferGraphics.setColor(1);
                bufferGraphics.fillRect(0, 0, 320, 240);
                bufferGraphics.setColor(-1);
                drawScrollingText(bufferGraphics, 320, 210, textLines);
                g.setClip(0, 0, 240, 320);
                drawRotated90(g, rotBuffer, 0, 0, 20);
                drawSoftKeys(g, false, true);
                if (keyBuffer[16] == 1) {
                    gameMode = returnState;
                    rotBuffer = null;
                    if (returnState == 3) {
                        try {
                            if (bg == null) {
                                bg = Image.createImage("/bg.png");
                            }
                        } catch (Exception e) {
                        }
                    }
                    clearKeys();
                }
                scrollText();
                return;
            }
            // About text over the turned background. Back returns to the main menu.
            case 21: {
                if (rotBuffer == null) {
                    rotBuffer = Image.createImage(320, 240);
                    bufferGraphics = rotBuffer.getGraphics();
                }
                bufferGraphics.setFont(font);
                bufferGraphics.setClip(0, 0, 320, 240);
                drawRotated270(bufferGraphics, bg, 0, 0, 20);
                OverlayRenderer.render(bufferGraphics, overlayColor, 0, 0, 320, 240);
                bufferGraphics.setColor(-1);
                drawScrollingText(bufferGraphics, 320, 210, textLines);
                g.setClip(0, 0, 240, 320);
                drawRotated90(g, rotBuffer, 0, 0, 20);
                drawSoftKeys(g, false, true);
                if (keyBuffer[16] == 1) {
                    gameMode = 7;
                    rotBuffer = null;
                    clearKeys();
                }
                scrollText();
                return;
            }
            // Volume screen opened from a menu. Confirm returns to returnState.
            case 22: {
                g.drawImage(bg, 0, 0, 20);
                g.drawImage(musicImages[0], 120, 155, 20);
                g.drawImage(musicImages[3], 118, 140, 20);
                if (volumeCursor == 0) {
                    g.setClip(116, 290, 28, 28);
                    g.drawImage(handImage, 116, 290 - 28 * spinFrame, 20);
                    spinTick++;
                    if (spinTick == 2) {
                        spinFrame++;
                        spinTick = 0;
                    }
                    if (spinFrame == 3) {
                        spinFrame = 0;
                    }
                }
                g.setClip(122, 179, 22, 17 * musicLevel);
                g.drawImage(musicImages[1], 122, 179, 20);
                g.setClip(0, 0, 240, 320);
                g.drawImage(musicImages[0], 75, 155, 20);
                g.drawImage(musicImages[2], 73, 140, 20);
                if (volumeCursor == 1) {
                    g.setClip(71, 290, 28, 28);
                    g.drawImage(handImage, 71, 290 - 28 * spinFrame, 20);
                    spinTick++;
                    if (spinTick == 2) {
                        spinFrame++;
                        spinTick = 0;
                    }
                    if (spinFrame == 3) {
                        spinFrame = 0;
                    }
                }
                g.setClip(77, 179, 22, 17 * soundLevel);
                g.drawImage(musicImages[1], 77, 179, 20);
                drawSoftKeys(g, true, false);
                if (keyBuffer[15] == 1) {
                    gameMode = returnState;
                } else if (keyBuffer[2] != 1 && keyBuffer[3] != 1) {
                    if (keyBuffer[0] == 1) {
                        if (volumeCursor == 0) {
                            if (musicLevel != 0) {
                                musicLevel--;
                                menuMusic.volume = musicLevel * 10;
                                if (musicLevel == 0) {
                                    menuMusic.pause();
                                } else {
                                    menuMusic.applyVolume();
                                }
                            }
                        } else if (soundLevel != 0) {
                            soundLevel--;
                            updateSoundVolume();
                        }
                    } else if (keyBuffer[1] == 1) {
                        if (volumeCursor == 0) {
                            if (musicLevel != 6) {
                                musicLevel++;
                                menuMusic.volume = musicLevel * 10;
                                if (musicLevel == 1) {
                                    menuMusic.play();
                                } else {
                                    menuMusic.applyVolume();
                                }
                            }
                        } else if (soundLevel != 6) {
                            soundLevel++;
                            updateSoundVolume();
                        }
                    }
                } else {
                    volumeCursor = volumeCursor == 0 ? 1 : 0;
                }
                clearKeys();
                return;
            }
            case 23:
                paintRanking(g);
                break;
            case 30:
                paintModeSelect(g);
                return;
            // Pause screen after hideNotify. Back resumes the saved state, closes the clock pause
            // only if hideNotify opened it, and restarts the music when its volume is above 0.
            case 40: {
                if (rotBuffer == null) {
                    rotBuffer = Image.createImage(320, 240);
                    bufferGraphics = rotBuffer.getGraphics();
                }
                bufferGraphics.setFont(font);
                bufferGraphics.setColor(1);
                bufferGraphics.fillRect(0, 0, 320, 240);
                bufferGraphics.setClip(0, 0, 320, 240);
                bufferGraphics.setColor(-1);
                bufferGraphics.drawString("暂停", 160, 120, 17);
                g.setClip(0, 0, 240, 320);
                drawRotated90(g, rotBuffer, 0, 0, 20);
                drawSoftKeys(g, false, true);
                if (keyBuffer[16] == 1) {
                    rotBuffer = null;
                    if (pauseSource == 1 && !introPlaying && timeLeft > 0L) {
                        pausedTotal += System.currentTimeMillis() - pauseStart;
                        pauseStart = 0L;
                    }
                    gameMode = stateBeforePause;
                    if (menuMusic.volume > 0) {
                        menuMusic.play();
                    }
                }
                clearKeys();
                return;
            }
            // Shows a wrapped notice and waits for any key. anyKey is set only in this state, by
            // keyPressed. Then the volume screen images load and state 10 follows.
            case 41: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(-1);
                textLines = ResourceConfig.wrapText("本游戏需要横屏操作，请将手机逆时针旋转。\n按任意键继续",
                        220, font, '\n');
                g.setClip(0, 0, 240, 320 - font.getHeight() - 5);
                for (int i = 0; i < textLines.length; i++) {
                    g.drawString(textLines[i], 120, 120 + scrollY + i * font.getHeight(), 17);
                }
                g.setClip(0, 0, 240, 320);
                if (anyKey) {
                    loadSceneImages(10);
                    gameMode = 10;
                    clearKeys();
                }
                return;
            }
            // Stage intro. It shows the stage number from a digit sheet with 30 px rows, using row
            // stageIndex, for 25 paints, then resets the level and starts play. Level mode is
            // reset here, after stageIndex has its final value.
            case 43:
                levelIntroTimer++;
                if (playMode == 1 && levelLabelImage == null) {
                    try {
                        levelLabelImage = Image.createImage("/di.png");
                        levelSuffixImage = Image.createImage("/guan.png");
                        levelDigits = Image.createImage("/shuZi.png");
                    } catch (Exception e) {
                    }
                }
                g.setColor(1);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(levelLabelImage, 120, 108, 17);
                g.setClip(0, 145, 240, 30);
                g.drawImage(levelDigits, 120, 145 - 30 * stageIndex, 17);
                g.setClip(0, 0, 240, 320);
                g.drawImage(levelSuffixImage, 120, 175, 17);
                if (levelIntroTimer > 25) {
                    levelLabelImage = null;
                    levelSuffixImage = null;
                    levelDigits = null;
                    levelIntroTimer = 0;
                    gameMode = 0;
                    resetLevel();
                    return;
                }
                break;
            case 50: {
                g.drawImage(null, 0, 0, 20);
                drawSoftKeys(g, true, true);
                if (keyBuffer[15] != 1 && keyBuffer[4] != 1) {
                    if (keyBuffer[16] == 1) {
                        gameMode = 30;
                        exitImage = null;
                    }
                } else {
                    exitImage = null;
                    switchScene(7, 0);
                }
                clearKeys();
                return;
            }
            // Exit question. Back returns to the main menu; confirm ends the MIDlet through
            // destroyApp.
            case 54: {
                if (rotBuffer == null) {
                    rotBuffer = Image.createImage(320, 240);
                    bufferGraphics = rotBuffer.getGraphics();
                }
                bufferGraphics.setFont(font);
                bufferGraphics.setColor(1);
                bufferGraphics.fillRect(0, 0, 320, 240);
                bufferGraphics.setClip(0, 0, 320, 240);
                bufferGraphics.setColor(-1);
                bufferGraphics.drawString("是否退出？", 160, 120, 17);
                bufferGraphics.drawString("否", 320, 0, 24);
                bufferGraphics.drawString("是", 320, 240, 40);
                g.setClip(0, 0, 240, 320);
                drawRotated90(g, rotBuffer, 0, 0, 20);
                if (keyBuffer[16] == 1) {
                    rotBuffer = null;
                    gameMode = 7;
                } else if (keyBuffer[15] == 1) {
                    MainMidlet.app.destroyApp(true);
                }
                clearKeys();
                return;
            }
            // First result screen. dialogActive is cleared on entry, so hideNotify can pause
            // again. Confirm returns after the start prompt to mode select, or to play when the
            // prompt came from play with hCont set. After any other prompt it opens that mode's
            // intro.
            case 66: {
                dialogActive = false;
                if (rotBuffer == null) {
                    rotBuffer = Image.createImage(320, 240);
                    bufferGraphics = rotBuffer.getGraphics();
                }
                bufferGraphics.setFont(font);
                bufferGraphics.setClip(0, 0, 320, 240);
                bufferGraphics.setColor(1);
                bufferGraphics.fillRect(0, 0, 320, 240);
                bufferGraphics.setColor(-1);
                bufferGraphics.drawString("发送成功", 160, 105, 17);
                drawRotated90(g, rotBuffer, 0, 0, 20);
                drawSoftKeys(g, true, false);
                if (keyBuffer[15] == 1) {
                    clearKeys();
                    rotBuffer = null;
                    if (chargeState == 65) {
                        if (fromModeSelect) {
                            gameMode = 30;
                            break;
                        }
                        if (hCont) {
                            gameMode = 0;
                            break;
                        }
                        gameMode = 30;
                        break;
                    }
                    enterModeIntro();
                }
                return;
            }
            // Second result screen. Confirm re-enters the prompt state saved in chargeState; back
            // takes the enterNextState route.
            case 67: {
                dialogActive = false;
                if (rotBuffer == null) {
                    rotBuffer = Image.createImage(320, 240);
                    bufferGraphics = rotBuffer.getGraphics();
                }
                bufferGraphics.setFont(font);
                bufferGraphics.setClip(0, 0, 320, 240);
                bufferGraphics.setColor(1);
                bufferGraphics.fillRect(0, 0, 320, 240);
                bufferGraphics.setColor(-1);
                bufferGraphics.drawString("发送失败", 160, 90, 17);
                bufferGraphics.drawString("是否重试?", 160, 120, 17);
                drawRotated90(g, rotBuffer, 0, 0, 20);
                drawSoftKeys(g, true, true);
                if (keyBuffer[15] == 1) {
                    clearKeys();
                    rotBuffer = null;
                    gameMode = chargeState;
                    break;
                }
                if (keyBuffer[16] == 1) {
                    clearKeys();
                    enterNextState();
                    rotBuffer = null;
                }
                return;
            }
            // Lists the five stages and draws the current one in red. Slot 1 steps forward,
            // wrapping from 5 to 0, and slot 0 steps back. Confirm starts play at the chosen
            // stage.
            case 77: {
                if (rotBuffer == null) {
                    rotBuffer = Image.createImage(320, 240);
                    bufferGraphics = rotBuffer.getGraphics();
                }
                bufferGraphics.setFont(font);
                bufferGraphics.setClip(0, 0, 320, 240);
                drawRotated270(bufferGraphics, bg, 0, 0, 20);
                OverlayRenderer.render(bufferGraphics, overlayColor, 0, 0, 320, 240);
                bufferGraphics.setColor(-1);
                for (int i = 0; i < 5; i++) {
                    if (i == stageIndex) {
                        bufferGraphics.setColor(255, 0, 0);
                    } else {
                        bufferGraphics.setColor(-1);
                    }
                    bufferGraphics.drawString(new StringBuffer().append("第").append(i + 1).append("关")
                            .toString(), 160, 5 + (font.getHeight() * i << 1), 17);
                }
                g.setClip(0, 0, 240, 320);
                drawRotated90(g, rotBuffer, 0, 0, 20);
                if (keyBuffer[15] != 1 && keyBuffer[4] != 1) {
                    if (keyBuffer[0] == 1) {
                        stageIndex--;
                    } else if (keyBuffer[1] == 1 && ++stageIndex == 5) {
                        stageIndex = 0;
                    }
                } else {
                    switchScene(7, 0);
                }
                drawSoftKeys(g, true, false);
                clearKeys();
                return;
            }
            // Mode intro. Back returns to mode select and reloads bg; confirm or fire starts play
            // through the loading state.
            case 88: {
                g.drawImage(modeIntroImage, 0, 0, 20);
                drawSoftKeys(g, true, true);
                if (keyBuffer[16] == 1) {
                    modeIntroImage = null;
                    try {
                        bg = Image.createImage("/bg.png");
                    } catch (Exception e) {
                    }
                    gameMode = 30;
                } else if (keyBuffer[15] == 1 || keyBuffer[4] == 1) {
                    modeIntroImage = null;
                    switchScene(7, 0);
                }
                clearKeys();
                return;
            }
            default:
                break;
        }
    }

    private void preloadStageLayers() {
        try {
            Image.createImage(new StringBuffer().append("/bj").append(stageIndex).append("_b.png").toString());
            Image.createImage(new StringBuffer().append("/bj").append(stageIndex).append("_h.png").toString());
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * (nextInt() >>> 1) clears the sign bit, so the remainder lies in 0 to max - min and the
     * result in min to max inclusive. Example: 15 and 20 give a remainder of 0 to 5 and a result
     * of 15 to 20. A new Random is made on every call.
     */
    private int randomInRange(int min, int max) {
        rng = new Random();
        int value = (rng.nextInt() >>> 1) % (max - min + 1);
        rng = null;
        return Math.abs(value + min);
    }

    /**
     * Loads one image group: 0 play, 2 logos, 3 in-game menu, 7 or 30 menus, 10 first volume
     * screen. All loads of a group sit in one try, so the first failure skips the rest of that
     * group.
     */
    private void loadSceneImages(int kind) {
        try {
            switch (kind) {
                case 0:
                    levelIcon = Image.createImage("/sheng.png");
                    lifeBackground = Image.createImage("/xue0.png");
                    lifeFill = Image.createImage("/xue1.png");
                    blackImage = Image.createImage("/hei.png");
                    freezeOverlay = Image.createImage("/bxg0.png");
                    watermelonIcon = Image.createImage("/xigua.png");
                    stageBackground = Image.createImage(new StringBuffer().append("/bj").append(stageIndex + 1).append(".png").toString());
                    fruitImages = new Image[fruitKinds];
                    fruitImages[0] = Image.createImage("/xg.png");
                    fruitImages[1] = Image.createImage("/cz.png");
                    fruitImages[2] = Image.createImage("/lm.png");
                    fruitImages[3] = Image.createImage("/xj.png");
                    fruitImages[4] = Image.createImage("/bl.png");
                    fruitImages[5] = Image.createImage("/mg.png");
                    fruitImages[6] = Image.createImage("/pg.png");
                    fruitImages[7] = Image.createImage("/mht.png");
                    fruitImages[8] = Image.createImage("/qn.png");
                    fruitImages[9] = Image.createImage("/cm.png");
                    fruitImages[10] = Image.createImage("/lxj.png");
                    fruitImages[11] = Image.createImage("/bxj.png");
                    fruitImages[12] = Image.createImage("/kr.png");
                    fruitImages[13] = Image.createImage("/zd.png");
                    scoreDigits = Image.createImage("/fenShu.png");
                    doubleImage = Image.createImage("/fanbei.png");
                    frenzyImage = Image.createImage("/kuangre.png");
                    slowImage = Image.createImage("/jians.png");
                    bonusImage = Image.createImage("/get.png");
                    effectImage = Image.createImage("/xiaoguo.png");
                    readyImage = Image.createImage("/gameSZ.png");
                    // Score and timed modes reset here at stage 0. Level mode returns without a
                    // reset and is reset by the stage intro once its stage is set.
                    if (playMode != 2 && playMode != 0) {
                        return;
                    }
                    stageIndex = 0;
                    resetLevel();
                    return;
                case 2:
                    switch (startMode) {
                        case 1:
                            if (logoImages == null) {
                                logoImages = new Image[1];
                                try {
                                    logoImages[0] = loadPackedImage("logo0.png");
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            break;
                        case 2:
                            if (logoImages == null) {
                                logoImages = new Image[2];
                                try {
                                    logoImages[0] = loadPackedImage("logo0.png");
                                    logoImages[1] = loadPackedImage("logo1.png");
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    loadGameMenuImages();
                    break;
                case 7:
                case 30:
                    scoreDigits = Image.createImage("/fenShu.png");
                    if (menuExpanded) {
                        loadFullMenuImages();
                    } else {
                        loadMenuImages();
                    }
                    option1Image = Image.createImage("/1-2.png");
                    option2Image = Image.createImage("/2-2.png");
                    arrowImage = Image.createImage("/jt.png");
                    digitSheet = Image.createImage("/sz11.png");
                    colonImage = Image.createImage("/mh11.png");
                    dotImage = Image.createImage("/dian2.png");
                    letterSheet = Image.createImage("/ziMu.png");
                    titleImage = Image.createImage("/title.png");
                    timeModeImage = Image.createImage("/jsMode.png");
                    scoreModeImage = Image.createImage("/jfMode.png");
                    modeImages = new Image[3];
                    modeImagesSelected = new Image[3];
                    for (int i = 0; i < 3; i++) {
                        modeImages[i] = Image.createImage(new StringBuffer().append("/moshi").append(i).append("_0.png")
                                .toString());
                        modeImagesSelected[i] = Image.createImage(new StringBuffer().append("/moshi").append(i).append("_1.png")
                                .toString());
                    }
                    titleBgImage = Image.createImage("/titleBG.png");
                    break;
                case 10:
                    handImage = Image.createImage("/shou.png");
                    if (bg == null) {
                        bg = Image.createImage("/bg.png");
                    }
                    musicImages = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        musicImages[i] = Image.createImage(new StringBuffer().append("/music").append(i).append(".png")
                                .toString());
                    }
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the references of one group so its images can be collected before the loading state
     * loads the next group. Group 0 also drops the two mode title images, and group 7 also drops
     * bg.
     */
    private void releaseImages(int kind) {
        switch (kind) {
            case 0:
                levelIcon = null;
                roleImage1 = null;
                readyImage = null;
                lifeBackground = null;
                lifeFill = null;
                blackImage = null;
                freezeOverlay = null;
                watermelonIcon = null;
                roleImage0 = null;
                stageBackground = null;
                fruitImages = null;
                scoreDigits = null;
                gameOverImage = null;
                levelClearImage = null;
                allClearImage = null;
                levelLabelImage = null;
                levelSuffixImage = null;
                levelDigits = null;
                failImage = null;
                newRecordImage = null;
                doubleImage = null;
                frenzyImage = null;
                slowImage = null;
                bonusImage = null;
                effectImage = null;
                timeModeImage = null;
                scoreModeImage = null;
                break;
            case 3:
                bg = null;
                gameMenuImages = null;
                return;
            case 7:
                scoreDigits = null;
                menuImages = null;
                option1Image = null;
                option2Image = null;
                arrowImage = null;
                titleImage = null;
                modeImages = null;
                modeImagesSelected = null;
                bg = null;
                titleBgImage = null;
                timeModeImage = null;
                scoreModeImage = null;
                return;
            case 10:
                bg = null;
                return;
            default:
                break;
        }
    }

    /**
     * Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the confirm image sits in the
     * bottom-left corner and the back image in the bottom-right. Elsewhere, 20 is TOP|LEFT and 17
     * is TOP|HCENTER.
     */
    private void drawSoftKeys(Graphics g, boolean showOk, boolean showBack) {
        g.setClip(0, 0, 240, 320);
        if (showOk) {
            g.drawImage(okImage, 0, 320, 36);
        }
        if (showBack) {
            g.drawImage(backImage, 240, 320, 40);
        }
    }

    // Each wave record is five comma separated numbers: kind, delay, speed, alternate chance, alternate kind.
    private void loadWaves(String path) {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader("".getClass().getResourceAsStream(path));
        } catch (Exception e) {
        }
        StringBuffer buffer = new StringBuffer();
        try {
            int read;
            while ((read = reader.read()) != -1) {
                buffer.append((char) read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String text = buffer.toString();
        int end = 0;
        int start = 0;
        int count = 0;
        // Parsing stops after the record whose closing comma is the last comma in the text.
        // Example: the record 3,40,20,10,13, gives kind 3, delay 40, speed 20, and a 10 in 100
        // chance of kind 13 instead.
        while (end != text.lastIndexOf(',')) {
            int comma1 = text.indexOf(',', start);
            int comma2 = text.indexOf(',', comma1 + 1);
            int comma3 = text.indexOf(',', comma2 + 1);
            int comma4 = text.indexOf(',', comma3 + 1);
            end = text.indexOf(',', comma4 + 1);
            waveKind[count] = Integer.parseInt(text.substring(start, comma1));
            waveDelay[count] = Integer.parseInt(text.substring(comma1 + 1, comma2));
            waveSpeed[count] = Integer.parseInt(text.substring(comma2 + 1, comma3));
            waveAltChance[count] = Integer.parseInt(text.substring(comma3 + 1, comma4));
            waveAltKind[count] = Integer.parseInt(text.substring(comma4 + 1, end));
            count++;
            // The next record begins three characters after the closing comma, so the comma and
            // the two characters that follow it are skipped.
            start = end + 3;
        }
        // The number of records parsed becomes the count of fruits still to come.
        fruitsLeft = count;
        buffer.delete(0, buffer.capacity());
    }

    /**
     * Puts a round back at its start for the current playMode and stageIndex. It clears the pause
     * clock, effects, score, lives and slots, sets a 120000 ms limit, reloads the wave list and
     * loads the intro sprite. rankRow -100 tells paintGame that the final score has not been
     * entered yet.
     */
    private void resetLevel() {
        rankRow = -100;
        pausedTotal = 0L;
        pauseStart = 0L;
        for (int i = 0; i < waveKind.length; i++) {
            waveKind[i] = 0;
            waveDelay[i] = 0;
            waveSpeed[i] = 0;
            waveAltChance[i] = 0;
            waveAltKind[i] = 0;
        }
        // Timed mode starts at a random entry from 0 to 400. If that entry's delay is 0, run
        // starts the list over at entry 0.
        if (playMode != 2) {
            waveIndex = 0;
        } else {
            waveIndex = randomInRange(0, 400);
        }
        readyBanner = true;
        doubleActive = false;
        freezeActive = false;
        frenzyActive = false;
        doubleTimer = 0;
        freezeTimer = 0;
        frenzyTimer = 0;
        levelCleared = false;
        timeLeft = 120000L;
        timeLimit = 120000L;
        lives = 3;
        gameEnded = false;
        score = 0;
        tickCount = 0;
        bombTimer = 0;
        bombHit = false;
        spawnSide = 0;
        frenzyActive = false;
        frenzyTimer = 0;
        doubleTimer = 0;
        doubleActive = false;
        introPlaying = true;
        roleTick = 0;
        roleFrame = 0;
        slashing = false;
        for (int i = 0; i < 7; i++) {
            fruitSlowTick[i] = 0;
            fruitFrame[i] = 0;
            burstFrame[i] = 0;
            fruitTick[i] = 0;
            burstTick[i] = 0;
            pieces[i][5] = 0;
            for (int j = 0; j < 6; j++) {
                fruits[i][j] = 0;
            }
        }
        if (playMode == 1) {
            loadWaves(new StringBuffer().append("/").append(stageIndex + 1).append(".txt").toString());
        } else if (playMode == 0) {
            loadWaves("/jifei.txt");
        } else {
            loadWaves("/jishi.txt");
        }
        // Starting one below the first delay makes the first fruit spawn on the first pass after
        // the intro.
        spawnTimer = waveDelay[waveIndex] - 1;
        roleImage1 = null;
        try {
            roleImage0 = Image.createImage("/role0.png");
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Frames are 106 px rows drawn at x 20. Frames 0 to 3 come from roleImage0; frames 4 and up
     * come from roleImage1, row frame - 4, shifted 39 px down.
     */
    private void drawRoleSprite(Graphics graphics, int x, int y, int frame) {
        graphics.setClip(20, y, 184, 106);
        if (frame <= 3) {
            graphics.drawImage(roleImage0, 20, y - 106 * frame, 20);
            return;
        }
        graphics.drawImage(roleImage1, 20, y - 106 * (frame - 4) + 39, 20);
    }

    /**
     * Clips to one frame of the kind's sheet and shifts the sheet up so that frame falls inside
     * the clip. Frames 5 and 6 are the two halves.
     */
    private void drawFruit(int kind, int frame, Graphics graphics, int x, int y) {
        graphics.setClip(x, y, fruitSizes[kind][0], fruitFrameHeights[kind]);
        graphics.drawImage(fruitImages[kind], x, y - fruitFrameHeights[kind] * frame, 20);
    }

    /**
     * Draws play and also runs the end-of-round flow for score and timed modes and for a cleared
     * stage. Drawing order: background, score, clock or life gauge, player, effect banners, fruits
     * and pieces, end screens, and the ready banner on top.
     */
    private void paintGame(Graphics g) {
        g.drawImage(stageBackground, 0, 0, 20);
        g.drawImage(watermelonIcon, 201, 0, 20);
        if (score < 0) {
            score = 0;
        }
        drawNumber(g, new StringBuffer().append("").append(score).toString(), scoreDigits, 209, 40);
        if (playMode == 1) {
            g.drawImage(levelIcon, 1, 239, 20);
            drawNumber(g, new StringBuffer().append("").append(fruitsLeft).toString(), scoreDigits, 4, 272);
        }
        if (playMode == 2) {
            // The clock is recomputed only while the round runs and freeze is off. Example: with a
            // limit of 120000, 10000 ms since the start and 3000 ms of closed pauses, timeLeft is
            // 113000.
            if (!introPlaying && timeLeft > 0L && !freezeActive) {
                timeLeft = timeLimit - (System.currentTimeMillis() - roundStartTime - pausedTotal);
            }
            if (timeLeft < 0L) {
                timeLeft = 0L;
            }
            // Example: 83456 ms gives 1 minute, 23 seconds, and (83456 - 60000 - 23000) / 10 = 45
            // hundredths.
            long minutes = timeLeft / 1000L / 60L;
            long seconds = timeLeft / 1000L % 60L;
            long hundredths = (timeLeft - minutes * 1000L * 60L - seconds * 1000L) / 10L;
            drawNumber(g, new StringBuffer().append("").append(minutes).toString(), digitSheet, 220, 220);
            int digitHeight = digitSheet.getHeight() / 10;
            g.setColor(-1);
            // The clock runs down the right edge: minutes, then the colon one digit row lower, or
            // two rows lower when minutes have two digits, then seconds padded to two digits, the
            // dot, and hundredths.
            int y = digitHeight + 220 + 1;
            if (minutes > 9L) {
                y = 220 + (digitHeight << 1) + 1;
            }
            g.drawImage(colonImage, 220, y, 20);
            y += colonImage.getHeight() + 1;
            if (seconds > 9L) {
                drawNumber(g, new StringBuffer().append("").append(seconds).toString(), digitSheet, 220, y);
            } else {
                drawNumber(g, new StringBuffer().append("0").append(seconds).toString(), digitSheet, 220, y);
            }
            y += digitHeight << 1;
            g.drawImage(dotImage, 220, y, 20);
            y += dotImage.getHeight() + 1;
            if (hundredths > 9L) {
                drawNumber(g, new StringBuffer().append("").append(hundredths).toString(), digitSheet, 220, y);
            } else {
                drawNumber(g, new StringBuffer().append("0").append(hundredths).toString(), digitSheet, 220, y);
            }
        } else {
            g.drawImage(lifeBackground, 200, 229, 20);
            // The fill covers the part of the gauge for lost lives: clip heights 0, 23, 54 and 91
            // for 3, 2, 1 and 0 lives. Below 0 no case matches, and the full-screen clip left by
            // drawNumber shows the whole fill.
            switch (lives) {
                case 0:
                    g.setClip(200, 229, 38, 91);
                    break;
                case 1:
                    g.setClip(200, 229, 38, 54);
                    break;
                case 2:
                    g.setClip(200, 229, 38, 23);
                    break;
                case 3:
                    g.setClip(200, 229, 38, 0);
                    break;
                default:
                    break;
            }
            g.drawImage(lifeFill, 200, 229, 20);
        }
        g.setClip(0, 0, 240, 320);
        // During the blackout, blackImage replaces the player at the same stage-dependent height.
        if (bombHit) {
            switch (stageIndex) {
                case 0:
                    g.drawImage(blackImage, 22, roleY + 30, 20);
                    break;
                case 1:
                    g.drawImage(blackImage, 22, 199, 20);
                    break;
                case 2:
                case 3:
                case 4:
                    g.drawImage(blackImage, 22, 122, 20);
                    break;
                default:
                    break;
            }
        } else {
            switch (stageIndex) {
                case 0:
                    drawRoleSprite(g, 20, roleY, roleFrame);
                    break;
                case 1:
                    drawRoleSprite(g, 20, 169, roleFrame);
                    break;
                case 2:
                case 3:
                case 4:
                    drawRoleSprite(g, 20, 92, roleFrame);
                    break;
                default:
                    break;
            }
        }
        // Each banner drops 8 px per paint until its top passes the centre line, 160 - height / 2.
        // It waits there 20 paints, then drops on until it reaches y 320. Double also dims the
        // screen with the overlay, and freeze draws freezeOverlay.
        if (doubleActive) {
            g.setClip(0, 0, 240, 320);
            OverlayRenderer.render(g, overlayColor, 0, 0, 240, 320);
            if (doubleBannerY > 160 - doubleBannerHeight / 2) {
                doubleBannerWait++;
                if (doubleBannerWait > 20 && doubleBannerY < 320) {
                    doubleBannerY += 8;
                }
            } else {
                doubleBannerY += 8;
            }
            g.drawImage(bonusImage, 20, doubleBannerY, 17);
            g.drawImage(doubleImage, 20, doubleBannerY + bonusImage.getHeight(), 17);
            g.drawImage(effectImage, 20, doubleBannerY + bonusImage.getHeight() + doubleImage.getHeight(), 17);
        }
        if (frenzyActive) {
            g.setClip(0, 0, 240, 320);
            if (frenzyBannerY > 160 - frenzyBannerHeight / 2) {
                frenzyBannerWait++;
                if (frenzyBannerWait > 20 && frenzyBannerY < 320) {
                    frenzyBannerY += 8;
                }
            } else {
                frenzyBannerY += 8;
            }
            g.drawImage(bonusImage, 20, frenzyBannerY, 17);
            g.drawImage(frenzyImage, 20, frenzyBannerY + bonusImage.getHeight(), 17);
            g.drawImage(effectImage, 20, frenzyBannerY + bonusImage.getHeight() + frenzyImage.getHeight(), 17);
        }
        if (freezeActive) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(freezeOverlay, 0, 0, 0);
            if (freezeBannerY > 160 - freezeBannerHeight / 2) {
                freezeBannerWait++;
                if (freezeBannerWait > 20 && freezeBannerY < 320) {
                    freezeBannerY += 8;
                }
            } else {
                freezeBannerY += 8;
            }
            g.drawImage(bonusImage, 20, freezeBannerY, 17);
            g.drawImage(slowImage, 20, freezeBannerY + bonusImage.getHeight(), 17);
            g.drawImage(effectImage, 20, freezeBannerY + bonusImage.getHeight() + slowImage.getHeight(), 17);
        }
        // Whole fruits loop through frames 0 to 4, one frame every animDelay paints. The bomb
        // takes each frame's position from bombFrameOffsets and its height from bombFrameHeights.
        for (int i = 0; i < 7; i++) {
            if (fruits[i][3] == 1) {
                if (fruits[i][2] == 13) {
                    int kind = fruits[i][2];
                    int frame = fruitFrame[i];
                    g.setClip(fruits[i][0], fruits[i][1], fruitSizes[kind][0], bombFrameHeights[frame]);
                    g.drawImage(fruitImages[kind], fruits[i][0], fruits[i][1] - bombFrameOffsets[frame], 20);
                    fruitTick[i]++;
                    if (fruitTick[i] >= animDelay) {
                        fruitTick[i] = 0;
                        if (fruitFrame[i] == 4) {
                            fruitFrame[i] = 0;
                        } else {
                            fruitFrame[i]++;
                        }
                    }
                } else {
                    drawFruit(fruits[i][2], fruitFrame[i], g, fruits[i][0], fruits[i][1]);
                    fruitTick[i]++;
                    if (fruitTick[i] >= animDelay) {
                        fruitTick[i] = 0;
                        if (fruitFrame[i] == 4) {
                            fruitFrame[i] = 0;
                        } else {
                            fruitFrame[i]++;
                        }
                    }
                }
            }
            // Flying halves are drawn from frames 5 and 6 of the cut kind.
            if (pieces[i][5] == 1) {
                drawFruit(pieces[i][4], 5, g, pieces[i][0], pieces[i][1]);
                drawFruit(pieces[i][4], 6, g, pieces[i][2], pieces[i][3]);
            } else if (pieces[i][5] == 2) {
                int kind = pieces[i][4];
                int x = pieces[i][0];
                int y = pieces[i][1];
                int frame = burstFrame[i];
                if (frame == 8) {
                    g.setClip(x, y, 120, 90);
                    g.drawImage(fruitImages[kind], x, y - 301 - 80 * (frame - 5), 20);
                } else if (frame == 9) {
                    g.setClip(x, y, 120, 90);
                    g.drawImage(fruitImages[kind], x, y - 633, 20);
                } else {
                    g.setClip(x, y, 120, 78);
                    g.drawImage(fruitImages[kind], x, y - 301 - 80 * (frame - 5), 20);
                }
                burstTick[i]++;
                if (burstTick[i] >= animDelay) {
                    burstTick[i] = 0;
                    if (burstFrame[i] == 9) {
                        pieces[i][5] = 0;
                        burstFrame[i] = 5;
                    } else {
                        burstFrame[i]++;
                    }
                }
            }
        }
        // Score mode ends on a bomb hit. Level mode shows the game-over image while run counts
        // down to its exit.
        if (playMode != 2) {
            if (playMode != 1 && bombHit) {
                gameEnded = true;
            }
            if (lives <= 0 && playMode == 1) {
                slashing = false;
                roleFrame = 4;
                try {
                    if (gameOverImage == null) {
                        gameOverImage = Image.createImage("/gameOver.png");
                    }
                } catch (Exception e) {
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(gameOverImage, 120, 160, 3);
            } else if (gameEnded || lives <= 0) {
                slashing = false;
                roleFrame = 4;
                g.setClip(0, 0, 240, 320);
                // rankRow is -100 only until the first end paint, so the score enters the table
                // once. After 60 paints, a score that made no row returns to the main menu, and a
                // new record opens the ranking with that row in name editing.
                if (rankRow == -100) {
                    rankRow = insertScoreRecord(score);
                }
                tickCount++;
                if (rankRow == -1) {
                    try {
                        if (failImage == null) {
                            failImage = Image.createImage("/tzFail.png");
                        }
                    } catch (Exception e) {
                    }
                    g.drawImage(failImage, 120, 160, 3);
                    if (tickCount > 60) {
                        tickCount = 0;
                        switchScene(0, 7);
                    }
                } else {
                    try {
                        if (newRecordImage == null) {
                            newRecordImage = Image.createImage("/newJL.png");
                        }
                    } catch (Exception e) {
                    }
                    g.drawImage(newRecordImage, 120, 160, 3);
                    if (tickCount > 60) {
                        tickCount = 0;
                        editingName = true;
                        rankTab = 0;
                        stageBackground = null;
                        try {
                            if (bg == null) {
                                bg = Image.createImage("/bg.png");
                            }
                            timeModeImage = Image.createImage("/jsMode.png");
                            scoreModeImage = Image.createImage("/jfMode.png");
                        } catch (Exception e) {
                        }
                        gameMode = 23;
                    }
                }
            }
        }
        // Stage cleared: after 60 paints, stage 4, the last of five, ends the run, clears the saved
        // progress and returns to mode select. Earlier stages advance, save the new stage as
        // savedStage and show the next stage intro.
        if (playMode == 1 && levelCleared) {
            g.setClip(0, 0, 240, 320);
            if (stageIndex == 4) {
                try {
                    allClearImage = Image.createImage("/tongGuan.png");
                } catch (Exception e) {
                }
                g.drawImage(allClearImage, 120, 320 - allClearImage.getHeight() >> 1, 17);
            } else {
                try {
                    if (levelClearImage == null) {
                        levelClearImage = Image.createImage("/guoGuan.png");
                    }
                } catch (Exception e) {
                }
                g.drawImage(levelClearImage, 120, 320 - levelClearImage.getHeight() >> 1, 17);
            }
            tickCount++;
            slashing = false;
            roleFrame = 4;
            if (tickCount > 60) {
                if (stageIndex == 4) {
                    switchScene(0, 30);
                    stageIndex = -1;
                    saveEmpty = true;
                    savedStage = 0;
                    saveProgress();
                } else {
                    stageIndex++;
                    try {
                        stageBackground = null;
                        stageBackground = Image.createImage(new StringBuffer().append("/bj").append(stageIndex + 1).append(".png")
                                .toString());
                    } catch (Exception e) {
                    }
                    savedStage = stageIndex;
                    saveProgress();
                    gameMode = 43;
                }
                tickCount = 0;
            }
        }
        // tickCount is 0 only on the first end paint, because resetLevel zeroes it and this block
        // counts it up, so the time-mode score enters its table once.
        if (playMode == 2 && timeLeft <= 0L) {
            slashing = false;
            roleFrame = 4;
            g.setClip(0, 0, 240, 320);
            if (tickCount == 0) {
                rankRow = insertTimedRecord(score);
            }
            tickCount++;
            if (rankRow == -1) {
                try {
                    if (failImage == null) {
                        failImage = Image.createImage("/tzFail.png");
                    }
                } catch (Exception e) {
                }
                g.drawImage(failImage, 120, 160, 3);
                if (tickCount > 60) {
                    tickCount = 0;
                    switchScene(0, 7);
                }
            } else {
                try {
                    if (newRecordImage == null) {
                        newRecordImage = Image.createImage("/newJL.png");
                    }
                } catch (Exception e) {
                }
                g.drawImage(newRecordImage, 120, 160, 3);
                if (tickCount > 60) {
                    tickCount = 0;
                    editingName = true;
                    rankTab = 1;
                    stageBackground = null;
                    try {
                        if (bg == null) {
                            bg = Image.createImage("/bg.png");
                        }
                        timeModeImage = Image.createImage("/jsMode.png");
                        scoreModeImage = Image.createImage("/jfMode.png");
                    } catch (Exception e) {
                    }
                    gameMode = 23;
                }
            }
        }
        // The ready banner is drawn in three clipped steps over roleTick 21 to 64, 15 paints each,
        // with the image moving up between steps. It then resets roleTick for the player
        // animation.
        if (readyBanner) {
            roleTick++;
            if (roleTick > 20) {
                if (roleTick < 35) {
                    g.setClip(0, 142, 240, 45);
                    g.drawImage(readyImage, 120, 142, 17);
                    return;
                }
                if (roleTick < 50) {
                    g.setClip(0, 142, 240, 44);
                    g.drawImage(readyImage, 120, 97, 17);
                    return;
                }
                if (roleTick < 65) {
                    g.setClip(0, 142, 240, 100);
                    g.drawImage(readyImage, 120, 53, 17);
                    return;
                }
                roleTick = 0;
                readyBanner = false;
            }
        }
    }

    // Draws a digit string vertically from a sheet holding the ten digits stacked top to bottom.
    private static void drawNumber(Graphics graphics, String digits, Image sheet, int x, int y) {
        int digitHeight = sheet.getHeight() / 10;
        int width = sheet.getWidth();
        for (int i = 0; i < digits.length(); i++) {
            // Each character minus 48, the code of '0', gives its digit. The sheet is shifted so
            // that row digit lands in cell i: for a 7 in cell 0, the sheet is drawn 7 rows up.
            int digit = digits.charAt(i) - 48;
            graphics.setClip(x, y + i * digitHeight, width, digitHeight);
            graphics.drawImage(sheet, x, y + (i - digit) * digitHeight, 0);
        }
        graphics.setClip(0, 0, 240, 320);
    }
}
