/*
 * Static helpers for the game: loading class-path resources and nested short tables, MIDI
 * playback, saving int arrays in record stores, text wrapping, and drawing image regions, sprites,
 * anchored text and digit strips. One instance, created in the static initializer, serves as the
 * PlayerListener and as the class used by getResourceAsStream. Sound state is kept in static
 * fields: playSound replaces the Player only when the label changes, and playerUpdate reads the
 * repeat count to replay the tune. The drawing helpers read the graphics, screen size, fonts and
 * images from SudokuCanvas statics, so that canvas must be set up before they are called.
 */
import java.io.ByteArrayOutputStream;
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

public final class GameUtil implements PlayerListener {
   
	public static boolean soundEnabled=true;
	//声音
	public static Player player=null;
	/**
	 * Repeat count set by playSound and consumed by playerUpdate: above 1 replays and counts down,
	 * negative loops without end, 0 or 1 plays once.
	 */
	private static int li= 1;
	/**
	 * Label last passed to playSound; starts at -1 so no label matches before the first call.
	 */
	private static int si = -1;
    public static InputStream iStream=null;
	private static GameUtil instance=null;
	/**
	 * Scratch vector reused by splitText; it is emptied at the start of each call.
	 */
	public static Vector dV=null;
	/**
	 * Digit buffer reused by drawNumber, reallocated only when the digit count changes.
	 */
	public static int[] ts1 = null;
	//随机数
	private static Random random = new Random();
	static{instance = new GameUtil();}

	/**
	 * Reads a resource from offset onward: with length <= 0 it copies to end of stream in 128-byte
	 * chunks, otherwise readFully takes exactly length bytes and throws if the resource ends
	 * first. Errors are printed and swallowed, so a null result must be expected.
	 */
	public final static byte[] readResourceBytes(String resource, int offset, int length) {
		byte[] retBuffer = null;
		java.io.DataInputStream is = null;
		System.out.println(Runtime.getRuntime().freeMemory()+
				"A");
		try {
			try {
				// Collects garbage three times before opening the stream, so heap is freed ahead
				// of the buffer allocation.
				for(int i=0;i<3;i++){
					System.gc();
					Thread.sleep(10);
					System.out.println(Runtime.getRuntime().freeMemory()+
							"A"+i);
				}
				is = new java.io.DataInputStream(instance.getClass()
						.getResourceAsStream(resource));
				System.out.println(Runtime.getRuntime().freeMemory()+
						"A-1");
				is.skip(offset);
				System.out.println(Runtime.getRuntime().freeMemory()+
				"A-2");
				if (length <= 0) {
					java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
					int ch;
					byte[] buffer = new byte[128];
					// read until EOF reached
					while ((ch = is.read(buffer)) != -1)
						baos.write(buffer, 0, ch);

					retBuffer = baos.toByteArray();
					baos.close();
				} else {
					System.out.println(Runtime.getRuntime().freeMemory()+
					"A-3");
					retBuffer = new byte[length];	
					System.out.println(Runtime.getRuntime().freeMemory()+
					"A-4");
					is.readFully(retBuffer, 0, length);	
					System.out.println(Runtime.getRuntime().freeMemory()+
					"A-5");
				}
			} catch (Exception ex) {
				System.out.println("readRes_Bytes error"+ex.getMessage());
				ex.printStackTrace();
			}
		} finally {
			System.out.println(Runtime.getRuntime().freeMemory()+
			"B");
			try {
				if (is != null) {
					is.close();
				}
				System.gc();
				
			} catch (Exception ex) {
			}
			System.out.println(Runtime.getRuntime().freeMemory()+
			"C");
		}
		
		return retBuffer;
	}

	/**
	 * Format is a big-endian short count followed by that many shorts; the buffer argument is
	 * ignored. A read error or a negative count is caught and yields null.
	 */
	private static short[] readShortArray(short[] buffer, java.io.DataInputStream is) {
		short[] retBuffer = null;

		try {
			short length = is.readShort();
			retBuffer = new short[length];

			for (int i = 0; i < retBuffer.length; i++) {
				retBuffer[i] = is.readShort();
			}
		} catch (Exception ex) {
		}

		return retBuffer;
	}

	/**
	 * Reads a count, then that many arrays in readShortArray format, so 2, [1: 7], [2: 8, 9] gives
	 * {{7},{8,9}}. A failed inner array leaves a null slot and reading continues.
	 */
	public final static short[][] readShortArray2D(short[][] buffer, java.io.DataInputStream is) {
		short[][] retBuffer = null;

		try {
			short length = is.readShort();
			retBuffer = new short[length][];

			for (int i = 0; i < retBuffer.length; i++) {
				retBuffer[i] = readShortArray(retBuffer[i], is);
			}
		} catch (Exception ex) {
		}

		return retBuffer;
	}

