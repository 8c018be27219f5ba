/*
 * Choice source with the fixed label "Меню"; selecting it does nothing.
 */
package evtefen;

import unnamed.ChoiceSource;

final class ActionHandler implements ChoiceSource
{
    ActionHandler(final InputScreen inputScreen) {
	}
	
	public final String getText() {
		return "Меню";
	}
	
    public final void select() {
    }
}
