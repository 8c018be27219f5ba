/*
 * A full-screen text editor with Cancel and OK commands. OK copies the edited text into the
 * InputField given as listener. Either command then hands the display back through
 * controller.show().
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextEntryScreen extends TextBox implements CommandListener {

    private final Command okCommand;
    private final Command cancelCommand;
    private final Controller controller;
    private final InputField sink;

    public TextEntryScreen(InputField field, Controller controller, InputField listener, String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
        this.controller = controller;
        sink = listener;
        cancelCommand = new Command("M\u00e9gse", Command.CANCEL, 1);
        this.addCommand(cancelCommand);
        okCommand = new Command("\u041e\u043a", Command.OK, 2);
        this.addCommand(okCommand);
        this.setCommandListener(this);
    }

    /**
     * Any command other than OK, such as Cancel, leaves the sink unchanged but still returns to
     * the controller.
     */
    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == okCommand) {
            sink.setText(this.getString());
        }
        controller.show();
    }
}