	/**
	 * Same layout one level deeper: a count, then that many 2D tables.
	 */
	private static short[][][] readShortArray3D(short[][][] buffer, java.io.DataInputStream is) {
		short[][][] retBuffer = null;

		try {
			short length = is.readShort();
			retBuffer = new short[length][][];

			for (int i = 0; i < retBuffer.length; i++) {
				retBuffer[i] = readShortArray2D(retBuffer[i], is);
			}
		} catch (Exception ex) {
		}

		return retBuffer;
	}

	private static short[][][][] readShortArray4D(short[][][][] buffer, java.io.DataInputStream is) {
		short[][][][] retBuffer = null;

		try {
			short length = is.readShort();
			retBuffer = new short[length][][][];

			for (int i = 0; i < retBuffer.length; i++) {
				retBuffer[i] = readShortArray3D(retBuffer[i], is);
			}
		} catch (Exception ex) {
		}

		return retBuffer;
	}

    /**
     * Parses one 4D table from the start of resource s; a missing resource gives null.
     */
    public final static short[][][][] loadShortArray4D(short[][][][] buffer, String s ) {
		short[][][][] retBuffer = null;

		try {
			java.io.DataInputStream is = new java.io.DataInputStream(
					instance.getClass().getResourceAsStream(s));

			retBuffer = readShortArray4D(null, is);
			is.close();
		} catch (Exception ex) {
		}
		return retBuffer;
	} 


