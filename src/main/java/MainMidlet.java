/*
 * Starts the game: the constructor creates the one shared SudokuCanvas, shows it and runs it on
 * its own thread, then builds the SMS game code from two application properties.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
    public static MainMidlet instance;
    public static SudokuCanvas canvas = null;

    public MainMidlet() {
        instance = this;
        // The static null check keeps a second construction from creating another canvas and
        // thread.
        if (canvas == null) {
            canvas = new SudokuCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
        SmsSender.gameCode = " "
                + getAppProperty("SMS-Channel")
                + getAppProperty("SMS-GameId") + " ";
    }

    public final void startApp() {
    }

    public final void pauseApp() {
        GameUtils.stopMusic();
    }

    public final void destroyApp(boolean unconditional) {
    }

    public static final void exitApp() {
        instance.notifyDestroyed();
        instance = null;
    }
}
