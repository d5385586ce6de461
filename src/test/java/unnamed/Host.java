package unnamed;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs a MIDlet in MicroEmulator, headless, inside the test's JVM, and drives it as a user would.
 */
public final class Host {

    public static void start(String midletClass) throws Exception {
        // The system class loader puts the MIDlet's classes in the test's own loader, so the casts
        // and static field reads in tests work.
        Headless.main(new String[] {"--appclassloader", "system", midletClass});
        settle();
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses the keys one by one, each handled before the next. */
    public static void keys(int... codes) throws Exception {
        for (int code : codes) {
            display().keyPressed(code);
            settle();
        }
    }

    /** Chooses the current screen's command with this label. */
    public static void command(String label) throws Exception {
        Command command = find(label);
        if (command == null) {
            throw new AssertionError("no command " + label + " on " + current());
        }
        // The command goes to the displayable shown now, as a menu choice would.
        display().commandAction(command, current());
        settle();
    }

    public static boolean hasCommand(String label) {
        return find(label) != null;
    }

    /** Waits until the emulator's event thread has handled what was sent to it and what that sent on. */
    public static void settle() throws Exception {
        // Several rounds, because a handled event may queue a further serial call that only runs
        // in a later round.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet()).callSerially(done::countDown);
            // A handler that blocks past ten seconds fails the test instead of hanging it.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the emulator's event thread is stuck");
            }
        }
    }

    private static Command find(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            // Labels must match exactly, and the first command with the label wins.
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    private static DisplayAccess display() {
        // Looked up on every call, so it follows a MIDlet that was restarted.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
