/*
 * Plays the startup sequence on a full-screen canvas. run shows each splash image for three
 * seconds, then loads the intro sprites and enters a loop that steps a small state machine about
 * every 10 ms and repaints. Across the states, a monster walks in, pauses while the title sound
 * plays, and then runs off chased by a rolling stone and the character, after which the logo
 * appears. paint draws according to introState, which run sets. The loop ends only when keyPressed
 * clears running.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Intro extends FullCanvas
{
	/**
	 * Written on the key event thread and read by the run loop, so volatile lets the loop see the
	 * change.
	 */
	private volatile boolean running;
	private int curFrame;
	private Sprite	logo;
	private Sprite	background;
	private Sound	sndTitle;
	private Sprite	character;
	private Sprite	monster;
	private Sprite	stone;
	private int		run_y;
	private int[] arrowXPoints = new int[] {1,7,13};
	/**
	 * Points of a small downward triangle at the bottom-left corner, 7 pixels above the bottom
	 * edge with its tip 6 pixels lower.
	 */
	private int[] arrowYPoints = new int[] {Setup.screenHeight-7,Setup.screenHeight-7+6,Setup.screenHeight-7};
	private int		position_x;
	private int		state;
	private int		splash_bgcolor = 0x00ffffff;
	private int		introState = -1;
	private int		SPLASH = 0;
	private int		INTRO = 1;
	private Sprite	splash;
	private Sprite[]splashs;
	private int		intro_speed = 1;

	protected void keyPressed(int keyCode)
	{
		if(keyCode == KEY_SOFTKEY1)
		{
			running = false;
		}
	}

	public void loadIntro()
	{
		// Load title sound
		sndTitle = Setup.loadSound("/res/rock_title.snd");

		// Load background sprite
		background = Setup.getSprite("intro_background.kspr");
		background.setPosition(0, 0);
		background.setVisible(true);

		// Load sprites
		character = Setup.getSprite("character.kspr");
		monster = Setup.getSprite("monster.kspr");
		stone =  Setup.getSprite("tile_rocks.kspr");

		// Adjust run_y
		if(Setup.screenHeight>65)
		{
			// On taller screens the sprites run along the vertical middle. For example, a height
			// of 128 and a character height of 32 give run_y 48. On short screens they sit on the
			// bottom edge.
			run_y = (Setup.screenHeight-character.height)/2;
		}
		else
		{
			run_y = Setup.screenHeight - character.height;
		}

		// Load logo sprite
		logo = Setup.getSprite("rock_logo.kspr");
		logo.setPosition((Setup.screenWidth-logo.width)/2,(Setup.screenHeight-logo.height)/2);
		logo.setVisible(false);

		// Set static background to paint on Image
		Setup.bg = Image.createImage(Setup.screenWidth, Setup.screenHeight);
		// The static background is drawn once into an off-screen image, so each frame only needs a
		// single drawImage.
		background.paint(DirectUtils.getDirectGraphics(Setup.bg.getGraphics()), Setup.bg.getGraphics());
	}

	public void	dealloc()
	{
		Setup.bg = null;
		character = null;
		background = null;
		logo = null;
		stone = null;
		monster = null;
		System.gc();
	}

	public void	loadSplash()
	{
		// Load splash sprites
		splashs = new Sprite[2];
		splashs[0] = Setup.getSprite("splash_kiloo.kspr");
		splashs[1] = Setup.getSprite("splash_support.kspr");
	}

	public void run()
	{

		intro_speed = 1;
		loadSplash();

    // The next splash is picked up by paint on the repaint that follows, and it stays for the
    // sleep of three seconds.
    for(int i=0;i<splashs.length;i++)
		{
			splash = splashs[i];

			// Set in splashscreen mode
			introState = SPLASH;

			// Draw splash screen
			repaint();
			try
			{
				Thread.sleep(3000);
			} catch(Exception e)
			{
				System.out.println(""+e);
			}
		}

		// Deallocate splash
		splash = null;
		splashs = null;
		loadIntro();

		// Set in intro mode
		introState = INTRO;

		running = true;
		while(running)
		{
			try
			{
				Thread.sleep(10);
			} catch(Exception e) {}

			// The monster starts one screen width to the left and moves one pixel per frame, since
			// intro_speed is 1. It stops once its x passes the centred position.
			if(state == 0)
			{
				character.setVisible(false);
				stone.setVisible(false);
				monster.setVisible(true);

				// Update monster position
				position_x = -Setup.screenWidth + curFrame;
				monster.setPosition(position_x, run_y);
				// (curFrame/2)&1 switches between frames 4 and 5 every two frames, which gives the
				// walk cycle.
				monster.setFrame(4+((curFrame/2)&1));

				// Stop once the monster passes the center of the screen
				if(position_x>(Setup.screenWidth-monster.width)/2)
				{
					state = 1;
					curFrame = 0;

					// Start playing sound
					Setup.play(sndTitle);
				}
			}

			// curFrame was reset on entry, so the monster shows frame 4 for ten ticks and frame 0
			// for ten more, and then state 2 starts.
			if(state==1)
			{
				if(curFrame<10)
				{
					monster.setFrame(4);
				}
				else
				if(curFrame<20)
				{
					monster.setFrame(0);
				}
				else
				{
					curFrame = 0;
					state = 2;
				}
			}

			if(state==2)
			{
				character.setVisible(true);
				stone.setVisible(true);

				// Update character position
				character.setPosition(curFrame-stone.width-2 - character.width, run_y);

				// Update stone position
				stone.setPosition(curFrame-stone.width, run_y);

				// Update monster position
				monster.setPosition((Setup.screenWidth-monster.width)/2+curFrame, run_y);
				monster.setFrame(4+((curFrame/2)&1));

				character.setFrame((curFrame/2)&1);

				// Counts frames down 3, 2, 1, 0, changing every four ticks, so the stone appears
				// to roll.
				stone.setFrame(3-((curFrame/4)&3));

				// State 3 has no branch, so the sprites stay where they are, the logo shows, and
				// only the arrow keeps flashing.
				if(character.positionX>Setup.screenWidth)
				{
					state = 3;
					logo.setVisible(true);
					curFrame = 0;
				}
			}

			// Draw intro anim
			repaint();
			serviceRepaints();
			curFrame+=intro_speed;
		}
	}

	public void paint(Graphics g)
	{
		g.setClip(0,0,Setup.screenWidth,Setup.screenHeight);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if(introState == SPLASH)
		{
			g.setColor(splash_bgcolor);
			g.fillRect(0,0,Setup.screenWidth, Setup.screenHeight);
			if(splash!=null)
			{
				splash.setPosition((Setup.screenWidth-splash.width)/2,(Setup.screenHeight-splash.height)/2);
				splash.paint(dg,g);
			}

		}
		else if(introState == INTRO)
		{
			g.drawImage(Setup.bg, 0,0,0);
			logo.paint(dg,g);
			monster.paint(dg,g);
			character.paint(dg,g);
			stone.paint(dg,g);

			// Draw flashing arrow
			if((System.currentTimeMillis()&1023) < 500)
			{
				dg.fillTriangle(arrowXPoints[0],arrowYPoints[0],
					            arrowXPoints[1],arrowYPoints[1],
				                arrowXPoints[2],arrowYPoints[2],0xffffffff);
			}
		}
	}
}
