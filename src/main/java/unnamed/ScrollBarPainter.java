/*
 * Paints the screen decorations of a MIDP interface onto a Graphics: a title bar, a three-column
 * text row, white panels with a border, and a vertical scroll bar. All shaded areas go through
 * fillGradient, which blends two colours line by line. The fonts are fixed once in the constructor
 * from the device's default face and size, and the height getters tell callers how much room the
 * text needs.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollBarPainter {
   private final Font font;
   private final Font labelFont;
   private final Font boldFont;

   /**
    * Rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
    */
   private static int roundToInt(double value) {
      return (int)Math.floor(value + 0.5D);
   }

   public ScrollBarPainter() {
      Font defaultFont = Font.getDefaultFont();
      int face = defaultFont.getFace();
      int size = defaultFont.getSize();
      this.font = Font.getFont(face, Font.STYLE_PLAIN, size);
      // Plain style, the same as font, but kept as a separate field; labels and line heights use
      // this one.
      this.labelFont = Font.getFont(face, Font.STYLE_PLAIN, size);
      this.boldFont = Font.getFont(face, Font.STYLE_BOLD, size);
   }

   public final Font getFont() {
      return this.font;
   }

   public final int getLineHeight() {
      // Adds two pixels of padding to the font height.
      return this.labelFont.getHeight() + 2;
   }

   public final int getBoldLineHeight() {
      return this.boldFont.getHeight() + 2;
   }

   public final void drawTitleBar(Graphics g, String title, int width, int height) {
      fillGradient(g, 0, 0, width, height, true, 0x80, 0x80FF, 0.6D);
      g.setColor(0x80);
      g.drawLine(0, height - 1, width, height - 1);
      g.setFont(this.boldFont);
      g.setColor(0xFFFFFF);
      // White bold text is centred horizontally, one pixel below the top edge and over the darker
      // line drawn along the bottom.
      g.drawString(title, width / 2, 1, Graphics.TOP | Graphics.HCENTER);
   }

   public final void drawThreeColumnRow(Graphics g, String left, boolean leftDimmed, String center, String right, boolean rightDimmed, int width, int height) {
      fillGradient(g, 0, 0, width, height, true, 0x80, 0x80FF, 0.1D);
      g.setColor(0x80);
      g.drawLine(0, 0, width, 0);
      Font rowFont = this.labelFont;
      g.setFont(rowFont);
      // Half the width of a space is used as the inset of the left and right texts; all three
      // texts sit on the bottom edge of the row.
      int margin = rowFont.charWidth(' ') / 2;
      g.setColor(leftDimmed ? 0xC0C0C0 : 0xFFFFFF);
      g.drawString(left, margin, height, Graphics.BOTTOM | Graphics.LEFT);
      g.setColor(0xFFFFFF);
      g.drawString(center, width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
      g.setColor(rightDimmed ? 0xC0C0C0 : 0xFFFFFF);
      g.drawString(right, width - margin, height, Graphics.BOTTOM | Graphics.RIGHT);
   }

   public final void clearBackground(Graphics g) {
      g.setColor(0xFFFFFF);
      // Fills only the current clip rectangle, so areas outside the clip keep their pixels.
      g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
   }

   // Frame of an overlay panel: white inside, dark blue border.
   public final void drawPanel(Graphics g, int x, int y, int width, int height) {
      g.setColor(0xFFFFFF);
      g.fillRect(x, y, width, height);
      g.setColor(0x80);
      g.drawRect(x, y, width - 1, height - 1);
   }

   public final void drawScrollBar(Graphics g, int x, int y, int width, int height, int position, int total) {
      // The bar takes a 6-pixel strip at the right edge of the given area.
      x = x + width - 6;
      fillGradient(g, x, y, 6, height, false, 0x80, 0xC0C0C0, 0.8D);
      g.setColor(0x80);
      g.drawLine(x, y, x, y + height);
      int range = total - height;
      // The thumb length is proportional to the visible share, with a minimum of 12: height 100
      // and total 400 give round(100 * 0.25) = 25.
      int thumbLength = Math.max(roundToInt(height * ((double)height / total)), 12);
      int halfThumb = thumbLength / 2;
      // The halfThumb terms cancel, so the thumb top is y + round(position / range * (height - 2 *
      // halfThumb)). With height 100, total 400 and position 150: range 300, halfThumb 12, so the
      // top is y + round(0.5 * 76) = y + 38.
      position = y + halfThumb + roundToInt((double)position / range * (height - halfThumb * 2)) - halfThumb;
      fillGradient(g, x, position, 6, thumbLength, false, 0x80FF, 0x80, 0.8D);
   }

   // Draws a gradient line by line, blending the two colours by the distance from the given relative center.
   private static void fillGradient(Graphics g, int x, int y, int width, int height, boolean vertical, int fromColor, int toColor, double center) {
      int fromRed = fromColor >> 16 & 255;
      int fromGreen = fromColor >> 8 & 255;
      int fromBlue = fromColor & 255;
      int toRed = toColor >> 16 & 255;
      int toGreen = toColor >> 8 & 255;
      int toBlue = toColor & 255;
      int steps = vertical ? height : width;

      for(int step = 0; step < steps; ++step) {
         // The weight of fromColor is the distance of this line's relative position from center.
         // With center 0.6 and 10 steps, step 6 is pure toColor and step 0 is 60% fromColor. For
         // the centers used here the weights stay within 0..1. Zero steps draws nothing and avoids
         // the division.
         double fromWeight = Math.abs(center - (double)step / steps);
         double toWeight = 1.0D - fromWeight;
         g.setColor((int)(fromRed * fromWeight + toRed * toWeight), (int)(fromGreen * fromWeight + toGreen * toWeight), (int)(fromBlue * fromWeight + toBlue * toWeight));
         if (vertical) {
            // A vertical gradient is built from horizontal lines, one per row; otherwise one
            // vertical line is drawn per column.
            g.drawLine(x, y + step, x + width, y + step);
         } else {
            g.drawLine(x + step, y, x + step, y + height);
         }
      }

   }
}
