import javax.microedition.lcdui.Canvas;

import org.junit.Test;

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
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.FIRE);
        ScoreCanvas scores = Phone.showing(game, ScoreCanvas.class);
        assertTrue((Boolean) Phone.get(scores, "showingLeaderboard"));
        Phone.press(game, Phone.KEY_5);
        Phone.showing(game, MenuCanvas.class);
    }
}
