/*
 * Loading work run on its own thread while the splash is shown: sets up the UI library with the
 * MIDlet's display, hands the edition to the math library, builds the engine and every screen,
 * loads the saved settings, installs the engine and lets the splash start the program. The
 * "serial" store it is given is only read by the MIDlet and is never written.
 */
package evtefen;

import java.io.IOException;

import javax.microedition.lcdui.Display;

import unnamed.App;
import unnamed.FunctionTable;
import unnamed.RecordDatabase;

final class StartupTask implements Runnable {
    private final SLMIDlet midlet;

    StartupTask(SLMIDlet midlet, RecordDatabase serial) {
        this.midlet = midlet;
    }

    public void run() {
        App.init(Display.getDisplay(midlet));
        FunctionTable.setNormal(SLMIDlet.isNormalEdition(midlet));
        StateController.init(midlet);
        MainScreen engine = new MainScreen(midlet);
        RecordDatabase db = RecordDatabase.open("settings");
        if (!db.isEmpty()) {
            try {
                db.beginRead();
                for (int i = 0; i < engine.fields.length; i++) {
                    engine.fields[i].setText(db.readUtf());
                }
                engine.graph.setTheme(db.readInt());
                engine.graph.setShowLabels(db.readBoolean());
                db.endRead();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SLMIDlet.setEngine(midlet, engine);
        SLMIDlet.getSplash(midlet).enableStart();
    }
}