	public final static short[][] loadShortArray2D(short[][] buffer, String s) {
		short[][] retBuffer = null;

		try {
			java.io.DataInputStream is = new java.io.DataInputStream(
					instance.getClass().getResourceAsStream(s));
			
			retBuffer = readShortArray2D(null, is);
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retBuffer;
	}

	public final static Image loadImage(String resName) {
		Image sourceImage = null;
		try {
			// resName is appended as is, so "/a.png" loads "/images/a.png"; failure gives null.
			sourceImage = Image.createImage("/images" + resName);
		} catch (Exception ex) {
		}
		return sourceImage;
	}
	
	
	/**
	 * Plays /sound/<label>.mid, building a new player only if the label changed or none exists;
	 * the same label restarts the current one. level goes to li, so 3 plays three times and -1
	 * loops.
	 */
	public static final void playSound(int label, int level) {
		if (!soundEnabled) {
			return;
		}
		if (si != label || player == null) {
			stopSound();
			
			player = createPlayer("/sound/" + label + ".mid");
		}
		si = label;

		li = level;

		GameUtil.startPlayer(player);
	}

	/**
	 * An unrealized player falls through realize into prefetch, a realized one is prefetched, a
	 * prefetched one starts directly, and a started or closed player returns without start.
	 */
	public static final void startPlayer(Player player) {
		try {
			if (null != player) {
				switch (player.getState()) {
				case Player.UNREALIZED:
					player.realize();
				case Player.REALIZED:
					player.prefetch();
					break;
				case Player.PREFETCHED:
					break;// already prefetched
				default:
					return;
				}
				player.start();
			}
		} catch (Exception e) {
			System.out.println("[DBG] play the sound");
			e.printStackTrace();
		}
	}

	/**
	 * Stops and frees the current player, removing the shared listener, and clears the reference
	 * so playSound builds a new one.
	 */
	public static final void stopSound() {
		try {
			if (player != null) {
				player.stop();
				player.removePlayerListener(instance);
				player.deallocate();

				player.close();
				player = null;
				System.gc();
				Thread.sleep(40);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Builds an unstarted MIDI player with the shared listener attached; returns null on failure.
	 */
	public static final Player createPlayer(String filename) {
		Player p = null;
		try {
			iStream = instance.getClass().getResourceAsStream(filename);

			p = Manager.createPlayer(iStream, "audio/midi");
			p.addPlayerListener(instance);
		} catch (Exception e) {

		}
		return p;
	}

	/**
	 * On end of media: li above 1 rewinds, restarts and decrements, so level 3 gives two replays
	 * after the first play; below 0 replays every time; 0 or 1 lets playback end.
	 */
	public final void playerUpdate(Player player, String event,
			java.lang.Object eventData) {
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			try {
				if (li > 1) {
					GameUtil.player.setMediaTime(0);
					player.start();
					li--;
				} else if (li < 0) {
					player.setMediaTime(0);

					player.start();
				}
			} catch (Exception ex) {
			}
		} else {
			if (event.equals(PlayerListener.STARTED)) {
			} else if (event.equals(PlayerListener.STOPPED)) {

			}
		}
	}

    /**
     * Decodes record 1 as big-endian ints, as saveIntRecords writes them: bytes 0,0,1,2 give 258,
     * and trailing bytes short of four are dropped. A missing store gives null and is not created.
     */
    public static final int[] loadIntRecords(String rsName)
    {
    	int[] cRecords=null;
    	RecordStore rs=null;
    	try
    	{
    		
    		rs= RecordStore.openRecordStore(rsName, false);
    		byte[] bS=rs.getRecord(1);
    		cRecords=new int[bS.length/4];
    		
    		for(int i=0;i<cRecords.length;i++)
    		{
    			cRecords[i]=(((bS[i*4+0]&0xff) << 24) + ((bS[i*4+1]&0xff) << 16) + ((bS[i*4+2]&0xff) << 8) + (bS[i*4+3]&0xff));
    		}
    		rs.closeRecordStore();
    	}
    	catch(Exception e){ 
    		cRecords=null;
    		try{ rs.closeRecordStore(); }catch(Exception e1){ }
    	}
    	
    
    	return cRecords;
    	
    }
    
    /**
     * Existence is checked before opening with create enabled: an empty or new store gets
     * addRecord, a filled one is overwritten with setRecord(1). Failures are swallowed.
     */
    public static final void saveIntRecords(String rsname,int[] records)
    {
    	RecordStore rs=null;
    	try
    	{
    		boolean ms=recordStoreExists(rsname);         
    	       rs= RecordStore.openRecordStore(rsname, true);
    	       ByteArrayOutputStream bas=new ByteArrayOutputStream();
    	       DataOutputStream dos=new DataOutputStream(bas);
    	       for(int i=0;i<records.length;i++)
    	       {
    	    	   dos.writeInt(records[i]);
    	       }
    	      
    		  byte[] bytes=bas.toByteArray();    		  
    	      if(!ms)rs.addRecord(bytes, 0, bytes.length);
    	      else rs.setRecord(1, bytes, 0, bytes.length);
    	      rs.closeRecordStore();   
    	}
    	catch(Exception e){
    		try{ rs.closeRecordStore(); }catch(Exception e1){ }
    	}
    	
    }
    
    
    /**
     * A missing store and an empty store both count as absent.
     */
    public static final boolean recordStoreExists(String rsName)
    {   
          
    	int rsCount=0; 
         try 
         {          
             RecordStore rs= RecordStore.openRecordStore(rsName, false);    
             rsCount=rs.getNumRecords();
         	 rs.closeRecordStore();
         }
         catch(Exception e){}
         if(rsCount==0)return false;
         else return true;
    }
	
    /**
     * Seeds missing or empty stores: four zero ints for level info, and levelBonusSteps for
     * unlocked levels.
     */
    public static final void initSaveData(){
    	 
        int[] information=new int[4];
		if (recordStoreExists("shudu_levelInfor")==false)
		{
			saveIntRecords("shudu_levelInfor", information);
		}
		if (recordStoreExists("shudu_unLockedLevels")==false)
		{
			saveIntRecords("shudu_unLockedLevels", SudokuCanvas.levelBonusSteps);
		}
	}
	
	/**
	 * Wraps by the small font's pixel widths. The token ends a line and is dropped; when the
	 * running width passes maxLength the line breaks before the current character, which opens the
	 * next line. The remainder is always added, so "ab|" with token '|' gives "ab" and "".
	 */
	public static final String[] splitText(String str, char token, int maxLength) {
		final int len = str.length();
		int line_len = 0;
		int begion = 0;
		if (dV == null)
			dV = new Vector();
		dV.removeAllElements();

		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			line_len += SudokuCanvas.smallFont.charWidth(c);

			if (c == token) {
				dV.addElement(str.substring(begion, i));
				line_len = 0;
				begion = i + 1;
			} else if (line_len > maxLength) {
				dV.addElement(str.substring(begion, i));
				line_len = SudokuCanvas.smallFont.charWidth(c);
				begion = i;
			}
		}
		dV.addElement(str.substring(begion, len));

		String[] strings = new String[dV.size()];
		for (int q = 0; q < strings.length; q++) {
			strings[q] = (String) dV.elementAt(q);
		}
		System.gc();
		return strings;
	}
	/**
	 * Resets the clip to the screen first. Flag 0 clips to the destination box and offsets the
	 * whole image so the region lands there; flags 1 to 5 and 10 use drawRegion with a Sprite
	 * transform; other flags draw nothing.
	 */
	public final static void drawImageRegion(Graphics g, Image img, int dstX,
			int dstY, int _x, int _y, int _w, int _h, int flag, int screenWidth,
			int screenHeight) {
		if (null == img) {
			return;
		}
		try {
			g.setClip(0, 0, screenWidth, screenHeight);
			switch (flag) {
			case 0:
				// The clip stays narrowed to this box after the call.
				g.clipRect(dstX, dstY, _w, _h);
				g.drawImage(img, dstX - _x, dstY - _y, 0);
				break;
			case 1:
				g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_ROT270, dstX,
						dstY, 0);
				break;
			case 2:
				g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_ROT180, dstX,
						dstY, 0);
				break;
			case 3:
				g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_ROT90, dstX,
						dstY, 0);
				break;
			case 4:
				g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_MIRROR, dstX,
						dstY, 0);
				break;

			case 5:
				g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_MIRROR_ROT180, dstX,
						dstY, 0);
				break;

