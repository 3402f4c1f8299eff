/*
 * Tests the rest of the main window: editing a species description, the General options dialog,
 * the About window and quitting. Where the program would call System.exit, a security manager
 * records the status and throws instead, so the test JVM keeps running; each test removes it again
 * in a finally block. The options helper opens the dialog and types the given values into its text
 * fields in order.
 */
package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static server.StandIns.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main window's description, General options, About and Quit, against the MariaDB stand-in. */
class MainWindowTest {

    @BeforeEach
    void cleanServer() throws Exception {
        clean();
    }

    @Test
    void editedDescriptionIsStoredAndShownAtTheNextStart() throws Exception {
        ServerGUI gui = mainWindow();
        JTable table = table(gui);
        int row = row(gui, "Hs");
        SwingUtilities.invokeAndWait(() -> {
            // The edit goes through the cell editor and stopCellEditing as a user's commit would,
            // on the event thread, and must reach bio_db at once.
            table.editCellAt(row, 8);
            ((JTextField) table.getEditorComponent()).setText("Human clusters");
            table.getCellEditor().stopCellEditing();
        });
        assertEquals(List.of("Human clusters"), rows("SELECT `desc` FROM bio_db.available_species WHERE code_ncbi = 'Hs'"));

        closeWindows();
        // A new login reads the table from bio_db again, so the stored description must show.
        connect(new ServerFrameConfig(), PASSWORD);
        ServerGUI later = gui();
        assertEquals("Human clusters", cell(later, "Hs", 8));

        // the connection to bio_db lost: the next edit tells it, then the program ends
        try (Statement s = ((Connection) field(field(later, "rm"), "con")).createStatement();
                ResultSet r = s.executeQuery("SELECT CONNECTION_ID()")) {
            r.next();
            // The connection id is read over the window's own connection, so KILL ends exactly
            // that connection on the server.
            sql("KILL " + r.getLong(1));
        }
        // System.exit would end the test JVM, so the catcher turns it into an exception and
        // records the status.
        ExitCatcher exits = new ExitCatcher();
        System.setSecurityManager(exits);
        try {
            JTable again = table(later);
            // invokeLater and not invokeAndWait: the edit shows a dialog that this thread must
            // answer, so it cannot wait for the edit to finish.
            SwingUtilities.invokeLater(() -> {
                again.editCellAt(row, 8);
                ((JTextField) again.getEditorComponent()).setText("Lost");
                again.getCellEditor().stopCellEditing();
            });
            answer("Connection lost!", "OK");
            await("the end", () -> exits.status != null);
            // A lost connection ends the program with status -1.
            assertEquals(-1, exits.status);
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    void generalOptionsAreStoredOnlyBySaveOnceConfirmed() throws Exception {
        ServerGUI gui = mainWindow();
        ServerParameters sp = (ServerParameters) field(gui, "sp");
        // The four values go to the NCBI server, the NCBI library path, the TIGR server and the
        // TIGR path, as the assertions pair them.
        Window options = options(gui, "ncbi.example", "/ncbi/", "tigr.example", "/tgi/");
        click(button(options, "Save"));
        answer("Are you sure ?", "OK");
        await("the options window to close", () -> !options.isShowing());
        // After Save, both the file and the window's live parameters must hold the new values.
        ServerParameters saved = ServerParameters.getServerParameters("sparam.cfg");
        assertEquals("ncbi.example /ncbi/ tigr.example /tgi/",
                saved.URL_NCBI + " " + saved.URL_NCBI_LIB + " " + saved.URL_TIGR + " " + saved.URL_TIGR_TGI);
        assertEquals("ncbi.example /ncbi/ tigr.example /tgi/",
                sp.URL_NCBI + " " + sp.URL_NCBI_LIB + " " + sp.URL_TIGR + " " + sp.URL_TIGR_TGI);

        Window again = options(gui, "elsewhere", "/", "elsewhere", "/");
        // Cancel must leave both the file and the live parameters as they were.
        click(button(again, "Cancel"));
        await("the options window to close", () -> !again.isShowing());
        assertEquals("ncbi.example", ServerParameters.getServerParameters("sparam.cfg").URL_NCBI);
        assertEquals("ncbi.example", sp.URL_NCBI);
    }

    @Test
    void aboutOpensItsWindowAndShowsItsTwoMessages() throws Exception {
        ServerGUI gui = mainWindow();
        click(menu(gui, "About"));
        Window about = window("About Window");
        // Both credit lines must show on the status bar in turn while About is open.
        status(gui, "bioECS 1.00  -  Created by Alex Sample");
        status(gui, "Sample Institute  -  SI (2004/2005)");
        click(button(about, "OK"));
        await("the About window to close", () -> !about.isShowing());
    }

    @Test
    void quitAsksThenClosesTheConnectionAndEnds() throws Exception {
        ServerGUI gui = mainWindow();
        ExitCatcher exits = new ExitCatcher();
        System.setSecurityManager(exits);
        try {
            // Closing the window through its close event must ask first; Cancel keeps it open and
            // no exit happens.
            SwingUtilities.invokeLater(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
            answer("Quit ?", "Cancel");
            await("the question to close", () -> !showing("Quit ?"));
            assertTrue(gui.isShowing());
            assertNull(exits.status);

            // The Quit menu asks the same question; answering Quit must close the window's
            // database connection and exit with status 0.
            click(menu(gui, "Quit"));
            answer("Quit ?", "Quit");
            await("the end", () -> exits.status != null);
            assertEquals(0, exits.status);
            assertTrue(((Connection) field(field(gui, "rm"), "con")).isClosed());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Opens Options > General options and types the four fields. */
    private static Window options(ServerGUI gui, String... values) throws Exception {
        // The values fill the text fields of the dialog in the order they are found in it.
        click(menu(gui, "General options"));
        Window options = window("Server Option Window");
        List<JTextField> fields = all(options, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
        return options;
    }

    /** Catches System.exit, which would end the tests. */
    private static class ExitCatcher extends SecurityManager {
        /**
         * volatile because the exit is recorded on the event thread and read by the test thread
         * while it waits.
         */
        volatile Integer status;

        /**
         * Every other permission is allowed, so only exits are caught.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status is recorded before the throw, and the SecurityException keeps System.exit
            // from ending the JVM.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }
}
