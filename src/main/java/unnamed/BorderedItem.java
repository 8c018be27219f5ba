/*
 * Paints a WrappedTextItem inset by 2 pixels on every side; when focused it first fills the whole
 * area with 0x80FF and switches the text color to white, restoring the previous color afterwards.
 * measure mirrors the inset by laying out 4 pixels narrower and adding 4 to the height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderedItem extends WrappedTextItem {

	
	public BorderedItem()
	{
		super();
	}
	
	
	public BorderedItem(String text)
	{
		super(text);
	}
	
		
	public final boolean isFocusable()
	{
		return true;
	}
	
	
	protected final synchronized void paint(Graphics g, ScrollBarPainter painter, int realWidth, int realHeight, boolean focused)
	{
		int cachedColor = getColor();
		if (focused)
		{
			g.setColor(0x80FF);
			g.fillRect(0, 0, realWidth, realHeight);
			setColor(0xFFFFFF);
		}
		g.translate(2, 2);
		super.paint(g, painter, realWidth - 4, realHeight - 4, focused);
		g.translate(-2, -2);
		setColor(cachedColor);
	}
	
	
	protected final int[] measure(ScrollBarPainter painter, int realWidth, int realHeight)
	{
		int[] result = super.measure(painter, realWidth - 4, realHeight - 4);
		// Always claims the full offered width, whatever width the text needed.
		return new int[] { realWidth, result[1] + 4 };
	}
	

}
