package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The screen the shell shows before the game starts and after it was left.
 * Its commands hand control to the {@link AppControl}.
 */
public final class GameScreen extends Form implements CommandListener {

    /**
     * The screen listens to its own commands, so Play and Exit reach commandAction without any
     * outside wiring.
     */
    public GameScreen(MIDlet midlet) {
        super("Klondike");
        this.midlet = midlet;
        setCommandListener(this);
    }

    /**
     * Offers the command that starts the game.
     */
    public final void begin() {
        addCommand(playCommand);
    }

    /**
     * Offers the command that ends the MIDlet.
     */
    public final void open() {
        addCommand(exitCommand);
    }

    /**
     * control must be set before Play or Exit is chosen; any other command added to this screen
     * falls through unhandled.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command == playCommand) {
            control.restart();
        } else if(command == exitCommand) {
            control.exit();
        }
    }

    public final void showBusy() {
        // append returns the gauge's index, and hideBusy deletes by that index, so no item may be
        // inserted before the gauge while it shows.
        busyIndex = append(new Gauge("Please wait...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
    }

    public final void hideBusy() {
        // -1 means no gauge is shown, so a second hideBusy does nothing.
        if(busyIndex >= 0) {
            delete(busyIndex);
            busyIndex = -1;
        }
    }

    /**
     * Shows the exception's message over this screen.
     */
    public final void showError(Exception exc) {
        // The alert returns to this screen once it is dismissed.
        Display.getDisplay(midlet).setCurrent(new Alert("Error", exc.getMessage(), null, AlertType.ERROR), this);
    }

    /**
     * Takes an error that no listener took.
     */
    public final void handleError(Exception exc) {
        showError(exc);
    }

    /**
     * Closes the store; a null store or a failed close is ignored.
     */
    public static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch(Exception exc) {
            // ignoring exceptions
        }
    }

    public AppControl control;
    public String gameId;
    private final MIDlet midlet;
    private final Command playCommand = new Command("Play", Command.OK, 1);
    private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private int busyIndex = -1;
}
