package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollBarPainter {
   private final Font font;
   private final Font labelFont;
   private final Font boldFont;

   private static int roundToInt(double value) {
      return (int)Math.floor(value + 0.5D);
   }

   public ScrollBarPainter() {
      Font defaultFont = Font.getDefaultFont();
      int face = defaultFont.getFace();
      int size = defaultFont.getSize();
      this.font = Font.getFont(face, 0, size);
      this.labelFont = Font.getFont(face, 0, size);
      this.boldFont = Font.getFont(face, 1, size);
   }

   public final Font getFont() {
      return this.font;
   }

   public final int getLineHeight() {
      return this.labelFont.getHeight() + 2;
   }

   public final int getBoldLineHeight() {
      return this.boldFont.getHeight() + 2;
   }

   public final void drawTitleBar(Graphics g, String title, int width, int height) {
      fillGradient(g, 0, 0, width, height, true, 128, 33023, 0.6D);
      g.setColor(128);
      g.drawLine(0, height - 1, width, height - 1);
      g.setFont(this.boldFont);
      g.setColor(16777215);
      g.drawString(title, width / 2, 1, 17);
   }

   public final void drawThreeColumnRow(Graphics g, String left, boolean leftDimmed, String center, String right, boolean rightDimmed, int width, int height) {
      fillGradient(g, 0, 0, width, height, true, 128, 33023, 0.1D);
      g.setColor(128);
      g.drawLine(0, 0, width, 0);
      Font rowFont = this.labelFont;
      g.setFont(rowFont);
      int margin = rowFont.charWidth(' ') / 2;
      g.setColor(leftDimmed ? 12632256 : 16777215);
      g.drawString(left, margin, height, 36);
      g.setColor(16777215);
      g.drawString(center, width / 2, height, 33);
      g.setColor(rightDimmed ? 12632256 : 16777215);
      g.drawString(right, width - margin, height, 40);
   }

   public final void clearBackground(Graphics g) {
      g.setColor(16777215);
      g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
   }

   // Frame of an overlay panel: white inside, dark blue border.
   public final void drawPanel(Graphics g, int x, int y, int width, int height) {
      g.setColor(16777215);
      g.fillRect(x, y, width, height);
      g.setColor(128);
      g.drawRect(x, y, width - 1, height - 1);
   }

   public final void drawScrollBar(Graphics g, int x, int y, int width, int height, int position, int total) {
      x = x + width - 6;
      fillGradient(g, x, y, 6, height, false, 128, 12632256, 0.8D);
      g.setColor(128);
      g.drawLine(x, y, x, y + height);
      int range = total - height;
      int thumbLength;
      thumbLength = Math.max(thumbLength = roundToInt((double)height * ((double)height / (double)total)), 12);
      int halfThumb;
      halfThumb = thumbLength / 2;
      position = y + halfThumb + roundToInt((double)position / (double)range * (double)(height - halfThumb * 2)) - halfThumb;
      fillGradient(g, x, position, 6, thumbLength, false, 33023, 128, 0.8D);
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
         double fromWeight = Math.abs(center - (double)step / (double)steps);
         double toWeight = 1.0D - fromWeight;
         g.setColor((int)((double)fromRed * fromWeight + (double)toRed * toWeight), (int)((double)fromGreen * fromWeight + (double)toGreen * toWeight), (int)((double)fromBlue * fromWeight + (double)toBlue * toWeight));
         if (vertical) {
            g.drawLine(x, y + step, x + width, y + step);
         } else {
            g.drawLine(x + step, y, x + step, y + height);
         }
      }

   }
}
