package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An Item that encapsulates a String and knows how to draw it. Draws the
 * text split into multiple lines if necessary.
 *
 */
public class WrappedTextItem extends Item {
	private String text;
	private String[] lines;
	private int lastWrapWidth;
	private int contentHeight;
	private Font font;
	// A negative value selects the default color.
	private int color=0xFFFFFFFF;
	// Horizontal alignment, a Graphics constant; left by default.
	private int mode=Graphics.LEFT;

	/** Creates an item without text.
	 */
	public WrappedTextItem() {
		super();
	}

	/** Creates an item showing the given text.
	 * @param text the initial text of the item, null OK
	 */
	public WrappedTextItem(String text) {
		super();
		setText(text);
	}

	protected final void invalidate() {
		lines=null;
	    super.invalidate();
	}

	/** Gets the text of the item.
	 * @return the current text of the item
	 */
	public final String getText() {
		return text;
	}

	/** Sets the text that's displayed in the object.

	 * @param text the string to set, or null if empty

	 */
	public final synchronized void setText(String text) {
		this.text=text;
		invalidate();
	}

	/** Sets the text of the item; same as setText.
	 * @param label the text
	 */
	public final synchronized void setLabel(String label) {
		setText(label);
	}

    public final Font getFont() {
        return resolveFont(App.getPainter());
    }

    private Font resolveFont(ScrollBarPainter painter) {
        return this.font != null ? this.font : painter.getFont();
    }

    public final synchronized void setFont(Font font) {
        this.font = font;
        this.invalidate();
    }

	public final int getColor() {
		return color;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	/** Sets the horizontal alignment: Graphics.LEFT, HCENTER (1) or RIGHT.
	 * @param mode the alignment
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	private int alignment() {
		return mode;
	}
	protected synchronized void paint(Graphics g, ScrollBarPainter painter, int actualWidth, int actualHeight, boolean focused) {
		if(text!=null) {
			Font font=resolveFont(painter);
	        g.setFont(font);
	        g.setColor(color>=0?color:0x80);
	        int y=0;
	        int fontHeight=font.getHeight();
	        int blockHeight=fontHeight/2;
	        int alignment = alignment();
	        int align = alignment|Graphics.TOP;
	        int x;
	        if (alignment == Graphics.LEFT) {
	            x = 0;
	        } else if (alignment == Graphics.HCENTER) {
	            x = actualWidth/2;
	        } else {
	            x = actualWidth;
	        }
	        if(lines==null || lastWrapWidth!=actualWidth) {
	        	lines = wrapText(font,text,actualWidth);
	        	lastWrapWidth=actualWidth;
	        }
	        int clipY = g.getClipY();
	        int clipH = g.getClipHeight();
	        int clipBottom = clipY + clipH;
	        for(int i=0;i<lines.length;i++) {
	        	if(lines[i]==null) {
	        		y+=blockHeight;
	        	} else {
	        		if (y+fontHeight>=clipY && y<=clipBottom){
						g.drawString(lines[i],x,y, align);
	        		}
	        		y+=fontHeight;
	        	}
	        }
	        contentHeight=y;
		}
	}

	protected int[] measure(ScrollBarPainter painter, int maxWidth, int maxHeight) {
    	int w = 0;
    	contentHeight=0;
		if(text!=null) {
	        Font font=resolveFont(painter);
	        int fontHeight=font.getHeight();
	        int blockHeight=fontHeight/2;
	        int y=0;
	        if(lines==null || lastWrapWidth!=maxWidth) {
	        	lines = wrapText(font,text,maxWidth);
	        	lastWrapWidth=maxWidth;
	        }
	        for(int i=0;i<lines.length;i++) {
	        	if(lines[i]==null) {
	        		y+=blockHeight;
	        	} else {
	            	int lw = font.stringWidth(lines[i]);
	        		if(lw>w)
	        			w=lw;
	        		y+=fontHeight;
	        	}
	        }
			contentHeight=y;
		}

        int[] result = new int[] { w, contentHeight };
        return result;
	}

	public final int measureHeight() {
		if (lines == null) {
			return super.measureHeight();
		} else {
			return contentHeight;
		}
	}

	private static String[] wrapText(Font font, String text, int maxWidth) {
		String[] lines=null;
		if(text!=null) {
			Vector rows = new Vector();
			int startPosition = 0;
			int lastBreakLocation = 0;
			int previousLastBreakLocation=0;
			int maxWidthWithoutLastCharacter = maxWidth - font.charWidth('O');
	
			char [] chars = text.toCharArray();
			int px = 0;
			for(int i = 0; i < chars.length; i++) {
				boolean isBreakAfter=chars[i] == '-'||chars[i] == '/';
				boolean isSpace = chars[i] == ' ';
				boolean isNewParagraph = chars[i] == '\n';
				boolean isNextLine = chars[i] == '\r' || isNewParagraph;
				
				px+=font.charWidth(chars[i]);
				
				if(isNextLine || px > maxWidthWithoutLastCharacter && font.charsWidth(chars, startPosition, i- startPosition) > maxWidthWithoutLastCharacter)
				{
					int newEndPosition;
					if(isNextLine) newEndPosition=i;
					else if(lastBreakLocation>startPosition) newEndPosition=lastBreakLocation;
					else newEndPosition=i-1;
					rows.addElement(text.substring(startPosition, newEndPosition).trim());
					if(isNextLine) {
						startPosition=newEndPosition+1;
						px=0;
						if(isNewParagraph) {
							rows.addElement(null);
						}
					} else {
						startPosition=newEndPosition;
						px=font.charsWidth(chars, startPosition, i- startPosition);
					}
				}
				if(isBreakAfter) {
					lastBreakLocation = i+1;
				}
				if(isSpace) {
					lastBreakLocation = previousLastBreakLocation+1;
				} else {
					previousLastBreakLocation = i;
				}
			}
			rows.addElement(text.substring(startPosition).trim());
			
			lines=new String[rows.size()];
			Enumeration en=rows.elements();
			int i=0;
			while(en.hasMoreElements()) {
				lines[i++]=(String)en.nextElement();
			}
		}
		return lines;
	}

}
