/*
 * Tries each purchase with sends that deliver nothing and checks the way back out. An extra
 * aircraft ends on the menu. A next level ends on the purchase panel, still at level 1, with no
 * stored right. A full game goes back to the prompt with nothing counted.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 7 with the host's SMS connection, which delivers nothing: every purchase fails. */
public class SmsUnpaidTest {

    /**
     * A failed single send leaves sendState 3. The first right soft key goes back to state 1 and
     * the second leaves the prompt.
     */
    private static void sendAndFail(SkyPatrol game) {
        SmsCanvas sms = Phone.send(game);
        assertEquals((short) 3, Phone.get(sms, "sendState"));
        Phone.press(game, Phone.RIGHT_SOFT);
        assertEquals((short) 1, Phone.get(sms, "sendState"));
        Phone.press(game, Phone.RIGHT_SOFT);
    }

    @Test
    public void extraAircraftFailsAndGoesBackToTheMenu() {
        SkyPatrol game = Phone.start();
        Phone.gameOver(Phone.play(game));
        Phone.press(game, Phone.KEY_5);
        sendAndFail(game);
        Phone.showing(game, MenuCanvas.class);
    }

    @Test
    public void nextLevelFailsStaysLockedAndGoesBackToThePanel() {
        SkyPatrol game = Phone.start();
        ChopperCanvas chopper = Phone.finishLevelOne(game);
        assertTrue(chopper.showPurchase);
        Phone.press(game, Phone.LEFT_SOFT);
        sendAndFail(game);
        assertSame(chopper, Phone.showing(game, ChopperCanvas.class));
        assertTrue(chopper.showPurchase);
        assertEquals(1, chopper.levelIndex);
        boolean[] rights = PurviewStore.loadLevelPurview();
        // The flags may be null when nothing was ever stored; otherwise each one must stay false.
        for (int i = 0; rights != null && i < rights.length; i++) {
            assertFalse(rights[i]);
        }
    }

    @Test
    public void fullGameFailsBackToThePromptAndThePanel() {
        SkyPatrol game = Phone.start();
        ChopperCanvas chopper = Phone.finishLevelOne(game);
        // DOWN picks the second option. Its failed send returns straight to state 1 with sentCount
        // at 0, where the single-message purchases stop at state 3.
        Phone.action(game, Canvas.DOWN);
        Phone.press(game, Phone.LEFT_SOFT);
        SmsCanvas sms = Phone.send(game);
        assertEquals((short) 1, Phone.get(sms, "sendState"));
        assertEquals((byte) 0, Phone.get(sms, "sentCount"));
        Phone.press(game, Phone.RIGHT_SOFT);
        Phone.showing(game, ChopperCanvas.class);
        assertTrue(chopper.showPurchase);
        assertFalse(PurviewStore.hasGamePurview());
    }
}
