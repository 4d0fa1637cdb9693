/*
 * Checks single rules of the game by building its own classes through the MIDlet's class loader
 * once the host has started the game, then calling their private methods with the reflective
 * helpers. create picks a constructor by argument count and type loads classes by name from that
 * loader, so objects share the running game as their context. Each test fixes the random rolls,
 * presets fields, makes one call and compares the changed fields against worked numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the jobs rest on, run on the game's own classes inside the running host. */
public class RulesTest extends GameDriver {

    /**
     * Picks the first declared constructor whose parameter count matches, ignoring parameter
     * types, so with two constructors of the same arity it takes whichever reflection lists first;
     * newInstance unboxes primitive arguments.
     */
    private Object create(String name, Object... args) throws Exception {
        for (Constructor<?> c : type(name).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new AssertionError("no constructor " + name);
    }

    /**
     * Loads through the MIDlet's loader, because that loader holds the game's classes and this
     * class's own loader does not.
     */
    private Class<?> type(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    /**
     * Returns one pixel as 0xAARRGGBB; callers mask with 0xFFFFFF for the colour or shift right by
     * 24 for the alpha.
     */
    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0];
    }

    @Test
    public void applyActionSpendsEnergyRollsClampsAndOpensMiniGames() throws Exception {
        startGame();
        Object stats = create("PetStats", game);
        // With every roll 0, action 0 succeeds with energy 60 and humanities 1 and leaves sports
        // alone. Action 1 then fails but still spends energy, down to 40.
        fixRandom(0);
        assertEquals(true, call(stats, "applyAction", 0));
        assertEquals(60, get(stats, "energy"));
        assertEquals(1, get(stats, "humanities"));
        assertEquals(0, get(stats, "sports"));
        assertEquals(false, call(stats, "applyAction", 1));
        assertEquals(40, get(stats, "energy"));
        assertEquals(1, get(stats, "humanities"));
        set(stats, "humanities", 100);
        // At humanities 100, a roll of 40 fails action 1 and a roll of 41 passes it, adding 3 to
        // reach 103.
        fixRandom(40);
        assertEquals(false, call(stats, "applyAction", 1));
        fixRandom(41);
        assertEquals(true, call(stats, "applyAction", 1));
        assertEquals(103, get(stats, "humanities"));
        set(stats, "humanities", 149);
        // From 149 a success is clamped to 150.
        call(stats, "applyAction", 1);
        assertEquals(150, get(stats, "humanities"));
        // Actions 9 and 10 take money to 70 and drive energy to -120, since applyAction is called
        // here with no energy check.
        call(stats, "applyAction", 9);
        call(stats, "applyAction", 10);
        assertEquals(70, get(stats, "money"));
        assertEquals(-120, get(stats, "energy"));

        // With rolls at 99, action 4 opens mini-game 2 only above art 90 (90 leaves -1, 102 opens
        // it). Action 5 at sports 132 opens type 1, and action 3 at computer 87 opens type 0 and
        // sets enteringState to 80.
        fixRandom(99);
        set(game, "miniGameType", -1);
        set(stats, "art", 90);
        call(stats, "applyAction", 4);
        assertEquals(-1, get(game, "miniGameType"));
        set(stats, "art", 102);
        call(stats, "applyAction", 4);
        assertEquals(2, get(game, "miniGameType"));
        set(stats, "sports", 132);
        call(stats, "applyAction", 5);
        assertEquals(1, get(game, "miniGameType"));
        set(stats, "computer", 87);
        call(stats, "applyAction", 3);
        assertEquals(0, get(game, "miniGameType"));
        assertEquals(80, get(game, "enteringState"));
    }

