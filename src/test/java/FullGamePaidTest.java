/*
 * Finishes level one, sends three paid messages from the prompt, waits until the rights are
 * stored, then starts again in the same JVM so that finishing level one skips the purchase panel.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 7 and 12: the full game bought in three paid messages, then a new start. */
public class FullGamePaidTest {

    @Test
    public void boughtFullGameIsStoredAndLetsLevelsGoOnAfterARestart() {
        SkyPatrol game = Phone.start();
        ChopperCanvas chopper = Phone.finishLevelOne(game);
        Phone.action(game, Canvas.DOWN);
        Phone.press(game, Phone.LEFT_SOFT);
        Connection.delivering = true;
        SmsCanvas sms = Phone.send(game);
        Phone.send(game);
        Phone.send(game);
        assertEquals((byte) 3, Phone.get(sms, "sentCount"));
        Phone.waitFor(PurviewStore::hasGamePurview);
        Phone.press(game, Phone.RIGHT_SOFT);
        // The restart reads the record stores under this JVM's home, where the rights were saved.
        game = Phone.start();
        chopper = Phone.finishLevelOne(game);
        assertFalse(chopper.showPurchase);
        assertEquals(2, chopper.levelIndex);
    }
}
