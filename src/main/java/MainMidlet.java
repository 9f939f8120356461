import javax.microedition.midlet.MIDlet;

/**
 * The game's start: the host calls startApp, which creates the one GameScreen. The screen makes
 * itself current and runs its own loop.
 */
public final class MainMidlet extends MIDlet {

    static MainMidlet app;
    private GameScreen screen;

    /**
     * A later call after a pause finds the screen already there and creates nothing new.
     */
    protected void startApp() {
        app = this;
        if (screen == null) {
            screen = new GameScreen();
        }
    }

    protected void pauseApp() {
    }

    /**
     * Public because the exit confirm in GameScreen calls it.
     */
    public void destroyApp(boolean unconditional) {
        GameScreen.clearDisplay();
        notifyDestroyed();
    }
}
