/**
 * Keeps the nine-entry high score table in two shared static arrays, names and values, which the
 * constructor fills from RMS storage and which other classes read directly. Each string is stored
 * as two bytes per character, low byte first, under keys "ScoreName1".."ScoreName9" and
 * "ScoreValue1".."ScoreValue9". On first run, before anything is stored, the default table and a
 * sound setting of 1 are written and saved. add changes only the arrays in memory, so storeData
 * must be called afterwards for a new entry to persist.
 */
public class HighscoreHandler
{
    public static String[] names=new String[]{
        "Ace",
        "Rick",
        "Joe",
        "Bill",
        "John",
        "Luke",
        "Bruce",
        "Eddie",
        "George"
    };

    public static String[] values=new String[]{
        "250",
        "200",
        "175",
        "150",
        "125",
        "100",
        "75",
        "50",
        "25"
    };

    /**
     * Splits each 16-bit char into its low byte then its high byte, so "Ace" becomes six bytes and
     * the result is always twice the string length.
     */
    private byte[] toUnicodeData(String text)
    {
        byte[] bytes = new byte[text.length()*2];

        for(int i=0;i<text.length();i++)
        {
            Character ch = new Character(text.charAt(i));
            bytes[(i*2)]   =(byte)(ch.charValue()&0xff);
            bytes[(i*2)+1] =(byte)((ch.charValue()>>8)&0xff);
        }

        return bytes;
    }

    /**
     * Reverses toUnicodeData by pairing bytes, the low byte first. Input of odd length would index
     * past the end on its last pair.
     */
    private String unicodeToString(byte[] data)
    {
        String str = "";
        for(int i=0;i<data.length;i+=2)
        {
            Character ch = new Character((char)(Setup.convertByte(data[i]) + (Setup.convertByte(data[i+1])<<8)));
            str =str+ch;
        }

        return str;
    }

    public HighscoreHandler()
    {
        // Initialise highscore list, if it does
        // not yet exist.
        if(!RMS.exist())
        {
            // Seeds storage from the static default arrays, so names[i] and values[i] land under
            // the same number i+1.
            for(int i=0;i<names.length;i++)
            {
                RMS.put("ScoreName"+(i+1), toUnicodeData(names[i]));
                RMS.put("ScoreValue"+(i+1), toUnicodeData(values[i]));
            }
            RMS.put("rock.setup.sound", 1);
            RMS.save();
        }
        // Loading runs on every start, so the arrays always end up holding the stored table rather
        // than the defaults.
        RMS.load();
        getData();
    }

    /**
     * Overwrites the static arrays in place, one slot per stored key.
     */
    private boolean getData()
    {
        for(int i=0;i<HighscoreHandler.names.length;i++)
        {
            HighscoreHandler.names[i] = unicodeToString(RMS.getAsData("ScoreName"+(i+1)));
            HighscoreHandler.values[i] = unicodeToString(RMS.getAsData("ScoreValue"+(i+1)));
        }
        return true;
    }

    public boolean storeData()
    {
        for(int i=0;i<HighscoreHandler.names.length;i++)
        {
            RMS.put("ScoreName"+(i+1), toUnicodeData(HighscoreHandler.names[i]));
            RMS.put("ScoreValue"+(i+1), toUnicodeData(HighscoreHandler.values[i]));
        }

        RMS.save();
        return true;
    }

    public boolean gotHighscore(int score)
    {
        // Compares against the last slot, the lowest score once the table is sorted. With the
        // defaults a score of 25 ties the lowest and still qualifies.
        if(score>=Integer.parseInt(values[values.length-1]))
        {
            return true;
        }
        return false;
    }

    /**
     * Overwrites the lowest entry, then sorts by swapping any pair that is out of order. Ties are
     * not swapped, so a new score equal to an existing one stays below it. Values must hold
     * integer text, or parseInt throws.
     */
    public void add(String name,int score)
    {
        // Set the new score
        values[values.length-1] = String.valueOf(score);
        names[values.length-1] = String.valueOf(name);

        // Sort descending by score
        for(int i=0;i<values.length;i++)
        {
            for(int j=i+1;j<values.length;j++)
            {
                if(Integer.parseInt(values[i])<Integer.parseInt(values[j]))
                {
                    String temp;
                    temp = values[i];
                    values[i] = values[j];
                    values[j] = temp;

                    // Sort name in same order
                    temp = names[i];
                    names[i] = names[j];
                    names[j] = temp;
                }
            }
        }
    }

}
