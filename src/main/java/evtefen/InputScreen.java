package evtefen;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Controller;
import unnamed.MenuController;
import unnamed.Navigator;

/**
 * Abstract base class for input screens
 * that support a math-calculator-like interface.
 * Implements common formatting and editor methods
 * for presenting a math editor interface
 * which can be used to guide the user while they
 * enter mathematical expressions and text.
 */

public abstract class InputScreen extends Controller implements Navigator {
	
	// The data entered by the user
	private StringBuffer text = new StringBuffer();

	// The position of the cursor in the text
	protected int cursor = 0;
	
	// the time at which the last key was pressed
	private long lastKeyTime = -1;
	
	// the last key pressed
	protected int lastKey = -1;
	
	// index of the current character among those of the last key
	private int keyIndex = 0;
	
	// the number of characters that can display on one line on screen
	private int charsPerLine;
	
	// font and line height used to draw the text
	protected Font font;
	protected int lineHeight;
	
	/*
	characters assigned to each key of the virtual keyboard
	*/
	private char[][] keyTable = {
	   { '0', '(', ')', '=' },
	   { '1', '.', ',' },
	   { '2', 'a', 'b', 'c' },
	   { '3', 'd', 'e', 'f' },
	   { '4', 'g', 'h', 'i' },
	   { '5', 'j', 'k', 'l' },
	   { '6', 'm', 'n', 'o' },
	   { '7', 'p', 'q', 'r', 's' },
	   { '8', 't', 'u', 'v' },
	   { '9', 'w', 'x', 'y', 'z' },
	   { '+', '-' }, 
	   { '*', '/', '^' }
   	};
	
	/** 
	the menu
	*/
	protected MenuController menu;
	
	/**
	default menu content
	*/
	private String[] menuItems = {
	    "#Меню", 
	    "#Тригонометрия",
	    "sin", "cos", "tan", "arcsin", "arccos", "arctan",
	    "#Гиперболические", "sh", "ch", "th", "arsh", "arch", "arth",
	    "#Экспоненциальные", "exp", "ln", "log10",
	    "#Константы", "Пи", "e", "Гравитационная пост.",
	    "#Другие", "Квадратный корень", "Абсолютное значение", "Уровень", "Дробь"
	};

	/**
	default menu insert texts
	*/
	private String[] menuInsertTexts = {
		"27",
		"6",
		"sin(", "cos(", "tan(", "arcsin(", "arccos(", "arctg(",
		"6", 
		"sh(", "ch(", "th(", "arsh(", "arch(", "arth(",
	    "3", "exp(", "ln(", "log(", 
	    "3", "pi", "e", "g", 
	    "4", "sqrt(", "abs(", "intg(", "frac("	
	};
	
	/**
	default menu index of each item's parent submenu
	*/
	private int[] menuParents = {
		0,	0,1,1,1,1,1,1,	0,	8,8,8,8,8,8,	0,	15,15,15,	0,	19,19,19,	0,	23,23,23,23
	};

	private int backgroundColor = 0xFFFFFF, textColor = 0x80;
	
	public InputScreen(){
	    super();
	    
	    font = Font.getFont(Font.FACE_SYSTEM,	Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	    lineHeight = font.getHeight();    	    
	    charsPerLine = getWidth() / font.charWidth('2');
	    
	    super.setSoftKeys("Очистить", "Ок");

	    super.addMenuItem(new ActionHandler(this));
	    
	    menu = new MenuController(this, "Назад");
	    menu.setData(menuItems, menuInsertTexts, menuParents);
	}
	
	/**
	Allows changing the content of the virtual keyboard
	*/
	public final void setKeyTable(char[][] keypad){
		for (int i = 0; i < keyTable.length; i++)
			keyTable[i] = keypad[i];
	}
	
	public final int getBackgroundColor(){ return this.backgroundColor; }
	
	public final int getTextColor(){ return this.textColor; }
	
	protected final void paint(Graphics g){
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, super.getWidth(), super.getContentHeight());
	    g.setColor(this.textColor);
	    g.setFont(this.font);
	    this.paintContent(g);
	}
	
	protected abstract void paintContent(Graphics g);
	
