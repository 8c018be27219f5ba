/*
 * Full-screen splash that draws a centred logo with two lines of text under it and a status line
 * at the bottom. Key presses are ignored until enableStart marks it ready and changes the status
 * text. The first press after that calls startGUI on the MIDlet, once only.
 */
package evtefen;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    private SLMIDlet midlet;
    private boolean ready=false;
    private String status="загрузка...";
    private Image logo;
    private boolean normalEdition;
    public SplashCanvas(SLMIDlet midlet, boolean isNormal){
        this.normalEdition=isNormal;
        this.midlet=midlet;
        try {
            // Screens narrower than 230 pixels get the small logo; if loading fails, logo stays
            // null.
            if(getWidth()<230){
                this.logo=Image.createImage("/evtefen/img/logo-s.png");
            } else {
                this.logo=Image.createImage("/evtefen/img/logo-b.png");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public final void enableStart(){
        ready=true;
        this.status="нажмите кнопку";
        repaint();
    }

    public final void showNotify() {
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0,0,getWidth(),getHeight());
        // The logo's centre sits a third of the way down, and both text lines below are placed
        // from half the logo height plus a small gap.
        g.drawImage(this.logo,getWidth()/2,getHeight()/3,Graphics.HCENTER|Graphics.VCENTER);
        g.setColor(0x80);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
        g.drawString("www.app.example",getWidth()/2,getHeight()/3+this.logo.getHeight()/2+2,Graphics.TOP|Graphics.HCENTER);
        g.drawString((this.normalEdition?"Нормальное издание":"Колледж издание"),getWidth()/2,getHeight()/3+this.logo.getHeight()/2+4+g.getFont().getHeight(),Graphics.TOP|Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        g.drawString(status,getWidth()/2,getHeight()-3,Graphics.BOTTOM|Graphics.HCENTER);

    }

    @Override
    protected final void keyPressed(int c) {
        // Clearing midlet makes the start happen at most once and drops the logo for collection.
        if(ready && this.midlet!=null){
            this.midlet.startGUI();
            this.logo=null;
            this.midlet=null;
        }
    }
}
