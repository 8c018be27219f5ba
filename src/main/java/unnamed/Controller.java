/*
 * Base class for a screen drawn on its own GameCanvas, which is created with this controller as
 * owner and handed to App by show. It keeps the title, the soft-key labels and the full-screen
 * flag. From those it works out how much canvas height remains for content once a title bar and a
 * soft-key line are taken off. It also owns a MenuList that can be pushed over the screen as an
 * overlay and popped again. The event methods do nothing here and are meant to be overridden.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Képernyőt kezelő vezérlő alaposztály, egy MVC vezérlőhöz hasonló.
 */
public abstract class Controller {
	
	// canvas és panelek
	private final GameCanvas canvas;
	private boolean fullScreen = false;
	private String title;
	private String leftLabel;
	private String rightLabel;
	/**
	 * Menu shown as an overlay by pushOverlay; it is sized and placed again whenever a menu item
	 * is added.
	 */
	private MenuList menu;
	private Panel overlay;
	/**
	 * Overlay that was active before the menu was pushed, put back by popOverlay.
	 */
	private Panel savedOverlay;
	
	public Controller() {
		canvas = new GameCanvas(this);
		overlay = null;
		menu = new MenuList();
		// Placed at (2, 2) until addMenuItem moves it to the bottom of the content area.
		menu.setOriginX(2);
		menu.setOriginY(2);
	}

	/**
	 * Vezérlő megjelenítéséért felel.
	 */
	public final void show() {
		App.show(this, canvas);
	}

	/**
	 * Meghívásra kerül amikor a vezérlő megjelenik a felhasználó előtt.
	 */
	public void onShow() {
	}

	/**
	 * Meghívásra kerül amikor a vezérlő elveszíti a fókuszt, átadódik a helye
	 * egy másiknak.
	 */
	public void onHide() {
	}

	/**
	 * teljes képernyős mód állítása
	 * @param fullScreen ha true, akkor teljes képernyős mód
	 */
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/**
	 * Megadja, hogy teljes képernyős módban van-e a képernyő vagy sem
	 * @return true ha teljes képernyős mód.
	 */
	public final boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Vezérlő címének lekérdezése
	 * @return A cím szövege.
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * A vezérlő címének beállítása. Címsor nem jelenik meg mindenféle esetben.
	 */
	public void setTitle(String title) {
		this.title = title;
		canvas.setTitle(title);
		canvas.repaint();
	}

	/**
	 * 
	 * Vezérlő címsorának lekérdezése
	 * @return true ha a controller képes megjeleníteni a címsort
	 */
	public final boolean hasTitleBar() {
		// A title bar counts only when not in full-screen mode, a title is set and the canvas
		// supports one.
		return (!fullScreen && title != null && GameCanvas.supportsTitle());
	}

	/**
	 * Vezérlő szöveges reprezentációjának előállítása
	 * @return cím szövege vagy a vezérlő típusa.
	 */
	public String toString() {
		if (title == null)
			return getClass().getName();
		return title;
	}

	/**
	 * Beállítja a virtuális soft gombok szerepét.  null Megadása egy
	 * gombhoz eltávolítja azt a képernyőről.
	 * @param leftLabel Bal soft gomb szava
	 * @param rightLabel Jobb soft gomb szava
	 */
	public void setSoftKeys(String leftLabel, String rightLabel) {
		// Both labels are stored here and read back by getLeftLabel, getRightLabel and
		// hasSoftKeys.
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		canvas.setSoftKeys(null, leftLabel);
		canvas.repaint();
	}

	/**
	 * Hozzáad egy menüpontot a menühöz. a menü elemek névvel ellátott
	 * ChoiceSourceok.
	 * @param choice A hozzádadott elem
	 */
	public final void addMenuItem(ChoiceSource choice) {
		menu.add(choice);
		// The menu fits within the content area less 5 pixels and is anchored near its bottom.
		// With content height 300 and a menu 60 high the origin y is 300 - 60 - 3 = 237, but never
		// less than 1. getWidth can be overridden, so on a Screen this is its narrower width.
		menu.setSize(getWidth(), getContentHeight() - 2 * 2 - 1);

		int offset = getContentHeight() - menu.getHeight() - 2 - 1;
		if (offset < 1)
			offset = 1;

		menu.setOriginX(3);
		menu.setOriginY(offset);
	}

	/**
	 * Első menü elem elkérése a menüből
	 * @return Első menü elem
	 */
	public final ChoiceSource getFirstMenuItem() {
		// Returns null when the menu is empty.
		if (menu.size() > 0)
			return (ChoiceSource) menu.get(0);
		return null;
	}

	/**
	 *  Menüpontok darabszámának lekérdezése
	 * @return a menüben levő elemek darabszáma.
	 */
	public final int getMenuItemCount() {
		return menu.size();
	}

	/**
	 * A menüből a kijelölt ChoiceSource eltávolítása
	 * @param choice eltávolítni kívánt menüpont
	 */
	public final void removeMenuItem(ChoiceSource choice) {
		menu.remove(choice);
	}

	/**
	 * Menü elemek lekérdezése
	 * @return vektor a menü elemeivel, húzni nem szabad a vektorból
	 */
	public final Vector getMenuItems() {
		return menu.getItems();
	}

	/**
	 * A menü címének megadása a menü kirajzolásához.
	 * - Ha a menüben nincs egy elem sem akkor null
	 * -  Ha egy elem van, akkor annak a szövegét tartalmazza
	 * - Egyébként pedig a "Меню" szöveget.
	 * @return a menü címe
	 */
	public final String getMenuTitle() {
		// A single item's own text is used as the menu title; with several items a fixed label is
		// returned.
		if (menu.size() == 0)
			return null;
		else if (menu.size() == 1)
			return ((ChoiceSource) menu.get(0)).getText();
		else
			return "Меню";
	}

