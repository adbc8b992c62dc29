/*
 * Holds game-wide state as statics: the MIDlet, screen size, key codes, the sound flag and the
 * current level's sprites. load reads every sprite of a level from one resource package, in the
 * order of that level's name list. getSprite later maps a name to the sprite at the same index, so
 * load must run first. Sounds are read separately by loadSound, one file each.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class Setup {
	public static Rock instance = null;
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static DataInputStream dis = null;
	public static Image transparentImage = null;

	public static final int KEY_LEFT		=0x02;
	public static final int KEY_RIGHT	=0x05;
	public static final int KEY_UP		=0x01;
	public static final int KEY_DOWN	=0x06;
	public static final int KEY_SOFT1	=-6;
	public static final int KEY_SOFT2	=-7;
	public static final int KEY_SOFT3	=-5;
	public static final int KEY_FIRE	=0;
	
	/**
	 * Diamond tiles use the cell value modulo this as their frame, so it must not exceed the
	 * diamond sprite's frame count.
	 */
	public static int NUM_DIAMONDS		=3;

	public static boolean sound;

	public static Sprite[] spriteList = null;
	public static Image bg = null;
	
	/**
	 * Each inner array lists one level's names in package order; index 0 matches /res/package0.
	 */
	public static String[][] fileLists ={ {	"splash_kiloo.kspr",
                                                "splash_support.kspr",
						"clock.kspr",
						"character.kspr",
						"diamond_small.kspr",
						"done.kspr",
						"door.kspr",
						"game_score_font.kspr",
						"intro_background.kspr",
						"life.kspr",
						"monster.kspr",
						"rock_logo.kspr",
						"screen_get_ready.kspr",
						"screen_the_end.kspr",
						"screen_game_over.kspr",
						"speak.kspr",
						"tile_diamond.kspr",
						"tile_dirt0.kspr",
						"tile_empty.kspr",
						"tile_rocks.kspr"
					  }
	};

	private static String[] fileList = null;
	
	private static Sprite[] spritecache;

	public static int OPAQUE = 0xF;
	public static int ALPHA = 0x0;

	/**
	 * Plays once, and only while the sound setting is on.
	 */
	public static void play(Sound sound) {
		if(Setup.sound)
			sound.play(1);
	}

	public static void vibrateStart() {
	}

	public static void vibrateStop() {
	}

	/**
	 * Maps a signed byte to 0..255, for example -1 to 255, so header fields combine as unsigned.
	 */
	public static final int convertByte(byte b) {
		if(b < 0) return 256+b;
		return b;
	}

	public static void dealloc() {
	}

	/**
	 * The header holds the frequency in byte 0, then a big-endian sample size in bytes 2-3 and a
	 * channel count in bytes 4-5. The data length is size times channels divided by eight, so size
	 * 800 with one channel gives 100 bytes. Any failure prints the name and returns null.
	 */
	public static Sound loadSound(String filename) {
		try {
			DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(filename));
			byte header[] = new byte[6];
			is.readFully(header);
			int frequency=convertByte(header[0]);
			int samplesize=(convertByte(header[2])<<8)+convertByte(header[3]);
			int channels=(convertByte(header[4])<<8)+convertByte(header[5]);
			byte[] sounddata=new byte[(samplesize*channels)>>3];
			is.readFully(sounddata);
			is.close();
			return new Sound(sounddata, 1);
		} catch(Exception e) {
			System.out.println("error: "+filename);
			return null;
		}
	}

	/**
	 * Drops the old list and runs the collector first so the previous level's images can be freed
	 * before new ones load.
	 */
	public static void load(int level) {
		spriteList = null;
		System.gc();
        fileList = fileLists[level];
        spriteList = new Sprite[fileList.length];

        String[] packageNames = {  "/res/package0"
                           };

        try {
           DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(packageNames[level]));
           byte[] header=new byte[8];
           Sprite tempSprite = null;
           for (int i = 0; i < fileList.length; i++) {
              // Each entry starts with an 8-byte header: byte 3 must be 17, byte 2 is the frame
              // count, and bytes 4-5 and 6-7 are the big-endian width and height. Each frame then
              // follows as a four-byte big-endian length and that many bytes of encoded image.
              is.readFully(header);
              if (convertByte(header[3])==17) {
                 int numFrames=convertByte(header[2]);
                 int actualWidth=(convertByte(header[4])<<8)+convertByte(header[5]);
                 int actualHeight=(convertByte(header[6])<<8)+convertByte(header[7]);
                 tempSprite=new Sprite();
                 tempSprite.frames=new Image[numFrames];
                 tempSprite.width=actualWidth;
                 tempSprite.height=actualHeight;
                 tempSprite.frameCount=numFrames;
                 for (int j = 0; j < numFrames; j++) {
                    int byteSize=(convertByte( (byte) is.read())<<24)+(convertByte( (byte) is.read())<<16)+(convertByte( (byte) is.read())<<8)+convertByte( (byte) is.read());
                    byte[] imagedata = new byte[byteSize];
                    is.readFully(imagedata);
                    tempSprite.frames[j]= Image.createImage(imagedata,0,imagedata.length);
                 }
              } else {
                 // An entry with another marker leaves a null slot, so getSprite returns null for
                 // that name.
                 System.out.println("Unknown sprite");
                 tempSprite=null;
              }
              spriteList[i] = tempSprite;
           }
           is.close(); 
        } catch (Exception e) {
           // A read or decode error ends loading, and slots not yet reached stay null.
           e.printStackTrace();
        }
	}

	/**
	 * Searches by exact name in order; an absent name prints a message and gives null.
	 */
	public static Sprite getSprite(String filename) {
		int i=0;
		while((i<fileList.length) && (!filename.equals(fileList[i])))i++;
		if(i<fileList.length)
			return spriteList[i];
		System.out.println(filename+" not found.");
		return null;
	}

	/**
	 * Never returns: after showing the form, the calling thread spins forever.
	 */
	public static void showError(String msg) {
		Form errorform = new Form("Error..");
		errorform.append(msg);
		Display.getDisplay(Setup.instance).setCurrent(errorform);
		while(true);
	}
}