    @Test
    public void girlMovesByMoodAndMoodDecaysByTier() throws Exception {
        startGame();
        Object girl = create("Girl", game, 1);
        // Rows are mood, roll and expected answer. At 85 a roll of 7 accepts and 8 refuses; at 60
        // the cut lies between 4 and 5, at 30 between 2 and 3, and at 19 even 0 refuses.
        int[][] moves = {{95, 9, 1}, {85, 7, 1}, {85, 8, 0}, {60, 4, 1}, {60, 5, 0}, {30, 2, 1}, {30, 3, 0}, {19, 0, 0}};
        for (int[] move : moves) {
            set(girl, "mood", move[0]);
            fixRandom(move[1]);
            assertEquals("mood " + move[0] + " roll " + move[1], move[2] == 1, call(girl, "acceptsDate"));
        }
        // decayMood takes 1 from 95, 3 from 85, 5 from 60 and 10 from 30, and takes 5 to 0.
        int[][] decays = {{95, 94}, {85, 82}, {60, 55}, {30, 20}, {5, 0}};
        for (int[] decay : decays) {
            set(girl, "mood", decay[0]);
            call(girl, "decayMood");
            assertEquals(decay[1], get(girl, "mood"));
        }
        // These calls also leave the game's eventStage at 4.
        assertEquals(4, get(game, "eventStage"));
    }

    @Test
    public void spriteAnimationPlaysItsLoopsThenFinishes() throws Exception {
        startGame();
        Object sheet = create("SpriteSheet", "/role.bin");
        // An animation never played, or played with 0 loops, counts as finished; with 2 loops it
        // does not.
        assertEquals(true, call(sheet, "isFinished", 0));
        call(sheet, "play", 0, 0);
        assertEquals(true, call(sheet, "isFinished", 0));
        long start = System.currentTimeMillis();
        call(sheet, "play", 0, 2);
        assertEquals(false, call(sheet, "isFinished", 0));
        // Keeps calling play as a frame loop would: the two loops must take at least 400 ms and
        // end within 5 s.
        while (!(Boolean) call(sheet, "isFinished", 0)) {
            assertTrue(System.currentTimeMillis() - start < 5000);
            Thread.sleep(10);
            call(sheet, "play", 0, 2);
        }
        assertTrue(System.currentTimeMillis() - start >= 400);
        // Animation 5, which was never played, also reports finished, and draw must not throw.
        assertEquals(true, call(sheet, "isFinished", 5));
        call(sheet, "draw", 0, Image.createImage(240, 320).getGraphics(), 120, 160);
    }

    @Test
    public void wrapTextBreaksAtBarsAndWidth() throws Exception {
        startGame();
        Class<?> util = type("ImageUtil");
        // In MIDP constants, 64, 0 and 8 mean proportional face, plain style and small size.
        Font font = Font.getFont(64, 0, 8);
        // A bar forces a line break, and empty text gives one empty line rather than none.
        assertArrayEquals(new String[] {"ab", "cd"}, (String[]) call(util, "wrapText", font, "ab|cd", 220));
        assertArrayEquals(new String[] {""}, (String[]) call(util, "wrapText", font, "", 220));
        String text = "\u4e00\u5e74\u5c31\u8fd9\u6837\u5e73\u6de1\u7684\u8fc7\u53bb\u4e86\uff0c\u771f\u662f\u5931\u8d25\u554a";
        // At width 60 the text must split into several lines, each at most 60 pixels wide, that
        // rejoin to the exact text, so nothing is dropped or added at the breaks.
        String[] lines = (String[]) call(util, "wrapText", font, text, 60);
        StringBuffer joined = new StringBuffer();
        for (String line : lines) {
            assertTrue(font.stringWidth(line) <= 60);
            joined.append(line);
        }
        assertTrue(lines.length > 1);
        assertEquals(text, joined.toString());
    }

    @Test
    public void recolouredPartDecodesInTheChosenColour() throws Exception {
        startGame();
        // A type 2 GameScene supplies the part table and palettes; part 2 is decoded from
        // /bear2.bin with palette 0.
        Object scene = create("GameScene", game, 2);
        int[][] parts = (int[][]) get(scene, "partData");
        int[][] palettes = (int[][]) get(scene, "palettes");
        Image image = (Image) call(type("ImageUtil"), "loadRecoloredImage", "/bear2.bin", parts[2], palettes[0]);
        // The part must be 80 by 100, with pixel (60, 20) in palette 0's first colour and a fully
        // transparent top-left corner.
        assertEquals(80, image.getWidth());
        assertEquals(100, image.getHeight());
        assertEquals(palettes[0][0], rgb(image, 60, 20) & 0xFFFFFF);
        assertEquals(0, rgb(image, 0, 0) >>> 24);
    }

