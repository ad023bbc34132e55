package yc.plane.kehuan.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.app.render.GameState;

/**
 * The MIDlet: the first start creates the game canvas, which starts its own game thread.
 */
public class GameMidlet extends MIDlet {
	private GameState canvas;

	@Override
	protected void startApp() {
		// startApp runs on every resume; the guard keeps one canvas and one game thread.
		if (canvas == null) {
			canvas = new GameState(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	@Override
	protected void pauseApp() {
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		// Only clears the flag; it does not wait for the game thread to stop.
		GameState.running = false;
	}
}
