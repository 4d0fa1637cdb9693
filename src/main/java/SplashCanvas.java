import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable
{
	private LoveMidlet          midlet;
	private Image               splashImage;
	private Image               logoImage;
	private Image               ratingImage;
	private Thread              thread;
	private boolean             finished  = false;
	private int                 frame     = 0;
	private boolean             showLogo = false;
	
	/**
	 * Creates a new instance of the splash canvas.
	 * @param midlet The midlet that creates us
	 */
	public   SplashCanvas(LoveMidlet midlet)
	{
		setFullScreenMode(true);
		
		this.midlet     = midlet;
		
    try 
    {
    	splashImage  = Image.createImage("/splashimg.png");
    	logoImage    = Image.createImage("/logoimg.png");
    	ratingImage  = Image.createImage("/42.png");
    	Image.createImage("/ovilogo.png");
    }
    catch(IOException e)
    {
    	// A failed load leaves this and every later image null, and paint draws them, so all the
    	// images must be present.
    	e.printStackTrace();
    }
		
    // The thread starts from the constructor. It drives the repaints and then switches the display
    // to the game canvas.
    thread   = new Thread(this);
    thread.start();
	}
	
	/**
	 * Draws the screen
	 * @param g The Graphics object to use
	 */
	protected final void paint(Graphics g)
	{
		if(showLogo)
		{
    	g.setColor(0xFFFFFF);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.drawImage(logoImage, (getWidth() / 2) - (logoImage.getWidth() / 2), (getHeight() / 2) - (logoImage.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
      g.drawImage(ratingImage, getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
		}
		else
		{
    	g.setColor(0xFFFFFF);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.drawImage(splashImage, (getWidth() / 2) - (splashImage.getWidth() / 2), (getHeight() / 2) - (splashImage.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Main thread - gives some time delay to display the splash
	 * screen and start the game
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		while(!finished)
		{
			// advance the splash frame
			
			long st = System.currentTimeMillis();
			
			frame += 1;
			
			// At 60 ms per frame, the splash shows for frames 1..30, about 1.8 s, and the logo
			// until frame 61, about 1.9 s.
			if(frame > 30)    // switch to the logo after 30 frames
			{
				showLogo = true;
			}
			if(frame > 60)   
			{
				finished = true;
        frame = 0;
			}
			
      repaint();
      // serviceRepaints waits for paint to finish, so the frame time measured below includes
      // drawing.
      serviceRepaints();
      
      // keep about 60 ms per frame
      
      long d = System.currentTimeMillis() - st;
      // A frame that took 60 ms or more gets no sleep.
      if(d < 60)
      {
      	try 
      	{
					Thread.sleep(60 - d);
				}
      	catch(InterruptedException e) 
				{
					e.printStackTrace();
				}
      }
		}
		
		splashImage = null;
		
		// load main screen
	  
		if(midlet.game == null)
		{
      // The game canvas and its thread are created only once. A later splash reuses them.
      midlet.game = new GameCanvas(midlet);
      midlet.game.gameThread = new Thread(midlet.game);
      midlet.game.gameThread.start();
		}
    
    // This runs on the splash thread, not in a UI callback.
    midlet.display.setCurrent(midlet.game);
	}
}
