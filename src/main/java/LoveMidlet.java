import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class LoveMidlet extends MIDlet
{
	// midlet display reference
	public        Display     display = Display.getDisplay(this);
	
	// game canvas object
	GameCanvas                game;
	
	/**********************************************************************
	*
	* SUN MIDP API CALLBACK METHODS
	*
	**********************************************************************/
	
	/**
	 * Called from the Sun internals to start the game
	 */
	protected void startApp() 
	{      
		// Start and resume after a pause both set a new splash; the splash thread reuses an
		// existing game canvas rather than creating a second one.
		Display.getDisplay(this).setCurrent(new SplashCanvas(this));
	}

	/**
	 * Called from the Sun API when the game is minimized or interrupted
	 * by other apps.
	 */
	protected void pauseApp() 
	{

	}

	/**
	 * Called from the Sun API when the game is closed permanently
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		game = null;
		System.gc();
		notifyDestroyed();  
	}
}
