import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts LoveMidlet in MicroEmulator's headless host, as a player starts it, and drives it with
 * keys. The game's classes live in the emulator's MIDlet class loader, so they are reached only
 * by reflection from here and never linked into this class loader.
 */
public abstract class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    MIDlet midlet;
    Object game;

    /** Starts the game and waits for the cover (state 5) after the splash. */
    void startGame() throws Exception {
        launch();
        waitForCanvas();
        waitState(5);
    }

    /** Has the host start LoveMidlet; the splash comes first. */
    void launch() {
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "LoveMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Waits until the splash has handed the display to the game canvas. */
    void waitForCanvas() throws Exception {
        waitFor("the game canvas", new Callable<Boolean>() {
            public Boolean call() {
                return get(midlet, "game") != null && current() == get(midlet, "game");
            }
        });
        game = get(midlet, "game");
    }

    @After
    public void stopGame() throws Exception {
        if (game != null) {
            Thread thread = (Thread) get(game, "gameThread");
            set(game, "quitRequested", true);
            if (thread != null) {
                thread.join(5000);
            }
        }
    }

    /** Starts the game and goes from the cover to the menu. */
    void openMenu() throws Exception {
        startGame();
        press(FIRE);
        waitState(60);
    }

    /** Moves down the menu to the given item, as a player does, and fires it. */
    void pickMenuItem(int item) throws Exception {
        for (int i = 0; (Integer) get(game, "menuItem") != item; i++) {
            assertTrue("no menu item " + item, i < 7);
            press(DOWN);
        }
        press(FIRE);
    }

    /** Starts a new game with its tutorial already seen, on the given stage, idle. */
    void startScene(int stage) throws Exception {
        openMenu();
        press(FIRE);
        waitCurrent(get(game, "nameForm"));
        enterName("\u5c0f\u660e");
        waitScene();
        set(get(game, "stats"), "storyStep", 5);
        closeDialogs();
        if (stage != 17) {
            goTo(stage);
        }
    }

    void waitCurrent(final Object displayable) throws Exception {
        waitFor("the displayable " + displayable, new Callable<Boolean>() {
            public Boolean call() {
                return current() == displayable;
            }
        });
    }

    void enterName(String name) throws Exception {
        call(get(game, "nameField"), "setString", name);
        command("okCommand");
    }

    void command(String name) throws Exception {
        access().commandAction((Command) get(game, name), current());
        settle();
    }

    /** Waits for the scene (state 30) with its fade finished. */
    void waitScene() throws Exception {
        waitFor("the scene", new Callable<Boolean>() {
            public Boolean call() {
                return (Integer) get(game, "state") == 30 && (Boolean) get(game, "fadeDone")
                        && !(Boolean) get(game, "needsLoad");
            }
        });
    }

    void waitStage(int stage) throws Exception {
        waitScene();
        assertEquals(stage, get(game, "stage"));
    }

    /** Goes to a stage through the game's own startStage and waits for the new scene. */
    void goTo(int stage) throws Exception {
        call(game, "startStage", stage);
        waitScene();
    }

    /** Selects the icon of the given actor on the current stage and fires it. */
    void choose(int actor) throws Exception {
        int[] actors = (int[]) get(game, "actorIndices");
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == actor) {
                set(game, "selectIndex", i);
                press(FIRE);
                return;
            }
        }
        throw new AssertionError("no actor " + actor);
    }

    /** Closes every dialog page that is open. */
    void closeDialogs() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while ((Boolean) get(game, "dialogVisible")) {
            assertTrue("the dialog stays open", System.currentTimeMillis() < end);
            press(FIRE);
            Thread.sleep(10);
        }
    }

    boolean saved() {
        String[] stores = RecordStore.listRecordStores();
        return stores != null && Arrays.asList(stores).contains("love");
    }

    /** Waits for the bubble with the given text, as an action's animation ends. */
    void waitBubble(final String text) throws Exception {
        waitFor("the bubble " + text, new Callable<Boolean>() {
            public Boolean call() {
                return (Boolean) get(game, "bubbleVisible") && text.equals(get(game, "bubbleText"));
            }
        });
    }

    /** Waits for a dialog whose first wrapped line starts with the given text. */
    void waitDialog(final String start) throws Exception {
        waitFor("the dialog " + start, new Callable<Boolean>() {
            public Boolean call() {
                String[] lines = (String[]) get(game, "dialogLines");
                return (Boolean) get(game, "dialogVisible") && lines != null && lines[0].startsWith(start);
            }
        });
    }

    /** Makes every roll of the game's randomInt give the same value. */
    void fixRandom(final int value) {
        set(game, "random", new Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    /** Presses and releases a key, and waits until the host has handed both to the game. */
    void press(int key) throws Exception {
        DisplayAccess keys = access();
        keys.keyPressed(key);
        keys.keyReleased(key);
        settle(keys);
    }

    /** Waits until the host's event queue has run everything put in it so far. */
    void settle() throws Exception {
        settle(access());
    }

    private static void settle(DisplayAccess display) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    void waitState(final int state) throws Exception {
        waitFor("state " + state, new Callable<Boolean>() {
            public Boolean call() {
                return (Integer) get(game, "state") == state;
            }
        });
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Displayable current() {
        return access().getCurrent();
    }

    boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    int stat(String name) {
        return (Integer) get(get(game, "stats"), name);
    }

    Object girl(int i) {
        return ((Object[]) get(game, "girls"))[i];
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
