/*
 * Holds the tile map and the object and monster state for the current level. The constructor reads
 * twelve 12-by-12 maps from "/res/maps" into all_maps. nextLevel then copies one map into map and
 * org_map, counting rocks, diamonds and monsters, and initLevel turns each rock and diamond cell
 * into an index into the object arrays. It also moves monsters out of the map into their own
 * arrays and builds the TiledBackground. reloadLevel restarts the same level from org_map. Map
 * cells therefore hold either tile codes or object indices, which tileAt resolves.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Level
{

	public int			mapXSize;
	public int			mapYSize;
	public int			width;
	public int			height;

	public int[]		map;
	public int[]		org_map;

	private int			org_nummonsters;
	private int			org_numobjects;

	public int			nummonsters;
	public short[]		monster_step;
	public byte[]		monster_direction;
	public short[]		monster_position_x;
	public short[]		monster_position_y;
	public short[]		monster_curFrame;
	public boolean[]	monster_active;
	public long[]		monster_deathtime;
	public Sprite		monster;

	public int			numdiamonds;
	public byte[]		diamond_style;

	/**
	 * Object indices start at this value, so index 0 or 1 is never taken for the empty or dirt
	 * tile codes.
	 */
	public static	int	TILE_NUM_RESERVED = 2;

	public static	int	TILE_EMPTY				= 0;
	public static	int	TILE_WALKEMPTY			= -1;
	public static	int	TILE_MOVINGEMPTY		= -2;
	public static	int	TILE_OCCUPIED			= -3;
	public static	int	TILE_OCCUPIED_CHARACTER	= -4;

	public static	int	TILE_DIRT		= 1;
	public static	int	TILE_DIAMOND	= 2;
	public static	int	TILE_ROCK		= 3;

	public static	int	TILE_CHARACTER	= -9;


	public int			levelX;
	public int			levelY;

	private InputStream	is;
	public short[]		object_position_x;
	public short[]		object_position_y;
	public byte[]		object_direction;
	public byte[]		object_type;
	public boolean[]	object_active;
	public int			numobjects;


	public TiledBackground background;
	public Sprite[] tiles;
	public int			curLevel;

	public int numLevels()
	{
		return all_maps.length;
	}

	public short[][] all_maps;
	public Level()
	{

		tiles = new Sprite[4];
		tiles[0] = Setup.getSprite("tile_empty.kspr");
		tiles[1] = Setup.getSprite("tile_dirt0.kspr");
		tiles[2] = Setup.getSprite("tile_diamond.kspr");
		tiles[3] = Setup.getSprite("tile_rocks.kspr");
		monster = Setup.getSprite("monster.kspr");


		try
		{
			// Each level in the file is two size bytes, which are skipped, followed by 144 tile
			// bytes read row by row. The size is always taken to be 12 by 12.
			all_maps = new short[12][12*12];
			String fileName = "/res/maps";
			DataInputStream dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));

			for(int levelNumber=0;levelNumber<12;levelNumber++)
			{
				dis.read();dis.read(); // Skip mapXSize, mapYSize
				for(int x=0;x<12*12;x++)
				{
					all_maps[levelNumber][x] = (short)dis.read();
				}
			}
			dis.close();
		}
		catch(Exception e)
		{
			System.out.println("b "+e);
		}
	}

	public int tileNumberAt(int xpos,int ypos)
	{
		// Coordinates outside the map give -1.
		if((xpos<0 || ypos<0 || xpos>mapXSize-1 || ypos>mapYSize-1))
			return -1;
		return map[xpos+ypos*mapXSize];
	}

	public int tileAt(int xpos,int ypos)
	{
		int tile = tileNumberAt(xpos, ypos);

		// Values of 100 or more are returned unchanged.
		if(tile>=100)
			return tile;

		// Values above dirt are object indices
		if(tile>1)
		{
			tile = object_type[tile];
		}

		return tile;
	}

	public void setTile(int xpos,int ypos,int value)
	{
		if((xpos<0 || ypos<0 || xpos>mapXSize-1 || ypos>mapYSize-1))
			return;

		map[(xpos)+(ypos)*mapXSize] = value;

		// The background copy is kept in step with the map so the drawn tiles match.
		background.setTile(xpos, ypos, value);
	}

	public void reloadLevel()
	{
		// Reset counter
		nummonsters = org_nummonsters;
		numobjects = org_numobjects;

		// Reload original map
		map = new int[org_map.length];
		for(int x=0;x<map.length;x++)
			map[x] = org_map[x];

		// Repopulate level
		initLevel();
	}

	private void loadLevel(int levelNumber)
	{
		try
		{
			// Size of tiled map
			int mapXSize = 12;
			int mapYSize = 12;

			this.mapXSize = mapXSize;
			this.mapYSize = mapYSize;

			map = new int[mapXSize*mapYSize];
			org_map = new int[mapXSize*mapYSize];

			// Read all maptiles
			for(int x=0;x<mapXSize*mapYSize;x++)
			{
				short tile = all_maps[levelNumber][x];

				// The counts add to whatever nummonsters and numobjects held before, so callers
				// reset them first, as nextLevel does.
				if(tile==2 || tile==3)
					numobjects++;
				else if(tile==4)
					nummonsters++;

				map[x] = tile;
				org_map[x] = tile;
			}

			// Object indices start after the reserved tile numbers
			numobjects += TILE_NUM_RESERVED;

			// Keep original counts
			org_nummonsters = nummonsters;
			org_numobjects = numobjects;
		}
		catch(Exception e)
		{
			System.out.println("b "+e);
		}
	}

	private void initLevel()
	{
		object_position_x = new short[numobjects];
		object_position_y = new short[numobjects];
		object_direction = new byte[numobjects];
		object_type = new byte[numobjects];
		object_active = new boolean[numobjects];
		for(int i=0;i<numobjects;i++)
			object_active[i] = true;

		monster_position_x = new short[nummonsters];
		monster_position_y = new short[nummonsters];
		monster_direction = new byte[nummonsters];
		monster_step = new short[nummonsters];
		monster_curFrame = new short[nummonsters];
		monster_active = new boolean[nummonsters];
		for(int i=0;i<nummonsters;i++)
			monster_active[i] = true;

		monster_deathtime = new long[nummonsters];

		int si=0;
		int di=TILE_NUM_RESERVED;
		int mi=0;
		numdiamonds = 0;

		Random random = new Random();
		random.setSeed(System.currentTimeMillis());
		for(int y=0;y<mapYSize;y++)
		{
			for(int x=0;x<mapXSize;x++)
			{
				int tile = map[si];

				if(tile == 2)
				{

					// Diamond detected, add it to the list of objects
					object_position_x[di] = (short)(x<<5);//32
					// Shifting by 5 turns a cell into pixels of 32. Column 3, row 2 becomes
					// position (96, 64).
					object_position_y[di] = (short)(y<<5);//32
					object_type[di] = (byte)TILE_DIAMOND;
					object_direction[di] = -1;

					// Store the object index in the map
					map[si] = di;

					// Object inc
					di++;

					// Diamond counter
					numdiamonds++;
				}
				else if(tile == 3)
				{

					// Rock detected, add it to the list of objects
					object_position_x[di] = (short)(x<<5);//32
					object_position_y[di] = (short)(y<<5);//32
					object_type[di] = (byte)TILE_ROCK;
					object_direction[di] = -1;

					// Store the object index in the map
					map[si] = di;

					// Object inc
					di++;
				}
				else if(tile==4)
				{
					monster_position_x[mi] = (short)(x<<5);//32
					monster_position_y[mi] = (short)(y<<5);//32
					monster_direction[mi] = 0;
					mi++;

					// Monsters move freely, so their cell is cleared and they are tracked only in
					// the monster arrays.
					map[si] = TILE_EMPTY;
				}

				si++;
			}
		}

		background = new TiledBackground(tiles, this, mapXSize, mapYSize);
	}

	public void nextLevel()
	{
		// Clears the scroll position and the counters, because loadLevel adds to the counters.
		levelX = levelY = 0;
		numobjects = nummonsters = 0;
		loadLevel(curLevel);
		// Incremented after loading, so curLevel then names the following level. A later
		// reloadLevel works from org_map and not from curLevel.
		curLevel++;

		width = mapXSize*32;
		height = mapYSize*32;

		initLevel();
	}

	public void paint(DirectGraphics dg,Graphics g)
	{
		// Paint background
		background.paint(g);
	}

	public void center(int x,int y)
	{
		// Reset
		if(x==0 && y==0)
		{
			levelX = levelY = 0;
			background.setPositionInMap(0,0);
			return;
		}

		// Center on position
		if(y>Setup.screenHeight>>1)
			levelY = y-(Setup.screenHeight>>1);
		else
			levelY = 0;
		if(x>Setup.screenWidth>>1)
			levelX = x-(Setup.screenWidth>>1);
		else
			levelX = 0;

		// Clip if out of map
		if(levelX>width-Setup.screenWidth)
			levelX = width-Setup.screenWidth;
		if(levelY>height-Setup.screenHeight)
			levelY = height-Setup.screenHeight;

		// Set the level position
		background.setPositionInMap(levelX, levelY);
	}
}
