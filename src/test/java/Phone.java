import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the real MIDlet headless in MicroEmulator, as the emulator window does, and drives its
 * canvases through their own key handlers.
 */
final class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int KEY_5 = 53;

    private static String HOME;

    private Phone() {
    }

    /**
     * Starts a new SkyPatrol, dismisses the splash and waits for the main menu. The record stores
     * are files under a home of this test JVM's own, so a later start in the same JVM reads back
     * what an earlier one stored.
     */
    static SkyPatrol start() {
        System.setProperty("java.awt.headless", "true");
        if (HOME == null) {
            try {
                HOME = Files.createTempDirectory(Paths.get("target"), "home").toString();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("user.home", HOME);
        }
        final Object before = MIDletBridge.getCurrentMIDlet();
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                    "--resizableDevice", "128", "160", "SkyPatrol"});
            }
        }).start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof SkyPatrol && MIDletBridge.getCurrentMIDlet() != before);
        final SkyPatrol game = (SkyPatrol) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current(game) == game.splashCanvas);
        release(game, KEY_5);
        waitFor(() -> current(game) == game.menuCanvas);
        return game;
    }

    /** New mission with the first helicopter type, its banner dismissed with 5: level 1 in play. */
    static ChopperCanvas play(SkyPatrol game) {
        action(game, Canvas.FIRE);
        action(game, Canvas.FIRE);
        ChopperCanvas chopper = showing(game, ChopperCanvas.class);
        press(game, KEY_5);
        return chopper;
    }

    /** Puts the next person to rescue under the chopper, where hovering picks them up. */
    static void hoverOverPerson(ChopperCanvas chopper) {
        int[] x = (int[]) get(chopper, "targetX");
        int[] y = (int[]) get(chopper, "targetY");
        int i = 0;
        while (x[i] == -100) {
            i++;
        }
        y[i] = (Integer) get(chopper, "chopperY") + 12;
        x[i] = (Integer) get(chopper, "chopperX") + 12;
    }

    /** Rescues the last person the level needs and waits for the level-complete panel. */
    static void completeLevel(final ChopperCanvas chopper) {
        chopper.rescuedCount = chopper.targetCount - 1;
        hoverOverPerson(chopper);
        waitFor(() -> chopper.levelComplete);
    }

    /** Plays level 1 to its end and presses 5; without rights that opens the purchase panel. */
    static ChopperCanvas finishLevelOne(SkyPatrol game) {
        ChopperCanvas chopper = play(game);
        completeLevel(chopper);
        press(game, KEY_5);
        return chopper;
    }

    /** Empties the tank of the last aircraft and waits for the crash to end the game. */
    static void gameOver(final ChopperCanvas chopper) {
        chopper.lives = 0;
        set(chopper, "elapsedTime", get(chopper, "timeLimit"));
        waitFor(() -> chopper.gameOver);
    }

    /** Sends from the prompt after the player has read it, and waits for the sending to end. */
    static SmsCanvas send(SkyPatrol game) {
        final SmsCanvas sms = showing(game, SmsCanvas.class);
        assertEquals((short) 1, get(sms, "sendState"));
        sleep(500);
        press(game, LEFT_SOFT);
        waitFor(() -> (Short) get(sms, "sendState") != 4);
        return sms;
    }

    /** Checks the high-score board that the MIDlet holds, in order. */
    static void assertBoard(SkyPatrol game, String[] names, int[] scores) {
        Vector board = (Vector) get(game, "highScores");
        assertEquals(names.length, board.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((HighScore) board.elementAt(i)).playerName);
            assertEquals(scores[i], ((HighScore) board.elementAt(i)).score);
        }
    }

    static Displayable current(SkyPatrol game) {
        return game.display.getCurrent();
    }

    /** Waits until the display shows a screen of the given class and returns it. */
    static <T> T showing(final SkyPatrol game, final Class<T> type) {
        waitFor(() -> type.isInstance(current(game)));
        return type.cast(current(game));
    }

    /** Queues a key press as the emulator does and waits until the event thread has handled it. */
    static void press(SkyPatrol game, int keyCode) {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(keyCode);
        settle(game);
    }

    static void release(SkyPatrol game, int keyCode) {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyReleased(keyCode);
        settle(game);
    }

    /** Presses the key that the canvases map to a game action such as Canvas.FIRE. */
    static void action(SkyPatrol game, int gameAction) {
        press(game, game.menuCanvas.getKeyCode(gameAction));
    }

    static void settle(SkyPatrol game) {
        final CountDownLatch done = new CountDownLatch(1);
        game.display.callSerially(done::countDown);
        try {
            assertTrue("event thread stuck", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Waits as a player does who reads a screen before pressing a key. */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
