/*
 * Plain mutable holder of public formatting settings whose defaults are a margin of 10, a maximum
 * length of 30, 16 significant digits, '.' as decimal point and a NUL fill character.
 */
package unnamed;

public final class DisplayOptions {

	public int margin;
	public int maxLength;
	public int significantDigits;
	public int indent;
	public char decimalPoint;
	public boolean enabled;
	public char fillChar;
	public int scrollOffset;

	
	public DisplayOptions()
	{
		margin = 10;
		maxLength = 30;
		indent = 0;
		significantDigits = 16;
		decimalPoint = '.';
		fillChar = '\0';
		enabled = true;
		scrollOffset = 0;
	}
	
	
	
	
}
