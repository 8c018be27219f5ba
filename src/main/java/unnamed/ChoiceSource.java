/*
 * Supplies the label a ChoiceItem shows and the action run when it is chosen.
 */
package unnamed;

public interface ChoiceSource {
	
	public String getText();
	
	public void select();

}
