package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands of a MenuScreen.
 */
public interface CommandListener2 {

	public void onCommand(Command c, Controller source);
}
