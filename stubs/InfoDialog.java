import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing service's activation dialog, which can't be had here. It shows
 * the prompt and answers the game: Back answers false, and OK asks for a payment that this
 * stand-in never takes, so it answers false too unless a test's own call has set paid.
 */
public final class InfoDialog extends Form implements CommandListener {

    /**
     * Set only by a test's own call.
     */
    static boolean paid = false;
    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command back = new Command("Back", Command.BACK, 1);
    private GameScreen listener;

    public InfoDialog(MIDlet midlet, GameScreen screen, String code, String port, String unusedA, String unusedB,
            int price, String title, String message, String serviceNumber) {
        super(title);
        append(message);
        append("\n资费：" + price + "元\n客服电话：" + serviceNumber);
        addCommand(ok);
        addCommand(back);
        setCommandListener(this);
    }

    public void setListener(GameScreen screen) {
        listener = screen;
    }

    public void commandAction(Command command, Displayable displayable) {
        boolean answer = command == ok && paid;
        listener.showCanvas();
        listener.handleMenuResult(answer);
    }
}
