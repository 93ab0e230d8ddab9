/*
 * Holds one 9x9 Sudoku level and runs play on it, with every grid indexed [column][row]. loadLevel
 * reads givens and solution from a stage resource, restores or saves progress, and paints the grid
 * into an off-screen image. Each tick, update slides a cursor between 16-pixel cells, routes digit
 * and note keys to setDigit and toggleNote, and flashes cells that conflict. Cells are repainted
 * into the off-screen image as they change; paintBuffer copies it to the screen and paint overlays
 * the cursor, mode icons and the NPC.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sudoku board – manages grid layout, cursor, drawing and input.
 */
public final class SudokuBoard {
	// --- Cursor/offset positions
	private int cursorCol, cursorRow, prevCol, prevRow;
	/**
	 * offsetX and offsetY are the cursor's pixel position inside the grid, 0 to 128, and offset/16
	 * is the cell; velocities are pixels per tick.
	 */
	private int offsetX, offsetY = 0, velocityX = 0, velocityY = 0;
	/**
	 * acceleration is the speed a fresh key press starts from, and maxSpeed caps it.
	 */
	private int maxSpeed = 8, acceleration = 2;

	// --- Cell image & grid graphics
	private Image boardImage = null, numbersImage = null, crossImage = null, penImage = null;
	/**
	 * Draws into boardImage, the persistent buffer that keeps the grid between frames.
	 */
	private Graphics boardGraphics = null;

	// --- Pen mode: true=place digit, false=pencil mark
	private boolean penMode = true;

	// --- Cell data grids
	private byte[][] boardValues, puzzleValues, solutionValues;
	/**
	 * Up to four pencil digits per cell, 0 marking an empty slot; the slot number decides which
	 * corner the digit is drawn in.
	 */
	private byte[][][] noteValues;

	// --- Colors
	public static int colorLight, colorDark, colorGrid;

	// --- Current level/stage
	public int levelIndex = SudokuCanvas.currentLevel, stageIndex = SudokuCanvas.selectedLevelIndex;
	/**
	 * Set by checkSolved as soon as no cell is 0.
	 */
	public boolean solved = false;

	// --- Hint system: [type 0=rowCheck, 1=colCheck, 2=boxCheck][digit 0-8]
	private static byte[][] hintValues = new byte[3][9]; // current board
	private static byte[][] givenHints = new byte[3][9]; // given puzzle
	/**
	 * For each unit type, the column and row of the cell that conflicts with the last entry;
	 * column -1 means no conflict in that unit.
	 */
	private int[][] hintCells = new int[3][2];

	// --- Animation timer
	public int animTimer = 0;

	// --- Restore the saved game on the next load
	public static boolean restoring = false;

	/**
	 * Row of moodNpcs in use: 3 after an accepted digit, 2 after a rejected one, 1 once modeTimer
	 * passes 150, 0 otherwise.
	 */
	public int currentMode = 0;

	/**
	 * Counts update ticks since the last setReaction.
	 */
	public int modeTimer = 0;
	public int[][] moodNpcs = {
			// NPC animation indices for each mode
			{ 4, 8, 14 },
			{ 2, 7, 9, 11 },
			{ 3, 5, 10, 13 },
			{ 6, 12 } };

