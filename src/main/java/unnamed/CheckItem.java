package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckItem extends Item {

	
	private WrappedTextItem text = new WrappedTextItem();
	private boolean checked;
	

	public CheckItem() { }
	
	
	public final void setText(String text)
	{
		this.text.setText(text);
		invalidate();
	}


	public final boolean isChecked()
	{
		return checked;
	}


	public final void setChecked(boolean x)
	{
		checked = x;
	}
	
	
	protected final void onFocusGained()
	{
		text.setHighlighted(true);
		super.onFocusGained();
	}
	
	
	protected final void onFocusLost()
	{
		text.setHighlighted(false);
		super.onFocusLost();
	}
	
	
	protected final void paint(Graphics g, ScrollBarPainter painter, int realWidth, int realHeight, boolean focused)
	{
		int markerWidth = boxSize(painter);
		int rootX = (realHeight - markerWidth) / 2;
		int padding = drawBody(g, painter, rootX, markerWidth, markerWidth, focused);
		if (checked)
		{
			g.setColor(0x80FF);
			g.fillRect(padding + 1, rootX + padding + 1, markerWidth - (padding + 1) * 2, markerWidth - (padding + 1) * 2);
		}
		int cachedX = (int)(markerWidth * 1.5);
		int lineWidth = realWidth - cachedX;
		int[] size = text.layout(painter, lineWidth, realHeight);
		int cachedHeight = ((realHeight - size[1]) / 2);
		text.paint(g, painter, getPadding(), cachedX, cachedHeight, lineWidth, size[1], focused);
	}


	private static int boxSize(ScrollBarPainter painter)
	{
		int fontHeight = painter.getFont().getHeight();
		return (int)(fontHeight * 0.7D);
	}
	
	
	protected final int[] measure(ScrollBarPainter painter, int imposedWidth, int imposedHeight)
	{
		int cachedWidth = boxSize(painter);
		int[] size = text.layout(painter, imposedWidth - cachedWidth, imposedHeight);
		int cachedHeight = Math.max(cachedWidth, size[1]);
		return new int[] { imposedWidth, cachedHeight + (cachedHeight % 2) };
	}
	
	
	public final boolean isFocusable()
	{
		return true;
	}


	public final void handleKey(int gc)
	{
		if ((gc > 0) || gc == -8)
		{
			checked = !checked;
			repaint();
		}
		super.handleKey(gc);
	}
	
	
	public final void handlePointer(int x, int y)
	{
		checked = !checked;
		repaint();
		super.handlePointer(x, y);
	}

	
}
