/*
 * Shows the main menu as an implicit list and switches the display between it and the high score,
 * instructions, about and options screens through one command listener. run blocks the calling
 * thread, polling every 50 ms until Start is chosen. Leaving the options screen stores the sound
 * choice in Setup.sound and saves it to RMS. reset rebuilds the high score form from the shared
 * HighscoreHandler arrays, and it must run before that screen is opened.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class Menu extends List implements CommandListener
{
    public Form		highscore;
    public Form		instructions;
    public Form		about;
    public List		options;

    /**
     * Set by the command callback on the UI thread and polled by run on another thread, hence
     * volatile.
     */
    private volatile boolean stop = false;

    public void commandAction(Command command, Displayable displayable)
    {
        if(displayable == this)
        {
            int index = super.getSelectedIndex();

	    	// The indices follow the order of the append calls in the constructor, so reordering
	    	// those entries means changing these checks as well.
	    	if(index == 0)
	    	{
	    		// Run game
				System.gc();
	            // Only sets the flag. run then returns, and the caller starts the game.
	            stop = true;
	    	}
	    	if(index==1)
	    	{
	    		// Go into highscore mode
	    		Display.getDisplay(Setup.instance).setCurrent(highscore);
				return;
	    	}
			if(index==2)
	    	{
	    		// Go into instructions mode
	    		Display.getDisplay(Setup.instance).setCurrent(instructions);
				return;
	    	}
			if(index==3)
	    	{
	    		// Go into about mode
	    		Display.getDisplay(Setup.instance).setCurrent(about);
				return;
	    	}
			if(index==4)
	    	{
	    		// Go into options mode
	    		Display.getDisplay(Setup.instance).setCurrent(options);
				return;
	    	}
			if(index==5)
	    	{
	    		// Quit
				Setup.instance.destroyApp(true);
				return;
	    	}
        }
		else
		{
			if(displayable==highscore)
	    	{
	    		Display.getDisplay(Setup.instance).setCurrent(this);
				return;
	    	}
			if(displayable==instructions)
	    	{
	    		Display.getDisplay(Setup.instance).setCurrent(this);
				return;
	    	}
			if(displayable==about)
	    	{
	    		Display.getDisplay(Setup.instance).setCurrent(this);
				return;
	    	}
			if(displayable==options)
	    	{
				// The options list has one entry, so index 0 is the sound switch. It is saved each
				// time the screen is left.
				Setup.sound = options.isSelected(0);
				RMS.put("rock.setup.sound",Setup.sound?1:0);
				RMS.save();

	    		Display.getDisplay(Setup.instance).setCurrent(this);
				return;
	    	}
		}
  	}

	public void run()
	{
		stop = false;

	    // Sleeping in the loop keeps the wait from busy-spinning at full speed.
	    while(!stop)
	    {
    		try
    		{
    			Thread.sleep(50);
    		}
    		catch(Exception e)
    		{
    			System.out.println("menu c "+e);
    		}
	    }
	}

    public Menu()
    {
    	// Every label comes from Language, so Language.init must have run before a Menu is built.
    	super(Language.get("GameTitle"), List.IMPLICIT);

		super.append(Language.get("MenuStart"), null);
		super.append(Language.get("MenuHighscore"), null);
		super.append(Language.get("MenuInstructions"), null);
		super.append(Language.get("MenuAbout"), null);
		super.append(Language.get("MenuOptions"), null);
		super.append(Language.get("MenuExit"), null);

		// High score is built in reset()

		// About
		about = new Form(Language.get("MenuAbout"));
		about.append(Language.get("MenuAboutText"));

		about.addCommand(new Command(Language.get("MenuBack"), Command.BACK, 1));
	    about.setCommandListener(this);

		// Options
		options = new List(Language.get("MenuOptions"), List.MULTIPLE);
		options.append(Language.get("MenuOptionsSounds"), null);
		boolean states[] = new boolean[] {Setup.sound};
		// Preselects the sound checkbox from the current setting.
		options.setSelectedFlags(states);

		options.addCommand(new Command(Language.get("MenuBack"), Command.BACK, 1));
	    options.setCommandListener(this);

		instructions = createInstructions();

     	super.setCommandListener(this);
	}

	/**
	 * Creates a new form on each call, so scores added since the last call are shown, and the old
	 * form is dropped.
	 */
	public void reset()
	{
		// Reload highscore
		highscore = new Form(Language.get("MenuHighscore"));
		for(int x=0;x<HighscoreHandler.names.length;x++)
		{
			highscore.append(""+(x+1)+".  "+HighscoreHandler.names[x]);
			highscore.append("\n"+HighscoreHandler.values[x]+"\n");
		}
		highscore.addCommand(new Command(Language.get("Back"), Command.BACK, 1));
	    highscore.setCommandListener(this);
	}

	private Form createInstructions()
	{
		Form form = new Form(Language.get("MenuInstructions"));

		form.append(Language.get("MenuInstructionsText"));

		form.addCommand(new Command(Language.get("MenuBack"), Command.BACK, 1));
		form.setCommandListener(this);

		return form;
	}

}
