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
      // Each cell packs four 16-bit fields, from high to low: x1, y1, x2, y2. The casts to short
      // make each one signed, so 0xFFFF reads as -1.
      short    x1 = (short)((parts[i].state.cells[g.index] & 0xFFFF000000000000L) >> 48);
      short    y1 = (short)((parts[i].state.cells[g.index] & 0x0000FFFF00000000L) >> 32);
      short    x2 = (short)((parts[i].state.cells[g.index] & 0x00000000FFFF0000L) >> 16);
      short    y2 = (short)(parts[i].state.cells[g.index] & 0x000000000000FFFFL);
      
      
      // g.width and g.height are added to the origin as offsets.
      ImageUtil.drawRegionClipped(graphics, g.state.image, x + g.width, y + g.height, x1, y1, x2, y2, g.depth);
    }
  }
}
