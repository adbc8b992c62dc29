import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 5: a life lost to a rock, a monster and the clock, then game over and the menu. */
public class LivesTest
{
	@Test
	public void livesAreLostToARockAMonsterAndTheClockThenTheGameIsOver() throws Exception
	{
		Phone.startToMenu();
		Phone.newGame();
		Phone.walk("DDR");
		Phone.step(Phone.DOWN);
		Phone.waitFor("the rock to squash the character", 3000, () -> (Boolean) Phone.field(Phone.game(), "character_squash"));
		Phone.waitFor("a life lost", 5000, () -> Phone.integer(Phone.game(), "numlives") == 2);
		Phone.waitFor("the level again", 5000, () -> Phone.state() == Phone.GAME && Phone.pixel(30, 50) == 0xFAFAFA);
		// Life icons are 16 px wide from the right edge of the 176 px screen: with two lives x 150
		// is lit and x 134 is not.
		assertEquals("two lives shown top right", 0xDC2828, Phone.pixel(176 - 2 * 16 + 6, 8));
		assertNotEquals(0xDC2828, Phone.pixel(176 - 3 * 16 + 6, 8));

		Phone.press(Phone.SELECT);
		Phone.walk("RRRRDDDDD");
		Phone.waitFor("the monster to catch the character", 60000, () -> (Boolean) Phone.field(Phone.game(), "character_dying"));
		// as if caught with two seconds left: the clock runs out during the death, which costs no second life
		Field clock = Phone.game().getClass().getDeclaredField("countdownStartTime");
		clock.setAccessible(true);
		// Level 1 gives 110 seconds, so starting the clock 108 s ago leaves 2.
		clock.setLong(Phone.game(), System.currentTimeMillis() - 108000);
		Phone.waitFor("a life lost", 8000, () -> Phone.integer(Phone.game(), "numlives") == 1);

		Phone.awaitLevel(1);
		Phone.press(Phone.SELECT);
		// This is longer than the 110 seconds of the level.
		Phone.waitFor("the clock to run out", 115000, () -> (Boolean) Phone.field(Phone.game(), "character_dying"));
		Phone.waitFor("the game-over screen", 8000, () -> Phone.state() == Phone.GAMEOVER && Phone.pixel(88, 100) == 0x8C0000);
		assertEquals(0, Phone.integer(Phone.game(), "numlives"));
		// the main menu, with no high score to enter
		Phone.awaitMenu(8000);
	}
}
