package unnamed;

import java.util.TimerTask;

/**
 * Passes a held key on to the canvas's controller as a repeat.
 */
final class KeyRepeatTask extends TimerTask {

	private final GameCanvas canvas;
	private final int key;

	KeyRepeatTask(GameCanvas canvas, int key) {
		this.canvas = canvas;
		this.key = key;
	}

	public void run() {
		GameCanvas.getGame(canvas).onKeyRepeat(key);
	}
}
