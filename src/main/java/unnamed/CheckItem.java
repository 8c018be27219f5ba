/*
 * A focusable checkbox: a square marker at 70% of the font height drawn through drawBody, filled
 * when checked, with a WrappedTextItem label laid out to its right. Focus changes only toggle the
 * label highlight; key presses and taps flip the state and repaint before passing the event on to
 * Item.
 */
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


	public final void setChecked(boolean checked)
	{
		this.checked = checked;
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
		int boxY = (realHeight - markerWidth) / 2;
		int padding = drawBody(g, painter, boxY, markerWidth, markerWidth, focused);
		if (checked)
		{
			g.setColor(0x80FF);
			// Fills inside the drawn box, inset by padding+1 per side: a 14-pixel box with padding
			// 2 gives an 8×8 fill.
			g.fillRect(padding + 1, boxY + padding + 1, markerWidth - (padding + 1) * 2, markerWidth - (padding + 1) * 2);
		}
		// The label starts 1.5 box widths in, e.g. font height 20 gives box 14 and text at x = 21.
		int textX = (int)(markerWidth * 1.5);
		int lineWidth = realWidth - textX;
		int[] size = text.layout(painter, lineWidth, realHeight);
		int textY = (realHeight - size[1]) / 2;
		text.paint(g, painter, getPadding(), textX, textY, lineWidth, size[1], focused);
	}


	private static int boxSize(ScrollBarPainter painter)
	{
		int fontHeight = painter.getFont().getHeight();
		return (int)(fontHeight * 0.7D);
	}
	
	
	protected final int[] measure(ScrollBarPainter painter, int imposedWidth, int imposedHeight)
	{
		int boxWidth = boxSize(painter);
		int[] size = text.layout(painter, imposedWidth - boxWidth, imposedHeight);
		int height = Math.max(boxWidth, size[1]);
		// Odd heights are rounded up to even, e.g. 15 becomes 16.
		return new int[] { imposedWidth, height + (height % 2) };
	}
	
	
	public final boolean isFocusable()
	{
		return true;
	}


	public final void handleKey(int keyCode)
	{
		// Any positive key code, or −8, toggles the state.
		if ((keyCode > 0) || keyCode == -8)
		{
			checked = !checked;
			repaint();
		}
		super.handleKey(keyCode);
	}
	
	
	public final void handlePointer(int x, int y)
	{
		checked = !checked;
		repaint();
		super.handlePointer(x, y);
	}

	
}