	/**
	 * Resets all grids and the cursor, then loads the level named by SudokuCanvas, or by the saved
	 * record when restoring is set.
	 */
	public final void loadLevel() {
		int[] rec = null;
		if (restoring) {
			rec = GameUtils.loadScores("shudu_lastProcess");
		}
		solved = false;
		cursorCol = 0;
		cursorRow = 0;
		offsetX = offsetY = 0;
		prevCol = prevRow = -1;
		boardValues = new byte[9][9];
		puzzleValues = new byte[9][9];
		solutionValues = new byte[9][9];
		noteValues = new byte[9][9][4];
		if (rec != null) {
			SudokuCanvas.currentLevel = rec[0];
			SudokuCanvas.selectedLevelIndex = rec[1];
		}
		levelIndex = SudokuCanvas.currentLevel;
		stageIndex = SudokuCanvas.selectedLevelIndex;
		// Each level takes 162 bytes, 81 givens then 81 solution digits, so level 3 starts at byte
		// 486.
		String sfile = "/data/mapData" + stageIndex + ".dat";
		byte[] buf = GameUtil.readResourceBytes(sfile, levelIndex
				* 81 * 2, 81);
		for (int k = 0; k < buf.length; k++) {
			// The file is row-major: k=10 lands in column 1, row 1.
			boardValues[k % 9][k / 9] = buf[k];
			puzzleValues[k % 9][k / 9] = buf[k];
		}
		buf = GameUtil.readResourceBytes(sfile, levelIndex
				* 81 * 2 + 81, 81);
		for (int k = 0; k < buf.length; k++) {
			solutionValues[k % 9][k / 9] = buf[k];
		}
		if (rec != null) {
			SudokuCanvas.elapsedSeconds = rec[2];
			// Saved cells 3 to 83 overwrite only boardValues; puzzleValues keeps the givens from
			// the file, so isFixed still works after a restore.
			for (int k = 3; k < rec.length; k++) {
				boardValues[(k - 3) % 9][(k - 3) / 9] = (byte) rec[k];
			}
		}
		numbersImage = GameUtils.loadImage("/numRel.png");
		crossImage = GameUtils.loadImage("/imgX.png");
		penImage = GameUtils.loadImage("/imgPen.png");
		// drawBoard needs the grids and stageIndex set above, and updateHints needs the reset
		// cursor.
		drawBoard();
		updateHints();
		setMode(0);
		restoring = false;
		// Records the freshly loaded level at once, so a restore after quitting reopens it.
		saveProgress();
		if (SudokuCanvas.isPractice) {
			return;
		}
		int[] info = GameUtils.loadScores("shudu_levelInfor");
		// Stores the last level opened for this stage; practice, like saveProgress, stores nothing.
		info[stageIndex] = levelIndex;
		GameUtils.saveScores("shudu_levelInfor", info);
	}

	public final void saveProgress() {
		if (SudokuCanvas.isPractice) {
			return;
		}
		// Three header values (level, stage, seconds) then 81 cells in row-major order, the layout
		// loadLevel reads back.
		int[] dat = new int[84];
		dat[0] = SudokuCanvas.currentLevel;
		dat[1] = SudokuCanvas.selectedLevelIndex;
		dat[2] = (int) SudokuCanvas.elapsedSeconds;
		for (int i1 = 3; i1 < dat.length; i1++) {
			dat[i1] = getCell((i1 - 3) % 9, (i1 - 3) / 9);
		}
		GameUtils.saveScores("shudu_lastProcess", dat);
	}

	/**
	 * Writes the next level's givens as the saved game with the timer at 0, so the next restore
	 * opens it; from level 4 the record names level 5, capped at MAX_LEVEL.
	 */
	public static final void savePassedLevel() {
		if (SudokuCanvas.isPractice) {
			return;
		}
		System.out.println("now save rmsName_lastProcess");
		int[] dat = new int[84];
		dat[0] = SudokuCanvas.currentLevel + 1;
		if (dat[0] > SudokuCanvas.MAX_LEVEL) {
			dat[0] = SudokuCanvas.MAX_LEVEL;
		}
		dat[1] = SudokuCanvas.selectedLevelIndex;
		dat[2] = 0;
		String rscn = "/data/mapData" + dat[1] + ".dat";
		System.out.println("saveLevelWhenPassed 0");
		// Reads only the first 81 bytes of that level, its givens.
		byte[] buf = GameUtil.readResourceBytes(rscn,
				dat[0] * 81 * 2, 81);
		System.out.println("saveLevelWhenPassed 1");
		for (int i1 = 3; i1 < dat.length; i1++) {
			dat[i1] = buf[i1 - 3];
		}
		System.out.println("saveLevelWhenPassed 2");
		GameUtils.saveScores("shudu_lastProcess", dat);
		System.out.println("saveLevelWhenPassed 3");
		int[] info = GameUtils.loadScores("shudu_levelInfor");
		info[dat[1]] = dat[0];
		System.out.println("saveLevelWhenPassed 4");
		GameUtils.saveScores("shudu_levelInfor", info);
		System.out.println("saveLevelWhenPassed 5");
		System.out.println("End save rmsName_lastProcess");
	}

