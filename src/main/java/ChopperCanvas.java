/*
 * Runs a top-down helicopter game on an 800 by 800 pixel map. The player flies over sand, trees
 * and buildings, hovers over flares to rescue targets, and fires missiles at tanks that sweep,
 * drive and shoot back, all against a fuel clock. A thread started from showNotify loops while
 * holding the canvas lock. Each pass it recentres the camera, advances the player, shots and tanks
 * unless paused or over, then repaints synchronously and waits out a 40 ms frame. Key handlers
 * only set flags that the next update reads. paint draws the world at the camera offset, then the
 * HUD, fuel gauge, target arrows and any overlay panel; finishing a level may open a purchase
 * panel instead of advancing.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Object positions are map pixels from 0 to 800; every draw helper turns them into screen
 * positions by adding cameraX and cameraY.
 */
public final class ChopperCanvas extends Canvas implements Runnable {
  /**
   * 第一关到第十关门票
   */
	boolean[] chapmer2 = {
  		false, // 第一关
  	  false, // 第二关
  	  false, // 第三关
  	  false, // 第四关
			false, // 第五关
  	  false, // 第六关
  	  false, // 第七关
	    false, // 第八关
  	  false, // 第九关
  	  false, // 第十关
	};
	/**
	 * Once true it is never queried again; tryAdvanceLevel asks PurviewStore only while this is
	 * false.
	 */
	boolean flag; // 是否已拥有完整游戏权限
	boolean showPurchase = false;  // 没有权限时, 是否弹出购买提示
	/**
	 * Also chooses which row gets the star on the purchase panel and which code showSmsPurchase
	 * receives: 3 for choice 1, 2 otherwise.
	 */
	int purchaseChoice = 1; // 购买选项: 1 购买本关权限, 2 永久购买游戏
	// 按速度等级(speed - 1)和直升机方向索引的位移
	private static final int thrustDxTable[][] = {
		{0, 2, 3, 4, 4, 4, 3, 2, 0, -2, -3, -4, -4, -4, -3, -2},
		{0, 2, 4, 5, 5, 5, 4, 2, 0, -2, -4, -5, -5, -5, -4, -2},
		{0, 2, 4, 6, 6, 6, 4, 2, 0, -2, -4, -6, -6, -6, -4, -2},
		{0, 3, 5, 6, 7, 6, 5, 3, 0, -3, -5, -6, -7, -6, -5, -3}
	};
	/**
	 * Pairs with thrustDxTable entry for entry: the same row and heading give the vertical part of
	 * the move.
	 */
	private static final int thrustDyTable[][] = {
		{ -4, -4, -3, -2, 0, 2, 3, 4, 4, 4, 3, 2, 0, -2, -3, -4},
		{ -5, -5, -4, -2, 0, 2, 4, 5, 5, 5, 4, 2, 0, -2, -4, -5},
		{ -6, -6, -4, -2, 0, 2, 4, 6, 6, 6, 4, 2, 0, -2, -4, -6},
		{ -7, -6, -5, -3, 0, 3, 5, 6, 7, 6, 5, 3, 0, -3, -5, -6}
	};
	/**
	 * Per-frame tank step for each of the 16 headings, e.g. heading 4 gives (2, 0). The
	 * line-of-sight probe in updateEnemies walks along the same steps.
	 */
	private static final int stepXTable[] = {0, 1, 1, 2, 2, 2, 1, 1, 0, -1, -1, -2, -2, -2, -1, -1};
	private static final int stepYTable[] = {-2, -2, -1, -1, 0, 1, 1, 2, 2, 2, 1, 1, 0, -1, -1, -2};
	/**
	 * Highest heading index, 15; chopper and tank headings wrap between 15 and 0.
	 */
	private static final int angleMax = thrustDxTable[0].length - 1;
	/**
	 * Supplies the text renderers, the soft-key layout flag, the return to the menu and the
	 * purchase dialogs.
	 */
	private SkyPatrol game;
	/**
	 * run keeps looping only while this field still refers to the running thread; setting it to
	 * null ends the loop after the current frame.
	 */
	public Thread gameThread = null;
	private Random random = new Random();
	/**
	 * Read once in the constructor, after full screen mode is set, and used for every culling,
	 * clip and centring sum.
	 */
	private int screenWidth;
	private int screenHeight;
	public Image treeImage;
	public Image chopperImage;
	public Image hudImage;
	public Image tankImage;
	public Image fuelBarImage;
	public Image explosionImage;
	public Image panelImage;
	public Image fuelImage;
	public Image arrowUpImage;
	public Image arrowDownImage;
	public Image arrowLeftImage;
	public Image arrowRightImage;
	public Image sandImage;
	public Image flareImage; // 发射信号
	public Image missileImage; // 导弹
	public Image points200Image; // 200分

	public Image points500Image; // 500分
	public Image points1000Image; // 1000分

	/**
	 * FIRE may use missile slot i only while i < firepower + 1. Firepower 0 allows slot 0 only; 4
	 * or more opens all five slots.
	 */
	public int firepower = 5;
	/**
	 * Shortens the hover needed for a rescue: countdown = 15 - strength - strength / 2, so
	 * strength 2 gives 12 frames.
	 */
	public int strength = 0; // 体力
	/**
	 * Each point adds 120 frames to every level's time limit.
	 */
	public int stamina = 0; // 持久力
	/**
	 * Selects the thrust table row as speed - 1, which also scales missile speed.
	 */
	public int speed = 0; // 速度
	/**
	 * Each row holds width, height and how many of that kind to place. The counts 8 + 25 + 25
	 * equal the 58 building slots.
	 */
	public int[][] buildingSizes = {
		{19, 19, 8}, // 弹坑,8个
		{32, 32, 25}, // 小屋,25个
		{26, 21, 25} // 小屋,25个
	};
	/**
	 * placeBuildings fills the slots in type order: indices 0 to 7 get type 0, 8 to 32 type 1, and
	 * 33 to 57 type 2.
	 */
	private int buildingX[] = new int[58]; // 建筑位置
	private int buildingY[] = new int[58];
	private int buildingType[] = new int[58];
	private Image[] buildingImages = new Image[3];
	private int treeHeight = 13; // 树木宽高
	private int treeWidth = 13;
	private int treeCount = 40; // 树木个数
	private int[] treeX = new int[treeCount]; // 树的位置坐标
	private int[] treeY = new int[treeCount];
	/**
	 * A value of -10 marks a free missile slot; drawing, moving and firing all test for it.
	 */
	private int[] missileX = new int[5]; // 导弹坐标
	private int[] missileY = new int[5];
	private int[] missileDx = new int[5];
	private int[] missileDy = new int[5];
	/**
	 * A value of -100 marks an empty or rescued target. Only the first targetCount entries are
	 * filled per level, and all 50 are scanned by the arrows, flares and hover check.
	 */
	private int[] targetX = new int[50];
	private int[] targetY = new int[50];
	/**
	 * Only the first tankCount entries are live; the arrays hold up to 10, and nextLevel never
	 * asks for more than 8.
	 */
	private int[] tankX = new int[10]; // 敌军坦克初始位置坐标
	private int[] tankY = new int[10];
	/**
	 * Heading index 0 to 15 that picks the sprite frame and the step used for driving and aiming.
	 */
	private int[] tankDir = new int[10]; // 坦克方向
	/**
	 * Heading the tank is turning toward; updateEnemies moves tankDir one step clockwise per frame
	 * until they match.
	 */
	private int[] tankTargetDir = new int[10];
	private int[] tankStepX = new int[10]; // 坦克行走方向
	private int[] tankStepY = new int[10];
	/**
	 * Frames of driving left before a new random heading is chosen.
	 */
	private int[] tankMoveTimer = new int[10];
	/**
	 * Each tank owns the shot slot with its own index, so a tank has at most one shell in flight.
	 * A value of -100 means free.
	 */
	private int[] enemyShotX = new int[10]; // 敌军炮弹坐标
	private int[] enemyShotY = new int[10];
	private int[] enemyShotDx = new int[10];
	private int[] enemyShotDy = new int[10];
	private boolean[] tankDestroyed = new boolean[10]; // true炸毁, false 正常
	/**
	 * Counts frames after a tank is destroyed. Frames 0 to 6 are drawn, and the tank respawns when
	 * the count reaches 10.
	 */
	private int[] explosionFrame = new int[10]; // 爆炸图像 Index
	/**
	 * 0, 1 and 2 stand for 200, 500 and 1000 points; updateShots adds the score and drawTanks
	 * shows the matching image.
	 */
	private int[] pointsType = new int[10]; // 得分类型
	public int lives; // 命
	public int score; // 分数
	public int rescuedCount; // 已营救人数
	public int levelIndex; // 关卡数
	public int tankCount; // 坦克数
	public int targetCount; // 需营救人数
	public boolean gameOver;
	public boolean paused;
	public boolean startBanner; // 开始游戏横幅
	public boolean levelComplete; // 关卡完成
	/**
	 * Zero or negative; world x plus cameraX gives screen x.
	 */
	private int cameraX; // 摄像头x坐标
	private int cameraY; // 摄像头y坐标
	private int chopperX; // 直升机x坐标
	private int chopperY; // y坐标
	/**
	 * Heading index 0 to 15, shared by the sprite frame choice and the thrust tables.
	 */
	private int chopperRot = 0; // 直升机方向
	private int chopperDx; // 直升机移动坐标
	private int chopperDy;
	private boolean thrustForward; // 直升机行进方向, true是向前,false后退或不动
	private boolean thrustBack; // 直升机向后转
	private boolean turning; // 转向时真, false直线
	/**
	 * Added to chopperRot each frame: -1 turns left, +1 right, and 0 holds the heading once the
	 * key is released.
	 */
	private int turnStep; // 转动步
	private boolean blinkOn = false;
	/**
	 * Counted in frames: updatePlayer adds one to elapsedTime per game tick, and the chopper
	 * crashes when elapsedTime reaches this.
	 */
	private int timeLimit = 0; // 时间限制
	private int elapsedTime = 0; // 用过的时间
	private int frameCounter = 0;
	/**
	 * Index of the target the chopper is hovering over, or -1 for none.
	 */
	private int targetHit = -1;
	/**
	 * Frames of hovering still needed over targetHit.
	 */
	private int countdown = 0;
	/**
	 * Frames since the crash. The explosion shows for frames 0 to 6, and a life is lost at 10.
	 */
	private int crashFrame = 0;
	/**
	 * Cycles 0 to 17; divided by 3 it picks one of six flare frames, so each frame lasts three
	 * paints.
	 */
	private int flareFrame = 0;
	/**
	 * Cycles 0 to 10. The low-fuel icon shows only while it is below 7, so the icon blinks.
	 */
	private int shotFrame = 0;
	private boolean crashed = false;
	/**
	 * Tanks fire only while this is false.
	 */
	private boolean hitFlag = false;

