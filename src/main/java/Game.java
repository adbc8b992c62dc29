/*
 * Runs a tile game on a Nokia full-screen canvas in which a character digs through a 32-pixel tile
 * map, collects diamonds under falling rocks and avoids monsters, against a time limit per level.
 * run() is a blocking loop that steps the world once per frame, while keyPressed and keyReleased
 * fill the shared keys array and paint draws whatever gameState calls for. reset() enters
 * GETREADY, beginLevel() loads a level into GAME, deaths and timeouts go through
 * resetCurrentLevel() back to GETREADY or to GAMEOVER, and winning the last level leads to YOUWON.
 * load() must be called before reset() and run().
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Game extends FullCanvas implements CommandListener
{

	/**
	 * Counts main-loop frames; run() tests its low three bits to decay monster memory and collect
	 * garbage every eighth frame.
	 */
	private int curFrame;
	
	/**
	 * Start time of the game-over or you-won screen; run() leaves that screen 4000 ms later.
	 */
	private long gameovertime;
	/**
	 * When the in-game menu opened; resumeGame() adds the time spent in the menu to
	 * countdownStartTime so the level timer stops while paused.
	 */
	private long gamemenuStartTime;
	
	private Sprite clock;
	private Sprite done;
	/**
	 * Counts paints while the level goal is met; every four paints advance the done animation by
	 * one frame.
	 */
	private int donecounter;
	
	/**
	 * Suppresses the repaint at the end of the GAME frame in which the level was reset; the next
	 * GAME frame clears it.
	 */
	private boolean norepaint;
	
	private Level level;
	/**
	 * Overlay sprites for the squash animation: index 0 draws a falling rock, index 1 a falling
	 * diamond, chosen by squash_object_type.
	 */
	private Sprite [] squash=new Sprite[2];
	
	/**
	 * Frame, pixel position and overlay index of the object that landed on the character, captured
	 * when the squash starts so paint can still draw it after its tile is cleared.
	 */
	private int squash_object_frame;
	private int squash_object_x;
	private int squash_object_y;
	private int squash_object_type;
	
	// Character frame offset for each step of the squash animation
	private int[] squashLUT={0,1,2,2,3,4,5,5,6,6,6,6,6,6,6,6};
	
	/**
	 * Time the level countdown started, or 0 while it has not started because the goal bubble is
	 * still shown.
	 */
	private long countdownStartTime;
	/**
	 * Seconds left on the level timer as last computed by run(); drawn next to the clock.
	 */
	private int countdownDelta;
	
	private Random random;
	/**
	 * Diamonds collected over the whole game; leveldiamonds counts only the current level.
	 */
	public int numdiamonds;
	private Sprite life;
	private Sprite scorefont;
	private int numlives;
	
	
	/**
	 * Two entries per level: index (level-1)*2 is the diamonds needed to open the door and
	 * (level-1)*2+1 the time limit in seconds; e.g. level 3 needs 17 diamonds within 110 seconds.
	 * The indexing relies on Level.curLevel counting from 1 during play.
	 */
	private int[] goal_values=new int[24];

	
	private Sprite character;
	
	// Constants
	private static final int GAME=0;
	private static final int DEAD=1;
	private static final int ENDLEVEL=2;
	private static final int ENDGAME=4;
	private static final int GAMEOVER=5;
	private static final int GAMEMENU=6;
	private static final int GETREADY=7;
	
	private static final int YOUWON=9;
	
	/**
	 * Written into monster_memory at the character's cell every frame; monsters prefer
	 * neighbouring cells with the highest memory, so they are drawn toward where the character is
	 * or recently was.
	 */
	private static final int MEMORY_CHARACTER=100;
	
	private Sprite speak;
	private boolean speakVisible=false; // Decides initially if dialogue is visible
		
	/**
	 * Per-cell attraction score for monsters on a 12-by-12 grid, indexed x+y*12.
	 */
	private int [] monster_memory;
		
	private int gameState=GAME; // state (game,inventory etc.)
	private boolean typeScore;
	
	private long character_deathTime; // time when character was summoned to die
	private boolean character_dying=false; // Is the character busy dying?
	/**
	 * Sprite frame of the death animation, computed in setCharacterDying() and drawn by paint().
	 */
	private int character_dying_frame;
	
	private boolean character_squash=false; // Is character busy dying (world caves in)
	/**
	 * Step 0..15 of the squash animation; it indexes squashLUT and also shifts the falling object
	 * down by that many pixels.
	 */
	private int character_squash_frame;
	
	public Sound sndGetReady,sndLostLife,sndGameOver,sndLevelComplete;

	
	
	private Sprite door;
	/**
	 * Index of the object the character is walking onto, or -1; objectDirection() never starts it
	 * falling, and when the character arrives it is counted if it is a diamond.
	 */
	public int freeze_object=-1;
	private Sprite diamond_small;
	
	/**
	 * Off-screen, screen-sized image for the get-ready, game-over or end screen; null when none is
	 * shown.
	 */
	private Image event_screen;
	
	/**
	 * Switches gameState and prepares the matching event screen: entering GETREADY from GAME or
	 * from -1 draws the get-ready screen, GAME to YOUWON the end screen, GAME to GAMEOVER the
	 * game-over screen, and any move to -1 drops the image. Going from GETREADY to GAME only
	 * changes the state, since beginLevel() has already dropped the screen. Other transitions,
	 * such as GAMEMENU to GETREADY, leave event_screen as it is.
	 */
	private void setState(int state)
	{
		if (!((gameState==GETREADY) && (state==GAME)))
		{
		if ((gameState==-1) && (state==GETREADY)) createScreen(2); else
		if (state==-1) destroyScreen(); else
		if ((gameState==GAME) && (state==GETREADY))
			{
			createScreen(2);
			}
		else 
			if ((gameState==GAME) && (state==YOUWON))
			{
			createScreen(1);
			}
			else 
			if ((gameState==GAME) && (state==GAMEOVER)) createScreen(0); else
			if ((gameState==GAME) && (state==-1));
			
		}
		gameState=state;
	}
	
	private void destroyScreen()
	{
		event_screen=null;
	}
	
	
	/**
	 * Allocates a new screen-sized image and paints one full-screen sprite into it: 0 game over, 1
	 * the end, 2 get ready; any other value leaves the new image blank. The new image replaces any
	 * previous one.
	 */
	private void createScreen(int what)
	{
		event_screen=Image.createImage(Setup.screenWidth, Setup.screenHeight);
		
		if (what==0)
		{
			
		Graphics g=event_screen.getGraphics();
		DirectGraphics dg=DirectUtils.getDirectGraphics(g);
		
				
		Sprite screenSprite=Setup.getSprite("screen_game_over.kspr");
		screenSprite.setPosition(0, 0);
		screenSprite.setVisible(true);
				
		screenSprite.paint(dg, g);
		
		screenSprite=null;
		}
		
		else 
			if (what==1)
				{
				Graphics g=event_screen.getGraphics();
				DirectGraphics dg=DirectUtils.getDirectGraphics(g);
						
				Sprite screenSprite=Setup.getSprite("screen_the_end.kspr");
				screenSprite.setPosition(0, 0);
				screenSprite.setVisible(true);
				
				screenSprite.paint(dg, g);
				screenSprite=null;
				}
		else if (what==2)
		{
		Graphics g=event_screen.getGraphics();
		DirectGraphics dg=DirectUtils.getDirectGraphics(g);
		
		Sprite screenSprite=Setup.getSprite("screen_get_ready.kspr");
		screenSprite.setPosition(0, 0);
		screenSprite.setVisible(true);
		
		screenSprite.paint(dg, g);
		screenSprite=null;
		}
				
	}
	
	
	/**
	 * Creates the level and random generator, loads each sprite and sound once, and fills the
	 * per-level goal table; paint draws nothing until this has created the level.
	 */
	public void load()
	{
		
		random=new Random();
		level=new Level();
		
		scorefont=Setup.getSprite("game_score_font.kspr");
		this.scorefont.setVisible(true);
		
		clock=Setup.getSprite("clock.kspr");
		
		this.clock.setVisible(true);
		this.clock.setPosition(0, 0);
		
		done=Setup.getSprite("done.kspr");
		this.done.setVisible(true);
		// Anchors the done marker 2 pixels in from the bottom-right corner of the screen.
		this.done.setPosition(Setup.screenWidth-(done.width+2),Setup.screenHeight-(done.height+2));
		
		squash[0]=Setup.getSprite("tile_rocks.kspr");
		squash[0].setVisible(true);
		squash[0].setPosition(0, 0);
		
		squash[1]=Setup.getSprite("tile_diamond.kspr");
		squash[1].setVisible(true);
		squash[1].setPosition(0, 0);
		
		door=Setup.getSprite("door.kspr");
		door.setPosition(0,0);
		door.setVisible(true);
		
		character=Setup.getSprite("character.kspr");
		character.setVisible(true);
		character.setPosition(0,32);
		
		life=Setup.getSprite("life.kspr");
		
		speak=Setup.getSprite("speak.kspr");
		speak.setVisible(true);
		speak.setPosition(24,45);
		
		diamond_small=Setup.getSprite("diamond_small.kspr");
		
		// Twelve levels, two entries each, in play order.
		goal_values[0]=10;
		goal_values[1]=110;
		
		goal_values[2]=20;
		goal_values[3]=110;

		goal_values[4]=17;
		goal_values[5]=110;

		goal_values[6]=15;
		goal_values[7]=100;

		goal_values[8]=18;
		goal_values[9]=100;

		goal_values[10]=15;
		goal_values[11]=90;

		goal_values[12]=12;
		goal_values[13]=70;

		goal_values[14]=10;
		goal_values[15]=60;

		goal_values[16]=18;
		goal_values[17]=80;

		goal_values[18]=26;
		goal_values[19]=85;

		goal_values[20]=15;
		goal_values[21]=70;

		goal_values[22]=14;
		goal_values[23]=65;
		
		sndGetReady=Setup.loadSound("/res/rock_getready.snd");
		sndLostLife=Setup.loadSound("/res/rock_lostlife.snd");
		sndGameOver=Setup.loadSound("/res/rock_gameover.snd");
		sndLevelComplete=Setup.loadSound("/res/rock_levelcomplete.snd");
		
	}
	
	/**
	 * Held state of each game action, indexed by the Canvas action code; the four direction codes
	 * used here all fall below 16.
	 */
	private boolean keys[]=new boolean[16];
	
	/**
	 * Aliases for the MIDP game-action codes that index keys.
	 */
	private int KEY_DOWN=Canvas.DOWN;
	private int KEY_UP=Canvas.UP;
	private int KEY_LEFT=Canvas.LEFT;
	private int KEY_RIGHT=Canvas.RIGHT;
	
	/**
	 * When GETREADY began; run() starts the level 2500 ms after it.
	 */
	private long getreadytime;
	
	private int leveldiamonds;
		
	/**
	 * True when the next beginLevel() must replay the current level instead of advancing; paint
	 * also uses it to choose the level number shown.
	 */
	private boolean reload=false;
	
	/**
	 * Records direction presses for run() and handles the menu key. All input is ignored while a
	 * death or squash animation runs. While the goal bubble is up, the first key of any kind only
	 * hides it and starts the countdown, so the timer never runs before the goals have been shown.
	 */
	protected void keyPressed(int i)
	{
		int action=getGameAction(i);
		
		if (character_dying) return;
		if (character_squash) return;
		
		if (gameState==GAME)
		{
			if (speakVisible)
			{
				speakVisible=false;
				countdownStartTime=System.currentTimeMillis();
				countdownDelta=0;
				return;
			}
		
			switch (action)
			{
			case Canvas.UP:
				keys[action]=true;
				break;
			case Canvas.DOWN:
				keys[action]=true;
				break;
			case Canvas.LEFT:
				keys[action]=true;
				break;
			case Canvas.RIGHT:
				keys[action]=true;
				break;
			}
			// Left soft key opens the in-game menu
			if (i==KEY_SOFTKEY1)
			{
				// Clears held keys so no movement carries on by itself after the menu closes, and
				// notes the pause start for resumeGame().
				for (int k=0;k<keys.length;k++) keys[k]=false;
				gamemenuStartTime=System.currentTimeMillis();
				setState(GAMEMENU);
				
				Display.getDisplay(Setup.instance).setCurrent(inGameMenu);
				return;
			}
		}
		
	}
	
	
	/**
	 * Implicit list built in run(); the order of its entries must match the indices in
	 * commandAction's switch.
	 */
	private List inGameMenu;
	
	/**
	 * Handles selections from the in-game menu and the return from the instructions and options
	 * screens. Those screens belong to the main menu: their listener points here while they are
	 * shown and is handed back to the main menu when they close, after which the in-game menu is
	 * shown again.
	 */
	public void commandAction(Command c,Displayable d)
	{
		if (d==inGameMenu) // In-game menu
		{
		switch (inGameMenu.getSelectedIndex())
		{
		case 0: // resume game
			{
			resumeGame(false);
			
			}
			break;
		// Restart: resumes play and then spends a life replaying the current level.
		case 1:
			resumeGame(true);
			break;
		case 2: // instructions
			Setup.instance.menu.instructions.setCommandListener(this);
			Display.getDisplay(Setup.instance).setCurrent(Setup.instance.menu.instructions);
			break;
		case 3: // options
			Setup.instance.menu.options.setCommandListener(this);
			Display.getDisplay(Setup.instance).setCurrent(Setup.instance.menu.options);
			break;
		case 4: // exit
			// Setting -1 ends both loops in run(), so the game thread returns.
			setState(-1);
			break;
		}
		}
		else
			if (d==Setup.instance.menu.instructions)
		{
				Setup.instance.menu.instructions.setCommandListener(Setup.instance.menu);
				Display.getDisplay(Setup.instance).setCurrent(inGameMenu);
		}
			else if (d==Setup.instance.menu.options)
			{
				// The first option is the sound switch; it is stored as 1 or 0 in the record store
				// and saved at once.
				Setup.sound=Setup.instance.menu.options.isSelected(0);
				RMS.put("rock.setup.sound",Setup.sound?1:0);
				RMS.save();
				Setup.instance.menu.options.setCommandListener(Setup.instance.menu);
				Display.getDisplay(Setup.instance).setCurrent(inGameMenu);
			}
	}
	
	/**
	 * Returns from the menu to play. The countdown start is pushed forward by the pause length: a
	 * timer started at 10000 ms, with the menu opened at 30000 and closed at 45000, moves to
	 * 25000, so 20 s count as elapsed instead of 35. setState(GAME) runs before
	 * resetCurrentLevel() so that its change to GETREADY comes from GAME and draws the get-ready
	 * screen.
	 */
	public void resumeGame(boolean restart)
	{
					countdownStartTime+=(System.currentTimeMillis()-gamemenuStartTime);
					setState(GAME);
					Display.getDisplay(Setup.instance).setCurrent(this);
					repaint();
					if (restart)
					{
						resetCurrentLevel();
						norepaint=true;
					}
	}
    /**
     * Clears the held flag of a released direction, only while in GAME; keys released during the
     * menu were already cleared when it opened.
     */
    protected void keyReleased(int i)
    {
    	i=getGameAction(i);
        if (this.gameState==GAME)
		{
			switch (i)
			{
			case Canvas.UP:
				keys[i]=false;
			break;
			case Canvas.DOWN:
				keys[i]=false;
				break;
			case Canvas.LEFT:
				keys[i]=false;
				break;
			case Canvas.RIGHT:
				keys[i]=false;
				break;
			}
		}	
        
        	    	
    }
    
    
    /**
     * Takes a life after a death, a timeout or a restart. When lives reach zero it enters
     * GAMEOVER; otherwise it flags the level for reloading and enters GETREADY. Starting from 3
     * lives, the third call reaches 0 and ends the game.
     */
    private void resetCurrentLevel()
    {
    		
			for (int k=0;k<keys.length;k++) keys[k]=false;
			
		
			numlives--;

			if (numlives==0)
			{
				setState(GAMEOVER);
				gameovertime=System.currentTimeMillis();
			}
			else 
			{
			reload=true;
			setState(GETREADY);
			getreadytime=System.currentTimeMillis();
			Setup.play(sndGetReady);
			}
    }
    
    /**
     * Copies the level's array references into this object, so objects and monsters moved here are
     * the level's own data, then puts the character idle at pixels (0,32), which is tile (0,1),
     * shows the goal bubble with the countdown stopped, and gives each monster a first direction.
     * monster_memory has to be allocated before that last loop because newMonsterDirection() reads
     * it.
     */
    private void initLevel()
    {
    	
    	freeze_object=-1;
    	
		leveldiamonds=0;
		
		object_position_x=level.object_position_x;
		object_position_y=level.object_position_y;
		object_direction=level.object_direction;
		object_type=level.object_type;
		object_active=level.object_active;
		numobjects=level.numobjects;
		
		monster_position_x=level.monster_position_x;
		monster_position_y=level.monster_position_y;
		monster_direction=level.monster_direction;
		monster_step=level.monster_step;
		monster_active=level.monster_active;
		monster_deathtime=level.monster_deathtime;
		monster_curFrame=level.monster_curFrame;
		nummonsters=level.nummonsters;
		
		monster=level.monster;
		
		monster_memory=new int[12*12];
		
		character_in_position=true;
		character_position_x=0;
		character_position_y=32;
		character_direction=-1;
		character_sprite_step=0;
		character.setFrame(0);
		character.setPosition(character_position_x, character_position_y);
		
		level.center(0, 0);
		
		speakVisible=true;
		countdownStartTime=0;
		
		for (int i=0;i<this.nummonsters;i++) monster_direction[i]=newMonsterDirection(i);
        
    }
    
    /**
     * Called after a level is won: starts GETREADY for the following level, or YOUWON once
     * curLevel has reached numLevels(). reload stays false, so beginLevel() advances.
     */
    private void nextLevel()
    {
    	if (level.curLevel<level.numLevels())
    	{
    		setState(GETREADY);
    	    getreadytime=System.currentTimeMillis();
    	    Setup.play(sndGetReady);
    	    
    	}
    	else 
    	{
    		setState(YOUWON);
    	    gameovertime=System.currentTimeMillis();
    	}

    }
    
    /**
     * Starts a new game with three lives and no diamonds; with curLevel at 0 and reload false, the
     * first beginLevel() calls level.nextLevel().
     */
    public void reset()
    {
    	reload=false;
    	numlives=3;
    	numdiamonds=0;
    	leveldiamonds=0;
    	level.curLevel=0;
    	setState(GETREADY);
    	getreadytime=System.currentTimeMillis();
	    Setup.play(sndGetReady);
    }
    
    /**
     * Runs when the get-ready delay ends: drops the screen image, reloads the current level after
     * a lost life or else advances to the next, rebuilds local state in initLevel(), and enters
     * GAME last.
     */
    private void beginLevel()
    {
    	destroyScreen();
    	if (reload)
    	{
    		level.reloadLevel();
    		reload=false;
    	}
    	else 
	     level.nextLevel();
    	initLevel();
    	setState(GAME);
    
    }
    
    /**
     * Applies gravity to one idle, active object, never to freeze_object. If the tile below is
     * empty the object starts falling (direction 0); if it rests on a rock it rolls left (1) when
     * both the left tile and the one below that are empty, otherwise right (3) under the same
     * test. Its old tile becomes empty and the target is reserved as TILE_MOVINGEMPTY for the
     * move. Returns TILE_NUM_RESERVED when a move starts and objectnum otherwise.
     */
    private int objectDirection(int objectnum)
    {
    	if ((object_direction[objectnum]==-1)&&(object_active[objectnum])&&character_in_position)
    	{
    		if (objectnum==freeze_object) return objectnum;
    		
    		int[] map=level.map;
    		int xSize=level.mapXSize;
    		int ySize=level.mapYSize;
    		int xpos=object_position_x[objectnum]/32;
    		int ypos=object_position_y[objectnum]/32;
    		
    		if (ypos+1<ySize)
    		{
    		
	    		// Index xpos+ypos*xSize+xSize is the tile directly below the object.
	    		if (map[xpos+(ypos*xSize)+xSize]==Level.TILE_EMPTY)
	    		{
	    			level.setTile(xpos,ypos,Level.TILE_EMPTY);
	    			level.setTile(xpos,ypos+1,Level.TILE_MOVINGEMPTY);
	    			object_direction[objectnum]=0;
	    			return Level.TILE_NUM_RESERVED;
	    		}
	    		else if (this.level.tileAt(xpos,ypos+1)==Level.TILE_ROCK)
	    			{
	    				if (xpos-1>=0)
	    				{
		    			if ((map[(xpos-1)+(ypos*xSize)]==Level.TILE_EMPTY)&&
		    				(map[(xpos-1)+(ypos*xSize)+xSize]==Level.TILE_EMPTY))
	    				{
	    				level.setTile(xpos,ypos,Level.TILE_EMPTY);
	    				level.setTile(xpos-1,ypos,Level.TILE_MOVINGEMPTY);
		    			object_direction[objectnum]=1;
		    			return Level.TILE_NUM_RESERVED;
	    				}
	    				}
	    				if (xpos+1<xSize)
		    			if ((map[(xpos+1)+(ypos*xSize)]==Level.TILE_EMPTY)&&
			    				(map[(xpos+1)+(ypos*xSize)+xSize]==Level.TILE_EMPTY))
		    				{
		    				level.setTile(xpos,ypos,Level.TILE_EMPTY);
		    				level.setTile(xpos+1,ypos,Level.TILE_MOVINGEMPTY);
			    			object_direction[objectnum]=3;
			    			return Level.TILE_NUM_RESERVED;
		    				}
	    				
	    			}
    		 }
    		}
    	
    	return objectnum;
    	
    	}
    
    /**
     * Chooses the next step for a monster on a tile boundary. Its own cell's memory drops to 0,
     * making it less attractive to return to. Each neighbour inside the 12-by-12 grid that is
     * empty, holds the character or is occupied scores its memory value; anything else, or the
     * grid edge, scores -1. The highest score wins, ties are broken at random, and 4 is returned
     * when all four are -1, which leaves the monster standing.
     */
    public  byte newMonsterDirection(int monsternum)
    {
    	int xpos=monster_position_x[monsternum]/32;
    	int ypos=monster_position_y[monsternum]/32;	
    	
    	monster_memory[xpos+(ypos*12)]=0;
    	
    	int[] directions=new int[4]; // 0=left, 1=up, 2=right, 3=down
    	
    	if (xpos>0) 
    	{

    		int tile=level.tileAt(xpos-1,ypos);
    		if ((tile==Level.TILE_EMPTY)||
    			(tile==Level.TILE_CHARACTER)||
    			(tile==Level.TILE_OCCUPIED_CHARACTER)||
    			(tile==Level.TILE_OCCUPIED))
    		     directions[0]=monster_memory[xpos+(ypos*12)-1];
    		else directions[0]=-1;
    	}
    	else 
    	{
    		directions[0]=-1;
    	}
    	
    	if (ypos>0) 
    	{


    		int tile=level.tileAt(xpos,ypos-1);
    		if ((tile==Level.TILE_EMPTY)||
    			(tile==Level.TILE_CHARACTER)||
    			(tile==Level.TILE_OCCUPIED_CHARACTER)||
    			(tile==Level.TILE_OCCUPIED))
    		   directions[1]=monster_memory[xpos+((ypos-1)*12)];
    		else directions[1]=-1;
    	}
    	else 
    	{
    		directions[1]=-1;
    	}
    	
    	if (xpos<11) 
    	{

    		int tile=level.tileAt(xpos+1,ypos);
    		if ((tile==Level.TILE_EMPTY)||
    			(tile==Level.TILE_CHARACTER)||
    			(tile==Level.TILE_OCCUPIED_CHARACTER)||
    			(tile==Level.TILE_OCCUPIED))
    		    directions[2]=monster_memory[xpos+(ypos*12)+1];
    		else directions[2]=-1;
    	}
    	else 
    	{
    		directions[2]=-1;
    	}
    	
    	if (ypos<11) 
    	{


    		int tile=level.tileAt(xpos,ypos+1);
    		if ((tile==Level.TILE_EMPTY)||
    			(tile==Level.TILE_CHARACTER)||
    			(tile==Level.TILE_OCCUPIED_CHARACTER)||
    			(tile==Level.TILE_OCCUPIED))
    		    directions[3]=monster_memory[xpos+((ypos+1)*12)];
    		else directions[3]=-1;
    	}
    	else 
    	{
    		directions[3]=-1;
    	}
    	
    	// Scores are never below -1, so at least one direction equals the maximum and
    	// numhighesthit is never zero.
    	int highesthitsum=-1;
    	for (int i=0;i<4;i++) if (directions[i]>highesthitsum) highesthitsum=directions[i];
    	
    	int numhighesthit=0;
    	for (int i=0;i<4;i++) if (directions[i]==highesthitsum) numhighesthit++;
    	
    	
    	
    	// Picks the num-th tied direction in index order; e.g. with left (0) and down (3) tied at
    	// 16, num 2 skips left and returns 3.
    	int num=(Math.abs(random.nextInt())%numhighesthit)+1;
    	int dir=-1;
    	
    	for (int i=0;i<4;i++)
    	{
    		if (directions[i]==highesthitsum) num--;
    		if (num==0)
    		{
    			dir=i;
    			break;
    		}
    			
    	}
    	
    	if (highesthitsum>-1) return (byte)dir;
    	else return 4;
    	
    }
    
    
    
    /**
     * Starts gravity for each idle object from TILE_NUM_RESERVED up, then moves every moving one a
     * pixel: down for 0, left for 1, right for 3. When an object reaches a 32-pixel boundary its
     * index is written into the map tile and it becomes idle, so the next frame's gravity check
     * decides whether it keeps falling. An object that ends a downward step right above the
     * character starts the squash sequence.
     */
    private void objectMovement()
    {

    	for (int i=Level.TILE_NUM_RESERVED;i<this.numobjects;i++)
    	     objectDirection(i);
    	
    	for (int i=Level.TILE_NUM_RESERVED;i<this.numobjects;i++)
    	{
    		if ((object_direction[i]!=-1)&&object_active[i]) // still moving
    		{
    			if (object_direction[i]==0) object_position_y[i]++; else
    			if (object_direction[i]==1) object_position_x[i]--; else
    			if (object_direction[i]==3) object_position_x[i]++; 
    			
    			if (((object_position_x[i]&31)==0) &&
    				((object_position_y[i]&31)==0)   
    			   )
    			{	
    				int cur_xpos=object_position_x[i]/32;
    				int cur_ypos=object_position_y[i]/32;
    				
        			level.setTile(cur_xpos,cur_ypos,i);

        			
        			if (object_direction[i]==0)
        			{
        			if (cur_ypos+1<level.mapYSize)
        			if ((level.tileAt(cur_xpos,cur_ypos+1)==Level.TILE_CHARACTER) ||
        				(level.tileAt(cur_xpos,cur_ypos+1)==Level.TILE_OCCUPIED_CHARACTER))
        			{
        			character_squash=true;
        			character_squash_frame=0;
        			
        			// The landing tile is emptied because paint draws the object from
        			// squash_object_x and squash_object_y during the animation.
        			level.setTile(cur_xpos, cur_ypos, Level.TILE_EMPTY);
        			
        			squash_object_x=object_position_x[i];
        			squash_object_y=object_position_y[i];
        			
        			if (object_type[i]==Level.TILE_ROCK)
        			{
        				squash_object_frame=0;
        				squash_object_type=0;
        			}
        			else 
        			{
        				// Same frame choice paint uses for this diamond, so it keeps its look
        				// while squashing.
        				squash_object_frame=i%Setup.NUM_DIAMONDS;
        				squash_object_type=1;
        			}
        			
        			Setup.play(sndGameOver);
        			Setup.vibrateStart();
        			
        			// Blocks the game thread for about 16 steps of 50 ms, repainting each step so
        			// paint shows squashLUT entries 0 to 15.
        			while (character_squash)
        			{
        				try {Thread.sleep(50);} catch (Exception e) {System.out.println("a "+e);}
        				repaint();
        				character_squash_frame++;
        				
        				if (character_squash_frame>15) character_squash=false;
        			}
        			Setup.vibrateStop();
        			character_squash_frame=15;
        	
        			// Holds the last squash frame for 1.5 s; character_squash must be true for
        			// paint to keep drawing it.
        			character_squash=true;
        			try {Thread.sleep(1500);} catch (Exception e) {System.out.println("a "+e);}
        			character_squash=false;
        			
        			resetCurrentLevel();
        			character.setFrame(0);
        			// Returning here stops moving the remaining objects, since the level has just
        			// been handed to resetCurrentLevel().
        			norepaint=true;
        			return;
        			}
        			}

        			
        			// Idle again; objectDirection() restarts a fall on the next frame if the tile
        			// below is still empty.
        			object_direction[i]=-1;
    			}
    		}
    	}
    	
    	
    }
    
    
    
    /**
     * Starts a pushed object moving: reads the object number from its tile, clears the tile and
     * gives that object the direction. It has to run before the pusher overwrites the tile, or the
     * number would be lost.
     */
    public void moveObject(int xpos,int ypos,int direction)
    {
    	int n=level.tileNumberAt(xpos,ypos);
    	level.setTile(xpos, ypos, Level.TILE_EMPTY);
    	
    	this.object_direction[n]=(byte)direction;
    	
    }
    
    
    /**
     * Plays the death animation by blocking the game thread for just over 4 s, then spends a life.
     * During the first 200 ms steps, whose count depends on the facing, it spins through walking
     * frames starting from the current facing; after that frames 8 to 11 cycle every 100 ms. E.g.
     * facing down (1) at 450 ms gives step 2 and frame (2+4)&7 = 6.
     */
    private void setCharacterDying()
    {
    	if (gameState!=GAME) return; // the level was already reset in this frame
    	character_deathTime=System.currentTimeMillis();
    	character_dying=true;
    	
    	int num_frames_death=0;
    	if (character_direction==0) num_frames_death=5;
    	if (character_direction==1) num_frames_death=8;
    	if (character_direction==2) num_frames_death=7;
    	if (character_direction==3) num_frames_death=6;

    	Setup.vibrateStart();
    	Setup.play(sndGameOver);
    	
    	while (character_dying)
    	{
    		
    		try {Thread.sleep(10);} catch (Exception e) {System.out.println("a "+e);}
    		long delta=System.currentTimeMillis()-character_deathTime;
    		int frame=(int)(delta/200);
    		if (frame>num_frames_death) 
    		{
    			frame-=num_frames_death;
    			character_dying_frame=8+(int)((delta/100)&3);
    			
    		}
    		else character_dying_frame=((character_direction*2)+frame*2)&7;
    		
    		

    		repaint();
    		if (delta>4000) 
    		{
    			
    			norepaint=true;
    			character_dying=false;
    		}
    	}
    	Setup.vibrateStop();
		norepaint=true;
		resetCurrentLevel();
		character.setFrame(0);
				
        			
    }
	
    /**
     * Plays the level-complete sound, pauses the game thread for 1 s, then moves on through
     * nextLevel().
     */
    public void characterWon()
    {
    	Setup.play(sndLevelComplete);
    	
    	try {Thread.sleep(1000);} catch (Exception e) {System.out.println("a "+e);}
    	nextLevel();
    }
	
	/**
	 * Character state: pixel position, movement code (0 right, 1 down, 2 left, 3 up, -1 idle on a
	 * tile) and a walk-animation counter. These codes differ from the monster direction codes.
	 */
	private boolean character_in_position=true;
	private int character_sprite_step;
	private int character_position_x;
	private int character_position_y;
	private int character_direction=-1;
	
	
	
	/**
	 * Per-object arrays shared with Level and indexed by object number; objectMovement() only
	 * moves indices from TILE_NUM_RESERVED up.
	 */
	private boolean [] object_active;
	private short [] object_position_x;
	private short [] object_position_y;
	private byte [] object_type;
	private byte [] object_direction;
	private int numobjects;
	
	/**
	 * Per-monster arrays shared with Level. monster_direction uses 0 left, 1 up, 2 right, 3 down
	 * and 4 standing; monster_deathtime stays nonzero for one second after a kill.
	 */
	private int nummonsters;
	private long [] monster_deathtime;
	private boolean [] monster_active;
	private short [] monster_step;
	private byte [] monster_direction;
	private short [] monster_position_x;
	private short [] monster_position_y;
	private short [] monster_curFrame;
	
	/**
	 * One sprite is reused for all monsters; paint repositions and reframes it for each.
	 */
	private Sprite monster;
	
	

	
	/**
	 * Builds the in-game menu, then runs the game on the calling thread until gameState leaves
	 * GAME, GETREADY and GAMEMENU. A GAME frame sleeps 10 ms and then, in order, decays monster
	 * memory, moves objects, reads held keys, moves monsters and the character, checks collisions
	 * and the timer, and repaints. A game-over or you-won screen is then held for 4 s before
	 * setState(-1) ends the method.
	 */
	public void run()
	{
		
		
		this.inGameMenu=new List(Language.get("GameTitle"),List.IMPLICIT);
		inGameMenu.append(Language.get("MenuBack"),null);
		inGameMenu.append(Language.get("MenuReset"), null);
		inGameMenu.append(Language.get("MenuInstructions"), null);
		inGameMenu.append(Language.get("MenuOptions"),null);
		inGameMenu.append(Language.get("MenuExit"), null);
		inGameMenu.setCommandListener(this);
		
		curFrame=0;
		while (gameState==GAME || gameState==GETREADY || gameState==GAMEMENU)
		{
			
			curFrame++;
			
			random.nextInt();
				
					
					if (gameState==GAME)
					{
					            
					
					try {Thread.sleep(10);} catch (Exception e) {System.out.println("a "+e);}
					if ((this.curFrame&7)==0)
			        {
						System.gc();
			        	{
			        	// Every eighth frame moves each cell 8 toward 10: a trail cell at 100
			        	// steps down to 12 and then alternates between 4 and 12, while a cell at 0
			        	// alternates between 8 and 16. A fresh character trail therefore outranks
			        	// untouched cells for about ten decay steps.
			        	for (int i=0;i<144;i++) 
			        		if (monster_memory[i]<10) monster_memory[i]+=8; else
			        		if (monster_memory[i]>10) monster_memory[i]-=8;
			        	}
			        }
			
					if (norepaint) norepaint=false;
			
					int xpos=character_position_x/32;
					int ypos=character_position_y/32;
					// Marks the character's current cell at full strength on every frame.
					monster_memory[xpos+(ypos*12)]=MEMORY_CHARACTER;
					
					objectMovement();	

					// Input is read only while no squash runs and, within each branch, only while
					// the character is idle on a tile; right takes priority over left, then down,
					// then up.
					if (!character_squash)
			{
					if (keys[this.KEY_RIGHT])
					{
						if (character_direction<0)
						{
							// Empty, diamond and dirt tiles can be entered; an empty target is
							// reserved as occupied and the current tile is marked as still holding
							// the character.
							int tile=this.level.tileAt(xpos+1, ypos);
							
							if ((tile==Level.TILE_EMPTY)||
								(tile==Level.TILE_DIAMOND)||
								(tile==Level.TILE_DIRT))
							{
								
							// freeze_object keeps this diamond from falling away while the
							// character walks onto it.
							if (tile==Level.TILE_DIAMOND) freeze_object=level.tileNumberAt(xpos+1,ypos);
							if (tile==Level.TILE_EMPTY) level.setTile(xpos+1,ypos,Level.TILE_OCCUPIED);
							level.setTile(xpos,ypos,Level.TILE_OCCUPIED_CHARACTER);
							
							character_direction=0;
							}
							else
							{
							// Push a rock to the right if there is room behind it
								
								if ((character_position_x&31)==0)
								if (
									(level.tileAt(xpos+1,ypos)==Level.TILE_ROCK)&&
									(level.tileAt(xpos+2,ypos)==Level.TILE_EMPTY)&&
									(level.tileAt(xpos+1,ypos+1)!=Level.TILE_EMPTY)
								   )
								{
									// The rock needs an empty tile beyond it and a non-empty tile
									// under it, so it slides instead of falling; moveObject runs
									// before the tile is overwritten.
									moveObject(xpos+1,ypos,3);
									level.setTile(xpos, ypos, Level.TILE_OCCUPIED_CHARACTER);
									level.setTile(xpos+1, ypos, Level.TILE_OCCUPIED);
									character_direction=0;
								} 
								
							
							       
							}
						}
					}

					
					else if (keys[this.KEY_LEFT]
								&& ((xpos!=1)||(ypos!=1)||(leveldiamonds>=goal_values[(level.curLevel-1)*2])))
					{
						// The door is at tile (0,1); this branch's guard blocks entering it from
						// (1,1) until the level's diamond goal is met, and the down and up
						// branches block it from (0,0) and (0,2) the same way.
						if (character_direction<0)
						{
							int tile=this.level.tileAt(xpos-1, ypos);
							
							if ((tile==Level.TILE_EMPTY)||
								(tile==Level.TILE_DIAMOND)||	
								(tile==Level.TILE_DIRT))
							{
							
							
								
							if (tile==Level.TILE_DIAMOND) freeze_object=level.tileNumberAt(xpos-1,ypos);
							if (tile==Level.TILE_EMPTY) level.setTile(xpos-1,ypos,Level.TILE_OCCUPIED);
							level.setTile(xpos,ypos,Level.TILE_OCCUPIED_CHARACTER);
							
							character_direction=2;
							}
							else
							{
							// Push a rock to the left if there is room behind it
								if ((character_position_x&31)==0)
								if (
									(level.tileAt(xpos-1,ypos)==Level.TILE_ROCK)&&
									(level.tileAt(xpos-2,ypos)==Level.TILE_EMPTY)&&
									(level.tileAt(xpos-1,ypos+1)!=Level.TILE_EMPTY)
								   )
								{
									moveObject(xpos-1,ypos,1);
									level.setTile(xpos, ypos, Level.TILE_OCCUPIED_CHARACTER);
									level.setTile(xpos-1, ypos, Level.TILE_OCCUPIED);
									character_direction=2;
								} 
								
							
							       
							}
						}
					}
					
					else if (keys[this.KEY_DOWN]
						&& ((xpos!=0)||(ypos!=0)||(leveldiamonds>=goal_values[(level.curLevel-1)*2])))
					{
						if (character_direction<0)
						{
							
							int tile=level.tileAt(xpos,ypos+1);
							
							if ((tile==Level.TILE_EMPTY)||
								(tile==Level.TILE_DIAMOND)||	
								(tile==Level.TILE_DIRT))
							{
							
								// Vertical moves mark the current tile plain occupied; the
								// mid-step handover of the character tile below is done only for
								// horizontal moves.
								level.setTile(xpos, ypos, Level.TILE_OCCUPIED);
									
							if (tile==Level.TILE_DIAMOND) freeze_object=level.tileNumberAt(xpos,ypos+1);
							if (tile==Level.TILE_EMPTY) level.setTile(xpos,ypos+1,Level.TILE_OCCUPIED);
							
							character_direction=1;
							}
							
						}
					}
					
					else if (keys[this.KEY_UP]
						&& ((xpos!=0)||(ypos!=2)||(leveldiamonds>=goal_values[(level.curLevel-1)*2])))
					{
						if (character_direction<0)
						{
							
							
							int tile=level.tileAt(xpos,ypos-1);
							
							if ((tile==Level.TILE_EMPTY)||
								(tile==Level.TILE_DIAMOND)||	
								(tile==Level.TILE_DIRT))
							{

							
							level.setTile(xpos, ypos, Level.TILE_OCCUPIED);
								
							if (tile==Level.TILE_DIAMOND) freeze_object=level.tileNumberAt(xpos,ypos-1);
							if (tile==Level.TILE_EMPTY) level.setTile(xpos,ypos-1,Level.TILE_OCCUPIED);
							
							
							character_direction=3;
							}
							
						}
						
					}
			
			}	
					
					
					
					
					
					// Monsters move one pixel per frame and choose anew only on exact tile
					// boundaries; a standing monster (4) never leaves its boundary, so it chooses
					// again every frame.
					for (int i=0;i<this.nummonsters;i++)
					{
						if (monster_direction[i]!=-1)
						{
						
						if (monster_direction[i]==0) monster_position_x[i]--;
						if (monster_direction[i]==1) monster_position_y[i]--;
						if (monster_direction[i]==2) monster_position_x[i]++;
						if (monster_direction[i]==3) monster_position_y[i]++;
				
						if (((monster_position_x[i]&31)==0) &&
				        	((monster_position_y[i]&31)==0)   
				           )
						{
								
							monster_direction[i]=newMonsterDirection(i);
						}
						}
					}
					
				
				// The door stays closed (frame 0) until the goal is met; from then on, standing on
				// pixel (0,32), the door tile, wins the level.
				if (leveldiamonds<goal_values[(level.curLevel-1)*2])
				{
					door.setFrame(0);
				}
				
				else
				{

					if ((character_position_x==0) && (character_position_y==32))
					{
						characterWon();
					}
					door.setFrame(1);
				}
						
						
				// Moves the character one pixel toward its target tile and clamps it to the level,
				// stopping it at an edge.
				if (character_direction>=0)
				{
				
					{
							
						if (character_direction==0) character_position_x++;
						if (character_direction==1) character_position_y++;
						if (character_direction==2) character_position_x--;
						if (character_direction==3) character_position_y--;
						
					}
					
					
					if (this.character_position_y<0) { this.character_position_y=0; character_direction=-1; }
					if (this.character_position_x<0) { this.character_position_x=0; character_direction=-1; }
					if (this.character_position_y>level.height-32) { this.character_position_y=level.height-32; character_direction=-1;}
					if (this.character_position_x>level.width-32) { this.character_position_x=level.width-32;character_direction=-1;}
						
					xpos=this.character_position_x/32;
					ypos=this.character_position_y/32;

            		character_in_position=true;
						
				
				// On arrival at a tile: an object found there (number above 1) is deactivated, the
				// tile just left is emptied, the new tile holds the character, and a frozen
				// diamond is counted toward both totals.
				if (((character_position_x&31)==0) &&
			        ((character_position_y&31)==0)   
			   )
				{
					
					
							character_in_position=true;
							
							
							int tile=level.tileNumberAt(character_position_x/32,character_position_y/32);
							if (tile>1) object_active[tile]=false;
							
							int l=character_position_x/32;
							int m=character_position_y/32;
							
							if (character_direction==0) level.setTile(l-1, m, Level.TILE_EMPTY);
							if (character_direction==1) level.setTile(l, m-1, Level.TILE_EMPTY);
							if (character_direction==2) level.setTile(l+1, m, Level.TILE_EMPTY);
							if (character_direction==3) level.setTile(l, m+1, Level.TILE_EMPTY);
							
							level.setTile(l,m,Level.TILE_CHARACTER);

							if ((freeze_object!=-1)&&
								(this.object_type[freeze_object]==Level.TILE_DIAMOND))
							{
								numdiamonds++;leveldiamonds++;
							}
							freeze_object=-1;
							
							character_direction=-1;
						}
						else 
						{
							// Part-way through a horizontal step, the tile that counts as holding
							// the character moves on: when moving right once more than 7 px are
							// done, when moving left once fewer than 7 px remain. Falling objects
							// test for TILE_OCCUPIED_CHARACTER, so this decides which column can
							// squash the character.
							if (character_direction==0)
							{
								
								if ((character_position_x&31)>7)
								{
								 level.setTile(xpos,ypos,Level.TILE_OCCUPIED);
									if (this.level.tileAt(xpos+1,ypos)==Level.TILE_EMPTY)
									level.setTile(xpos+1,ypos, Level.TILE_OCCUPIED_CHARACTER);
								}
								else 
								{
								 level.setTile(xpos,ypos,Level.TILE_OCCUPIED_CHARACTER);
									if (this.level.tileAt(xpos+1,ypos)==Level.TILE_EMPTY)
									level.setTile(xpos+1,ypos, Level.TILE_OCCUPIED);
									}
							}
							
							if (character_direction==2)
							{
								if ((character_position_x&31)<7)
								{
									if (this.level.tileAt(xpos,ypos)==Level.TILE_EMPTY)
								 level.setTile(xpos,ypos,Level.TILE_OCCUPIED_CHARACTER);
								 level.setTile(xpos+1,ypos,Level.TILE_OCCUPIED);
								}
								else 
								{
									if (this.level.tileAt(xpos,ypos)==Level.TILE_EMPTY)
								 level.setTile(xpos,ypos,Level.TILE_OCCUPIED);
								 level.setTile(xpos+1,ypos,Level.TILE_OCCUPIED_CHARACTER);
									
								}
							}
							
							
						}
				
				// The character is drawn at its level position until it passes mid-screen, then
				// held near the centre while the level scrolls, and near the far edge at its
				// position minus the scroll limit. E.g. with a 128-pixel screen and a 384-pixel
				// level, x=100 draws at 56 and x=340 at 340-256=84.
				int char_draw_x=character_position_x;
				int char_draw_y=character_position_y;
				
				if (character_position_x+8>Setup.screenWidth/2) char_draw_x=Setup.screenWidth/2-8;   
				if (character_position_x+8>level.width-(Setup.screenWidth/2)) char_draw_x=character_position_x-(level.width-Setup.screenWidth);    
				
				if (character_position_y+8>Setup.screenHeight/2) char_draw_y=Setup.screenHeight/2-7;   
				if (character_position_y+8>level.height-(Setup.screenHeight/2)) char_draw_y=character_position_y-(level.height-Setup.screenHeight);  
				
				character.setPosition(char_draw_x,char_draw_y);
				level.center(character_position_x+8, character_position_y+8);				
				}
			
				
					// Dead monsters keep vibration on for one second after the kill, then clear
					// their death time, which also stops paint drawing them. Live ones collide
					// using 8-by-8 boxes inset 4 px from their position.
					for (int i=0;i<this.nummonsters;i++)
					{
						if (!monster_active[i])
						{
							if (monster_deathtime[i]!=0)
							{
								long now=System.currentTimeMillis();
								if (now-monster_deathtime[i]>1000)
								{
									monster_deathtime[i]=0;
									Setup.vibrateStop();
								}
							}
						}
						
						else 
						{

							int m_x1=monster_position_x[i]+4;
							int m_y1=monster_position_y[i]+4;
							
							int m_x2=m_x1+8;
							int m_y2=m_y1+8;
							
							int c_x1=this.character_position_x+4;
							int c_y1=this.character_position_y+4;
												
							// Boxes overlap unless one lies wholly past the other; on one row, a
							// monster at x 100 touches a character at 108 (104 is not past 120,
							// 112 is not past 112) but not one at 109. Without overlap, or during
							// a squash, the monster is tested against objects; with overlap the
							// character dies.
							if ((m_x1>c_x1+8) || (m_y1>c_y1+8) || (c_x1>m_x2) || (c_y1>m_y2) || character_squash)
							{
							// Monster is killed by any rock or diamond it touches
							for (int k=0;k<this.numobjects;k++)
							    if (object_active[k] && object_type[k]==Level.TILE_ROCK || object_active[k] && object_type[k]==Level.TILE_DIAMOND)
								{
								int o_x1=object_position_x[k]+4;
								int o_y1=object_position_y[k]+4;
								
								int o_x2=o_x1+8;
								int o_y2=o_y1+8;
								
								if ((m_x1>o_x1+8) || (m_y1>o_y1+8) || (o_x1>m_x2) || (o_y1>m_y2)) { } else 
								{ 
									monster_active[i]=false;
									
									monster_deathtime[i]=System.currentTimeMillis();
									Setup.vibrateStart();
								}
									
								}
							}
							else 
							{
								setCharacterDying();
							}
						}
					}
					
					// The timer runs only once the bubble is gone; with a 110 s limit, 110 s
					// elapsed still shows 0 and 111 s gives -1, which kills the character.
					if (countdownStartTime>0)
					{
						countdownDelta=(int)((System.currentTimeMillis()-countdownStartTime)/1000);
						countdownDelta=goal_values[(level.curLevel-1)*2+1]-countdownDelta;
						
						if (countdownDelta<0) setCharacterDying();
					}
				
		
			if (!norepaint) repaint();
			}
		else  
		if (gameState==GETREADY)
		{
			try {Thread.sleep(20);} catch (Exception e) {System.out.println("b "+e);}
			repaint();
			
			// GETREADY repaints the screen image every 20 ms and starts the level after 2.5 s.
			if (System.currentTimeMillis()-getreadytime>2500) beginLevel();
			
			
		}
		else if (gameState==GAMEMENU)
		{
			// While the menu list is shown the loop only idles; commandAction changes the state.
			try {Thread.sleep(20);} catch (Exception e) {System.out.println("b "+e);}
			
		}
		
		
				
	}
	
	// Reached after the main loop ends in GAMEOVER or YOUWON; the screen stays up for 4 s, then -1
	// ends the method.
	while ((gameState==GAMEOVER)||(gameState==YOUWON))
	{
		curFrame++;
		try {Thread.sleep(20);} catch (Exception e) {System.out.println("b "+e);}
		
			long now=System.currentTimeMillis();
			repaint();
			if (now-gameovertime>4000) setState(-1);
		
		
	}
	
	}
	
	
    /**
     * Draws a non-negative number one digit sprite at a time, 14 px apart, using each character
     * minus '0' as the frame; e.g. 205 draws frames 2, 0 and 5 at xpos, xpos+14 and xpos+28.
     */
    private void drawScore(int number,int xpos,int ypos,DirectGraphics dg,Graphics g)
    {
    	
    	String strnum=String.valueOf(number);
    	
    	for (int i=0;i<strnum.length();i++)
    	{
    		int num=strnum.charAt(i)-48;
    		
    		this.scorefont.setPosition(xpos+i*14,ypos);
    		scorefont.setFrame(num);
        	scorefont.paint(dg, g);
    	}
    }

	
	/**
	 * Draws the frame for the current state. In GAME the level and door come first, then only the
	 * objects that are moving, the monsters, the character, and the HUD on top, with world sprites
	 * offset by the level's scroll position. Other states copy event_screen, adding the level
	 * number over the get-ready screen.
	 */
	public void paint(Graphics g)
	{
		g.setClip(0, 0, Setup.screenWidth, Setup.screenHeight);
		
		DirectGraphics dg=DirectUtils.getDirectGraphics(g);
		
		if (level==null) return;
		
		
		if (gameState==GAME)
		{
		
		this.level.paint(dg,g);
		
		// The door sits at level pixel (0,32), the character's start tile.
		door.setPosition(-level.background.positionx,32-level.background.positiony);
		door.paint(dg, g);
		
		for (int i=0;i<this.numobjects;i++) // Draw moving objects
    		if ((this.object_direction[i]!=-1)&&this.object_active[i])
    		{
    			Sprite tileSprite=level.tiles[this.object_type[i]];
    			
    			if (this.object_type[i]==Level.TILE_ROCK)
    			{
    				// Rolling rocks cycle through four frames, one per two pixels of offset; e.g.
    				// x&31 = 10 gives (10>>1)&3 = 1.
    				int step=this.object_position_x[i]&31;
    				if (object_direction[i]==2) step=32-(this.object_position_x[i]&31);
    				tileSprite.setFrame((step>>1)&3);
    			}
				else if (this.object_type[i]==Level.TILE_DIAMOND) tileSprite.setFrame(i%Setup.NUM_DIAMONDS);
    			
    			tileSprite.setPosition(this.object_position_x[i]-level.background.positionx , this.object_position_y[i] - level.background.positiony);
				
				tileSprite.paint(dg, g);
				
				
    		}
		
		
		
		for (int i=0;i<this.nummonsters;i++)
		{
			monster.setPosition(this.monster_position_x[i]-level.background.positionx , this.monster_position_y[i]-level.background.positiony);
			if (monster_active[i])
			{
			// Directions -1 and 4 keep the previous frame; otherwise two walk frames per direction
			// alternate on each paint.
			if (this.monster_direction[i]!=-1)
			 if (this.monster_direction[i]!=4)
			{
			
					monster.setFrame(this.monster_direction[i]*2+(monster_step[i]++&1));
		}
					
					monster.paint(dg, g);
					
		}
			else 
			{
				
				// A killed monster stays visible only while its death time is set, which is one
				// second.
				if (monster_deathtime[i]!=0)
				{
					if (this.monster_direction[i]!=-1)
					{
						if (this.monster_direction[i]!=4)
						 monster.setFrame(this.monster_direction[i]*2+(monster_step[i]++&1));
					}
					else 
					{   
						monster.setFrame((monster_step[i]++&1));
					}
					monster.paint(dg, g);
					
				}
			}
			
		}
		
		if (character_dying)
		{
			
			character.setFrame(character_dying_frame);
			character.paint(dg, g);
		}
		else 
			if (this.character_squash)
			{
				// The character frame comes from squashLUT plus 12; tile 0 is painted over the
				// landing spot, then the object is drawn sliding down by the squash step in
				// pixels.
				character.setFrame(squashLUT[character_squash_frame]+12);
				
				character.paint(dg, g);
				
				int squash_level_xpos=(squash_object_x)-level.background.positionx;
				int squash_level_ypos=(squash_object_y)-level.background.positiony;
					
				this.level.tiles[0].setPosition(squash_level_xpos,squash_level_ypos);
				this.level.tiles[0].paint(dg,g);
				
				this.squash[squash_object_type].setFrame(squash_object_frame);
				
				
				this.squash[squash_object_type].setPosition(squash_level_xpos,squash_level_ypos+this.character_squash_frame);
				this.squash[squash_object_type].paint(dg, g,true);
				
				
			}
		else 
		{
			// Only a moving character animates: frame direction*2 plus an alternating step.
			if (character_direction>-1)
		    character.setFrame(character_direction*2+(character_sprite_step++&1));
		
			character.paint(dg, g);
		}
		
		
		
		
		this.diamond_small.setPosition(2, 2);
		
		diamond_small.paint(dg, g);
		
		drawScore(numdiamonds,diamond_small.width+2+2,4,dg,g);
		
		// Lives are drawn right to left from the top-right corner, 2 px apart.
		for (int i=0;i<numlives;i++) 
		{
		life.setPosition(Setup.screenWidth-(i+1)*(life.width+2),2);
		life.paint(dg, g);
		}
		
		if (speakVisible)
		{
			// The bubble shows the diamonds and seconds required, each centred by its digit count
			// and shifted 10 px right.
			int diamondsrequired=this.goal_values[(level.curLevel-1)*2];
			int timerequired=this.goal_values[(level.curLevel-1)*2+1];
			this.speak.paint(dg,g);
			drawScore(diamondsrequired,
					  speak.positionX+((speak.width-(String.valueOf(diamondsrequired).length()*14))/2)+10,
					  speak.positionY+13,dg,g);
			drawScore(timerequired,speak.positionX+((speak.width-(String.valueOf(timerequired).length()*14))/2)+10,speak.positionY+44,dg,g);
		
		}
		else 
		{
			clock.setPosition(0,Setup.screenHeight-clock.height-1);
			clock.paint(dg, g);
			// Shows 0 during the death animation instead of the last computed time.
			if (!character_dying)
			drawScore(countdownDelta,clock.width+1,Setup.screenHeight-15,dg,g);
			else drawScore(0,clock.width+1,Setup.screenHeight-15,dg,g);

				
		}
		
		
		
		// Once the goal is met, the done marker advances one frame per four paints.
		if (leveldiamonds>=goal_values[(level.curLevel-1)*2])
		{	
			donecounter++;
			
			done.setFrame((donecounter>>2)%done.frameCount);
		done.paint(dg,g);
		}
		}
		else 
			if (gameState==GETREADY) 
		{
				if (event_screen!=null)
				{
					g.drawImage(event_screen, 0, 0, 0);
					g.setColor(255, 255, 255);
					
					// beginLevel() has not run yet, so a replayed level shows curLevel and a new
					// one shows curLevel+1.
					if (reload)
					g.drawString(""+level.curLevel+" / 12",14, 134, Graphics.TOP|Graphics.LEFT);
					else g.drawString(""+(1+level.curLevel)+" / 12",14, 134, Graphics.TOP|Graphics.LEFT);
						
				}
		} 
			else if (gameState==GAMEOVER) 
		{
				if (event_screen!=null)
				{
					
					
					g.drawImage(event_screen, 0, 0, 0);
				}
		}
		else 
			if (gameState==YOUWON)
			{
				if (event_screen!=null)
				{
					g.drawImage(event_screen, 0, 0, 0);
				}
				
			}
	}

	

	

}
