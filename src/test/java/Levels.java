import java.nio.file.Files;
import java.nio.file.Paths;

/** Reads the shipped level files: a level is 81 givens (0 for empty), then the 81-cell solution. */
public class Levels {
	public static byte[] level(int pack, int level) throws Exception {
		byte[] all = Files.readAllBytes(Paths.get("src/main/resources/data/mapData" + pack + ".dat"));
		byte[] out = new byte[162];
		System.arraycopy(all, level * 162, out, 0, 162);
		return out;
	}

	/** Digits 1-9 that the givens leave open at a cell, as a bit set. */
	public static int allowed(byte[][] givens, int col, int row) {
		int open = 0x3FE;
		for (int i = 0; i < 9; i++) {
			open &= ~(1 << givens[i][row]) & ~(1 << givens[col][i])
					& ~(1 << givens[col - col % 3 + i % 3][row - row % 3 + i / 3]);
		}
		return open;
	}
}
