/*
 * Helpers for text and images: wrapping a string to a pixel width, loading a PNG by name, drawing
 * a clipped image region, and building an image whose palette colours are swapped. The recolouring
 * path reads a length-prefixed PNG and edits entries of its PLTE chunk in place. It then
 * recomputes that chunk's CRC with crc32 so the platform decoder accepts the changed bytes.
 * crcTable is allocated once by the static initializer and refilled on each crc32 call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
   static {
      crcTable = new long[256];
   }

   /**
    * Breaks before any character that would push the line past maxWidth, and at each '|', which is
    * dropped. With characters 8 pixels wide and maxWidth 20, "abc" becomes "ab" (16) and "c",
    * since adding c would make 24. Empty text gives one empty line.
    */
   public static String[] wrapText(Font font, String text, int maxWidth) {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         if(font.stringWidth(new StringBuffer().append(line.toString()).append(text.charAt(i)).toString()) > maxWidth || text.charAt(i) == '|') {
            lines.addElement(line.toString());
            line.delete(0, line.toString().length());
            if(text.charAt(i) != '|') {
               line.append(text.charAt(i));
            }
         } else {
            line.append(text.charAt(i));
         }
      }

      lines.addElement(line.toString());
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   public static Image loadImage(String path) {
      Image image;
      try {
         // Appends the extension only when ".png" appears nowhere in the path; any load failure
         // returns null.
         if(path.indexOf(".png") == -1) {
            path = new StringBuffer().append(path).append(".png").toString();
         }

         image = Image.createImage(path);
      } catch (Exception exception) {
         return null;
      }

      return image;
   }

   public static void drawRegionClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform) {
      // MIDP region transforms run from 0 to 7; larger values fall back to no transform.
      if(transform > 7) {
         transform = 0;
      }

      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // Transforms 4 to 7 rotate by 90 or 270 degrees, so the drawn area is height wide and width
      // tall, and the clip must swap the two. The new clip replaces the caller's clip rather than
      // intersecting it, and the caller's clip is restored after drawing.
      if(transform < 4) {
         graphics.setClip(x, y, width, height);
      } else {
         graphics.setClip(x, y, height, width);
      }

      graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 0);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * The resource holds a 4-byte length followed by that many PNG bytes. Each palette entry equal
    * to fromColors[k] becomes toColors[k]; colours are 0xRRGGBB ints, and the first matching k
    * wins. Returns null on an IOException.
    */
   public static Image loadRecoloredImage(String path, int[] fromColors, int[] toColors) {
      try {
         DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(path));
         int length = stream.readInt();
         byte[] data = new byte[length];
         stream.readFully(data);
         stream.close();
         byte red = 0;
         byte green = 0;
         byte blue = 0;
         byte[] palette = null;
         int paletteStart = 0;
         int offset = 0;
         long crc = 0L;

         // locate the PNG "PLTE" chunk
         int index;
         for(index = 0; index < data.length; ++index) {
            if(data[index] == 'P' && data[index + 1] == 'L' && data[index + 2] == 'T' && data[index + 3] == 'E') {
               paletteStart = index;
               break;
            }
         }

         // Takes the chunk length from the single byte before the tag, which is the low byte of
         // the big-endian length field. Adding 4 makes the copy include the tag, since a PNG CRC
         // covers both the chunk type and its data.
         palette = new byte[4 + data[paletteStart - 1]];

         int pos;
         for(pos = 0; pos < palette.length; ++pos) {
            palette[pos] = data[paletteStart + pos];
         }

         // Entries are 3 bytes each (R, G, B) and start right after the tag. With fromColors
         // {0xFF0000} and toColors {0x00FF00}, for example, an entry FF 00 00 becomes 00 FF 00.
         for(pos = paletteStart + 4; pos < paletteStart + palette.length; pos += 3) {
            for(int colorIndex = 0; colorIndex < fromColors.length; ++colorIndex) {
               if(data[pos] == getColorByte(fromColors[colorIndex], 0) && data[pos + 1] == getColorByte(fromColors[colorIndex], 1) && data[pos + 2] == getColorByte(fromColors[colorIndex], 2)) {
                  offset = pos - paletteStart;
                  red = getColorByte(toColors[colorIndex], 0);
                  green = getColorByte(toColors[colorIndex], 1);
                  blue = getColorByte(toColors[colorIndex], 2);
                  // Both copies are updated because data feeds createImage while palette feeds the
                  // CRC.
                  palette[offset] = red;
                  data[paletteStart + offset] = red;
                  palette[offset + 1] = green;
                  data[paletteStart + offset + 1] = green;
                  palette[offset + 2] = blue;
                  data[paletteStart + offset + 2] = blue;
                  // Pushes colorIndex past the end so that each entry is replaced at most once.
                  colorIndex = fromColors.length + 1;
               }
            }
         }

         // rewrite the chunk CRC that follows the palette data
         pos = paletteStart + palette.length;
         crc = crc32(palette, palette.length);
         // The CRC is written big-endian into the 4 bytes directly after the chunk data.
         data[pos] = (byte)(crc >> 24);
         data[pos + 1] = (byte)(crc >> 16);
         data[pos + 2] = (byte)(crc >> 8);
         data[pos + 3] = (byte)crc;
         return Image.createImage(data, 0, length);
      } catch (IOException ioException) {
         ioException.printStackTrace();
         return null;
      }
   }

   /**
    * Channel 0 is bits 16-23, 1 is bits 8-15 and 2 is bits 0-7; any other channel gives 0.
    */
   private static byte getColorByte(int color, int channel) {
      switch(channel) {
      case 0:
         return (byte)(color >> 16 & 255);
      case 1:
         return (byte)(color >> 8 & 255);
      case 2:
         return (byte)(color & 255);
      default:
         return (byte)0;
      }
   }

   /**
    * Standard CRC-32 with the reflected polynomial 0xEDB88320, starting from all ones and
    * inverting at the end; the table is rebuilt on every call.
    */
   private static long crc32(byte[] bytes, int count) {
      int i;
      for(i = 0; i < 256; ++i) {
         long entry = i;

         for(int bit = 0; bit < 8; ++bit) {
            if((entry & 1L) != 0) {
               entry = 0xEDB88320L ^ entry >> 1;
            } else {
               entry >>= 1;
            }
         }

         crcTable[i] = entry;
      }

      long crc = 0xFFFFFFFFL;
      for(i = 0; i < count; ++i) {
         // A negative byte sign-extends here, but masking the index with 255 keeps only the low 8
         // bits, which is all the table step uses.
         int tableIndex = (int)(crc ^ (long)bytes[i]);
         crc = crcTable[tableIndex & 255] ^ crc >> 8;
      }

      return crc ^ 0xFFFFFFFFL;
   }

   private static long[] crcTable;
}