			case 10:
				g.drawRegion(img, _x, _y, _w, _h, Sprite.TRANS_MIRROR_ROT180, dstX,
						dstY, 0);
				break;
			default:
				break;
			}
		} catch (Exception e) {

			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out.println("draw excetion****" + "    x:" + dstX + ",y:"
					+ dstY + ",_x:" + _x + ",_y:" + _y + ",_w:" + _w + ",_h:"
					+ _h);
		}
	}
	
	public final static void drawImageRegionDefault(Graphics graph, Image img,
			int x, int y, int _x, int _y, int _w, int _h, int flag) {
		drawImageRegion(graph, img, x, y, _x, _y, _w, _h, flag,
				SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);
	}
	/**
	 * img must not be null, because its size is read before drawImageRegion checks it.
	 */
	public final static void drawImage(Image img, int x, int y, int flag) {
		drawImageRegion(SudokuCanvas.graphics, img, x, y, 0, 0, img.getWidth(),
				img.getHeight(), flag, SudokuCanvas.screenWidth,
				SudokuCanvas.screenHeight);
	}

	/**
	 * Absolute value of a random int modulo range; range must not be zero.
	 */
	public final static int randomInt(int range) {
		return Math.abs(random.nextInt()) % range;
	}
	
	/*
	 * image：如果传入，采用，否则，使用静态图片
	 */
	public final static void drawSprite(Image image, short[][][][] frames,
			short[][] frameSet, int i, int j, int k, int x, int y) {
		// An out-of-range i draws nothing, while k is clamped, so k 99 on a five-frame list shows
		// the last frame; j must be valid.
		if (i < 0 || i >= frames.length) { // 无效的帧号
			return;
		}
		if (k >= frames[i][j].length) {
			k = frames[i][j].length - 1;
		} else if (k < 0) {
			k = 0;

		}
		Graphics graph = SudokuCanvas.graphics;
		int p_x = 0, p_y = 0, p_w = 0, p_h = 0; // position and size of image.

		int d_x = 0, d_y = 0; // delta x and y
		Image img;
		int frameImageIndex;
		short[] objFrame = frames[i][j][k]; // frameData

		// Each piece of the frame uses 3 shorts: frameSet index, x offset, y offset.
		// A frameSet entry holds:
		// image Index|region_x|region_y|Width|Height|flag(optional, use with
		// drawImageRegion)
		for (int c = 0; c < objFrame.length / 3; c++) {
			frameImageIndex = objFrame[(3 * c)];
			// get coordinate from frameSet
			p_x = frameSet[frameImageIndex][1];
			p_y = frameSet[frameImageIndex][2];
			p_w = frameSet[frameImageIndex][3];
			p_h = frameSet[frameImageIndex][4];
			// Offsets locate the piece's centre: x 100, offset 4 and width 20 give a left edge of
			// 94.
			d_x = x + objFrame[(3 * c + 1)] - p_w / 2; // 该帧的左上角的位置
			d_y = y + objFrame[(3 * c + 2)] - p_h / 2;

			if (image != null) {
				img = image;
			} else {
				// With no image passed, column 0 of the frameSet entry indexes the canvas's
				// npcImages.
				img = SudokuCanvas.npcImages[frameSet[frameImageIndex][0]];
			}

			// 把不在屏幕上的佳灵过滤处理
			if (d_x + p_w < 0 || d_x > SudokuCanvas.screenWidth
					|| d_y + p_h < 0 || d_y > SudokuCanvas.screenHeight) {
				continue;
			}
			// A five-value entry draws with flag 0; a sixth value supplies the flag.
			if (frameSet[frameImageIndex].length <= 5)
				drawImageRegion(graph, img, d_x, d_y, p_x, p_y, p_w, p_h, 0,
						SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);
			else
				drawImageRegion(graph, img, d_x, d_y, p_x, p_y, p_w, p_h,
						frameSet[frameImageIndex][5], SudokuCanvas.screenWidth,
						SudokuCanvas.screenHeight);
		}
	}
	
