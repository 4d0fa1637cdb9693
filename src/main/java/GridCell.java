/**
 * Plain holder; fields stay null or zero until set.
 */
public final class GridCell {
   SpriteSheet state;
   int index;
   int width;
   int height;
   int depth;
}