	public final void drawBoard() {
		// The buffer covers the whole screen, so the background image is copied in once here
		// rather than every frame.
		boardImage = Image.createImage(SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);
		boardGraphics = boardImage.getGraphics();
		Image bm = GameUtils.loadImage("/bg" + SudokuCanvas.selectedLevelIndex + ".png");
		boardGraphics.drawImage(bm, 0, 0, 0);
		System.gc();
		colorLight = GameConfig.colorTable[stageIndex][0];
		colorDark = GameConfig.colorTable[stageIndex][1];
		colorGrid = GameConfig.colorTable[stageIndex][3];
		boardGraphics.setColor(colorGrid);
		boardGraphics.setClip(4, 4, 145, 145);
		// Lines fall at 4, 20, ..., 148; the 145-pixel clip ends just after the last one, leaving
		// 15x15 cell interiors starting at 5 + 16 * index.
		for (int i1 = 0; i1 <= 9; i1++) {
			boardGraphics.fillRect(4 + i1 * 16, 4, 1, 145);
		}
		for (int i1 = 0; i1 <= 9; i1++) {
			boardGraphics.fillRect(4, 4 + i1 * 16, 145, 1);
		}
		for (int i1 = 0; i1 < boardValues.length; i1++) {
			for (int i2 = 0; i2 < boardValues[i1].length; i2++) {
				redrawCell(i1, i2);
			}
		}
	}

