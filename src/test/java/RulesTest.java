/*
 * Checks single rules against one MIDlet started once for the whole class: the HighScore byte
 * form, sorting and trimming of the board, TextRenderer.split, the letter cycle of name entry,
 * stored level rights and the reward for a finished level. Private members are reached by
 * reflection, and fields changed on the shared game stay changed for later tests in the class.
 */
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the jobs rest on, checked in a started MIDlet. */
public class RulesTest {

    private static SkyPatrol game;

    @BeforeClass
    public static void startTheGame() {
        game = Phone.start();
    }

    @Test
    public void highScoreBytesReadBack() {
        byte[] bytes = new HighScore("Ben", 2, 8000).toBytes();
        // A three-letter name, a rank and a score pack into 13 bytes, and the round trip must
        // restore all three.
        assertEquals(13, bytes.length);
        HighScore read = new HighScore();
        read.fromBytes(bytes);
        assertEquals("Ben", read.playerName);
        assertEquals(2, read.rank);
        assertEquals(8000, read.score);
    }

    @Test
    public void boardKeepsTheTopFiveSortedWithTiesInOrder() throws Exception {
        Vector board = new Vector();
        String[] names = {"A", "B", "C", "D", "E", "F"};
        // Six entries go in and five come out. B and C tie at 300 and keep the order they were
        // added in, and F with 0 is cut as the sixth.
        int[] scores = {100, 300, 300, 50, 200, 0};
        for (int i = 0; i < names.length; i++) {
            board.addElement(new HighScore(names[i], 0, scores[i]));
        }
        Phone.set(game, "highScores", board);
        Method sort = SkyPatrol.class.getDeclaredMethod("sortHighScores");
        sort.setAccessible(true);
        sort.invoke(game);
        Phone.assertBoard(game, new String[] {"B", "C", "E", "A", "D"}, new int[] {300, 300, 200, 100, 50});
    }

    @Test
    public void splitKeepsBlankPiecesButNoTrailingOne() {
        // Empty pieces between or before separators are kept. A trailing separator adds no empty
        // last piece, and text of only spaces gives no pieces.
        assertArrayEquals(new String[] {"a", "", "b"}, TextRenderer.split("\n", "a\n\nb"));
        assertArrayEquals(new String[] {"a"}, TextRenderer.split("\n", "a\n"));
        assertArrayEquals(new String[] {"", "", "a"}, TextRenderer.split("\n", "\n\na"));
        assertArrayEquals(new String[0], TextRenderer.split("\n", "  "));
    }

    @Test
    public void nameLettersCycleThroughTheirEnds() {
        ScoreCanvas entry = (ScoreCanvas) Phone.get(game, "highScoreCanvas");
        entry.promptForName();
        // DOWN takes each letter of forward to the one at the same place in after: space to a, z
        // to 0, 9 to A, Z back to space. UP undoes each of these steps.
        String forward = " z9Z";
        String after = "a0A ";
        for (int i = 0; i < forward.length(); i++) {
            assertEquals(after.charAt(i), typed(entry, forward.charAt(i), Canvas.DOWN));
            assertEquals(forward.charAt(i), typed(entry, after.charAt(i), Canvas.UP));
        }
        // The cursor stops at 0 on LEFT and at 6 on RIGHT rather than wrapping.
        entry.keyPressed(entry.getKeyCode(Canvas.LEFT));
        assertEquals(0, Phone.get(entry, "cursorIndex"));
        Phone.set(entry, "cursorIndex", 6);
        entry.keyPressed(entry.getKeyCode(Canvas.RIGHT));
        assertEquals(6, Phone.get(entry, "cursorIndex"));
    }

    /**
     * Puts the letter first in a seven-character name with the cursor on it, presses one game
     * action and returns the letter that results.
     */
    private static char typed(ScoreCanvas entry, char letter, int gameAction) {
        Phone.set(entry, "cursorIndex", 0);
        Phone.set(entry, "playerName", letter + "      ");
        entry.keyPressed(entry.getKeyCode(gameAction));
        return entry.getPlayerName().charAt(0);
    }

    @Test
    public void levelFlagsAreStoredAndReplaced() {
        PurviewStore.saveLevelPurview(new boolean[] {true, false, true});
        assertArrayEquals(new boolean[] {true, false, true}, PurviewStore.loadLevelPurview());
        // A shorter array replaces the stored one whole: the length read back drops from 3 to 2.
        PurviewStore.saveLevelPurview(new boolean[] {false, true});
        assertArrayEquals(new boolean[] {false, true}, PurviewStore.loadLevelPurview());
    }

    @Test
    public void nextLevelPaysTheTimeLeftAndOneLife() {
        // Calls nextLevel directly on the shared canvas. With a limit of 1740 and 1200 used, 540
        // are left, and the score goes from 0 to 1540, which is those 540 plus 1000. Lives go from
        // 2 to 3. At stamina 2 the new limit is 1500 + 2 × 120 = 1740, and the clock restarts at
        // 0.
        ChopperCanvas chopper = game.gameCanvas;
        chopper.score = 0;
        chopper.lives = 2;
        chopper.levelIndex = 1;
        chopper.stamina = 2;
        Phone.set(chopper, "timeLimit", 1740);
        Phone.set(chopper, "elapsedTime", 1200);
        chopper.nextLevel();
        assertEquals(1540, chopper.score);
        assertEquals(3, chopper.lives);
        assertEquals(2, chopper.levelIndex);
        assertEquals(1500 + 2 * 120, Phone.get(chopper, "timeLimit"));
        assertEquals(0, Phone.get(chopper, "elapsedTime"));
    }
}
