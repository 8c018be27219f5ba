package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A list of text rows; choosing a row (FIRE) sends the select command to the listener, which
 * reads the selected index.
 */
public final class OptionList extends MenuScreen {

	private Command selectCommand;

	public OptionList(String title) {
		super(title);
	}

	/**
	 * Sets the command sent when a row is chosen; its label goes on the right soft key.
	 */
	public void setSelectCommand(Command cmd) {
		selectCommand = cmd;
		setSoftKeys(getLeftLabel(), cmd.getLabel());
	}

	/**
	 * Adds a row showing the text.
	 */
	public void addItem(String text) {
		addItem(new BorderedItem(text));
	}

	protected void fireLeft() {
		if (selectCommand != null)
			listener.onCommand(selectCommand, this);
	}
}
