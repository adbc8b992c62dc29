/*
 * Exercises the RMS key-value store directly: integer values with a check byte, keys matched
 * without regard to case, and a save and load round trip through the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store wrapper that high scores and options rest on. */
public class RmsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// the record stores are MicroEmulator's
		Phone.start();
	}

	/**
	 * The test reads the field through a new instance on each call and compares sizes across
	 * calls.
	 */
	static Vector variables() throws Exception
	{
		return (Vector) Phone.field(new RMS(), "variables");
	}

	@Test
	public void integersCarryACheckByteAndADamagedOneReadsAsZero()
	{
		RMS.put("rms.test.number", -123456);
		assertEquals(-123456, RMS.getAsInteger("rms.test.number"));
		byte[] damaged = (byte[]) RMS.getAsData("rms.test.number").clone();
		// Flipping one bit of an integer's stored bytes makes it read as 0, the same as a missing
		// key.
		damaged[2] ^= 1;
		RMS.put("rms.test.number", damaged);
		assertEquals(0, RMS.getAsInteger("rms.test.number"));
		assertEquals(0, RMS.getAsInteger("rms.test.missing"));
	}

	@Test
	public void keysAreMatchedWhateverTheirCase() throws Exception
	{
		RMS.put("Rms.Test.Case", 1);
		int size = variables().size();
		RMS.put("RMS.TEST.CASE", 2);
		assertEquals("one entry", size, variables().size());
		assertEquals(2, RMS.getAsInteger("rms.test.Case"));
	}

	@Test
	public void saveAndLoadKeepNamesAndValuesTogether() throws Exception
	{
		RMS.load();
		RMS.put("rms.test.first", "one");
		RMS.put("rms.test.second", 2);
		RMS.save();
		RMS.put("rms.test.third", "three");
		RMS.save();
		int size = variables().size();
		// Both in-memory vectors are emptied so that load alone restores the entries, the
		// defaults' as well as the test's.
		variables().removeAllElements();
		((Vector) Phone.field(new RMS(), "values")).removeAllElements();

		RMS.load();
		assertEquals(size, variables().size());
		assertEquals("one", RMS.getAsString("rms.test.first"));
		assertEquals(2, RMS.getAsInteger("rms.test.second"));
		assertEquals("three", RMS.getAsString("rms.test.third"));
		assertArrayEquals("George".getBytes("UTF-16LE"), RMS.getAsData("scorename9"));
	}
}