	/**
	 * Full screen mode is set before the size is read so that width and height describe the
	 * full-screen canvas.
	 */
	public ChopperCanvas(SkyPatrol patrol) {
		this.setFullScreenMode(true);
		this.game = patrol;
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
	}

	/**
	 * All loads share one try block, so the first failure skips the rest and leaves those images
	 * null. Every draw path checks its images for null, so the game still runs with sprites
	 * missing.
	 */
	public final void loadImages() {
		try {
			this.treeImage = Image.createImage("/tree.png");
			this.buildingImages[0] = Image.createImage("/crater.png");
			this.buildingImages[1] = Image.createImage("/hut.png");
			this.buildingImages[2] = Image.createImage("/hut2.png");
			this.chopperImage = Image.createImage("/chopper.png");
			this.hudImage = Image.createImage("/top.png");
			this.tankImage = Image.createImage("/tank.png");
			this.fuelBarImage = Image.createImage("/fuelbar.png");
			this.explosionImage = Image.createImage("/explosion2.png");
			this.panelImage = Image.createImage("/panel.png");
			this.fuelImage = Image.createImage("/fuel.png");
			this.arrowUpImage = Image.createImage("/arrow_up.png");
			this.arrowDownImage = Image.createImage("/arrow_down.png");
			this.arrowLeftImage = Image.createImage("/arrow_left.png");
			this.arrowRightImage = Image.createImage("/arrow_right.png");
			this.missileImage = Image.createImage("/missile.png");
			this.flareImage = Image.createImage("/flare.png");
			this.sandImage = Image.createImage("/sand.png");
			this.points200Image = Image.createImage("/200pts.png");
			this.points500Image = Image.createImage("/500pts.png");
			this.points1000Image = Image.createImage("/1000pts.png");
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * After this call painting omits every sprite until loadImages runs again; System.gc only
	 * requests a collection.
	 */
	public final void releaseImages() {
		this.treeImage = null;
		this.buildingImages[0] = null;
		this.buildingImages[1] = null;
		this.buildingImages[2] = null;
		this.chopperImage = null;
		this.tankImage = null;
		this.fuelBarImage = null;
		this.explosionImage = null;
		this.panelImage = null;
		this.fuelImage = null;
		this.arrowUpImage = null;
		this.arrowDownImage = null;
		this.arrowLeftImage = null;
		this.arrowRightImage = null;
		this.missileImage = null;
		this.flareImage = null;
		this.sandImage = null;
		this.hudImage = null;
		this.points200Image = null;
		this.points500Image = null;
		this.points1000Image = null;
		System.gc();
	}
 
	/**
	 * Resets score, lives and counters for level 1 and builds a fresh map. It leaves the game
	 * paused behind the start banner, so the loop draws but does not update until key 5. Example:
	 * stamina 3 gives a time limit of 1500 + 360 = 1860 frames, about 74 seconds at 40 ms per
	 * frame.
	 */
	public final void startGame() {
		System.out.println("Stamina: " + this.stamina);
		System.out.println("Firepower: " + this.firepower);
		System.out.println("Speed: " + this.speed);
		System.out.println("Strength: " + this.strength);
		this.lives = 2;
		this.score = 0;
		this.rescuedCount = 0;
		this.timeLimit = 1500 + this.stamina * 120;
		this.elapsedTime = 0;
		this.gameOver = false;
		this.startBanner = true;
		this.paused = true;
		this.levelIndex = 1;		
		this.tankCount = 5;
		this.targetCount = 9;

		int idx2;
		// Trees are placed with no overlap test, so they may sit on buildings or on each other.
		for(idx2 = 0; idx2 < this.treeCount; ++idx2) {
			this.treeX[idx2] = this.randomInt(800);
			this.treeY[idx2] = this.randomInt(800);
		}

		this.placeBuildings();

		// Clears all 50 slots first so that extra targets left from a longer level do not carry
		// over.
		for(idx2 = 0; idx2 < 50; ++idx2) {
			this.targetX[idx2] = -100;
		}

		for(idx2 = 0; idx2 < this.targetCount; ++idx2) {
			// Targets land with x in 27 to 772 and y in 45 to 754.
			this.targetX[idx2] = 27 + this.randomInt(746);
			this.targetY[idx2] = 45 + this.randomInt(710);
		}

		this.resetChopper();
	}

	/**
	 * Places all 58 buildings by rejection sampling: it draws a random spot and retries until the
	 * box overlaps no other slot. It loops until a free spot turns up, with no cap on attempts.
	 */
	private void placeBuildings() {
		int idx;
		// Slots are cleared first so that the previous level's layout does not block the new one.
		// Slots not yet placed stay at (0, 0) as type 0, so each candidate must also avoid a
		// crater-sized box at the origin.
		for(idx = 0; idx < this.buildingX.length; ++idx) {
			this.buildingX[idx] = 0;
			this.buildingY[idx] = 0;
			this.buildingType[idx] = 0;
		}
		int placedOfType = 0; // 当前类型已放置的个数
		int type = 0; // 当前建筑类型, 对应 buildingSizes 下标

		for(idx = 0; idx < this.buildingX.length; ++idx) {
			boolean placed = false;

			// 随机取位置, 直到不与其他建筑重叠
			while(!placed) {
				this.buildingX[idx] = this.randomInt(800);
				this.buildingY[idx] = this.randomInt(800);
				this.buildingType[idx] = type;
				boolean free = true;

				// Checks against every slot, not only those already placed, using each slot's own
				// type for its size.
				for(int other = 0; other < this.buildingX.length; ++other) {
					if(other != idx && rectsOverlap(this.buildingX[idx], this.buildingY[idx], this.buildingSizes[type][0], this.buildingSizes[type][1], this.buildingX[other], this.buildingY[other], this.buildingSizes[this.buildingType[other]][0], this.buildingSizes[this.buildingType[other]][1])) {
						free = false;
						break;
					}
				}

				if(free) {
					placed = true;
				}
			}

			++placedOfType;
			// Moves on to the next type once its quota is met; with quotas 8, 25 and 25, type 1
			// starts at index 8 and type 2 at index 33.
			if(this.buildingSizes[type][2] == placedOfType) {
				placedOfType = 0;
				++type;
			}
		}

	}

	/**
	 * True when the left edge of either box lies in the other's x span and the top edge of either
	 * box lies in the other's y span. Touching edges count as overlap.
	 */
	private static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		// For example, boxes at x 0 with width 19 and at x 19 share an edge: 19 <= 0 + 19, so they
		// count as overlapping when their y spans also meet.
		return(x1 >= x2 && x1 <= x2 + width2 || x2 >= x1 && x2 <= x1 + width1) && (y1 >= y2 && y1 <= y2 + height2 || y2 >= y1 && y2 <= y1 + height1);
	}

	/**
	 * Puts the chopper at half the screen size in map coordinates and clears its motion, crash,
	 * hover and missiles. It also respawns every live tank off-map and frees all 10 enemy shot
	 * slots. It runs at the start of each level and after each lost life.
	 */
	private void resetChopper() {
		this.chopperX = this.screenWidth >> 1;
		this.chopperY = this.screenHeight >> 1;
		this.chopperDx = 0;
		this.chopperDy = 0;
		this.chopperRot = 0;
		this.thrustForward = false;
		this.thrustBack = false;
		this.turning = false;
		this.turnStep = 0;
		this.crashed = false;
		this.crashFrame = 0;
		this.targetHit = -1;
		this.countdown = 0;

		int idx;
		for(idx = 0; idx < 5; ++idx) {
			this.missileX[idx] = -10;
			this.missileY[idx] = 0;
			this.missileDx[idx] = 0;
			this.missileDy[idx] = 0;
		}
		// 坦克从地图四边之外随机出现
		for(idx = 0; idx < this.tankCount; ++idx) {
			// Side 0 spawns left of the map heading right (4), 1 right heading left (12), 2 above
			// heading down (8), and 3 below heading up (0). Each tank spawns 70 to 139 pixels past
			// the edge. 778 is the map size minus the 22-pixel tank.
			switch(this.randomInt(4)) {
			case 0:
				this.tankX[idx] = -70 - this.randomInt(70);
				this.tankY[idx] = this.randomInt(778);
				this.tankDir[idx] = 4;
				break;
			case 1:
				this.tankX[idx] = 870 + this.randomInt(70);
				this.tankY[idx] = this.randomInt(778);
				this.tankDir[idx] = 12;
				break;
			case 2:
				this.tankX[idx] = this.randomInt(778);
				this.tankY[idx] = -70 - this.randomInt(70);
				this.tankDir[idx] = 8;
				break;
			case 3:
				this.tankX[idx] = this.randomInt(778);
				this.tankY[idx] = 870 + this.randomInt(70);
				this.tankDir[idx] = 0;
			}

			// The target heading matches the current one, so the tank drives straight in without
			// turning.
			this.tankTargetDir[idx] = this.tankDir[idx];
			this.tankStepX[idx] = stepXTable[this.tankDir[idx]];
			this.tankStepY[idx] = stepYTable[this.tankDir[idx]];
			// The tank drives 50 to 99 frames before it picks a new heading.
			this.tankMoveTimer[idx] = 50 + this.randomInt(50);
			this.tankDestroyed[idx] = false;
			this.explosionFrame[idx] = 0;
			this.pointsType[idx] = 0;
		}

		for(idx = 0; idx < 10; ++idx) {
			this.enemyShotX[idx] = -100;
			this.enemyShotY[idx] = 0;
			this.enemyShotDx[idx] = 0;
			this.enemyShotDy[idx] = 0;
		}

	}

	/**
	 * Starts a thread only when none is recorded; stopThread clears the field so the next
	 * showNotify can start a new one.
	 */
	private void startThread() {
		if(this.gameThread == null) {
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}

	}

	/**
	 * With no spare lives it ends the game; otherwise it spends one, refills the fuel clock and
	 * shows the banner. Starting with lives 2, the third crash ends the game.
	 */
	private void loseLife() {
		this.paused = true;
		if(this.lives == 0) {
			this.startBanner = false;
			this.gameOver = true;
		} else {
			--this.lives;
			this.elapsedTime = 0;
			this.startBanner = true;
			this.resetChopper();
		}

	}

	/**
	 * Decrements right after assigning, so restartWithLives(3) leaves 2 spare lives on the HUD.
	 * Score, level and remaining targets are kept.
	 */
	public final void restartWithLives(int lifeCount) {
		this.lives = lifeCount;
		this.paused = true;
		this.gameOver = false;
		--this.lives;
		this.elapsedTime = 0;
		this.startBanner = true;
		this.resetChopper();
	}
	/**
	 * 准备进入下一关,如果是没有权限,显示是否购买界面,如果有权限则进入下一关
	 */
	private void tryAdvanceLevel() {
		// Full-game rights are checked first; when granted, per-level rights are not consulted.
		if (!flag) {
			flag = PurviewStore.hasGamePurview();
		}
		if (flag) {
  		nextLevel();
  		return;
		}
		// Per-level rights are reloaded on each attempt, so a purchase made since the last check
		// counts.
		boolean[] buf = PurviewStore.loadLevelPurview();
		if (buf != null) {
			chapmer2 = buf;
		}
		if (chapmer2[levelIndex + 1]) {
			nextLevel();
		}
		else {
			// Stays paused with the purchase panel up; keyPressed handles the choice.
			paused = true;
			gameOver = false;
			showPurchase = true;
			repaint();
		}
	}

	/**
	 * 进入下一关 , 也就是达到条件后开始下一关
	 */
	public final void nextLevel() {
		// Clears every overlay flag and unpauses, so play resumes immediately with no start
		// banner.
		this.startBanner = false;
		this.paused = false;
		this.gameOver = false;
		this.levelComplete = false;
		this.showPurchase = false;
		++this.levelIndex;
		this.rescuedCount = 0;
		this.score += 1000;
		++this.lives; // 通关奖励一命
		// The remaining fuel is scored before timeLimit is replaced. Example: limit 1500 with 900
		// used adds 1000 + 600 = 1600 points.
		this.score += this.timeLimit - this.elapsedTime; // 通关时间转换成分数
		this.elapsedTime = 0;
		// Levels 2 to 8 set fixed values; higher levels match no case and keep the previous
		// timeLimit, tank count and target count.
		switch(this.levelIndex) {
		case 2:
			this.tankCount = 5;
			this.timeLimit = 1500;
			this.targetCount = 9;
			break;
		case 3:
			this.tankCount = 6;
			this.timeLimit = 1300;
			this.targetCount = 10;
			break;
		case 4:
			this.tankCount = 6;
			this.timeLimit = 1000;
			this.targetCount = 10;
			break;
		case 5:
			this.tankCount = 7;
			this.timeLimit = 1100;
			this.targetCount = 11;
			break;
		case 6:
			this.tankCount = 7;
			this.timeLimit = 1500;
			this.targetCount = 12;
			break;
		case 7:
			this.tankCount = 8;
			this.timeLimit = 1600;
			this.targetCount = 15;
			break;
		case 8:
			this.tankCount = 8;
			this.timeLimit = 1600;
			this.targetCount = 15;
		}

		// Example: level 3 with stamina 2 gets 1300 + 240 = 1540 frames.
		this.timeLimit += this.stamina * 120;

		for(int idx = 0; idx < this.treeCount; ++idx) {
			this.treeX[idx] = this.randomInt(800);
			this.treeY[idx] = this.randomInt(800);
		}

		this.placeBuildings();

		// As in startGame, every slot is cleared before the new level's targets are placed.
		int idx2;
		for(idx2 = 0; idx2 < 50; ++idx2) {
			this.targetX[idx2] = -100;
		}

		for(idx2 = 0; idx2 < this.targetCount; ++idx2) {
			this.targetX[idx2] = 27 + this.randomInt(746);
			this.targetY[idx2] = 45 + this.randomInt(710);
		}

		this.resetChopper();
	}

	/**
	 * Paints a full frame. It fills the background colour, tiles sand in 32-pixel steps from the
	 * camera offset so the grid scrolls with the map, and skips tiles outside the screen.
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(0xDBC86D);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

		int y = 0;
		for(y = this.cameraY; y < 800; y += 32) {
			for(int x = this.cameraX; x < 800; x += 32) {
				if(x >= -32 && x <= this.screenWidth && y >= -32 && y <= this.screenHeight && this.sandImage != null) {
					graphics.drawImage(this.sandImage, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		// Call order sets the layering: trees under buildings, shots, tanks, the chopper and
		// flares, with the HUD on top.
		this.drawTrees(graphics, this.cameraX, this.cameraY);
		this.drawBuildings(graphics, this.cameraX, this.cameraY);
		this.drawShots(graphics, this.cameraX, this.cameraY);
		this.drawTanks(graphics, this.cameraX, this.cameraY);
		this.drawChopper(graphics, this.cameraX, this.cameraY);
		this.drawFlares(graphics, this.cameraX, this.cameraY);
		this.drawHud(graphics);
		// While hovering, two lines show the rescue and countdown. They go to the right of the
		// chopper when chopperX is no larger than the text width, e.g. width 40 and chopperX 30;
		// otherwise they go to the left.
		if(this.targetHit >= 0) {
			int textLen = this.game.hudTextRenderer.getStringWidth("营救 1 人");
			if(this.chopperX - textLen <= 0) {
				String message = "营救 1 人";
				this.game.hudTextRenderer.drawText(graphics, message, this.chopperX + 25 + 2 + this.cameraX, this.chopperY + this.cameraY);
				message = "倒计时 " + this.countdown;
				this.game.hudTextRenderer.drawText(graphics, message, this.chopperX + 25 + 2 + this.cameraX, this.chopperY + this.cameraY + this.game.hudTextRenderer.getFontHeight());
			} else {
				String msg = "营救 1 人";
				this.game.hudTextRenderer.drawText(graphics, msg, this.chopperX - textLen - 2 + this.cameraX, this.chopperY + this.cameraY);
				msg = "倒计时 " + this.countdown;
				this.game.hudTextRenderer.drawText(graphics, msg, this.chopperX - textLen - 2 + this.cameraX, this.chopperY + this.cameraY + this.game.hudTextRenderer.getFontHeight());
			}
		}

		// The draw helpers leave narrow clips behind, so the clip is reset before the gauge.
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		graphics.setColor(0);
		// Pixels of the 50-pixel bar already used. For example, a limit of 1500 and 1000 elapsed
		// gives 5100 * 1000 / 1500 = 3400, then 3400 / 100 = 34 pixels gone and 16 left.
		int fuelUsed = 5100 * this.elapsedTime / this.timeLimit / 100;
		// Near the left map edge the camera sits at 0 and the chopper would be under the left
		// gauge, so the gauge moves to the right edge.
		if(this.chopperX < 9) {
			if(this.fuelImage != null) {
				graphics.drawImage(this.fuelImage, this.screenWidth - 5 - 4 - 2, 75, Graphics.TOP | Graphics.LEFT);
			}

			graphics.drawRect(this.screenWidth - 5 - 4, 20, 3, 50);
			// The clip hides the top fuelUsed pixels of the bar image, so the bar shrinks from the
			// top as fuel runs out.
			graphics.setClip(this.screenWidth - 5 - 4 + 1, 21 + fuelUsed, 2, 50 - fuelUsed);
			if(this.fuelBarImage != null) {
				graphics.drawImage(this.fuelBarImage, this.screenWidth - 5 - 4 + 1, 21, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if(this.fuelImage != null) {
				graphics.drawImage(this.fuelImage, 3, 75, Graphics.TOP | Graphics.LEFT);
			}

			graphics.drawRect(5, 20, 3, 50);
			graphics.setClip(6, 21 + fuelUsed, 2, 50 - fuelUsed);
			if(this.fuelBarImage != null) {
				graphics.drawImage(this.fuelBarImage, 6, 21, Graphics.TOP | Graphics.LEFT);
			}
		}

		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		boolean flagDown = false;
		boolean flagUp = false;
		boolean flagLeft = false;
		boolean flagRight = false;
		int idx3 = 0;

		// 按第一个未营救目标的方位显示箭头
		while(idx3 < 50) {
			// Only the first target still present drives the arrows. Both a horizontal and a
			// vertical arrow can show, none shows on an exactly matching axis, and no arrow shows
			// once every target is rescued.
			if(this.targetX[idx3] == -100) {
				++idx3;
			} else {
				int x2 = this.targetX[idx3];
				y = this.targetY[idx3];
				if(x2 < this.chopperX) {
					flagLeft = true;
				}

				if(x2 > this.chopperX) {
					flagRight = true;
				}

				if(y > this.chopperY) {
					flagDown = true;
				}

				if(y < this.chopperY) {
					flagUp = true;
				}

				break;
			}
		}

		if(flagLeft && this.arrowLeftImage != null) {
			graphics.drawImage(this.arrowLeftImage, 2, (this.screenHeight >> 1) - (this.arrowLeftImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		}

		if(flagRight && this.arrowRightImage != null) {
			graphics.drawImage(this.arrowRightImage, this.screenWidth - this.arrowRightImage.getWidth() - 2, (this.screenHeight >> 1) - (this.arrowRightImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		}

		if(flagDown && this.arrowDownImage != null) {
			graphics.drawImage(this.arrowDownImage, (this.screenWidth >> 1) - (this.arrowDownImage.getWidth() >> 1), this.screenHeight - 2 - this.arrowDownImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}

		if(flagUp && this.arrowUpImage != null) {
			graphics.drawImage(this.arrowUpImage, (this.screenWidth >> 1) - (this.arrowUpImage.getWidth() >> 1), 17, Graphics.TOP | Graphics.LEFT);
		}

		// When several flags are set the first branch wins, in this order: banner, level complete,
		// purchase, game over, pause. Nothing is drawn if panelImage is null.
		if((this.paused || this.gameOver || this.startBanner || this.showPurchase) && this.panelImage != null) {
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			int panelX = (this.screenWidth >> 1) - (this.panelImage.getWidth() >> 1);
			y = (this.screenHeight >> 1) - (this.panelImage.getHeight() >> 1);
			graphics.drawImage(this.panelImage, panelX, y, Graphics.TOP | Graphics.LEFT);
			String message;
			String msg;
			if(this.startBanner) {
				message = "准备好了!";
				this.game.textRenderer.drawText(graphics, message, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(message) >> 1), (this.screenHeight >> 1) - (this.game.textRenderer.getFontHeight() >> 1) - 6);
				msg = "按 5 键开始";
				this.game.textRenderer.drawText(graphics, msg, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(msg) >> 1), y + this.panelImage.getHeight() - 16 - this.game.textRenderer.getFontHeight());
			} else if(this.levelComplete) {
				// Shows the number of the level about to start, levelIndex + 1.
				message = "第" + (this.levelIndex + 1) + "关";
				this.game.textRenderer.drawText(graphics, message, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(message) >> 1), (this.screenHeight >> 1) - (this.game.textRenderer.getFontHeight() >> 1) - 6);
				msg = "按 5 键继续";
				this.game.textRenderer.drawText(graphics, msg, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(msg) >> 1), y + this.panelImage.getHeight() - 16 - this.game.textRenderer.getFontHeight());
			} else if(this.showPurchase) {
				message = "没有权限";
				this.game.textRenderer.drawText(graphics, message, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(message) >> 1), y + 10);
				message = "购买第" + (this.levelIndex + 1) + "关权限";
				this.game.textRenderer.drawText(graphics, message, panelX + 30, (this.screenHeight >> 1) - (this.game.textRenderer.getFontHeight() >> 1) - 6 - 5);
				message = "永久购买游戏";
				this.game.textRenderer.drawText(graphics, message, panelX + 30, (this.screenHeight >> 1) - (this.game.textRenderer.getFontHeight() >> 1) - 6 + 10);
				// The star sits beside the row picked with up and down in keyPressed.
				if(this.purchaseChoice == 1) {
					this.game.textRenderer.drawText(graphics, "*", panelX + 20, (this.screenHeight >> 1) - (this.game.textRenderer.getFontHeight() >> 1) - 6);
				} else {
					this.game.textRenderer.drawText(graphics, "*", panelX + 20, (this.screenHeight >> 1) - (this.game.textRenderer.getFontHeight() >> 1) - 6 + 15);
				}

				msg = "继续";
				this.game.textRenderer.drawText(graphics, msg, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(msg) >> 1) - 30, y + this.panelImage.getHeight() - 16 - this.game.textRenderer.getFontHeight());
				msg = "返回";
				this.game.textRenderer.drawText(graphics, msg, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(msg) >> 1) + 30, y + this.panelImage.getHeight() - 16 - this.game.textRenderer.getFontHeight());
			} else if(this.gameOver) {
				message = "游戏结束!";
				this.game.textRenderer.drawText(graphics, message, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(message) >> 1), (this.screenHeight >> 1) - (this.game.textRenderer.getFontHeight() >> 1) - 6);
				message = "按 5 键继续";
				this.game.textRenderer.drawText(graphics, message, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(message) >> 1), y + this.panelImage.getHeight() - 16 - this.game.textRenderer.getFontHeight());
			} else if(this.paused) {
				message = "暂停";
				this.game.textRenderer.drawText(graphics, message, (this.screenWidth >> 1) - (this.game.textRenderer.getStringWidth(message) >> 1), (this.screenHeight >> 1) - (this.game.textRenderer.getFontHeight() >> 1));
			}
		}

	}

	/**
	 * Writes score, rescued count over needed count, and lives at fixed x positions over the top
	 * bar image.
	 */
	private void drawHud(Graphics graphics) {
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		if(this.hudImage != null) {
			graphics.drawImage(this.hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		this.game.hudTextRenderer.drawText(graphics, Integer.toString(this.score), 7, 0);
		this.game.hudTextRenderer.drawText(graphics, Integer.toString(this.rescuedCount) + " / " + Integer.toString(this.targetCount), 58, 0);
		this.game.hudTextRenderer.drawText(graphics, Integer.toString(this.lives), 117, 0);
	}

	/**
	 * The camera follows the chopper once it passes half the screen and stops where the map's
	 * right or bottom edge meets the screen. The 15-pixel y shift leaves room for the HUD bar.
	 * Example: width 176 and chopperX 400 give -(400 - 88) = -312; chopperX 780 gives -692, and
	 * 800 - 692 < 176 clamps it to -624.
	 */
	private void updateCamera() {
		this.cameraX = 0;
		this.cameraY = 15;
		if(this.chopperX > this.screenWidth >> 1) {
			this.cameraX = -(this.chopperX - (this.screenWidth >> 1));
		}

		if(this.chopperY > this.screenHeight >> 1) {
			this.cameraY = -(this.chopperY - (this.screenHeight >> 1)) + 15;
		}

		if(800 + this.cameraX < this.screenWidth) {
			this.cameraX = -(800 - this.screenWidth);
		}

		if(800 + this.cameraY < this.screenHeight) {
			this.cameraY = -(800 - this.screenHeight);
		}

	}

	/**
	 * The sprite sheet holds 25-pixel frames in four columns: headings 0 to 4 in column 0, 5 to 8
	 * in column 1, 9 to 12 in column 2 and 13 to 15 in column 3. The image is shifted so the clip
	 * shows one frame; heading 10 moves it 50 left and 25 up. A crash instead shows frames 0 to 6
	 * of a 25 by 19 explosion strip.
	 */
	private void drawChopper(Graphics graphics, int offsetX, int offsetY) {
		if(this.crashed) {
			if(this.crashFrame < 7) {
				graphics.setClip(offsetX + this.chopperX, offsetY + this.chopperY, 25, 19);
				if(this.explosionImage != null) {
					graphics.drawImage(this.explosionImage, offsetX + this.chopperX - this.crashFrame * 25, offsetY + this.chopperY, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			graphics.setClip(offsetX + this.chopperX, offsetY + this.chopperY, 25, 25);
			if(this.chopperRot < 5) {
				if(this.chopperImage != null) {
					graphics.drawImage(this.chopperImage, offsetX + this.chopperX, offsetY + this.chopperY - this.chopperRot * 25, Graphics.TOP | Graphics.LEFT);
				}
			} else if(this.chopperRot < 9) {
				if(this.chopperImage != null) {
					graphics.drawImage(this.chopperImage, offsetX + this.chopperX - 25, offsetY + this.chopperY - (this.chopperRot - 5) * 25, Graphics.TOP | Graphics.LEFT);
				}
			} else if(this.chopperRot < 13) {
				if(this.chopperImage != null) {
					graphics.drawImage(this.chopperImage, offsetX + this.chopperX - 50, offsetY + this.chopperY - (this.chopperRot - 9) * 25, Graphics.TOP | Graphics.LEFT);
				}
			} else if(this.chopperImage != null) {
				graphics.drawImage(this.chopperImage, offsetX + this.chopperX - 50 - 25, offsetY + this.chopperY - (this.chopperRot - 13) * 25, Graphics.TOP | Graphics.LEFT);
			}
		}

		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		// When fewer than 200 frames of fuel are left, a blinking fuel icon sits at the chopper's
		// lower right corner.
		if(this.timeLimit - this.elapsedTime < 200 && this.shotFrame < 7 && this.fuelImage != null) {
			graphics.drawImage(this.fuelImage, this.chopperX + offsetX + 25 - this.fuelImage.getWidth() + 2, this.chopperY + offsetY + 25 - this.fuelImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Missiles are drawn from the missile image; enemy shells are 2 by 2 black squares. Free slots
	 * (-10 and -100) and shots outside the screen are skipped.
	 */
	private void drawShots(Graphics graphics, int offsetX, int offsetY) {
		graphics.setColor(0xCA0000);
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

		int idx2;
		int screenX;
		int screenY;
		for(idx2 = 0; idx2 < 5; ++idx2) {
			screenX = this.missileX[idx2] + offsetX;
			screenY = this.missileY[idx2] + offsetY;
			if(this.missileX[idx2] != -10 && screenX + 2 > 0 && screenX < this.screenWidth && screenY + 2 > 0 && screenY < this.screenHeight && this.missileImage != null) {
				graphics.drawImage(this.missileImage, screenX - 2, screenY, Graphics.TOP | Graphics.LEFT);
			}
		}

		graphics.setColor(0);

		for(idx2 = 0; idx2 < 10; ++idx2) {
			screenX = this.enemyShotX[idx2] + offsetX;
			screenY = this.enemyShotY[idx2] + offsetY;
			if(this.enemyShotX[idx2] != -100 && screenX + 2 > 0 && screenX < this.screenWidth && screenY + 2 > 0 && screenY < this.screenHeight) {
				graphics.fillRect(screenX, screenY, 2, 2);
			}
		}

	}

	/**
	 * Each unrescued target gets a flare whose bottom centre sits on the target point. flareFrame
	 * advances on every paint, not every update, so flares keep animating while paused.
	 */
	private void drawFlares(Graphics graphics, int offsetX, int offsetY) {
		if(this.flareImage != null) {
			int frameWidth = this.flareImage.getWidth() / 6; // 信号图共 6 帧
			int frameHeight = this.flareImage.getHeight();

			for(int idx2 = 0; idx2 < 50; ++idx2) {
				if(this.targetX[idx2] != -100) {
					int screenX = this.targetX[idx2] + offsetX;
					int screenY = this.targetY[idx2] + offsetY;
					int drawX = screenX - frameWidth / 2;
					int drawY = screenY - frameHeight;
					if(drawX + frameWidth > 0 && drawX < this.screenWidth && drawY + frameHeight > 0 && drawY < this.screenHeight) {
						graphics.setClip(drawX, drawY, frameWidth, frameHeight);
						graphics.drawImage(this.flareImage, drawX - this.flareFrame / 3 * frameWidth, drawY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			++this.flareFrame;
			if(this.flareFrame >= 18) {
				this.flareFrame = 0;
			}
    
		}

	}

	/**
	 * Draws nothing unless all five tank-related images are loaded. A destroyed tank shows
	 * explosion frames 0 to 6 with its points image rising one pixel per frame from the tank's
	 * centre. A live tank uses a 22-pixel sheet laid out like the chopper's.
	 */
	private void drawTanks(Graphics graphics, int offsetX, int offsetY) {
		if(this.tankImage != null && this.points200Image != null && this.points500Image != null && this.points1000Image != null && this.explosionImage != null) {
			for(int idx2 = 0; idx2 < this.tankCount; ++idx2) {
				int screenX = this.tankX[idx2] + offsetX; // 坦克的屏幕x坐标
				int screenY = this.tankY[idx2] + offsetY; // 坦克的屏幕y坐标
				if(screenX + 22 > 0 && screenX < this.screenWidth && screenY + 22 > 0 && screenY < this.screenHeight) {
					if(this.tankDestroyed[idx2]) { //炸完了
						if(this.explosionFrame[idx2] < 7) {
							graphics.setClip(screenX, screenY, 25, 19);
							graphics.drawImage(this.explosionImage, screenX - this.explosionFrame[idx2] * 25, screenY, Graphics.TOP | Graphics.LEFT);
							// The clip is widened again so the points image is not cut to the
							// explosion frame.
							graphics.setClip(0, 0, this.getWidth(), this.getHeight());
							if(this.pointsType[idx2] == 0) {
								graphics.drawImage(this.points200Image, screenX + 12 - this.points200Image.getWidth() / 2, screenY + 9 - this.explosionFrame[idx2], Graphics.TOP | Graphics.LEFT);
							} else if(this.pointsType[idx2] == 1) {
								graphics.drawImage(this.points500Image, screenX + 12 - this.points500Image.getWidth() / 2, screenY + 9 - this.explosionFrame[idx2], Graphics.TOP | Graphics.LEFT);
							} else if(this.pointsType[idx2] == 2) {
								graphics.drawImage(this.points1000Image, screenX + 12 - this.points1000Image.getWidth() / 2, screenY + 9 - this.explosionFrame[idx2], Graphics.TOP | Graphics.LEFT);
							}
						}
					} else {
						graphics.setClip(screenX, screenY, 22, 22);
						if(this.tankDir[idx2] < 5) {
							graphics.drawImage(this.tankImage, screenX, screenY - this.tankDir[idx2] * 22, Graphics.TOP | Graphics.LEFT);
						} else if(this.tankDir[idx2] < 9) {
							graphics.drawImage(this.tankImage, screenX - 22, screenY - (this.tankDir[idx2] - 5) * 22, Graphics.TOP | Graphics.LEFT);
						} else if(this.tankDir[idx2] < 13) {
							graphics.drawImage(this.tankImage, screenX - 44, screenY - (this.tankDir[idx2] - 9) * 22, Graphics.TOP | Graphics.LEFT);
						} else {
							graphics.drawImage(this.tankImage, screenX - 44 - 22, screenY - (this.tankDir[idx2] - 13) * 22, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
		}

	}

	private void drawTrees(Graphics graphics, int offsetX, int offsetY) {
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

		for(int idx2 = 0; idx2 < this.treeCount; ++idx2) {
			int screenX = this.treeX[idx2] + offsetX;
			int screenY = this.treeY[idx2] + offsetY;
			// Trees wholly outside the screen are skipped.
			if(screenX + this.treeWidth > 0 && screenX < this.screenWidth && screenY + this.treeHeight > 0 && screenY < this.screenHeight && this.treeImage != null) {
				graphics.drawImage(this.treeImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	private void drawBuildings(Graphics graphics, int offsetX, int offsetY) {
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

		for(int idx = 0; idx < this.buildingX.length; ++idx) {
			int screenX = this.buildingX[idx] + offsetX;
			int screenY = this.buildingY[idx] + offsetY;
			int type = this.buildingType[idx];
			// Each building is culled and drawn with the width, height and image of its own type.
			if(screenX + this.buildingSizes[type][0] > 0 && screenX < this.screenWidth && screenY + this.buildingSizes[type][1] > 0 && screenY < this.screenHeight && this.buildingImages[type] != null) {
				graphics.drawImage(this.buildingImages[type], screenX, screenY, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	/**
	 * Updates every live tank slot once per tick. A destroyed tank counts its explosion frames and
	 * respawns off-map at frame 10, like resetChopper does. A live tank on screen probes for the
	 * chopper and may fire. It then turns, drives or picks a new heading, or keeps driving inward
	 * while still outside the map box.
	 */
	private void updateEnemies() {
		for(int idx = 0; idx < this.tankCount; ++idx) { //idx是第几辆坦克
			if(this.tankDestroyed[idx]) { //炸完了
				++this.explosionFrame[idx];
				if(this.explosionFrame[idx] == 10) {
					switch(this.randomInt(4)) {
					case 0:
						this.tankX[idx] = -70 - this.randomInt(70);
						this.tankY[idx] = this.randomInt(778);
						this.tankDir[idx] = 4;
						break;
					case 1:
						this.tankX[idx] = 870 + this.randomInt(70);
						this.tankY[idx] = this.randomInt(778);
						this.tankDir[idx] = 12;
						break;
					case 2:
						this.tankX[idx] = this.randomInt(778);
						this.tankY[idx] = -70 - this.randomInt(70);
						this.tankDir[idx] = 8;
						break;
					case 3:
						this.tankX[idx] = this.randomInt(778);
						this.tankY[idx] = 870 + this.randomInt(70);
						this.tankDir[idx] = 0;
					}

					this.tankTargetDir[idx] = this.tankDir[idx];
					this.tankStepX[idx] = stepXTable[this.tankDir[idx]];
					this.tankStepY[idx] = stepYTable[this.tankDir[idx]];
					this.tankMoveTimer[idx] = 50 + this.randomInt(50);
					this.tankDestroyed[idx] = false;
					this.explosionFrame[idx] = 0;
					this.pointsType[idx] = 0;
				}
			} else {
				// 坦克在屏幕内时沿当前方向探测直升机, 发现则开火
				if(this.tankX[idx] + this.cameraX < this.screenWidth && this.tankX[idx] + this.cameraX >= 0 && this.tankY[idx] + this.cameraY < this.screenHeight && this.tankY[idx] + this.cameraY >= 0) {
					// The probe walks from the tank's corner along its current heading until it
					// leaves the screen. It spots the chopper when a probe point falls within the
					// chopper's 25-pixel box grown by 12 pixels on each side.
					boolean scanning = true;
					boolean found = false;
					int probeX = this.tankX[idx];
					int probeY = this.tankY[idx];
					while(scanning) {
						probeX += stepXTable[this.tankDir[idx]];
						probeY += stepYTable[this.tankDir[idx]];
						if(probeX + this.cameraX < 0 || probeX + this.cameraX > this.screenWidth || probeY + this.cameraY < 0 || probeY + this.cameraY > this.screenHeight) {
							scanning = false;
						}
						if(probeX >= this.chopperX - 12 && probeX <= this.chopperX + 25 + 12 && probeY >= this.chopperY - 12 && probeY <= this.chopperY + 25 + 12) {
							found = true;
							break;
						}
					}

					// On sight the tank commits to the heading for 100 frames and fires if its
					// shell slot is free. The shell moves at three times the tank step: heading 4,
					// step (2, 0), gives (6, 0) per frame.
					if(found) {
						this.tankDir[idx] = this.tankTargetDir[idx];
						this.tankStepX[idx] = stepXTable[this.tankDir[idx]];
						this.tankStepY[idx] = stepYTable[this.tankDir[idx]];
						this.tankMoveTimer[idx] = 100;
						if(this.enemyShotX[idx] == -100 && !this.hitFlag) {
							this.enemyShotX[idx] = this.tankX[idx] + 11;
							this.enemyShotY[idx] = this.tankY[idx] + 11;
							this.enemyShotDx[idx] = this.tankStepX[idx] + (this.tankStepX[idx] << 1);
							this.enemyShotDy[idx] = this.tankStepY[idx] + (this.tankStepY[idx] << 1);
						}
					} else {
						// Without a sighting the target heading moves one ahead and the timer is
						// zeroed. The turning code below then follows it, so an on-screen tank
						// sweeps round one heading per frame without driving.
						this.tankMoveTimer[idx] = 0;
						++this.tankTargetDir[idx];
						if(this.tankTargetDir[idx] >= angleMax) {
							this.tankTargetDir[idx] = 0;
						}
					}
				}

				// Only tanks inside the map box turn or roam; turning is always clockwise, one
				// heading per frame.
				if(this.tankX[idx] >= 0 && this.tankX[idx] <= 778 && this.tankY[idx] >= 0 && this.tankY[idx] <= 778) {
					if(this.tankDir[idx] != this.tankTargetDir[idx]) {
						++this.tankDir[idx];
						if(this.tankDir[idx] > angleMax) {
							this.tankDir[idx] = 0;
						}

						if(this.tankDir[idx] == this.tankTargetDir[idx]) {
							this.tankMoveTimer[idx] = 50 + this.randomInt(50);
							this.tankStepX[idx] = stepXTable[this.tankDir[idx]];
							this.tankStepY[idx] = stepYTable[this.tankDir[idx]];
						}
					} else if(this.tankMoveTimer[idx] > 0) {
						--this.tankMoveTimer[idx];
						int nextX = this.tankX[idx] + this.tankStepX[idx];
						int nextY = this.tankY[idx] + this.tankStepY[idx];
						// A move that would leave the map is refused, and the tank stops and picks
						// a random heading instead.
						if(nextX >= 0 && nextX + 22 <= 800 && nextY >= 0 && nextY + 22 <= 800) {
							this.tankX[idx] = nextX;
							this.tankY[idx] = nextY;
						} else {
							this.tankTargetDir[idx] = this.randomInt(16);
							this.tankMoveTimer[idx] = 0;
						}
					} else {
						this.tankTargetDir[idx] = this.randomInt(16);
					}
				} else {
					// Outside the map box a tank keeps its spawn heading, which points inward,
					// until it enters.
					this.tankX[idx] += this.tankStepX[idx];
					this.tankY[idx] += this.tankStepY[idx];
				}
			}
		}

	}

	/**
	 * Moves each missile and frees it once it passes -2 or 800 on either axis. It then tests the
	 * missile against live tanks' 22-pixel boxes inset by 2 pixels; the first hit destroys that
	 * tank and uses up the missile. Enemy shells move the same way and can crash the chopper, but
	 * only while it is not already crashed.
	 */
	private void updateShots() {
		int idx2;
		for(idx2 = 0; idx2 < 5; ++idx2) { //五发导弹
			if(this.missileX[idx2] != -10) {
				this.missileX[idx2] += this.missileDx[idx2];
				this.missileY[idx2] += this.missileDy[idx2];
				if(this.missileX[idx2] < -2 || this.missileX[idx2] > 800 || this.missileY[idx2] < -2 || this.missileY[idx2] > 800) {
					this.missileX[idx2] = -10;
				}

				for(int idx3 = 0; idx3 < this.tankCount; ++idx3) {
					if(this.missileX[idx2] > this.tankX[idx3] + 2 && this.missileX[idx2] < this.tankX[idx3] + 22 - 2 && this.missileY[idx2] > this.tankY[idx3] + 2 && this.missileY[idx2] < this.tankY[idx3] + 22 - 2 && !this.tankDestroyed[idx3]) {
						this.tankDestroyed[idx3] = true;
						this.explosionFrame[idx3] = 0;
						// The reward is drawn at random: 0 scores 200, 1 scores 500 and 2 scores
						// 1000, and drawTanks shows the same value.
						this.pointsType[idx3] = this.randomInt(3);
						this.missileX[idx2] = -10;
						if(this.pointsType[idx3] == 0) {
							this.score += 200;
						} else if(this.pointsType[idx3] == 1) {
							this.score += 500;
						} else if(this.pointsType[idx3] == 2) {
							this.score += 1000;
						}
						break;
					}
				}
			}
		}

		for(idx2 = 0; idx2 < 10; ++idx2) {
			if(this.enemyShotX[idx2] != -100) {
				this.enemyShotX[idx2] += this.enemyShotDx[idx2];
				this.enemyShotY[idx2] += this.enemyShotDy[idx2];
				if(this.enemyShotX[idx2] > this.chopperX + 2 && this.enemyShotX[idx2] < this.chopperX + 25 - 2 && this.enemyShotY[idx2] > this.chopperY + 2 && this.enemyShotY[idx2] < this.chopperY + 25 - 2 && !this.crashed) {
					this.crashed = true;
					this.crashFrame = 0;
					this.enemyShotX[idx2] = -100;
				}

				if(this.enemyShotX[idx2] < -2 || this.enemyShotX[idx2] > 800 || this.enemyShotY[idx2] < -2 || this.enemyShotY[idx2] > 800) {
					this.enemyShotX[idx2] = -100;
				}
			}
		}

	}

	private void updatePlayer() {
		// A key release undoes its press by adding the step back, so turnStep returns to 0 and the
		// heading holds even though turning stays true.
		if(this.turning) { //转向
			this.chopperRot += this.turnStep;
			if(this.chopperRot < 0) {
				this.chopperRot = angleMax;
			}

			if(this.chopperRot > angleMax) {
				this.chopperRot = 0;
			}
		}

		// Thrust sets velocity straight from the table with no acceleration; reverse uses the
		// negated vector. With no thrust, each axis decays by one per frame: (5, -2) becomes (4,
		// -1), then (3, 0).
		if(this.thrustForward) {
			this.chopperDx = thrustDxTable[this.speed-1][this.chopperRot];
			this.chopperDy = thrustDyTable[this.speed-1][this.chopperRot];
		} else if(this.thrustBack) {
			this.chopperDx = -thrustDxTable[this.speed-1][this.chopperRot];
			this.chopperDy = -thrustDyTable[this.speed-1][this.chopperRot];
		} else {
			if(this.chopperDx < 0) {
				++this.chopperDx;
			}

			if(this.chopperDx > 0) {
				--this.chopperDx;
			}

			if(this.chopperDy < 0) {
				++this.chopperDy;
			}

			if(this.chopperDy > 0) {
				--this.chopperDy;
			}
		}

		// A crashed chopper stays in place. Position is clamped to 0 through 775, the map size
		// minus the 25-pixel chopper.
		if(!this.crashed) {
			this.chopperX += this.chopperDx;
			this.chopperY += this.chopperDy;
			if(this.chopperX < 0) {
				this.chopperX = 0;
			}

			if(this.chopperY < 0) {
				this.chopperY = 0;
			}

			if(this.chopperX > 775) {
				this.chopperX = 775;
			}

			if(this.chopperY > 775) {
				this.chopperY = 775;
			}
		}

		// Fuel keeps burning during the crash animation. loseLife runs at crashFrame 10, about 400
		// ms after the crash.
		++this.elapsedTime;
		int idx;
		if(!this.crashed && this.elapsedTime >= this.timeLimit) { // 时间用完则坠毁
			this.crashed = true;
			this.crashFrame = 0;
		} else if(this.crashed) {
			++this.crashFrame;
			if(this.crashFrame >= 10) {
				this.loseLife();
			}
		}

		int nearTarget = -1;
		for(idx = 0; idx < 50; ++idx) {
			// Picks the first target whose point lies within the chopper box grown by 2 pixels.
			// Rescued slots at -100 never match, because chopperX - 2 is at least -2. No target is
			// found while crashed.
			if(this.targetX[idx] >= this.chopperX - 2 && this.targetX[idx] < this.chopperX + 25 + 2 && this.targetY[idx] >= this.chopperY - 2 && this.targetY[idx] < this.chopperY + 25 + 2 && !this.crashed) {
				nearTarget = idx;
				break;
			}
		}

		// 在同一目标上方停留到倒计时结束即营救成功
		if(this.targetHit != nearTarget) {
			// Any change of target, including to none, restarts the count. With strength 0 it is
			// set to 15, then decremented on each of the following frames, so a rescue takes 16
			// frames over the same target.
			this.countdown = 15 - this.strength - (this.strength >> 1);
			this.targetHit = nearTarget;
		} else if(this.targetHit >= 0) {
			--this.countdown;
			if(this.countdown == 0) {
				this.targetX[this.targetHit] = -100;
				this.targetHit = -1;
				++this.rescuedCount;
				this.score += 20;
				// The last rescue pauses play and raises levelComplete; key 5 then calls
				// tryAdvanceLevel.
				if(this.rescuedCount >= this.targetCount) {
					this.paused = true;
					this.levelComplete = true;
					this.gameOver = false;
				}
			}
		}

		this.blinkOn = !this.blinkOn;
		++this.frameCounter;
		if(this.frameCounter > 5) {
			this.frameCounter = 0;
		}

		++this.shotFrame;
		if(this.shotFrame > 10) {
			this.shotFrame = 0;
		}

	}

	/**
	 * Undoes what keyPressed set for the four directions; soft keys are ignored. A DOWN release
	 * clears reverse thrust and falls through to the default return.
	 */
	public final void keyReleased(int keyCode) {
		// Soft keys are ignored on release. game.altSoftKeyCodes picks which set of soft key codes
		// applies.
		if((!this.game.altSoftKeyCodes && keyCode == -6 || this.game.altSoftKeyCodes && (keyCode == -21 || keyCode == 21)) ||
				(!this.game.altSoftKeyCodes && keyCode == -7 || this.game.altSoftKeyCodes && (keyCode == -22 || keyCode == 22))) {
				return;
			}
		
			// Releasing LEFT adds back the -1 that its press set, and releasing RIGHT takes back
			// the +1, bringing turnStep to 0.
			switch(this.getGameAction(keyCode)) {
					case Canvas.UP: {
						this.thrustForward = false;
						return;
					}
					case Canvas.LEFT: {
						++this.turnStep;
						return;
					}
					case Canvas.RIGHT: {
						--this.turnStep;
						return;
					}
					case Canvas.DOWN: {
						this.thrustBack = false;
					}
					default: {
						return;
					}
			}
	}
  /**
	 * 按键处理
	 */
  public final void keyPressed(int keyCode) {
		// 软左键
		if((!this.game.altSoftKeyCodes && keyCode == -6 || this.game.altSoftKeyCodes && (keyCode == -21 || keyCode == 21))) {
			// During normal play the soft left key pauses and returns to the menu. While an
			// overlay is up, it falls through to the panel handling below.
			if (!startBanner && !levelComplete && !gameOver && !showPurchase) {
				togglePause();
				game.returnToMenu(); //回主menu
				return;
			}
		// 软右键
		} else if((!game.altSoftKeyCodes && keyCode == -7 || game.altSoftKeyCodes && (keyCode == -22 || keyCode == 22))) {
			// The soft right key resumes if paused, otherwise pauses, but only when no banner,
			// level-complete, game-over or purchase panel is showing.
			if (!startBanner && !levelComplete && !gameOver && !showPurchase) {
				if(this.paused) { // 暂停中则关闭提示面板
					this.dismissOverlay();
					return;
				}
				this.togglePause(); // 中途按软右键暂停
				return;
			}
		}

		// On the purchase panel, raw code -6 buys the selected option and -7 closes the panel and
		// returns to the menu. Up and down move the selection.
		if(showPurchase) {
			if(keyCode == -6) {
				if(this.purchaseChoice == 1) {
					this.game.showSmsPurchase((short) 3);
				} else {
					this.game.showSmsPurchase((short) 2);
				}
			}else if (keyCode == -7) {//若按下返回键
				showPurchase = false;//将是否显示界面设置成false
				game.returnToMenu();//返回菜单页
			}

			int gameAction = this.getGameAction(keyCode);
			if(gameAction == Canvas.UP) { //上
				this.purchaseChoice = 1;
				this.repaint();
			} else if(gameAction == Canvas.DOWN) { //下
				this.purchaseChoice = 2;
				this.repaint();
			}
		} else {
			int gameAction = this.getGameAction(keyCode);
			// The start banner waits for key 5 only, matched by key code rather than game action.
			if(this.paused && this.startBanner) { // 如果是暂停游戏的横幅
				if(keyCode == Canvas.KEY_NUM5) { // 5 继续游戏
					this.paused = false;
					this.startBanner = false;
				}
			}else if(this.paused && this.levelComplete) { // 一关通关
					if(keyCode == Canvas.KEY_NUM5) { // 5尝试进入下一关操作,如果权限充足则进入下一关,如果没有权限则弹框购买
						// levelComplete is cleared first so that, if rights are missing, paint
						// shows the purchase panel and not the level panel.
						this.levelComplete = false;
						tryAdvanceLevel();
					}
				
				return;
			}else if(this.paused && this.gameOver) { // 游戏结束时按 5 键弹出购买
				if(keyCode == Canvas.KEY_NUM5) {
					// At game over, key 5 opens purchase dialog 1 rather than restarting here.
					game.showSmsPurchase((short) 1);
				}
     		return;
			} else {
				// This branch also runs while simply paused, so movement flags set then take
				// effect on resume.
				switch(gameAction) {
				case Canvas.UP: //上
					this.thrustForward = true;
					return;
				case Canvas.LEFT: //左
					this.turning = true;
					this.turnStep = -1;
					return;
				case Canvas.RIGHT: //右
					this.turning = true;
					this.turnStep = 1;
					return;
				case Canvas.DOWN: //下
					this.thrustBack = true;
					return;
				case Canvas.FIRE:
					int idx2 = 0;

					// Takes the first free slot among the first firepower + 1; one missile per
					// press. It starts at the chopper's centre and flies 1.5 times the thrust
					// vector: speed 1, heading 4 gives 4 + 2 = 6 pixels per frame.
					for(int idx3 = 0; idx3 < 5; ++idx3) {
						if(this.missileX[idx3] == -10 && idx2 < this.firepower + 1) {
							this.missileX[idx3] = this.chopperX + 12;
							this.missileY[idx3] = this.chopperY + 12;
							this.missileDx[idx3] = thrustDxTable[this.speed-1][this.chopperRot] + (thrustDxTable[this.speed-1][this.chopperRot] >> 1);
							this.missileDy[idx3] = thrustDyTable[this.speed-1][this.chopperRot] + (thrustDyTable[this.speed-1][this.chopperRot] >> 1);
							return;
						}

						++idx2;
					}
				}
			}
		}

	}
	/**
	 * 横幅结束
	 */
	public final void dismissOverlay() {
		// Clears pause, banner and level-complete, but leaves gameOver and showPurchase as they
		// are.
		this.paused = false;
		this.levelComplete = false;
		this.startBanner = false;
	}

	private void stopThread() {
		// run checks this field each pass and exits once it no longer refers to the running
		// thread.
		this.gameThread = null;
	}

	private void togglePause() {
		this.paused = !this.paused;
	}

	/**
	 * Main game loop
	 */
	public final void run() {
		// Holds the canvas lock for the whole frame, and wait releases it while idling. The camera
		// updates even while paused so the view tracks the chopper. An interrupted wait just
		// starts the next frame.
		Thread thisThread = Thread.currentThread();

		while(this.gameThread == thisThread) {
			synchronized(this) {
				try {
					this.updateCamera();
					if(!this.gameOver && !this.paused) {
						this.updatePlayer(); //更新player
						this.updateShots();
						this.updateEnemies();
					}

					// Only the repaint is timed; if painting took 15 ms the loop waits 25 ms,
					// aiming at 40 ms frames, about 25 per second.
					long startTime = System.currentTimeMillis();
					this.repaint();
					this.serviceRepaints(); //立即重绘
					long endTime = System.currentTimeMillis();
					long durTime = endTime - startTime; 
					if(durTime < 40L) {
						this.wait(40L - durTime);
					}
				} catch(InterruptedException interrupted) {
				}
			}
		}

	}

	public final void showNotify() {
		// The loop runs only while the canvas is shown: hideNotify stops it and showNotify starts
		// a new one.
		this.startThread();
	}

	public final void hideNotify() {
		this.stopThread();
	}

	/**
	 * Random number generator
	 *
	 * @param bound 上限(不含)
	 * @return 0 到 bound - 1 之间的随机数
	 */
	private int randomInt(int bound) {
		// The remainder of a negative int is negative, so abs folds it into range: -17 % 5 = -2
		// gives 2.
		return Math.abs(this.random.nextInt() % bound);
	}
}
