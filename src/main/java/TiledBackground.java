/*
 * Pre-renders a level's tile map into four off-screen images, each a quarter of the map, so a
 * frame needs four image draws instead of one per tile. recalc redraws the whole map from a Level,
 * and setTile redraws one cell after the map changes. paint blits the quarters shifted by the
 * scroll position set through setPositionInMap. The map is a row-major array of mapX by mapY cell
 * values, with 32-pixel tiles.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledBackground
{
	private Sprite[] tiles;
	private Level level;
	private int[] map;
	private int mapX;
	private int mapY;
	private Image[] image;
	private DirectGraphics[] dg;
	private Graphics[] graphics;
	private int tile_width = 32;
	private int tile_height = 32;
	private byte[] diamond_style;
	
	public int real, positionx, positiony;

	public TiledBackground(Sprite[] tiles, Level level, int mapX, int mapY)
	{
		image = new Image[4];
		dg = new DirectGraphics[4];
		graphics = new Graphics[4];
		this.tiles = tiles;

		this.mapX = mapX;
		this.mapY = mapY;

		diamond_style = level.diamond_style;

		createScreens();

		this.recalc(level);
	}
	
	/**
	 * The collector runs before each allocation because every image covers a quarter of the full
	 * map. A failed allocation leaves that quarter null.
	 */
	public void createScreens() {
		for(int i=0;i<4;i++) {
			System.gc();
			try {
				image[i] = Image.createImage(mapX*tile_width/2, mapY*tile_height/2);
				graphics[i] = image[i].getGraphics();
				dg[i] = DirectUtils.getDirectGraphics(graphics[i]);
			} catch(Exception e) {
				System.out.println("b "+e);
			}
		}
	}
	
	public void destroyScreens() {
		for(int i=0;i<4;i++) {
			graphics[i]=null;
			dg[i]=null;
			image[i]=null;
		}
	}


	public void recalc(Level level)
	{
		// Resets scrolling to the top-left corner and clears every quarter to white before
		// drawing.
		positionx = 0; positiony = 0;
		int p = 0;
		map = level.map;
		this.level = level;
		for(int j=0;j<4;j++) {
			graphics[j].setColor(0xFFFFFF);
			graphics[j].fillRect(0,0,mapX*tile_width/2,mapY*tile_height/2);
		}
		
		for(int j=0;j<mapY;j++)
		{
			for(int i=0;i<mapX;i++)
			{
				// Values 0 and 1 index tiles directly, while larger values are looked up in
				// object_type. A negative type leaves the cell white.
				int o = map[p];
				int type = o;
				if(o > 1) type = level.object_type[o];

				if (type >= 0)
				{
					// Diamonds and rocks get tile 0 drawn underneath first, so their transparent
					// areas show that tile.
					if ((type==Level.TILE_DIAMOND)||(type==Level.TILE_ROCK)) tileDraw(i,j,0,tiles[0]);
					int frame = 0;
					// The cell value picks the diamond frame: value 7 with three diamond frames
					// gives frame 1.
					if (type == Level.TILE_DIAMOND) frame = o % Setup.NUM_DIAMONDS;
					tileDraw(i, j, frame, tiles[type]);
				}
				p++;
			}
		}
	}

        // draws into the quarter screen that holds the tile
        private void tileDraw(int i, int j, int frame, Sprite s)
        {
          // The column picks the left or right half and the row the top or bottom, giving quarters
          // 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right. With mapX 20, column 13
          // lands in quarter 1 at x (13%10)*32 = 96.
          int quarter=0;
		  if(i<(mapX/2)) quarter = (j<(mapY/2))?0:2;
          else quarter = (j<(mapY/2))?1:3;
          s.setFrame(frame);
          s.setPosition((i%(mapX/2))*tile_width,(j%(mapY/2))*tile_height);
	  // A forced paint skips the on-screen test, which uses screen size rather than quarter size.
	  s.paint(dg[quarter],graphics[quarter],true);
        }

	private void paintInnerEdges(int x, int y)
	{
		boolean[] ig = new boolean[4];
		ig[0] = (x>0)?((map[x-1+y*mapX]==Level.TILE_DIRT)):false;
		ig[1] = (y>0)?((map[x+(y-1)*mapX]==Level.TILE_DIRT)):false;
		ig[2] = (x<mapX-1)?((map[x+1+y*mapX]==Level.TILE_DIRT)):false;
		ig[3] = (y<mapY-1)?((map[x+(y+1)*mapX]==Level.TILE_DIRT)):false;

		if (ig[0]&&ig[1])
		{
		}
	}


	/**
	 * Follows the same drawing rules as recalc for one cell, but draws tile 0 or 1 explicitly for
	 * those values, covering whatever the quarter held there.
	 */
	public void setTile(int x, int y, int t)
	{
		if (t > 1)
		{
		 byte type = level.object_type[t];
         if ((type==Level.TILE_DIAMOND)||(type==Level.TILE_ROCK)) { tileDraw(x,y,0,tiles[0]); paintInnerEdges(x,y); }
		 int frame = 0;
		 if (type == Level.TILE_DIAMOND) frame = t % Setup.NUM_DIAMONDS;
		 tileDraw(x, y, frame, tiles[type]);
		}
                else
                if (t == 1)
                  {
                   tileDraw(x,y,0,tiles[1]);
                  }
                else tileDraw(x,y,0,tiles[0]);
	}

	public void paint(Graphics g)
	{
		// Nothing is drawn once the first quarter failed to allocate or destroyScreens has run.
		if(image[0]==null) return;
		
		g.drawImage(image[0],-positionx,-positiony,0);
		// Right and lower quarters are offset by half the map in pixels, for example 320 for mapX
		// 20.
		g.drawImage(image[1],-positionx+(mapX/2)*tile_width,-positiony,0);
		g.drawImage(image[2],-positionx,-positiony+(mapY/2)*tile_height,0);
		g.drawImage(image[3],-positionx+(mapX/2)*tile_width,-positiony+(mapY/2)*tile_height,0);
	}

	public void setPositionInMap(int positionX, int positionY)
	{
		positionx=positionX;
		positiony=positionY;
	}
}
