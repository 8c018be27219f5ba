package unnamed;

/**
 * Szöveges bemenetet fogadó interfész.
 */

public interface Navigator {
			
	/**
	 * Beviteli sztring megadása.
	 * 
	 * @param input A bemenet szövege.
	 */
	public void insertText(String input);
}
