import javax.microedition.lcdui.Graphics;

/**
 * Contains a group of sprite pieces on the texture
 * sprite sheet
 */
public final class Frame
{
  GridCell[]                parts;
  
  // visibility duration, in msecs
  int                       duration;
  
  //~ public methods
  
  /**
   * Draws all the cells of this frame. 
   * 
   * @param  graphics The Graphics object to use
   * @param  x        The x coordinate
   * @param  y        The y coordinate
   */
  protected final void draw(Graphics graphics, int x, int y)
  {
  	for (int i = 0; i < parts.length; i++)
    {
      GridCell g = parts[i];
      // Each cell packs four 16-bit fields, from high to low: srcX, srcY, width, height. The casts
      // to short make each one signed, so 0xFFFF reads as -1.
      short    srcX   = (short)((g.sheet.cells[g.index] & 0xFFFF000000000000L) >> 48);
      short    srcY   = (short)((g.sheet.cells[g.index] & 0x0000FFFF00000000L) >> 32);
      short    width  = (short)((g.sheet.cells[g.index] & 0x00000000FFFF0000L) >> 16);
      short    height = (short)(g.sheet.cells[g.index] & 0x000000000000FFFFL);
      
      
      ImageUtil.drawRegionClipped(graphics, g.sheet.image, x + g.offsetX, y + g.offsetY, srcX, srcY, width, height, g.transform);
    }
  }
}
