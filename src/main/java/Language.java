/*
 * Loads the text table used for every visible string from the resource file "/res/language.txt".
 * init reads it as UTF-16 little-endian text, one name="value" pair per line, into two parallel
 * Vectors. get and getAsInteger look up entries by name. init must run before any lookup, or each
 * lookup falls back to returning the name itself.
 */
import java.io.DataInputStream;
import java.util.Vector;

public class Language
{
	private static Vector names = new Vector();
	private static Vector values = new Vector();

	public static void init()
	{
		DataInputStream dis = null;
		try
		{
			String fileName = "/res/language.txt";
			dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));

			int lang = dis.readUnsignedShort();
			// Read as big-endian, the byte order mark FF FE gives 65534, so this accepts only
			// little-endian UTF-16 files.
			if(lang!=65534)
			{
				System.out.println("Not a valid UNICODE file.");
				return;
			}
			boolean readEof = false;
			while(!readEof)
			{
				boolean lineRead = true;
				String line = "";
				Character lastCh = null;
				while(lineRead)
				{
					try
					{
						// Two bytes are read per character, the low byte first. An exception here,
						// normally end of file, ends both the line and the file.
						Character ch = new Character((char)(dis.readUnsignedByte() + (dis.readUnsignedByte()<<8)));

						if(lastCh == null)
							lastCh = ch;

						if(ch.charValue()=='\n' || ch.charValue()=='\r')
						{
						}
						else
						{
							// The two-character sequence backslash n in the file becomes a real
							// newline in the value.
							if(ch.charValue()=='n' && line.length()>0 && line.charAt(line.length()-1) == '\\')
							{
								line = line.substring(0,line.length()-1);
								line+="\n";
							}
							else
								line += ch;
						}

						// A line ends only on CR followed by LF. Both characters are dropped from
						// the text.
						if(ch.charValue()=='\n' && lastCh.charValue()=='\r')
						{
							lineRead = false;
						}
						lastCh = ch;
					}
					catch(Exception e)
					{
						lineRead = false;
						readEof = true;
					}
				}

				// Parse a name="value" line
				if(line!=null)
				{
					String str = line;
					str = str.trim();
					if(!str.equals(""))
					{
						String name = str.substring(0,str.indexOf("=")).trim();
						String value = str.substring(str.indexOf("=")+1,str.length()).trim();
						// Drops the first and last character of the value, the surrounding quotes.
						value = value.substring(1,value.length()-1);

						names.addElement(name);
						values.addElement(value);
					}
					str = null;
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(""+e);
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch(Exception e)
			{
			}
		}

	}

	public static String get(String name)
	{
		int size = names.size();
		for(int i=0;i<size;i++)
		{
			if(((String)names.elementAt(i)).equals(name))
			{
				if(values.elementAt(i)==null)
				{
					System.out.println("Could not find '"+name+"'");
				}
				return (String)values.elementAt(i);
			}
		}
		System.out.println("Could not find '"+name+"'");
		// A missing name is returned itself, so the screen shows the key rather than null.
		return name;
	}

	public static int getAsInteger(String name)
	{
		String str = Language.get(name);
		try
		{
			return Integer.parseInt(str);
		}
		catch(Exception e)
		{
		}
		// Non-numeric or missing entries give 0.
		return 0;
	}
}
