/*
 * Shows the high-score table, or a seven-character name entry, on the menu's console background.
 * showingLeaderboard decides both what paint draws and how keyPressed behaves. On the table, any
 * key calls game.returnToMenu. During name entry, the arrow keys move a cursor and step the
 * character under it, and the right soft key calls game.recordScore. The table comes from
 * setScoreEntries, and the name is read back through getPlayerName.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreCanvas extends Canvas
{
	/**
	 * HighScore entries drawn in order; the constructor seeds five blank ones so a table can be
	 * painted before setScoreEntries is called.
	 */
	private Vector scoreEntries;
	private SkyPatrol game;
	private MenuCanvas menu;
	private boolean showingLeaderboard;
	private String playerName;
	private Image upArrowImage;
	private Image downArrowImage;
	private int cursorIndex;
	private int nameLength;
	
	public ScoreCanvas(final SkyPatrol game, final MenuCanvas menu) {
		this.showingLeaderboard = true;
		// Seven spaces, one per box; edits replace characters in place, so the length stays at
		// nameLength, which the per-character substring in paint relies on.
		this.playerName = "       ";
		this.cursorIndex = 0;
		this.nameLength = 7;
		this.game = game;
		this.menu = menu;
		this.scoreEntries = new Vector();
		for (int i = 0; i < 5; ++i) {
			this.scoreEntries.addElement(new HighScore("", 0, 0));
		}
	}
	
	/**
	 * Both arrows must be loaded before name entry is painted, because paint reads upArrowImage's
	 * height; load failures are ignored here.
	 */
	public final void loadImages() {
		try {
			this.upArrowImage = Image.createImage("/up_arrow.png");
			this.downArrowImage = Image.createImage("/down_arrow.png");
		}
		catch (Exception ex) {}
	}
	
	public final void releaseImages() {
		this.upArrowImage = null;
		this.downArrowImage = null;
		System.gc();
	}
	
	public final void setScoreEntries(final Vector scoreEntries) {
		this.scoreEntries = scoreEntries;
	}
	
	public final void promptForName() {
		this.showingLeaderboard = false;
		this.repaint();
	}
	
	/**
	 * Sets the flag, so paint draws the score list and any key returns to the menu.
	 */
	public final void showLeaderboard() {
		this.showingLeaderboard = true;
		this.repaint();
	}
	
	public final void paint(final Graphics g) {
		// The menu's images must be loaded, and not released, while this canvas shows.
		g.drawImage(this.menu.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (this.showingLeaderboard) {
			this.game.textRenderer.drawText(g, "排行榜", 30, 38);
			// Rows start two font heights below the heading and are one font height plus 2 pixels
			// apart: with a 12-pixel font, row 0 is at 62 and row 1 at 76.
			int listY = 38 + this.game.textRenderer.getFontHeight() * 2;
			int row = 0;
			final Enumeration<HighScore> elements = (Enumeration<HighScore>)this.scoreEntries.elements();
			while (elements.hasMoreElements()) {
				final HighScore highScore = elements.nextElement();
				this.game.textRenderer.drawText(g, highScore.playerName, 30, listY + row * (this.game.textRenderer.getFontHeight() + 2));
				this.game.textRenderer.drawText(g, Integer.toString(highScore.score), 80, listY + row * (this.game.textRenderer.getFontHeight() + 2));
				row++;
			}
		}
		else {
			this.game.textRenderer.drawText(g, "厉害!", 27, 38);
			int textY = 38 + (this.game.textRenderer.getFontHeight() + 4);
			this.game.textRenderer.drawText(g, "你获得", 27, textY);
			this.game.textRenderer.drawText(g, "很高分数", 27, textY += this.game.textRenderer.getFontHeight());
			int promptY = textY + this.game.textRenderer.getFontHeight();
			this.game.textRenderer.drawText(g, "输入姓名:", 27, promptY);
			int boxY = promptY + (this.game.textRenderer.getFontHeight() * 2 + 5);
			int boxX = 27;
			g.setColor(0);
			// Boxes are 8 pixels square on a 12-pixel pitch from x 27, so box 3 starts at 63.
			for (int i = 0; i < this.nameLength; ++i) {
				g.drawRect(boxX, boxY, 8, 8);
				boxX += 12;
			}
			// highlight the box under the cursor
			g.setColor(16777215);
			// Two frames, 1 and 2 pixels outside the current box, mark the cursor, and the arrows
			// sit just above and below it.
			g.drawRect(27 + this.cursorIndex * 12 - 1, boxY - 1, 10, 10);
			g.setColor(0);
			g.drawRect(27 + this.cursorIndex * 12 - 2, boxY - 2, 12, 12);
			g.drawImage(this.upArrowImage, 27 + this.cursorIndex * 12, boxY - this.upArrowImage.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.downArrowImage, 27 + this.cursorIndex * 12, boxY + 8 + 4, Graphics.TOP | Graphics.LEFT);
			for (int j = 0; j < this.nameLength; ++j) {
				final String substring = this.playerName.substring(j, j + 1);
				// Each character is centred in its 8-pixel box by half the leftover width.
				this.game.textRenderer.drawText(g, substring, 27 + j * 12 + (8 - this.game.textRenderer.getStringWidth(substring)) / 2, boxY + 1);
			}
		}
	}
	
	public final String getPlayerName() {
		return this.playerName;
	}
	
	public final void keyPressed(final int keyCode) {
		if (this.showingLeaderboard) {
			this.game.returnToMenu();
			return;
		}
		// The right soft key, chosen by altSoftKeyCodes, submits the name.
		if ((!this.game.altSoftKeyCodes && keyCode == -7) || (this.game.altSoftKeyCodes && (keyCode == -22 || keyCode == 22))) {
			this.game.recordScore();
			return;
		}
		final int gameAction = this.getGameAction(keyCode);
		// The cursor stops at both ends rather than wrapping.
		if (gameAction == Canvas.RIGHT && this.cursorIndex < this.nameLength - 1) {
			++this.cursorIndex;
		}
		else if (gameAction == Canvas.LEFT && this.cursorIndex > 0) {
			--this.cursorIndex;
		}
		else if (gameAction == Canvas.UP) {
			// cycles backwards through a-z, 0-9, A-Z and space
			final char[] charArray = this.playerName.toCharArray();
			if (charArray[this.cursorIndex] == 'A') {
				charArray[this.cursorIndex] = '9';
			}
			else if (charArray[this.cursorIndex] == '0') {
				charArray[this.cursorIndex] = 'z';
			}
			else if (charArray[this.cursorIndex] == 'a') {
				charArray[this.cursorIndex] = ' ';
			}
			else if (charArray[this.cursorIndex] == ' ') {
				charArray[this.cursorIndex] = 'Z';
			}
			else {
				--charArray[this.cursorIndex];
			}
			this.playerName = new String(charArray);
		}
		else if (gameAction == Canvas.DOWN) {
			// Steps forward through space, a-z, 0-9 and A-Z, undoing UP exactly: ' ' becomes 'a',
			// 'z' becomes '0', '9' becomes 'A' and 'Z' becomes ' '.
			final char[] charArray2 = this.playerName.toCharArray();
			if (charArray2[this.cursorIndex] == '9') {
				charArray2[this.cursorIndex] = 'A';
			}
			else if (charArray2[this.cursorIndex] == 'z') {
				charArray2[this.cursorIndex] = '0';
			}
			else if (charArray2[this.cursorIndex] == 'Z') {
				charArray2[this.cursorIndex] = ' ';
			}
			else if (charArray2[this.cursorIndex] == ' ') {
				charArray2[this.cursorIndex] = 'a';
			}
			else {
				++charArray2[this.cursorIndex];
			}
			this.playerName = new String(charArray2);
		}
		this.repaint();
	}
}
