/*
 * Plays each numbered job through the real game that GameDriver starts, as a player would. Each
 * test launches the game or opens the menu, presses keys or fires commands, and then reads the
 * game's private fields through the reflective get, set and call helpers. Tests make outcomes
 * exact by writing stats, dates and girl fields directly and by fixing every random roll with
 * fixRandom before acting, so money, moods, scores and stages can be checked against fixed
 * numbers. Tests that end the MIDlet clear game in waitDestroyed, so the shared stopGame teardown
 * has no game thread left to join.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test for each job of shared/JOBS.md, played through the running game. */
public class JobsTest extends GameDriver {

    private void waitDestroyed() throws Exception {
        waitFor("the MIDlet to end", new Callable<Boolean>() {
            public Boolean call() {
                return destroyed() && get(midlet, "game") == null;
            }
        });
        game = null;
    }

    /** Paints the canvas into an image, as the host does, so a broken screen throws. */
    private void paint() {
        // Calls the canvas paint directly on an off-screen 240x320 image, the same size launch
        // gives the device. Any exception thrown while drawing the current screen reaches the test
        // as the AssertionError that call wraps around it.
        call(game, "paint", Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void job01StartShowsSplashThenLogoThenCover() throws Exception {
        // Uses launch rather than startGame, because startGame's waits would go past the splash
        // before it could be checked.
        launch();
        waitFor("the splash", new Callable<Boolean>() {
            public Boolean call() {
                return current() != null;
            }
        });
        final Object splash = current();
        assertEquals("SplashCanvas", splash.getClass().getName());
        assertNotNull(get(splash, "ratingImage"));
        // Polls the splash object kept from earlier; its showLogo flag turning true shows the
        // second phase is reached before the canvas replaces the splash.
        waitFor("the logo", new Callable<Boolean>() {
            public Boolean call() {
                return (Boolean) get(splash, "showLogo");
            }
        });
        waitForCanvas();
        // State 5 is the cover, the same value startGame waits for.
        assertEquals(5, get(game, "state"));
    }

    @Test
    public void job02CoverKeyOpensMenuWithoutContinue() throws Exception {
        openMenu();
        // Without a saved game the menu opens in menuState 0 on item 1 with fullMenu false; job19
        // shows the saved case, which starts on item 0.
        assertEquals(0, get(game, "menuState"));
        assertEquals(1, get(game, "menuItem"));
        assertFalse((Boolean) get(game, "fullMenu"));
    }

    @Test
    public void job02CoverRightSoftQuits() throws Exception {
        startGame();
        // Right soft on the cover ends the MIDlet instead of opening the menu.
        press(RIGHT_SOFT);
        waitDestroyed();
    }

    @Test
    public void job03FeeNoticeGateDestroysOnThisHeap() throws Exception {
        launch();
        // The record is written while the splash is still up; the assertion after waitForCanvas
        // expects the intro to have read this one byte into smsState.
        RecordStore store = RecordStore.openRecordStore("sms", true);
        store.addRecord(new byte[] {-3}, 0, 1);
        store.closeRecordStore();
        waitForCanvas();
        Object intro = get(game, "intro");
        assertEquals((byte) -3, get(intro, "smsState"));
        // Only keyPressed is sent, with no release or settle, and the test then polls for the
        // MIDlet to end.
        access().keyPressed(FIRE);
        waitFor("the MIDlet to end", new Callable<Boolean>() {
            public Boolean call() {
                return destroyed();
            }
        });
        // After the destroy, the intro's textLines are expected to be released to null.
        assertNull(get(intro, "textLines"));
    }

    @Test
    public void job04MenuMovesAndWrapsOverItsItems() throws Exception {
        openMenu();
        // From item 1 each DOWN steps one item, up to 6. One more DOWN wraps to 1 and UP from 1
        // wraps back to 6, so item 0 is skipped on this menu.
        for (int item = 2; item <= 6; item++) {
            press(DOWN);
            assertEquals(item, get(game, "menuItem"));
        }
        press(DOWN);
        assertEquals(1, get(game, "menuItem"));
        press(UP);
        assertEquals(6, get(game, "menuItem"));
    }

    @Test
    public void job05NewGameNameFormAndTutorial() throws Exception {
        openMenu();
        press(FIRE);
        Object form = get(game, "nameForm");
        waitCurrent(form);
        // A name made only of spaces is rejected: the form stays current and the state stays 60,
        // the menu.
        enterName("   ");
        assertSame(form, current());
        assertEquals(60, get(game, "state"));
        // Back returns to the canvas, and FIRE on the still-selected new-game item shows the same
        // form object again.
        command("backCommand");
        waitCurrent(game);
        press(FIRE);
        waitCurrent(form);
        ((TextField) ((Form) form).get(1)).setString("2");
        ((TextField) ((Form) form).get(2)).setString("29");
        // Fields 1 and 2 of the form were set to month 2 and day 29 just above; after OK they are
        // expected in birthMonth and birthDay, so 29 February is accepted.
        enterName("\u73a9\u5bb6\u660e");
        waitCurrent(game);
        assertEquals(2, stat("birthMonth"));
        assertEquals(29, stat("birthDay"));
        // The tutorial opens with a dialog whose first line starts with the entered name.
        waitDialog("\u73a9\u5bb6\u660e\uff1a");
        // The tutorial visits stages 17, 0, 17, 18 and 0 in that order. At each stage the test
        // waits for the faded-in scene with a dialog open, checks that storyStep equals the step
        // index, and closes the pages, so storyStep ends at 5.
        int[] stages = {17, 0, 17, 18, 0};
        for (int step = 0; step < stages.length; step++) {
            final int stage = stages[step];
            waitFor("tutorial dialogue on stage " + stage, new Callable<Boolean>() {
                public Boolean call() {
                    return (Integer) get(game, "state") == 30 && (Boolean) get(game, "fadeDone")
                            && (Integer) get(game, "stage") == stage && (Boolean) get(game, "dialogVisible");
                }
            });
            assertEquals(step, stat("storyStep"));
            closeDialogs();
        }
        assertEquals(5, stat("storyStep"));
    }

    @Test
    public void job06LoadRestoresTheSavedGame() throws Exception {
        // startScene(1) names the player and jumps to stage 1; the values written next are what
        // the save must carry.
        startScene(1);
        set(get(game, "stats"), "humanities", 77);
        set(game, "month", 7);
        set(game, "weekday", 3);
        set(girl(1), "mood", 66);
        // Left soft in the scene returns to the menu (state 60), and job19 shows this also saves.
        press(LEFT_SOFT);
        waitState(60);
        set(get(game, "stats"), "humanities", 0);
        set(game, "month", 1);
        set(girl(1), "mood", 0);
        // The values were scrambled after the save, so matching values after loading with item 2
        // prove they came from the record store and not from memory.
        pickMenuItem(2);
        waitStage(1);
        assertEquals(77, stat("humanities"));
        assertEquals(7, get(game, "month"));
        assertEquals(3, get(game, "weekday"));
        assertEquals(66, get(girl(1), "mood"));
        // playerName must be the name that startScene entered.
        assertEquals("\u5c0f\u660e", get(get(game, "stats"), "playerName"));
    }

    @Test
    public void job06LoadWithoutSaveOpensTheNameForm() throws Exception {
        openMenu();
        // With no save, Load falls through to the new-game name form.
        pickMenuItem(2);
        waitCurrent(get(game, "nameForm"));
    }

    @Test
    public void job07HelpPagesWrapAndSoftKeyReturns() throws Exception {
        openMenu();
        // Item 3 is help, shown as menuState 2.
        pickMenuItem(3);
        assertEquals(2, get(game, "menuState"));
        int last = (Integer) get(game, "helpPageCount");
        assertTrue(last >= 1);
        // helpPageCount must equal the number of help lines divided by 8 and truncated, so 20
        // lines would give 2. LEFT from page 0 wraps to that value and RIGHT from it wraps back to
        // 0, so the value is the highest page index.
        assertEquals(last, ((String[]) get(game, "helpLines")).length / 8);
        press(LEFT);
        assertEquals(last, get(game, "helpPage"));
        press(RIGHT);
        assertEquals(0, get(game, "helpPage"));
        press(RIGHT);
        assertEquals(1, get(game, "helpPage"));
        // Paints on page 1, so drawing is exercised on a page other than the first.
        paint();
        // Right soft leaves help and resets helpPage to 0 for the next visit.
        press(RIGHT_SOFT);
        assertEquals(0, get(game, "menuState"));
        assertEquals(0, get(game, "helpPage"));
    }

    @Test
    public void job08SoundToggles() throws Exception {
        openMenu();
        // Item 4 is sound, in menuState 1: music starts on, LEFT turns it off, RIGHT turns it on
        // again, and FIRE leaves.
        pickMenuItem(4);
        assertEquals(1, get(game, "menuState"));
        assertTrue((Boolean) get(game, "musicOn"));
        press(LEFT);
        assertFalse((Boolean) get(game, "musicOn"));
        press(RIGHT);
        assertTrue((Boolean) get(game, "musicOn"));
        press(FIRE);
        assertEquals(0, get(game, "menuState"));
    }

    @Test
    public void job09AboutShowsThePublisherPage() throws Exception {
        openMenu();
        // Item 5 is the about page, in menuState 3; it is painted once and left soft returns to
        // the menu.
        pickMenuItem(5);
        assertEquals(3, get(game, "menuState"));
        paint();
        press(LEFT_SOFT);
        assertEquals(0, get(game, "menuState"));
    }

    @Test
    public void job10QuitEndsTheMidlet() throws Exception {
        openMenu();
        // UP from item 1 wraps to 6, the quit item.
        press(UP);
        assertEquals(6, get(game, "menuItem"));
        press(FIRE);
        waitDestroyed();
    }

    @Test
    public void job11StudyRaisesSkillOrLacksEnergy() throws Exception {
        // Action 0 on stage 1 is studying; from the stats startScene leaves, the expected result
        // is 60 energy and 61 humanities.
        startScene(1);
        choose(0);
        // idle goes false while the action's animation plays, and the bubble appears when the
        // animation ends.
        assertFalse((Boolean) get(game, "idle"));
        waitBubble("\u80fd\u529b\u63d0\u9ad8");
        assertEquals(60, stat("energy"));
        assertEquals(61, stat("humanities"));
        // FIRE dismisses the bubble so the next choice is accepted.
        press(FIRE);
        set(get(game, "stats"), "energy", 39);
        // With energy at 39, study is refused at once. The game stays idle, energy is unchanged
        // and a different bubble shows, so 39 energy is too little to study.
        choose(0);
        assertTrue((Boolean) get(game, "idle"));
        waitBubble("\u4f53\u529b\u4e0d\u8db3");
        assertEquals(39, stat("energy"));
    }

    @Test
    public void job12PartTimeJobsPayOrNeedSkill() throws Exception {
        startScene(16);
        set(get(game, "stats"), "computer", 120);
        // Actor 9 on stage 16 pays: money is expected at 550 and energy at 50 from the values
        // startScene leaves.
        choose(9);
        waitBubble("\u5f97\u523050\u5143");
        assertEquals(550, stat("money"));
        assertEquals(50, stat("energy"));
        press(FIRE);
        // On stage 15, actor 10 refuses at sports 89 and pays at 90, raising money from 550 to
        // 570.
        goTo(15);
        set(get(game, "stats"), "sports", 89);
        choose(10);
        waitBubble("\u80fd\u529b\u4e0d\u8db3");
        press(FIRE);
        set(get(game, "stats"), "sports", 90);
        choose(10);
        waitBubble("\u5f97\u523020\u5143");
        assertEquals(570, stat("money"));
    }

    @Test
    public void job13MapsAndLeaveLoadTheNewPlace() throws Exception {
        // startScene(17) stays on the starting stage, which has 8 actors. Actors 27, 29, 16, 28
        // and 21 are used as map and leave icons, and the waits follow the route 17, 18, 9, 18,
        // 17, 2, 17.
        startScene(17);
        assertEquals(8, ((int[]) get(game, "actorIndices")).length);
        choose(27);
        waitStage(18);
        assertEquals(9, ((int[]) get(game, "actorIndices")).length);
        choose(29);
        waitStage(9);
        // Stage 9 is expected to have its stage image loaded.
        assertNotNull(get(game, "stageImage"));
        choose(16);
        waitStage(18);
        choose(28);
        waitStage(17);
        choose(21);
        waitStage(2);
        choose(16);
        waitStage(17);
    }

    @Test
    public void job14StatusSheet() throws Exception {
        startScene(0);
        // Actor 11 opens the status sheet; it is painted once and left soft closes it.
        choose(11);
        assertTrue((Boolean) get(game, "showingInfo"));
        paint();
        press(LEFT_SOFT);
        assertFalse((Boolean) get(game, "showingInfo"));
    }

    @Test
    public void job15PhoneSetsADateOrIsDeclined() throws Exception {
        startScene(0);
        set(girl(0), "meetings", 1);
        set(girl(0), "mood", 10);
        // meetings is 1, so the phone lists one contact between the prompt and the back line, as
        // the expected choiceLines show. With mood 10, picking her leads to choice type 5, and the
        // call ends with girlIndex 0, meaning no date is set.
        choose(12);
        assertArrayEquals(new String[] {"\u7ed9\u8c01\u6253\u7535\u8bdd\uff1f", "\u6797\u6653\u96e8", "\u8fd4\u56de"},
                (String[]) get(game, "choiceLines"));
        press(FIRE);
        assertEquals(5, get(game, "choiceType"));
        press(FIRE);
        assertEquals(0, get(game, "girlIndex"));
        closeDialogs();
        set(girl(0), "mood", 95);
        // With mood 95 the date is taken: at the next choice DOWN then FIRE gives girlIndex 1
        // (girl 0, as job22 also uses) and placeIndex 10.
        choose(12);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(1, get(game, "girlIndex"));
        assertEquals(10, get(game, "placeIndex"));
        closeDialogs();
        // Calling again while a date is set answers with a dialog instead of the contact list.
        choose(12);
        waitDialog("\u5df2\u7ecf\u548c\u6797\u6653\u96e8\u7ea6\u597d\u53bb\u7535\u5f71\u9662");
    }

    @Test
    public void job16TalkToTheFriendAndAQuizWithHer() throws Exception {
        startScene(0);
        set(girl(0), "meetings", 1);
        // The friend, actor 13 on stage 0, leads through choice types 2 and 3 to a dialog shown
        // with a speaker portrait.
        choose(13);
        press(FIRE);
        assertEquals(2, get(game, "choiceType"));
        press(FIRE);
        assertEquals(3, get(game, "choiceType"));
        press(FIRE);
        waitDialog("\u8096\u9633\uff1a\u6211\u542c\u5979\u7684\u670b\u53cb\u8bf4");
        assertNotNull(get(game, "speakerImage"));
        closeDialogs();
        // Fixing rolls at 0 before goTo(2) fixes the quiz. Actor 13 there runs action type 1 and
        // then a type 6 choice whose second line is the expected answer; FIRE picks it, a dialog
        // with a portrait follows, and girl 0's mood is expected at 51.
        fixRandom(0);
        goTo(2);
        choose(13);
        press(FIRE);
        assertEquals(1, get(game, "actionType"));
        closeDialogs();
        assertEquals(6, get(game, "choiceType"));
        assertEquals("\u66f9\u96ea\u82b9", ((String[]) get(game, "choiceLines"))[1]);
        press(FIRE);
        waitDialog("\u6797\u6653\u96e8\uff1a");
        assertNotNull(get(game, "speakerImage"));
        assertEquals(51, get(girl(0), "mood"));
    }

    @Test
    public void job17CalendarShowsTheDateImage() throws Exception {
        startScene(0);
        // Actor 14 is the calendar; it must have its date image before paint, and FIRE closes it.
        choose(14);
        assertTrue((Boolean) get(game, "showingCalendar"));
        assertNotNull(get(game, "dateImage"));
        paint();
        press(FIRE);
        assertFalse((Boolean) get(game, "showingCalendar"));
    }

    @Test
    public void job18RestEndsTheDayAndSavesOnWeekdayZero() throws Exception {
        startScene(0);
        // Actor 15 rests: the day ends, stage 0 reloads, and the weekday and month fields are both
        // expected to read 2.
        choose(15);
        waitStage(0);
        assertEquals(2, get(game, "weekday"));
        assertEquals(2, get(game, "month"));
        set(game, "weekday", 0);
        set(game, "girlIndex", 1);
        set(game, "placeIndex", 9);
        set(girl(0), "mood", 60);
        // A date is arranged for girl 0 at place 9 on weekday 0 with mood 60. Resting then drops
        // her mood by 5 to 55, plays a dialog and leaves a bubble up.
        choose(15);
        assertEquals(55, get(girl(0), "mood"));
        closeDialogs();
        assertTrue((Boolean) get(game, "bubbleVisible"));
        // Nothing is saved yet; only after FIRE clears the bubble does the day move on to weekday
        // 1 and the love store appear.
        assertFalse(saved());
        press(FIRE);
        waitStage(0);
        assertEquals(1, get(game, "weekday"));
        assertTrue(saved());
    }

    @Test
    public void job19BackToMenuSavesAndContinueResumes() throws Exception {
        startScene(1);
        // Left soft from the scene saves, and the menu it opens is full and starts on item 0. Item
        // 0 wraps with item 6 both ways, and firing it resumes on stage 1.
        press(LEFT_SOFT);
        waitState(60);
        assertTrue((Boolean) get(game, "fullMenu"));
        assertEquals(0, get(game, "menuItem"));
        assertTrue(saved());
        press(UP);
        assertEquals(6, get(game, "menuItem"));
        press(DOWN);
        assertEquals(0, get(game, "menuItem"));
        press(FIRE);
        waitStage(1);
    }

    @Test
    public void job20PauseAndResume() throws Exception {
        startScene(1);
        // Right soft toggles between pause (state 70) and the scene (state 30).
        press(RIGHT_SOFT);
        assertEquals(70, get(game, "state"));
        press(RIGHT_SOFT);
        assertEquals(30, get(game, "state"));
        // Setting another Form as current hides the canvas, which must move the game to state 70
        // by itself. The canvas is then made current again, and right soft resumes.
        access().setCurrent(new Form("\u6765\u7535"));
        settle();
        waitState(70);
        access().setCurrent((Displayable) game);
        settle();
        press(RIGHT_SOFT);
        assertEquals(30, get(game, "state"));
    }

    @Test
    public void job21MeetingsOnTheFifthAndTenthVisitAndAStatOver90() throws Exception {
        // With rolls fixed at 99 on stage 2, actor 1 is used three times: with readingCount preset
        // to 4, then 9, then with humanities at 90. Each use is expected to show a meeting dialog
        // and add one to girl 0's meetings, so the fifth visit, the tenth visit and a stat of 90
        // each bring a meeting.
        startScene(2);
        fixRandom(99);
        set(get(game, "stats"), "readingCount", 4);
        choose(1);
        waitDialog("\u5c0f\u660e\uff1a\u4eca\u5929\u6765\u501f\u4e66");
        assertEquals(1, get(girl(0), "meetings"));
        closeDialogs();
        press(FIRE);
        set(get(game, "stats"), "readingCount", 9);
        choose(1);
        waitDialog("\u6797\u6653\u96e8\uff1a\u54a6");
        assertEquals(2, get(girl(0), "meetings"));
        closeDialogs();
        press(FIRE);
        set(get(game, "stats"), "humanities", 90);
        choose(1);
        waitDialog("\u5c0f\u660e\uff1a\u55e8\uff0c\u6797\u6653\u96e8");
        assertEquals(3, get(girl(0), "meetings"));
    }

    @Test
    public void job22DateAtHerPlaceOnWeekdayZero() throws Exception {
        startScene(0);
        set(game, "weekday", 0);
        set(game, "girlIndex", 1);
        set(game, "placeIndex", 9);
        set(girl(0), "mood", 60);
        // The date is arranged with weekday 0, girlIndex 1, placeIndex 9 and mood 60, and going to
        // stage 9 starts it as eventStage 1.
        goTo(9);
        assertEquals(1, get(game, "eventStage"));
        closeDialogs();
        // After the opening dialog, money is expected at 400 and a type 7 choice follows. FIRE
        // there lifts mood to 62, and after the last dialog energy is 50 while girlIndex and
        // eventStage are both back at 0.
        assertEquals(400, stat("money"));
        assertEquals(7, get(game, "choiceType"));
        press(FIRE);
        assertEquals(62, get(girl(0), "mood"));
        closeDialogs();
        assertEquals(50, stat("energy"));
        assertEquals(0, get(game, "girlIndex"));
        assertEquals(0, get(game, "eventStage"));
    }

    @Test
    public void job23ExamWeekAsksQuestionsAndGrades() throws Exception {
        startScene(0);
        // Rolls at 0 with day 12 and month 22 make stage 0 an exam week, and its only actor is 8.
        fixRandom(0);
        set(game, "day", 12);
        set(game, "month", 22);
        goTo(0);
        assertArrayEquals(new int[] {8}, (int[]) get(game, "actorIndices"));
        closeDialogs();
        // With rolls at 0, FIRE takes the right answer and examScores[0] becomes 1. FIRE on the
        // bubble then ends the day, leaving weekday at 2.
        choose(8);
        waitDialog("\u6587\u79d1\u8bd5\u9898");
        closeDialogs();
        assertEquals(6, get(game, "choiceType"));
        press(FIRE);
        waitBubble("\u56de\u7b54\u6b63\u786e");
        assertEquals(1, ((int[]) get(game, "examScores"))[0]);
        press(FIRE);
        waitStage(0);
        assertEquals(2, get(game, "weekday"));
        closeDialogs();
        set(game, "weekday", 5);
        // Weekday 5 makes this the last exam. DOWN picks a wrong answer; after its bubble the
        // results dialog appears, examWeek is cleared and weekday moves to 6.
        choose(8);
        waitDialog("\u6587\u79d1\u8bd5\u9898");
        closeDialogs();
        press(DOWN);
        press(FIRE);
        waitBubble("\u56de\u7b54\u9519\u8bef");
        press(FIRE);
        waitDialog("\u6210\u7ee9\u51fa\u6765\u4e86\uff0c\u6587\u79d1C");
        closeDialogs();
        assertFalse((Boolean) get(game, "examWeek"));
        assertEquals(6, get(game, "weekday"));
    }

    @Test
    public void job24SlidePuzzleWinRaisesComputer() throws Exception {
        // With rolls at 99 and computer at 87, actor 3 on stage 4 opens the slide puzzle (state
        // 80, puzzle stage 0), and entering it already lifts computer to 90.
        startScene(4);
        fixRandom(99);
        set(get(game, "stats"), "computer", 87);
        choose(3);
        waitState(80);
        Object puzzle = get(game, "puzzle");
        assertEquals(0, get(puzzle, "stage"));
        assertEquals(90, stat("computer"));
        set(puzzle, "grid", new int[][] {{1, 0, 2}, {3, 4, 5}, {6, 7, 8}});
        // The grid differs from the solved order 0 to 8 that RulesTest's update counts as a win
        // only in its first two cells. FIRE, RIGHT, FIRE is expected to make that swap and win,
        // adding 5 computer to reach 95.
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        waitFor("the win", new Callable<Boolean>() {
            public Boolean call() {
                return (Boolean) get(game, "bubbleVisible");
            }
        });
        assertEquals("\u5b8c\u6210", get(game, "bubbleText"));
        assertEquals(95, stat("computer"));
        press(FIRE);
        // FIRE after the win bubble returns to stage 4.
        waitStage(4);
    }

    @Test
    public void job25EndingWinsThenMenu() throws Exception {
        // With humanities at 150 and mood at 99, the game must reach its winning end without
        // input: gameWon is set, stage 2 loads with the ending dialog, then state 50 and a menu
        // that is not full follow.
        startScene(1);
        set(get(game, "stats"), "humanities", 150);
        set(girl(0), "mood", 99);
        waitFor("the ending", new Callable<Boolean>() {
            public Boolean call() {
                return (Boolean) get(game, "gameWon");
            }
        });
        waitStage(2);
        closeDialogs();
        waitState(50);
        waitState(60);
        assertFalse((Boolean) get(game, "fullMenu"));
    }

    @Test
    public void job25YearRunningOutIsGameOver() throws Exception {
        // Day 12 with month 31 makes this rest the last day: yearOver is set, and after the
        // dialogs state 40 waits for FIRE to return to the menu.
        startScene(0);
        set(game, "day", 12);
        set(game, "month", 31);
        choose(15);
        assertTrue((Boolean) get(game, "yearOver"));
        closeDialogs();
        waitState(40);
        press(FIRE);
        waitState(60);
    }
}
