import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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
                HOME = Files.createTempDirectory("skypatrol-home").toString();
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
        waitFor(() -> game.display.getCurrent() == game.splashCanvas);
        release(game, KEY_5);
        waitFor(() -> game.display.getCurrent() == game.menuCanvas);
        return game;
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
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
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
