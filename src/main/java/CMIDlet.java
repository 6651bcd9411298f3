import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game MIDlet. The midlet start, pause and destruction methods define game
 * flow.
 */
public class CMIDlet extends MIDlet {

    static long magic = 305419896;
    Display display;
    Game game;
    boolean started;

    /**
     * Construct, initialise and run the game.
     */
    protected final void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
        }
        try {
            // started is set once the game runs, so a resume after a pause keeps the same Game
            // and thread.
            if (!started) {
                game = new Game(this); //Creates new Game object
                game.initGame(); //Sets the game as current displayable and builds it.
                new Thread(game).start(); //Starts a thread.
                started = true;
            }
        }
        catch (Exception ex) { //Catch the unspecified exception
        }
    }

    /**
     * Pause the application.
     */
    protected final void pauseApp() {
    }

    /**
     * Destroy the application.
     */
    protected final void destroyApp(boolean unconditional) {
        if (game != null) {
            game.saveProgress();
        }
        notifyDestroyed();
    }

}
