/*
 * A dating-sim game screen: a full-screen canvas that draws every screen, handles every key and
 * runs a 100 ms game loop in run. The int field state picks what paint, keyPressed and run do.
 * Every change of screen sets state 10, and the loop then releases the assets of leavingState and
 * loads those of enteringState before switching. Inside the scene state, flags for dialog, stats
 * panel, calendar, choice menu and bubble stack as overlays that paint and handleSceneKey check in
 * the same order. Player stats, the three Girl objects, the calendar counters, storyStep and the
 * date plan are shared by all handlers, and saveGame and the menu's load item move them through
 * one record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * run serves as the game loop thread body, and commandAction receives the OK and back commands of
 * the name form built in loadMenuAssets.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    private LoveMidlet midlet;
    /**
     * Set to null by run after its loop ends.
     */
    Thread gameThread;
    /**
     * Checked at the top of each loop pass in run. Once true, the loop ends and the MIDlet is
     * destroyed. It is set by the quit keys on the cover and by menu item 6.
     */
    private boolean quitRequested = false;
    private GameScene puzzle;
    /**
     * Set by startMiniGame and passed to the GameScene constructor when the transition step enters
     * state 80.
     */
    private int miniGameType = 0;
    /**
     * Screen codes: 5 cover or intro, 10 transition, 20 stage picture, 30 scene, 40 game over
     * text, 50 win animation, 55 timed wait, 60 menu, 70 pause, 80 mini-game. paint, keyPressed,
     * keyReleased and run each switch on it.
     */
    private int state;
    /**
     * Read only by the state-10 step in run, which releases the assets that belong to this code.
     */
    private int leavingState;
    /**
     * Read only by the state-10 step in run, which loads the assets for this code and then sets
     * state to it.
     */
    private int enteringState;
    /**
     * Sub-screen of the menu: 0 the item list, 1 the sound toggle, 2 the help pages, 3 the
     * publisher page.
     */
    private int menuState;
    /**
     * Highlighted row 0..6 of the main menu. Row 0 can be reached only when fullMenu is true, and
     * handleMenuKey wraps within that range.
     */
    private int menuItem;
    private Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Help text wrapped to 220 px. It is built in loadMenuAssets and released when the menu is
     * left.
     */
    private String[] helpLines;
    private int helpPageCount;
    /**
     * Row spacing for help, dialog, bubble and choice text. It is fixed when the canvas is built,
     * from the small font's height plus 2.
     */
    private final int lineHeight = smallFont.getHeight() + 2;
    private Image coverImage;
    private Image backImage;
    private Image confirmImage;
    private Image[] menuImages;
    private Image stageImage;
    private Image dialogImage;
    private Image dayImage;
    private Image dateImage;
    private Image leftPart;
    private Image upPart;
    private Image dayNumImage;
    private Image dayNumRedImage;
    private Image monthNumImage;
    private Image ziImage;
    private int helpPage = 0;
    private Random random;
    /**
     * Reused counter: the cover cycles it from 0 to 60, the game-over state counts it to 40 and
     * state 55 counts it to 50. loadMenuAssets resets it.
     */
    private int timer;
    /**
     * Bumped with a repaint between load and release steps, so the loading screen cycles its dots
     * through loadProgress % 4. The transition step resets it to 0.
     */
    private int loadProgress;
    /**
     * True when the menu is entered from the scene. It adds row 0, which returns to the scene, and
     * makes that row the first highlight. startStage, game over and the win screen clear it.
     */
    private boolean fullMenu = false;
    /**
     * Set by startStage for a change of stage inside the scene. When true, leaving state 30 drops
     * only the stage-specific images, and loadSceneAssets takes its short path, which also starts
     * a date when the player arrives at its place.
     */
    private boolean needsLoad = false;
    /**
     * Toggled in menu sub-screen 1. playMusic does nothing while it is false, and hideNotify stops
     * music only while it is true.
     */
    private boolean musicOn = true;
    private Player player;
    private Form nameForm;
    private TextField nameField;
    private TextField monthField;
    private TextField dayField;
    private Command okCommand;
    private Command backCommand;
    /**
     * Open only inside saveGame and the menu's load item, and set to null after both.
     */
    private RecordStore recordStore;
    public PetStats stats;
    public Girl[] girls;
    /**
     * A calendar counter. advanceDate adds one to it per day and resets it to 1 when it passes the
     * length that the day field selects, so it counts days within a month.
     */
    private int month = 1;
    /**
     * A calendar counter. advanceDate adds one to it when month rolls over, and past 12 the year
     * ends. It also picks the date picture and the exam check (value 12).
     */
    private int day = 9;
    /**
     * 0..6 and wraps from 6 to 0. drawDate shows 0 and 6 in red, weekday 0 is the date day, and
     * weekdays 1..5 choose the exam subject.
     */
    private int weekday = 1;
    /**
     * Scene place: 0..6 and 9..16 are places with their own actor lists, and 17 and 18 are two
     * maps whose actors move to other stages. The value also names the stage picture resource.
     */
    private int stage;
    /**
     * Actor codes for the current stage, set by setActorIndices. Each code indexes placeNames for
     * its label and, off the maps, orderImages for its icon, and selectAction switches on it.
     */
    private int[] actorIndices;
    /**
     * Icons for actor codes 0..18, loaded only by the full scene load. drawSelectionBar uses them
     * only off the maps, where every code is 16 or less.
     */
    private Image[] orderImages;
    /**
     * Labels indexed by actor code 0..36. Date places are read at placeIndex + 20, so placeIndex
     * 9..14 reads entries 29..34, the same labels as the map actors that lead to stages 9..14.
     */
    public final String[] placeNames = new String[] { "\u81ea\u4e60", "\u8bfb\u4e66", "\u5b9e\u9a8c", "\u4e0a\u673a", "\u7ed8\u753b",
            "\u953b\u70bc", "\u793e\u56e2", "\u7ea6\u4f1a", "\u8003\u8bd5", "\u6253\u5de5", "\u6253\u5de5",
            "\u72b6\u6001", "\u7535\u8bdd", "\u804a\u5929", "\u65e5\u5386", "\u4f11\u606f", "\u79bb\u5f00",
            "\u8bb0\u5f55", "\u8d2d\u4e70", "\u5bbf\u820d", "\u6559\u5b66\u697c", "\u56fe\u4e66\u9986",
            "\u5b9e\u9a8c\u5ba4", "\u7535\u8111\u5ba4", "\u7ed8\u753b\u5ba4", "\u4f53\u80b2\u573a",
            "\u793e\u56e2\u5ba4", "\u6821\u95e8", "\u56de\u5b66\u6821", "\u793c\u54c1\u5e97", "\u7535\u5f71\u9662",
            "\u6e38\u4e50\u573a", "\u516c\u56ed", "\u7f8e\u672f\u9986", "\u4f53\u80b2\u9986", "\u5feb\u9012\u5e97",
            "\u8f6f\u4ef6\u516c\u53f8" };
    /**
     * Cursor offsets for the 8 actors of stage 17, in the same order as that stage's actorIndices.
     * drawSelectionBar adds 32 and 45 to each pair.
     */
    private final int[][] selectRectOffsets = new int[][] { { 67, 30 }, { 137, 30 }, { 20, 47 }, { 65, 72 }, { 24, 93 }, { 65, 115 }, { 112, 125 }, { 20, 198 } };
    /**
     * Cursor offsets for the 9 actors of stage 18, in the same order as that stage's actorIndices.
     */
    private final int[][] selectRoleOffsets = new int[][] { { 164, 40 }, { 115, 40 }, { 64, 32 }, { 65, 70 }, { 28, 90 }, { 72, 115 }, { 20, 137 }, { 105, 180 }, { 152, 152 } };
    /**
     * False while an action animation plays. Scene keys are ignored then, and run sets it back to
     * true and applies the action when spriteAnim reports the animation finished.
     */
    private boolean idle = true;
    private SpriteSheet spriteAnim;
    private SpriteSheet loveAnim;
    /**
     * Animation played by spriteAnim once idle is false. selectAction sets it from the actor code,
     * or from the weekday for the exam actor.
     */
    public int animationIndex = 0;
    /**
     * Position in actorIndices. startStage resets it to 0 and the left and right keys wrap it.
     */
    private int selectIndex = 0;
    private Image winImage;
    private Image selectImage;
    private Image angleImage;
    private String bubbleText;
    private int bubbleWidth;
    private int bubbleHeight;
    private boolean bubbleVisible = false;
    /**
     * 1 for a message closed by any confirm key, 2 for a yes/no question whose answer advances the
     * date. It is also the number of text lines in the bubble's height.
     */
    private int bubbleType;
    /**
     * True when the first of the two answers is highlighted. showBubble resets it to true.
     */
    private boolean bubbleYesSelected;
    /**
     * Dialogue script shared by all events. Handlers fill its lines or call one of its load
     * methods and then call advance. closeDialogPage continues the script by raising lineIndex and
     * calling advance again while dialogEnds is false.
     */
    private DialogueScript eventScene;
    /**
     * Index of the first of the two wrapped lines shown. closeDialogPage moves it forward by 2.
     */
    private int dialogLine;
    private String[] dialogLines;
    private boolean dialogVisible;
    private boolean showingInfo;
    private boolean showingCalendar;
    private Image speakerImage;
    private int dialogY;
    /**
     * When true, closing the last page of the current text ends the dialog and runs the follow-up
     * checks in closeDialogPage. When false, the script moves to its next line instead.
     */
    private boolean dialogEnds;
    /**
     * 1..3 for the girl a date is arranged with, 0 for none. Girl arrays are read at girlIndex -
     * 1.
     */
    private int girlIndex;
    /**
     * 9..14 for the arranged date's place, which is also the stage number of that place, 0 for
     * none.
     */
    private int placeIndex;
    /**
     * Date progress read by closeDialogPage: 1 after the arrival dialog, 2 when a reply menu is
     * due, 4 when the closing dialog ends the date, 0 with no date under way.
     */
    public int eventStage = 0;
    /**
     * 1..3 for a girl's quiz after her greeting, 4 for an exam question, 0 for none. It selects
     * the QuizData tables and how the answer is judged.
     */
    private int actionType = 0;
    /**
     * True between loading a question dialog and showing its answers. closeDialogPage shows the
     * answer menu and clears it when that dialog closes.
     */
    private boolean actionPending = false;
    /**
     * Random row 0..14 of the QuizData tables for the current question.
     */
    private int actionTarget = 0;
    /**
     * Talk menu text rebuilt on each stage load by buildTalkMenu, so its random picks stay the
     * same until the next load.
     */
    private String talkMenuText;
    /**
     * Index into choiceLines. Row 0 is the title, so options start at 1 and the up and down keys
     * wrap between 1 and the last row.
     */
    public int selectedOption = 0;
    private String[] choiceLines;
    private int choiceHeight;
    private int choiceY;
    private boolean choicesVisible;
    /**
     * Which menu is shown: 1 talk, 2 what to ask, 3 whom to ask about, 4 whom to phone, 5 date
     * place, 6 quiz answer, 7 reply during a date. confirmChoice switches on it.
     */
    private int choiceType;
    /**
     * Carries a pick from one menu into the next: menu 2 stores its option (1 chooses the attitude
     * answer), and menu 4 stores the girl number 1..3 for menu 5. Both readers reset it to 0.
     */
    private int choiceFlag = 0;
    /**
     * False while the black bars of a fade are moving. Scene keys are ignored until it is true.
     */
    private boolean fadeDone;
    /**
     * True for bars opening from full cover (offset 160 down to 0), false for bars closing after
     * startStage (0 up to 160).
     */
    private boolean fadingIn;
    /**
     * Height in pixels of each black bar, top and bottom. At 160 they meet in the middle of the
     * 320-px screen.
     */
    private int fadeOffset;
    public boolean gameWon = false;
    private boolean yearOver = false;
    private boolean examWeek = false;
    private boolean examDone = false;
    /**
     * Grade per subject, 0..4, indexed by weekday - 1 in updateScore. Each value indexes
     * gradeLetters.
     */
    private int[] examScores = new int[] { 0, 0, 0, 0, 0 };
    /**
     * Five letters so that score 4 (base 3 plus a right answer) is valid. Scores 3 and 4 both
     * print the same letter.
     */
    private final String[] gradeLetters = new String[] { "D", "C", "B", "A", "A" };
    /**
     * While intro.loaded is true, paint draws its pages and keyPressed sends every key to it.
     */
    private GameConfig intro;

    /**
     * Leaves the cover (leavingState 5) for the menu (enteringState 60).
     */
    public final void resetTimers() {
        this.leavingState = 5;
        this.state = 10;
        this.enteringState = 60;
        // The cover image is cleared here and again when the transition step handles leavingState
        // 5.
        this.coverImage = null;
    }

    /**
     * The angle, left and upper frame images are loaded once here and are never released by the
     * transition step, because drawFrame and drawBackground use them on every screen. Stats and
     * the girls are built before the dialogue script, and the canvas starts on the cover in state
     * 5.
     */
    public GameCanvas(final LoveMidlet midlet) {
        this.midlet = midlet;
        // paint lays everything out in a 240x320 area and fills any larger full-screen area to the
        // right and below with grey.
        this.setFullScreenMode(true);
        this.fadeDone = false;
        this.random = new Random();
        this.stats = new PetStats(this);
        this.girls = new Girl[3];
        this.girls[0] = new Girl(this, 0);
        this.girls[1] = new Girl(this, 1);
        this.girls[2] = new Girl(this, 2);
        this.eventScene = new DialogueScript(this);
        this.angleImage = ImageUtil.loadImage("/angle.png");
        this.leftPart = ImageUtil.loadImage("/lpart.png");
        this.upPart = ImageUtil.loadImage("/upart.png");
        this.state = 5;
        this.leavingState = 0;
        this.enteringState = 0;
        this.timer = 0;
        this.loadProgress = 0;
        this.coverImage = ImageUtil.loadImage("/cover.png");
        this.intro = new GameConfig(this.midlet, this);
    }

    /**
     * When the canvas is hidden, a running scene becomes the pause screen, so the player resumes
     * by key, and a mini-game is held through puzzle.done until showNotify clears it.
     */
    protected final void hideNotify() {
        if (this.state == 30) {
            this.state = 70;
        } else if (this.state == 80) {
            this.puzzle.done = true;
        }
        if (this.musicOn) {
            this.stopMusic();
        }
    }

    protected final void showNotify() {
        // Music is not restarted on the pause screen. The pause key handler starts it again when
        // the scene resumes.
        if (this.state != 70 && this.musicOn) {
            this.playMusic();
        }
        if (this.state == 80) {
            this.puzzle.done = false;
        }
    }

    /**
     * Builds everything the menu needs. It runs each time the menu is entered because leaving the
     * menu nulls all of these fields. Each repaint after a loadProgress bump moves the loading
     * dots.
     */
    private void loadMenuAssets() {
        this.timer = 0;
        this.menuImages = new Image[2];
        for (int i = 0; i < this.menuImages.length; i++) {
            this.menuImages[i] = ImageUtil.loadImage(new StringBuffer().append("/menu").append(i).append(".png").toString());
            this.loadProgress++;
            this.repaint();
        }
        this.confirmImage = ImageUtil.loadImage("/confirm.png");
        this.backImage = ImageUtil.loadImage("/back.png");
        this.loadProgress++;
        this.repaint();
        // The name field accepts up to 6 characters, and the month and day fields accept up to 2
        // digits. commandAction checks their values.
        this.nameForm = new Form("\u8bf7\u8f93\u5165\u4e3b\u89d2\u4fe1\u606f");
        this.nameField = new TextField("\u8bf7\u8f93\u5165\u4e3b\u89d2\u540d\u5b57", "", 6, TextField.ANY);
        this.monthField = new TextField("\u6708", "1", 2, TextField.NUMERIC);
        this.dayField = new TextField("\u65e5", "1", 2, TextField.NUMERIC);
        this.okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
        this.backCommand = new Command("\u8fd4\u56de", Command.CANCEL, 1);
        this.loadProgress++;
        this.repaint();
        this.nameForm.append(this.nameField);
        this.nameForm.append(this.monthField);
        this.nameForm.append(this.dayField);
        this.nameForm.addCommand(this.okCommand);
        this.nameForm.addCommand(this.backCommand);
        this.nameForm.setCommandListener(this);
        this.loadProgress++;
        this.repaint();
        // help.bin holds one modified-UTF-8 string, read with readUTF and then wrapped into lines.
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/help.bin"));
        try {
            final String utf = dataInputStream.readUTF();
            dataInputStream.close();
            this.helpLines = ImageUtil.wrapText(this.smallFont, utf, 220);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.helpPageCount = this.helpLines.length / 8;
        this.helpPage = 0;
    }

    /**
     * Prepares the scene. With needsLoad true (a stage change inside the scene) it reloads only
     * the stage-specific images and handles date arrival. Otherwise it loads every scene asset.
     * Both paths recreate the music player, because leaving state 30 closes it.
     */
    private void loadSceneAssets() {
        // setLoopCount(-1) makes the MIDI loop without end. playMusic starts it only once the
        // player is PREFETCHED.
        final InputStream resourceAsStream = this.getClass().getResourceAsStream("/bg.mid");
        try {
            this.player = Manager.createPlayer(resourceAsStream, "audio/midi");
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(-1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (this.needsLoad) {
            // Runs before setActorIndices so that an exam week starting today already gives stage
            // 0 its exam-only actor list.
            this.checkExam();
            if (this.stage == 17 || this.stage == 18) {
                this.selectImage = ImageUtil.loadImage("/selectrole.png");
            } else {
                this.selectImage = ImageUtil.loadImage("/selectrect.png");
            }
            this.stageImage = ImageUtil.loadImage(new StringBuffer().append("/stage").append(this.stage).append(".png").toString());
            this.dayImage = ImageUtil.loadImage("/day.png");
            this.dateImage = ImageUtil.loadImage(new StringBuffer().append("/date").append(this.day).append(".png").toString());
            this.needsLoad = false;
            this.setActorIndices();
            this.buildTalkMenu();
            // Tutorial steps 0..4 and ending steps 11..13 fire here. Steps 5..10 fire nothing.
            if (this.stats.storyStep < 5 || this.stats.storyStep > 10) {
                this.triggerEvent();
            }
            // a date was arranged for today
            if (this.weekday == 0 && this.placeIndex != 0) {
                // A date is pending on weekday 0, but the player is not at its place. On stage 0 a
                // reminder naming the girl and the place is shown, and no date starts on any
                // stage.
                if (this.placeIndex != this.stage) {
                    if (this.stage == 0) {
                        final StringBuffer sb = new StringBuffer();
                        sb.append("\u4eca\u5929\u7ea6\u4e86");
                        sb.append(this.girls[this.girlIndex - 1].name);
                        sb.append("\u53bb");
                        sb.append(this.placeNames[this.placeIndex + 20]);
                        sb.append("\uff0c\u53ef\u4e0d\u80fd\u5fd8\u8bb0\u554a\uff01");
                        this.showDialog(sb.toString(), true);
                    }
                    return;
                }
                // The player has arrived at the date's place, since placeIndex equals the stage
                // number. A short arrival script is chosen by girl.
                switch (this.girlIndex - 1) {
                case 0:
                    this.eventScene.lines = new String[] { "\u73a9\u5bb6\uff1a\u65f6\u95f4\u521a\u597d\uff0c\u5979\u597d\u8c61\u8fd8\u6ca1\u6765\uff0c\u7b49\u4e00\u4f1a\u5427\u3002",
                            "\u6797\u6653\u96e8\uff1a\u4e0d\u597d\u610f\u601d\uff0c\u6211\u6765\u665a\u4e86\u3002",
                            "\u73a9\u5bb6\uff1a\u6ca1\u5173\u7cfb\u7684\uff0c\u6211\u4e5f\u521a\u6765\u4e00\u4f1a\u513f\u3002",
                            "\u6797\u6653\u96e8\uff1a\u90a3\u6211\u4eec\u8fdb\u53bb\u5427\u3002" };
                    break;
                case 1:
                    this.eventScene.lines = new String[] { "\u73a9\u5bb6\uff1a\u65f6\u95f4\u521a\u597d\uff0c\u5979\u597d\u8c61\u8fd8\u6ca1\u6765\uff0c\u7b49\u4e00\u4f1a\u5427\u3002",
                            "\u590f\u6b23\uff1a\u4e0d\u597d\u610f\u601d\uff0c\u6211\u6765\u665a\u4e86\u3002",
                            "\u73a9\u5bb6\uff1a\u6ca1\u5173\u7cfb\u7684\uff0c\u6211\u4e5f\u521a\u6765\u4e00\u4f1a\u513f\u3002",
                            "\u590f\u6b23\uff1a\u90a3\u6211\u4eec\u8fdb\u53bb\u5427\u3002" };
                    break;
                case 2:
                    this.eventScene.lines = new String[] { "\u73a9\u5bb6\uff1a\u65f6\u95f4\u521a\u597d\uff0c\u5979\u597d\u8c61\u8fd8\u6ca1\u6765\uff0c\u7b49\u4e00\u4f1a\u5427\u3002",
                            "\u4e8e\u8431\uff1a\u4e0d\u597d\u610f\u601d\uff0c\u6211\u6765\u665a\u4e86\u3002",
                            "\u73a9\u5bb6\uff1a\u6ca1\u5173\u7cfb\u7684\uff0c\u6211\u4e5f\u521a\u6765\u4e00\u4f1a\u513f\u3002",
                            "\u4e8e\u8431\uff1a\u90a3\u6211\u4eec\u8fdb\u53bb\u5427\u3002" };
                    break;
                default:
                    break;
                }
                this.eventScene.advance();
                // eventStage 1 makes closeDialogPage check money and energy when the arrival
                // dialog closes.
                this.eventStage = 1;
            }
        } else {
            this.checkExam();
            // 19 icons, one per actor code 0..18.
            this.orderImages = new Image[19];
            for (int i = 0; i < this.orderImages.length; i++) {
                this.orderImages[i] = ImageUtil.loadImage(new StringBuffer().append("/order").append(i).append(".png").toString());
                this.loadProgress++;
                this.repaint();
            }
            if (this.stage == 17 || this.stage == 18) {
                this.selectImage = ImageUtil.loadImage("/selectrole.png");
            } else {
                this.selectImage = ImageUtil.loadImage("/selectrect.png");
            }
            this.dayImage = ImageUtil.loadImage("/day.png");
            this.dateImage = ImageUtil.loadImage(new StringBuffer().append("/date").append(this.day).append(".png").toString());
            this.loadProgress++;
            this.repaint();
            this.dayNumImage = ImageUtil.loadImage("/daynum.png");
            this.dayNumRedImage = ImageUtil.loadImage("/daynumred.png");
            this.monthNumImage = ImageUtil.loadImage("/monthnum.png");
            this.ziImage = ImageUtil.loadImage("/zi.png");
            this.stageImage = ImageUtil.loadImage(new StringBuffer().append("/stage").append(this.stage).append(".png").toString());
            this.loadProgress++;
            this.repaint();
            // The character sprite sheet is loaded only on the full path, and leaving the scene
            // with needsLoad true keeps it.
            this.spriteAnim = new SpriteSheet("/role.bin");
            this.dialogImage = ImageUtil.loadImage("/dialog.png");
            this.setActorIndices();
            this.buildTalkMenu();
            this.loadProgress++;
            this.repaint();
            // The full load checks only the tutorial range, so an ending event queued in
            // storyStep does not start from this branch.
            if (this.stats.storyStep < 5) {
                this.triggerEvent();
            }
        }
    }

    /**
     * Picks the actor codes for the current stage. Code 16, present on most stages, leaves for a
     * map, and code 13 opens the talk menu. Stages 7 and 8 have no case here and keep the previous
     * array.
     */
    private void setActorIndices() {
        switch (this.stage) {
        case 0: {
            // During an exam week, stage 0 offers only actor 8, whose action is the day's exam.
            if (this.examWeek) {
                this.actorIndices = new int[] { 8 };
                break;
            }
            this.actorIndices = new int[] { 11, 12, 13, 14, 15, 16 };
            break;
        }
        case 1: {
            this.actorIndices = new int[] { 0, 13, 16 };
            break;
        }
        case 2: {
            this.actorIndices = new int[] { 1, 13, 16 };
            break;
        }
        case 3: {
            this.actorIndices = new int[] { 2, 13, 16 };
            break;
        }
        case 4: {
            this.actorIndices = new int[] { 3, 13, 16 };
            break;
        }
        case 5: {
            this.actorIndices = new int[] { 4, 13, 16 };
            break;
        }
        case 6: {
            this.actorIndices = new int[] { 5, 13, 16 };
            break;
        }
        // Stages 9..14 are the date places reached from map 18. They offer only the exit to the
        // map.
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14: {
            this.actorIndices = new int[] { 16 };
            break;
        }
        case 15: {
            this.actorIndices = new int[] { 10, 16 };
            break;
        }
        case 16: {
            this.actorIndices = new int[] { 9, 16 };
            break;
        }
        case 17: {
            // Map 17: codes 19..25 lead to stages 0..6 and 27 leads to map 18. The order matches
            // selectRectOffsets.
            this.actorIndices = new int[] { 19, 20, 21, 22, 23, 24, 25, 27 };
            break;
        }
        case 18: {
            // Map 18: 28 leads back to map 17 and 29..36 lead to stages 9..16. The order matches
            // selectRoleOffsets.
            this.actorIndices = new int[] { 28, 36, 29, 30, 34, 31, 33, 32, 35 };
            break;
        }
        }
    }

    /**
     * Changes stage without changing state. needsLoad, fadingIn false and offset 0 make the run
     * loop close the black bars 13 px per tick. When they reach 160 it goes through state 10 with
     * leaving and entering both 30, and the reload takes the short path because needsLoad is true.
     */
    public final void startStage(final int stage) {
        this.fullMenu = false;
        this.stage = stage;
        this.selectIndex = 0;
        this.needsLoad = true;
        this.fadingIn = false;
        this.fadeOffset = 0;
        this.fadeDone = false;
    }

    /**
     * nextInt() % n lies in -(n-1)..n-1, so the absolute value lands in 0..n-1. For example, n 15
     * gives 0..14 for the quiz rows.
     */
    public final int randomInt(final int n) {
        return Math.abs(this.random.nextInt() % n);
    }

    /**
     * Each frame clears a 240x320 area to white, draws the screen for the current state and
     * finally paints the area outside 240x320 grey.
     */
    protected final void paint(final Graphics graphics) {
        graphics.setFont(this.smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        switch (this.state) {
        case 5: {
            // intro.baseY acts as the intro's page code here: 80 shows its text, 85 a yes/no
            // confirmation and 90 a progress text.
            if (this.intro.loaded) {
                final GameConfig intro = this.intro;
                graphics.setClip(0, 0, intro.canvas.getWidth(), intro.canvas.getHeight());
                switch (intro.backgroundType) {
                case 1:
                    graphics.setColor(intro.fillRed, intro.fillGreen, intro.fillBlue);
                    graphics.fillRect(0, 0, intro.canvas.getWidth(), intro.canvas.getHeight());
                    break;
                case 3:
                    graphics.drawImage(intro.background, 0, 0, 0);
                    break;
                default:
                    break;
                }
                switch (intro.baseY) {
                case 80:
                    graphics.setFont(intro.textFont);
                    graphics.setColor(intro.textRed, intro.textGreen, intro.textBlue);
                    switch (intro.pageType) {
                    case 1:
                        // scrolling text page
                        graphics.setClip(0, 0, intro.canvas.getWidth(), intro.canvas.getHeight() - intro.lineHeight);
                        for (int i = 0; i < intro.textLines.length; i++) {
                            if (intro.isHighlighted(i, 1)) {
                                graphics.drawString(intro.textLines[i], intro.textX + (intro.indent << 1), intro.scrollY + intro.lineHeight * i, 0);
                            } else {
                                graphics.drawString(intro.textLines[i], intro.textX, intro.scrollY + intro.lineHeight * i, 0);
                            }
                        }
                        graphics.setClip(0, 0, intro.canvas.getWidth(), intro.canvas.getHeight());
                        // The title gets an outline only when all three shadow components are 255
                        // or less. A component above 255 selects plain text.
                        if (intro.shadowRed <= 255 && intro.shadowGreen <= 255 && intro.shadowBlue <= 255) {
                            GameConfig.drawOutlinedString(graphics, intro.feeTitle, 0, intro.canvas.getHeight(), 36, intro.keyRed, intro.keyGreen,
                                    intro.keyBlue, intro.shadowRed, intro.shadowGreen, intro.shadowBlue);
                        } else {
                            graphics.setColor(intro.keyRed, intro.keyGreen, intro.keyBlue);
                            graphics.drawString(intro.feeTitle, 0, intro.canvas.getHeight(), 36);
                        }
                        // The text keeps scrolling up by scrollStep per frame until the bottom of
                        // its last line rises above the title row.
                        if (intro.scrollY + intro.textLines.length * intro.lineHeight > intro.canvas.getHeight() - intro.lineHeight) {
                            intro.scrollY -= intro.scrollStep;
                        }
                        break;
                    case 2: {
                        // paged text
                        int end;
                        // A negative page end means the page runs to the last line. Otherwise the
                        // page shows lines firstLine through pageEnds[page].
                        if (intro.pageEnds[intro.page] < 0) {
                            end = intro.textLines.length;
                        } else {
                            end = intro.pageEnds[intro.page] + 1;
                        }
                        for (int i = intro.firstLine; i < end; i++) {
                            if (intro.isHighlighted(i, 1)) {
                                graphics.drawString(intro.textLines[i], intro.textX + (intro.indent << 1), intro.textY + intro.lineHeight * (i - intro.firstLine), 0);
                            } else {
                                graphics.drawString(intro.textLines[i], intro.textX, intro.textY + intro.lineHeight * (i - intro.firstLine), 0);
                            }
                        }
                        if (intro.shadowRed <= 255 && intro.shadowGreen <= 255 && intro.shadowBlue <= 255) {
                            if (intro.page < intro.pageEnds.length - 1) {
                                GameConfig.drawOutlinedString(graphics, intro.firstTitle, 0, intro.canvas.getHeight(), 36, intro.keyRed, intro.keyGreen,
                                        intro.keyBlue, intro.shadowRed, intro.shadowGreen, intro.shadowBlue);
                                break;
                            }
                            GameConfig.drawOutlinedString(graphics, intro.feeTitle, 0, intro.canvas.getHeight(), 36, intro.keyRed, intro.keyGreen,
                                    intro.keyBlue, intro.shadowRed, intro.shadowGreen, intro.shadowBlue);
                            break;
                        }
                        graphics.setColor(intro.keyRed, intro.keyGreen, intro.keyBlue);
                        if (intro.page < intro.pageEnds.length - 1) {
                            graphics.drawString(intro.firstTitle, 0, intro.canvas.getHeight(), 36);
                            break;
                        }
                        graphics.drawString(intro.feeTitle, 0, intro.canvas.getHeight(), 36);
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                case 85:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, intro.canvas.getWidth(), intro.canvas.getHeight());
                    graphics.setColor(16777215);
                    graphics.drawString("\u662f\u5426\u653e\u5f03\u4f7f\u7528\u6743\uff1f", intro.canvas.getWidth() / 2, intro.canvas.getHeight() / 2, 65);
                    graphics.drawString("\u662f", 0, intro.canvas.getHeight(), 36);
                    graphics.drawString("\u5426", intro.canvas.getWidth(), intro.canvas.getHeight(), 40);
                    break;
                case 90:
                    // progress text with the countdown word inserted into one line
                    graphics.setFont(intro.progressFont);
                    graphics.setColor(intro.progressRed, intro.progressGreen, intro.progressBlue);
                    for (int i = 0; i < intro.progressLines.length; i++) {
                        String s;
                        if (i == intro.progressLine) {
                            final StringBuffer sb = new StringBuffer();
                            sb.append(intro.progressLines[i].substring(0, intro.progressPos));
                            // smsState is negative here, and its negation picks one of ten count
                            // words. Any value outside 1..10 falls back to a fixed word. The word
                            // is inserted at progressPos of line progressLine.
                            final int count = 0 - intro.smsState;
                            sb.append(count >= 1 && count <= 10 ? intro.countNames[count - 1] : "\u4e00");
                            sb.append(intro.progressLines[i].substring(intro.progressPos));
                            s = sb.toString();
                        } else {
                            s = intro.progressLines[i];
                        }
                        if (intro.isHighlighted(i, 2)) {
                            graphics.drawString(s, intro.progressX + (intro.progressIndent << 1), intro.progressY + intro.progressSpacing * i, 0);
                        } else {
                            graphics.drawString(s, intro.progressX, intro.progressY + intro.progressSpacing * i, 0);
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            }
            // The cover picture, centred, when the intro is not loaded.
            graphics.drawImage(this.coverImage, 120, 160, 3);
            graphics.setColor(16711680);
            break;
        }
        case 10: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // During a stage change inside the scene, the transition shows only black. Other
            // transitions show the loading text with a dot count that cycles with loadProgress.
            if (this.needsLoad) {
                break;
            }
            graphics.setColor(16777215);
            switch (this.loadProgress % 4) {
            case 0: {
                graphics.drawString("\u8bfb\u53d6\u4e2d...", 75, 50, 20);
                break;
            }
            case 1: {
                graphics.drawString("\u8bfb\u53d6\u4e2d....", 75, 50, 20);
                break;
            }
            case 2: {
                graphics.drawString("\u8bfb\u53d6\u4e2d.....", 75, 50, 20);
                break;
            }
            case 3: {
                graphics.drawString("\u8bfb\u53d6\u4e2d......", 75, 50, 20);
                break;
            }
            }
            break;
        }
        case 20: {
            graphics.drawImage(this.stageImage, 0, 0, 20);
            break;
        }
        case 30: {
            this.drawScene(graphics);
            // Fade in progress: the scene is drawn with a black bar of fadeOffset pixels at the
            // top and at the bottom, and no overlay is drawn.
            if (!this.fadeDone) {
                graphics.setGrayScale(0);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, this.fadeOffset);
                graphics.fillRect(0, 320 - this.fadeOffset, 240, this.fadeOffset);
                break;
            }
            // Overlays are checked in the same order handleSceneKey uses: dialog, stats panel,
            // choice menu, then bubble with the action bar.
            if (this.dialogVisible) {
                this.drawDialog(graphics);
                this.drawDate(graphics);
                this.drawStrength(graphics);
                break;
            }
            if (this.showingInfo) {
                this.drawFrame(graphics, 5, 5, 230, 160);
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("\u6587\u79d1\uff1a").append(this.stats.humanities).toString(), 10, 15, 20);
                graphics.drawString(new StringBuffer().append("\u7406\u79d1\uff1a").append(this.stats.science).toString(), 130, 15, 20);
                graphics.drawString(new StringBuffer().append("\u8ba1\u7b97\u673a\uff1a").append(this.stats.computer).toString(), 10, 50, 20);
                graphics.drawString(new StringBuffer().append("\u827a\u672f\uff1a").append(this.stats.art).toString(), 130, 50, 20);
                graphics.drawString(new StringBuffer().append("\u4f53\u80b2\uff1a").append(this.stats.sports).toString(), 10, 85, 20);
                graphics.drawString(new StringBuffer().append("\u793e\u4ea4\uff1a").append(this.stats.social).toString(), 130, 85, 20);
                graphics.drawString(new StringBuffer().append("\u4f53\u529b\uff1a").append(this.stats.energy).toString(), 10, 120, 20);
                graphics.drawString(new StringBuffer().append("\u91d1\u94b1\uff1a").append(this.stats.money).toString(), 130, 120, 20);
                graphics.drawImage(this.dialogImage, 0, 320, 36);
                graphics.setColor(16777215);
                graphics.drawString("\u60a8\u73b0\u5728\u7684\u72b6\u6001\u662f", 120, 302, 33);
                break;
            }
            if (this.choicesVisible) {
                this.drawDate(graphics);
                this.drawChoices(graphics);
                this.drawStrength(graphics);
                break;
            }
            if (this.bubbleVisible) {
                this.drawBubble(graphics);
            }
            this.drawSelectionBar(graphics);
            // The action animation is drawn over the scene, centred, while an action plays.
            if (!this.idle) {
                this.spriteAnim.draw(this.animationIndex, graphics, 120, 160);
            }
            this.drawDate(graphics);
            this.drawStrength(graphics);
            // The calendar picture is drawn last so it covers the action bar until a confirm key
            // clears showingCalendar.
            if (this.showingCalendar) {
                graphics.drawImage(this.dateImage, 120, 160, 3);
            }
            graphics.setColor(255, 255, 255);
            graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", 10, 293, 0);
            break;
        }
        case 40: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16711680);
            graphics.drawString("\u6e38\u620f\u7ed3\u675f", 120, 160, 33);
            break;
        }
        case 50: {
            this.drawBackground(graphics);
            graphics.drawImage(this.winImage, 120, 45, 17);
            this.loveAnim.draw(0, graphics, 120, 253);
            break;
        }
        case 60: {
            System.out.println(new StringBuffer().append("menu_state").append(this.menuState).toString());
            switch (this.menuState) {
            case 1: {
                this.drawBackground(graphics);
                graphics.setColor(16776960);
                if (this.musicOn) {
                    graphics.drawString("\u58f0\u97f3\u3000\u3000\u5f00", 120, 120, 17);
                } else {
                    graphics.drawString("\u58f0\u97f3\u3000\u3000\u5173", 120, 120, 17);
                }
                graphics.drawImage(this.confirmImage, 8, 312, 36);
                break;
            }
            case 2: {
                this.drawBackground(graphics);
                graphics.setColor(16777215);
                final int n = this.helpPage << 3;
                for (int i = 0; i < 8 && n + i < this.helpLines.length; i++) {
                    graphics.drawString(this.helpLines[i + n], 10, 20 + this.lineHeight * i, 0);
                }
                // Pages are shown 1-based, so both numbers get 1 added.
                graphics.drawString(new StringBuffer().append(this.helpPage + 1).append("/").append(this.helpPageCount + 1).toString(), 230, 270, 40);
                graphics.drawImage(this.confirmImage, 8, 312, 36);
                graphics.drawImage(this.backImage, 232, 312, 40);
                break;
            }
            case 0: {
                this.drawMenuBackground(graphics);
                break;
            }
            case 3: {
                this.drawBackground(graphics);
                graphics.setColor(16777215);
                graphics.drawString("\u53d1\u884c\u5546\uff1a", 120, 80, 17);
                graphics.drawString("\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", 120, 100, 17);
                graphics.drawString("\u8054\u7cfb\u7535\u8bdd\uff1a", 120, 120, 17);
                graphics.drawString("000-00000000", 120, 140, 17);
                graphics.drawString("\u90ae\u7bb1\uff1a", 120, 160, 17);
                graphics.drawString("contact@publisher.example", 120, 180, 17);
                graphics.drawImage(this.confirmImage, 8, 312, 36);
                graphics.drawImage(this.backImage, 232, 312, 40);
                break;
            }
            }
            break;
        }
        case 70: {
            this.drawScene(graphics);
            graphics.setColor(16776960);
            // Four copies offset by one pixel up, down, left and right, then a red copy on top,
            // give the pause text an outline.
            graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d", 119, 160, 33);
            graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d", 120, 159, 33);
            graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d", 121, 160, 33);
            graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d", 120, 161, 33);
            graphics.setColor(16711680);
            graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d", 120, 160, 33);
            break;
        }
        case 80: {
            this.puzzle.render(graphics);
            if (this.bubbleVisible) {
                this.drawBubble(graphics);
            }
            break;
        }
        }
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(11184810);
        // Grey bands cover any part of the screen beyond the 240x320 layout, to the right and
        // below.
        graphics.fillRect(0, 320, this.getWidth(), this.getHeight() - 320);
        graphics.fillRect(240, 0, this.getWidth() - 240, 320);
    }

    private void drawBackground(final Graphics graphics) {
        graphics.setColor(16225308);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(this.leftPart, 0, 0, 20);
        // Transform 2 is the well-known Sprite mirror, and anchor 24 is top-right. The mirrored
        // left piece therefore ends at the right edge, x 240.
        graphics.drawRegion(this.leftPart, 0, 0, this.leftPart.getWidth(), this.leftPart.getHeight(), 2, 240, 0, 24);
        graphics.drawImage(this.upPart, 120, 0, 17);
        // Transform 3 is a 180-degree rotation, and anchor 33 is bottom-centre, so the upper piece
        // reappears flipped along the bottom edge.
        graphics.drawRegion(this.upPart, 0, 0, this.upPart.getWidth(), this.upPart.getHeight(), 3, 120, 320, 33);
    }

    private void drawMenuBackground(final Graphics graphics) {
        this.drawBackground(graphics);
        // The highlight is placed at 30 * (menuItem + 1) + 18. For example, item 2 puts its top at
        // y 108.
        graphics.drawImage(this.menuImages[0], 120, 30 * (this.menuItem + 1) + 18, 17);
        int i;
        if (this.fullMenu) {
            i = 0;
        } else {
            i = 1;
        }
        // Row 0 is drawn only when fullMenu is true, matching the rows that handleMenuKey lets the
        // highlight reach.
        while (i < 7) {
            graphics.setClip(0, i * 30 + 60, 240, 15);
            // Each row opens a 15-px clip window at y 60 + 30i and draws the label strip shifted
            // so that strip i shows through. For example, i 2 clips at 120 and draws the image top
            // at 90, showing image rows 30..44.
            graphics.drawImage(this.menuImages[1], 120, i * 30 + 60 - i * 15, 17);
            i++;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.confirmImage, 8, 312, 36);
    }

    private void drawScene(final Graphics graphics) {
        this.drawBackground(graphics);
        graphics.drawImage(this.stageImage, 120, 45, 17);
    }

    /**
     * On the maps, the label of the selected actor sits in a small frame and the cursor image
     * moves to that actor's offset. Elsewhere, a row of icons 30 px apart is shown with the cursor
     * over the selected one and its label at the right.
     */
    private void drawSelectionBar(final Graphics graphics) {
        if (this.stage == 17 || this.stage == 18) {
            this.drawFrame(graphics, 140, 270, 80, 30);
            graphics.setColor(16777215);
            graphics.drawString(this.placeNames[this.actorIndices[this.selectIndex]], 180, 295, 33);
            if (this.stage == 17) {
                graphics.drawImage(this.selectImage, this.selectRectOffsets[this.selectIndex][0] + 32, this.selectRectOffsets[this.selectIndex][1] + 45, 33);
            } else {
                graphics.drawImage(this.selectImage, this.selectRoleOffsets[this.selectIndex][0] + 32, this.selectRoleOffsets[this.selectIndex][1] + 45, 33);
            }
        } else {
            graphics.drawImage(this.dialogImage, 0, 320, 36);
            for (int i = 0; i < this.actorIndices.length; i++) {
                // Icons are spaced 30 px from x 18 and bottom-left anchored at y 292.
                graphics.drawImage(this.orderImages[this.actorIndices[i]], 18 + i * 30, 292, 36);
            }
            graphics.drawImage(this.selectImage, 18 + 30 * this.selectIndex, 292, 36);
            graphics.setColor(16777215);
            graphics.drawString(this.placeNames[this.actorIndices[this.selectIndex]], 232, 312, 40);
        }
    }

    private void drawDate(final Graphics graphics) {
        if (this.stage == 17 || this.stage == 18) {
            return;
        }
        // The translation makes every coordinate below relative to the calendar's top-left at (32,
        // 45). It is undone at the end.
        graphics.translate(32, 45);
        graphics.drawImage(this.dayImage, 0, 0, 20);
        graphics.setClip(20, 8, 16, 15);
        graphics.drawImage(this.ziImage, 20, 8, 20);
        graphics.setClip(20, 25, 16, 15);
        graphics.drawImage(this.ziImage, 4, 25, 20);
        // day is drawn with the 10-px-tall image. month uses the red digit image on weekdays 0 and
        // 6 and the plain one otherwise.
        this.drawNumber(graphics, this.day, 13, 11, 2);
        if (this.weekday == 0 || this.weekday == 6) {
            this.drawNumber(graphics, this.month, 13, 30, 1);
        } else {
            this.drawNumber(graphics, this.month, 13, 30, 0);
        }
        graphics.translate(-32, -45);
    }

    private void drawStrength(final Graphics graphics) {
        this.drawFrame(graphics, 150, 10, 80, 30);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("\u4f53\u529b:").append(this.stats.energy).toString(), 190, 15, 17);
    }

    /**
     * Draws n right to left. n2 is the left edge of the last digit, n3 the top, and n4 picks the
     * digit strip (1 red, 2 tall, otherwise plain). Each digit is shown through a 7-px clip by
     * shifting its strip left by digit * 7.
     */
    private void drawNumber(final Graphics graphics, final int n, int n2, final int n3, final int n4) {
        int i = n;
        int n5 = 0;
        Image dayNumImage;
        int height;
        switch (n4) {
        case 1: {
            dayNumImage = this.dayNumRedImage;
            height = 7;
            break;
        }
        case 2: {
            dayNumImage = this.monthNumImage;
            height = 10;
            break;
        }
        default: {
            dayNumImage = this.dayNumImage;
            height = 7;
            break;
        }
        }
        // digits are drawn right to left from a 7-pixel wide strip
        do {
            final int n6 = i % 10;
            i /= 10;
            graphics.setClip(n2 - n5 * 7, n3, 7, height);
            // Example: 23 at n2 13 draws 3 with the strip at x -8, putting glyph 3 (strip x 21) at
            // 13. It then draws 2 in the window at 6. The do-while makes 0 draw as one digit.
            graphics.drawImage(dayNumImage, n2 - n5 * 7 - n6 * 7, n3, 20);
            ++n5;
        } while (i > 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * While the intro is loaded every key goes to it and nothing else runs. Otherwise keys are
     * dispatched by state.
     */
    protected final void keyPressed(final int n) {
        if (this.intro.loaded) {
            final GameConfig intro = this.intro;
            // Taking the absolute value folds negative key codes onto positive ones, so -6 and 6
            // take the same branch here.
            final int key = Math.abs(n);
            switch (intro.baseY) {
            case 80:
                switch (intro.pageType) {
                case 1:
                    switch (key) {
                    case 5:
                    case 6:
                    case 53:
                        intro.baseY = 90;
                        new MessageThread(intro).start();
                        return;
                    case 7:
                        intro.baseY = 85;
                        break;
                    default:
                        break;
                    }
                    break;
                case 2:
                    switch (key) {
                    case 2:
                    case 4:
                    case 54:
                    case 56:
                        // On the paged intro, these keys go to the next page by starting after the
                        // current page's last line. On the final page they do nothing.
                        if (intro.page < intro.pageEnds.length - 1) {
                            intro.firstLine = intro.pageEnds[intro.page] + 1;
                            intro.page++;
                        }
                        return;
                    case 5:
                    case 6:
                    case 53:
                        if (intro.page < intro.pageEnds.length - 1) {
                            intro.firstLine = intro.pageEnds[intro.page] + 1;
                            intro.page++;
                            return;
                        }
                        intro.baseY = 90;
                        new MessageThread(intro).start();
                        return;
                    case 7:
                        intro.baseY = 85;
                        return;
                    default:
                        return;
                    }
                default:
                    break;
                }
                return;
            case 85:
                switch (key) {
                case 6:
                    // Choosing yes on the confirmation clears the intro's data and unloads it, so
                    // paint falls back to the cover.
                    intro.clearData();
                    intro.page = 0;
                    intro.firstLine = 0;
                    intro.loaded = false;
                    return;
                case 7:
                    intro.baseY = 80;
                    intro.page = 0;
                    intro.firstLine = 0;
                    intro.scrollY = intro.textY;
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return;
        }
        switch (this.state) {
        case 5: {
            // On the cover, these two codes end the game loop.
            if (n == -7 || n == 22) {
                this.quitRequested = true;
                return;
            }
            // The first key press on the cover loads the intro when it is not yet loaded and
            // smsState is negative. Otherwise the key leaves the cover for the menu.
            if (!this.intro.loaded && this.intro.smsState < 0) {
                final GameConfig intro = this.intro;
                // With more than 6291456 bytes (6 MiB) of total heap reported, the MIDlet destroys
                // itself here instead of loading the intro.
                if (Runtime.getRuntime().totalMemory() > 6291456L) {
                    intro.midlet.notifyDestroyed();
                } else {
                    intro.baseY = 80;
                    final DataInputStream dataInputStream2 = new DataInputStream(intro.getClass().getResourceAsStream("/config.bin"));
                    try {
                        // config.bin holds one UTF string whose fields are, in order: background
                        // type, fill red, green, blue, page type, scroll step and the two soft-key
                        // titles. Background type 3 also loads an image.
                        final String[] splitData = intro.splitData(dataInputStream2.readUTF(), 0);
                        intro.backgroundType = Integer.parseInt(splitData[0]);
                        intro.fillRed = Integer.parseInt(splitData[1]);
                        intro.fillGreen = Integer.parseInt(splitData[2]);
                        intro.fillBlue = Integer.parseInt(splitData[3]);
                        intro.pageType = Integer.parseInt(splitData[4]);
                        intro.scrollStep = Integer.parseInt(splitData[5]);
                        intro.firstTitle = splitData[6];
                        intro.feeTitle = splitData[7];
                        dataInputStream2.close();
                        if (intro.backgroundType == 3) {
                            intro.background = Image.createImage("/first.png");
                        }
                    } catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                    intro.loadFirstData();
                    intro.loadFeeData();
                }
                this.intro.loaded = true;
                return;
            }
            this.resetTimers();
            return;
        }
        case 20: {
            switch (n) {
            case -7:
            case -6:
            case -5:
            case 20:
            case 21:
            case 22:
            case 53: {
                // The stage image is dropped, and the scene is then loaded (enteringState 30).
                this.leavingState = 20;
                this.state = 10;
                this.enteringState = 30;
                break;
            }
            }
            return;
        }
        case 30: {
            if (this.fadeDone) {
                this.handleSceneKey(n);
            }
            return;
        }
        case 40: {
            // A confirm key sets the counter to its limit, so the next loop tick leaves the
            // game-over screen at once.
            if (n == -6 || n == -5 || n == 20 || n == 21 || n == 53) {
                this.timer = 40;
            }
            return;
        }
        case 55: {
            // As in state 40, a confirm key sets the counter to its limit so the wait ends on the
            // next tick.
            if (n == -6 || n == -5 || n == 20 || n == 21 || n == 53) {
                this.timer = 50;
            }
            return;
        }
        case 60: {
            this.handleMenuKey(n);
            return;
        }
        case 70: {
            // Only these two codes end the pause, restarting music and returning to the scene.
            if (n == -7 || n == 22) {
                this.playMusic();
                this.state = 30;
            }
            return;
        }
        case 80: {
            // A bubble during the mini-game ends it. A confirm key leaves with needsLoad false, so
            // the transition runs the full scene load that startMiniGame's release made necessary.
            if (this.bubbleVisible) {
                switch (n) {
                case -7:
                case -6:
                case -5:
                case 20:
                case 21:
                case 22:
                case 53: {
                    this.clearBubble();
                    this.needsLoad = false;
                    this.leavingState = 80;
                    this.state = 10;
                    this.enteringState = 30;
                    break;
                }
                }
                return;
            }
            this.handlePuzzleKey(n);
            return;
        }
        default:
            return;
        }
    }

    /**
     * Key handling for the menu, by sub-screen. Confirm keys act on menuItem, vertical keys move
     * it, and sub-screens 1..3 handle their own keys.
     */
    private void handleMenuKey(final int n) {
        switch (this.menuState) {
        case 0: {
            switch (n) {
            case -6:
            case -5:
            case 20:
            case 21:
            case 53: {
                switch (this.menuItem) {
                // Item 0, reachable only with fullMenu, returns to the scene. Leaving the scene
                // for the menu released every scene asset, so this is a full scene load.
                case 0: {
                    this.leavingState = 60;
                    this.state = 10;
                    this.enteringState = 30;
                    break;
                }
                case 1: {
                    Display.getDisplay(this.midlet).setCurrent(this.nameForm);
                    break;
                }
                case 2: {
                    // Item 2 loads the saved game when the store exists, reading fields in the
                    // exact order saveGame writes them. Without a store, it opens the new-game
                    // form like item 1.
                    if (hasRecordStore("love")) {
                        this.fullMenu = false;
                        // The date plan is not part of the record, so loading a game drops any
                        // arranged date.
                        this.girlIndex = 0;
                        this.placeIndex = 0;
                        try {
                            this.recordStore = RecordStore.openRecordStore("love", false);
                            final byte[] record = this.recordStore.getRecord(1);
                            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                            this.month = dataInputStream.readInt();
                            this.day = dataInputStream.readInt();
                            this.weekday = dataInputStream.readInt();
                            this.stats.playerName = dataInputStream.readUTF();
                            this.stats.storyStep = dataInputStream.readInt();
                            this.stats.readingCount = dataInputStream.readInt();
                            this.stats.paintingCount = dataInputStream.readInt();
                            this.stats.exerciseCount = dataInputStream.readInt();
                            this.stats.birthDay = dataInputStream.readInt();
                            this.stats.birthMonth = dataInputStream.readInt();
                            this.stats.humanities = dataInputStream.readInt();
                            this.stats.science = dataInputStream.readInt();
                            this.stats.computer = dataInputStream.readInt();
                            this.stats.art = dataInputStream.readInt();
                            this.stats.sports = dataInputStream.readInt();
                            this.stats.social = dataInputStream.readInt();
                            this.stats.money = dataInputStream.readInt();
                            this.girls[0].meetings = dataInputStream.readInt();
                            this.girls[0].mood = dataInputStream.readInt();
                            this.girls[1].meetings = dataInputStream.readInt();
                            this.girls[1].mood = dataInputStream.readInt();
                            this.girls[2].meetings = dataInputStream.readInt();
                            this.girls[2].mood = dataInputStream.readInt();
                            dataInputStream.close();
                            this.recordStore.closeRecordStore();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        this.recordStore = null;
                        this.leavingState = 60;
                        this.state = 10;
                        this.enteringState = 30;
                        break;
                    }
                    Display.getDisplay(this.midlet).setCurrent(this.nameForm);
                    break;
                }
                case 3: {
                    this.menuState = 2;
                    break;
                }
                case 4: {
                    this.menuState = 1;
                    break;
                }
                case 5: {
                    this.menuState = 3;
                    break;
                }
                case 6: {
                    this.quitRequested = true;
                    break;
                }
                }
                break;
            }
            case -4:
            case -2:
            case 5:
            case 6:
            case 54:
            case 56: {
                // With fullMenu the highlight wraps through 0..6. Otherwise it wraps through 1..6,
                // skipping the continue row.
                ++this.menuItem;
                if (this.fullMenu) {
                    if (this.menuItem > 6) {
                        this.menuItem = 0;
                    }
                } else if (this.menuItem > 6) {
                    this.menuItem = 1;
                }
                break;
            }
            case -3:
            case -1:
            case 1:
            case 2:
            case 50:
            case 52: {
                --this.menuItem;
                if (this.fullMenu) {
                    if (this.menuItem < 0) {
                        this.menuItem = 6;
                    }
                } else if (this.menuItem < 1) {
                    this.menuItem = 6;
                }
                break;
            }
            }
            break;
        }
        case 1: {
            switch (n) {
            case -6:
            case -5:
            case 20:
            case 21:
            case 53: {
                this.menuState = 0;
                break;
            }
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 2:
            case 5:
            case 6:
            case 50:
            case 52:
            case 54:
            case 56: {
                // Any direction key flips the sound setting, and a confirm key returns to the
                // list.
                this.musicOn = !this.musicOn;
                break;
            }
            }
            break;
        }
        // The help and publisher pages share keys. Both page through helpPage, although the
        // publisher page draws the same content on every page.
        case 2:
        case 3: {
            switch (n) {
            case -7:
            case -6:
            case 21:
            case 22: {
                this.menuState = 0;
                this.helpPage = 0;
                break;
            }
            case -4:
            case -2:
            case 5:
            case 6:
            case 54:
            case 56: {
                // Paging wraps both ways. For example, with page count 2 the pages run 0, 1, 2, 0
                // forward and 0, 2, 1 backward.
                if (++this.helpPage > this.helpPageCount) {
                    this.helpPage = 0;
                }
                break;
            }
            case -3:
            case -1:
            case 1:
            case 2:
            case 50:
            case 52: {
                if (--this.helpPage < 0) {
                    this.helpPage = this.helpPageCount;
                }
                break;
            }
            }
            break;
        }
        }
    }

    /**
     * Mini-game keys by puzzle.stage: 0 swaps tiles of a 3x3 grid, 1 keeps a bitmask of held keys,
     * 2 recolours parts of a picture.
     */
    private void handlePuzzleKey(final int n) {
        switch (puzzle.stage) {
        case 0: {
            // swap two neighbouring tiles of the 3x3 grid
            switch (n) {
            case -5:
            case 20:
            case 53: {
                // Two-step swap: the first confirm marks the cursor cell as the target, direction
                // keys then move only the target, and the second confirm swaps the two cells.
                // Confirming with the target still on the cursor cancels.
                if (puzzle.selecting) {
                    if (puzzle.cursorX == puzzle.targetX && puzzle.cursorY == puzzle.targetY) {
                        puzzle.selecting = false;
                        break;
                    }
                    final int tile = puzzle.grid[puzzle.cursorY][puzzle.cursorX];
                    puzzle.grid[puzzle.cursorY][puzzle.cursorX] = puzzle.grid[puzzle.targetY][puzzle.targetX];
                    puzzle.grid[puzzle.targetY][puzzle.targetX] = tile;
                    puzzle.selecting = false;
                    break;
                }
                puzzle.targetX = puzzle.cursorX;
                puzzle.targetY = puzzle.cursorY;
                puzzle.selecting = true;
                break;
            }
            case -4:
            case 5:
            case 54: {
                if (puzzle.selecting) {
                    // The target moves sideways only while it shares the cursor's row, and it is
                    // kept within one cell of the cursor and inside columns 0..2. For example,
                    // cursor (1,1) with target (2,1) and another right press stays at column 2.
                    if (puzzle.cursorY == puzzle.targetY) {
                        puzzle.targetX++;
                        if (puzzle.targetX > puzzle.cursorX + 1) {
                            puzzle.targetX = puzzle.cursorX + 1;
                        }
                        if (puzzle.targetX > 2) {
                            puzzle.targetX = 2;
                        }
                    }
                    break;
                }
                puzzle.cursorX++;
                if (puzzle.cursorX > 2) {
                    puzzle.cursorX = 2;
                }
                break;
            }
            case -3:
            case 2:
            case 52: {
                if (puzzle.selecting) {
                    if (puzzle.cursorY == puzzle.targetY) {
                        puzzle.targetX--;
                        if (puzzle.targetX < puzzle.cursorX - 1) {
                            puzzle.targetX = puzzle.cursorX - 1;
                        }
                        if (puzzle.targetX < 0) {
                            puzzle.targetX = 0;
                        }
                    }
                    break;
                }
                puzzle.cursorX--;
                if (puzzle.cursorX < 0) {
                    puzzle.cursorX = 0;
                }
                break;
            }
            case -2:
            case 6:
            case 56: {
                if (puzzle.selecting) {
                    if (puzzle.cursorX == puzzle.targetX) {
                        puzzle.targetY++;
                        if (puzzle.targetY > puzzle.cursorY + 1) {
                            puzzle.targetY = puzzle.cursorY + 1;
                        }
                        if (puzzle.targetY > 2) {
                            puzzle.targetY = 2;
                        }
                    }
                    break;
                }
                puzzle.cursorY++;
                if (puzzle.cursorY > 2) {
                    puzzle.cursorY = 2;
                }
                break;
            }
            case -1:
            case 1:
            case 50: {
                if (puzzle.selecting) {
                    if (puzzle.cursorX == puzzle.targetX) {
                        puzzle.targetY--;
                        if (puzzle.targetY < puzzle.cursorY - 1) {
                            puzzle.targetY = puzzle.cursorY - 1;
                        }
                        if (puzzle.targetY < 0) {
                            puzzle.targetY = 0;
                        }
                    }
                    break;
                }
                puzzle.cursorY--;
                if (puzzle.cursorY < 0) {
                    puzzle.cursorY = 0;
                }
                break;
            }
            }
            break;
        }
        case 1: {
            switch (n) {
            case -5:
            case 20:
            case 53: {
                // Bits set here stay set until keyReleased clears the same bit: 0x400 left, 0x800
                // up, 0x1000 right, 0x2000 down, 0x4000 confirm.
                puzzle.keys |= 0x4000;
                break;
            }
            case -4:
            case 5:
            case 54: {
                puzzle.keys |= 0x1000;
                break;
            }
            case -3:
            case 2:
            case 52: {
                puzzle.keys |= 0x400;
                break;
            }
            case -2:
            case 6:
            case 56: {
                puzzle.keys |= 0x2000;
                break;
            }
            case -1:
            case 1:
            case 50: {
                puzzle.keys |= 0x800;
                break;
            }
            }
            break;
        }
        case 2: {
            // pick a part, then a colour for it
            switch (n) {
            case -5:
            case 20:
            case 53: {
                // Confirm while selecting stores colorIndex for partIndex in counts, loads that
                // part's image recoloured with the chosen palette and draws it into the
                // mini-game's buffer.
                if (puzzle.selecting) {
                    puzzle.counts[puzzle.partIndex] = puzzle.colorIndex;
                    final int part = puzzle.partIndex;
                    final Image image = ImageUtil.loadRecoloredImage(new StringBuffer().append("/bear").append(part).append(".bin").toString(),
                            puzzle.partData[part], puzzle.palettes[puzzle.colorIndex]);
                    puzzle.bufferGraphics.drawImage(image, 0, 0, 0);
                    puzzle.selecting = false;
                    break;
                }
                puzzle.selecting = true;
                break;
            }
            case -4:
            case 5:
            case 54: {
                // While selecting, the horizontal keys cycle the part 0..5. Otherwise they cycle
                // the colour 0..5.
                if (puzzle.selecting) {
                    puzzle.partIndex++;
                    if (puzzle.partIndex > 5) {
                        puzzle.partIndex = 0;
                    }
                    break;
                }
                puzzle.colorIndex++;
                if (puzzle.colorIndex > 5) {
                    puzzle.colorIndex = 0;
                }
                break;
            }
            case -3:
            case 2:
            case 52: {
                if (puzzle.selecting) {
                    puzzle.partIndex--;
                    if (puzzle.partIndex < 0) {
                        puzzle.partIndex = 5;
                    }
                    break;
                }
                puzzle.colorIndex--;
                if (puzzle.colorIndex < 0) {
                    puzzle.colorIndex = 5;
                }
                break;
            }
            }
            break;
        }
        }
    }

    /**
     * Scene keys go to the topmost overlay only: dialog, stats panel, calendar, choice menu,
     * bubble, and finally the action bar when no animation plays.
     */
    private void handleSceneKey(final int n) {
        if (this.dialogVisible) {
            // Any key with a nonzero code turns the dialog page.
            if (n != 0) {
                this.closeDialogPage();
            }
            return;
        }
        if (this.showingInfo) {
            switch (n) {
            case -7:
            case -6:
            case -5:
            case 20:
            case 21:
            case 22:
            case 53: {
                this.showingInfo = false;
                break;
            }
            }
            return;
        }
        if (this.showingCalendar) {
            switch (n) {
            case -7:
            case -6:
            case -5:
            case 20:
            case 21:
            case 22:
            case 53: {
                this.showingCalendar = false;
                break;
            }
            }
            return;
        }
        if (this.choicesVisible) {
            switch (n) {
            case -7:
            case 22: {
                // The back keys close menus 1, 3 and 4, whose last row is back. Other menus ignore
                // them.
                if (this.choiceType != 1 && this.choiceType != 4 && this.choiceType != 3) {
                    return;
                }
                break;
            }
            case -6:
            case -5:
            case 20:
            case 21:
            case 53: {
                // the last entry of these menus is "back"
                if (this.choiceType != 1 && this.choiceType != 4 && this.choiceType != 3 || this.selectedOption != this.choiceLines.length - 1) {
                    this.confirmChoice();
                    return;
                }
                break;
            }
            case -2:
            case 6:
            case 56: {
                // Moving down past the last row wraps to row 1, skipping the title in row 0.
                ++this.selectedOption;
                if (this.selectedOption >= this.choiceLines.length) {
                    this.selectedOption = 1;
                }
                return;
            }
            case -1:
            case 1:
            case 50: {
                --this.selectedOption;
                if (this.selectedOption < 1) {
                    this.selectedOption = this.choiceLines.length - 1;
                }
                return;
            }
            default:
                return;
            }
            // Reached by a back key, or by confirming the back row of menus 1, 3 and 4.
            this.hideChoices();
            return;
        }
        if (this.bubbleVisible) {
            // A message bubble closes on any confirm or back key. clearBubble may then advance the
            // date during an exam week.
            if (this.bubbleType == 1) {
                switch (n) {
                case -7:
                case -6:
                case -5:
                case 20:
                case 21:
                case 22:
                case 53: {
                    this.clearBubble();
                    break;
                }
                }
                return;
            }
            switch (n) {
            case -6:
            case -5:
            case 20:
            case 21:
            case 53: {
                // Both answers to the save question advance the date. Yes saves afterwards, so the
                // stored record already holds the next day.
                if (!this.bubbleYesSelected) {
                    this.clearBubble();
                    this.advanceDate();
                    return;
                }
                this.clearBubble();
                this.advanceDate();
                this.saveGame();
                break;
            }
            case -4:
            case -3:
            case 2:
            case 5:
            case 52:
            case 54: {
                this.bubbleYesSelected = !this.bubbleYesSelected;
                break;
            }
            }
            return;
        }
        // While an action animation plays, idle is false and the action bar ignores keys.
        if (this.idle) {
            switch (n) {
            case -7:
            case 22: {
                this.stopMusic();
                this.state = 70;
                break;
            }
            // Saves before going to the menu. fullMenu true adds the continue item, and
            // enteringState 60 loads the menu.
            case -6:
            case 21: {
                this.fullMenu = true;
                this.leavingState = 30;
                this.state = 10;
                this.enteringState = 60;
                this.saveGame();
                break;
            }
            case -5:
            case 20:
            case 53: {
                this.selectAction();
                break;
            }
            case -4:
            case 5:
            case 54: {
                // Left and right wrap over actorIndices, so the cursor moves from the last actor
                // back to the first.
                ++this.selectIndex;
                if (this.selectIndex > this.actorIndices.length - 1) {
                    this.selectIndex = 0;
                }
                break;
            }
            case -3:
            case 2:
            case 52: {
                --this.selectIndex;
                if (this.selectIndex < 0) {
                    this.selectIndex = this.actorIndices.length - 1;
                }
                break;
            }
            }
        }
    }

    /**
     * Shows two wrapped lines per page. When no further page exists, the dialog ends or the script
     * continues, according to dialogEnds.
     */
    private void closeDialogPage() {
        if (this.dialogLine + 2 < this.dialogLines.length) {
            this.dialogLine += 2;
            return;
        }
        // The dialog stays up only when dialogEnds is false. It then moves to the script's next
        // line, and none of the checks below run.
        this.dialogVisible = !this.dialogEnds;
        this.dialogLines = null;
        this.speakerImage = null;
        if (this.dialogVisible) {
            this.eventScene.lineIndex++;
            this.eventScene.advance();
            return;
        }
        this.dialogVisible = false;
        this.eventScene.lineIndex = 0;
        // The win and year-end checks come first and leave the scene through the transition with
        // needsLoad false, so its assets are released in full.
        if (this.gameWon) {
            this.needsLoad = false;
            this.leavingState = 30;
            this.state = 10;
            this.enteringState = 50;
            return;
        }
        if (this.yearOver) {
            this.needsLoad = false;
            this.leavingState = 30;
            this.state = 10;
            this.enteringState = 40;
            return;
        }
        // storyStep 0..4 are the tutorial steps. Each closed dialog moves to the next step. For
        // example, closing the first intro at stage 17 makes the count 1. triggerEvent then
        // switches to stage 0, and after that reload triggerEvent shows the second intro.
        if (this.stats.storyStep < 5) {
            this.stats.storyStep++;
            this.triggerEvent();
        }
        // The question dialog of a quiz has just closed. The answer menu for actionType is shown
        // from the same QuizData row, and menu type 6 judges the pick.
        if (this.actionPending) {
            switch (this.actionType) {
            case 1: {
                this.showChoices(QuizData.choices1[this.actionTarget], 6);
                break;
            }
            case 2: {
                this.showChoices(QuizData.choices2[this.actionTarget], 6);
                break;
            }
            case 3: {
                this.showChoices(QuizData.choices3[this.actionTarget], 6);
                break;
            }
            case 4: {
                this.showChoices(QuizData.choices4[this.actionTarget], 6);
                break;
            }
            }
            this.actionPending = false;
            return;
        }
        // A greeting set actionType 1..3 in confirmChoice. When it closes, the quiz question for
        // that row is loaded, and the next close shows its answers.
        switch (this.actionType) {
        case 1:
        case 2:
        case 3:
        case 4: {
            this.eventScene.loadQuestion(this.actionType, this.actionTarget);
            this.eventScene.advance();
            this.actionPending = true;
            break;
        }
        }
        // Date flow after each closed dialog, by eventStage: 1 checks money and energy and picks
        // the date talk, 2 shows the reply menu, 4 ends the date.
        switch (this.eventStage) {
        case 1: {
            final int place = this.placeIndex;
            switch (this.girlIndex - 1) {
            case 0: {
                if (this.stats.money < 100) {
                    this.eventScene.lines = new String[] { "\u73a9\u5bb6\uff1a\u8eab\u4e0a\u7684\u94b1\u4e0d\u591f\u554a\uff0c\u53ea\u597d\u653e\u5f03\u4e86\u3002",
                            "\u6797\u6653\u96e8\uff1a\u771f\u626b\u5174\uff01\u56de\u53bb\u5427\uff01" };
                    this.girls[0].decayMood();
                    break;
                }
                if (this.stats.energy < 50) {
                    this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u4f60\u770b\u8d77\u6765\u6ca1\u4ec0\u4e48\u7cbe\u795e\u554a\uff0c\u6211\u4eec\u8fd8\u662f\u56de\u53bb\u5427\uff01",
                            "\u73a9\u5bb6\uff1a\u90a3\u597d\u5427\uff01" };
                    this.girls[0].decayMood();
                    break;
                }
                // A date costs 100 money and needs at least 50 energy. If either is short the date
                // is called off and her mood decays instead.
                this.stats.money -= 100;
                // Two places per girl lead to a reply menu (stage 2): 9 and 10 for the first, 13
                // and 10 for the second, 14 and 11 for the third. Any other place goes straight to
                // the closing talk (stage 4).
                if (place == 9) {
                    this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u8fd9\u4e2a\u5c0f\u9970\u54c1\u597d\u53ef\u7231\u554a\uff01" };
                    this.eventStage = 2;
                    break;
                }
                if (place == 10) {
                    this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u8fd9\u662f\u90e8\u7231\u60c5\u7247\u554a\uff0c\u4f60\u89c9\u7684\u600e\u4e48\u6837\uff1f" };
                    this.eventStage = 2;
                    break;
                }
                this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u51fa\u6765\u8d70\u8d70\u6574\u4e2a\u4eba\u90fd\u8f7b\u677e\u4e86\uff0c\u8c22\u8c22\u4f60\u7684\u9080\u8bf7\u3002",
                        "\u73a9\u5bb6\uff1a\u53ea\u8981\u4f60\u73a9\u7684\u5f00\u5fc3\u5c31\u597d\u3002",
                        "\u6797\u6653\u96e8\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                        "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                this.eventStage = 4;
                break;
            }
            case 1: {
                if (this.stats.money < 100) {
                    this.eventScene.lines = new String[] { "\u73a9\u5bb6\uff1a\u8eab\u4e0a\u7684\u94b1\u4e0d\u591f\u554a\uff0c\u53ea\u597d\u653e\u5f03\u4e86\u3002",
                            "\u590f\u6b23\uff1a\u771f\u626b\u5174\uff01\u56de\u53bb\u5427\uff01" };
                    this.girls[1].decayMood();
                    break;
                }
                if (this.stats.energy < 50) {
                    this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u4f60\u770b\u8d77\u6765\u6ca1\u4ec0\u4e48\u7cbe\u795e\u554a\uff0c\u6211\u4eec\u8fd8\u662f\u56de\u53bb\u5427\uff01",
                            "\u73a9\u5bb6\uff1a\u90a3\u597d\u5427\uff01" };
                    this.girls[1].decayMood();
                    break;
                }
                this.stats.money -= 100;
                if (place == 13) {
                    this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u4f60\u89c9\u7684\u8fd9\u4e2a\u5c55\u89c8\u600e\u4e48\u6837\uff1f" };
                    this.eventStage = 2;
                    break;
                }
                if (place == 10) {
                    this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u8fd9\u662f\u90e8\u6587\u827a\u7247\u554a\uff0c\u4f60\u89c9\u7684\u600e\u4e48\u6837\uff1f" };
                    this.eventStage = 2;
                    break;
                }
                this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u51fa\u6765\u8d70\u8d70\u6574\u4e2a\u4eba\u90fd\u8f7b\u677e\u4e86\uff0c\u8c22\u8c22\u4f60\u7684\u9080\u8bf7\u3002",
                        "\u73a9\u5bb6\uff1a\u53ea\u8981\u4f60\u73a9\u7684\u5f00\u5fc3\u5c31\u597d\u3002",
                        "\u590f\u6b23\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                        "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                this.eventStage = 4;
                break;
            }
            case 2: {
                if (this.stats.money < 100) {
                    this.eventScene.lines = new String[] { "\u73a9\u5bb6\uff1a\u8eab\u4e0a\u7684\u94b1\u4e0d\u591f\u554a\uff0c\u53ea\u597d\u653e\u5f03\u4e86\u3002",
                            "\u4e8e\u8431\uff1a\u771f\u626b\u5174\uff01\u56de\u53bb\u5427\uff01" };
                    this.girls[2].decayMood();
                    break;
                }
                if (this.stats.energy < 50) {
                    this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u4f60\u770b\u8d77\u6765\u6ca1\u4ec0\u4e48\u7cbe\u795e\u554a\uff0c\u6211\u4eec\u8fd8\u662f\u56de\u53bb\u5427\uff01",
                            "\u73a9\u5bb6\uff1a\u90a3\u597d\u5427\uff01" };
                    this.girls[2].decayMood();
                    break;
                }
                this.stats.money -= 100;
                if (place == 14) {
                    this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u7bee\u7403\u8d5b\u6253\u5b8c\u4e86\uff0c\u6709\u4ec0\u4e48\u611f\u60f3\uff1f" };
                    this.eventStage = 2;
                    break;
                }
                if (place == 11) {
                    this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u6211\u4eec\u53bb\u73a9\u4ec0\u4e48\u5462\uff1f" };
                    this.eventStage = 2;
                    break;
                }
                this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u51fa\u6765\u8d70\u8d70\u6574\u4e2a\u4eba\u90fd\u8f7b\u677e\u4e86\uff0c\u8c22\u8c22\u4f60\u7684\u9080\u8bf7\u3002",
                        "\u73a9\u5bb6\uff1a\u53ea\u8981\u4f60\u73a9\u7684\u5f00\u5fc3\u5c31\u597d\u3002",
                        "\u4e8e\u8431\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                        "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                this.eventStage = 4;
                break;
            }
            }
            this.eventScene.advance();
            break;
        }
        case 2: {
            // Builds the reply menu as a title followed by three '|'-separated replies chosen by
            // girl and place. Menu type 7 scores the pick.
            final StringBuffer sb = new StringBuffer();
            sb.append("\u8bf7\u9009\u62e9");
            switch (this.girlIndex) {
            case 1:
                if (this.placeIndex == 9) {
                    sb.append("|\u5f88\u9002\u5408\u4f60\u554a\u3002|\u90a3\u4e2a\u66f4\u597d\u73a9\u3002|\u4f60\u559c\u6b22\u8fd9\u79cd\u4e1c\u897f\uff1f");
                    break;
                }
                sb.append("|\u8fd8\u53ef\u4ee5\u5427\u3002|\u633a\u611f\u4eba\u7684\u3002|\u4e00\u822c\u5427\u3002");
                break;
            case 2:
                if (this.placeIndex == 13) {
                    sb.append("|\u592a\u8ba9\u4eba\u9707\u64bc\u4e86|\u770b\u4e0d\u51fa\u4ec0\u4e48\u597d|\u6211\u4e5f\u80fd\u753b\u51fa\u6765");
                    break;
                }
                sb.append("|\u9009\u666f\u8fd8\u53ef\u4ee5|\u62cd\u6444\u624b\u6cd5\u4e0d\u9519|\u5973\u4e3b\u89d2\u5f88\u6f02\u4eae");
                break;
            case 3:
                if (this.placeIndex == 14) {
                    sb.append("|\u6253\u7684\u8fd8\u53ef\u4ee5|\u914d\u5408\u4e0d\u9519|\u4e24\u961f\u5b9e\u529b\u4e00\u6837");
                    break;
                }
                sb.append("|\u6469\u5929\u8f6e|\u8fc7\u5c71\u8f66|\u78b0\u78b0\u8f66");
                break;
            }
            this.showChoices(sb.toString(), 7);
            break;
        }
        case 4: {
            // The date costs 50 energy when at least that much is left. The plan is then cleared,
            // so the rest action on weekday 0 no longer sees a missed date.
            if (this.stats.energy >= 50) {
                this.stats.energy -= 50;
            }
            this.girlIndex = 0;
            this.placeIndex = 0;
            this.eventStage = 0;
            break;
        }
        }
        // The grade dialog of an exam week has closed. The week ends and the calendar moves on one
        // day.
        if (this.examDone) {
            this.examWeek = false;
            this.examDone = false;
            this.advanceDate();
        }
    }

    /**
     * Acts on the confirmed row of the current menu, by choiceType. Most cases hide the menu and
     * then either open the next menu or load dialogue and call advance.
     */
    private void confirmChoice() {
        final StringBuffer sb2 = new StringBuffer();
        switch (this.choiceType) {
        case 1: {
            // The chosen label is mapped with characterIndex. A label that is none of the three
            // girls, which on stage 0 is the only row besides back, gives 0 and opens the ask
            // menu.
            final int characterIndex = characterIndex(this.choiceLines[this.selectedOption]);
            this.hideChoices();
            switch (characterIndex) {
            case 0: {
                this.showChoices("\u60f3\u77e5\u9053\u4ec0\u4e48\uff1f|\u5973\u751f\u5bf9\u6211\u7684\u6001\u5ea6|\u5973\u751f\u7684\u8fd1\u51b5", 2);
                break;
            }
            case 1: {
                if (this.stage != 2) {
                    this.eventScene.loadFarewell(0);
                    this.eventScene.advance();
                    break;
                }
                this.eventScene.loadGreeting(0);
                this.eventScene.advance();
                this.actionType = 1;
                // A girl greets and sets a quiz only on her own stage (2, 5 or 6). On any other
                // stage she gives a farewell, and no quiz follows.
                this.actionTarget = this.randomInt(15);
                break;
            }
            case 2: {
                if (this.stage != 5) {
                    this.eventScene.loadFarewell(1);
                    this.eventScene.advance();
                    break;
                }
                this.eventScene.loadGreeting(1);
                this.eventScene.advance();
                this.actionType = 2;
                this.actionTarget = this.randomInt(15);
                break;
            }
            case 3: {
                if (this.stage != 6) {
                    this.eventScene.loadFarewell(2);
                    this.eventScene.advance();
                    break;
                }
                this.eventScene.loadGreeting(2);
                this.eventScene.advance();
                this.actionType = 3;
                this.actionTarget = this.randomInt(15);
                break;
            }
            }
            return;
        }
        case 2: {
            // Row 1 asks about attitude and row 2 about news. The value is read by menu type 3.
            this.choiceFlag = this.selectedOption;
            sb2.append("\u60f3\u77e5\u9053\u8c01\u7684\u5462\uff1f");
            // Only girls already met (meetings above 0) are listed, and back is always last.
            if (this.girls[0].meetings > 0) {
                sb2.append("|\u6797\u6653\u96e8");
            }
            if (this.girls[1].meetings > 0) {
                sb2.append("|\u590f\u6b23");
            }
            if (this.girls[2].meetings > 0) {
                sb2.append("|\u4e8e\u8431");
            }
            sb2.append("|\u8fd4\u56de");
            this.hideChoices();
            this.showChoices(sb2.toString(), 3);
            return;
        }
        case 3: {
            // The back row never reaches confirmChoice for this menu, so the row holds a girl
            // label, and characterIndex gives 1..3.
            final int girl = characterIndex(this.choiceLines[this.selectedOption]) - 1;
            this.hideChoices();
            final int mood = this.girls[girl].mood;
            if (this.choiceFlag == 1) {
                // Attitude bands by mood: above 89, above 79, above 49, above 19, and the rest.
                // For example, mood 85 takes the second band.
                if (mood > 89) {
                    this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u6211\u542c\u5979\u7684\u670b\u53cb\u8bf4\uff0c\u5979\u5bf9\u4f60\u7684\u6001\u5ea6\u4f3c\u4e4e\u662f\u7231\u6155\u3002" };
                } else if (mood > 79) {
                    this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u6211\u542c\u5979\u7684\u670b\u53cb\u8bf4\uff0c\u5979\u5bf9\u4f60\u7684\u6001\u5ea6\u4f3c\u4e4e\u662f\u4eb2\u5bc6\u3002" };
                } else if (mood > 49) {
                    this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u6211\u542c\u5979\u7684\u670b\u53cb\u8bf4\uff0c\u5979\u5bf9\u4f60\u7684\u6001\u5ea6\u4f3c\u4e4e\u662f\u53cb\u5584\u3002" };
                } else if (mood > 19) {
                    this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u6211\u542c\u5979\u7684\u670b\u53cb\u8bf4\uff0c\u5979\u5bf9\u4f60\u7684\u6001\u5ea6\u4f3c\u4e4e\u662f\u51b7\u6de1\u3002" };
                } else {
                    this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u6211\u542c\u5979\u7684\u670b\u53cb\u8bf4\uff0c\u5979\u5bf9\u4f60\u7684\u6001\u5ea6\u4f3c\u4e4e\u662f\u538c\u6076\u3002" };
                }
            } else {
                // News bands per girl: above 89, above 79, and the rest.
                switch (girl) {
                case 0: {
                    if (mood > 89) {
                        this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u6700\u8fd1\u5f88\u559c\u6b22\u53bb\u516c\u56ed\u4e4b\u7c7b\u7684\u5730\u65b9\uff0c\u8fd8\u6709\u5c31\u662f\u6b23\u8d4f\u53e4\u5178\u97f3\u4e50\u3002" };
                        break;
                    }
                    if (mood > 79) {
                        this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u6700\u8fd1\u5f88\u559c\u6b22\u6536\u96c6\u5c0f\u9970\u54c1\u3002" };
                        break;
                    }
                    this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u5bf9\u6587\u5b66\u6709\u5f88\u5927\u7684\u5174\u8da3\uff0c\u7ecf\u5e38\u4f1a\u53bb\u56fe\u4e66\u9986\u501f\u4e66\u3002" };
                    break;
                }
                case 1: {
                    if (mood > 89) {
                        this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u7684\u7406\u60f3\u662f\u5f53\u7535\u5f71\u660e\u661f\u3002" };
                        break;
                    }
                    if (mood > 79) {
                        this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u6700\u8fd1\u7ecf\u5e38\u53bb\u770b\u7f8e\u672f\u5c55\u89c8\u3002" };
                        break;
                    }
                    this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u53ef\u662f\u6211\u4eec\u5b66\u6821\u7684\u540d\u4eba\u554a\uff0c\u662f\u4e2a\u591a\u624d\u591a\u827a\u7684\u7f8e\u5973\u54e6\u3002" };
                    break;
                }
                case 2: {
                    if (mood > 89) {
                        this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u5f88\u559c\u6b22\u523a\u6fc0\u6027\u7684\u6d3b\u52a8\u3002" };
                        break;
                    }
                    if (mood > 79) {
                        this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u662f\u4e2a\u5f88\u60c5\u7eea\u5316\u7684\u5973\u751f\u3002" };
                        break;
                    }
                    this.eventScene.lines = new String[] { "\u8096\u9633\uff1a\u8fd9\u4f60\u5c31\u95ee\u5bf9\u4eba\u4e86\uff0c\u636e\u6211\u6240\u77e5\u5979\u5bf9\u4f53\u80b2\u6bd4\u8f83\u64c5\u957f\u3002" };
                    break;
                }
                }
            }
            this.choiceFlag = 0;
            this.eventScene.advance();
            return;
        }
        case 4: {
            // Stores the called girl as 1..3, which menu type 5 reads after the place is chosen.
            this.choiceFlag = characterIndex(this.choiceLines[this.selectedOption]);
            sb2.append("\u8bf7\u9009\u62e9\u7ea6\u4f1a\u5730\u70b9");
            sb2.append("|\u793c\u54c1\u5e97|\u7535\u5f71\u9662|\u6e38\u4e50\u573a|\u516c\u56ed|\u7f8e\u672f\u9986|\u4f53\u80b2\u9986");
            this.hideChoices();
            this.showChoices(sb2.toString(), 5);
            return;
        }
        case 5: {
            if (this.choiceFlag == 1) {
                // acceptsDate decides whether she accepts. Only an acceptance records the date.
                if (this.girls[0].acceptsDate()) {
                    this.girlIndex = 1;
                    // The six place rows 1..6 become placeIndex 9..14, the stage numbers of those
                    // places. For example, row 2 gives 10, and on weekday 0 the date starts on
                    // stage 10.
                    this.placeIndex = this.selectedOption + 8;
                    this.eventScene.loadInvitation(0, true);
                } else {
                    this.eventScene.loadInvitation(0, false);
                }
            } else if (this.choiceFlag == 2) {
                if (this.girls[1].acceptsDate()) {
                    this.girlIndex = 2;
                    this.placeIndex = this.selectedOption + 8;
                    this.eventScene.loadInvitation(1, true);
                } else {
                    this.eventScene.loadInvitation(1, false);
                }
            } else if (this.choiceFlag == 3) {
                if (this.girls[2].acceptsDate()) {
                    this.girlIndex = 3;
                    this.placeIndex = this.selectedOption + 8;
                    this.eventScene.loadInvitation(2, true);
                } else {
                    this.eventScene.loadInvitation(2, false);
                }
            }
            this.hideChoices();
            this.choiceFlag = 0;
            this.eventScene.advance();
            return;
        }
        // Judges a quiz answer against the QuizData answer row. Girl quizzes (1..3) play a
        // reaction. An exam question (4) shows a right or wrong bubble and grades the subject of
        // the current weekday.
        case 6: {
            int answer = 0;
            switch (this.actionType) {
            case 1: {
                answer = QuizData.answers1[this.actionTarget];
                break;
            }
            case 2: {
                answer = QuizData.answers2[this.actionTarget];
                break;
            }
            case 3: {
                answer = QuizData.answers3[this.actionTarget];
                break;
            }
            case 4: {
                answer = QuizData.answers4[this.actionTarget];
                break;
            }
            }
            this.hideChoices();
            // actionType - 1 maps quiz types 1..3 to girls 0..2 for the reaction.
            if (this.actionType != 4) {
                if (this.selectedOption == answer) {
                    this.eventScene.loadReaction(this.actionType - 1, true);
                } else {
                    this.eventScene.loadReaction(this.actionType - 1, false);
                }
                this.eventScene.advance();
            } else if (this.selectedOption == answer) {
                this.showBubble("\u56de\u7b54\u6b63\u786e", 1);
                this.updateScore(this.weekday, true);
            } else {
                this.showBubble("\u56de\u7b54\u9519\u8bef", 1);
                this.updateScore(this.weekday, false);
            }
            this.actionType = 0;
            return;
        }
        // Reply during a date: by girl, place and row, mood changes by +2, +1 or -1, and the run
        // loop later clamps it to 0..99. eventStage 4 ends the date when the closing dialog
        // closes.
        case 7: {
            final int girl = this.girlIndex - 1;
            final int place = this.placeIndex;
            final int option = this.selectedOption;
            switch (girl) {
            case 0: {
                if (place == 9) {
                    switch (option) {
                    case 1:
                        this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u771f\u7684\u5417\uff0c\u90a3\u6211\u5c31\u628a\u5b83\u4e70\u4e0b\u6765\u3002",
                                "\u6797\u6653\u96e8\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[0].mood += 2;
                        break;
                    case 2:
                        this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u4f60\u662f\u8fd9\u4e48\u8ba4\u4e3a\u7684\u554a\u3002",
                                "\u6797\u6653\u96e8\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[0].mood++;
                        break;
                    case 3:
                        this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u8fd8\u53ef\u4ee5\u5427\u3002",
                                "\u6797\u6653\u96e8\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[0].mood--;
                        break;
                    default:
                        break;
                    }
                    break;
                }
                if (place == 10) {
                    switch (option) {
                    case 1:
                        this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u4f60\u662f\u8fd9\u4e48\u8ba4\u4e3a\u7684\u554a\u3002",
                                "\u6797\u6653\u96e8\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[0].mood++;
                        break;
                    case 2:
                        this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u6211\u4e5f\u662f\u8fd9\u4e48\u60f3\u7684\u3002",
                                "\u6797\u6653\u96e8\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[0].mood += 2;
                        break;
                    case 3:
                        this.eventScene.lines = new String[] { "\u6797\u6653\u96e8\uff1a\u2026\u2026",
                                "\u6797\u6653\u96e8\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[0].mood--;
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (place == 13) {
                    switch (option) {
                    case 1:
                        this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u6211\u4e5f\u8fd9\u4e48\u89c9\u7684\u3002",
                                "\u590f\u6b23\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[1].mood += 2;
                        break;
                    case 2:
                        this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u4f60\u662f\u8fd9\u4e48\u8ba4\u4e3a\u7684\u554a\u3002",
                                "\u590f\u6b23\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[1].mood++;
                        break;
                    case 3:
                        this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u2026\u2026",
                                "\u590f\u6b23\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[1].mood--;
                        break;
                    default:
                        break;
                    }
                    break;
                }
                if (place == 10) {
                    switch (option) {
                    case 1:
                        this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u4f60\u662f\u8fd9\u4e48\u8ba4\u4e3a\u7684\u554a\u3002",
                                "\u590f\u6b23\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[1].mood++;
                        break;
                    case 2:
                        this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u6211\u4e5f\u662f\u8fd9\u4e48\u60f3\u7684\u3002",
                                "\u590f\u6b23\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[1].mood += 2;
                        break;
                    case 3:
                        this.eventScene.lines = new String[] { "\u590f\u6b23\uff1a\u2026\u2026",
                                "\u590f\u6b23\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[1].mood--;
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (place == 14) {
                    switch (option) {
                    case 1:
                        this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u4f60\u662f\u8fd9\u4e48\u8ba4\u4e3a\u7684\u554a\u3002",
                                "\u4e8e\u8431\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[2].mood++;
                        break;
                    case 2:
                        this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u6211\u4e5f\u662f\u8fd9\u4e48\u60f3\u7684\u3002",
                                "\u4e8e\u8431\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[2].mood += 2;
                        break;
                    case 3:
                        this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u2026\u2026",
                                "\u4e8e\u8431\uff1a\u770b\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u6211\u4eec\u8d70\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u56de\u5b66\u6821\u5427\u3002" };
                        girls[2].mood--;
                        break;
                    default:
                        break;
                    }
                    break;
                }
                if (place == 11) {
                    switch (option) {
                    case 1:
                        this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u4f60\u559c\u6b22\u73a9\u8fd9\u4e2a\u554a\u3002",
                                "\u4e8e\u8431\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[2].mood--;
                        break;
                    case 2:
                        this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u6211\u4e5f\u662f\u8fd9\u4e48\u60f3\u7684\u3002",
                                "\u4e8e\u8431\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[2].mood += 2;
                        break;
                    case 3:
                        this.eventScene.lines = new String[] { "\u4e8e\u8431\uff1a\u4e5f\u597d\u554a\u3002",
                                "\u4e8e\u8431\uff1a\u6069\uff0c\u6709\u70b9\u7d2f\u4e86\uff0c\u6211\u4eec\u56de\u53bb\u5427\u3002",
                                "\u73a9\u5bb6\uff1a\u597d\uff0c\u90a3\u8d70\u5427\u3002" };
                        girls[2].mood++;
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            default:
                break;
            }
            this.eventStage = 4;
            this.eventScene.advance();
            this.hideChoices();
            return;
        }
        default:
            return;
        }
    }

    /**
     * Runs the selected actor. Study and job actors check energy and skill and start an animation,
     * whose effect run applies when it ends. Other codes open panels or menus, or change stage.
     */
    private void selectAction() {
        switch (this.actorIndices[this.selectIndex]) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 9:
        case 10: {
            // 0 = allowed, 1 = not enough strength, 2 = not enough skill
            int result;
            switch (this.actorIndices[this.selectIndex]) {
            case 0:
                // Required energy: 40 for code 0, 20 for codes 1..5, 50 for the two jobs. The jobs
                // also need computer 120 or sports 90. The activity counters rise here at
                // selection, before the animation plays.
                if (stats.energy < 40) {
                    result = 1;
                    break;
                }
                this.animationIndex = 0;
                result = 0;
                break;
            case 1:
                if (stats.energy < 20) {
                    result = 1;
                    break;
                }
                this.animationIndex = 0;
                stats.readingCount++;
                result = 0;
                break;
            case 2:
                if (stats.energy < 20) {
                    result = 1;
                    break;
                }
                this.animationIndex = 1;
                result = 0;
                break;
            case 3:
                if (stats.energy < 20) {
                    result = 1;
                    break;
                }
                this.animationIndex = 2;
                result = 0;
                break;
            case 4:
                if (stats.energy < 20) {
                    result = 1;
                    break;
                }
                this.animationIndex = 3;
                stats.paintingCount++;
                result = 0;
                break;
            case 5:
                if (stats.energy < 20) {
                    result = 1;
                    break;
                }
                this.animationIndex = 4;
                stats.exerciseCount++;
                result = 0;
                break;
            case 9:
                if (stats.energy < 50) {
                    result = 1;
                    break;
                }
                if (stats.computer < 120) {
                    result = 2;
                    break;
                }
                this.animationIndex = 2;
                result = 0;
                break;
            case 10:
                if (stats.energy < 50) {
                    result = 1;
                    break;
                }
                if (stats.sports < 90) {
                    result = 2;
                    break;
                }
                this.animationIndex = 4;
                result = 0;
                break;
            default:
                result = 0;
                break;
            }
            // Only a passing check starts the animation. A failing check shows a bubble and
            // nothing else changes.
            if (result == 0) {
                this.idle = false;
                break;
            }
            if (result == 1) {
                this.showBubble("\u4f53\u529b\u4e0d\u8db3", 1);
                break;
            }
            if (result == 2) {
                this.showBubble("\u80fd\u529b\u4e0d\u8db3", 1);
            }
            break;
        }
        // These codes have no action in the scene.
        case 7:
        case 18: {
            break;
        }
        // The exam actor animates only on weekdays 1..5. animationIndex picks the animation by
        // weekday.
        case 8: {
            switch (this.weekday) {
            case 1:
                this.animationIndex = 0;
                this.idle = false;
                break;
            case 2:
                this.animationIndex = 1;
                this.idle = false;
                break;
            case 3:
                this.animationIndex = 2;
                this.idle = false;
                break;
            case 4:
                this.animationIndex = 3;
                this.idle = false;
                break;
            case 5:
                this.animationIndex = 4;
                this.idle = false;
                break;
            default:
                break;
            }
            break;
        }
        case 11: {
            this.showingInfo = true;
            break;
        }
        case 12: {
            // With a date already arranged, the phone shows it as a dialog instead of the call
            // menu. Otherwise the menu lists met girls.
            if (this.girlIndex != 0 && this.placeIndex != 0) {
                final StringBuffer sb4 = new StringBuffer();
                sb4.append("\u5df2\u7ecf\u548c");
                sb4.append(this.girls[this.girlIndex - 1].name);
                sb4.append("\u7ea6\u597d\u53bb");
                sb4.append(this.placeNames[this.placeIndex + 20]);
                sb4.append("\u4e86");
                this.showDialog(sb4.toString(), true);
                break;
            }
            final StringBuffer sb3 = new StringBuffer();
            sb3.append("\u7ed9\u8c01\u6253\u7535\u8bdd\uff1f");
            if (this.girls[0].meetings > 0) {
                sb3.append("|\u6797\u6653\u96e8");
            }
            if (this.girls[1].meetings > 0) {
                sb3.append("|\u590f\u6b23");
            }
            if (this.girls[2].meetings > 0) {
                sb3.append("|\u4e8e\u8431");
            }
            sb3.append("|\u8fd4\u56de");
            this.showChoices(sb3.toString(), 4);
            break;
        }
        case 13: {
            // The talk menu text was fixed when the stage loaded, so repeated opens show the same
            // girls.
            this.showChoices(this.talkMenuText, 1);
            break;
        }
        case 14: {
            this.showingCalendar = true;
            break;
        }
        case 15: {
            // Resting on weekday 0 first scolds a date that was arranged but not finished and
            // lowers that girl's mood. It then asks whether to save, and either answer advances
            // the date. On other weekdays the date advances at once.
            if (this.weekday == 0) {
                if (this.girlIndex != 0) {
                    final StringBuffer sb5 = new StringBuffer();
                    sb5.append("\u69fd\u7cd5\uff0c\u5fd8\u4e86\u4eca\u5929\u7ea6\u4e86");
                    sb5.append(this.girls[this.girlIndex - 1].name);
                    sb5.append("\u53bb");
                    sb5.append(this.placeNames[this.placeIndex + 20]);
                    sb5.append("\u7684\uff0c\u8fd9\u4e0b\u5979\u80af\u5b9a\u751f\u6c14\u4e86\uff01");
                    this.showDialog(sb5.toString(), true);
                    this.girls[this.girlIndex - 1].decayMood();
                }
                this.showBubble("\u50a8\u5b58\u6e38\u620f\u8fdb\u5ea6\u5417\uff1f", 2);
                break;
            }
            this.advanceDate();
            break;
        }
        case 16: {
            // The exit leads to map 17 from stages below 9 and to map 18 from the rest.
            if (this.stage < 9) {
                this.startStage(17);
                break;
            }
            this.startStage(18);
            break;
        }
        case 17: {
            // Code 17 saves in place, without changing the date.
            this.saveGame();
            break;
        }
        case 19: {
            this.startStage(0);
            break;
        }
        case 20: {
            this.startStage(1);
            break;
        }
        case 21: {
            this.startStage(2);
            break;
        }
        case 22: {
            this.startStage(3);
            break;
        }
        case 23: {
            this.startStage(4);
            break;
        }
        case 24: {
            this.startStage(5);
            break;
        }
        case 25: {
            this.startStage(6);
            break;
        }
        case 27: {
            this.startStage(18);
            break;
        }
        case 28: {
            this.startStage(17);
            break;
        }
        case 29: {
            this.startStage(9);
            break;
        }
        case 30: {
            this.startStage(10);
            break;
        }
        case 31: {
            this.startStage(11);
            break;
        }
        case 32: {
            this.startStage(12);
            break;
        }
        case 33: {
            this.startStage(13);
            break;
        }
        case 34: {
            this.startStage(14);
            break;
        }
        case 35: {
            this.startStage(15);
            break;
        }
        case 36: {
            this.startStage(16);
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Clears the bit that keyPressed set for the same key group, and only in the mini-game's
     * held-key stage.
     */
    protected final void keyReleased(final int n) {
        switch (this.state) {
        case 80: {
            if (puzzle.stage == 1) {
                switch (n) {
                case -5:
                case 20:
                case 53: {
                    puzzle.keys &= ~0x4000;
                    break;
                }
                case -4:
                case 5:
                case 54: {
                    puzzle.keys &= ~0x1000;
                    break;
                }
                case -3:
                case 2:
                case 52: {
                    puzzle.keys &= ~0x400;
                    break;
                }
                case -2:
                case 6:
                case 56: {
                    puzzle.keys &= ~0x2000;
                    break;
                }
                case -1:
                case 1:
                case 50: {
                    puzzle.keys &= ~0x800;
                    break;
                }
                }
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Game loop: each pass does the work of the current state, repaints and sleeps the rest of 100
     * ms. For example, 30 ms of work sleeps 70 ms, and 120 ms of work does not sleep.
     */
    public final void run() {
        while (!this.quitRequested) {
            final long currentTimeMillis = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("game_state").append(this.state).toString());
            switch (this.state) {
            case 5: {
                // The cover counter cycles 0..60.
                if (this.timer < 60) {
                    ++this.timer;
                    break;
                }
                this.timer = 0;
                break;
            }
            // State 10 is the transition step. leavingState holds the code of the state being left
            // and enteringState holds the code of the state to enter. For example, leavingState 60
            // with enteringState 30 first drops the menu images and then loads the scene. Every
            // change of screen sets these two fields together with state = 10.
            case 10: {
                // release the assets of the state being left
                switch (this.leavingState) {
                case 5: {
                    // The cover is released and two progress steps are shown.
                    this.coverImage = null;
                    ++this.loadProgress;
                    this.repaint();
                    ++this.loadProgress;
                    this.repaint();
                    break;
                }
                case 20: {
                    this.stageImage = null;
                    break;
                }
                case 30: {
                    // Leaving the scene always stops and closes the music player. The next scene
                    // load creates a new one.
                    this.stopMusic();
                    if (this.player != null) {
                        this.player.close();
                        this.player = null;
                    }
                    // On a stage change, only the stage-dependent images and the actor list are
                    // dropped. The short reload in loadSceneAssets relies on the icons, digits,
                    // sprites and dialog image staying loaded.
                    if (this.needsLoad) {
                        this.selectImage = null;
                        this.stageImage = null;
                        this.actorIndices = null;
                        this.dateImage = null;
                        break;
                    }
                    this.selectImage = null;
                    this.stageImage = null;
                    this.orderImages = null;
                    ++this.loadProgress;
                    this.repaint();
                    this.dayImage = null;
                    this.dateImage = null;
                    this.dayNumImage = null;
                    ++this.loadProgress;
                    this.repaint();
                    this.dayNumRedImage = null;
                    this.monthNumImage = null;
                    this.ziImage = null;
                    this.spriteAnim = null;
                    this.dialogImage = null;
                    ++this.loadProgress;
                    this.repaint();
                    break;
                }
                case 40: {
                    this.yearOver = false;
                    break;
                }
                case 50: {
                    this.gameWon = false;
                    this.winImage = null;
                    this.loveAnim = null;
                    break;
                }
                case 60: {
                    this.menuImages = null;
                    this.confirmImage = null;
                    this.backImage = null;
                    // The form is emptied before it is dropped. loadMenuAssets builds a new form
                    // on the next menu entry.
                    this.nameForm.deleteAll();
                    ++this.loadProgress;
                    this.repaint();
                    this.nameForm = null;
                    this.nameField = null;
                    this.monthField = null;
                    ++this.loadProgress;
                    this.repaint();
                    this.dayField = null;
                    this.okCommand = null;
                    this.backCommand = null;
                    this.helpLines = null;
                    ++this.loadProgress;
                    this.repaint();
                    break;
                }
                case 80: {
                    // Every mini-game image, buffer and array is dropped, and then the scene
                    // object itself.
                    puzzle.keys = 0;
                    puzzle.pieceImage = null;
                    puzzle.grid = null;
                    puzzle.background = null;
                    puzzle.boyImage = null;
                    puzzle.ballImage = null;
                    puzzle.drops = null;
                    puzzle.modelImage = null;
                    puzzle.buffer = null;
                    puzzle.bufferGraphics = null;
                    puzzle.counts = null;
                    this.puzzle = null;
                    break;
                }
                default:
                    break;
                }
                // load the assets of the state being entered
                switch (this.enteringState) {
                case 20: {
                    this.state = 20;
                    break;
                }
                case 30: {
                    this.loadSceneAssets();
                    this.playMusic();
                    this.state = 30;
                    this.fadingIn = true;
                    this.fadeOffset = 160;
                    this.fadeDone = false;
                    break;
                }
                case 40: {
                    this.state = 40;
                    break;
                }
                case 50: {
                    this.winImage = ImageUtil.loadImage("/win.png");
                    this.loveAnim = new SpriteSheet("/love.bin");
                    this.state = 50;
                    break;
                }
                case 55: {
                    this.state = 55;
                    break;
                }
                case 60: {
                    this.loadMenuAssets();
                    this.state = 60;
                    this.menuState = 0;
                    // From the scene (fullMenu) the continue row 0 is highlighted first. Otherwise
                    // row 1 is.
                    if (this.fullMenu) {
                        this.menuItem = 0;
                        break;
                    }
                    this.menuItem = 1;
                    break;
                }
                case 80: {
                    // The bubble is cleared before the mini-game starts, because in state 80 a
                    // visible bubble pauses the mini-game and makes confirm keys leave it.
                    this.clearBubble();
                    this.puzzle = new GameScene(this, this.miniGameType);
                    this.state = 80;
                    break;
                }
                default:
                    break;
                }
                // Reset after each transition so the next loading screen starts its dots from 0.
                this.loadProgress = 0;
                break;
            }
            case 30: {
                if (!this.fadeDone) {
                    if (this.fadingIn) {
                        if (this.fadeOffset <= 0) {
                            this.fadeDone = true;
                        } else {
                            // The fade moves 13 px per tick from 160. 160 - 13 × 13 = -9, so the
                            // fade takes 13 ticks and a 14th sets fadeDone, about 1.4 s at 100 ms
                            // per tick.
                            this.fadeOffset -= 13;
                        }
                    } else if (this.fadeOffset >= 160) {
                        this.fadeDone = true;
                    } else {
                        this.fadeOffset += 13;
                    }
                    // A closing fade (after startStage) that has reached full cover reloads the
                    // scene through state 10. An opening fade simply ends.
                    if (this.fadeDone && !this.fadingIn) {
                        this.leavingState = 30;
                        this.state = 10;
                        this.enteringState = 30;
                    }
                    break;
                }
                if (!this.dialogVisible) {
                    if (!this.idle) {
                        // The animation advances each tick with 5 as play's second argument.
                        this.spriteAnim.play(this.animationIndex, 5);
                        if (this.spriteAnim.isFinished(this.animationIndex)) {
                            this.idle = true;
                            // Exam flow: the exam animation ends, then the weekday's question and
                            // its answers follow, and an answer shows a bubble. Closing the bubble
                            // moves to the next day, or on weekday 5 shows the grades.
                            if (this.examWeek) {
                                this.actionType = 4;
                                this.actionTarget = this.randomInt(15);
                                this.eventScene.loadQuestion(4, this.actionTarget);
                                this.eventScene.advance();
                                this.actionPending = true;
                            } else {
                                switch (this.actorIndices[this.selectIndex]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5: {
                                    // Only actors 0..5, 9 and 10 change stats when their animation
                                    // ends. A bubble is shown when applyAction returns true.
                                    if (this.stats.applyAction(this.actorIndices[this.selectIndex])) {
                                        this.showBubble("\u80fd\u529b\u63d0\u9ad8", 1);
                                    }
                                    break;
                                }
                                case 9: {
                                    if (this.stats.applyAction(this.actorIndices[this.selectIndex])) {
                                        this.showBubble("\u5f97\u523050\u5143", 1);
                                    }
                                    break;
                                }
                                case 10: {
                                    if (this.stats.applyAction(this.actorIndices[this.selectIndex])) {
                                        this.showBubble("\u5f97\u523020\u5143", 1);
                                    }
                                    break;
                                }
                                default:
                                    break;
                                }
                                // Meetings are unlocked in order. meetings holds the highest
                                // meeting seen, 0..3. The lists and the ask/phone menus show a
                                // girl only once meetings > 0.
                                switch (this.stage) {
                                case 2: {
                                    // The counters are compared with ==. This works because
                                    // readingCount, paintingCount and exerciseCount go up by one
                                    // only through actors 1, 4 and 5, and those appear only on
                                    // stages 2, 5 and 6. So each value is checked here once.
                                    if (this.stats.readingCount == 5 && this.girls[0].meetings < 1) {
                                        this.girls[0].meetings = 1;
                                        this.eventScene.loadFirstMeeting(0);
                                        this.eventScene.advance();
                                    }
                                    if (this.stats.readingCount == 10 && this.girls[0].meetings < 2) {
                                        this.girls[0].meetings = 2;
                                        this.eventScene.loadSecondMeeting(0);
                                        this.eventScene.advance();
                                    }
                                    if (this.stats.humanities > 90 && this.girls[0].meetings < 3) {
                                        this.girls[0].meetings = 3;
                                        this.eventScene.loadThirdMeeting(0);
                                        this.eventScene.advance();
                                    }
                                    break;
                                }
                                case 5: {
                                    if (this.stats.paintingCount == 5 && this.girls[1].meetings < 1) {
                                        this.girls[1].meetings = 1;
                                        this.eventScene.loadFirstMeeting(1);
                                        this.eventScene.advance();
                                    }
                                    if (this.stats.paintingCount == 10 && this.girls[1].meetings < 2) {
                                        this.girls[1].meetings = 2;
                                        this.eventScene.loadSecondMeeting(1);
                                        this.eventScene.advance();
                                    }
                                    if (this.stats.art > 90 && this.girls[1].meetings < 3) {
                                        this.girls[1].meetings = 3;
                                        this.eventScene.loadThirdMeeting(1);
                                        this.eventScene.advance();
                                    }
                                    break;
                                }
                                case 6: {
                                    if (this.stats.exerciseCount == 5 && this.girls[2].meetings < 1) {
                                        this.girls[2].meetings = 1;
                                        this.eventScene.loadFirstMeeting(2);
                                        this.eventScene.advance();
                                    }
                                    if (this.stats.exerciseCount == 10 && this.girls[2].meetings < 2) {
                                        this.girls[2].meetings = 2;
                                        this.eventScene.loadSecondMeeting(2);
                                        this.eventScene.advance();
                                    }
                                    if (this.stats.sports > 90 && this.girls[2].meetings < 3) {
                                        this.girls[2].meetings = 3;
                                        this.eventScene.loadThirdMeeting(2);
                                        this.eventScene.advance();
                                    }
                                    break;
                                }
                                default:
                                    break;
                                }
                            }
                        }
                    }
                    // clamp affection and check for an ending
                    for (int i = 0; i < this.girls.length; i++) {
                        final Girl girl = this.girls[i];
                        if (girl.mood < 0) {
                            girl.mood = 0;
                        }
                        if (girl.mood > 99) {
                            girl.mood = 99;
                        }
                        // An ending needs mood 99 and that girl's subject at exactly 150:
                        // humanities for kind 0, art for kind 1, sports for kind 2.
                        if (girl.mood == 99) {
                            switch (girl.kind) {
                            case 0: {
                                if (this.stats.humanities == 150) {
                                    // storyStep 11..13 selects the girl's ending event.
                                    // loadSceneAssets fires it after the stage reload because the
                                    // count is above 10.
                                    this.stats.storyStep = 11;
                                    this.startStage(2);
                                }
                                break;
                            }
                            case 1: {
                                if (this.stats.art == 150) {
                                    this.stats.storyStep = 12;
                                    this.startStage(5);
                                }
                                break;
                            }
                            case 2: {
                                if (this.stats.sports == 150) {
                                    this.stats.storyStep = 13;
                                    this.startStage(6);
                                }
                                break;
                            }
                            default:
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 40: {
                // Game over lasts 40 ticks (about 4 s at 100 ms), or less after a confirm key. It
                // then opens the menu without the continue row.
                ++this.timer;
                if (this.timer >= 40) {
                    this.fullMenu = false;
                    this.leavingState = 40;
                    this.state = 10;
                    this.enteringState = 60;
                }
                break;
            }
            case 50: {
                // The win animation plays once, then the menu opens without the continue row.
                this.loveAnim.play(0, 1);
                if (this.loveAnim.isFinished(0)) {
                    this.fullMenu = false;
                    this.leavingState = 50;
                    this.state = 10;
                    this.enteringState = 60;
                }
                break;
            }
            case 55: {
                ++this.timer;
                // After 50 ticks the counter resets and state becomes 45.
                if (this.timer >= 50) {
                    this.timer = 0;
                    this.state = 45;
                }
                break;
            }
            case 80: {
                // The mini-game is updated only while no bubble is shown.
                if (!this.bubbleVisible) {
                    this.puzzle.update();
                }
                break;
            }
            default:
                break;
            }
            this.repaint();
            // Frame time is measured from the start of the pass, so a pass of 100 ms or more does
            // not sleep.
            final long elapsed = System.currentTimeMillis() - currentTimeMillis;
            if (elapsed < 100L) {
                try {
                    Thread.sleep(100L - elapsed);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Once the loop ends, the thread field is cleared and the MIDlet is destroyed
        // unconditionally.
        this.gameThread = null;
        try {
            this.midlet.destroyApp(true);
            this.midlet = null;
        } catch (MIDletStateChangeException ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Writes the whole game as one record. The field order must match the reader in handleMenuKey
     * exactly: three calendar ints, the player name as UTF, thirteen stats ints, then meetings
     * and mood for each of the three girls.
     */
    private void saveGame() {
        // The store is opened with create set to true, so the first save makes it.
        try {
            this.recordStore = RecordStore.openRecordStore("love", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.month);
            dataOutputStream.writeInt(this.day);
            dataOutputStream.writeInt(this.weekday);
            dataOutputStream.writeUTF(this.stats.playerName);
            dataOutputStream.writeInt(this.stats.storyStep);
            dataOutputStream.writeInt(this.stats.readingCount);
            dataOutputStream.writeInt(this.stats.paintingCount);
            dataOutputStream.writeInt(this.stats.exerciseCount);
            dataOutputStream.writeInt(this.stats.birthDay);
            dataOutputStream.writeInt(this.stats.birthMonth);
            dataOutputStream.writeInt(this.stats.humanities);
            dataOutputStream.writeInt(this.stats.science);
            dataOutputStream.writeInt(this.stats.computer);
            dataOutputStream.writeInt(this.stats.art);
            dataOutputStream.writeInt(this.stats.sports);
            dataOutputStream.writeInt(this.stats.social);
            dataOutputStream.writeInt(this.stats.money);
            dataOutputStream.writeInt(this.girls[0].meetings);
            dataOutputStream.writeInt(this.girls[0].mood);
            dataOutputStream.writeInt(this.girls[1].meetings);
            dataOutputStream.writeInt(this.girls[1].mood);
            dataOutputStream.writeInt(this.girls[2].meetings);
            dataOutputStream.writeInt(this.girls[2].mood);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The game keeps one record: an empty store gets it added as the first record, and
            // later saves overwrite record 1. The load item reads record 1.
            if (this.recordStore.getNumRecords() == 0) {
                this.recordStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                this.recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            dataOutputStream.close();
            this.recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.recordStore = null;
    }

    /**
     * Returns true when a record store with this exact name exists. A null list means there are
     * none.
     */
    private static boolean hasRecordStore(final String s) {
        final String[] listRecordStores = RecordStore.listRecordStores();
        if (listRecordStores == null) {
            return false;
        }
        // Walks the names from the last to the first.
        for (int i = listRecordStores.length; --i >= 0;) {
            if (listRecordStores[i].equals(s)) {
                return true;
            }
        }
        return false;
    }

    private void playMusic() {
        // A player that stop() returned to PREFETCHED can be started again here, so pausing and
        // resuming reuse the same player.
        if (this.musicOn && this.player != null && this.player.getState() == Player.PREFETCHED) {
            try {
                this.player.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void stopMusic() {
        if (this.player != null && this.player.getState() == Player.STARTED) {
            try {
                this.player.stop();
                // Rewinding means the next start plays from the beginning.
                this.player.setMediaTime(0L);
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(54, 37, 6);
        graphics.drawLine(x + 9, y, x + width - 9, y);
        graphics.drawLine(x, y + 9, x, y + height - 9);
        graphics.drawLine(x + width - 1, y + 9, x + width - 1, y + height - 9);
        graphics.drawLine(x + 9, y + height - 1, x + width - 9, y + height - 1);
        graphics.drawLine(x + 9, y + 2, x + width - 9, y + 2);
        graphics.drawLine(x + 2, y + 9, x + 2, y + height - 9);
        graphics.drawLine(x + width - 3, y + 9, x + width - 3, y + height - 9);
        graphics.drawLine(x + 9, y + height - 3, x + width - 9, y + height - 3);
        graphics.setColor(222, 205, 170);
        graphics.drawLine(x + 9, y + 1, x + width - 9, y + 1);
        graphics.drawLine(x + 1, y + 9, x + 1, y + height - 9);
        graphics.drawLine(x + width - 2, y + 9, x + width - 2, y + height - 9);
        graphics.drawLine(x + 9, y + height - 2, x + width - 9, y + height - 2);
        graphics.setColor(247, 148, 28);
        // The fill is inset by 3 px on each side. For example, a 230x160 frame fills 224x154.
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
        // The four calls draw the same corner region, each with a different last argument, at the
        // four corners.
        ImageUtil.drawRegionClipped(graphics, this.angleImage, x, y, 0, 0, 9, 9, 0);
        ImageUtil.drawRegionClipped(graphics, this.angleImage, x + width - 9, y, 0, 0, 9, 9, 5);
        ImageUtil.drawRegionClipped(graphics, this.angleImage, x, y + height - 9, 0, 0, 9, 9, 1);
        ImageUtil.drawRegionClipped(graphics, this.angleImage, x + width - 9, y + height - 9, 0, 0, 9, 9, 7);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * OK starts a new game once the form passes its checks: a non-blank name, a day of at least 1,
     * a month 1..12 and a day within that month's length. Any failed check returns and leaves the
     * form up.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            final String string = this.nameField.getString();
            final int i = Integer.parseInt(this.monthField.getString());
            final int j = Integer.parseInt(this.dayField.getString());
            // Example: name given, month 4, day 31 passes this check but is refused by the 30-day
            // case below.
            if (string.trim().length() <= 0 || j < 1) {
                return;
            }
            // The default case refuses any month outside 1..12. February accepts up to 29.
            switch (i) {
            default: {
                return;
            }
            case 2: {
                if (j > 29) {
                    return;
                }
                break;
            }
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: {
                if (j > 31) {
                    return;
                }
                break;
            }
            case 4:
            case 6:
            case 9:
            case 11: {
                if (j > 30) {
                    return;
                }
                break;
            }
            }
            // A new game always starts at day 9, month 1, weekday 1 in these counters. The birth
            // date typed into the form is stored separately, in stats.birthMonth and
            // stats.birthDay.
            this.month = 1;
            this.day = 9;
            this.weekday = 1;
            this.girlIndex = 0;
            this.placeIndex = 0;
            this.eventStage = 0;
            this.stats.playerName = string;
            this.stats.birthMonth = i;
            this.stats.birthDay = j;
            this.stats.storyStep = 0;
            this.stats.readingCount = 0;
            this.stats.paintingCount = 0;
            this.stats.exerciseCount = 0;
            this.stats.energy = 100;
            this.stats.humanities = 60;
            this.stats.science = 60;
            this.stats.computer = 60;
            this.stats.art = 60;
            this.stats.sports = 60;
            this.stats.social = 60;
            this.stats.money = 500;
            this.girls[0].reset();
            this.girls[1].reset();
            this.girls[2].reset();
            // Stage 17 with storyStep 0 makes loadSceneAssets start the first tutorial scene
            // once the transition below finishes.
            this.stage = 17;
            this.fullMenu = false;
            // Leaving the menu releases the menu assets (leavingState 60). enteringState 30 then
            // loads the scene.
            this.midlet.display.setCurrent(this);
            this.leavingState = 60;
            this.state = 10;
            this.enteringState = 30;
        } else if (command == this.backCommand) {
            this.midlet.display.setCurrent(this);
        }
    }

    /**
     * Moves to the next day and back to stage 0. In this method month counts days and day counts
     * months. Passing 12 ends the year, and energy is refilled to 100 each day.
     */
    private void advanceDate() {
        this.startStage(0);
        // weekday wraps from 6 to 0.
        ++this.weekday;
        if (this.weekday > 6) {
            this.weekday = 0;
        }
        // Month lengths are selected by day. For example, day 2 with month 29 becomes month 30,
        // which passes 29, so month becomes 1 and day becomes 3.
        ++this.month;
        switch (this.day) {
        case 2: {
            if (this.month > 29) {
                this.month = 1;
                ++this.day;
            }
            break;
        }
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12: {
            if (this.month > 31) {
                this.month = 1;
                ++this.day;
            }
            break;
        }
        case 4:
        case 6:
        case 9:
        case 11: {
            if (this.month > 30) {
                this.month = 1;
                ++this.day;
            }
            break;
        }
        }
        // Past 12, day returns to 1, a year-end dialog is shown, and yearOver makes closing it go
        // to the game-over screen.
        if (this.day > 12) {
            this.day = 1;
            this.showDialog("\u73a9\u5bb6\uff1a\u4e00\u5e74\u5c31\u8fd9\u6837\u5e73\u6de1\u7684\u8fc7\u53bb\u4e86\uff0c\u771f\u662f\u5931\u8d25\u554a\uff01", true);
            this.yearOver = true;
        }
        // Energy is set to 100 on every call, whatever it was.
        this.stats.energy = 100;
    }

    /**
     * type is both the bubble type and its line count. Type 1 is a message and type 2 a yes/no
     * question. Width is the text width plus 16, at least 56. For example, a 100-px text gives
     * 116.
     */
    public final void showBubble(final String bubbleText, final int type) {
        this.bubbleText = bubbleText;
        // Example: type 2 gives 15 + 2 * lineHeight, room for the text and the yes/no row.
        this.bubbleHeight = 15 + this.lineHeight * type;
        this.bubbleType = type;
        final int stringWidth = this.smallFont.stringWidth(bubbleText);
        this.bubbleWidth = ((stringWidth + 16 > 56) ? (stringWidth + 16) : 56);
        this.bubbleYesSelected = true;
        this.bubbleVisible = true;
    }

    private void drawBubble(final Graphics graphics) {
        // The bubble is centred in 240x320. Subtraction binds before the shift, so a 116-px width
        // gives x 62.
        int x = 240 - this.bubbleWidth >> 1;
        int y = 320 - this.bubbleHeight >> 1;
        this.drawFrame(graphics, x, y, this.bubbleWidth, this.bubbleHeight);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16771590);
        graphics.drawString(this.bubbleText, 120, y += 8, 17);
        if (this.bubbleType == 2) {
            if (this.bubbleYesSelected) {
                graphics.setColor(255);
                // The highlighted answer is drawn in blue (255 is 0x0000FF), the other in white,
                // one line plus 4 px below the text.
                graphics.drawString("\u662f", 100, y += 4 + this.lineHeight, 17);
                graphics.setColor(16777215);
                graphics.drawString("\u5426", 140, y, 17);
            } else {
                graphics.setColor(16777215);
                graphics.drawString("\u662f", 100, y += 4 + this.lineHeight, 17);
                graphics.setColor(255);
                graphics.drawString("\u5426", 140, y, 17);
            }
        }
    }

    /**
     * Hides the bubble. During an exam week, closing any bubble on weekdays other than 5 advances
     * the date. On weekday 5 it shows the five grades instead.
     */
    private void clearBubble() {
        this.bubbleText = null;
        this.bubbleVisible = false;
        if (this.examWeek) {
            if (this.weekday != 5) {
                this.advanceDate();
                return;
            }
            this.examDone = true;
            // examDone makes closeDialogPage end the exam week and advance the date once the grade
            // dialog closes.
            final StringBuffer sb = new StringBuffer();
            sb.append("\u6210\u7ee9\u51fa\u6765\u4e86\uff0c\u6587\u79d1");
            sb.append(this.gradeLetters[this.examScores[0]]);
            sb.append("\uff0c\u7406\u79d1");
            sb.append(this.gradeLetters[this.examScores[1]]);
            sb.append("\uff0c\u8ba1\u7b97\u673a");
            sb.append(this.gradeLetters[this.examScores[2]]);
            sb.append("\uff0c\u827a\u672f");
            sb.append(this.gradeLetters[this.examScores[3]]);
            sb.append("\uff0c\u4f53\u80b2");
            sb.append(this.gradeLetters[this.examScores[4]]);
            this.showDialog(sb.toString(), true);
        }
    }

    /**
     * Opens a dialog for the text, splits it into two-line pages and picks a portrait from the
     * speaker label before the first colon.
     */
    public final void showDialog(final String anObject, final boolean dialogEnds) {
        // replace every "player" placeholder with the player's name
        String text = anObject;
        // Each pass replaces one placeholder, two characters long, and searches on after the
        // inserted name (as append writes it), which may hold the placeholder itself.
        for (int i = text.indexOf("\u73a9\u5bb6"); i != -1; i = text.indexOf("\u73a9\u5bb6", i + String.valueOf(this.stats.playerName).length())) {
            final StringBuffer sb = new StringBuffer();
            sb.append(text.substring(0, i));
            sb.append(this.stats.playerName);
            sb.append(text.substring(i + 2, text.length()));
            text = sb.toString();
        }
        this.dialogLine = 0;
        // Lines are wrapped to 224 px, 8 px in from each side of the 240-px box.
        this.dialogLines = ImageUtil.wrapText(this.smallFont, text, 224);
        this.dialogY = 244;
        // The speaker label is the first line's text before the full-width colon (U+FF1A). With no
        // colon, the placeholder label is used, and it gets no portrait.
        final int colon = this.dialogLines[0].indexOf("\uff1a");
        final String s = colon == -1 ? "\u73a9\u5bb6" : this.dialogLines[0].substring(0, colon);
        Image image;
        if (!s.equals("\u73a9\u5bb6")) {
            if (s.equals("\u8096\u9633")) {
                image = ImageUtil.loadImage("/imgBoy.png");
            } else if (s.equals("\u6797\u6653\u96e8")) {
                image = this.girls[0].getImage();
            } else if (s.equals("\u590f\u6b23")) {
                image = this.girls[1].getImage();
            } else if (s.equals("\u4e8e\u8431")) {
                image = this.girls[2].getImage();
            } else {
                image = null;
            }
        } else {
            image = null;
        }
        this.speakerImage = image;
        this.dialogVisible = true;
        this.dialogEnds = dialogEnds;
    }

    /**
     * Draws the dialog box with at most two lines from dialogLine, and the speaker portrait
     * bottom-centred on dialogY above the box.
     */
    private void drawDialog(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setGrayScale(0);
        graphics.drawImage(this.dialogImage, 0, 320, 36);
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 240, 320);
        if (this.dialogLines != null) {
            int n = 0;
            // The loop runs over two slots and skips any index past the end, so a last page with
            // one line draws just that line.
            for (int i = this.dialogLine; i < this.dialogLine + 2; ++i) {
                if (i < this.dialogLines.length) {
                    graphics.drawString(this.dialogLines[this.dialogLine + n], 8, this.dialogY + 8 + n * this.lineHeight, 0);
                    ++n;
                }
            }
            if (this.speakerImage != null) {
                graphics.drawImage(this.speakerImage, 120, this.dialogY, 33);
            }
        }
    }

    /**
     * Opens a choice menu of the given type. Row 0 of the wrapped result is the title and later
     * rows are options, so selection starts at 1.
     */
    private void showChoices(final String s, final int choiceType) {
        this.choiceType = choiceType;
        this.choiceLines = ImageUtil.wrapText(this.smallFont, s, 280);
        // The box sits on the bottom edge: with a 14-px lineHeight, four rows give 4 * 14 + 15 =
        // 71 and a top at 249.
        this.choiceHeight = this.choiceLines.length * this.lineHeight + 15;
        this.choiceY = 320 - this.choiceHeight;
        this.choicesVisible = true;
        this.selectedOption = 1;
    }

    private void drawChoices(final Graphics graphics) {
        this.drawFrame(graphics, 0, this.choiceY, 240, this.choiceHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString(this.choiceLines[0], 20, this.choiceY + 8, 0);
        for (int i = 1; i < this.choiceLines.length; ++i) {
            if (i != this.selectedOption) {
                graphics.setColor(255, 255, 255);
            } else {
                graphics.setColor(16771590);
            }
            graphics.drawString(this.choiceLines[i], 20, this.choiceY + 8 + i * this.lineHeight, 0);
        }
    }

    private void hideChoices() {
        this.choiceLines = null;
        this.choicesVisible = false;
    }

    /**
     * Starts the event for storyStep on a matching stage. The tutorial walks stages 17, 0, 17, 18,
     * 0 with intro scenes 1..5. On the wrong stage, a step calls startStage, and the reload calls
     * this method again to show the scene. Steps 11..13 start an ending.
     */
    private void triggerEvent() {
        switch (this.stats.storyStep) {
        case 0: {
            if (this.stage == 17) {
                this.eventScene.loadIntroScene(1);
                this.eventScene.advance();
            }
            break;
        }
        case 1: {
            // Example: at step 1 on stage 17, it moves to stage 0, and the reload on stage 0 plays
            // intro scene 2.
            if (this.stage == 17) {
                this.startStage(0);
                break;
            }
            if (this.stage == 0) {
                this.eventScene.loadIntroScene(2);
                this.eventScene.advance();
            }
            break;
        }
        case 2: {
            if (this.stage == 0) {
                this.startStage(17);
                break;
            }
            if (this.stage == 17) {
                this.eventScene.loadIntroScene(3);
                this.eventScene.advance();
            }
            break;
        }
        case 3: {
            if (this.stage == 17) {
                this.startStage(18);
                break;
            }
            if (this.stage == 18) {
                this.eventScene.loadIntroScene(4);
                this.eventScene.advance();
            }
            break;
        }
        case 4: {
            if (this.stage == 18) {
                this.startStage(0);
                break;
            }
            if (this.stage == 0) {
                this.eventScene.loadIntroScene(5);
                this.eventScene.advance();
            }
            break;
        }
        // Steps 11..13 start the ending of girl 0, 1 or 2, set in run when her mood and subject
        // are both at their top.
        case 11: {
            this.eventScene.loadMilestoneEvent(0);
            this.eventScene.advance();
            break;
        }
        case 12: {
            this.eventScene.loadMilestoneEvent(1);
            this.eventScene.advance();
            break;
        }
        case 13: {
            this.eventScene.loadMilestoneEvent(2);
            this.eventScene.advance();
            break;
        }
        }
    }

    /**
     * An exam week starts when day is 12 and month is 22..26 at a scene load. It then sets
     * examWeek and announces the week.
     */
    private void checkExam() {
        if (this.day != 12) {
            return;
        }
        if (this.month > 21 && this.month < 27) {
            this.examWeek = true;
            this.showDialog("\u8fd9\u4e00\u5468\u8fdb\u884c\u8003\u8bd5\uff0c\u52aa\u529b\u5427\uff01", true);
        }
    }

    /**
     * Weekdays 1..5 map to subjects 0..4. The stat sets a base of 0..3 and a
     * correct answer adds 1. For example, humanities 125 gives 2, plus 1 for a right answer gives
     * 3.
     */
    private void updateScore(final int weekday, final boolean correct) {
        switch (weekday) {
        case 1: {
            // Bands: above 134 gives 3, above 119 gives 2, above 89 gives 1, otherwise 0.
            if (this.stats.humanities > 134) {
                this.examScores[0] = 3;
            } else if (this.stats.humanities > 119) {
                this.examScores[0] = 2;
            } else if (this.stats.humanities > 89) {
                this.examScores[0] = 1;
            } else {
                this.examScores[0] = 0;
            }
            if (correct) {
                this.examScores[0]++;
            }
            break;
        }
        case 2: {
            if (this.stats.science > 134) {
                this.examScores[1] = 3;
            } else if (this.stats.science > 119) {
                this.examScores[1] = 2;
            } else if (this.stats.science > 89) {
                this.examScores[1] = 1;
            } else {
                this.examScores[1] = 0;
            }
            if (correct) {
                this.examScores[1]++;
            }
            break;
        }
        case 3: {
            if (this.stats.computer > 134) {
                this.examScores[2] = 3;
            } else if (this.stats.computer > 119) {
                this.examScores[2] = 2;
            } else if (this.stats.computer > 89) {
                this.examScores[2] = 1;
            } else {
                this.examScores[2] = 0;
            }
            if (correct) {
                this.examScores[2]++;
            }
            break;
        }
        case 4: {
            if (this.stats.art > 134) {
                this.examScores[3] = 3;
            } else if (this.stats.art > 119) {
                this.examScores[3] = 2;
            } else if (this.stats.art > 89) {
                this.examScores[3] = 1;
            } else {
                this.examScores[3] = 0;
            }
            if (correct) {
                this.examScores[3]++;
            }
            break;
        }
        case 5: {
            if (this.stats.sports > 134) {
                this.examScores[4] = 3;
            } else if (this.stats.sports > 119) {
                this.examScores[4] = 2;
            } else if (this.stats.sports > 89) {
                this.examScores[4] = 1;
            } else {
                this.examScores[4] = 0;
            }
            if (correct) {
                this.examScores[4]++;
            }
            break;
        }
        }
    }

    /**
     * Builds the talk menu for stages 0..6. Stage 0 lists only the classmate. Other stages list
     * each met girl with a chance that depends on the stage, and back is added last. Stages above
     * 6 keep the previous text.
     */
    private void buildTalkMenu() {
        if (this.stage > 6) {
            return;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("\u8bf7\u9009\u62e9\u5bf9\u8c61");
        switch (this.stage) {
        case 0: {
            sb.append("|\u8096\u9633");
            break;
        }
        case 1: {
            // randomInt(4) < k passes for k of the four values 0..3. For example, k 2 lists her
            // about half the time, though the values are not exactly uniform.
            if (this.randomInt(4) < 2 && this.girls[0].meetings > 0) {
                sb.append("|\u6797\u6653\u96e8");
            }
            if (this.randomInt(4) < 2 && this.girls[1].meetings > 0) {
                sb.append("|\u590f\u6b23");
            }
            if (this.randomInt(4) < 2 && this.girls[2].meetings > 0) {
                sb.append("|\u4e8e\u8431");
            }
            break;
        }
        case 2: {
            if (this.randomInt(4) < 3 && this.girls[0].meetings > 0) {
                sb.append("|\u6797\u6653\u96e8");
            }
            if (this.randomInt(4) < 2 && this.girls[1].meetings > 0) {
                sb.append("|\u590f\u6b23");
            }
            if (this.randomInt(4) < 1 && this.girls[2].meetings > 0) {
                sb.append("|\u4e8e\u8431");
            }
            break;
        }
        case 3: {
            if (this.randomInt(4) < 2 && this.girls[0].meetings > 0) {
                sb.append("|\u6797\u6653\u96e8");
            }
            if (this.randomInt(4) < 2 && this.girls[1].meetings > 0) {
                sb.append("|\u590f\u6b23");
            }
            if (this.randomInt(4) < 2 && this.girls[2].meetings > 0) {
                sb.append("|\u4e8e\u8431");
            }
            break;
        }
        case 4: {
            if (this.randomInt(4) < 2 && this.girls[0].meetings > 0) {
                sb.append("|\u6797\u6653\u96e8");
            }
            if (this.randomInt(4) < 1 && this.girls[1].meetings > 0) {
                sb.append("|\u590f\u6b23");
            }
            if (this.randomInt(4) < 2 && this.girls[2].meetings > 0) {
                sb.append("|\u4e8e\u8431");
            }
            break;
        }
        case 5: {
            if (this.randomInt(4) < 2 && this.girls[0].meetings > 0) {
                sb.append("|\u6797\u6653\u96e8");
            }
            if (this.randomInt(4) < 3 && this.girls[1].meetings > 0) {
                sb.append("|\u590f\u6b23");
            }
            if (this.randomInt(4) < 1 && this.girls[2].meetings > 0) {
                sb.append("|\u4e8e\u8431");
            }
            break;
        }
        case 6: {
            if (this.randomInt(4) < 1 && this.girls[0].meetings > 0) {
                sb.append("|\u6797\u6653\u96e8");
            }
            if (this.randomInt(4) < 2 && this.girls[1].meetings > 0) {
                sb.append("|\u590f\u6b23");
            }
            if (this.randomInt(4) < 3 && this.girls[2].meetings > 0) {
                sb.append("|\u4e8e\u8431");
            }
            break;
        }
        }
        // The back row is last on every talk menu, as handleSceneKey expects for menu type 1.
        sb.append("|\u8fd4\u56de");
        this.talkMenuText = sb.toString();
    }

    /**
     * Maps the three girl labels to 1..3 and any other label, including back, to 0.
     */
    private static int characterIndex(final String s) {
        if (s.equals("\u6797\u6653\u96e8")) {
            return 1;
        }
        if (s.equals("\u590f\u6b23")) {
            return 2;
        }
        if (s.equals("\u4e8e\u8431")) {
            return 3;
        }
        return 0;
    }

    /**
     * Enters the mini-game. Leaving state 30 with needsLoad false releases every scene asset, and
     * enteringState 80 builds a GameScene from miniGameType. Leaving it later goes through a full
     * scene load.
     */
    public final void startMiniGame(final int miniGameType) {
        this.needsLoad = false;
        this.miniGameType = miniGameType;
        this.leavingState = 30;
        this.state = 10;
        this.enteringState = 80;
    }
}