	public final void update() {
		updateMode();
		// animTimer becomes 6 only when an entry is rejected: at 6 the conflicting cells are drawn
		// in style 2 and a cross covers the cursor, at 1 they are repainted normally, and input
		// waits until the countdown ends.
		if (animTimer == 6) {
			for (int i = 0; i < hintCells.length; i++) {
				if (hintCells[i][0] >= 0) {
					drawCell(hintCells[i][0], hintCells[i][1], 2);
				}
			}
			GameUtils.drawImageRegion(boardGraphics, crossImage,
							5 + cursorCol * 16 + 2,
							5 + cursorRow * 16	 + 3, 0, 0, 12, 10, 0);
		} else if (animTimer == 1) {
			for (int i = 0; i < hintCells.length; i++) {
				if (hintCells[i][0] != -1) {
					redrawCell(hintCells[i][0], hintCells[i][1]);
				}
			}
			redrawCursor();
		}
		if (animTimer > 0) {
			animTimer--;
		} else {
			int action = SudokuCanvas.lastKey;
            // toggle pen mode
			if (action == 9) {
				penMode = !penMode;
				SudokuCanvas.clearPendingKey();
				return;
			}
			// Keys 0 to 3 push left, right, up and down; from rest the first tick moves 3 pixels,
			// then each tick adds 1 up to 8.
			if (action != SudokuCanvas.KEY_NONE && action < 4) {
				switch (action) {
				case 0:
					if (velocityX > -acceleration) {
						velocityX = -acceleration;
					}
					velocityX--;
					if (velocityX < -maxSpeed) {
						velocityX = -maxSpeed;
					}
					break;
				case 1:
					if (!(velocityX > acceleration)) {
						velocityX = acceleration;
					}
					velocityX++;
					if (velocityX > maxSpeed) {
						velocityX = maxSpeed;
					}
					break;
				case 2:
					if (velocityY > -acceleration) {
						velocityY = -acceleration;
					}
					velocityY--;
					if (velocityY < -maxSpeed) {
						velocityY = -maxSpeed;
					}
					break;
				case 3:
					if (velocityY < acceleration) {
						velocityY = acceleration;
					}
					velocityY++;
					if (velocityY > maxSpeed) {
						velocityY = maxSpeed;
					}
					break;
				}
				offsetX += velocityX;
				offsetY += velocityY;
				// Moving past either edge wraps around: offsetX 130 becomes 0 and the velocity
				// stops.
				if (offsetX > 128) {
					offsetX = 0;
					velocityX = 0;
				}
				if (offsetX < 0) {
					offsetX = 128;
					velocityX = 0;
				}
				if (offsetY > 128) {
					offsetY = 0;
					velocityY = 0;
				}
				if (offsetY < 0) {
					offsetY = 128;
					velocityY = 0;
				}
			}
			// With no direction key the cursor coasts to the next cell edge. Right at speed 4 from
			// 20: 24, then 28, then 32 + 4 would cross into the next cell, so it snaps to 32 and
			// stops; left at speed 4 from 20 reaches 16 and stops there.
			if (action < 0 || (action > 3)) {
				if ((velocityX == 0) && ((offsetX % 16) == 0)) {
				} else if (((offsetX + 16) / 16) != ((offsetX + velocityX + 16) / 16)) {
					offsetX = ((offsetX + (velocityX < 0 ? 0 : velocityX)) / 16) * 16;
					velocityX = 0;
				} else {
					offsetX += velocityX;
				}
				if ((velocityY == 0) && ((offsetY % 16) == 0)) {
				} else if (((offsetY + 16) / 16) != ((offsetY + velocityY + 16) / 16)) {
					offsetY = ((offsetY + (velocityY < 0 ? 0 : velocityY)) / 16) * 16;
					velocityY = 0;
				} else {
					offsetY += velocityY;
				}
			}
			// Coasting cannot wrap, so here the offsets are only held within 0 to 128.
			if (offsetX > 128) {
				offsetX = 128;
				velocityX = 0;
			}
			if (offsetX < 0) {
				offsetX = 0;
				velocityX = 0;
			}
			if (offsetY > 128) {
				offsetY = 128;
				velocityY = 0;
			}
			if (offsetY < 0) {
				offsetY = 0;
				velocityY = 0;
			}
			// Digits are only accepted once the cursor rests on a cell.
			if (velocityX == 0 && velocityY == 0) {
				cursorCol = offsetX / 16;
				cursorRow = offsetY / 16;
				// A digit is checked against the hints of the cell the cursor has come to rest on.
				if (cursorCol != prevCol || cursorRow != prevRow) {
					updateHints();
				}
				// Keys 10 to 18 enter digits 1 to 9; key 4 clears the cell in pen mode and is
				// otherwise dropped.
				if (action <= 9 || action >= 19) {
					if (action == 4) {
						if (penMode) {
							setDigit(cursorCol, cursorRow, (byte) 0);
							SudokuCanvas.clearPendingKey();
						} else {
							SudokuCanvas.clearPendingKey();
						}
					}
				} else {
					if (penMode) {
						setDigit(cursorCol, cursorRow, (byte) (action - 9));
						SudokuCanvas.clearPendingKey();
					} else {
						toggleNote(cursorCol, cursorRow, (byte) (action - 9));
						SudokuCanvas.clearPendingKey();
					}
				}
			}
			if (cursorCol != prevCol || cursorRow != prevRow) {
				// The six calls repaint every cell sharing a row, column or box with the old or
				// new cursor cell.
				redrawColumn(prevCol, prevRow);
				redrawRow(prevCol, prevRow);
				redrawBlock(prevCol, prevRow);
				redrawColumn(cursorCol, cursorRow);
				redrawRow(cursorCol, cursorRow);
				redrawBlock(cursorCol, cursorRow);
				updateHints();
			}
			prevCol = cursorCol;
			prevRow = cursorRow;
		}
	}

	/**
	 * givenHints mirrors hintValues but reads puzzleValues, so it records only the givens.
	 */
	public final void updateHints() {
		// -1 marks a digit absent from that unit.
		for (int j1 = 0; j1 < hintValues[0].length; j1++) {
			for (int j2 = 0; j2 < hintValues.length; j2++) {
				hintValues[j2][j1] = -1;
				givenHints[j2][j1] = -1;
			}
		}
		// Entries store a digit's position inside the unit. With the cursor at column 4, row 7,
		// the box starts at (3, 6) and position 5 is cell (5, 7); a 6 at column 2 of row 7 sets
		// hintValues[0][5] to 2.
		for (int j1 = 0; j1 < 9; j1++) {
			int i2;
			if ((i2 = getCell(j1, cursorRow)) > 0) {
				hintValues[0][i2 - 1] = (byte) j1;
			}
			if ((i2 = getCell(cursorCol, j1)) > 0) {
				hintValues[1][i2 - 1] = (byte) j1;
			}
			int j2 = cursorCol - cursorCol % 3, k2 = cursorRow - cursorRow % 3;
			if ((i2 = getCell(j2 + j1 % 3, k2 + j1 / 3)) > 0) {
				hintValues[2][i2 - 1] = (byte) j1;
			}
			if ((i2 = getGiven(j1, cursorRow)) > 0) {
				givenHints[0][i2 - 1] = (byte) j1;
			}
			if ((i2 = getGiven(cursorCol, j1)) > 0) {
				givenHints[1][i2 - 1] = (byte) j1;
			}
			if ((i2 = getGiven(j2 + j1 % 3, k2 + j1 / 3)) > 0) {
				givenHints[2][i2 - 1] = (byte) j1;
			}
		}
	}

