/*
 * Walks the main menu's screens in one session, in name order, each test starting on the main menu
 * where the last one left it. Reflection reads private canvas fields for the cursor, scroll offset
 * and shown items, so checks can follow keys frame by frame. Quitting ends the midlet, so it must
 * run last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's screens, walked in order; quitting comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

	/**
	 * Reads the canvas's static menuItems; on the sound switch it holds the one label shown, 12
	 * while sound is off and 11 while on.
	 */
	static int[] items() throws Exception {
		return (int[]) Phone.field(SudokuCanvas.class, "menuItems");
	}

	@Test
	public void a_theSoundSwitchTogglesAndAppliesOnlyOnFire() throws Exception {
		Phone.toMainMenu();
		Phone.choose(6);
		Phone.waitState(SudokuCanvas.STATE_SOUND_SWITCH);
		assertArrayEquals(new int[] { 12 }, items());
		// Left flips the shown label, but leaving with right soft applies nothing, so sound stays
		// off as the prompt left it and the cursor stays on entry 6.
		Phone.press(Phone.LEFT);
		assertArrayEquals(new int[] { 11 }, items());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
		assertFalse(GameUtils.soundEnabled);
		assertEquals(6, Phone.cursor());
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_SOUND_SWITCH);
		// Right flips the label to 11; fire applies it, turning sound on.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
		assertTrue(GameUtils.soundEnabled);
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_SOUND_SWITCH);
		assertArrayEquals(new int[] { 11 }, items());
		// From 11, left flips back to 12 and fire turns sound off again, leaving later tests
		// silent.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
		assertFalse(GameUtils.soundEnabled);
	}

	@Test
	public void b_helpPagesScrollToTheirLastLineAndGoBackToTheListAndTheMenu() throws Exception {
		Phone.choose(7);
		Phone.waitState(SudokuCanvas.STATE_HELP_MENU);
		Phone.choose(4);
		Phone.waitState(SudokuCanvas.STATE_HELP_PAGE_E);
		assertTrue(SudokuCanvas.lines[0].startsWith("《关于》"));
		int rows = (Integer) Phone.field(MainMidlet.canvas, "visibleRows");
		assertTrue(SudokuCanvas.lines.length > rows);
		// One down press per line is more than enough; the offset stops at lines.length - rows,
		// the last full screen, so 20 lines in 8 rows stop at 12.
		for (int i = 0; i < SudokuCanvas.lines.length; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(SudokuCanvas.lines.length - rows, Phone.field(MainMidlet.canvas, "scrollOffset"));
		Phone.press(Phone.UP);
		assertTrue((Integer) Phone.field(MainMidlet.canvas, "scrollOffset") < SudokuCanvas.lines.length - rows);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_HELP_MENU);
		// Back keeps the cursor on the entry that was left: 4 in the help list, then 7 in the main
		// menu.
		assertEquals(4, Phone.cursor());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
		assertEquals(7, Phone.cursor());
	}

	@Test
	public void c_myScoreShowsTheRankOfTheScoreAndGoesBack() throws Exception {
		Phone.choose(3);
		Phone.waitState(SudokuCanvas.STATE_MY_SCORE);
		assertNotNull(SudokuCanvas.nameImage);
		assertEquals(MainMidlet.canvas.rankForScore(SudokuCanvas.playerScore), SudokuCanvas.playerRank);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
	}

	@Test
	public void d_theRankForAScore() throws Exception {
		// Bounds as asserted: below 300 is rank 0, 300 is rank 1, 59999 is rank 26, and from 60000
		// upward the rank stays 27.
		assertEquals(0, MainMidlet.canvas.rankForScore(299));
		assertEquals(1, MainMidlet.canvas.rankForScore(300));
		assertEquals(26, MainMidlet.canvas.rankForScore(59999));
		assertEquals(27, MainMidlet.canvas.rankForScore(60000));
		assertEquals(27, MainMidlet.canvas.rankForScore(90000));
	}

	@Test
	public void e_moreGamesHandsTheSiteToThePhone() throws Exception {
		// The link request is seen only as printed text, so System.out goes to a buffer; finally
		// restores it even when the wait times out.
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true));
		try {
			Phone.choose(5);
			Phone.waitFor(() -> shown.toString().contains("following URL: " + GameConfig.siteUrl));
		} finally {
			System.setOut(out);
		}
		assertEquals(SudokuCanvas.STATE_MAIN_MENU, SudokuCanvas.gameState);
	}

	@Test
	public void f_quitEndsTheMidlet() throws Exception {
		// keyPressed is called directly, since press would go on waiting for later frames; the
		// wait ends once MainMidlet.instance is null.
		Phone.pointAt(8);
		MainMidlet.canvas.keyPressed(Phone.FIRE);
		Phone.waitFor(() -> MainMidlet.instance == null);
	}
}
