package unnamed;

public final class DisplayOptions {

	public int margin;
	public int height;
	public int spacing;
	public int indent;
	public char decimalPoint;
	public boolean enabled;
	public char fillChar;
	public int scrollOffset;

	
	public DisplayOptions()
	{
		margin = 10;
		height = 30;
		indent = 0;
		spacing = 16;
		decimalPoint = '.';
		fillChar = '\0';
		enabled = true;
		scrollOffset = 0;
	}
	
	
	
	
}
