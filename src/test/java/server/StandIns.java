package server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Helpers of the tests: the stand-ins of stubs/standins.sh (MariaDB account bioecs / bioecs on
 * localhost:3306, the FTP stand-in on localhost), a clean server, and a user's hands on the windows.
 */
final class StandIns {
    /**
     * This account is used for every database call of the tests.
     */
    static final String LOGIN = "bioecs", PASSWORD = "bioecs", SERVER = "localhost", PORT = "3306";

    /** No window of the program, no bio_db, no test account, no sparam.cfg nor download in the working folder. */
    static void clean() throws Exception {
        closeWindows();
        // IF EXISTS lets this run on a fresh server too.
        sql("DROP DATABASE IF EXISTS bio_db", "DROP USER IF EXISTS 'bioadmin'@'%'");
        new File("sparam.cfg").delete();
        for (String name : downloads()) {
            new File(name).delete();
        }
    }

    /** The files that downloads left in the working folder. */
    static List<String> downloads() {
        // These are the names of every file an install or check downloads, for example
        // Hs.lib.info.gz or HGI.release_15.zip.
        return List.of(new File(".").list((dir, name) -> name.matches("\\w+\\.(info|gb_cid_lid|lib\\.info(\\.gz)?|TC_EST|GO|TCs|release_.*\\.zip)")));
    }

    /** Closes the program's windows, and the connection of its main window. */
    static void closeWindows() throws Exception {
        // The main window's connection is closed first, so no database connection outlives its
        // window.
        for (Window w : Window.getWindows()) {
            if (w instanceof ServerGUI) {
                ((ServerRequestManager) field(w, "rm")).closeConnection();
            }
            w.dispose();
        }
    }

    /** The settings a user gives: the stand-in FTP servers (General options) and the login of the login window. */
    static ServerParameters settings(boolean firstUse) {
        // The login window and ServerGUI read these values from sparam.cfg.
        ServerParameters sp = new ServerParameters();
        sp.URL_NCBI = "localhost";
        sp.URL_TIGR = "localhost";
        sp.LOGIN = LOGIN;
        sp.SERVER = SERVER;
        sp.FIRST_USE = firstUse;
        ServerParameters.saveServerParameters(sp, "sparam.cfg");
        return sp;
    }

    /** First use from a clean server; the statements, if any, then change bio_db before a later start. */
    static ServerGUI mainWindow(String... statements) throws Exception {
        settings(true);
        connect(new ServerFrameConfig(), PASSWORD);
        // Exit skips adding a default account.
        click(button(window("Server User Window"), "Exit"));
        ServerGUI gui = gui();
        if (statements.length == 0) {
            return gui;
        }
        // The statements change bio_db after the first use. A later start then shows what they
        // changed.
        sql(statements);
        closeWindows();
        connect(new ServerFrameConfig(), PASSWORD);
        return gui();
    }

    /** Types the password in the login window and presses Connect. */
    static void connect(ServerFrameConfig login, String password) throws Exception {
        // "" matches the first password field.
        SwingUtilities.invokeAndWait(() -> find(login, JPasswordField.class, "").setText(password));
        click(button(login, "Connect"));
    }

    /** The main window, once it shows. */
    static ServerGUI gui() {
        List<ServerGUI> found = new ArrayList<>();
        // A lambda can't assign a local variable, so the window is passed out through the list.
        await("the main window", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ServerGUI && w.isShowing()) {
                    found.add((ServerGUI) w);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** The showing window whose title holds the text, once it shows. */
    static Window window(String title) {
        Window[] found = new Window[1];
        await("a window " + title, () -> (found[0] = shown(title)) != null);
        return found[0];
    }

    /** Answers the dialog of that title with that button. */
    static void answer(String title, String button) {
        click(button(window(title), button));
    }

    static boolean showing(String title) {
        return shown(title) != null;
    }

    /** The showing window whose title holds the text, null if none. */
    private static Window shown(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && title(w).contains(title)) {
                return w;
            }
        }
        return null;
    }

    private static String title(Window w) {
        return w instanceof JDialog ? ((JDialog) w).getTitle() : w instanceof JFrame ? ((JFrame) w).getTitle() : "";
    }

