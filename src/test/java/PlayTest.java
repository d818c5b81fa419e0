/*
 * Starts missions and plays level one through the real key handlers. ChopperCanvas fields are read
 * and written by reflection to force rescues, time-outs and crashes. The tests check the
 * helicopter rows in levelTable, flying, firing, rescue scoring, turning, the loss of a life,
 * pause and continue, and the purchase panel after level one without rights.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 3 to 6: a new mission, play, pause and leave, and the end of a level. */
public class PlayTest {

    @Test
    public void eachTypeStartsLevelOneWithItsRow() {
        // The first FIRE leaves the menu for the type choice. No move picks type 0, one DOWN picks
        // type 1, and one UP from the first type reaches type 2. The second FIRE starts the
        // mission.
        int[][] moves = {{}, {Canvas.DOWN}, {Canvas.UP}};
        for (int type = 0; type < 3; type++) {
            SkyPatrol game = Phone.start();
            Phone.action(game, Canvas.FIRE);
            for (int move : moves[type]) {
                Phone.action(game, move);
            }
            Phone.action(game, Canvas.FIRE);
            ChopperCanvas chopper = Phone.showing(game, ChopperCanvas.class);
            // Each levelTable row holds speed, firepower, stamina and strength in that order, and
            // the new chopper must take them over.
            int[] row = ((int[][]) Phone.get(game, "levelTable"))[type];
            assertEquals(1, chopper.levelIndex);
            assertEquals(row[0], chopper.speed);
            assertEquals(row[1], chopper.firepower);
            assertEquals(row[2], chopper.stamina);
            assertEquals(row[3], chopper.strength);
        }
    }

    @Test
    public void playFliesShootsRescuesAndCrashes() {
        SkyPatrol game = Phone.start();
        Phone.action(game, Canvas.FIRE);
        Phone.action(game, Canvas.FIRE);
        final ChopperCanvas chopper = Phone.showing(game, ChopperCanvas.class);
        Phone.sleep(200);
        // While the start banner is up the clock stays at 0, even after 200 ms.
        assertEquals(0, Phone.get(chopper, "elapsedTime"));
        Phone.press(game, Phone.KEY_5);
        assertFalse(chopper.paused);

        Phone.action(game, Canvas.FIRE);
        // After FIRE the first missile slot must no longer hold -10.
        assertNotEquals(-10, ((int[]) Phone.get(chopper, "missileX"))[0]);

        Phone.hoverOverPerson(chopper);
        Phone.waitFor(() -> chopper.rescuedCount == 1);
        // A single rescue leaves the score at 20.
        assertEquals(20, chopper.score);

        final int x = (Integer) Phone.get(chopper, "chopperX");
        final int y = (Integer) Phone.get(chopper, "chopperY");
        // Holding UP lowers chopperY while chopperX stays put; the key is released before the
        // check.
        Phone.action(game, Canvas.UP);
        Phone.waitFor(() -> (Integer) Phone.get(chopper, "chopperY") < y);
        Phone.release(game, chopper.getKeyCode(Canvas.UP));
        assertEquals(x, Phone.get(chopper, "chopperX"));
        Phone.action(game, Canvas.LEFT);
        // LEFT turns chopperRot away from 0. After release the heading must hold for 200 ms, so
        // turning only goes on while the key is down.
        Phone.waitFor(() -> (Integer) Phone.get(chopper, "chopperRot") != 0);
        Phone.release(game, chopper.getKeyCode(Canvas.LEFT));
        Object heading = Phone.get(chopper, "chopperRot");
        Phone.sleep(200);
        assertEquals(heading, Phone.get(chopper, "chopperRot"));

        // Running the clock out costs an aircraft. With one still left, the level shows its start
        // banner again and lives reads 1 instead of the game ending.
        Phone.set(chopper, "elapsedTime", Phone.get(chopper, "timeLimit"));
        Phone.waitFor(() -> chopper.startBanner);
        assertEquals(1, chopper.lives);
        assertFalse(chopper.gameOver);
        // 5 dismisses the banner before Phone.gameOver zeroes lives and runs the clock out again.
        Phone.press(game, Phone.KEY_5);
        Phone.gameOver(chopper);
    }

    @Test
    public void pauseAndLeaveThenContinueTheSameGame() {
        SkyPatrol game = Phone.start();
        ChopperCanvas chopper = Phone.play(game);
        // A marker score that proves Continue returns to this game rather than a new one.
        chopper.score = 120;
        // The right soft key toggles pause on and off.
        Phone.press(game, Phone.RIGHT_SOFT);
        assertTrue(chopper.paused);
        Phone.press(game, Phone.RIGHT_SOFT);
        assertFalse(chopper.paused);
        // The left soft key leaves for the menu. Entry 1 with FIRE must give back the same canvas,
        // unpaused, with score and level kept.
        Phone.press(game, Phone.LEFT_SOFT);
        Phone.showing(game, MenuCanvas.class);
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.FIRE);
        assertSame(chopper, Phone.showing(game, ChopperCanvas.class));
        assertFalse(chopper.paused);
        assertEquals(120, chopper.score);
        assertEquals(1, chopper.levelIndex);
    }

    @Test
    public void levelCompleteWithoutRightsOffersThePurchase() {
        SkyPatrol game = Phone.start();
        ChopperCanvas chopper = Phone.finishLevelOne(game);
        // The panel opens on choice 1; DOWN moves to 2 and UP back to 1.
        assertTrue(chopper.showPurchase);
        Phone.action(game, Canvas.DOWN);
        assertEquals(2, chopper.purchaseChoice);
        Phone.action(game, Canvas.UP);
        assertEquals(1, chopper.purchaseChoice);
        // The right soft key closes the panel and returns to the menu.
        Phone.press(game, Phone.RIGHT_SOFT);
        assertFalse(chopper.showPurchase);
        Phone.showing(game, MenuCanvas.class);
    }
}
