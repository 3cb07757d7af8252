package brisavo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class MenuScreen extends GameListener {
	public GameScreen canvas;

	private SpriteImage coverImage;
	private SpriteImage coverTextImage;
	private SpriteImage topImage;
	GameScene gameScene; // game scene taken from the canvas on attach
	int selectedIndex; // current menu selection (0=play,1=high scores,2=help,
						// 3=settings,4=exit)
	int lastY; // left-over field
	boolean inHelp; // reset on attach, not otherwise used
	boolean coverLoaded; // true after cover image loaded
	boolean inScores; // true when showing high-score table
	boolean showingHelp; // true while paging through the help text
	boolean inSettings; // true when in sound/settings screen

	int lastKeyCode = 0; // last pressed key code
	
	int pendingKey = 0; // key code queued during help view
	
	static boolean soundOn = true; // global sound enabled flag
	
	int listX = 74; // X-coordinate of first menu entry
	int listY = 113; // Y-coordinate of first menu entry
	int listWidth = 95; // width of menu entry rectangles
	int rowHeight = 27; // height per menu entry
	int pointerX; // last pointer X on menu
	  int pointerY; // last pointer Y on menu
	  
	int frameCounter = 0;
	
	boolean soundPreviewOn = false; // when true, volume keys adjust the volume and the bars are drawn

	final static String[] helpLines = { // lines of the Help text, shown 10 per page
	"         ===游戏描述===", "", "这是一个以获得高分和挑战",
			"更高难度为目的的游戏。", "", "", "", "", "", "", "         ===游戏规则===", "",
			"得分的基本规则就是在同一", "行或同一列上，如果连续存", "在至少三个相同种类的水果",
			"则这些相同的水果消失，并", "且得分。", "连续相同的水果数目越多，",
			"得分就越高。", "随着游戏进行，“剩余时间”", "", "会不断减少，如果时间用尽，",
			"则游戏结束。得分或者过关", "会增加＂剩余时间＂。游戏", "中可以使用＂提示＂，让电",
			"脑提示应该走哪一步，不过", "这样是以减少＂剩余时间＂", "为代价的。游戏中，每得到",
			"三百分升一级，游戏速度随", "之加快。", "         ===操作说明===", "",
			"在主菜单中，选择＂开始游", "戏＂进入游戏，＂高分榜＂", "查看高分记录，＂帮助＂查",
			"看本帮助信息，＂设置＂开/", "关游戏声音，＂退出＂即退", "出游戏程序。", "游戏中操作方法就是连续选",
			"中相邻两个水果进行交换。", "", "玩家可以使用触摸笔点击要",
			"交换的水果，或者使用方向", "键移动选择框来选择要交换", "的水果。", "屏幕左上和右上方的按钮可",
			"以用触摸笔点，游戏进行中", "选择左上角的“暂停”按钮", "游戏处于暂停状态，并弹出", "暂停菜单，选“继续游戏”", "",
			"则关闭本菜单并返回继续游",
			"戏；选＂返回主菜单＂则退", "出正在进行的游戏返回主菜", "单；选＂游戏设置＂可以开",
			"启或关闭游戏中的声音。", "", "", "", "", "         ===音量调节===", "",
			"在设置中，   按机器侧面的", "－键可以降低音量，＋键可", "以增加音量。", "", "", "", "", "",
			"         ===产品信息===", "", "版权所属：　　　　　　",
			"星海互动游戏　　　　　", "工作室　　　　　　　　", "更多帮助请访问：　　　",
			"www.starsea.example        ", "游戏版本：", "", "", "         ===产品信息===", "",
			"客服电话：　　　　　　", "000-00000000　　　           ", "客服邮件：　　　　　　",
			"help@starsea.example　  ", "", "", "", ""
	};
	final static byte lineCount = 16;

	int scrollOffset = 0; // vertical scroll offset (unused mainly)
	int titleHeight = 26; // clip height for scrolling names in the high-score list

	// Geometry of high-score list area on screen
	int scoreNameX = 10; // X-coordinate start of "#" title column
	int scoreNameEnd = scoreNameX + 100; // X-coordinate start of "NAME" column
	int scoreColumnX = 240 - scoreNameX; // X-coordinate end for "SCORE" column

	// Clip region for long names in high-score list
	int clipX = scoreNameX + Console.largeFont.charWidth('哈') * 2 + 10;
	/**
	 * One marquee start position per high-score row. The array length must be at least the number
	 * of scores shown.
	 */
	int[] scrollPositions = { scoreNameEnd, scoreNameEnd, scoreNameEnd,
			scoreNameEnd, scoreNameEnd };
	/**
	 * The name clip lies between two large-font characters past the rank column and two before the
	 * score column. With 16-px characters, clipX = 10 + 32 + 10 = 52 and clipWidth = 230 - 32 - 25
	 * - 52 = 121.
	 */
	int clipWidth = scoreColumnX - Console.largeFont.charWidth('哈') * 2 - 25
			- clipX;

	int lineHeight = 18; // spacing between help text lines
	int linesPerPage = 10; // number of help lines per page
	int helpLineTotal = helpLines.length; // total help lines count
	/**
	 * Ceiling division, so a partly filled last page still counts. For example, 81 lines at 10 per
	 * page give 8 + 1 = 9 pages.
	 */
	int pageCount = helpLineTotal % linesPerPage == 0 ? helpLineTotal / linesPerPage
			: helpLineTotal / linesPerPage + 1; // total help pages
	int currentPage = 1; // current help page (1-based)

	boolean inAbout = false; // true when in the product information view

	int scrollX1 = 0; // background scroll X-coordinate top
	int scrollX2 = -240; // background scroll X-coordinate bottom

	int soundChoice = 0; // menu selector for settings (0=开启 on,1=关闭 off)
	int textWidth = Console.largeFont.charWidth('宽');
	/**
	 * Centres seven character widths: three for each option and roughly one for the slash and
	 * gaps. With 16-px characters, (240 - 112) / 2 = 64.
	 */
	int soundBarX = (240 - textWidth * 7) / 2; // left X for settings option text
	int optionY = 120; // Y-coordinate for the settings options

	public MenuScreen() {
		// Initialize menu state and load sound setting from store
		loadSetting("skee");
	}

	public void attach(GameScreen s) {
		// On attach: hold canvas reference, initialize graphics if needed
		this.canvas = s;
		this.gameScene = this.canvas.gameScene;
		// Images load only on the first attach. Later attaches keep the current images, flags and
		// selection.
		if (coverImage == null) {

			
			coverLoaded = false;
			// Load cover images from resources
			coverImage = new SpriteImage("/brisavo/cover.png");
			coverTextImage = new SpriteImage("/brisavo/covertext.png");
			GameAppBase.loadingCanvas.advanceStep();
			topImage = new SpriteImage("/brisavo/top.png");
			// Reset selection and flags
			this.selectedIndex = 0;
			this.inHelp = false;
			this.inScores = false;
			this.showingHelp = false;
			// The store is opened only for the load and closed straight after.
			VolumeStore.openStore();
			VolumeStore.loadVolume();
			VolumeStore.closeStore();
			if (!coverLoaded) {
				coverLoaded = true;
			}
			// Start periodic update
			if (this.canvas != null) {
				this.canvas.startTimer(10);
			}
		}
	}

	public void onShow() {
		
	}

	public void onKeyPressed(int keyCode) {
		// Handle key input (navigate menu or sub-menus/high scores)
		if (inSettings) {
			if (keyCode == Console.KEY_RIGHT_SOFT) {
				if (GameScene.settingsPending) {
					GameScene.settingsPending = false;
					// settingsPending means settings was opened from the game. Leaving hands
					// control back to the game scene in its timer state rather than to this menu.
					canvas.gameScene.state = canvas.gameScene.showTimerState;
					canvas.controller = canvas.gameScene;
				}
				inSettings = false; // exit settings, return to menu
				// 根据当前声音状态设置soundChoice
				if (soundOn) {
					soundChoice = 0;
				} else {
					soundChoice = 1;
				}
			} else if (keyCode == Console.KEY_LEFT_SOFT || keyCode == -5) {
				// The confirm keys apply the choice. The right soft key and the top-right button
				// instead discard it and re-sync soundChoice from soundOn.
				soundOn = soundChoice == 0;
				if (GameScene.settingsPending) {
					GameScene.settingsPending = false;
					canvas.gameScene.state = canvas.gameScene.showTimerState;
					canvas.controller = canvas.gameScene;
				}
				inSettings = false;
			}
			if (keyCode == -3) {
				// Left navigation in settings (toggle on/off)
				--soundChoice;
				// Only two options, 0 and 1, so stepping past either end wraps to the other.
				soundChoice = soundChoice < 0 ? 1 : soundChoice;

			} else if (keyCode == -4) {
				// Right navigation in settings
				++soundChoice;
				soundChoice = soundChoice > 1 ? 0 : soundChoice;

			}
			// Handle volume +/- keys for sound preview
			if (keyCode == -9) {
				if (soundPreviewOn) {
					// Steps of 20. Starting from a multiple of 20, the volume stays within 0..100,
					// which is the range drawVolumeBars maps to 0..5 bars.
					if (VolumeStore.volume < 100) {
						VolumeStore.volume += 20;
						canvas.hitSound.setVolume(VolumeStore.volume);
						canvas.selectSound.setVolume(VolumeStore.volume);
					}
					// Set the frame counter and play a sample sound
					frameCounter = 40;
					canvas.playSound(1);
				}
			} else if (keyCode == -8) {
				if (soundPreviewOn) {
					// Both sounds are kept at the same volume.
					if (VolumeStore.volume > 0) {
						VolumeStore.volume -= 20;
						canvas.hitSound.setVolume(VolumeStore.volume);
						canvas.selectSound.setVolume(VolumeStore.volume);
					}
					// Set the frame counter and play a sample sound
					frameCounter = 40;
					canvas.playSound(1);
				}
			}

			return; // handle only sound options in settings
		}
		// Settings has already returned above. Menu navigation applies only when no other sub-view
		// is open.
		if (!showingHelp && !inAbout && !inScores) {
			switch (keyCode) {

			case -1:
			case 50: // Up (physical or numeric)
				this.selectedIndex--;
				// Five entries, 0..4. Up from the first wraps to the last, and down from the last
				// wraps to the first.
				if (this.selectedIndex < 0) {
					this.selectedIndex = 4; // wrap around to bottom (Exit)
				}
				break;
			case -2:
			case 56: // Down (physical or numeric)
				this.selectedIndex++;
				if (this.selectedIndex > 4) {
					// reset back to first item
					this.selectedIndex = 0;
				}
				break;
			case -5:
			case 53: // Select (physical or center key)
				switch (this.selectedIndex) {
				case 0:
					startGame();
					frameCounter = 0;
					break;
				case 1: // 高分榜
					GameAppBase.screenManager.promptScreen.promptMode = 2;  
					GameAppBase.screenManager.onActionKey(1, 0, 1, 5);
					inScores = true;
					// Reset the scroll positions of the high-score names
					this.frameCounter = 0;
					// Each long name's marquee restarts from the name column whenever the table is
					// opened.
					for (int j = 0; j < scrollPositions.length; j++) {
						scrollPositions[j] = scoreNameEnd;
					}
					break;
				case 2: // 帮助
					// Help opens on page 0 because this same press falls through to the help block
					// below. That block moves 0 to 1 when the key maps to DOWN or FIRE. drawHelp
					// needs currentPage of at least 1.
					this.currentPage = 0;
					// Recomputed because the settings entry overwrites pageCount with 1.
					this.pageCount = helpLineTotal % linesPerPage == 0 ? helpLineTotal
							/ linesPerPage
							: helpLineTotal / linesPerPage + 1;
					scrollOffset = 0;
					this.showingHelp = true;
					this.frameCounter = 0;
					break;
				case 3: // 设置
					this.frameCounter = 0;
					// Settings is a single page.
					this.pageCount = 1;
					this.currentPage = 0;
					scrollOffset = 0;
					inSettings = true;
					break;
				// The sound setting is written to the record store only here, just before
				// shutdown.
				case 4: // 退出
					// Exit selected - quit the app
					saveSetting("skee");
					exitGame();
					break;
				}
				break;
			}
		}

		// Handle soft keys (keyCode could map to left/right soft keys)
		int action = canvas.getGameAction(keyCode);
		if (inAbout) {

			if (keyCode == Console.KEY_LEFT_SOFT) {
				action = GameScreen.DOWN;
			} else if (keyCode == Console.KEY_RIGHT_SOFT) {
				this.inAbout = false;
			}

			// Paging wraps both ways within 1..pageCount.
			if (action == GameScreen.UP) {
				// Previous page
				this.currentPage = currentPage == 1 ? pageCount
						: currentPage - 1;
			} else if (action == GameScreen.DOWN
					|| action == GameScreen.FIRE) {
				// Next page
				this.currentPage = currentPage == pageCount ? 1
						: currentPage + 1;
			}
		}
		if (inScores && keyCode == Console.KEY_RIGHT_SOFT) {
			inScores = false;
		}
		if (showingHelp) {
			// In help view, page through the text or return to menu
			this.lastKeyCode = keyCode;
			// Overwritten on every key press in help, whatever the key.
			this.pendingKey = Console.KEY_LEFT_SOFT;
			if (keyCode == Console.KEY_LEFT_SOFT) {
				action = GameScreen.DOWN;
			} else if (keyCode == Console.KEY_RIGHT_SOFT) {
				this.showingHelp = false;
			}

			// Same wrap rule as the information view. A currentPage of 0 (just opened) counts as
			// not equal to pageCount and so steps to 1.
			if (action == GameScreen.UP) {
				// Navigate to previous help page
				this.currentPage = currentPage == 1 ? pageCount
						: currentPage - 1;
			} else if (action == GameScreen.DOWN || action == GameScreen.FIRE) {
				// Navigate to next help page
				this.currentPage = currentPage == pageCount ? 1
						: currentPage + 1;
			}
		}
	}

	public void saveSetting(String storeName) {

		RecordStore store = null;
		try {
			// Deleting first leaves the new record as the only one in a fresh store. RMS numbers
			// the first record 1, which is the ID loadSetting reads. A delete failure, such as the
			// store not existing yet, is ignored.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
			
		}
		try {
			store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream bi = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bi);
			// Write boolean soundOn
			d.writeBoolean(MenuScreen.soundOn);
			byte[] data = bi.toByteArray();
			store.addRecord(data, 0, data.length);
			d.close();
			bi.close();
			store.closeRecordStore();
		} catch (Exception e) {
			
		}

	} // savesetting

	public void loadSetting(String storeName) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// On first run the store was just created empty, so record 1 does not exist and this
			// throws. soundOn then keeps its default of true.
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bi = new ByteArrayInputStream(data);
			DataInputStream d = new DataInputStream(bi);

			// Read boolean soundOn
			MenuScreen.soundOn = d.readBoolean();

			d.close();
			bi.close();

			store.closeRecordStore();
		} catch (Exception e) {
			// store is still null if opening failed. The resulting exception is absorbed by the
			// inner catch.
			try {
				store.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	public void onKeyReleased(int keyCode) {

	}

	public void onPointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		// Check for top-right button press in sound settings (exit button)
				if (inSettings) {
					if (canvas.isInTopRightButton(x, y)) {

						// Discard the choice and return to the menu
						if (GameScene.settingsPending) {
							GameScene.settingsPending = false;
							canvas.gameScene.state = canvas.gameScene.showTimerState;
							canvas.controller = canvas.gameScene;
						}
						
						inSettings = false; // exit settings, return to menu

						// 根据当前声音状态设置soundChoice
						
						if (soundOn) {
							soundChoice = 0;
						} else {
							soundChoice = 1;
						}
						

					} else if (canvas.isInTopLeftButton(x, y)) {
						// 左上角确定按钮：应用设置并返回到菜单。
						// 更新音效开启或关闭
						soundOn = soundChoice == 0;

						if (GameScene.settingsPending) {
							GameScene.settingsPending = false;
							canvas.gameScene.state = canvas.gameScene.showTimerState;
							canvas.controller = canvas.gameScene;
						}

						inSettings = false;
						
					} else if (y >= optionY && y <= optionY + 20) {
						// These hit areas must match the x positions used in drawSoundOption.
						// Change both together. The tap band is 20 px tall below optionY.
						if (x >= soundBarX && x <= soundBarX + 3 * textWidth)
							soundChoice = 0;
						else if (x >= soundBarX + 3 * textWidth + 5
								+ Console.largeFont.charWidth('/') + 5
								&& x <= soundBarX + 3 * textWidth + 5
										+ Console.largeFont.charWidth('/') + 5
										+ 3 * textWidth) {
							soundChoice = 1;
						}
					}

					return; // processed pointer for settings
				}
		// Check for back button press in high-score view
		if (inScores) {
			if (canvas.isInTopRightButton(x, y)) {
				inScores = false;
				selectedIndex = 0;

			}
			return; // while showing high scores, ignore other pressed
		}
		// Check for back button press in help/play view
		if (showingHelp) {

			if (canvas.isInTopLeftButton(x, y)) {
				// The top-left button in help pages forward with the same wrap as the keys.
				currentPage = currentPage == pageCount ? 1 : currentPage + 1;
			} else if (canvas.isInTopRightButton(x, y)) {
				showingHelp = false;
				selectedIndex = 0;
			}

			return; // while showing help, ignore other pressed
		}
		// Determine which menu entry was tapped and trigger corresponding action
		for (int i = 0; i < 5; i++) {
			// A tap on a row selects it and reuses the select-key path, including its fall-through
			// into the sub-view handling.
			Point point = new Point(x, y);
			Rect rect = new Rect(listX, listY + (i * rowHeight), listWidth,
					rowHeight);
			if (GameScreen.contains(point, rect)) {
				this.selectedIndex = i;

				this.onKeyPressed(-5);

				break; // stop checking after finding
			}
		}

	}

	private void drawVolumeBars() {
		// Draw volume indicator bars based on VolumeStore.volume (0-100)
		canvas.graphics.setColor(0, 255, 0); // green fill

		// Integer division. For example, volume 60 gives 3 filled bars and 2 outlined ones.
		int volumeLevel = VolumeStore.volume / 20; // convert 0-100 volume to 0-5 bars
		// Ensure volumeLevel within 0-5 range
		if (volumeLevel < 0)
			volumeLevel = 0;
		if (volumeLevel > 5)
			volumeLevel = 5;
		// Draw filled bars for each level
		for (int i = 1; i <= volumeLevel; i++) {
			// Bars grow 10 px per step, stand on y = 200 and sit 15 px apart. Bar 5 is at x = 145,
			// 50 px tall, top at y = 150.
			int barHeight = 10 * i;
			canvas.graphics.fillRect(70 + 15 * i, 200 - barHeight, 8, barHeight);
		}
		// Draw outlines for remaining bars
		for (int i = volumeLevel + 1; i <= 5; i++) {
			int barHeight = 10 * i;
			canvas.graphics.drawRect(70 + 15 * i, 200 - barHeight, 8, barHeight);
		}
	}

	public void update() {
		// Draw current screen (menu, sub-menu, or high scores)
		if (inScores) {
			drawScores();
			// Draw the top button for the high-score view
			canvas.drawButtons(false, 5);
			return;
		}
		if (showingHelp) {
			drawHelp();
			// Show both top buttons in help view
			canvas.drawButtons(true, 8);
			canvas.drawButtons(false, 5);
			return;
		}
		if(inSettings)
		{
			drawSoundOption();
			canvas.drawButtons(true,0);
			// Forced to 0 every frame in settings, so returning to the menu always highlights the
			// first entry.
			selectedIndex=0;
			canvas.drawButtons(false, 4);
			
			//音量调节
			if(soundChoice == 0 ){
				// Volume keys and bars are active only while "on" is chosen.
				soundPreviewOn = true;
			}else if(soundChoice == 1){
				soundPreviewOn = false;
			}
			if(soundPreviewOn){
				drawVolumeBars();	
			}
			return;
		}
		if (inAbout) {
			// 游戏信息介绍
			drawAbout();
			// Show both top buttons in information view
			canvas.drawButtons(true, 8);
			canvas.drawButtons(false, 5);
			return;
		}
		// Draw cover background image
		canvas.drawImageClipped(0, 0, coverImage.getImageWidth(), coverImage
				.getImageHeight(), 0, 0, coverImage);
		// Draw version text
		canvas.graphics.setColor(255, 255, 255);
		canvas.graphics.drawString("Ver:" + canvas.version, canvas.screenWidth - 3, canvas.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
		// Draw highlight for currently selected menu item
		for (int i = 0; i < 5; i++) {
			if (i == this.selectedIndex) {
				// coverTextImage holds the highlighted look of all five rows stacked at rowHeight
				// steps. Row i copies source y = 27 * i to screen y = 113 + 27 * i, so row 2
				// copies from 54 to 167.
				canvas.drawImageClipped(listX, listY + (rowHeight * i),
						coverTextImage.getImageWidth(), rowHeight, 0, rowHeight
								* i, coverTextImage);
				break; // only highlight the selected item
			}
		}

	}

	public void drawHelp() {
		canvas.graphics.setFont(Console.smallFont);
		int y = 70; // Y-coordinate for the first help line
		// 绘制顶部与底部背景
		canvas.drawImageClipped(0, 0, GameScene.backTopImage.getImageWidth(),
				GameScene.backTopImage.getImageHeight(), 0, 0,
				GameScene.backTopImage);
		drawScrollBackground();
		// 绘制底部背景
		canvas.drawImageClipped(0, 280, GameScene.backBottomImage.getImageWidth(),
				GameScene.backBottomImage.getImageHeight(), 0, 0,
				GameScene.backBottomImage);
		// Set clip region to draw help text lines
		canvas.graphics.setColor(255, 255, 255);
		canvas.graphics.setClip(0, y, 240, 180);
		for (int i = 0; i < linesPerPage; i++) {
			// Page n shows lines (n-1)*10 through (n-1)*10+9. Page 3 shows 20..29. The bounds
			// check stops early on the last, partly filled page.
			int lineIndex = i + ((currentPage - 1) * linesPerPage);
			if (lineIndex >= helpLines.length || helpLines[lineIndex] == null) {
				break;
			}
			// This line gets the running version appended at draw time.
			if(helpLines[lineIndex].equals("游戏版本：")) {
				canvas.drawShadowText(helpLines[lineIndex] + canvas.version, 30, y + i * lineHeight);
			}else {
				canvas.drawShadowText(helpLines[lineIndex], 30, y + i * lineHeight);
			}	
		}
		// Reset clip to full screen and draw page number
		canvas.graphics
				.setClip(0, 0, 240, 320);
		canvas.drawShadowText (currentPage + "/"
				+ pageCount, 110, 2);
		// bottomTextImage is four stacked strips of equal height, and each view picks one. Help
		// uses the third strip (offset 2/4), the scores table the second, and settings and
		// information the fourth.
		canvas.drawImageClipped(38, 286,
				GameScene.bottomTextImage.getImageWidth(),
				GameScene.bottomTextImage.getImageHeight() / 4,
				0,
				GameScene.bottomTextImage.getImageHeight() * 2 / 4,
				GameScene.bottomTextImage);
	}

	public void onPointerRelease(int x, int y) {

	}

	public void pointerDragged(int x, int y) {

	}

	public void showNotify() {

	}

	public void startGame() {
		// Transition to gameplay screen (Start New game)
		gameScene.sceneState = 0;
		// The scene is attached before becoming the controller, so the first tick runs on its new
		// state.
		gameScene.attach(canvas);
		canvas.controller = gameScene;
		canvas.onTimerTick(); // process first game update for new state
	}

	public void onLeave() {

	}

	public void exitGame() {
		// Exit the application
		GameAppBase.shutdown();
	}

	public void drawFrame() {

		canvas.graphics.setColor(0, 0, 0);
		canvas.graphics.drawRect(1, 48, canvas.getWidth() - 3,canvas.getHeight() - 50);

	}

	void drawRow(int row, String str, int y, int anchor) {
		// Scroll long names in high-score list if they don't all fit
		canvas.graphics.setClip(clipX, y, clipWidth, titleHeight);
		drawHighlightText(str, scrollPositions[row], y, anchor);
		// The name moves 3 px left per frame. Once its right edge has passed the clip's left edge
		// (x < clipX - width), it restarts at the name column.
		scrollPositions[row] = scrollPositions[row] < clipX
				- Console.smallFont.stringWidth(str) ? scoreNameEnd
				: scrollPositions[row] - 3;
		canvas.graphics.setClip(0, 0, canvas.screenWidth , canvas.screenHeight);
	}

	public void drawScores() {
		// Draw high score table
		int y = 78;
		canvas.graphics.setFont(Console.largeFont);
		// 绘制顶部与底部背景
		canvas.drawImageClipped(0, 0, GameScene.backTopImage.getImageWidth(),
				GameScene.backTopImage.getImageHeight(), 0, 0,
				GameScene.backTopImage);
		drawScrollBackground();
		// 绘制底部背景
		canvas.drawImageClipped(0, 280, GameScene.backBottomImage.getImageWidth(),
				GameScene.backBottomImage.getImageHeight(), 0, 0,
				GameScene.backBottomImage);
		canvas.drawImageClipped(30, 286, GameScene.bottomTextImage.getImageWidth(),
				GameScene.bottomTextImage.getImageHeight() / 4,

				0, GameScene.bottomTextImage.getImageHeight() / 4,

				GameScene.bottomTextImage);
		canvas.graphics.setFont(Console.largeFont);
		// Draw headers for rank, name, score columns
		drawHighlightText("名次", scoreNameX + 15, y, Graphics.TOP
				| Graphics.HCENTER);
		drawHighlightText("姓名", scoreNameEnd, y, Graphics.TOP
				| Graphics.HCENTER);

		drawHighlightText("得分", scoreColumnX, y, Graphics.TOP | Graphics.RIGHT);
		y = y + 30;
		canvas.graphics.setFont(Console.smallFont);
		// List scores (rank number, name, score)
		for (int i = 0; i < canvas.scores.length; i++) {
			drawHighlightText("" + (i + 1), scoreNameX + 15, y,
					Graphics.TOP | Graphics.HCENTER);
			// Only names wider than the clip scroll. Shorter names are drawn centred and static.
			if (Console.smallFont.stringWidth(canvas.scores[i].name) > clipWidth)
				drawRow(i, canvas.scores[i].name, y, Graphics.TOP | Graphics.LEFT);
			else
				drawHighlightText(canvas.scores[i].name, scoreNameEnd, y,
						Graphics.TOP | Graphics.HCENTER);
			drawHighlightText("" + canvas.scores[i].score, scoreColumnX, y,
					Graphics.TOP | Graphics.RIGHT);
			y += 24;
		}
	}

	public void drawScrollBackground() {
		// Scroll the top and bottom background bars horizontally
		canvas.graphics.setClip(0, 40, 240, 26);
		canvas.graphics.drawImage(topImage.image, scrollX1, 40,
				Graphics.TOP | Graphics.LEFT);
		canvas.graphics.drawImage(topImage.image, scrollX2, 40,
				Graphics.TOP | Graphics.LEFT);
		canvas.graphics.setClip(0, 252, 240, 28);
		canvas.graphics.drawImage(topImage.image, scrollX1, 40,
				Graphics.TOP | Graphics.LEFT);
		canvas.graphics.drawImage(topImage.image, scrollX2, 40,
				Graphics.TOP | Graphics.LEFT);
		// Two copies 240 px apart move 8 px per frame. A copy reaching 240 jumps to -232, which is
		// 8 px past -240, so the pair stays 240 apart. With starts at 0 and -240, both values are
		// multiples of 8 and hit 240 exactly.
		scrollX1 = scrollX1 == 240 ? -232 : scrollX1 + 8;
		scrollX2 = scrollX2 == 240 ? -232 : scrollX2 + 8;
		// The remaining body area between the two bars gets the static image.
		canvas.graphics.setClip(0, 66, 240, 188);
		canvas.graphics.drawImage(topImage.image, 0, 40, Graphics.TOP
				| Graphics.LEFT);

	}

	public void drawShadowText(String str, int x, int y, int anchor,
			int borderColor, int textColor) {
		// Draw a text string with a shadow/outline of another color
		canvas.graphics.setColor(borderColor);
		// Four copies offset by one pixel form an outline, and the text colour is drawn on top.
		canvas.graphics.drawString(str, x - 1, y, anchor);
		canvas.graphics.drawString(str, x + 1, y, anchor);
		canvas.graphics.drawString(str, x, y - 1, anchor);
		canvas.graphics.drawString(str, x, y + 1, anchor);
		canvas.graphics.setColor(textColor);
		canvas.graphics.drawString(str, x, y, anchor);
	}

	
	public void drawSoundOption() {
		// Draw the background for the sound/settings screen
		canvas.drawImageClipped(0, 0, GameScene.backTopImage.getImageWidth(),
				GameScene.backTopImage.getImageHeight(), 0, 0,
				GameScene.backTopImage);
		drawScrollBackground();
		canvas.drawImageClipped(0, 280, GameScene.backBottomImage.getImageWidth(),
				GameScene.backBottomImage.getImageHeight(), 0, 0,
				GameScene.backBottomImage);

		canvas.drawImageClipped(38, 286,
				GameScene.bottomTextImage.getImageWidth(),
				GameScene.bottomTextImage.getImageHeight() / 4,
				0,
				GameScene.bottomTextImage.getImageHeight() * 3 / 4,
				GameScene.bottomTextImage);

		// Draw sound on/off options
		canvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_LARGE));
		canvas.graphics.setColor(0xFFCC00);
		drawShadowText("开　启", soundBarX, optionY, Graphics.LEFT
				| Graphics.TOP, 0x996600, 0xFFCC00);
		drawShadowText("/", soundBarX + 3 * textWidth + 5, optionY,
				Graphics.LEFT | Graphics.TOP, 0x996600, 0xFFCC00);
		drawShadowText("关　闭", soundBarX + 3 * textWidth + 5
				+ Console.largeFont.charWidth('/') + 5, optionY, Graphics.LEFT
				| Graphics.TOP, 0x996600, 0xFFCC00);
		if (soundChoice == 0)
			drawShadowText("开　启", soundBarX, optionY, Graphics.LEFT
					| Graphics.TOP, 0xff0000, 0xFFCC00);
		else
			drawShadowText("关　闭", soundBarX + 3 * textWidth + 5
					+ Console.largeFont.charWidth('/') + 5, optionY,
					Graphics.LEFT | Graphics.TOP, 0xff0000, 0xFFCC00);

		canvas.graphics.setFont(Font.getDefaultFont());
	}

	public void drawAbout() {

		int currentY = 85;
		canvas.graphics.setFont(Console.smallFont);
		// 绘制顶部与底部背景
		canvas.drawImageClipped(0, 0, GameScene.backTopImage.getImageWidth(),
				GameScene.backTopImage.getImageHeight(), 0, 0,
				GameScene.backTopImage);
		drawScrollBackground();
		// 绘制底部背景
		canvas.drawImageClipped(0, 280, GameScene.backBottomImage.getImageWidth(),
				GameScene.backBottomImage.getImageHeight(), 0, 0,
				GameScene.backBottomImage);
		canvas.drawImageClipped(38, 286, GameScene.bottomTextImage.getImageWidth(),
				GameScene.bottomTextImage.getImageHeight() / 4, 0,
				GameScene.bottomTextImage.getImageHeight() * 3 / 4,
				GameScene.bottomTextImage);
		canvas.graphics.setColor(255, 255, 255);
		// Clip out the text area and draw the lines of the current page
		canvas.graphics.setClip(0, currentY, 240, 180);
		// Shifts text down by a net 50 px. It must be undone by the matching translate below
		// before anything else is drawn.
		canvas.graphics.translate(0, currentY - 85 + 50);
		if (currentPage == 2) {
			drawCenteredLine("客服电话:", 35);
			drawCenteredLine("000-00000000", 65);
			drawCenteredLine("客服邮件:", 95);
			drawCenteredLine("help@starsea.example", 125);
		}
		if (currentPage == 1) {
			drawCenteredLine("版权所属:", 35);
			drawCenteredLine("星海互动游戏", 55);
			drawCenteredLine("工作室", 75);
			drawCenteredLine("更多帮助请访问:", 95);
			drawCenteredLine("www.starsea.example", 115);
			drawCenteredLine("游戏版本: Ver1.0.5", 135);
		}
		canvas.graphics.translate(0, -(currentY - 85 + 50));
		canvas.graphics
				.setClip(0, 0, 240, 320);
		canvas.drawShadowText (currentPage + "/"
				+ pageCount, 110, 2);
	}

	public void drawCenteredLine(String str, int y) {
		canvas.graphics.drawString(str, 120, y, Graphics.TOP | Graphics.HCENTER);
	}

	public void drawHighlightText(String str, int x, int y, int anchor) {
		canvas.graphics.setColor(128, 128, 128);
		// A grey copy one pixel down and right gives a drop shadow.
		canvas.graphics.drawString(str, x + 1, y + 1, anchor);
		canvas.graphics.setColor(242, 249, 41);
		canvas.graphics.drawString(str, x, y, anchor);
	}
}
