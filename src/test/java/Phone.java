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
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6;
	public static final int GAME = 0, DEAD = 1, GAMEOVER = 5, GAMEMENU = 6, GETREADY = 7, YOUWON = 9;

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
		waitFor("the intro", 20000, () -> field(rock, "intro") != null && integer(field(rock, "intro"), "introState") == 1);
		press(SOFT1);
		waitFor("the main menu", 10000, () -> current() == field(rock, "menu"));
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
		if (MIDletBridge.getMIDletAccess() != null)
			display().keyReleased(key);
		Thread.sleep(100);
	}

	/** Moves the selection of the list on screen to the entry and selects it. */
	public static void choose(int index) throws Exception
	{
		List list = (List) current();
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
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		display().commandAction((Command) ((Vector) m.invoke(d)).elementAt(0), d);
		Thread.sleep(100);
	}

	public static void waitFor(String what, long ms, Condition c) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!c.holds())
		{
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static Object field(Object o, String name) throws Exception
	{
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
		Field f = rock.getClass().getClassLoader().loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static Object call(Object o, String name, Object... args) throws Exception
	{
		for (Method m : (o instanceof Class ? (Class) o : o.getClass()).getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
			{
				m.setAccessible(true);
				return m.invoke(o instanceof Class ? null : o, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** The colour (0xRRGGBB) that the phone's screen shows at x, y; -1 before its first picture. */
	public static int pixel(int x, int y) throws Exception
	{
		Field f = MIDletBridge.getMicroEmulator().getClass().getDeclaredField("emulatorContext");
		f.setAccessible(true);
		J2SEMutableImage screen = (J2SEMutableImage) ((EmulatorContext) f.get(MIDletBridge.getMicroEmulator())).getDisplayComponent().getDisplayImage();
		return screen == null ? -1 : ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
	}
}
