/*
 * Drives the high score screen, a qualifying score's name form and the Sounds option, checking
 * each on screen and in the record store. The tests run in name order and build on each other: b
 * enters Tester eighth, c relies on that entry, and d ends with Sounds switched on again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 8, 7 and 10: the high score list, a new high score, the Sounds option; each kept in the record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighscoreTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startToMenu();
	}

	/** The high score screen's lines, as shown. */
	static String[] shown() throws Exception
	{
		// Highscore is entry 1 of the main menu; each score takes two form items, a ranked name
		// and its value, so nine scores give 18 lines.
		Phone.choose(1);
		Form form = (Form) Phone.current();
		assertEquals("Highscore", form.getTitle());
		String[] lines = new String[form.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = ((StringItem) form.get(i)).getText();
		Phone.command();
		assertEquals(Phone.field(Phone.rock, "menu"), Phone.current());
		return lines;
	}

	/** The value that the record store holds for the key, its records being key and value in turn. */
	static byte[] stored(String key) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("RockSeries60", false);
		try
		{
			// Keys sit at odd record IDs from 1 and each value at the next ID; a key that is never
			// found gives null.
			for (int i = 1; i < rs.getNextRecordID(); i += 2)
				if (new String(rs.getRecord(i)).equals(key))
					return rs.getRecord(i + 1);
			return null;
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	/**
	 * Matches the stored form of a string: its UTF-16LE bytes read one byte per char, so "Ab"
	 * becomes the four chars 'A', 0, 'b', 0.
	 */
	static String utf16(String s) throws Exception
	{
		return new String(s.getBytes("UTF-16LE"), "ISO-8859-1");
	}

	@Test
	public void a_theHighscoreScreenListsTheNineDefaults() throws Exception
	{
		String[] lines = shown();
		assertEquals(18, lines.length);
		assertEquals("1.  Ace", lines[0]);
		assertEquals("\n250\n", lines[1]);
		assertEquals("9.  George", lines[16]);
		assertEquals("\n25\n", lines[17]);
		assertEquals(utf16("George"), new String(stored("scorename9"), "ISO-8859-1"));
	}

	@Test
	public void b_aQualifyingScoreAsksForANameAndTakesItsPlaceInOrder() throws Exception
	{
		Phone.newGame();
		Phone.walk("RRRRRRRRRRRLLLLLLLLLLL");
		for (int n = 2; n <= 4; n++)
		{
			Phone.awaitLevel(n);
			Phone.press(Phone.SELECT);
			Phone.walk(LevelsTest.ROUTE + "U");
		}
		Phone.awaitLevel(5);
		assertEquals(65, Phone.integer(Phone.game(), "numdiamonds"));
		Phone.press(Phone.SELECT);
		Phone.openInGameMenu();
		// Levels 1 to 4 leave 65 diamonds; Exit from the in-game menu ends the game and, as 65
		// qualifies, shows the name form.
		Phone.choose(4);
		Phone.waitFor("the name form", 5000, () -> Phone.current() instanceof Form);
		Form form = (Form) Phone.current();
		assertEquals("Highscore", form.getTitle());
		((TextField) form.get(1)).setString("Tester");
		Phone.command();
		Phone.awaitMenu(5000);

		String[] lines = shown();
		// 65 is placed eighth, below Bruce, and Eddie now ranks ninth.
		assertEquals("7.  Bruce", lines[12]);
		assertEquals("8.  Tester", lines[14]);
		assertEquals("\n65\n", lines[15]);
		assertEquals("9.  Eddie", lines[16]);
		assertEquals(utf16("Tester"), new String(stored("scorename8"), "ISO-8859-1"));
		assertEquals(utf16("65"), new String(stored("scorevalue8"), "ISO-8859-1"));
	}

	@Test
	public void c_aScoreBelowTheLowestAsksNothing() throws Exception
	{
		Phone.newGame();
		Phone.walk("RR");
		Phone.quitGame();
		// quitGame reaches the menu without a name form in between, and the game's eighth name is
		// still Tester.
		assertEquals("Tester", ((String[]) Phone.statics("HighscoreHandler", "names"))[7]);
	}

	@Test
	public void d_theSoundsOptionIsSavedAndReadBeforeTheNextGame() throws Exception
	{
		assertTrue((Boolean) Phone.statics("Setup", "sound"));
		Phone.choose(4);
		List options = (List) Phone.current();
		assertEquals("Sounds", options.getString(0));
		assertTrue(options.isSelected(0));
		Phone.press(Phone.SELECT);
		assertFalse(options.isSelected(0));
		Phone.command();
		assertEquals(Phone.field(Phone.rock, "menu"), Phone.current());
		assertFalse((Boolean) Phone.statics("Setup", "sound"));
		// Only the fourth byte of the stored value is checked; it reads 0 once Sounds is off.
		assertEquals(0, stored("rock.setup.sound")[3]);

		// the flag in memory is not what counts: the record store is read when a game starts
		Phone.rock.getClass().getClassLoader().loadClass("Setup").getField("sound").setBoolean(null, true);
		Phone.newGame();
		assertFalse((Boolean) Phone.statics("Setup", "sound"));

		Phone.openInGameMenu();
		// Options is entry 3 of the in-game menu; SELECT ticks Sounds again and the command
		// returns to that menu, whose entry 4 then exits.
		Phone.choose(3);
		Phone.press(Phone.SELECT);
		Phone.command();
		assertTrue((Boolean) Phone.statics("Setup", "sound"));
		assertEquals(1, stored("rock.setup.sound")[3]);
		Phone.choose(4);
		Phone.awaitMenu(5000);
	}
}
