/*
 * Provides static helpers for a MIDP game: drawing images, image regions, sprite frames, digit
 * strings and text onto the shared SudokuCanvas graphics, reading length-prefixed short data and
 * nibbles from jar resources, keeping int arrays in RMS record stores, and playing MIDI through
 * one shared Player. Region, number and sprite drawing all end in drawImageTransformed, which
 * resets the clip to the full screen before each draw. Each record store is used as a single
 * record, id 1, that saveScores writes and loadScores reads back. The one static instance loads
 * resources through its class and, as the player's listener, keeps playing and loopCount up to
 * date.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class GameUtils implements PlayerListener {



	/**
	 * Created in the static initializer; used by getResourceAsStream and registered as the Player
	 * listener by playMusic.
	 */
	private static GameUtils instance = null;
	
	/**
	 * Id of the last tune passed to playMusic; -1 means none yet, so the first call always builds
	 * a player.
	 */
	private static int currentSoundId = -1;
	/**
	 * Read by playerUpdate at end of media: above 1 replays and counts down, below 0 replays
	 * forever, 0 or 1 lets playback end.
	 */
	private static int loopCount = 1;
	public static Player player = null;
	public static boolean playing = false;
	private static Random random = new Random();
	 /**
	  * Transform codes this class accepts; drawImageTransformed maps each one to a Sprite
	  * transform, not always the one with the same name.
	  */
	 public static final int TRANS_ROT90 = 5;
	 public static final int TRANS_MIRROR_V = 4;
	 public static final int TRANS_NONE = 0;
	 public static final int TRANS_ROT180 = 2;
	 public static final int TRANS_MIRROR_H = 1;
	 public static final int TRANS_ROT270 = 3;
	/**
	 * left-top is
	 * <code>Graphics.LEFT | Graphics.TOP (=20)</code>
	 */
	 private static final int ANCHOR_CENTER = 2;
	 private static final int ANCHOR_LEFT = 1;
	 private static final int ANCHOR_RIGHT = 3;
	  private static final int ANCHOR_BOTTOM = 6;
	 private static final int ANCHOR_TOP = 5;

	 /** Flag to indicate whether the game will play sound */
	public static boolean soundEnabled = true;
	
	static {
		instance = new GameUtils();
	}

	// ////////////////////////////////////
	// graphic utils begin...............................
	public static Image loadImage(String fileName) {
		Image img = null;
		try {
			// The name is appended straight after "/images", so callers pass a leading slash; any
			// load failure leaves null, which the drawing helpers skip.
			img = Image.createImage(new StringBuffer().append("/images").append(fileName).toString());
		} catch (Exception e) {
		}
		return img;
	}

	/**
	 * 
	 * @param img
	 * @param x
	 * @param y
	 * @param trans
	 *            :变换方式，取值见 TRANS_* 常量
	 */
	public static void drawImageAt(Image img, int x, int y, int trans) {
		// Draws the whole image, from source origin 0,0, at x,y.
		drawImageTransformed(SudokuCanvas.graphics, img, x, y, 0, 0, img.getWidth(), img.getHeight(), trans,
				SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);
	}

	public static void drawImageRegion(Graphics g, Image img, int x, int y, int _x, int _y, int _w, int _h, int trans) {
		drawImageTransformed(g, img, x, y, _x, _y, _w, _h, trans, SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);

	}

	public static void drawImageTransformed(Graphics g, Image img, int x, int y, int _x, int _y, int _w, int _h, int trans, int screenWidth, int screenHeight) { try{
		if (img == null)
			return;

		// The clip is widened to the full screen first, so a clip left by drawText or
		// drawImageFrame does not cut this draw.
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (trans) {
		case TRANS_NONE:
			// With no transform the full image is drawn shifted by -_x,-_y and clipped to the
			// target box; for example _x=16, _w=8 at x=100 draws the image at 84 and shows only
			// columns 16 to 23.
			g.clipRect(x, y, _w, _h);
			g.drawImage(img, x - _x, y - _y, 0);
			break;
		case TRANS_MIRROR_H:
			// TRANS_MIRROR_H is drawn with Sprite.TRANS_ROT270, and the following cases likewise
			// map to the Sprite values written in each branch.
			g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_ROT270, x, y, 0);
			break;
		case TRANS_ROT180:
			g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_ROT180, x, y, 0);
			break;
		case TRANS_ROT270:
			g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_ROT90, x, y, 0);
			break;
		case TRANS_MIRROR_V:
			g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_MIRROR, x, y, 0);
			break;
		case TRANS_ROT90:
		case 10:
			g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
			break;
		// Unknown codes draw nothing.
		default:
			break;
		}
	}catch(Exception e){
		// Failures such as a region outside the image are logged with all coordinates and the
		// frame is skipped.
		e.printStackTrace();
		System.out.println(e.getMessage());
		System.out.println("draw excetion****    x:"+x +",y:"+y+",_x:"+_x+",_y:"+_y+",_w:"+_w+",_h:"+_h);
	} }

	/**
	 * draw a frame of sprite animation
	 * @param img
	 * @param x
	 * @param y
	 * @param frmIdx
	 * @param anchor
	 */
	public static void drawImageFrame(Image img, int x, int y, int frmIdx, int anchor) {
		if (img == null)
			return;

		Graphics graphics = SudokuCanvas.graphics;

		int xoff = 0;
		int yoff = 0;
		short xRef = 0;
		short yRef = 0;
		int width = 0;
		int height = 0;
		// Frames in range take reference point and size from their GameConfig.commandRects row;
		// otherwise the whole image is drawn with no reference offset.
		if (frmIdx >= 0 && frmIdx < GameConfig.commandRects.length) {
			xRef = GameConfig.commandRects[frmIdx][0]; 
			yRef = GameConfig.commandRects[frmIdx][1];
			width = GameConfig.commandRects[frmIdx][2];
			height = GameConfig.commandRects[frmIdx][3];
		} else {
			xRef = 0;
			yRef = 0;
			width = img.getWidth();
			height = img.getHeight();
		}

		// The anchor moves the box's top-left: with HCENTER|BOTTOM, width 40, height 20 at 100,50,
		// the clip becomes 80,30,40,20.
		if ((anchor & Graphics.LEFT) != 0) {
			xoff = 0;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			xoff = -width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			xoff = -width;
		}

		if ((anchor & Graphics.TOP) != 0) {
			yoff = 0;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			yoff = -height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			yoff = -height;
		}
		graphics.setClip(x + xoff, y + yoff, width, height);
		// The image is shifted by -xRef,-yRef so that image point xRef,yRef lands at the clip's
		// top-left; the clip is then restored to the full screen.
		graphics.drawImage(img, x - xRef + xoff, y - yRef + yoff, 0);
		graphics.setClip(0, 0, SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);
	}

	public static void drawSpriteFrames(Image images,short[][][][] spriteTable, short[][] framesPack, int pose,int dir, int fmIdx, int px, int py) {
		// Only pose is range-checked; dir must be valid for that pose and each frame must hold
		// elements, else the array access throws.
		if (pose < 0 || pose >= spriteTable.length ){
			return; }

		//此处存在错误如果spriteTable 长度不够，注意
		if (fmIdx >= spriteTable[pose][dir].length)
			fmIdx = spriteTable[pose][dir].length - 1;
		else if (fmIdx < 0)
			fmIdx = 0;

		Graphics g = SudokuCanvas.graphics;

		int x, y;
		int i;
		short ox, oy, w, h;
		short elemIdx;
		short imgSetIdx;
		Image _imageSet;

		// A frame is a flat list of triples: element index into framesPack, then x and y offsets
		// of the element's centre from px,py.
		int elemCount = spriteTable[pose][dir][fmIdx].length / 3;
		for (i = 0; i < elemCount; i++) {
			elemIdx = spriteTable[pose][dir][fmIdx][i * 3];

			// A framesPack row holds image set index, source x, y, width, height and an optional
			// sixth transform code.
			ox = framesPack[elemIdx][1];
			oy = framesPack[elemIdx][2];
			w = framesPack[elemIdx][3];
			h = framesPack[elemIdx][4];

			x = px + spriteTable[pose][dir][fmIdx][i * 3 + 1] - w / 2;
			y = py + spriteTable[pose][dir][fmIdx][i * 3 + 2] - h / 2;

			imgSetIdx = framesPack[elemIdx][0];
			// A non-null images argument is used for every element, ignoring the row's image set
			// index.
			_imageSet = images!=null? images : SudokuCanvas.npcImages[imgSetIdx];

			// Elements wholly off screen are skipped.
			if ((!(x + w < 0 || x > SudokuCanvas.screenWidth)) && !(y + h < 0 || y > SudokuCanvas.screenHeight)) {

				if (framesPack[elemIdx].length <= 5) {
					drawImageRegion(g, _imageSet, x, y, ox, oy, w, h, TRANS_NONE);
				} else {
					drawImageRegion(g, _imageSet, x, y, ox, oy, w, h, framesPack[elemIdx][5]);
				}
			}
		}
	}	

	public static void drawNumber(Image img, int num, int x, int y, int _x, int _y, int _w, int _h, int bits) {
		drawDigits(img, num, x, y, _x, _y, _w, _h, bits, 0);
	}
	
	/**
	 * Shared between calls and reallocated only when the digit count changes.
	 */
	static int[] digitBuffer = null;
	public static void drawDigits(Image img, int num, int x, int y, int _x, int _y, int _w, int _h, int bits, int distance) {
		int digits = 1;
		// Counts decimal digits: 0 to 9 give 1, 10 to 99 give 2, and so on.
		for (int divisor = 10; num / divisor >= 1; divisor *= 10) {
			digits++;
		}

		// bits 为最少显示位数，不足时前面补0
		if (digits < bits) {
			digits = bits;
		}

		if ((digitBuffer == null) || (digits != digitBuffer.length)) {
			digitBuffer = new int[digits];
		}

		// Fills right to left; num=7 with bits=3 gives 0,0,7, and when bits exceeds the digit
		// count the extra places become leading zeros.
		for (int i = 0; i < digitBuffer.length; i++) {
			digitBuffer[digitBuffer.length - i - 1] = num % 10;
			num /= 10;
		}

		for (int i = 0; i < digitBuffer.length; i++) {
			// Each digit picks a cell at _x + digit*_w in a strip of glyphs 0 to 9 of width _w;
			// cells sit _w + distance apart on screen.
			drawImageRegion(SudokuCanvas.graphics, img, x + i * (_w + distance), y, _x + digitBuffer[i] * _w, _y, _w, _h,
					TRANS_NONE);
		}
	}

	// /////end 图像绘制功能

	/**
	 * 绘制文本
	 */
	public static void drawText(String s, int x, int y, int color, int anchor) {
		Graphics g = SudokuCanvas.graphics;
		g.setFont(SudokuCanvas.smallFont);
		g.setColor(color);

		int xoff = 0;
		int yoff = 0;
		int width =  SudokuCanvas.smallFont.stringWidth(s);
		int height = SudokuCanvas.smallFont.getHeight();

		// 因为左上是0，0点，所以对齐方式xoff,yoff的对应左上
		// 放在左边，右边则是对应的另一边，所以调整需要减去宽度或者高度
		if ((anchor & Graphics.LEFT) != 0) {
			xoff = 0;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			xoff = -width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			xoff = -width;
		}

		if ((anchor & Graphics.TOP) != 0) {
			yoff = 0;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			yoff = -height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			yoff = -height;
		}
		// The clip is left at the text box after return.
		g.setClip(x + xoff, y + yoff, width, height);
		g.drawString(s, x + xoff, y + yoff, 0);
	}
	
	static final char SEPARATOR = '|';
	static String[] lines = null;
	
	static Vector lineBuffer = null;

	/**
	 * Breaks text into lines: a '|' always ends a line and is dropped, and a character that would
	 * push the running width past width starts the next line.
	 */
	static String[] wrapText(String text, int width) {
		int len = text.length();

		int mark = 0;
		int x = 0;
		int ch;
		int i = 0;
		if (lineBuffer == null) {
			lineBuffer = new Vector();
		}
		lineBuffer.removeAllElements(); // clear the last lines
		while (true) {
			if (i >= len) {
				break;
			}

			ch = text.charAt(i);
			x += SudokuCanvas.smallFont.charWidth((char)ch);

			if (ch == SEPARATOR) {
				lineBuffer.addElement(text.substring(mark, i));
				x = 0;
				mark = ++i;
			} else if (x > width) {
				lineBuffer.addElement(text.substring(mark, i));
				x = SudokuCanvas.smallFont.charWidth((char)ch);
				mark = i++;
			} else {
				i++;
			}
		}

		// The tail after the last break is always added, so empty text yields one empty line and a
		// trailing '|' yields a final empty line.
		lineBuffer.addElement(text.substring(mark, i));
		lines = new String[lineBuffer.size()];

		for (i = 0; i < lines.length; i++) {
			lines[i] = (String) lineBuffer.elementAt(i);
		}

		lineBuffer.removeAllElements();
		// The buffer is dropped after each call and rebuilt on the next; the result is also kept
		// in the static lines field.
		lineBuffer = null;
		System.gc();
		return lines;
	}

	/**
	 * 产生一个0到cap的伪随机数
	 */
	public static int randomInt(int cap) {
		// cap must be positive; zero makes the modulo throw ArithmeticException.
		return Math.abs(random.nextInt()) % cap;
	}

	// /////////////////////////////////////////////begin 数据存储功能..........................................
	
	/**
	 * 载入玩家积分
	 */
	public static int[] loadScores(String STORE_NAME) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, false);
			byte[] scores = null;
			// Scores live in record 1 as consecutive 4-byte big-endian ints, the layout saveScores
			// writes.
			scores = store.getRecord(1);
			int[] scores1 = new int[scores.length / 4];

			for (int i = 0; i < scores1.length; ++i) {
				// The masks strip sign extension from each shifted byte; bytes 0,0,1,2 give 256 +
				// 2 = 258.
				scores1[i] = (~0 & (scores[i * 4 + 0] << 24)) + (0xffffff & (scores[i * 4 + 1] << 16))
						+ (0xffff & (scores[i * 4 + 2] << 8)) + (0xff & scores[i * 4 + 3]);
			}

			store.closeRecordStore();
			return scores1;
		} catch (Exception e) {
			// A missing store or record returns null; if opening failed, store is null and the
			// close attempt fails silently.
			try { store.closeRecordStore(); } catch (Exception e1) { }
			return null;
		}
	}
	
	public static short[] loadShortArrayResource(short[] array, String fileName) {
		short[] result = null;
		try {
			DataInputStream ins = new DataInputStream(instance.getClass().getResourceAsStream(fileName));
			// The array argument is not read; a new array is built from the stream, and any
			// failure returns null.
			result = readShortArray(result, ins);
			ins.close();
		} catch (Exception e) {

		}		
		return result;
	}

	public static short[][] loadShortMatrixResource(short[][] matrix, String fileName) {
		short[][] result = null;
		try {
			DataInputStream ins = new DataInputStream(instance.getClass().getResourceAsStream(fileName));
			
			result = readShortMatrix(result, ins);

			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static short[][][][] loadSpriteTableResource(short[][][][] bigTable, String fileName) {
		short[][][][] result = null;
		try {
			DataInputStream ins = new DataInputStream(instance.getClass().getResourceAsStream(fileName));
			
			result = readSpriteTable4( result,  ins);
			
			ins.close();
		} catch (Exception e) {

		}
		return result;
	}
	
	public static boolean hasRecordStore(String STORE_NAME){
		RecordStore rs = null;
		int num=0;
		try {
			rs = RecordStore.openRecordStore(STORE_NAME, false);
			// Opened without create, so a missing store throws and leaves num at 0; a store with
			// no records also counts as absent.
			num=rs.getNumRecords();
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		if(num==0){
			return false;
		}
		else {
			return true;
		}
	}
	public static Player createPlayer(String fileName) {
		Player player = null;
		try {
			// The stream is kept in midiStream; any failure returns null.
			midiStream = instance.getClass().getResourceAsStream(fileName);
			player = Manager.createPlayer(midiStream, "audio/midi");
		} catch (Exception e) {

		} 
		return player;
	}

	static InputStream midiStream = null;
	
	public void playerUpdate(Player source, String evt, Object eventData) {
		if (evt.equals(PlayerListener.END_OF_MEDIA)) {
			playing = false;

			try {
				if (loopCount > 1) {
					// Each end of media with loopCount 3 replays once and counts down, so the tune
					// plays three times in all.
					player.setMediaTime(0);
					source.start();
					loopCount--;
				} else if (loopCount < 0) {
					source.setMediaTime(0);
					source.start();
				}
			} catch (Exception e) {

			}
		} else if (evt.equals(PlayerListener.STARTED)) {
			playing = true;
		} else if (evt.equals(PlayerListener.STOPPED)) {
			playing = false;
		}
	}

	/**
	 * 初始化存档：不存在的记录存储以默认数据创建
	 */
	public static void initStorage() {
		int[] levelInfo_ppss = new int[4];
		// Only missing or empty stores are seeded: level info gets four zero ints, unlocked levels
		// gets a copy of SudokuCanvas.levelBonusSteps.
		if(!GameUtils.hasRecordStore(GameUtils.LEVEL_INFO_STORE)){
			saveScores(GameUtils.LEVEL_INFO_STORE, levelInfo_ppss);
		}	
		if(!GameUtils.hasRecordStore(GameUtils.UNLOCKED_LEVELS_STORE)){
			GameUtils.saveScores(GameUtils.UNLOCKED_LEVELS_STORE, SudokuCanvas.levelBonusSteps);
		}	
	}
	
	public static final String LEVEL_INFO_STORE = "shudu_levelInfor";
	public static final String LAST_PROCESS_STORE = "shudu_lastProcess";
	public static final String PLAYER_SCORE_STORE = "shudu_playerSocre";
	public static final String	UNLOCKED_LEVELS_STORE = "shudu_unLockedLevels";
	/**
	 * Reads len 4-bit values starting at nibble index start, high nibble of each byte first.
	 */
	public static byte[] loadNibbles(String fileName, int start, int len) {
		DataInputStream ins = null;
		byte[] datas = null;
		
		try {
			ins = new DataInputStream(instance.getClass().getResourceAsStream(fileName));
			// Skips the whole bytes before start; an odd start begins in the low half of the next
			// byte.
			ins.skip(start / 2);

			if (len <= 0) {
				return null;
			}
                   
			int shift = start % 2;
			// Bytes needed to cover the nibbles; start=3, len=4 skips 1 byte, sets shift to 1 and
			// reads 3 bytes.
			byte[] all_datas = new byte[(len + 1 + shift) / 2];

			ins.readFully(all_datas);
			
			datas = new byte[len];
			for (int i = 0; i < datas.length; i++) {
				// When i%2 equals shift the high nibble is taken, otherwise the low one; in the
				// example above i=0 takes the low nibble of the first byte read, which is nibble
				// 3.
				if (i % 2 == shift) {
					datas[i] = (byte) (all_datas[((i + shift) / 2)] >> 4 & 0xf);
				} else {
					datas[i] = (byte) (all_datas[((i + shift) / 2)] & 0xf);
				}
			}
		} catch (Exception e) {

		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
				ins = null;
				System.gc();
			} catch (Exception e) {

			}
		}

		return datas;
	}
	
	private static short[][][][] readSpriteTable4(short[][][][] bigTable, DataInputStream ins ) {
		try {
			// A sprite table is stored as a short count, then that many level-3 tables, each a
			// count followed by that many matrices.
			bigTable = new short[ins.readShort()][][][] ;
			for (int i = 0; i < bigTable.length; i++) {
				bigTable[i] = readSpriteTable3(bigTable[i], ins);
			}
		} catch (Exception e) {
			
		}
		return bigTable;
		
	}
	 
	private static short[][][] readSpriteTable3(short[][][] bigTable, DataInputStream ins ) {
		try {
			bigTable = new short[ins.readShort()][][] ;
			for (int i = 0; i < bigTable.length; i++) {
				bigTable[i] = readShortMatrix(bigTable[i], ins);
			}
		} catch (Exception e) {
			
		}
		return bigTable;
	}
	
	private static short[] readShortArray(short[] array, DataInputStream ins ) {
		try {
			// Arrays are stored as a short length followed by that many big-endian shorts.
			array = new short[ins.readShort()] ;
			for (int i = 0; i < array.length; i++) {
				array[i] = ins.readShort();
			}
		} catch (Exception e) {
			
		}
		return array;
		
	}
	
	
	public static short[][] readShortMatrix(short[][] matrix, DataInputStream ins ) {
		try {
			// A matrix is a short row count followed by that many length-prefixed arrays.
			matrix = new short[ins.readShort()][] ;
			for (int i = 0; i < matrix.length; i++) {
				matrix[i] = readShortArray(matrix[i], ins);
			}
		} catch (Exception e) {
			
		}
		return matrix;
	}
	// //////////////////////////////////////////////////

	/**
	 * 将整型数组写入记录存储的第一条记录
	 */
	public static void saveScores(String STORE_NAME, int scores[]) {
		RecordStore store = null;
		try {
			// Checked before opening with create, since that open would make the store exist.
			boolean alreadyExists = hasRecordStore(STORE_NAME);
			store = RecordStore.openRecordStore(STORE_NAME, true);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);

			for (int i = 0; i < scores.length; ++i) {
				output.writeInt(scores[i]);
			}

			byte[] record1 = bytes.toByteArray();

			if (!alreadyExists) {
				// A new or empty store gets the data by addRecord, which in a new store takes id
				// 1; a store with records has record 1 replaced.
				store.addRecord(record1, 0, record1.length);
			} else {
				store.setRecord(1, record1, 0, record1.length);
			}
			
			store.closeRecordStore();
		} catch (Exception e) {
			// Failures are ignored, so a score may silently not be saved.
			try { store.closeRecordStore(); } catch (Exception e1) { }
		}
	}	

	// //////////////////////////////////////////////////////end 数据存储功能
	// ////////////////////////////////////////////////////////////////////begin
	// 音频编辑功能

	public static void playMusic(int mediaId, int loopCount_t) {
		// With sound off nothing changes, including the current player.
		if(!soundEnabled) return;
		
		// The same id with a live player reuses it and just restarts it; otherwise the previous
		// player is stopped and closed before a new one is made.
		if (currentSoundId == mediaId && player!=null) {
		}else{
			// A different id, or no player, closes the old player before loading "/sound/<id>.mid"
			// from the jar.
			stopMusic();//关闭前一个音乐，再打开新的音乐
			player = createPlayer("/sound/" + mediaId + ".mid");
		}

		currentSoundId = mediaId;
		// Stored for playerUpdate before start, so the loop count applies to this playback.
		loopCount = loopCount_t;
		
		try {
			player.addPlayerListener(instance);
			player.realize();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void stopMusic(){
	
		try {
			// A started player is stopped; any player is then closed and released.
			if(player != null){
				if(player.getState() == Player.STARTED)
					player.stop();

		        player.close();
		        
		        player = null;
				System.gc();
				// After close and release the thread waits 40 ms before returning.
				Thread.sleep(40);
			}
		} catch (Exception e) {

		}
	}
	
	// ////////////////////////////////////////////end 音频编辑功能
	// ////////////////////////////////////////////////////////////////////
}
