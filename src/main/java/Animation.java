import javax.microedition.lcdui.Graphics;

/**
 *
 * A lower-level class that contains information
 * about a single animation of a sprite.
 * 
 * @see      Frame
 * @see      SpriteSheet
 * 
 */
public final class Animation
{

  protected Frame[]     frames;
  private   int         frameIndex;

  public    boolean         playing   = false;
  private   int             loopsLeft = 0;
  private   long            lastFrameTime;
  
  /**
   * Starts the animation, or advances it to the next frame once
   * the current frame's duration has passed.
   * 
   * @param  loop  Repeat count. Set to 0 to stop.
   */
  protected final synchronized void play(int loop)
  {
    // A call while stopped starts playback, but loop 0 leaves it stopped. While playing, loop is
    // ignored and each call may advance one frame, so play must be called every tick.
    if(!playing)
    {
      if(loop != 0)
      {
        loopsLeft = loop;
        playing = true;
        frameIndex = 0;
        lastFrameTime = System.currentTimeMillis();
      }
    }
    else
    {
      // At most one frame advances per call, even if several durations have passed.
      if((System.currentTimeMillis() - lastFrameTime) >= frames[frameIndex].duration)
      {
        lastFrameTime = System.currentTimeMillis();

        frameIndex++;
        if(frameIndex > (frames.length - 1))
        {
          // A negative loop count never reaches 0 here, so the animation repeats without end.
          loopsLeft--;

          if(loopsLeft == 0)
          {
            // After the last loop, frameIndex stays on the final frame so that draw keeps showing
            // it.
            frameIndex--;
            playing = false;
          }
          else
          {
            frameIndex = 0;
          }
        }
      }
    }
  }
  
  /**
   * Draws the current frame of the animation.
   * 
   * @param  graphics  The Graphics object to use
   * @param  x         The x coordinate
   * @param  y         The y coordinate
   */
  protected final void draw(Graphics graphics, int x, int y)
  {
    frames[frameIndex].draw(graphics, x, y);
  }
}