/**
 * Turns the anchor bits into a top-left offset, testing LEFT, HCENTER, RIGHT and TOP, VCENTER,
 * BOTTOM in that order; with no matching bit the offset stays 0. The clip is left set to the text
 * box.
 */
public final static void drawText(String text, int dstx, int dsty, int color,

  int anchor) {

  Graphics g = SudokuCanvas.graphics;

  g.setFont(SudokuCanvas.smallFont);

  g.setColor(color);

  int adjust_x = 0;

  int adjust_y = 0;

  int width = SudokuCanvas.smallFont.stringWidth(text);

  int height = SudokuCanvas.smallFont.getHeight();

  if ((anchor & Graphics.LEFT) != 0) {

  adjust_x = 0;

  } else if ((anchor & Graphics.HCENTER) != 0) {

  adjust_x = -width / 2;

  } else if ((anchor & Graphics.RIGHT) != 0) {

  adjust_x = -width;

  }

  if ((anchor & Graphics.TOP) != 0) {

  adjust_y = 0;

  } else if ((anchor & Graphics.VCENTER) != 0) {

  adjust_y = -height / 2;

  } else if ((anchor & Graphics.BOTTOM) != 0) {

  adjust_y = -height;

  }

  g.setClip(dstx + adjust_x, dsty + adjust_y, width, height);

  g.drawString(text, dstx + adjust_x, dsty + adjust_y, 0);

}
	/**
	 * Uses row regionIndex of GameConstants.sourceRects when it is non-negative and below the
	 * image width, else the whole image, and anchors by that size. The clip is restored to the
	 * full screen afterwards.
	 */
	public final static void drawImageAnchored(Image img, int dstx, int dsty,
			int regionIndex, int anchor) {
		if (null == img) {
			return;
		}
		Graphics g = SudokuCanvas.graphics;
		int _x, _y, _w, _h;
		int adjust_x = 0;
		int adjust_y = 0;

		if (regionIndex >= 0 && regionIndex < img.getWidth()) {
			_x = GameConstants.sourceRects[regionIndex][0];
			_y = GameConstants.sourceRects[regionIndex][1];
			_w = GameConstants.sourceRects[regionIndex][2];
			_h = GameConstants.sourceRects[regionIndex][3];
		} else {
			_x = 0;
			_y = 0;
			_w = img.getWidth();
			_h = img.getHeight();
		}

		if ((anchor & Graphics.LEFT) != 0) {
			adjust_x = 0;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			adjust_x = -_w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			adjust_x = -_w;
		}

		if ((anchor & Graphics.TOP) != 0) {
			adjust_y = 0;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			adjust_y = -_h / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			adjust_y = -_h;
		}

		g.setClip(dstx + adjust_x, dsty + adjust_y, _w, _h);
		g.drawImage(img, dstx - _x + adjust_x, dsty - _y + adjust_y,
				0);
		g.setClip(0, 0, SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);
	}
	
	/**
	 * Digit d is cut from the strip at _x + d*dis_number, dis_number wide and h high; dis_number
	 * is also the on-screen spacing. Leading zeros pad to size, so 42 with size 3 draws 0, 4, 2.
	 */
	public final static void drawNumber(Image img, int number, int x, int y,int _x, int _y, int dis_number, int h,int size) {
		int l = 1;
		int an = 10;

		// Counts decimal digits: 0 to 9 give 1, 42 gives 2.
		while ((number / an) >= 1) {
			l++;
			an=an*10;
		}
		if (l < size) {
			l = size;
		}

		if (ts1 == null || l != ts1.length) {
			ts1 = new int[l];
		}
		for (int i = 0; i < ts1.length; i++) {
			ts1[ts1.length - i - 1] = number % 10;
			number = number / 10;
		}

		for (int i = 0; i < ts1.length; i++) {
			drawImageRegionDefault(SudokuCanvas.graphics, img, x + i * dis_number, y, _x + ts1[i]* dis_number, _y, dis_number, h, 0);
		}
	}

}
