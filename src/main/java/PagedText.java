/*
 * Lays text out in pages for display. The constructor collapses whitespace, then countPages walks
 * the words once to count pages and size both arrays, and splitIntoPages walks them again with the
 * same width and height tests to fill them. Wrapped lines are joined with '~' and each page's line
 * count is kept for paint, which renders the current page with BitmapFont and draws it at x, y.
 * turnPage moves currentPage, which is 1-based, within 1..pageCount. Both walks must apply the
 * same tests, since the first fixes the array sizes the second writes into.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paged text display. Lines inside a page are separated by '~'.
 */
public final class PagedText {
  public short y = 0;
  public short bottomPadding = 0;

  public short x = 0;
  public short rightPadding = 0;

  public short currentPage = 0;
  public short pageCount = 1;

  public String[] pageTexts;
  public short[] pageLineCounts;

  /**
   * When text is null every field keeps its default and no page arrays are built.
   */
  public PagedText(String text, short top, short bottom, short left, short right) {
    if (text != null) {
      y = top;
      bottomPadding = bottom;
      x = left;
      rightPadding = right;
      currentPage = 1;

      // the added space ends the last word like the others
      text = collapseSpaces(text + " ");
      countPages(text);
      splitIntoPages(text);
    }
  }

  public final void paint(Graphics graphics) {
    // currentPage is 1-based, hence the minus one; the rendered image is one line taller than the
    // page's stored line count.
    if (pageTexts.length != 0) {
      Image textLabel =
          BitmapFont.getInstance()
              .render(
                  pageTexts[currentPage - 1],
                  0xFFFFFF,
                  (short) ((pageLineCounts[currentPage - 1] + 1) * BitmapFont.getInstance().height));

      graphics.drawImage(textLabel, x, y, 0);
    }
  }

  /**
   * Only -1 moves back and -2 moves forward; any other value, or a move past either end, leaves
   * the page unchanged.
   */
  public final void turnPage(short direction) {
    switch (direction) {
      case -1:
        if (currentPage > 1) currentPage--;
        break;
      case -2:
        if (currentPage < pageCount) currentPage++;
        break;
    }
  }

  private void countPages(String text) {
    short wordEnd = 0;
    short wordStart = 0;
    short lineWidth = 0;
    int pageHeight = 0;

    // walks the text word by word, each word ending with its space
    for (short searchFrom = 0;
        text.indexOf(" ", searchFrom) != -1 && wordStart <= searchFrom;
        searchFrom = (short) text.indexOf(" ", wordEnd + 1)) {
      // When the loop update finds no further space, searchFrom becomes -1, and wordStart <=
      // searchFrom then fails and ends the walk, even though indexOf from -1 would search from the
      // start again.
      wordEnd = (short) text.indexOf(" ", searchFrom);
      String word = text.substring(wordStart, wordEnd + 1);
      wordStart = (short) (wordEnd + 1);
      lineWidth += BitmapFont.getInstance().measureWidth(word);

      // A word that pushes the line past 240 minus rightPadding starts a new line measured from
      // that word alone; each new line adds one font height, and a page is counted once that total
      // exceeds 320 minus bottomPadding and y.
      if (lineWidth > 240 - rightPadding) {
        lineWidth = (short) BitmapFont.getInstance().measureWidth(word);

        if ((pageHeight += BitmapFont.getInstance().height)
            > 320 - bottomPadding - y) { // TODO : adaptation
          pageHeight = 0;
          pageCount++;
        }
      }
    }

    pageTexts = new String[pageCount];
    pageLineCounts = new short[pageCount];
  }

  private void splitIntoPages(String text) {
    short wordEnd = 0;
    short wordStart = 0;
    short lineCount = 0;
    String pageText = "";
    short pageNumber = 0;
    short lineWidth = 0;
    int pageHeight = 0;

    for (short searchFrom = 0;
        text.indexOf(" ", searchFrom) != -1 && wordStart <= searchFrom;
        searchFrom = (short) text.indexOf(" ", wordEnd + 1)) {
      wordEnd = (short) text.indexOf(" ", searchFrom);
      String word = text.substring(wordStart, wordEnd + 1);
      wordStart = (short) (wordEnd + 1);
      lineWidth += BitmapFont.getInstance().measureWidth(word);

      if (lineWidth > 240 - rightPadding) {
        lineWidth = (short) BitmapFont.getInstance().measureWidth(word);

        // The word that overflows the line is still appended after a '~', so it stays on the page
        // being closed when the next line would not fit.
        pageText += "~" + word;
        lineCount++;

        // TODO : adaptation
        if (pageHeight + BitmapFont.getInstance().height > 320 - bottomPadding - y) {
          pageTexts[pageNumber] = pageText;
          pageLineCounts[pageNumber] = lineCount;
          pageHeight = 0;
          lineCount = 0;
          lineWidth = 0;
          pageText = "";
          pageNumber++;
        } else {
          pageHeight += BitmapFont.getInstance().height;
          // Writing the partial text on every step keeps the current page's array slot up to date
          // before the final store.
          pageTexts[pageNumber] = pageText;
        }
      } else {
        pageText += word;
        pageTexts[pageNumber] = pageText;
      }
    }

    // The last page takes whatever text remains, which is empty if a page was closed on the final
    // word.
    pageTexts[pageNumber++] = pageText;
    pageLineCounts[pageNumber - 1] = lineCount;
  }

  private static String collapseSpaces(final String text) {
    // Newlines and tabs become spaces, runs of spaces collapse to one and leading spaces are
    // dropped; for example "  a\n\n b " becomes "a b ".
    String normalized = text.replace('\n', ' ').replace('\t', ' ');
    StringBuffer collapsed = new StringBuffer();
    for (int i = 0; i < normalized.length(); i++) {
      if (normalized.charAt(i) == ' ') {
        if (collapsed.length() > 0 && collapsed.charAt(collapsed.length() - 1) != ' ') {
          collapsed.append(normalized.charAt(i));
        }
      } else {
        collapsed.append(normalized.charAt(i));
      }
    }
    return collapsed.toString();
  }
}