	/**
	 * Checks the digit only against the givens of the cursor's row, column and box; a clash
	 * flashes those cells instead of changing the notes. Filled cells take no notes.
	 */
	public final void toggleNote(int col, int row, byte digit) {
		if (boardValues[col][row] != 0) {
			return;
		}
		int flag = 0;
		for (int i = 0; i < 3; i++) {
			hintCells[i][0] = -1;
			byte at;
			if ((at = givenHints[i][digit - 1]) >= 0) {
				animTimer = 6;
				hintCells[i][0] = i == 0 ? at : i == 1 ? col
						: col - col % 3 + at % 3;
				hintCells[i][1] = i == 0 ? row : i == 1 ? at : row - row
						% 3 + at / 3;
			}
		}
		if (animTimer == 6) {
			GameUtils.playMusic(3, 1);
			return;
		}
		// A note already present is removed; otherwise it fills the first empty slot, and with all
		// four slots full nothing changes.
		for (int i = 0; i < noteValues[col][row].length; i++) {
			if (noteValues[col][row][i] == digit) {
				noteValues[col][row][i] = 0;
				flag = 1;
				redrawCell(col, row);
				break;
			}
		}
		if (flag == 0) {
			for (int i = 0; i < noteValues[col][row].length; i++) {
				if (noteValues[col][row][i] == 0) {
					noteValues[col][row][i] = digit;
					redrawCell(col, row);
					break;
				}
			}
		}
		updateHints();
	}

	/**
	 * hintValues describes the cursor's row, column and box, so col and row must be the cursor
	 * cell for the conflict check to match.
	 */
	public final void setDigit(int col, int row, byte digit) {
		byte previous = boardValues[col][row];
		// Entering the digit a cell already holds clears it.
		if (boardValues[col][row] == digit) {
			digit = 0;
		}
		if (digit >= 1 && digit <= 9) {
			if (isFixed(col, row)) {
				return;
			}
			// The digit is shown at once; if it is rejected boardValues reverts below but the
			// screen keeps it until the flash ends and redrawCursor repaints the cell.
			boardValues[col][row] = digit;
			redrawCell(col, row);
			// Conflicts are checked against every digit on the board, not just the givens.
			for (int i = 0; i < 3; i++) {
				hintCells[i][0] = -1;
				byte at;
				if ((at = hintValues[i][digit - 1]) >= 0) {
					animTimer = 6;
					hintCells[i][0] = i == 0 ? at : i == 1 ? col
							: col - col % 3 + at % 3;
					hintCells[i][1] = i == 0 ? row : i == 1 ? at : row
							- row % 3 + at / 3;
				}
			}
			if (animTimer == 0) {
				GameUtils.playMusic(2, 1);
				for (int i = 0; i < noteValues[col][row].length; i++) {
					noteValues[col][row][i] = 0;
				}
				boardValues[col][row] = digit;
				redrawCell(col, row);
				checkSolved();
			} else {
				GameUtils.playMusic(3, 1);
				boardValues[col][row] = previous;
			}
			updateHints();
			// animTimer is still 0 here when accepted, so accepted entries switch to mode 3 and
			// rejected ones to mode 2.
			setReaction(animTimer != 6);
		} else if (digit == 0) {
			if (isFixed(col, row)) {
				return;
			}
			if (boardValues[col][row] == 0) {
				return;
			}
			boardValues[col][row] = 0;
			redrawCell(col, row);
			updateHints();
		}
	}