	/**
	output text to the canvas display
	*/	
	protected final void drawWrappedText(Graphics g, int textWidth, int yPos){
		// draw the text, wrapped to the screen width
		int start = 0, stop, width, top = yPos;
		int lineWidth = super.getWidth();
		while (start < this.text.length()){
			for (stop = start, width = 1; (stop < this.text.length()) && 
			(width + this.font.charWidth(this.text.charAt(stop)) < lineWidth); 
			width += this.font.charWidth(this.text.charAt(stop)), stop++)
				;
		    g.drawString(this.text.toString().substring(start, stop), 
				1, yPos, Graphics.TOP|Graphics.LEFT);
		    yPos += this.lineHeight;
			if ((this.cursor > start) && (this.cursor <= stop)){
			    width = this.font.substringWidth(this.text.toString(), start, this.cursor - start);
			    g.drawLine(width, yPos - this.lineHeight, width, yPos);
			}
			start = stop;		
		}
		// draw cursor at end|beginning
		if (this.cursor == 0)
			if (this.text.length() == 0){
				g.drawLine(1, yPos, 1, yPos + this.lineHeight);
			}
			else
				g.drawLine(1, top, 1, top + this.lineHeight);
	}
		
	protected void onKey(int keyCode){
		if (keyCode == -23){
			// delete the character before the cursor
			if (this.cursor != 0){
				this.text.deleteCharAt(this.cursor - 1);
				this.cursor--;
				this.refresh();
			}
		}
		else
		if (keyCode == -21)
			// open the menu
			this.menu.open();
		else
		if (((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9)) || 
		(keyCode == Canvas.KEY_POUND) || (keyCode == Canvas.KEY_STAR)){
			/* Support numeric-alphabetic keypad use */
			// Determine the numeric key pressed ('0'..'9', '#', '*')
			int n = 0;
			if ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))
				n = keyCode - Canvas.KEY_NUM0;
			else
			if (keyCode == Canvas.KEY_POUND)
				n = 10;
			else
			if (keyCode == Canvas.KEY_STAR)
				n = 11;
			
			// cycle through the characters of a key pressed again quickly
			if ((this.lastKeyTime != -1) && (this.lastKey == keyCode) && (keyTable[n].length >= 2) &&
				((Calendar.getInstance().getTime().getTime() - this.lastKeyTime) < 900)){
				// The user has re-pressed the same key recently.  
				// Step through the list of possible keystrokes.  
				lastKeyTime = Calendar.getInstance().getTime().getTime();
				keyIndex = (keyIndex + 1 >= keyTable[n].length) ? 0 : keyIndex + 1;
				this.text.setCharAt(this.cursor - 1, keyTable[n][keyIndex]);
				this.refresh();
				return;
			}
		
			// Output the corresponding key for this number.
			lastKeyTime = Calendar.getInstance().getTime().getTime();
			char key = keyTable[n][0];
			keyIndex = 0;
			this.text.insert(this.cursor, key);
			this.cursor++;
		}
		else
			switch (keyCode){
				case -8: 
					this.onConfirm();
					break;
				case -2:
					// move cursor left
					this.cursor = (this.cursor - 1 >= 0) ? this.cursor - 1 : 0;
					break;
				case -5:
					// move cursor right
					this.cursor = (this.cursor + 1 > this.text.length()) ? this.text.length() : this.cursor + 1;
					break;
				case -1:
					// move cursor up
					this.cursor = (this.cursor - this.charsPerLine >= 0) ? this.cursor - this.charsPerLine : this.cursor;
					break;
				case -6:
					// move cursor down
					this.cursor = (this.cursor + this.charsPerLine > this.text.length()) ? this.text.length() : this.cursor + this.charsPerLine;
					break;
			}
		this.lastKey = keyCode;
		this.refresh();
	}

	protected final void onKeyRepeat(int keyCode){
		switch (keyCode){
			case -23:
			case -6:
			case -5:
			case -2:
			case -1:
				this.onKey(keyCode);
				break;
		}
	}	
	
	protected abstract void onConfirm();
	
	public final String getText(){ return this.text.toString(); }
	
	public final void setText(String str){ 
		this.text = new StringBuffer(str);
		this.cursor = this.text.length();	
	}

	public void insertText(String str) {
		if (!str.equals("exit")){
			this.text.insert(this.cursor, str);
			this.cursor += str.length();
		}
		this.show();
	}
}
