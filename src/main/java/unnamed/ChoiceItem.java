/*
 * A focusable row showing a ChoiceSource's text; a −8 key press or a tap calls its select. The
 * background is white, or 0x80FF when focused with the text switched to white. Layout reserves a
 * marker width plus 9 pixels horizontally, and measure adds 6 pixels vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ChoiceItem extends Item {

	
	private final ChoiceSource choice;
	
	private final Controller panel;
	
	private final WrappedTextItem textBlock;
	
	private boolean highlighted;
	

	public ChoiceItem(ChoiceSource choice)
	{
		textBlock = new WrappedTextItem();
		highlighted = false;
		// A null source or null text is rejected at construction.
		if (choice == null) {
			throw new IllegalArgumentException("choice cannot be null");
		}
		if (choice.getText() == null) {
			throw new IllegalArgumentException("choice text cannot be null");
		}
		this.choice = choice;
		panel = null;
	}
	

	public final void select()
	{
		if (choice != null)
		{
			choice.select();
		}
		else
		{
			panel.show();
		}	
	}

	
	protected final void onFocusGained()
	{
		textBlock.setHighlighted(true);
		super.onFocusGained();
	}
	
	
	protected final void onFocusLost()
	{
		textBlock.setHighlighted(false);
		super.onFocusLost();
	}
	
	
	
	protected final void paint(Graphics g, ScrollBarPainter painter, int realWidth, int realHeight, boolean focused)
	{
		int markerAreaWidth = 0;
		if (focused)
		{
			g.setColor(0x80FF);
		}
		else
		{
			g.setColor(0xFFFFFF);
		}
		g.fillRect(0, 0, realWidth, realHeight);

		markerAreaWidth = markerSize(painter)[0];
		// E.g. width 240 and font height 20: the marker gives 7, so the text gets 240 − 6 − 3 − 7
		// = 224 pixels.
		int textWidth = realWidth - 6 - 3 - markerAreaWidth;
		int[] size = layoutText(painter, textWidth, realHeight);
		int textY = (realHeight - size[1]) / 2;
		textBlock.setColor(focused? 0xFFFFFF : 0x80);
		textBlock.paint(g, painter, getPadding(), 3, textY, textWidth, size[1], focused);
	}

	
	
	protected final int[] measure(ScrollBarPainter painter, int imposedWidth, int imposedHeight)
	{
		int markerAreaWidth = markerSize(painter)[0];
		int[] result = layoutText(painter, imposedWidth - 6 - 3 - markerAreaWidth, imposedHeight);
		// The row is at least as tall as the marker before the 6 pixels of padding.
		int height = Math.max(result[1], markerSize(painter)[1]);
		height += 6;
		return new int[] {imposedWidth, height};
	}
	
	
	protected final int[] layoutText(ScrollBarPainter painter, int width, int height)
	{
		String text = choice != null? choice.getText() : panel.getTitle();
		if (text == null)
		{
			text = "";
		}
		textBlock.setText(text);
		return textBlock.layout(painter, width, height);
	}
	
	
	private static int[] markerSize(ScrollBarPainter painter)
	{
		// Four fifths of the font height forced odd, returned as {half, full}: height 20 gives 16,
		// then 15, then {7, 15}.
		int h = ((painter.getFont().getHeight() << 2) / 5);
		if (h % 2 == 0) h--;
		return new int[] { h / 2, h };
	}
	
	
	public final boolean isFocusable()
	{
		return true;
	}
	
	
	public final void handleKey(int keyCode)
	{
		if (keyCode == -8)
		{
			select();
		}
		super.handleKey(keyCode);
	}
	
	
	public final void handlePointer(int x, int y)
	{
		select();
		super.handlePointer(x, y);
	}
	

}