	/**
	 * Only tests that every cell is filled; digits are not compared with the solution.
	 */
	private void checkSolved() {
		for (int i1 = 0; i1 < boardValues.length; i1++) {
			for (int i2 = 0; i2 < boardValues[i1].length; i2++) {
				if (boardValues[i1][i2] == 0) {
					solved = false;
					return;
				}
			}
		}
		solved = true;
	}

	public final int getCell(int i1, int i2) {
		return boardValues[i1][i2];
	}

	public final int getGiven(int i1, int i2) {
		return puzzleValues[i1][i2];
	}

	public final boolean isFixed(int i1, int i2) {
		if (puzzleValues[i1][i2] != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * First replaces every filled cell that differs from the solution, then fills at most nine
	 * empty cells from it, scanning column by column, and finally rechecks solved.
	 */
	public final void clearWrongCells() {
		for (int i1 = 0; i1 < boardValues.length; i1++) {
			for (int i2 = 0; i2 < boardValues[i1].length; i2++) {
				if (boardValues[i1][i2] == 0
						|| boardValues[i1][i2] == solutionValues[i1][i2]) {
					continue;
				}
				boardValues[i1][i2] = solutionValues[i1][i2];
				for (int i3 = 0; i3 < noteValues[i1][i2].length; i3++) {
					noteValues[i1][i2][i3] = 0;
				}
				redrawCell(i1, i2);
			}
		}
		// Counts down the empty cells still allowed to be filled.
		int i1 = 9;
		for (int i2 = 0; i2 < boardValues.length; i2++) {
			for (int i3 = 0; i3 < boardValues[i2].length; i3++) {
				if (boardValues[i2][i3] != 0) {
					continue;
				}
				boardValues[i2][i3] = solutionValues[i2][i3];
				for (int i4 = 0; i4 < noteValues[i2][i3].length; i4++) {
					noteValues[i2][i3][i4] = 0;
				}
				redrawCell(i2, i3);
				if (--i1 > 0) {
					continue;
				}
				if (i1 <= 0) {
					break;
				}
			}

			if (i1 <= 0) {
				break;
			}
		}

		checkSolved();
	}

	public final void paintBuffer() {
		Graphics g = SudokuCanvas.graphics;
		g.setClip(0, 0, SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);
		g.drawImage(boardImage, 0, 0, 0);
	}

	/**
	 * The cursor frame follows the pixel offsets rather than the cell, so it slides between cells;
	 * the mode icon is cut from x 20 in pen mode and x 34 otherwise.
	 */
	public final void paint(Graphics g) {
		GameUtils.drawImageRegion(g, penImage, (5 + offsetX - 2) - 1,(5 + offsetY - 1) - 1, 0, 0, 20, 19, 0);
		GameUtils.drawImageRegion(g, penImage, (SudokuCanvas.screenWidth - 14 - 18) / 2,SudokuCanvas.screenHeight - 13 - 2, 20 + (penMode ? 0 : 1) * 14, 6, 14, 13, 0);
		GameUtils.drawImageRegion(g, penImage, (SudokuCanvas.screenWidth - 14 - 18) / 2 + 14 + 1,SudokuCanvas.screenHeight - 11 - 4, 48, 8, 15, 11, 0);
		if (SudokuCanvas.gameState == SudokuCanvas.STATE_PLAYING) {
			// Drawn only while gameState is STATE_PLAYING.
			NpcAnimation.drawNpcAt(150, 180);
		}
	}

	/**
	 * Arguments are column, row, digit (0 for none), fill colour and style; style picks the row of
	 * numbersImage, so digit 4 in style 1 is cut from (33, 11).
	 */
	private void paintCell(int i1, int i2, int i3, int i4, int i5) {
		if (i1 < 0 || i1 > 8 || i2 < 0 || i2 > 8 || i3 < 0 || i3 > 9) {
			return;
		}
		boardGraphics.setColor(i4);
		boardGraphics.setClip(5 + i1 * 16, 5 + i2 * 16, 15, 15);
		boardGraphics.fillRect(5 + i1 * 16, 5 + i2 * 16, 15, 15);
		if (i3 != 0) {
			GameUtils.drawImageRegion(boardGraphics, numbersImage,
							5 + i1 * 16 + 2,	5 + i2 * 16	 + 2, (i3 - 1) * 11, i5 * 11, 11, 11, 0);
		}
		// Slots 0 and 1 sit on the top edge, 2 and 3 eight pixels lower; odd slots are shifted
		// nine pixels right.
		for (int i6 = 0; i6 < 4; i6++) {
			byte byte0;
			if ((byte0 = noteValues[i1][i2][i6]) != 0) {
				GameUtils.drawImageRegion(boardGraphics, SudokuCanvas.noteDigitsImage,
								5 + i1 * 16 + (i6 % 2 == 0 ? 0 : 9),
								5 + i2 * 16 + (i6 < 2 ? 0 : 8),
								(byte0 - 1) * 6, 16, 6, 7, 0);
			}
		}
	}

	private void drawCell(int i1, int i2, int i3) {
		if (i1 < 0 || i1 > 8 || i2 < 0 || i2 > 8) {
			return;
		}
		int color = pickColor(i1, i2);
		int n = getCell(i1, i2);
		paintCell(i1, i2, n, color, i3);
	}

	private void redrawCell(int i1, int i2) {
		int i3 = 0;
		// Givens use style 0 and player digits style 1.
		if (!isFixed(i1, i2)) {
			i3 = 1;
		}
		drawCell(i1, i2, i3);
	}

	private void redrawCursor() {
		redrawCell(cursorCol, cursorRow);
	}

	/**
	 * Repaints all nine columns of the given row.
	 */
	private void redrawColumn(int col, int row) {
		if (col < 0 || col > 8 || row < 0 || row > 8) {
			return;
		}
		for (int i2 = 0; i2 < 9; i2++) {
			redrawCell(i2, row);
		}
	}

	/**
	 * Repaints all nine rows of the given column.
	 */
	private void redrawRow(int col, int row) {
		if (col < 0 || col > 8 || row < 0 || row > 8) {
			return;
		}
		for (int i2 = 0; i2 < 9; i2++) {
			redrawCell(col, i2);
		}
	}

	private void redrawBlock(int col, int row) {
		int blockX = col - col % 3;
		int blockY = row - row % 3;
		if (blockX < 0 || blockX > 8 || blockY < 0 || blockY > 8) {
			return;
		}
		for (int i4 = 0; i4 < 9; i4++) {
			int cx = blockX + i4 % 3;
			int cy = blockY + i4 / 3;
			redrawCell(cx, cy);
		}
	}

	/**
	 * Alternates colours by 3x3 box: column 4, row 1 gives colorDark, column 4, row 4 gives
	 * colorLight.
	 */
	private static int pickColor(int col, int row) {
		return (((col % 6) > 2 ^ (row % 6) > 2) ? colorDark : colorLight);
	}

	public final void releaseImages() {
		boardImage = null;
		numbersImage = null;
		crossImage = null;
		penImage = null;
	}

	public final void setMode(int mode) {
		currentMode = mode;
		// Chooses a random entry from that mode's row of moodNpcs and restarts it at frame 0.
		NpcAnimation.setNpcType(moodNpcs[currentMode]	[GameUtils.randomInt(moodNpcs[currentMode].length)], 0);
		NpcAnimation.setFrame(0);
	}

	public final void setReaction(boolean accepted) {
		setMode(accepted ? 3 : 2);
		modeTimer = 0;
	}

	/**
	 * When the current animation ends it loops if already in its target mode, otherwise it
	 * switches: to mode 1 once more than 150 ticks have passed since the last reaction, else back
	 * to mode 0.
	 */
	public final void updateMode() {
		NpcAnimation.advanceFrame(1);
		modeTimer++;
		if (NpcAnimation.isAtEnd(0)) {
			if (modeTimer > 150) {
				if (currentMode != 1) {
					setMode(1);
				} else {
					NpcAnimation.setFrame(0);
				}
			} else if (currentMode != 0) {
				setMode(0);
			} else {
				NpcAnimation.setFrame(0);
			}
		}
	}
}
