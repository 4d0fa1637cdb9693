/**
 * Data holder: a SpriteSheet, index, x/y offset and transform; no methods.
 */
public final class GridCell {
   SpriteSheet sheet;
   int index;
   int offsetX;
   int offsetY;
   int transform;
}
