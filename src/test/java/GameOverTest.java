/*
 * Plays to game over with a score of 5000 and passes the SMS prompt with the right soft key. It
 * types a name on the score screen and confirms it. The board must then hold the new entry fifth,
 * and a second start in the same JVM must read the same board back from the record store.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: a high score at game over is named, sorted into the board and stored. */
public class GameOverTest {

    private static final String[] NAMES = {"Rob", "Alex", "Ben", "Kay", "abZ"};
    /**
     * 5000 beats the default fifth score of 4000 shown in MenuTest, so Babu drops off the
     * five-entry board.
     */
    private static final int[] SCORES = {12000, 10000, 8000, 6000, 5000};

    @Test
    public void highScoreIsNamedSortedAndStored() {
        SkyPatrol game = Phone.start();
        ChopperCanvas chopper = Phone.play(game);
        chopper.score = 5000;
        Phone.gameOver(chopper);
        Phone.press(game, Phone.KEY_5);
        Phone.showing(game, SmsCanvas.class);
        Phone.press(game, Phone.RIGHT_SOFT);
        ScoreCanvas scores = Phone.showing(game, ScoreCanvas.class);
        assertFalse((Boolean) Phone.get(scores, "showingLeaderboard"));
        // The letter cycle checked in RulesTest takes a space to 'a' with DOWN and to 'Z' with UP,
        // so these six moves spell abZ.
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.RIGHT);
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.DOWN);
        Phone.action(game, Canvas.RIGHT);
        Phone.action(game, Canvas.UP);
        Phone.press(game, Phone.RIGHT_SOFT);
        assertTrue((Boolean) Phone.get(scores, "showingLeaderboard"));
        Phone.assertBoard(game, NAMES, SCORES);
        Phone.press(game, Phone.KEY_5);
        Phone.showing(game, MenuCanvas.class);
        assertFalse(game.menuCanvas.isEnabled());
        Phone.assertBoard(Phone.start(), NAMES, SCORES);
    }
}
