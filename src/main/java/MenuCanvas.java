/*
 * Drives the game's menu screen on one full-screen canvas: the main menu, a list of guide topics,
 * a scrolling page of guide text and the helicopter configuration choice. The integer screenState
 * selects both what paint draws and how keyPressed reads keys. Arrow keys move one of three
 * wrapping indices, or the scroll offset, and then repaint. FIRE hands the choice to the game
 * through onMenuItem or startLevel. Images load lazily on each paint and can be dropped with
 * releaseImages, and all text is drawn through the game's textRenderer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas
{
	/**
	 * Public so other canvases can draw the same background; ScoreCanvas paints it through its
	 * menu reference without loading it.
	 */
	public Image consoleImage;
	public Image selectedItemImage;
	public Image deselectedItemImage;
	public Image scrollbarImage;
	/**
	 * Main menu row, kept in 0..menuItemCount-1 by wrapping in keyPressed and passed to
	 * game.onMenuItem on FIRE.
	 */
	private int menuIndex = 0;
	/**
	 * Guide topic row, wrapped in 0..3; it also indexes helpTexts when guide text is painted, so
	 * it must stay below that array's length of four.
	 */
	private int optionIndex = 0;
	/**
	 * Configuration choice in 0..2, set from outside by setWeaponIndex and handed to
	 * game.startLevel on FIRE.
	 */
	private int weaponIndex = 0;
	private int menuItemCount = 5;
	private SkyPatrol game = null;
	private int menuX = 25;
	private int menuY = 38;
	/**
	 * Fixed row pitch for the menu lists and selector, separate from the renderer's font-based
	 * height used on the configuration screen.
	 */
	private int lineHeight = 12;
	/**
	 * Index of the first split guide line shown; blank lines count too, since paint compares it
	 * with the raw line index.
	 */
	private int scrollOffset = 0;
	private boolean hasMoreText = false;
	/**
	 * Read only by paint in this class: when false and row 1 is selected, the deselected highlight
	 * is drawn instead.
	 */
	private boolean enabled = true;
	// 0 main menu, 2 guide topics, 3 guide text, 4 helicopter configuration
	private int screenState = 0;
	private static final String[] mainMenuItems;
	private static final String[] optionMenuItems;
	private static final String[] helpTexts;
	
	public MenuCanvas(final SkyPatrol game) {
		this.game = game;
		this.setFullScreenMode(true);
	}
	
	public final void loadImages() {
		try {
			// Each image loads only while null, so calling this from every paint costs nothing
			// once loaded and reloads whatever releaseImages cleared; if one load throws, the
			// later ones stay null and the next paint tries again.
			if (this.consoleImage == null) {
				this.consoleImage = Image.createImage("/console.png");
			}
			if (this.scrollbarImage == null) {
				this.scrollbarImage = Image.createImage("/scrollbar.png");
			}
			if (this.selectedItemImage == null) {
				this.selectedItemImage = Image.createImage("/menu_sel.png");
			}
			if (this.deselectedItemImage == null) {
				this.deselectedItemImage = Image.createImage("/menu_dsel.png");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void releaseImages() {
		this.consoleImage = null;
		this.selectedItemImage = null;
		this.deselectedItemImage = null;
		this.scrollbarImage = null;
	}
	
	/**
	 * Only scrollbarImage is checked: SmsCanvas reloads consoleImage on its own.
	 */
	public final boolean areImagesReleased() {
		if (this.scrollbarImage == null) {
			return true;
		}
		return false;
	}
	
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	public final boolean isEnabled() {
		return this.enabled;
	}
	
	public final void showMainMenu() {
		this.screenState = 0;
		this.repaint();
	}
	
	public final void showOptionsMenu() {
		this.screenState = 2;
		this.repaint();
	}
	
	private void showGuideText() {
		this.screenState = 3;
		// Each topic opens at its first line.
		this.scrollOffset = 0;
		this.repaint();
	}
	
	public final void paint(final Graphics g) {
		this.loadImages();
		if (this.screenState == 0) {
			g.drawImage(this.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.scrollbarImage, this.menuX + 3, this.menuY, Graphics.TOP | Graphics.LEFT);
			// Rows sit lineHeight apart from menuY, and the selector is drawn 2 pixels lower at
			// the same pitch: with menuY 38, row 2 text is at 62 and its selector at 64.
			int y = this.menuY;
			for (int i = 0; i < MenuCanvas.mainMenuItems.length; ++i) {
				this.game.textRenderer.drawText(g, MenuCanvas.mainMenuItems[i], 40, y);
				y += this.lineHeight;
			}
			// "Continue" is greyed out while it is not available
			if (this.menuIndex == 1 && !this.enabled) {
				g.drawImage(this.deselectedItemImage, this.menuX, this.menuY + 2 + this.menuIndex * this.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.drawImage(this.selectedItemImage, this.menuX, this.menuY + 2 + this.menuIndex * this.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		else {
			if (this.screenState == 1) {
				return;
			}
			if (this.screenState == 2) {
				g.drawImage(this.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.scrollbarImage, this.menuX + 3, this.menuY, Graphics.TOP | Graphics.LEFT);
				int y = this.menuY;
				for (int i = 0; i < MenuCanvas.optionMenuItems.length; ++i) {
					this.game.textRenderer.drawText(g, MenuCanvas.optionMenuItems[i], 40, y);
					y += this.lineHeight;
				}
				// The options selector is offset 3 pixels instead of the main menu's 2.
				g.drawImage(this.selectedItemImage, this.menuX, this.menuY + 3 + this.optionIndex * this.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			else if (this.screenState == 4) {
				g.drawImage(this.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.scrollbarImage, this.menuX + 3, this.menuY, Graphics.TOP | Graphics.LEFT);
				final int lineHeight = this.game.textRenderer.getLineHeight();
				// The five lines form three choices: line one, lines two and three, and lines four
				// and five. Steps of 16 separate choices and the font line height separates lines
				// within one. Each selector sits 3 pixels under its choice's first line, for
				// example choice 1 at menuY+16 against text at menuY+13.
				int textY = this.menuY - 3;
				this.game.textRenderer.drawText(g, "扫射型", 40, textY);
				this.game.textRenderer.drawText(g, "远射程 &", 40, textY += 16);
				this.game.textRenderer.drawText(g, "高灵活性", 40, textY += lineHeight);
				this.game.textRenderer.drawText(g, "强攻击防守", 40, textY += 16);
				this.game.textRenderer.drawText(g, "& 低灵活性", 40, textY += lineHeight);
				if (this.weaponIndex == 0) {
					g.drawImage(this.selectedItemImage, this.menuX, this.menuY, Graphics.TOP | Graphics.LEFT);
				}
				else if (this.weaponIndex == 1) {
					g.drawImage(this.selectedItemImage, this.menuX, this.menuY + 16, Graphics.TOP | Graphics.LEFT);
				}
				else if (this.weaponIndex == 2) {
					g.drawImage(this.selectedItemImage, this.menuX, this.menuY + 32 + lineHeight, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if (this.screenState == 3) {
				g.drawImage(this.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				int textY = 38;
				// Assumed true, and cleared only when the final split line is actually drawn.
				this.hasMoreText = true;
				final String[] lines = TextRenderer.split("\n", MenuCanvas.helpTexts[this.optionIndex]);
				// at most 9 lines from the scroll offset are shown
				for (int j = 0; j < lines.length; ++j) {
					// Lines whose trimmed length is 0 or 1 are skipped but still count toward the
					// scroll window, so a blank separator uses up one of the nine slots.
					if (lines[j].trim().length() > 1 && j >= this.scrollOffset && j - this.scrollOffset < 9) {
						// drawText returns the y of the last line it drew, so adding the font
						// height gives the start of the next piece even when a piece wraps; past y
						// 100 the page is full.
						textY = this.game.textRenderer.drawText(g, lines[j], 25, textY) + this.game.textRenderer.getFontHeight();
						if (textY > 100) {
							break;
						}
						if (j == lines.length - 1) {
							this.hasMoreText = false;
						}
					}
				}
			}
		}
	}
	
	public final void keyPressed(final int keyCode) {
		// altSoftKeyCodes selects the soft key codes: -6 and -7 when clear, -21/21 and -22/22 when set.
		if ((!this.game.altSoftKeyCodes && keyCode == -6) || (this.game.altSoftKeyCodes && (keyCode == -21 || keyCode == 21))) {
			// The left soft key acts only on the topic list, where it switches to the guide text
			// screen; elsewhere it falls through to the checks below.
			if (this.screenState != 0 && this.screenState != 3) {
				if (this.screenState == 2) {
					this.screenState = 3;
					this.repaint();
					return;
				}
			}
		}
		else if (((!this.game.altSoftKeyCodes && keyCode == -7) || (this.game.altSoftKeyCodes && (keyCode == -22 || keyCode == 22))) && (this.screenState == 2 || this.screenState == 3 || this.screenState == 4)) {
			this.screenState = 0;
			this.repaint();
			return;
		}
		if (this.screenState == 1) {
			this.screenState = 0;
			this.repaint();
			return;
		}
		// Remaining keys are read as game actions; each branch changes only the current screen's
		// index and repaints.
		final int gameAction = this.getGameAction(keyCode);
		if (gameAction == Canvas.UP) {
			if (this.screenState == 0) {
				--this.menuIndex;
				if (this.menuIndex < 0) {
					// Wraps from row 0 to the last row, 4.
					this.menuIndex = this.menuItemCount - 1;
				}
			}
			else if (this.screenState == 2) {
				--this.optionIndex;
				if (this.optionIndex < 0) {
					this.optionIndex = 3;
				}
			}
			else if (this.screenState == 3) {
				// Scrolling stops at the top line without wrapping.
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
				}
			}
			else if (this.screenState == 4) {
				--this.weaponIndex;
				if (this.weaponIndex < 0) {
					this.weaponIndex = 2;
				}
			}
			this.repaint();
			return;
		}
		if (gameAction == Canvas.DOWN) {
			if (this.screenState == 0) {
				++this.menuIndex;
				if (this.menuIndex >= this.menuItemCount) {
					this.menuIndex = 0;
				}
			}
			else if (this.screenState == 2) {
				++this.optionIndex;
				if (this.optionIndex > 3) {
					this.optionIndex = 0;
				}
			}
			else if (this.screenState == 3) {
				// Downward scrolling is allowed only while the last paint left text undrawn.
				if (this.hasMoreText) {
					++this.scrollOffset;
				}
			}
			else if (this.screenState == 4) {
				++this.weaponIndex;
				if (this.weaponIndex == 3) {
					this.weaponIndex = 0;
				}
			}
			this.repaint();
			return;
		}
		if (gameAction == Canvas.FIRE) {
			if (this.screenState == 0) {
				// Navigation after a main menu choice is left to the game; nothing is repainted
				// here.
				this.game.onMenuItem(this.menuIndex);
				return;
			}
			if (this.screenState == 2) {
				this.showGuideText();
				return;
			}
			if (this.screenState == 4) {
				// Starts play with the chosen configuration; FIRE on the guide text does nothing.
				this.game.startLevel(this.weaponIndex);
			}
		}
	}
	
	public final void setWeaponIndex(final int weaponIndex) {
		this.weaponIndex = weaponIndex;
	}
	
	public final void showConfigScreen() {
		this.screenState = 4;
		this.repaint();
	}
	
	static {
		// Array sizes must match the wrap limits in keyPressed: five main items for menuItemCount
		// and four options for the 0..3 range. helpTexts holds one text per option, with blank
		// lines between paragraphs that paint skips.
		mainMenuItems = new String[] { "新任务", "继续任务", "排行榜", "飞行指南", "退出" };
		optionMenuItems = new String[] { "概要", "操作", "配置", "得分" };
		helpTexts = new String[] { "你需要操控一架直升机去荒漠营救你的同伴。\n\n你是直升机营救队的精锐成员，从事于在敌人的枪口下的营救工作。\n\n你的目标是营救出每一关所有的同伴，同时要避开敌人的坦克。", "使用左右方向键旋转你的直升机，上方向键直行，下方向键后退，中间键开火。\n\n你只有有限的燃料供应，在游戏中，屏幕边缘会适时出现小方向键标识被营救者的位置。\n\n你可以通过屏幕左上方的数字看到你飞机可承受被击毁的次数,一旦数字为0,你再被击中，游戏结束.\n\n", "自己选择你的直升机的配置。在选装备屏幕，你可以选择你需要的，从移动迟缓的重型机，到反应灵敏可是防御不坚固的机型。", "当你营救人或者击毁敌人坦克的时候你都会得分，在每一关结束的时候你也会得到燃料做为奖励。\n\n高分被存储在排行榜中，如果你获得了一个高分，需要你输入你的名字，并且保存它。" };
	}
}
