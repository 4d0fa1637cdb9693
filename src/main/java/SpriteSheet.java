import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An easy-to-use Sprite engine for games
 *
 * @see      Animation
 * @see      Frame
 * @see      GridCell
 */
public final class SpriteSheet
{
  // mapping from file names to images
  private static Hashtable     imageCache = new Hashtable();
  
  Image                        image;
  long[]                       cells;
  
  // animations for this sprite
  private Animation[]          animations;

  // sprite resource path
  private String               path;
  
  //~ /constructor

  /**
   * Creates a new instance from the specified resource.
   *
   * @param  path  The resource path; ".bin" is appended if missing
   */
  public   SpriteSheet(String path)
  {
    this.path = path;
    
    // indexOf matches .bin anywhere in the path, not only at the end.
    if(this.path.indexOf(".bin") == -1)
    {
      this.path += ".bin";
    }

    // read data from stream

    DataInputStream dis = null;
    int    len   = 0;
    byte[] data  = null;
    
    try 
    {
      // Stream layout: int image length, image bytes, byte cell count, then the longs. Next comes
      // a byte animation count; each animation has a byte frame count. Each frame has a short
      // duration, one long, and a byte part count. Each part has a byte index, short x offset,
      // short y offset and byte transform.
      dis = new DataInputStream(getClass().getResourceAsStream(this.path));
      
      // read image ...
      len  = dis.readInt();
      data = new byte[len];
      
      dis.readFully(data);
      
      // reuse images or just create a new one
      if(imageCache.containsKey(this.path))
      {
        // The image bytes were already read above even on a cache hit, which keeps the stream
        // positioned at the cell data.
        image = (Image)imageCache.get(this.path);
      }
      else
      {
        image = Image.createImage(data, 0, data.length);
        imageCache.put(this.path, image);
      }
      
      // read cells
      byte nrCells = dis.readByte();
      // Counts are signed bytes. A count above 127 is negative, and the array allocation then
      // throws NegativeArraySizeException, which the IOException handler does not catch.
      cells = new long[nrCells];
      for(int i = 0; i < nrCells; i++)
      {
        cells[i] = dis.readLong();
      }
      
      // read animations
      byte nrAnims = dis.readByte();
      animations = new Animation[nrAnims];
      
      for(int i = 0; i < nrAnims; i++)
      {
        animations[i] = new Animation();
        
        byte nrFrames = dis.readByte();
        animations[i].frames = new Frame[nrFrames];
        
        for(int k = 0; k < nrFrames; k++)
        {
          animations[i].frames[k] = new Frame();
          animations[i].frames[k].duration = dis.readShort();
          dis.readLong(); // skipped, not used
          
          byte nrParts = dis.readByte();
          animations[i].frames[k].parts = new GridCell[nrParts];
          
          for(int l = 0; l < nrParts; l++)
          {
            animations[i].frames[k].parts[l] = new GridCell();
            animations[i].frames[k].parts[l].index  = dis.readByte();
            animations[i].frames[k].parts[l].offsetX = dis.readShort();
            animations[i].frames[k].parts[l].offsetY = dis.readShort();
            animations[i].frames[k].parts[l].transform = dis.readByte();
            // Each part points back to this sheet so that Frame.draw can reach image and cells.
            animations[i].frames[k].parts[l].sheet = this;
          }
        }
      }
    }
    catch(IOException e) 
    {
      // After a read failure the sheet is only partly built, and fields not yet assigned stay
      // null.
      e.printStackTrace();
    }
    finally
    {
      // close the datastream

      try
      {
        if(dis != null)
        {
          dis.close();
        }
      }
      catch(Exception e) {}
    }
  }
  
  /**
   * Sets the active animation state of this sprite. Integer
   * index indicates the index of the animation, starting from zero
   * (the first animation).
   * 
   * @param  ix     The index of the animation
   * @param  loop   Repeat loop count. Set to 0 to stop.
   */
  public final void play(int ix, int loop)
  {
    // Out-of-range indices are ignored.
    if(ix < 0 || ix > (animations.length - 1))
      return;
    
    animations[ix].play(loop);
  }
  
  /**
   * Draws the current frame of the active animation to the 
   * given Graphics context.

   * @param  ix        The index of the animation to use
   * @param  graphics  The Graphics context
   * @param  x         The x draw coordinate 
   * @param  y         The y draw coordinate
   */
  public final void draw(int ix, Graphics graphics, int x, int y)
  {
    if(ix < 0 || ix > (animations.length - 1))
      return;
    
    animations[ix].draw(graphics, x, y);
  }
  
  /**
   * Has the specified animation index been completed? The specified
   * index must be in the range of the animations that this
   * sprite object uses.
   * 
   * @return True if the given animation has completed
   */
  public final boolean isFinished(int ix)
  {
    // An out-of-range index counts as finished, so a caller waiting on it does not wait forever.
    if(ix < 0 || ix > (animations.length - 1))
      return true;
    
    Animation anim = animations[ix];
    
    if(!anim.playing)
      return true;
    
    return false;
  }
}