    static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, text);
    }

    static JMenuItem menu(JFrame frame, String text) {
        // Only the items of each top menu are searched, not submenus.
        for (Component m : frame.getJMenuBar().getComponents()) {
            for (Component item : ((JMenu) m).getMenuComponents()) {
                if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(text)) {
                    return (JMenuItem) item;
                }
            }
        }
        throw new AssertionError("no menu " + text);
    }

    static void click(AbstractButton b) {
        // invokeLater returns at once, so a modal dialog opened by the button can still be
        // answered by the test.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The first component of that type whose text, trimmed, is the given one ("" for any). */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        T found = search(root, type, text);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " '" + text + "'");
        }
        return found;
    }

    private static <T extends Component> T search(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // "" matches any component. Texts are trimmed, so padded labels still match.
            if (type.isInstance(c) && (text.isEmpty() || text.equals(text(c)))) {
                return type.cast(c);
            }
            // The search is depth-first and returns the first match in component order.
            T inside = c instanceof Container ? search((Container) c, type, text) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** The components of exactly that class in a window, in their order. */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> ret = new ArrayList<>();
        for (Component c : root.getComponents()) {
            // The exact class is matched because JPasswordField extends JTextField and would
            // otherwise be counted among the text fields.
            if (c.getClass() == type) {
                ret.add(type.cast(c));
            } else if (c instanceof Container) {
                ret.addAll(all((Container) c, type));
            }
        }
        return ret;
    }

    private static String text(Component c) {
        String t = c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
        return t == null ? null : t.trim();
    }

    /** Waits until the status bar of the main window shows the message. */
    static void status(ServerGUI gui, String message) {
        // The message is matched against any label of the window.
        await("status " + message, () -> search(gui, JLabel.class, message) != null);
    }

    /** The species table of the main window (the current one, once it shows: updates rebuild it). */
    static JTable table(ServerGUI gui) {
        // The table is looked up again on every call because updates rebuild it.
        await("the species table", () -> search(gui, ServerTableSpecie.class, "") != null);
        return find(find(gui, ServerTableSpecie.class, ""), JTable.class, "");
    }

    /** The row of a species (by its NCBI code) in the main table. */
    static int row(ServerGUI gui, String code) {
        JTable t = table(gui);
        for (int r = 0; r < t.getRowCount(); r++) {
            // Column 2 holds the NCBI code.
            if (code.equals(t.getValueAt(r, 2))) {
                return r;
            }
        }
        throw new AssertionError("no row " + code);
    }

    static String cell(ServerGUI gui, String code, int column) {
        return (String) table(gui).getValueAt(row(gui, code), column);
    }

    /** Selects the rows of these species (NCBI codes) in the main table. */
    static void select(ServerGUI gui, String... codes) throws Exception {
        JTable t = table(gui);
        // The selection is cleared first, so only the given rows end up selected.
        SwingUtilities.invokeAndWait(() -> t.clearSelection());
        for (String code : codes) {
            int r = row(gui, code);
            SwingUtilities.invokeAndWait(() -> t.addRowSelectionInterval(r, r));
        }
    }

    static void await(String what, BooleanSupplier condition) {
        // The wait lasts at most 60 s, checking every 50 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "waited in vain for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        // setAccessible allows reading private fields.
        f.setAccessible(true);
        return f.get(o);
    }

    static Connection db() throws Exception {
        return new ServerUniversalDB(LOGIN, PASSWORD, "mysql", "", SERVER, PORT).connect();
    }

    static void sql(String... statements) throws Exception {
        try (Connection c = db(); Statement s = c.createStatement()) {
            for (String statement : statements) {
                // The statements run in order on one connection.
                s.executeUpdate(statement);
            }
        }
    }

    /** The rows of a query, a row a string with its columns joined by "|". */
    static List<String> rows(String query) throws Exception {
        List<String> ret = new ArrayList<>();
        try (Connection c = db(); Statement s = c.createStatement(); ResultSet r = s.executeQuery(query)) {
            while (r.next()) {
                // getObject makes SQL NULL read as "null".
                StringBuilder row = new StringBuilder(String.valueOf(r.getObject(1)));
                for (int i = 2; i <= r.getMetaData().getColumnCount(); i++) {
                    row.append('|').append(r.getObject(i));
                }
                ret.add(row.toString());
            }
        }
        return ret;
    }

    private StandIns() {
    }
}
