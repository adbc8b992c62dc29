import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts Rock in MicroEmulator, as the phone does, and works it through its keys
 * and commands. The game's own classes live in MicroEmulator's MIDlet class loader,
 * so their state is read by reflection.
 */
public class Phone
{
	/**
	 * Key codes as MicroEmulator delivers them; SOFT1 equals FullCanvas.KEY_SOFTKEY1.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6;
	/**
	 * Values of the game's gameState field.
	 */
	public static final int GAME = 0, GAMEOVER = 5, GAMEMENU = 6, GETREADY = 7, YOUWON = 9;

	public static Object rock;

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static void start() throws Exception
	{
		Headless.main(new String[] {"Rock"});
		rock = MIDletBridge.getCurrentMIDlet();
	}

	/** Starts Rock and leaves the intro with the left soft key, once the intro runs. */
	public static void startToMenu() throws Exception
	{
		start();
		// intro is checked for null first, because integer() on a null object throws, and waitFor
		// lets that fail the test rather than wait.
		waitFor("the intro", 20000, () -> field(rock, "intro") != null && integer(field(rock, "intro"), "introState") == 1);
		press(SOFT1);
		awaitMenu(10000);
	}

	public static void awaitMenu(long ms) throws Exception
	{
		waitFor("the main menu", ms, () -> current() == field(rock, "menu"));
	}

	public static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current()
	{
		return display().getCurrent();
	}

	public static void press(int key) throws Exception
	{
		display().keyPressed(key);
		Thread.sleep(30);
		// A key such as Exit can destroy the MIDlet, leaving no display to release the key on.
		if (MIDletBridge.getMIDletAccess() != null)
			display().keyReleased(key);
		Thread.sleep(100);
	}

	/** Moves the selection of the list on screen to the entry and selects it. */
	public static void choose(int index) throws Exception
	{
		List list = (List) current();
		// Needs a List on screen and an index within it, since each key moves the selection by
		// one.
		while (list.getSelectedIndex() < index)
			press(DOWN);
		while (list.getSelectedIndex() > index)
			press(UP);
		press(SELECT);
	}

	/** The soft key of the screen's own command (Back, OK), as the phone fires it. */
	public static void command() throws Exception
	{
		Displayable d = current();
		// getCommands is not public. The first command is fired, so the screen needs at least one.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		display().commandAction((Command) ((Vector) m.invoke(d)).elementAt(0), d);
		Thread.sleep(100);
	}

	public static Object game() throws Exception
	{
		return field(rock, "game");
	}

	public static Object level() throws Exception
	{
		return field(game(), "level");
	}

	/** The tile at x, y of the level: 0 empty, 1 dirt, 2 diamond, 3 rock, below 0 taken by the character. */
	public static int tile(int x, int y) throws Exception
	{
		return ((Integer) call(level(), "tileAt", x, y)).intValue();
	}

	public static int state() throws Exception
	{
		return integer(game(), "gameState");
	}

	/** Waits for level n to show its goal bubble. */
	public static void awaitLevel(int n) throws Exception
	{
		// curLevel already reads n here; on the get-ready screen it is still n − 1.
		waitFor("level " + n, 10000, () -> state() == GAME && (Boolean) field(game(), "speakVisible")
			&& integer(level(), "curLevel") == n);
	}

	/** Start from the main menu, then a key to hide the goal bubble of level 1. */
	public static void newGame() throws Exception
	{
		choose(0);
		awaitLevel(1);
		press(SELECT);
		waitFor("the bubble to go", 2000, () -> !(Boolean) field(game(), "speakVisible"));
	}

	/** Holds the arrow key until the character sets off (or a while, where it can't), then lets go. */
	public static void step(int key) throws Exception
	{
		Object game = game();
		display().keyPressed(key);
		long end = System.currentTimeMillis() + 400;
		// A negative direction means standing. The 400 ms cap covers steps that are blocked.
		while (integer(game, "character_direction") < 0 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		display().keyReleased(key);
		// The step is done once the character stands again, or dies mid-step.
		waitFor("the step to end", 3000, () -> integer(game, "character_direction") < 0 || (Boolean) field(game, "character_dying"));
		Thread.sleep(20);
	}

	/** Steps along a route of R, L, U and D. */
	public static void walk(String route) throws Exception
	{
		for (char c : route.toCharArray())
			step(c == 'R' ? RIGHT : c == 'L' ? LEFT : c == 'U' ? UP : DOWN);
	}

	/** Left soft key, again while it only hides the bubble, until the in-game menu shows. */
	public static void openInGameMenu() throws Exception
	{
		Object list = field(game(), "inGameMenu");
		waitFor("the in-game menu", 8000, () ->
		{
			if (current() != list)
				press(SOFT1);
			return current() == list;
		});
	}

	/** Exit in the in-game menu, back to the main menu. */
	public static void quitGame() throws Exception
	{
		openInGameMenu();
		choose(4);
		awaitMenu(5000);
	}

	public static int x() throws Exception
	{
		// Positions are in pixels with 32 px tiles, e.g. 70 is tile 2.
		return integer(game(), "character_position_x") / 32;
	}

	public static int y() throws Exception
	{
		return integer(game(), "character_position_y") / 32;
	}

	/** The number drawn at x, y with the score font, whose placeholder digits differ in shade. */
	public static int number(int x, int y, int digits) throws Exception
	{
		int n = 0;
		for (int i = 0; i < digits; i++)
			n = n * 10 + Math.round((255 - (pixel(x + i * 14 + 6, y + 6) & 0xFF)) * 9 / 102f);
		return n;
	}

	public static void waitFor(String what, long ms, Condition c) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!c.holds())
		{
			// The condition is tried at least once, and any exception it throws ends the wait and
			// the test.
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static Object field(Object o, String name) throws Exception
	{
		// getDeclaredField sees one class only, so superclasses are searched; the nearest field of
		// the name wins.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static int integer(Object o, String name) throws Exception
	{
		return ((Number) field(o, name)).intValue();
	}

	/** A static field of one of the game's classes, as the MIDlet sees it. */
	public static Object statics(String cls, String name) throws Exception
	{
		// Loaded through the MIDlet's loader, since the test classpath would give a separate class
		// with statics of its own.
		Field f = rock.getClass().getClassLoader().loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static Object call(Object o, String name, Object... args) throws Exception
	{
		// Matches on name and argument count only, among the class's own declared methods; the
		// first match is called.
		for (Method m : o.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
			{
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** The colour (0xRRGGBB) that the phone's screen shows at x, y; -1 before its first picture. */
	public static int pixel(int x, int y) throws Exception
	{
		Field f = MIDletBridge.getMicroEmulator().getClass().getDeclaredField("emulatorContext");
		f.setAccessible(true);
		J2SEMutableImage screen = (J2SEMutableImage) ((EmulatorContext) f.get(MIDletBridge.getMicroEmulator())).getDisplayComponent().getDisplayImage();
		// Alpha is masked off so results compare with 0xRRGGBB constants.
		return screen == null ? -1 : ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
	}
}
