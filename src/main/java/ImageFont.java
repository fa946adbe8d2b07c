/*
 * Draws text from one shared bitmap strip, fontImage, in which glyphs sit side by side in charset
 * order, each charWidths entry wide. drawWrapped wraps text with wrapText, which splits at spaces
 * by pixel width, measures words with measureText and caches the lines by a hash of font id, width
 * and text. It then draws each line with drawText, one image height apart. Every helper finds its
 * font through getFont, which remembers the last lookup in static fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

   public final class ImageFont    {




      /**
       * Alternating entries: an id as a string at each even index, and its ImageFont at the next
       * odd one.
       */
      private static Vector fonts = new Vector();
      private static Vector lineBuffer = new Vector();
      /**
       * Alternating entries: a hash code as a decimal string, then the String[] of lines it keys.
       * Nothing in this class removes them.
       */
      private static Vector lineCache = new Vector();

      private char[] charset = null;
      private byte[] charWidths = null;

      public static Image fontImage = null;
     public static short charPos= (short)0;
     public static  short glyphIndex;
     public static short charIdx;
     public static short glyphOffset;
     public static int wrapPos = 0;

     public static short lineIndex;
     public static String[] lines = null;
     public static byte currentFontId = -1;
     public static ImageFont currentFont = null;


      /**
       * A glyph's x in the strip is the sum of the widths before it, so widths 3, 5, 4 put glyph 2
       * at 8. Characters missing from charset are skipped without moving x, and any exception ends
       * drawing silently.
       */
      private static void drawText(byte fontId, Graphics g, String text, int x, int y)      {
         try      {
            ImageFont font;
            if ((font = getFont(fontId)) != null)            {
                charPos = 0;
               while (charPos < text.length())               {
                  if ((glyphIndex = indexOfChar(fontId, text.charAt(charPos))) != -1)                  {
                      glyphOffset = 0;
                     for (charIdx = 0; charIdx < glyphIndex; charIdx += 1)                     {
                        glyphOffset += font.charWidths[charIdx];
                     }
                     g.drawRegion(fontImage, glyphOffset, 0, font.charWidths[glyphIndex], fontImage.getHeight(), 0, x, y, 0);
                     x += font.charWidths[glyphIndex];
                  }
                  charPos += 1;
               }
            }
         }
         catch (Exception e)         {
         }
      }

      /**
       * The cache is checked first: font 1, width 100 and text "a b" key on the hash of "1,100,a
       * b".
       */
      private static String[] wrapText(byte fontId, String text, short width)      {
         String[] lines;

         if ((lines = getCachedLines((fontId + "," + width + "," + text).hashCode())) == null)         {
            try            {
               ImageFont font;
               if ((font = getFont(fontId)) != null)               {
                   StringBuffer line = new StringBuffer();
                   wrapPos = 0;
                  int lineWidth;
                   lineWidth = 0;
                  lineBuffer.removeAllElements();

                  // Each pass takes the next word with its trailing space. When that word pushes
                  // the running width past width, the pending line is stored and the count
                  // restarts at the word, so a first word already too wide stores an empty line.
                  while (text.indexOf(' ', wrapPos) != -1)                  {
                     lineWidth += measureText(fontId, text.substring(wrapPos, text.indexOf(' ', wrapPos) + 1));
                     if (lineWidth > width)                     {
                        lineWidth = measureText(fontId, text.substring(wrapPos, text.indexOf(' ', wrapPos) + 1));
                        lineBuffer.addElement(line.toString());
                        line = new StringBuffer();
                     }
                     line.append(text.substring(wrapPos, text.indexOf(' ', wrapPos) + 1));
                     wrapPos = text.indexOf(' ', wrapPos) + 1;
                  }

                  // The text after the last space is placed like a word. With width 20, "ab " and
                  // "cd " at 10 px and "ef" at 8 px, the loop ends at 20 and the tail makes 28,
                  // giving lines "ab cd " and "ef".
                  lineWidth += measureText(fontId, text.substring(wrapPos));
                  if (lineWidth > width)                  {
                     lineBuffer.addElement(line.toString());
                     lineBuffer.addElement(text.substring(wrapPos));
                  }
                  else                   {
                     line.append(text.substring(wrapPos));
                     lineBuffer.addElement(line.toString());
                  }

                  lines = new String[lineBuffer.size()];
                  for (int i = 0; i < lineBuffer.size(); i += 1)                  {
                     lines[i] = lineBuffer.elementAt(i).toString();
                  }

                  // cache entries are stored as (hash string of font id, width and text, lines) pairs
                  lineCache.addElement((fontId + "," + width + "," + text).hashCode() + "");
                  // The lines follow their key, so getCachedLines finds them at the key's index
                  // plus one.
                  lineCache.addElement(lines);
                  lineBuffer.removeAllElements();
               }
            }
            catch (Exception e)            {
            }
         }

         // This is null when getFont finds no font or an exception is caught before caching.
         return lines;
      }

      /**
       * Line n is drawn at y plus n image heights, so three lines in a 12 px strip land at y, y +
       * 12 and y + 24, and 36 is returned.
       */
      public static int drawWrapped( Graphics g, byte fontId, String text, short x, short y, short width)      {
         lines = wrapText(fontId, text, width);
         lineIndex = 0;
         while (lineIndex < lines.length)         {
            drawText(fontId, g, lines[lineIndex], x, y + (getLineHeight(fontId) * lineIndex));
            lineIndex += 1;
         }

         return lines.length * getLineHeight(fontId);
      }

      /**
       * Sums the widths of characters found in charset, and absent ones add nothing. Returns -1
       * when there is no font and -2 on an exception.
       */
      private static short measureText(byte fontId, String text)      {
         try      {
            ImageFont font;
            if ((font = getFont(fontId)) != null)            {
                short w = 0;
               for (int k = 0; k < text.length(); k += 1)               {
                  for (int l = 0; l < font.charset.length; l += 1)                  {
                     if (text.charAt(k) == font.charset[l])                     {
                         w = (short) (w + font.charWidths[l]);
                        l = font.charset.length;
                     }
                  }
               }

               return w;
            }

            return -1;
         }
         catch (Exception e)         {
         }
         return -2;
      }

      private static short getLineHeight(byte fontId)      {
         try      {
            ImageFont font;
            if ((font = getFont(fontId)) != null)            {
               // Every font id shares the one strip, so the height is the same for all.
               return (short) fontImage.getHeight();
            }
            return -1;
         }
         catch (Exception e)         {
         }
         return -2;
      }

      private static short indexOfChar(byte fontId, char ch)      {
         try      {
            ImageFont font;
            if ((font = getFont(fontId)) != null)            {
               for (short k = 0; k < font.charset.length; k += 1)               {
                  if (ch == font.charset[k])                  {
                     return k;
                  }
               }
               return -1;
            }
            return -1;
         }

         catch (Exception e)         {
         }

         return -1;
      }

      private static String[] getCachedLines(int hashcode)      {
         for (short k = 0; k < lineCache.size(); k = (short) (k + 2)) {
            if (Integer.parseInt(lineCache.elementAt(k).toString()) == hashcode)            {
               return (String[])lineCache.elementAt(k + 1);
            }
         }
         return null;
      }

      private static ImageFont getFont(byte fontId)      {
         try      {
           // A repeat of the last id returns the remembered result, even a null. Because
           // currentFontId starts at -1, id -1 returns null without a search.
           if (currentFontId == fontId)         {
            return currentFont;
           }
           ImageFont font = null;
           byte currentId;
          // fonts are stored as (id string, font) pairs
          for (int k = 0; k < fonts.size() / 2; k += 1)            {
             currentId = Byte.parseByte(fonts.elementAt(k * 2).toString());
             if (currentId == fontId)             {
               font = (ImageFont)fonts.elementAt((k * 2) + 1);
               // Setting k to the pair count ends the scan at the first matching id.
               k = fonts.size() / 2;
             }
          }
           currentFontId = fontId;
           return currentFont = font;
         }
         catch (Exception e)         {
         }


         return null;
      }
   }