	/**
	 * Jobb soft gomb címkéjének lekérdezése
	 * @return címke szövege
	 */
	public final String getRightLabel() {
		return rightLabel;
	}

	/**
	 * Bal soft gomb címkéjének lekérdezése
	 * @return címke szövege
	 */
	public final String getLeftLabel() {
		return leftLabel;
	}

	/**
	 * Megadja, hogy a vezérlő képes-e megjeleníteni a soft gombokat.
	 * Ha a vezérlő teljes képernyős módban van akkor false,
	 * Ha egy soft gombra sem rendel címkét, akkor szintén false.
	 * Ha a rendszer nem képes soft gombokat ábrázolni, akkor is false.
	 * egyébként true
	 * @return true Ha képes megjelenetni a soft gombokat
	 */
	public final boolean hasSoftKeys() {
		// Soft keys take space only outside full-screen mode, with at least one label, and on a
		// device where GameCanvas.isPlainDevice is true.
		return !fullScreen && (leftLabel != null || rightLabel != null)
				&& GameCanvas.isPlainDevice();
	}

	/**
	 * Vezérlő szélességének lekérdezése
	 * @return szélesség pixelben.
	 */
	public int getWidth() {
		return canvas.getWidth();
	}

	/**
	 * Vezérlő tényleges tartalmának magasságának lekérése
	 * @return magasság pixelben
	 */
	public final int getContentHeight() {
		// Canvas height less a bold line for the title bar and a normal line for soft keys; e.g.
		// 320 - 20 - 16 = 284.
		ScrollBarPainter painter = App.getPainter();
		int height = canvas.getHeight();

		if (hasTitleBar())
			height -= painter.getBoldLineHeight();

		if (hasSoftKeys())
			height -= painter.getLineHeight();

		return height;
	}

	/**
	 * A vászon szélességének lekérdezése
	 * @return szélesség
	 */
	public final int getCanvasWidth() {
		return canvas.getWidth();
	}

	// <editor-fold desc="Események">
	// Eseménykezelő stubok	
	protected void onLayout() {}
	/**
	 * Empty defaults, so a subclass overrides only the events it needs.
	 */
	protected void onDestroy() {}
	protected void onKey(int keyCode) {}
	protected void onKeyDown(int keyCode) {}
	protected void onKeyRepeat(int keyCode) {}
	protected void onPointerPressed(int x, int y) {}
	protected void onPointerReleased(int x, int y) {}
	protected void onPointerDragged(int x, int y) {}
	protected void fireLeft() {}
	protected void fireRight() {}
	
	// </editor-fold>

	/**
	 * Teljes képernyős módra vált és újrarajzolja a képernyőt
	 */
	public final void refresh() {
		// Always switches the canvas into full-screen mode before asking for a repaint.
		canvas.setFullScreenMode(true);
		canvas.repaint();
	}

	/**
	 * 
	 * Vezérlő egy adott területének frissítése
	 * @param x A frissítendő terület bal oldala
	 * @param y A frissítendő terület teteje
	 * @param width A frissítendő terület szélessége
	 * @param height A frissítendő terület magassága.
	 */
	public final void repaintRegion(int x, int y, int width, int height) {
		// The region is given in content coordinates, so it is moved down by the title bar height
		// when one is shown.
		if (hasTitleBar()) {
			ScrollBarPainter painter = App.getPainter();
			y += painter.getBoldLineHeight();
		}

		canvas.repaint(x, y, width, height);
	}

	/**
	 * Vezérlő kirajzolásáért felelős absztrakt metódus.
	 */
	protected abstract void paint(Graphics g);

	/**
	 * Megállapítja, hogy egy téglalap metszi-e a grafikus eszköz vágási
	 * területét
	 * @param g Grafikus eszköz
	 * @param x X koodináta
	 * @param y Y koordináta
	 * @param width Szélesség
	 * @param height Magasság
	 * @return 
	 * false, ha a grafikus eszköz érvényes területét nem metszi, ellenkező esetben true
	 */
	public static boolean clipIntersects(Graphics g, int x, int y, int width,
			int height) {
		// Per axis, the rectangles overlap when each one's end is past the other's start; an end
		// below its own start also passes. With clip 0..100, x = 90 and width 20 overlap, while x
		// = 100 only touches the edge and gives false.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipMaximumX = clipX + g.getClipWidth();
		int clipMaximumY = clipY + g.getClipHeight();
		int maximumX = x + width;
		int maximumY = y + height;

		
		//a két téglalap metszi-e egymást
		boolean xIntersects = (maximumX < x || maximumX > clipX)
				&& (clipMaximumX < clipX || clipMaximumX > x);
		boolean yIntersects = (maximumY < y || maximumY > clipY)
				&& (clipMaximumY < clipY || clipMaximumY > y);

		return xIntersects && yIntersects;
	}


	/**
	 * 
	 * Aktív overlay panel lekérdezése
	 * @return NULL, ha nem használják
	 */
	public final Panel getOverlay() {
		return overlay;
	}

	/**
	 * A menü beállítása overlay panelként, az előző overlay elmentésével.
	 */
	public final void pushOverlay() {
		// The current overlay is kept so popOverlay can restore it, and the menu is reset each
		// time it is shown.
		savedOverlay = overlay;
		overlay = menu;
		menu.reset();
	}

	/**
	 * overlay panel eltávolítása
	 */
	final void popOverlay() {
		// Does nothing unless the menu is the overlay currently on top.
		if (overlay == menu)
			overlay = savedOverlay;
	}
}