    @Test
    public void colouringGameKeysPaintThePartOnTheModel() throws Exception {
        startGame();
        // Mini-game 2 started straight from the cover still reaches state 80, with its scene
        // stored in the game's puzzle field.
        call(game, "startMiniGame", 2);
        waitState(80);
        Object scene = get(game, "puzzle");
        // RIGHT, FIRE, RIGHT, FIRE is expected to leave counts[1] at 1, buffer pixel (40, 20) in
        // palette 1's first colour, and selecting off.
        press(RIGHT);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        assertEquals(1, ((int[]) get(scene, "counts"))[1]);
        assertEquals(((int[][]) get(scene, "palettes"))[1][0], rgb((Image) get(scene, "buffer"), 40, 20) & 0xFFFFFF);
        assertFalse((Boolean) get(scene, "selecting"));
    }

    @Test
    public void splitDataRecordsPageEndsIndentsAndTheCountPosition() throws Exception {
        startGame();
        // splitData is called on the intro object.
        Object config = get(game, "intro");
        // The markers are removed from the fields, so a@ gives a and &c gives c; the expected
        // pageEnds are {1, -13}, with isHighlighted true for (0, 1) and false for (1, 1).
        String[] fields = (String[]) call(config, "splitData", "0|1|2|3|4|5|6|7|8|9|10|11|12|a@|b|&c|d", 1);
        assertEquals(17, fields.length);
        assertEquals("a", fields[13]);
        assertEquals("c", fields[15]);
        assertArrayEquals(new int[] {1, -13}, (int[]) get(config, "pageEnds"));
        assertEquals(true, call(config, "isHighlighted", 0, 1));
        assertEquals(false, call(config, "isHighlighted", 1, 1));
        // With ten &-prefixed fields after index 13, entry 10 of pageEnds is expected to be -13.
        call(config, "splitData", "0|1|2|3|4|5|6|7|8|9|10|11|12|a|&b|&c|&d|&e|&f|&g|&h|&i|&j|&k", 1);
        assertEquals(-13, ((int[]) get(config, "pageEnds"))[10]);
        // In mode 2 the % is removed from field 8, and progressPos records its offset in ab%c,
        // which is 2, on progressLine 1.
        fields = (String[]) call(config, "splitData", "0|1|2|3|4|5|6|x|ab%c", 2);
        assertEquals("abc", fields[8]);
        assertEquals(1, get(config, "progressLine"));
        assertEquals(2, get(config, "progressPos"));
    }

    @Test
    public void miniGameUpdatesWinLoseAndCatch() throws Exception {
        startGame();
        fixRandom(0);
        Object stats = get(game, "stats");
        // Puzzle (type 0): at timeLeft 1 the first update uses up the clock without a bubble, and
        // the second shows the failure bubble.
        Object puzzle = create("GameScene", game, 0);
        set(puzzle, "timeLeft", 1);
        call(puzzle, "update");
        assertFalse((Boolean) get(game, "bubbleVisible"));
        call(puzzle, "update");
        assertEquals("\u5931\u8d25", get(game, "bubbleText"));
        set(puzzle, "grid", new int[][] {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}});
        set(stats, "computer", 148);
        // A grid in solved order 0 to 8 wins on update, and computer 148 is clamped to 150 instead
        // of reaching 153.
        call(puzzle, "update");
        assertEquals("\u5b8c\u6210", get(game, "bubbleText"));
        assertEquals(150, get(stats, "computer"));

        // Catcher (type 1): the drop built with 120 and moved to y 300 is caught and removed,
        // scoring 1. The drop built with 200 at y 318 is removed without scoring.
        Object catcher = create("GameScene", game, 1);
        Vector<Object> drops = (Vector<Object>) get(catcher, "drops");
        Object caught = create("Drop", catcher, 120, 0);
        set(caught, "y", 300);
        Object missed = create("Drop", catcher, 200, 0);
        set(missed, "y", 318);
        drops.addElement(caught);
        call(catcher, "update");
        assertEquals(1, get(catcher, "score"));
        assertFalse(drops.contains(caught));
        drops.addElement(missed);
        call(catcher, "update");
        assertEquals(1, get(catcher, "score"));
        assertFalse(drops.contains(missed));
        set(catcher, "timeLeft", 0);
        set(catcher, "score", 39);
        // With time out, a score of 39 fails and 40 wins, raising sports from 10 to 15.
        call(catcher, "update");
        assertEquals("\u5931\u8d25", get(game, "bubbleText"));
        set(catcher, "score", 40);
        set(stats, "sports", 10);
        call(catcher, "update");
        assertEquals(15, get(stats, "sports"));

