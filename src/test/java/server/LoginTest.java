/*
 * Tests the login window and the first-use setup: what a first start creates in bio_db, how a
 * later start shows what bio_db holds, and how the default-user window makes a database account.
 * The settings of each start come from the sparam.cfg that settings writes, and each test starts
 * from a cleaned server. The private helpers open the default-user window through a first-use
 * login and type into its fields, relying on the order of those fields in the window.
 */
package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static server.StandIns.*;

import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Log in (first use, later start) and the default user of the first use, against the MariaDB stand-in. */
class LoginTest {

    @BeforeEach
    void cleanServer() throws Exception {
        clean();
    }

    @Test
    void firstUseCreatesTheDatabaseAndShowsTheSpecies() throws Exception {
        // A folder with the log file's name keeps the file from being created, so the first start
        // must fail with a message; the folder is removed afterwards so the next start can create
        // the log.
        File log = new File("bioecs-server-debug.txt");
        log.delete();
        log.mkdir(); // the log file can't be made: the start says so
        // Started on another thread so this thread can answer the failure dialog meanwhile.
        new Thread(() -> ServerMain.main(new String[0])).start();
        answer("Starting bioECS failed !", "OK");
        log.delete();

        // The saved stream is put back whatever happens, since main may replace System.out.
        PrintStream out = System.out;
        try {
            ServerMain.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        ServerFrameConfig login = (ServerFrameConfig) window("Server Authentification Window");
        List<JTextField> fields = all(login, JTextField.class);
        // Field 0 is the login and field 2 the server, field 1 being the port, as the later test
        // reads them; the text is set on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(LOGIN);
            fields.get(2).setText(SERVER);
        });
        connect(login, PASSWORD);

