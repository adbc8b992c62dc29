/*
 * Plays level 1 through the phone's keys and checks the rules of play by reading tiles, the
 * character's cell and screen pixels. Tests run in name order, each starting a new game from the
 * main menu; backToTheMenu quits any game a test leaves open, so the next one starts from the
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 3 and 6 on level 1, and the rules of play they rest on. Each test starts at the main menu and ends there. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	/**
	 * Values that Phone.tile returns; CHARACTER is the value read at the cell the character stands
	 * on.
	 */
	static final int EMPTY = 0, DIRT = 1, DIAMOND = 2, ROCK = 3, CHARACTER = -9;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startToMenu();
	}

	@After
	public void backToTheMenu() throws Exception
	{
		if (Phone.current() != Phone.field(Phone.rock, "menu"))
			Phone.quitGame();
	}

	@Test
	public void a_startShowsGetReadyThenLevelOneWithItsGoalAndAKeyStartsTheClock() throws Exception
	{
		Phone.choose(0);
		Phone.waitFor("the get-ready screen", 2000, () -> Phone.current() == Phone.game() && Phone.pixel(150, 20) == 0x005A00);
		assertEquals(Phone.GETREADY, Phone.state());
		boolean text = false;
		for (int x = 14; x < 60; x++)
			text |= Phone.pixel(x, 140) == 0xFFFFFF;
		assertTrue("1 / 12 is written", text);
		assertEquals(0, Phone.integer(Phone.level(), "curLevel"));

		Phone.waitFor("level 1 and its bubble", 5000, () -> Phone.state() == Phone.GAME && Phone.pixel(30, 50) == 0xFAFAFA);
		// Level 1's goal: 10 diamonds, and 110 seconds drawn as three digits from x 77.
		Phone.waitFor("the goal in the bubble", 1000, () -> Phone.number(84, 58, 2) == 10 && Phone.number(77, 89, 3) == 110);
		Thread.sleep(1000);
		// The start time stays 0 while the bubble shows, so no time is lost before play.
		assertEquals("the clock waits for the bubble", 0L, Phone.field(Phone.game(), "countdownStartTime"));

		Phone.press(Phone.RIGHT);
		Phone.waitFor("the bubble to go", 1000, () -> !(Boolean) Phone.field(Phone.game(), "speakVisible"));
		assertEquals("the key only hid the bubble", 0, Phone.x());
		// 109 shows once a second has passed on the clock that the key started.
		Phone.waitFor("the clock to run", 3000, () -> Phone.number(15, 193, 3) == 109);
	}

	@Test
	public void b_theArrowsDigAndCollectAndTheMonstersRoam() throws Exception
	{
		Phone.newGame();
		// The array is read once; the later wait sees moves only through this same array object.
		short[] monsterX = (short[]) Phone.field(Phone.game(), "monster_position_x");
		int start = monsterX[1];
		Phone.step(Phone.RIGHT);
		assertEquals(1, Phone.x());
		assertEquals("the dirt is dug", CHARACTER, Phone.tile(1, 1));
		assertEquals(0, Phone.integer(Phone.game(), "numdiamonds"));
		Phone.step(Phone.RIGHT);
		assertEquals(2, Phone.x());
		// The second step right collects the diamond at (2, 1), the one the restart test finds
		// again.
		assertEquals(1, Phone.integer(Phone.game(), "numdiamonds"));
		Phone.waitFor("the counter to show it", 1000, () -> Phone.number(18, 4, 1) == 1);
		Phone.waitFor("the monster to move", 3000, () -> monsterX[1] != start);
	}

	@Test
	public void c_aRockIsPushedOnlyWithRoomBehindItAndKillsTheMonsterItFallsOn() throws Exception
	{
		Phone.newGame();
		Phone.step(Phone.DOWN);
		Phone.step(Phone.RIGHT);
		// Pushing right from (0, 2) is refused, since dirt fills the cell behind the rock, so the
		// character stays at x 0.
		assertEquals("dirt behind the rock", 0, Phone.x());
		assertEquals(ROCK, Phone.tile(1, 2));
		Phone.step(Phone.DOWN);
		Phone.step(Phone.RIGHT);
		assertEquals(1, Phone.x());
		Phone.waitFor("the rock to fall into the pocket", 2000, () -> Phone.tile(2, 4) == ROCK);
		assertEquals(EMPTY, Phone.tile(2, 3));
		// Monster 0's active flag turning false is the sign of its death.
		assertFalse("the monster under it died", ((boolean[]) Phone.field(Phone.game(), "monster_active"))[0]);
	}

	@Test
	public void d_aRockRollsOffARockIntoRoom() throws Exception
	{
		Phone.newGame();
		Phone.walk("RRRRRRD");
		Thread.sleep(500);
		// Standing at (6, 2) fills the cell the rock at (7, 2) would roll into, so it stays put.
		assertEquals("no room while the character stands there", ROCK, Phone.tile(7, 2));
		Phone.step(Phone.UP);
		Phone.waitFor("the rock to roll off and fall", 3000, () -> Phone.tile(6, 3) == ROCK);
		assertEquals("the diamond above followed", DIAMOND, Phone.tile(7, 2));
	}

	@Test
	public void e_theDoorStaysClosedUntilTheGoal() throws Exception
	{
		Phone.newGame();
		Phone.walk("RRL");
		Phone.step(Phone.LEFT);
		// One diamond is short of the goal of 10, so the door at (0, 1) refuses the step.
		assertEquals(1, Phone.x());
		assertEquals(1, Phone.y());
	}

	@Test
	public void f_theInGameMenuOpensInstructionsAndOptionsAndBackResumes() throws Exception
	{
		Phone.newGame();
		Phone.openInGameMenu();
		List list = (List) Phone.current();
		assertEquals(Phone.GAMEMENU, Phone.state());
		String[] entries = {"Back", "Restart", "Instructions", "Options", "Exit"};
		assertEquals(entries.length, list.size());
		for (int i = 0; i < entries.length; i++)
			assertEquals(entries[i], list.getString(i));
		Object menu = Phone.field(Phone.rock, "menu");
		Phone.choose(2);
		// Instructions and Options are the main menu's own screens; their command returns to the
		// in-game list.
		assertEquals(Phone.field(menu, "instructions"), Phone.current());
		Phone.command();
		assertEquals(list, Phone.current());
		Phone.choose(3);
		assertEquals(Phone.field(menu, "options"), Phone.current());
		Phone.command();
		assertEquals(list, Phone.current());
		Phone.choose(0);
		assertEquals(Phone.game(), Phone.current());
		assertEquals(Phone.GAME, Phone.state());
		Phone.step(Phone.RIGHT);
		assertEquals("play goes on", 1, Phone.x());
	}

	@Test
	public void g_theClockStandsWhileTheInGameMenuIsOpen() throws Exception
	{
		Phone.newGame();
		Phone.openInGameMenu();
		Thread.sleep(3000);
		Phone.choose(0);
		Thread.sleep(100);
		// Had three seconds counted while the menu was open, the value would have fallen below
		// 109.
		assertTrue(Phone.integer(Phone.game(), "countdownDelta") >= 109);
	}

	@Test
	public void h_restartCostsALifeAndStartsTheLevelAgain() throws Exception
	{
		Phone.newGame();
		Phone.walk("RR");
		Phone.openInGameMenu();
		Phone.choose(1);
		Phone.waitFor("the get-ready screen", 2000, () -> Phone.state() == Phone.GETREADY);
		// Restart costs one life, leaving two, and the dug cell and collected diamond are back.
		assertEquals(2, Phone.integer(Phone.game(), "numlives"));
		Phone.waitFor("level 1 again", 5000, () -> Phone.state() == Phone.GAME);
		assertEquals(1, Phone.integer(Phone.level(), "curLevel"));
		assertEquals(0, Phone.x());
		assertEquals(DIRT, Phone.tile(1, 1));
		assertEquals(DIAMOND, Phone.tile(2, 1));
	}
}
