import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game started by MicroEmulator in this JVM, as shared/HOST.md describes, and played through
 * the host's display: keys in, the current screen and GameScreen's own state out. GameScreen here
 * is the MIDlet loader's copy, reached through the current screen.
 */
final class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = 53;
    static final int UP = 50;
    static final int DOWN = 56;
    static final int LEFT = 52;
    static final int RIGHT = 54;

    static Canvas game;

    private Phone() {
    }

    /**
     * Starts the MIDlet and waits for the game's canvas.
     */
    static void start() {
        Headless.main(new String[] { "--appclasspath", "target/classes", "--resizableDevice", "240", "320", "MainMidlet" });
        await("the game's canvas", () -> current() instanceof Canvas);
        game = (Canvas) current();
    }

    /**
     * Starts the MIDlet and takes it through the orientation prompt and the first volume setup to
     * the main menu.
     */
    static void toMainMenu() {
        start();
        passStartScreens();
    }

    static void passStartScreens() {
        awaitMode(41);
        key(FIRE);
        awaitMode(10);
        key(LEFT_SOFT);
        awaitMode(7);
    }

    /**
     * Walks the main menu to a row and selects it.
     */
    static void choose(int row) {
        int index = (Integer) get("menuIndex");
        keys(row > index ? DOWN : UP, Math.abs(row - index));
        key(FIRE);
    }

    /**
     * From the main menu into play in level mode, which mode select offers first.
     */
    static void startLevel() {
        choose(0);
        awaitMode(30);
        key(FIRE);
        awaitMode(88);
        key(FIRE);
        awaitMode(0);
    }

    /**
     * From the main menu into score (key LEFT) or timed mode (key RIGHT) play, buying the start
     * item and then the mode's own item through their prompts.
     */
    static void startBoughtMode(int key, int prompt) {
        choose(0);
        awaitMode(30);
        key(key);
        setPaid();
        key(FIRE);
        answer(true);
        awaitMode(30);
        key(FIRE);
        if (mode() != prompt) {
            throw new AssertionError("state " + mode() + " instead of the prompt " + prompt);
        }
        answer(true);
        awaitMode(88);
        key(FIRE);
        awaitMode(0);
    }

    /**
     * Plays the stage to its clear, buying the start item when the trial prompt stops play.
     */
    static void clearStage() {
        setPaid();
        play(true, false, () -> mode() == 65);
        answer(true);
        awaitMode(0);
        play(true, false, () -> mode() == 43);
    }

    /**
     * From play through the in-game menu's last entry back to the main menu.
     */
    static void leavePlay() {
        key(LEFT_SOFT);
        awaitMode(3);
        while ((Integer) get("menuCursor") != 3) {
            key(LEFT);
        }
        key(FIRE);
        awaitMode(7);
    }

    /**
     * Restarts the MIDlet as the emulator's launcher does, with a fresh class loader, and waits
     * for the new game's canvas.
     */
    static void restart() {
        try {
            Method instance = Common.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Object old = game;
            ((Common) instance.invoke(null)).initMIDlet(true);
            await("the new game's canvas", () -> current() instanceof Canvas && current() != old);
            game = (Canvas) current();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Answers the billing dialog once it is on screen: OK or Back.
     */
    static void answer(boolean ok) {
        await("the billing dialog", () -> current() != null && current().getClass().getName().equals("InfoDialog"));
        Displayable dialog = current();
        // a player's answer comes through the host's queue, after the hidden game has been told
        settle();
        display().commandAction((Command) read(dialog, ok ? "ok" : "back"), dialog);
    }

    /**
     * The test's own call that makes the billing stand-in take payment.
     */
    static void setPaid() {
        try {
            field(gameClass("InfoDialog"), "paid").set(null, Boolean.TRUE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays until the condition holds. With slash set, it swings the blade whenever a fruit is
     * near the blade line and no bomb is, as a careful player does; with bomb set it swings at
     * bombs as well.
     */
    static void play(boolean slash, boolean bomb, BooleanSupplier until) {
        long end = System.currentTimeMillis() + 240000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out playing (state " + mode() + ", score " + get("score") + ", lives "
                        + get("lives") + ")");
            }
            if (slash && mode() == 0 && nearLine(bomb)) {
                display().keyPressed(FIRE);
                pause(40);
                display().keyReleased(FIRE);
            } else {
                pause(20);
            }
        }
    }

    private static boolean nearLine(boolean bomb) {
        int[][] fruits = (int[][]) get("fruits");
        int[] heights = (int[]) get("fruitFrameHeights");
        int stage = (Byte) get("stageIndex");
        int line = stage == 0 ? 80 : stage == 1 ? 235 : 160;
        boolean target = false;
        boolean danger = false;
        for (int[] fruit : fruits) {
            if (fruit[3] == 1 && fruit[2] == 13) {
                danger |= fruit[1] < line + 50 && fruit[1] > line - 80;
            } else if (fruit[3] == 1) {
                target |= fruit[1] < line + 30 && fruit[1] + heights[fruit[2]] > line - 30;
            }
        }
        return bomb ? danger || target : target && !danger;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        try {
            return display().getCurrent();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Presses a key and releases it once the game has taken the press, as a player's press is.
     * The host queues key events, so the press is first awaited through the host's queue, then
     * its use by the game's loop (a second at most).
     */
    static void key(int code) {
        display().keyPressed(code);
        settle();
        long start = System.currentTimeMillis();
        while (pending() && System.currentTimeMillis() < start + 1000) {
            pause(10);
        }
        pause(40);
        display().keyReleased(code);
        settle();
    }

    /**
     * Waits until the host has handed on every event queued so far.
     */
    private static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        try {
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError("the host's event queue is stuck (state " + mode() + ")");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean pending() {
        for (byte key : (byte[]) get("keyBuffer")) {
            if (key != 0) {
                return true;
            }
        }
        return false;
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    static int mode() {
        return (Integer) get("gameMode");
    }

    /**
     * Waits for the state, then for the host's step that set it (a paint) to end.
     */
    static void awaitMode(int mode) {
        await("state " + mode, () -> mode() == mode);
        settle();
    }

    static Object get(String name) {
        return read(game, name);
    }

    static Object read(Object owner, String name) {
        try {
            Field field = field(owner.getClass(), name);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(game.getClass(), name).set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Calls one of GameScreen's own methods by name.
     */
    static Object call(String name, Object... args) {
        return callOn(game, name, args);
    }

    static Object callOn(Object target, String name, Object... args) {
        try {
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + name);
    }

    /**
     * A class of the game as the MIDlet loader has it.
     */
    static Class<?> gameClass(String name) {
        try {
            return Class.forName(name, true, game.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + mode() + ")");
            }
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
