import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    @Test
    public void startShowsTheMenuWithTheDefaultBoard() {
        SkyPatrol game = Phone.start();
        assertSame(game.menuCanvas, Phone.current(game));
        Vector board = (Vector) Phone.get(game, "highScores");
        String[] names = {"Rob", "Alex", "Ben", "Kay", "Babu"};
        int[] scores = {12000, 10000, 8000, 6000, 4000};
        assertEquals(5, board.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((HighScore) board.elementAt(i)).playerName);
            assertEquals(scores[i], ((HighScore) board.elementAt(i)).score);
        }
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
