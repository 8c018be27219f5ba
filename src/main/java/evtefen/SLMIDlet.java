/*
 * Boots the application: startApp picks the edition from whether the "serial" record store is
 * empty, shows a SplashCanvas and starts a StartupTask with that same store on a new thread.
 * Package-level static accessors let other classes read and replace the private edition flag,
 * engine and splash. startApp does nothing once a splash or an engine is there, so a resume
 * keeps the running program. startGUI switches the controller to state 3. destroyApp saves
 * settings through the engine once one has been installed via setEngine.
 */
package evtefen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.RecordDatabase;

public class SLMIDlet extends MIDlet {
    private SplashCanvas splash;
    private MainScreen engine;
    private boolean normalEdition=false;
     public void startApp(){
        if(this.splash!=null || this.engine!=null) return;
        RecordDatabase rs=RecordDatabase.open("serial");
        // An empty store selects the normal edition; otherwise the flag keeps its false default.
        if(rs.isEmpty()) normalEdition=true;
            this.splash=new SplashCanvas(this,normalEdition);
            this.setDisplay(this.splash);
            // Started only after the splash is on screen, so loading work does not block its
            // display.
            new Thread(new StartupTask(this,rs)).start();
    }

    public void startGUI() {
        StateController.setState(3);
        this.splash=null;
    }

    public void pauseApp(){}
    public void destroyApp(boolean c){
        if(this.engine!=null) this.engine.saveSettings();
    }
    public void setDisplay(Displayable d){
        Display.getDisplay(this).setCurrent(d);
    }
    public void exit(){
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    // Доступ к закрытым полям для потока загрузки
    static boolean setNormalEdition(SLMIDlet midlet, boolean normalEdition){
        midlet.normalEdition=normalEdition;
        return normalEdition;
    }

    static boolean isNormalEdition(SLMIDlet midlet){
        return midlet.normalEdition;
    }

    static MainScreen setEngine(SLMIDlet midlet, MainScreen engine){
        midlet.engine=engine;
        return engine;
    }

    static MainScreen getEngine(SLMIDlet midlet){
        return midlet.engine;
    }

    static SplashCanvas getSplash(SLMIDlet midlet){
        return midlet.splash;
    }
}
