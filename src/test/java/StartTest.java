/*
 * Follows Rock from launch through the splash screens and intro to the main menu, then its text
 * screens, a pause and resume, and Exit. The tests run in name order, so b_instructions comes
 * before b_pause, and each expects the main menu left by the one before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1, 9 and 11: start to the menu, Instructions and About, pause and resume, Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Only start, not startToMenu, so the first test can watch the splash screens.
		Phone.start();
	}

	@Test
	public void a_startShowsTheSplashScreensThenTheIntroAndTheSoftKeyGivesTheMenu() throws Exception
	{
		// The waits come in screen order, each with its own timeout, ending on the logo before the
		// soft key.
		Phone.waitFor("the first splash screen", 5000, () -> Phone.pixel(88, 100) == 0x2850A0);
		Phone.waitFor("the second splash screen", 5000, () -> Phone.pixel(88, 100) == 0xA05028);
		Phone.waitFor("the intro's background", 5000, () -> Phone.pixel(5, 5) == 0x14143C);
		Phone.waitFor("the logo", 10000, () -> Phone.pixel(88, 104) == 0xE68C14);
		Phone.press(Phone.SOFT1);
		Phone.awaitMenu(5000);
		List menu = (List) Phone.current();
		assertEquals("Rock", menu.getTitle());
		// The indices used later come from this order: Instructions 2, About 3, Exit 5.
		String[] entries = {"Start", "Highscore", "Instructions", "About", "Options", "Exit"};
		assertEquals(entries.length, menu.size());
		for (int i = 0; i < entries.length; i++)
			assertEquals(entries[i], menu.getString(i));
	}

	@Test
	public void b_instructionsAndAboutShowTheirTextsAndBackReturns() throws Exception
	{
		Object menu = Phone.current();
		Phone.choose(2);
		Form form = (Form) Phone.current();
		assertEquals("Instructions", form.getTitle());
		assertTrue(((StringItem) form.get(0)).getText().contains("arrow keys"));
		Phone.command();
		assertEquals(menu, Phone.current());

		Phone.choose(3);
		form = (Form) Phone.current();
		assertEquals("About", form.getTitle());
		assertTrue(((StringItem) form.get(0)).getText().startsWith("Rock\n"));
		Phone.command();
		assertEquals(menu, Phone.current());
	}

	@Test
	public void b_pauseAndResumeGoOnAtTheSameScreen() throws Exception
	{
		Object menu = Phone.current();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// The wait gives a restarted intro time to take the screen; the menu must still be
		// current.
		Thread.sleep(3000);
		assertEquals("no second start with its intro", menu, Phone.current());
	}

	@Test
	public void c_exitDestroysTheMidlet() throws Exception
	{
		Phone.choose(5);
		// Once Rock is destroyed, the current MIDlet is no longer Rock.
		Phone.waitFor("the MIDlet to be destroyed", 5000, () -> MIDletBridge.getCurrentMIDlet() != Phone.rock);
	}
}