        // Colouring (type 2) with counts {1, 5, 4, 3, 0, 2} is expected to add 5 art on update,
        // taking it from 10 to 15.
        Object model = create("GameScene", game, 2);
        set(model, "counts", new int[] {1, 5, 4, 3, 0, 2});
        set(stats, "art", 10);
        call(model, "update");
        assertEquals(15, get(stats, "art"));
    }

    @Test
    public void nameFormRejectsADayPastTheMonth() throws Exception {
        openMenu();
        press(FIRE);
        waitCurrent(get(game, "nameForm"));
        call(get(game, "nameField"), "setString", "\u5c0f\u660e");
        // Each rejected pair of month and day keeps the game in state 60: 30 February, 31 April,
        // month 13 and day 0. Then 29 February is accepted.
        String[][] rejected = {{"2", "30"}, {"4", "31"}, {"13", "1"}, {"1", "0"}};
        for (String[] date : rejected) {
            call(get(game, "monthField"), "setString", date[0]);
            call(get(game, "dayField"), "setString", date[1]);
            command("okCommand");
            assertEquals(date[0] + "/" + date[1], 60, get(game, "state"));
        }
        call(get(game, "monthField"), "setString", "2");
        call(get(game, "dayField"), "setString", "29");
        command("okCommand");
        assertEquals(2, stat("birthMonth"));
        assertEquals(29, stat("birthDay"));
        waitScene();
    }

    @Test
    public void advanceDateTurnsMonthsAndEndsTheYear() throws Exception {
        startGame();
        // Rows are day and month before, then after. Day 2 month 29 becomes 3/1, day 4 month 30
        // becomes 5/1, day 1 month 30 only steps month to 31, and day 12 month 31 wraps both to 1
        // and sets yearOver.
        int[][] turns = {{2, 29, 3, 1}, {4, 30, 5, 1}, {1, 30, 1, 31}, {12, 31, 1, 1}};
        for (int[] turn : turns) {
            set(game, "day", turn[0]);
            set(game, "month", turn[1]);
            call(game, "advanceDate");
            assertEquals(turn[2], get(game, "day"));
            assertEquals(turn[3], get(game, "month"));
        }
        assertTrue((Boolean) get(game, "yearOver"));
        set(game, "weekday", 6);
        // weekday wraps from 6 to 0.
        call(game, "advanceDate");
        assertEquals(0, get(game, "weekday"));
    }

    @Test
    public void examGradesFollowTheStatAndTheAnswer() throws Exception {
        startGame();
        Object stats = get(game, "stats");
        // scores is the game's own examScores array, so each updateScore call shows in it without
        // another read.
        int[] scores = (int[]) get(game, "examScores");
        // Rows are humanities, whether the answer is right, and the expected running score. At 60
        // a wrong answer adds 0, at 90 a right answer adds 2, at 125 a wrong answer keeps 2, and
        // at 135 a right answer makes 4.
        int[][] grades = {{60, 0, 0}, {90, 1, 2}, {125, 0, 2}, {135, 1, 4}};
        for (int[] grade : grades) {
            set(stats, "humanities", grade[0]);
            call(game, "updateScore", 1, grade[1] == 1);
            assertEquals(grade[2], scores[0]);
        }
        set(stats, "sports", 120);
        // Subject 5 writes examScores[4], so subjects count from 1; at sports 120 a wrong answer
        // still scores 2.
        call(game, "updateScore", 5, false);
        assertEquals(2, scores[4]);
        set(game, "examWeek", true);
        set(game, "weekday", 5);
        // On weekday 5 of exam week, clearBubble ends the exams: the joined dialog lines must end
        // with the grade list, and examDone is set.
        call(game, "clearBubble");
        StringBuffer text = new StringBuffer();
        for (String line : (String[]) get(game, "dialogLines")) {
            text.append(line);
        }
        assertTrue(text.toString(), text.toString().endsWith("\u6587\u79d1A\uff0c\u7406\u79d1D\uff0c\u8ba1\u7b97\u673aD\uff0c\u827a\u672fD\uff0c\u4f53\u80b2B"));
        assertTrue((Boolean) get(game, "examDone"));
    }
}
