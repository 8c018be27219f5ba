/*
 * Choice source of the matrix editor with the label "Главное меню"; the left soft key already
 * takes the editor to the main menu, so selecting it does nothing.
 */
package evtefen;

import unnamed.ChoiceSource;

final class MatrixActionHandler implements ChoiceSource
{
    MatrixActionHandler(final MatrixEditor matrixEditor) {
	}
	
	public final String getText() {
		return "Главное меню";
	}
	
    public final void select() {
    }
}
