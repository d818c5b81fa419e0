import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 7 with the test-only SMS connection switched to deliver: purchases are paid. */
public class SmsPaidTest {

    private static SmsCanvas buy(SkyPatrol game) {
        // The flag is static and never reset here, so it stays on for later tests in this JVM.
        Connection.delivering = true;
        SmsCanvas sms = Phone.send(game);
        assertEquals((short) 2, Phone.get(sms, "sendState"));
        return sms;
    }

    @Test
    public void boughtLevelIsStoredAndStartsLevelTwoNowAndAfterARestart() {
        SkyPatrol game = Phone.start();
        ChopperCanvas chopper = Phone.finishLevelOne(game);
        Phone.press(game, Phone.LEFT_SOFT);
        buy(game);
        // The canvas flag chapmer2[2] and the stored flag for index 2 both turn true.
        assertTrue(chopper.chapmer2[2]);
        assertTrue(PurviewStore.loadLevelPurview()[2]);
        Phone.press(game, Phone.RIGHT_SOFT);
        assertSame(chopper, Phone.showing(game, ChopperCanvas.class));
        assertEquals(2, chopper.levelIndex);
        assertFalse(chopper.showPurchase);
        // A fresh start reads the stored flag, so level one leads straight to level 2 with no
        // panel.
        chopper = Phone.finishLevelOne(Phone.start());
        assertFalse(chopper.showPurchase);
        assertEquals(2, chopper.levelIndex);
    }

    @Test
    public void boughtAircraftRestartsTheGameWithTwoLives() {
        SkyPatrol game = Phone.start();
        ChopperCanvas chopper = Phone.play(game);
        Phone.gameOver(chopper);
        Phone.press(game, Phone.KEY_5);
        buy(game);
        Phone.press(game, Phone.RIGHT_SOFT);
        assertSame(chopper, Phone.showing(game, ChopperCanvas.class));
        assertEquals(2, chopper.lives);
        assertFalse(chopper.gameOver);
    }
}
