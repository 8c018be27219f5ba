/*
 * Runs a calculator console: on confirm the typed expression goes to FunctionTable.evaluate, and
 * both the expression and the ">"-prefixed result are wrapped into screen-width rows and appended
 * to a history vector. paintContent draws the newest history rows above the live entry, leaving
 * room for as many rows as the entry itself wraps to. The three parallel arrays feed the inherited
 * menu; choosing an item inserts its key text, except "#mainmenu", which changes state.
 */
package evtefen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.FunctionTable;

public final class CalcScreen extends InputScreen {
	
	private Vector lines;
	private int visibleLines;
	
	/**
	 * Titles starting with '#' open submenus; for those, menuKeys holds how many following entries
	 * belong to the branch, e.g. "#Тригонометрия" at index 1 has "6", covering indices 2–7.
	 */
	private static final String[] menuTitles = { "#Меню", "#Тригонометрия", "sin", "cos", "tan", "arcsin", "arccos", "arctan",
			"#Гипербола", "sh", "ch", "th", "arsh", "arch", "arth",
			"#Экспоненциал", "exp", "ln", "log10",
			"#Исчисление", "Дифференцировать", "Интегрировать", "Тейлор- сер.", "Фурье-сер.",
			"#Константы", "Пи", "e", "Гравитационная пост.",
			"#Другое", "Квадратный корень", "Абсолютная вал.", "Пол",
					"Доля", "Считать", "Главное меню" };
	private static final String[] menuKeys = { "34", "6", "sin(", "cos(", "tg(", "arcsin(", "arccos(", "arctg(",
			"6", "sh(", "ch(", "th(", "arsh(", "arch(", "arth(",
			"3", "exp(", "ln(", "log(", "4", "diff(", "int(", "taylor(", "fourier(",
			"3", "pi", "e", "g", "5", "sqrt(", "abs(", "intg(", "frac(", "solve(", "#mainmenu" };
	/**
	 * Parent index of each entry: 2–7 point to 1, and the final "Главное меню" points to 0, so it
	 * sits in the top level.
	 */
	private static final int[] menuParents = new int[] { 0, 0, 1, 1, 1, 1, 1, 1,
			0, 8, 8, 8, 8, 8, 8,
			0, 15, 15, 15, 0, 19, 19, 19, 19,
			0, 24, 24, 24, 0, 28, 28, 28, 28, 28, 0 };
	
	
	
	
	public CalcScreen() {
		setTitle("Калькулятор");
		
		// How many whole rows fit, e.g. a 200-pixel content area with 16-pixel lines gives 12.
		visibleLines = ((getContentHeight()) / lineHeight);
		lines = new Vector(visibleLines + 3);
		
		menu.setData(menuTitles, menuKeys, menuParents);
	}
	
	
	/**
	 * Greedy wrap: keeps adding characters while the running width plus the next one stays
	 * strictly below the screen width, so each stored row is narrower than the screen. An empty
	 * string adds no rows.
	 */
	private void wrapText(String s)
	{
		int adv = 0;
		int screenWidth = getWidth();
		int linestart, lineend;
		for (linestart = 0; linestart < s.length(); linestart = lineend)
		{
			lineend = linestart;
			for (adv = 0; lineend < s.length() && adv + font.charWidth(s.charAt(lineend)) < screenWidth; 
			   adv += font.charWidth(s.charAt(lineend)), lineend++);
			lines.addElement(s.substring(linestart, lineend));
		}
	}
	
	
	public final void insertText(String s)
	{
		// This key is routed to a state change instead of being typed into the entry.
		if (s.equals("#mainmenu"))
		{
			StateController.setState(1);
		}
		else
		{
			super.insertText(s);
		}
	}
	
	
	protected final void paintContent(Graphics g)
	{
		int adv = 0;
		int pos = 0;
		int linestart, lineend;
		int screenWidth = getWidth();
		
		g.setColor(getBackgroundColor());
		g.fillRect(0, 0, getWidth(), getContentHeight());
		g.setColor(getTextColor());
		g.setFont(font);
		
		String entry = getText();
		
		// Counts the rows the current entry occupies, using the same width test as wrapText.
		int linesTotal = 0;
		for (linestart = 0; linestart < entry.length(); linestart = lineend)
		{
			lineend = linestart;
			for (adv = 0; lineend < entry.length() && adv + font.charWidth(entry.charAt(lineend)) < screenWidth;
			adv += font.charWidth(entry.charAt(lineend)), lineend++);
			// Steps back one character on every row except the last.
			if (lineend != entry.length()) lineend--;
			linesTotal++;
		}
		
		// An empty entry still takes one row.
		if (entry.length() == 0) linesTotal = 1;
		
		int posy = 1;
		// Skips the oldest history rows so history plus entry fit, e.g. 20 history rows, 12
		// visible, a 2-row entry: drawing starts at row 10.
		int minline = lines.size() - visibleLines + linesTotal;
		if (minline < 0) minline = 0;
		for (int line = minline; line < lines.size(); line++)
		{
			g.drawString((String)lines.elementAt(line), 1, posy, Graphics.TOP | Graphics.LEFT);
			posy += lineHeight;
		}
		
		drawWrappedText(g, 1, posy);
	}
	
	
	
	protected final void onConfirm()
	{
		String output;
		String entry = getText();
		try
		{
			// Evaluation runs first, so on an exception the history and the entry stay unchanged
			// and only the error message is shown.
			output = FunctionTable.evaluate(entry);
			wrapText(entry);
			// The cursor is reset before the text is cleared, so it never indexes past the
			// now-empty entry.
			cursor = 0;
			setText("");
			wrapText(">" + output);
			refresh();
		}
		catch (Exception e)
		{
			StateController.showError(e.getMessage());
		}
	}

	
}
