/*
 * Abstract screen region with an origin, a size and a dirty flag; subclasses draw in paint.
 * invalidate marks the panel dirty and asks the controller to refresh, while the default handleKey
 * clears the flag and refreshes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel {
    private int originX = 0;
    private int originY = 0;
    private int width = 0;
    private int height = 0;
    private boolean dirty;

    public abstract void paint(Graphics graphics);

    public void handleKey(int keyCode) {
        dirty = false;
        App.getController().refresh();
    }

    public final void invalidate() {
        dirty = true;
        App.getController().refresh();
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int i) {
        height = i;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int i) {
        width = i;
    }

    public final int getOriginX() {
        return originX;
    }

    public final void setOriginX(int i) {
        originX = i;
    }

    public final int getOriginY() {
        return originY;
    }

    public final void setOriginY(int i) {
        originY = i;
    }
}
