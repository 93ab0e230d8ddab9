/*
 * Checks all four packs, levels 0 to 250 each: every solution is a full grid, every given matches
 * its solution digit, and each pack's most givens stay below the previous pack's fewest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelFilesTest {
	@Test
	public void everyLevelIsAValidGridWithItsGivensAndHarderPacksGiveLess() throws Exception {
		int fewestBefore = 81;
		for (int pack = 0; pack < 4; pack++) {
			int most = 0, fewest = 81;
			for (int level = 0; level <= 250; level++) {
				byte[] data = Levels.level(pack, level);
				int givens = 0;
				for (int i = 0; i < 9; i++) {
					int row = 0, col = 0, box = 0;
					for (int j = 0; j < 9; j++) {
						// Digits 1-9 set bits 1-9, giving 0x3FE; a repeat leaves a bit unset and a
						// 0 sets bit 0, so either breaks the equality.
						row |= 1 << data[81 + i * 9 + j];
						col |= 1 << data[81 + j * 9 + i];
						box |= 1 << data[81 + (i / 3 * 3 + j / 3) * 9 + i % 3 * 3 + j % 3];
					}
					assertEquals("pack " + pack + " level " + level, 0x3FE, row & col & box);
				}
				for (int k = 0; k < 81; k++) {
					if (data[k] != 0) {
						assertEquals("pack " + pack + " level " + level, data[81 + k], data[k]);
						givens++;
					}
				}
				most = Math.max(most, givens);
				fewest = Math.min(fewest, givens);
			}
			assertTrue("pack " + pack, most < fewestBefore);
			fewestBefore = fewest;
		}
	}
}
