/*
 * Plays all twelve levels from the main menu, checking each goal on screen and that each level
 * ends on the door, then enters a name for the winning score.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job 4: every level finished by playing it, then the end screen and the menu. */
public class LevelsTest
{
	/**
	 * Diamonds then seconds for each level: level n's pair sits at 2n-2 and 2n-1, so level 2 wants
	 * 20 diamonds in 110 seconds.
	 */
	static final int[] GOALS = {10, 110, 20, 110, 17, 110, 15, 100, 18, 100, 15, 90, 12, 70, 10, 60, 18, 80, 26, 85, 15, 70, 14, 65};

	static final String ROUTE = "RRRRRRRRRRRDLLLLLLLLLLL";

	@Test
	public void allTwelveLevelsCanBeFinishedAndTheLastEndsOnTheEndScreen() throws Exception
	{
		Phone.startToMenu();
		Phone.choose(0);
		for (int n = 1; n <= 12; n++)
		{
			final int level = n;
			Phone.waitFor("the get-ready screen of level " + n, 10000, () -> Phone.state() == Phone.GETREADY
				&& Phone.integer(Phone.level(), "curLevel") == level - 1);
			Phone.awaitLevel(n);
			int diamonds = GOALS[2 * n - 2], seconds = GOALS[2 * n - 1];
			int digits = String.valueOf(seconds).length();
			// The seconds are centred in 128 pixels of 14-pixel digits: three digits start at 24 +
			// 43 + 10 = 77, two at 84.
			Phone.waitFor("the goal of level " + n, 2000, () -> Phone.number(84, 58, 2) == diamonds
				&& Phone.number(24 + (128 - digits * 14) / 2 + 10, 89, digits) == seconds);
			Phone.press(Phone.SELECT);
			Phone.walk(n == 1 ? "RRRRRRRRRRRLLLLLLLLLL" : n == 10 ? ROUTE + "DRRLLUU" : ROUTE + "U");
			if (n == 1)
			{
				// On level 1 the last step left is taken only after this pixel shows the goal as
				// done.
				Phone.waitFor("done to show", 1000, () -> Phone.pixel(150, 196) == 0x3CC83C);
				Phone.step(Phone.LEFT);
			}
			assertEquals("level " + n + " finished on the door", 0, Phone.x());
			assertEquals(1, Phone.y());
		}
		Phone.waitFor("the end screen", 5000, () -> Phone.state() == Phone.YOUWON && Phone.pixel(88, 100) == 0x00008C);
		Phone.waitFor("the high score form", 8000, () -> Phone.current() instanceof Form);
		((TextField) ((Form) Phone.current()).get(1)).setString("Digger");
		Phone.command();
		Phone.awaitMenu(5000);
	}
}