        // A first use shows the user window before the main window can be used.
        window("Server User Window");
        ServerGUI gui = gui();
        assertEquals(List.of("available_species", "available_species_info", "client_ip", "go_functions"),
                rows("SHOW TABLES FROM bio_db"));
        assertEquals(List.of("18"), rows("SELECT COUNT(*) FROM bio_db.available_species "
                + "WHERE ins_ncbi = -1 AND rel_ncbi = 0 AND ins_tigr = -1 AND rel_tigr = 0"));
        assertEquals(List.of("18"), rows("SELECT COUNT(*) FROM bio_db.available_species_info"));
        // The saved settings must turn first use off and keep the login and server typed along
        // with the default port.
        ServerParameters saved = ServerParameters.getServerParameters("sparam.cfg");
        assertFalse(saved.FIRST_USE);
        assertEquals(LOGIN + " " + PORT + " " + SERVER, saved.LOGIN + " " + saved.PORT + " " + saved.SERVER);
        JTable table = table(gui);
        assertEquals(18, table.getRowCount());
        // Every one of the 18 species shows NO in both installed columns, 3 and 6.
        for (int r = 0; r < 18; r++) {
            assertEquals("NO NO", table.getValueAt(r, 3) + " " + table.getValueAt(r, 6));
        }
    }

    @Test
    void laterStartRefusesAWrongPasswordThenOpensWhatBioDbHolds() throws Exception {
        // bio_db without its tables: the start says so and the login window comes back
        settings(false);
        // bio_db exists but holds no tables, and first use is off, so nothing creates them and the
        // start must fail.
        sql("CREATE DATABASE bio_db");
        ServerFrameConfig first = new ServerFrameConfig();
        connect(first, PASSWORD);
        answer("Starting bioECS failed !", "OK");
        await("the login window", first::isShowing);
        // The window is closed and the empty database dropped so mainWindow can make a full first
        // use.
        closeWindows();
        sql("DROP DATABASE bio_db");

        mainWindow();
        // Values changed straight in bio_db must show at the next start, so the table is read from
        // the database.
        sql("UPDATE bio_db.available_species SET `desc` = 'from bio_db', rel_ncbi = 197 WHERE code_ncbi = 'Hs'");
        closeWindows();

        ServerFrameConfig login = new ServerFrameConfig();
        List<JTextField> fields = all(login, JTextField.class);
        // A new login window fills its three fields from sparam.cfg.
        assertEquals(LOGIN + " " + PORT + " " + SERVER,
                fields.get(0).getText() + " " + fields.get(1).getText() + " " + fields.get(2).getText());
        // A wrong password reports the failure and leaves the login window open for another try.
        connect(login, "wrong");
        answer("Connection failed !", "OK");
        assertTrue(login.isShowing());

        connect(login, PASSWORD);
        ServerGUI gui = gui();
        assertEquals("from bio_db", cell(gui, "Hs", 8));
        assertEquals("197", cell(gui, "Hs", 4));

        // no species in bio_db: an empty table
        sql("DELETE FROM bio_db.available_species");
        // With every species row deleted, the table follows bio_db and shows zero rows.
        closeWindows();
        connect(new ServerFrameConfig(), PASSWORD);
        assertEquals(0, table(gui()).getRowCount());
    }

    @Test
    void firstUseWithAnExistingDatabaseRecreatesNothing() throws Exception {
        mainWindow();
        sql("UPDATE bio_db.available_species SET `desc` = 'kept' WHERE code_ncbi = 'Hs'");
        closeWindows();

        // First use is switched on again over an existing bio_db: the start must skip the user
        // window and keep the marked description and all 18 rows.
        settings(true);
        connect(new ServerFrameConfig(), PASSWORD);
        ServerGUI gui = gui();
        assertFalse(showing("Server User Window"));
        assertEquals("kept", cell(gui, "Hs", 8));
        assertEquals(List.of("18"), rows("SELECT COUNT(*) FROM bio_db.available_species"));
    }

    @Test
    void addDefaultUserRefusesDifferentPasswordsThenMakesAnAccountForAnyHost() throws Exception {
        Window user = userWindow();
        // Password and confirmation differ, so the add fails and no account exists afterwards.
        type(user, "bioadmin", "secret", "other");
        click(button(user, "Add"));
        answer("adding this user failed !", "OK");
        assertEquals(List.of(), rows("SELECT Host FROM mysql.user WHERE User = 'bioadmin'"));

        type(user, "bioadmin", "secret", "secret");
        click(button(user, "Add"));
        await("the user window to close", () -> !user.isShowing());
        // The account must be made for any host ('%') with all privileges and the grant option,
        // and it must be able to connect.
        assertEquals(List.of("%"), rows("SELECT Host FROM mysql.user WHERE User = 'bioadmin'"));
        String grants = rows("SHOW GRANTS FOR 'bioadmin'@'%'").toString();
        assertTrue(grants.contains("GRANT ALL PRIVILEGES ON *.* TO `bioadmin`@`%`") && grants.contains("WITH GRANT OPTION"), grants);
        try (Connection c = new ServerUniversalDB("bioadmin", "secret", "mysql", "bio_db", SERVER, PORT).connect()) {
            assertTrue(c.isValid(5));
        }
    }

    @Test
    void addDefaultUserLeavesAnExistingAccountAsItIs() throws Exception {
        // An account made beforehand with another password must stay as it was: the window still
        // closes, and only the first password is tried.
        sql("CREATE USER 'bioadmin'@'%' IDENTIFIED BY 'first'");
        Window user = userWindow();
        type(user, "bioadmin", "second", "second");
        click(button(user, "Add"));
        await("the user window to close", () -> !user.isShowing());

        assertEquals(List.of("%"), rows("SELECT Host FROM mysql.user WHERE User = 'bioadmin'"));
        try (Connection c = new ServerUniversalDB("bioadmin", "first", "mysql", "", SERVER, PORT).connect()) {
            assertTrue(c.isValid(5));
        }
    }

    /**
     * Switches first use on and logs in, which opens the user window; gui() also waits until the
     * main window shows.
     */
    private static Window userWindow() throws Exception {
        settings(true);
        connect(new ServerFrameConfig(), PASSWORD);
        Window user = window("Server User Window");
        gui();
        return user;
    }

    /**
     * The login is the first text field, and the password and its confirmation the first and
     * second password fields; all matches exact classes, so password fields are not counted among
     * the text fields.
     */
    private static void type(Window user, String login, String password, String confirm) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            all(user, JTextField.class).get(0).setText(login);
            all(user, JPasswordField.class).get(0).setText(password);
            all(user, JPasswordField.class).get(1).setText(confirm);
        });
    }
}
