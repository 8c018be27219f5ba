/*
 * The engine: owns every screen of the application and the main menu, whose top navigator it is
 * ("exit" ends the MIDlet, a number switches to that state). It also shows error messages and
 * saves the graph's settings to the "settings" record store.
 */
package evtefen;

import java.io.IOException;

import javax.microedition.lcdui.Command;

import unnamed.App;
import unnamed.ChoiceSource;
import unnamed.CommandListener2;
import unnamed.Controller;
import unnamed.InputField;
import unnamed.MenuController;
import unnamed.MenuScreen;
import unnamed.Navigator;
import unnamed.RecordDatabase;
import unnamed.WrappedTextItem;

/**
 * The three parallel arrays go to the main menu's setData, one entry per row. The keys are state
 * numbers for setState: "Калькулятор" gives 3 and opens the calculator, "График" gives 2 and opens
 * the function screen, "Матрица" gives 4 and opens the matrix editor.
 */
final class MainScreen implements Navigator, CommandListener2 {
    private static final String[] menuTitles = { "#Главное меню", "Калькулятор", "График", "Матрица" };
    private static final String[] menuKeys = { "3", "3", "2", "4" };
    private static final int[] menuParents = { 0, 0, 0, 0 };

    private final SLMIDlet midlet;
    private final MenuController mainMenu;
    private final CalcScreen calc = new CalcScreen();
    final GraphCanvas graph = new GraphCanvas();
    private final MatrixEditor matrix = new MatrixEditor();
    private final MenuScreen functions = new MenuScreen("График");
    /**
     * The three function lines, labelled y1= to y3=. saveSettings writes their texts in index
     * order, and StartupTask reads them back in that same order.
     */
    final InputField[] fields = new InputField[3];
    private final MenuScreen errors = new MenuScreen(null);
    private final WrappedTextItem message = new WrappedTextItem();
    private final Command backCommand = new Command("Назад", Command.BACK, 1);
    // the screen that the message screen returns to
    private Controller errorSource;

    MainScreen(SLMIDlet midlet) {
        this.midlet = midlet;
        mainMenu = new MenuController(this, "Выход");
        mainMenu.setData(menuTitles, menuKeys, menuParents);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new InputField("y" + (i + 1) + "=", "", 128, 0);
            functions.addItem(fields[i]);
        }
        functions.addMenuItem(new ChoiceSource() {
            public String getText() {
                return "Нарисовать";
            }

            public void select() {
                // Clearing first means only the non-empty fields of this press are drawn. If
                // addFunction throws, graph.show is skipped and the message screen opens instead,
                // but the functions added before the failure stay in the graph.
                graph.clearFunctions();
                try {
                    for (int i = 0; i < fields.length; i++) {
                        if (fields[i].getText().length() > 0) {
                            graph.addFunction(fields[i].getText());
                        }
                    }
                    graph.show();
                } catch (Exception e) {
                    showError(e.getMessage());
                }
            }
        });
        functions.addCommand(backCommand);
        functions.setListener(this);
        errors.addItem(message);
        errors.addCommand(backCommand);
        errors.setListener(this);
    }

    /**
     * A state outside 1 to 4 leaves the current screen as it is.
     */
    void setState(int state) {
        switch (state) {
        case 1:
            mainMenu.open();
            break;
        case 2:
            functions.show();
            break;
        case 3:
            calc.show();
            break;
        case 4:
            matrix.show();
            break;
        }
    }

    void showError(String msg) {
        // This must be read before errors.show makes the message screen current. Otherwise
        // errorSource would be the message screen itself, and Back would never leave it.
        errorSource = App.getController();
        message.setText(msg);
        errors.show();
    }

    public void insertText(String input) {
        if (input.equals("exit")) {
            midlet.exit();
        } else {
            // A key other than "exit" that is not a number makes parseInt throw
            // NumberFormatException.
            setState(Integer.parseInt(input));
        }
    }

    public void onCommand(Command c, Controller source) {
        // Both screens carry the same backCommand, so only the source tells them apart. The
        // message screen returns to the controller recorded by showError, and the function screen
        // goes to the main menu.
        if (source == errors) {
            errorSource.show();
        } else {
            setState(1);
        }
    }

    void saveSettings() {
        // The write order is three strings, then an int, then a boolean. StartupTask reads in
        // exactly this order, so any change here must change it there too.
        RecordDatabase db = RecordDatabase.open("settings");
        try {
            db.beginWrite();
            for (int i = 0; i < fields.length; i++) {
                db.writeUtf(fields[i].getText());
            }
            db.writeInt(graph.getTheme());
            db.writeBoolean(graph.isShowLabels());
            db.endWrite();
        } catch (IOException e) {
            // A failed write is only printed. The store is still closed below, because close comes
            // after the try.
            e.printStackTrace();
        }
        db.close();
    }
}
