/*
 * Drives the whole app from a single MIDlet, moving between the splash, loading, menu, game, high
 * score and SMS screens. Slow work runs on a new thread through run(). Each caller first sets
 * gameState and shows loadingCanvas, and run() then builds objects, swaps image sets or picks the
 * next screen based on that state. High scores live in a Vector that sortHighScores keeps as the
 * top five, highest first. saveHighScores and loadHighScores move those five to and from the
 * record store as length-prefixed HighScore byte blocks.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SkyPatrol extends MIDlet implements Runnable {

    public Display display;
    public SplashCanvas loadingCanvas;
    public SplashCanvas splashCanvas;
    public MenuCanvas menuCanvas;
    public ChopperCanvas gameCanvas;
    /**
     * Record store name under which saveHighScores writes and loadHighScores reads the board.
     */
    private static final String KEY_HIGHSCORE = "highscores";
    private ScoreCanvas highScoreCanvas;
    /**
     * saveHighScores reads elementAt(0..4) and sortHighScores takes five entries, so this vector
     * must hold at least five HighScore objects whenever either runs.
     */
    private Vector highScores;
    private SmsCanvas smsCanvas;
    private int levelIndex = 0;

    /**
     * Each row holds speed, firepower, stamina and strength in the order setupLevel takes them,
     * and levelIndex picks the row; for example levelIndex 1 gives speed 4, firepower 1, stamina
     * 1, strength 4.
     */
    private int[][] levelTable = {
        {2, 4, 3, 3},
        {4, 1, 1, 4},
        {1, 5, 5, 1}};
    public TextRenderer textRenderer;
    public TextRenderer hudTextRenderer;
    /**
     * Selects what run() does: 1 builds everything after the splash, 3 starts the level at
     * levelIndex, 4 resumes the current game, 2 returns from a game to the menu or name entry, and
     * 5 returns straight to the menu.
     */
    public int gameState = 0;

    /**
     * The loading canvas animates a strip of 8 frames, each 15 pixels wide. Only the splash canvas
     * gets this MIDlet as parent, so only its dismissal reaches onSplashDismissed.
     */
    public SkyPatrol() {
        display = Display.getDisplay(this);
        loadingCanvas = new SplashCanvas("/loading.png", 15, 8);
        loadingCanvas.startAnimation();
        splashCanvas = new SplashCanvas("/splash.png");
        splashCanvas.setParent(this);
        display.setCurrent(splashCanvas);
    }

    public final void startApp() {
    }

    public boolean altSoftKeyCodes = false;

    /**
     * Runs on a thread started right after loadingCanvas is shown, and each branch ends by making
     * its next screen current.
     */
    public final void run() {
        if (gameState == 1) {
            // The splash image is dropped and collected before the renderers, menu and game
            // canvases are created, so it is not held alongside them.
            splashCanvas.release();
            splashCanvas = null;
            System.gc();
            textRenderer = new TextRenderer();
            hudTextRenderer = new TextRenderer();
            // default high score board, replaced by the stored one if present
            highScores = new Vector();
            highScores.addElement(new HighScore("Rob", 1, 12000));
            highScores.addElement(new HighScore("Alex", 0, 10000));
            highScores.addElement(new HighScore("Ben", 2, 8000));
            highScores.addElement(new HighScore("Kay", 1, 6000));
            highScores.addElement(new HighScore("Babu", 3, 4000));
            // When no stored board exists this returns false and the five defaults above stay in
            // place; otherwise the stored entries replace them.
            if (!loadHighScores()) {
                System.out.println("High score board not present, saving default");
            } else {
                System.out.println("Loaded high scores.");
            }

            //call the sortHighScores() method to display the sorted list correctly in the
            //	ScoreCanvas class.
            sortHighScores();

            menuCanvas = new MenuCanvas(this);
            // The menu stays disabled until setupLevel has run, which keeps onMenuItem item 1
            // (resume) from acting before any game exists.
            menuCanvas.setEnabled(false);
            menuCanvas.showMainMenu();
            menuCanvas.loadImages();
            System.out.println("Built main menu");

            gameCanvas = new ChopperCanvas(this);
            System.out.println("Built game canvas");

            highScoreCanvas = new ScoreCanvas(this, menuCanvas);
            highScoreCanvas.loadImages();
            highScoreCanvas.setScoreEntries(highScores);
            System.out.println("Built high scores canvas");

            smsCanvas = new SmsCanvas(this);
            display.setCurrent(menuCanvas);
        } else if (gameState == 3 || gameState == 4) {
            // Menu and score images are released before the game images load, so the two sets are
            // never held at the same time.
            menuCanvas.releaseImages();
            highScoreCanvas.releaseImages();
            gameCanvas.loadImages();
            if (gameState == 4) {
                // resume the running game
                gameCanvas.dismissOverlay();
                display.setCurrent(gameCanvas);
            } else {
                setupLevel(levelTable[levelIndex][0], levelTable[levelIndex][1], levelTable[levelIndex][2], levelTable[levelIndex][3]);
            }
        } else if (gameState == 2 || gameState == 5) {
            // The reverse of the swap above: game images are freed, then the menu and score images
            // are reloaded.
            gameCanvas.releaseImages();
            menuCanvas.loadImages();
            highScoreCanvas.loadImages();
            if (gameState == 5) {
                display.setCurrent(menuCanvas);
            } else {
                if (gameCanvas.gameOver) {
                    menuCanvas.setEnabled(false);
                    boolean qualifies = false;
                    Enumeration scores = highScores.elements();

                    while (scores.hasMoreElements()) {
                        HighScore entry = (HighScore) scores.nextElement();
                        // The comparison is strict, so a score qualifies only if it beats some
                        // entry; with a lowest entry of 4000, a score of 4000 goes straight to the
                        // menu and 4001 prompts for a name.
                        if (gameCanvas.score > entry.score) {
                            qualifies = true;
                        }
                    }
                    if (qualifies) {
                        highScoreCanvas.promptForName();
                        display.setCurrent(highScoreCanvas);
                    } else {
                        display.setCurrent(menuCanvas);
                    }
                } else {
                    display.setCurrent(menuCanvas);
                }

            }
        }
    }

    public final void showGame(boolean dismissOverlay) {
        if (dismissOverlay) {
            gameCanvas.dismissOverlay();
        }
        display.setCurrent(gameCanvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    // Handles the main menu items
    public final void onMenuItem(int item) {
        // Item 0 resets the weapon choice and shows the config screen. Items 1 to 4 resume, show
        // the leaderboard, show options and exit.
        if (item == 0) {
            menuCanvas.setWeaponIndex(0);
            menuCanvas.showConfigScreen();
            return;
        }
        if (item == 1 && menuCanvas.isEnabled()) {
            gameState = 4;
            display.setCurrent(loadingCanvas);
            Thread rt = new Thread(this);
            rt.start();
            return;
        }
        if (item == 2) {
            highScoreCanvas.setScoreEntries(highScores);
            highScoreCanvas.showLeaderboard();
            display.setCurrent(highScoreCanvas);
            return;
        }
        if (item == 3) {
            menuCanvas.showOptionsMenu();
            return;
        }
        if (item == 4) {
            notifyDestroyed();
        }
    }

    public final void startLevel(int levelNo) {
        levelIndex = levelNo;
        display.setCurrent(loadingCanvas);
        gameState = 3;
        Thread rt = new Thread(this);
        rt.start();
    }

    public final void recordScore() {
        // 记录最终的成绩
        // 将结果放入highScores

        highScores.addElement(
                new HighScore(
                highScoreCanvas.getPlayerName().trim(),
                0,
                gameCanvas.score));
        sortHighScores();
        saveHighScores();
        highScoreCanvas.setScoreEntries(highScores);
        //高分榜
        highScoreCanvas.showLeaderboard();
        display.setCurrent(highScoreCanvas);
    }

    public final void returnToMenu() {
        // 返回主菜单
        menuCanvas.showMainMenu();
        // After a game the menu images have been released, so they must be reloaded on the loader
        // thread with state 2; otherwise the menu can be shown at once.
        if (menuCanvas.areImagesReleased()) {
            display.setCurrent(loadingCanvas);
            gameState = 2;
            Thread rt = new Thread(this);
            rt.start();
        } else {
            display.setCurrent(menuCanvas);
        }
    }

    /**
     * The type picks the purchase kind in SmsCanvas, and state 1 opens its confirmation prompt.
     */
    public final void showSmsPurchase(short type) {
        smsCanvas.startSending(type, (short) 1);
        display.setCurrent(smsCanvas);
    }

    /**
     * Copies one levelTable row into the game canvas, starts the game and enables the menu's
     * resume item.
     */
    private void setupLevel(int speed, int firepower, int stamina, int strength) {
        gameCanvas.speed = speed;
        gameCanvas.firepower = firepower;
        gameCanvas.stamina = stamina;
        gameCanvas.strength = strength;
        gameCanvas.startGame();
        menuCanvas.setEnabled(true);
        display.setCurrent(gameCanvas);
    }

    /**
     * Only the splash canvas triggers the first build, so the loading canvas never starts it.
     */
    public final void onSplashDismissed(Canvas p) {
        if (p == splashCanvas) {
            gameState = 1;
            display.setCurrent(loadingCanvas);
            Thread rt = new Thread(this);
            rt.start();
        }
    }

    /**
     * Each of the first five entries is written as an int length followed by its toBytes block.
     * For "Rob", writeUTF gives 2+3 bytes and the two ints give 8 more, so the block is 13 bytes
     * and 17 with its prefix.
     */
    private void saveHighScores() {
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        DataOutputStream outputData = new DataOutputStream(outBuffer);

        for (int i = 0; i < 5; i++) {
            try {
                HighScore h = (HighScore) highScores.elementAt(i);
                byte[] hBuffer = h.toBytes();

                outputData.writeInt(hBuffer.length);
                outputData.write(hBuffer, 0, hBuffer.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] buf = outBuffer.toByteArray();

        PurviewStore.saveRecord(buf, KEY_HIGHSCORE);
    }

    /**
     * Reads length-prefixed blocks until the byte counter c reaches the buffer length, adding 4
     * for each prefix plus the bytes actually read. It returns true whenever a record exists, even
     * if reading stopped part way.
     */
    private boolean loadHighScores() {
        if (PurviewStore.recordStoreExists(KEY_HIGHSCORE)) {
            // The defaults are discarded before reading, so after an exception the board holds
            // only the entries read so far.
            highScores = new Vector();

            byte[] buf = PurviewStore.loadRecord(KEY_HIGHSCORE);

            try {
                int buflen = buf.length;
                int c = 0;
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));

                while (c < buflen) {
                    HighScore h = new HighScore();
                    int objSize = in.readInt();
                    c += 4;
                    byte[] b = new byte[objSize];
                    // read may return fewer than objSize bytes, and c advances by the count
                    // actually returned.
                    int readBytes = in.read(b, 0, objSize);
                    c += readBytes;
                    h.fromBytes(b);
                    System.out.println(h.toString());
                    highScores.addElement(h);
                }
            } catch (IOException ex) {
                System.out.println(ex.toString());
                ex.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A selection sort done five times: each pass finds the index of the highest remaining score,
     * moves that entry to temp and removes it from highScores. Ties keep the earlier entry. Any
     * entries past the fifth are dropped, so scores 12000, 10000, 8000, 6000, 4000, 7000 become
     * 12000, 10000, 8000, 7000, 6000.
     */
    private void sortHighScores() {
        Vector temp = new Vector();

        for (int i = 0; i < 5; i++) {
            // Because winner starts at 0, an entry is picked only if its score is above zero; if
            // none is, rank stays 0 and the first remaining entry is taken.
            int winner = 0;
            int rank = 0, count = 0;
            Enumeration scores = highScores.elements();

            while (scores.hasMoreElements()) {
                HighScore entry = (HighScore) scores.nextElement();
                if (entry.score > winner) {
                    winner = entry.score;
                    rank = count;
                }
                count++;
            }

            temp.addElement(highScores.elementAt(rank));
            highScores.removeElementAt(rank);
        }

        // The sorted entries are copied into a fresh vector that replaces the old one.
        highScores = new Vector();

        Enumeration scores = temp.elements();
        while (scores.hasMoreElements()) {
            HighScore entry = (HighScore) scores.nextElement();
            highScores.addElement(entry);
        }

    }

}
