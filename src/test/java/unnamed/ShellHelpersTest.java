/*
 * Starts the shell MIDlet once, takes its GameScreen, and runs the shell helpers against it.
 * BackgroundTask work runs on a separate thread while the screen shows a busy gauge.
 * ChainedTaskListener and CommandTaskListener either add a command or show the failure's message
 * in an Alert. RecordSaveThread stores six records in the "shell" store, and NamedChoiceGroup
 * reports the selected value. All tests share the one screen and store, so each test puts the
 * screen back before it uses it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShellHelpersTest {

    private static GameScreen screen;

    @BeforeClass
    public static void showGameScreen() throws Exception {
        // The MIDlet's first screen is expected to be a GameScreen; the cast fails otherwise.
        Host.start("unnamed.WRAPPER");
        screen = (GameScreen) Host.current();
    }

    /** Runs a task on a thread, as a caller does, with the given work and listener. */
    private static boolean[] run(final Exception failure, TaskListener listener) throws Exception {
        // An array so that the anonymous task can hand its result back to this method.
        final boolean[] busyWhileRunning = new boolean[1];
        // The screen is made current again because an earlier test may have left an Alert showing.
        Display.getDisplay(Host.midlet()).setCurrent(screen);
        Host.settle();
        BackgroundTask task = new BackgroundTask(screen) {
            public void execute() throws Exception {
                // True only when the gauge from showBusy is the screen's sole item while execute
                // runs, which shows the busy state is set up first.
                busyWhileRunning[0] = screen.size() == 1 && screen.get(0) instanceof Gauge;
                if (failure != null) {
                    throw failure;
                }
            }
        };
        task.listener = listener;
        // The task runs on its own thread as a caller would start it, and join waits for it to
        // finish.
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        // Settling lets everything the task passed to the emulator's event thread run before the
        // caller asserts on the screen.
        Host.settle();
        return busyWhileRunning;
    }

    @Test
    public void taskShowsBusyThenAddsTheCommand() throws Exception {
        Command done = new Command("Done", Command.OK, 1);
        assertTrue(run(null, new ChainedTaskListener(screen, new CommandTaskListener(screen, done)))[0]);
        assertEquals(0, screen.size());
        assertTrue(Host.hasCommand("Done"));
    }

    @Test
    public void failedTaskShowsTheErrorWithoutTheCommand() throws Exception {
        Command saved = new Command("Saved", Command.OK, 1);
        assertTrue(run(new Exception("disk full"), new ChainedTaskListener(screen, new CommandTaskListener(screen, saved)))[0]);
        assertEquals(0, screen.size());
        assertEquals("disk full", ((Alert) Host.current()).getString());
        // The Alert is current, so the screen is shown again to read its own commands.
        Display.getDisplay(Host.midlet()).setCurrent(screen);
        Host.settle();
        assertFalse(Host.hasCommand("Saved"));

        // With no next listener the chained listener still shows the error itself.
        run(new Exception("no next listener"), new ChainedTaskListener(screen, null));
        assertEquals(0, screen.size());
        assertEquals("no next listener", ((Alert) Host.current()).getString());
    }

    private static String text(RecordStore store, int recordId) throws Exception {
        // Decodes as UTF-8, the encoding RecordWriter uses for strings.
        return new String(store.getRecord(recordId), "UTF-8");
    }

    @Test
    public void recordSaveThreadWritesAndRewritesRecordsOneToSix() throws Exception {
        new RecordSaveThread("shell", "http://game", "Klondike", "Cards", "Games", "Me", new byte[] {1, 2}).run();
        RecordSaveThread again = new RecordSaveThread("shell", "http://game/2", "Klondike 2", "Cards", "Games", "Me", new byte[] {3});
        again.run();
        assertNull(again.error);
        RecordStore store = RecordStore.openRecordStore("shell", false);
        assertEquals(6, store.getNumRecords());
        assertEquals("http://game/2", text(store, 1));
        assertEquals("Klondike 2", text(store, 2));
        assertEquals("Me", text(store, 5));
        assertEquals(3, store.getRecord(6)[0]);
        store.closeRecordStore();
    }

    @Test
    public void recordSaveThreadKeepsItsFailure() throws Exception {
        RecordSaveThread thread = new RecordSaveThread("shell", "u", null, "d", "c", "a", new byte[1]);
        thread.run();
        assertNotNull(thread.error);
    }

    @Test
    public void namedChoiceGroupGivesTheSelectedValue() throws Exception {
        NamedChoiceGroup group = new NamedChoiceGroup("deck");
        assertEquals("", group.getValue());
        group.append("Red", null);
        group.appendWithValue("Blue back", null, "2");
        group.setSelectedIndex(1, true);
        assertEquals("2", group.getValue());
        group.setSelectedIndex(0, true);
        assertEquals("Red", group.getValue());
        assertEquals("deck", group.getName());
    }
}
