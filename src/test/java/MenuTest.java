/*
 * Checks the main menu of a freshly started MIDlet: the default board, the leaderboard, the guide
 * text, wrapping of the selection, Continue with no game running, and Exit. Each test begins on
 * the menu that Phone.start waits for. Moves are sent as game-action keys mapped by the menu
 * canvas.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    @Test
    public void startShowsTheMenuWithTheDefaultBoard() {
        SkyPatrol game = Phone.start();
        assertSame(game.menuCanvas, Phone.current(game));
        Phone.assertBoard(game, new String[] {"Rob", "Alex", "Ben", "Kay", "Babu"},
            new int[] {12000, 10000, 8000, 6000, 4000});
    }

    @Test
    public void leaderboardShowsTheListAndAnyKeyReturns() {
        SkyPatrol game = Phone.start();
        // Two DOWN steps from entry 0 select index 2, where FIRE opens the leaderboard.
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.FIRE);
        ScoreCanvas scores = Phone.showing(game, ScoreCanvas.class);
        assertTrue((Boolean) Phone.get(scores, "showingLeaderboard"));
        Phone.press(game, Phone.KEY_5);
        Phone.showing(game, MenuCanvas.class);
    }

    @Test
    public void guideTextScrollsAndRightSoftKeyLeavesIt() {
        final SkyPatrol game = Phone.start();
        // UP twice from entry 0 wraps to 4 and then to 3, the entry that FIRE opens as screenState
        // 2.
        Phone.action(game, Canvas.UP);
        Phone.action(game, Canvas.UP);
        Phone.action(game, Canvas.FIRE);
        assertEquals(2, Phone.get(game.menuCanvas, "screenState"));
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.FIRE);
        assertEquals(3, Phone.get(game.menuCanvas, "screenState"));
        // Polled until true rather than asserted at once, so the DOWN below runs only when there
        // is text to scroll to.
        Phone.waitFor(() -> (Boolean) Phone.get(game.menuCanvas, "hasMoreText"));
        Phone.action(game, Canvas.DOWN);
        assertEquals(1, Phone.get(game.menuCanvas, "scrollOffset"));
        Phone.press(game, Phone.RIGHT_SOFT);
        assertEquals(0, Phone.get(game.menuCanvas, "screenState"));
    }

    @Test
    public void menuWrapsAndContinueWaitsForAGame() {
        SkyPatrol game = Phone.start();
        Phone.action(game, Canvas.UP);
        // Entry 0 minus one wraps to 4, the last of five entries; two DOWN steps then wrap 4 to 0
        // and on to 1.
        assertEquals(4, Phone.get(game.menuCanvas, "menuIndex"));
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.DOWN);
        assertEquals(1, Phone.get(game.menuCanvas, "menuIndex"));
        Phone.action(game, Canvas.FIRE);
        // Continue with no game: after 200 ms gameState reads 1 and the menu is still current.
        Phone.sleep(200);
        assertEquals(1, game.gameState);
        assertSame(game.menuCanvas, Phone.current(game));
    }

    @Test
    public void exitEndsTheMidlet() {
        final SkyPatrol game = Phone.start();
        Phone.action(game, Canvas.UP);
        // Sent straight to the display rather than through Phone.press, so nothing waits on this
        // MIDlet's event thread. The test passes once the bridge's current MIDlet is no longer
        // this game.
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(game.menuCanvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
