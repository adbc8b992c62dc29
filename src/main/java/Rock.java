/*
 * Runs the game as a MIDlet. startApp launches one worker thread that loads sprites, plays the
 * intro, then loops forever through menu, game and, when the score qualifies, a highscore name
 * form. The sound flag is reread from stored settings before each game, so menu changes take
 * effect. commandAction and run share only highscoreStop, which the worker spins on until the user
 * presses a command on the name form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Rock extends MIDlet implements CommandListener, Runnable
{
  protected Command exitCommand;
  protected Command demo1Command;
  private volatile boolean highscoreStop = false;
  private HighscoreHandler highscoreHandler = new HighscoreHandler();
  public Intro intro;
  public Game game;
  public Menu menu;
  private Command okCommand;
  private Form highscore;
  private boolean started = false;

  /**
   * Any command sets the flag, but only the highscore form registers this listener.
   */
  public void commandAction(Command cmd, Displayable s)
  {
    highscoreStop = true;
  }

  protected void destroyApp(boolean arg0)
  {
    Display.getDisplay(this).setCurrent(null);
    notifyDestroyed();
  }

  protected void pauseApp()
  {
    notifyPaused();
  }

  /**
   * Setup.instance must be set here because Setup.showError finds the Display through it.
   */
  public Rock()
  {
	Language.init();
	Setup.instance = this;
  }

  protected void startApp()
  {
    // startApp is called again when the phone resumes the paused MIDlet
    if (started) return;
    started = true;
    new Thread(this).start();
  }

  public void run()
  {
    // Package 0 must be loaded before Intro and Game are built, since they fetch sprites by name
    // from Setup.
    Setup.load(0);

    Setup.sound = (RMS.getAsInteger("rock.setup.sound")==1);

    intro = new Intro();
    Display.getDisplay(this).setCurrent(intro);
    intro.run();
    intro.dealloc();
    intro=null;
    game = new Game();
    game.load();

    menu = new Menu();
    while(true)
    { 
      System.gc();
      menu.reset();
      Display.getDisplay(this).setCurrent(menu);
      menu.run();

      Setup.sound=(RMS.getAsInteger("rock.setup.sound")==1);
      
      System.gc();
      game.reset();
      Display.getDisplay(this).setCurrent(game);
      game.run();

      // The diamond count is the score that is both tested and stored.
      if (highscoreHandler.gotHighscore(game.numdiamonds))
      {
        TextField t = new TextField(Language.get("EnterName"), "", 8, 0);

        highscore = new Form(Language.get("MenuHighscore"));
        highscore.append(Language.get("HighscoreText"));
        highscore.append(t);

        Display.getDisplay(this).setCurrent(highscore);
        highscore.setCommandListener(this);

        okCommand = new Command(Language.get("Accept"), Command.SCREEN, 0);
        highscore.addCommand(okCommand);

        // The flag is reset before spinning so an earlier press cannot skip the wait. Being
        // volatile, the UI thread's write is seen by this loop.
        highscoreStop = false;
        while(!highscoreStop);

        highscore = new Form(Language.get("MenuHighscore"));
        highscore.append(Language.get("PleaseWait"));
        Display.getDisplay(this).setCurrent(highscore);

        // The text is read only after the wait, so it holds what the user typed before accepting.
        highscoreHandler.add(t.getString(), game.numdiamonds);
        highscoreHandler.storeData();
      }
    }
  }
}
