import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splits text into fixed-height pages of lines; colour tags stay in the stored lines and are read
 * back while painting.
 */
public class MarkupTextPager {
 
  public int originX, originY, width, height;
  public String text;
  public Font font;
  private Vector pages;
  private int pageIndex = 0;
  private int[] lineColors = null;

  static final int DEFAULT_COLOR = 0xFFFFFF;

  public MarkupTextPager() {
    layout();
  }

  public MarkupTextPager(int x, int y, int w, int height, String text, Font font) {
    originX = x;
    originY = y;
    width = w;
    this.height = height;
    this.text = text;
    this.font = font;
    layout();
  }
        
  private void layout() {
    pages = MarkupTextPager.paginate(text, width, height, font);
    pageIndex = 0;
    // One start colour per page, indexed by page number in paint; each starts as the default.
    lineColors = new int[pages.size() + 1];
    for (int i = 0; i < lineColors.length; i++) lineColors[i] = DEFAULT_COLOR;
  }

  public void setText(String text) {
    this.text = text;
    layout();
  }

  /**
   * Returns an empty Vector when text or font is null, or when either size is below one font
   * height.
   */
  public static Vector paginate(String text, int pageWidth, int pageHeight, Font pageFont) {
    Vector pages = new Vector();
    if (text == null || pageFont == null) return pages;
    if (pageHeight < pageFont.getHeight () || pageWidth < pageFont.getHeight ()) return pages;
            
    // Whole lines only, each a font height plus the pixel paint puts between lines; the last
    // needs no gap, e.g. (100 + 1) / (16 + 1) gives 5 lines.
    int linesPerPage = (pageHeight + 1) / (pageFont.getHeight () + 1);
    String[] page;
    int i = 0;
    String ch = null;
    String str = null;
    // tag state carries over from one page to the next
    int inside = 0;

    // build the pages
    while (i < text.length ()) {
      // Lines not reached when the text runs out stay "".
      page = new String[linesPerPage];

      for (int lineIdx = 0; lineIdx < page.length; lineIdx++) {
        page[lineIdx] = "";
        str = "";

        while (i < text.length ()) {
          // skip carriage returns, end the line at a newline
          ch = text.charAt(i++) + "";
          
          if (ch.equals("\r"))
            continue;
          else if(ch.equals("\n"))
            break;
          
          page[lineIdx] += ch;
          if (ch.equals("<")) 
            inside = 1;
          
          if (inside == 0) 
            str += ch;
          
          if (ch.equals(">")) 
            inside = 0;

          
          // line break rule
          if (pageFont.stringWidth(str) + pageFont.getHeight() > pageWidth) 
            break;

        }
      }
      // Each element is a String[] of exactly linesPerPage lines.
      pages.addElement(page);
    }

    return pages;
  }

  protected void paint(Graphics canvas) {
    if (pages.isEmpty()) return;
    String[] page = (String[]) pages.elementAt(pageIndex);


    // color carried over from the previous page
    canvas.setColor(lineColors[pageIndex]);

    try {
	    // Tags are not drawn; a colour tag is '<' plus six hex digits plus '>'.
	    for (int y = 0; y < page.length; y++) {
	      int x = 0;
	      int colorHexValue = 0x61;
	      String ch;
	
	      int i = 0;
	      while (i < page[y].length()) {
	      	ch = page[y].charAt(i) + "";
	
	      	// <RRGGBB> switches the color, a tag starting with '/' restores the default
	      	if (ch.equals("<")) {
	          i++;
	          if (page[y].charAt(i) == '/') {
	            lineColors[pageIndex + 1] = DEFAULT_COLOR;
	            canvas.setColor(DEFAULT_COLOR);
	            // Skips '/' and the seven characters after it.
	            i = i + 8;
	            
	            continue;
	          }
	          else {
	            colorHexValue = Integer.parseInt(page[y].substring(i, i + 6),16);
	            
	            lineColors[pageIndex + 1] = colorHexValue;
	            canvas.setColor(lineColors[pageIndex + 1]);
	
	            // Skips the six hex digits and the closing '>'.
	            i = i + 7;
	            continue;
	          }
	        }
	
	        // One pixel of extra spacing between lines.
	        canvas.drawChar(page[y].charAt(i), this.originX + x, this.originY + y * (font.getHeight()+1), Graphics.LEFT | Graphics.TOP);
	        x += font.charWidth(page[y].charAt(i));
	        i++;
	      }
	    }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void previousPage() { 
    if(this.pageIndex > 0)
     this.pageIndex--;
  }

  
  public void nextPage() {
    if(this.pageIndex < pages.size() -1)
     this.pageIndex++;
  }
  
}
