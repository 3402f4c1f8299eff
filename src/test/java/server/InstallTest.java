/*
 * Drives the server's main window through its buttons and menus as a user would, then checks both
 * the status bar messages and what the work left in bio_db. Each test starts from a cleaned
 * server, and most build their starting state through mainWindow, whose SQL statements preset
 * releases or installed builds before the window is opened again. Clicks are queued on the Swing
 * event thread, so every check after a click first waits on a status message or a window rather
 * than reading state at once; those waits follow the order in which the program shows its
 * messages.
 */
package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static server.StandIns.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Check for updates, install, stop, reset species and reset database, against the FTP and MariaDB stand-ins. */
class InstallTest {
    /**
     * Presets the releases that an update check would find for Hs and Mm, so an install can run
     * without a check first; the numbers match what the check test expects the local FTP server to
     * offer.
     */
    static final String HS = "UPDATE bio_db.available_species SET rel_ncbi = 197, rel_tigr = 15 WHERE code_ncbi = 'Hs'";
    static final String MM = "UPDATE bio_db.available_species SET rel_ncbi = 160, rel_tigr = 12 WHERE code_ncbi = 'Mm'";
    /**
     * Lists installed species as code|ncbi|tigr; a species counts as installed once ins_ncbi
     * differs from -1, the value a fresh or reset database holds, as the reset test asserts.
     */
    static final String INSTALLED = "SELECT code_ncbi, ins_ncbi, ins_tigr FROM bio_db.available_species WHERE ins_ncbi <> -1 ORDER BY code_ncbi";

    /**
     * Runs before each test so windows, bio_db, the test account, sparam.cfg and downloaded files
     * from an earlier test cannot leak into this one.
     */
    @BeforeEach
    void cleanServer() throws Exception {
        clean();
    }

    @Test
    void checkForUpdatesShowsTheReleasesOfTheFtpServers() throws Exception {
        ServerGUI gui = mainWindow();
        // The button and the menu item start the same check; the second request is sent only after
        // the wait message shows, so the first check is surely running and the second must be
        // refused with the warning.
        click(button(gui, "Check for data updates"));
        status(gui, "Please wait while checking for new available releases...");
        click(menu(gui, "Check for data updates"));
        status(gui, "Warning : Already checking for new updates !");
        status(gui, "Checking for new available Releases Done !");

        // Column 4 holds the NCBI release found and column 7 the TIGR release; Rn has no TIGR
        // data, so its TIGR release stays 0.
        assertEquals("197 15 160 12 165 0", cell(gui, "Hs", 4) + " " + cell(gui, "Hs", 7) + " "
                + cell(gui, "Mm", 4) + " " + cell(gui, "Mm", 7) + " " + cell(gui, "Rn", 4) + " " + cell(gui, "Rn", 7));
        // The check must also write the releases into bio_db, not only into the table.
        assertEquals(List.of("Hs|197|15", "Mm|160|12", "Rn|165|0"), rows("SELECT code_ncbi, rel_ncbi, rel_tigr "
                + "FROM bio_db.available_species WHERE code_ncbi IN ('Hs', 'Mm', 'Rn') ORDER BY code_ncbi"));

        // a check that fails (a species field that is no number) is told, and a later check runs
        String[] hs = ((ServerParameters) field(gui, "sp")).AVAILABLE_SPECIES[row(gui, "Hs")];
        // The Hs entry of the window's parameters is changed in place, so the next check finds a
        // field it cannot read as a number and fails; putting back -1 then shows that a failed
        // check does not leave the check marked as running.
        hs[1] = "none";
        click(button(gui, "Check for data updates"));
        status(gui, "ERROR : Checking for new available releases failed !");
        hs[1] = "-1";
        click(button(gui, "Check for data updates"));
        status(gui, "Checking for new available Releases Done !");
    }

    @Test
    void installSelectedSpeciesFillsTheirTables() throws Exception {
        // Releases are preset in bio_db so the install needs no check before it.
        ServerGUI gui = mainWindow(HS, MM);
        select(gui, "Hs", "Mm");
        click(button(gui, "Install selected species"));
        status(gui, "Installation of selected species done !");

        // After the install, columns 3 and 6 show the installed NCBI and TIGR builds, each with a
        // Build# prefix.
        assertEquals("Build# 197 Build# 15 Build# 160 Build# 12", cell(gui, "Hs", 3) + " " + cell(gui, "Hs", 6) + " "
                + cell(gui, "Mm", 3) + " " + cell(gui, "Mm", 6));
        assertEquals(List.of("Hs|197|15", "Mm|160|12"), rows(INSTALLED));
        // Eight tables per species; the underscore is escaped because LIKE would otherwise take it
        // as any one character.
        assertEquals(List.of("hs_cc_dev_stage", "hs_cc_tissue", "hs_cc_title", "hs_clu_nb", "hs_est", "hs_go", "hs_lib", "hs_old"),
                rows("SHOW TABLES FROM bio_db LIKE 'hs\\_%'"));
        // UNION ALL keeps the two counts in the order written, Mm first: 2 libraries for Mm, then
        // 3 for Hs.
        assertEquals(List.of("2", "3"), rows("SELECT COUNT(*) FROM bio_db.mm_lib UNION ALL SELECT COUNT(*) FROM bio_db.hs_lib"));
        // Every file the installation downloaded must be gone from the working folder.
        assertEquals(List.of(), downloads());
    }

    @Test
    void installWithoutSelectionOrWithoutReleaseInstallsNothing() throws Exception {
        // Rn gets an NCBI release of 165 while its TIGR release stays 0.
        ServerGUI gui = mainWindow("UPDATE bio_db.available_species SET rel_ncbi = 165 WHERE code_ncbi = 'Rn'");
        click(button(gui, "Install selected species"));
        // No row is selected yet, so the install is refused with a warning.
        status(gui, "Warning : Please select at least one specie to install !");

        select(gui, "Rn");
        // With Rn selected the install still reports done, yet the expected state keeps Rn at NO,
        // with no installed row and no downloads left.
        click(menu(gui, "Install selected species"));
        status(gui, "Installation of selected species done !");
        assertEquals("NO", cell(gui, "Rn", 3));
        assertEquals(List.of(), rows(INSTALLED));
        assertEquals(List.of(), downloads());
    }

    @Test
    void stopCurrentInstallationStopsItAndCleansUp() throws Exception {
        // An Hs_est table made beforehand checks that a stopped installation leaves no hs_ table
        // at all, even one that existed before it began.
        ServerGUI gui = mainWindow(HS, "CREATE TABLE bio_db.Hs_est (code_est CHAR(10))");
        // Stopping with nothing running only reports an error.
        click(menu(gui, "Stop current installation"));
        status(gui, "ERROR : Search processus is not running ...");

        select(gui, "Hs");
        click(button(gui, "Install selected species"));
        status(gui, "Please wait while installing selected species...");
        // The stop is sent only after the wait message shows, so the installation is surely
        // running when the question is answered.
        click(menu(gui, "Stop current installation"));
        answer("Abort current installation ?", "Yes");
        await("the question to close", () -> !showing("Abort current installation ?"));
        Thread.sleep(8000); // longer than the whole installation: had it gone on, it would be done
        // None of the installation's results may remain: no installed row, no hs_ table, and Hs
        // still shown as NO.
        assertEquals(List.of(), rows(INSTALLED));
        assertEquals(List.of(), rows("SHOW TABLES FROM bio_db LIKE 'hs\\_%'"));
        assertEquals("NO", cell(gui, "Hs", 3));
    }

    @Test
    void resetSelectedSpeciesDataDropsTheirTables() throws Exception {
        // Hs and Mm are marked installed with their builds and given tables, so a reset of Hs
        // alone can be told apart from Mm, which must keep its row and its mm_lib table.
        ServerGUI gui = mainWindow(HS, MM,
                "UPDATE bio_db.available_species SET ins_ncbi = rel_ncbi, ins_tigr = rel_tigr WHERE code_ncbi IN ('Hs', 'Mm')",
                "CREATE TABLE bio_db.Hs_lib (code_lib INT)", "CREATE TABLE bio_db.Hs_go (code_go INT)",
                "CREATE TABLE bio_db.Mm_lib (code_lib INT)");
        // With no row selected the question still comes first, and only after OK does the warning
        // show.
        click(menu(gui, "Reset selected species data"));
        answer("Are you sure ?", "OK");
        status(gui, "Warning : Please select at least one specie to reset !");

        select(gui, "Hs");
        click(menu(gui, "Reset selected species data"));
        answer("Are you sure ?", "OK");
        status(gui, "Delete specie(s) data done !");
        assertEquals("NO NO Build# 160", cell(gui, "Hs", 3) + " " + cell(gui, "Hs", 6) + " " + cell(gui, "Mm", 3));
        assertEquals(List.of("Mm|160|12"), rows(INSTALLED));
        // REGEXP on the Tables_in_bio_db column matches both prefixes in one query; only mm_lib
        // may remain.
        assertEquals(List.of("mm_lib"), rows("SHOW TABLES FROM bio_db WHERE Tables_in_bio_db REGEXP '^(hs|mm)_'"));
    }

    @Test
    void resetDatabaseIsRefusedWhileInstallingThenEmptiesIt() throws Exception {
        ServerGUI gui = mainWindow(HS);
        select(gui, "Hs");
        click(button(gui, "Install selected species"));
        status(gui, "Please wait while installing selected species...");
        // Reset database sent while the install runs must be refused, and the installation then
        // completes undisturbed.
        click(menu(gui, "Reset database"));
        status(gui, "Can't reset DataBase while installing or updating specie(s)...");
        status(gui, "Installation of selected species done !");
        assertEquals(List.of("Hs|197|15"), rows(INSTALLED));

        click(menu(gui, "Reset database"));
        answer("Are you sure ?", "OK");
        status(gui, "Database reset done !");
        // After a reset only the four base tables remain and all 18 species are back to -1
        // installed and 0 released.
        assertEquals(List.of("available_species", "available_species_info", "client_ip", "go_functions"), rows("SHOW TABLES FROM bio_db"));
        assertEquals(List.of("18"), rows("SELECT COUNT(*) FROM bio_db.available_species "
                + "WHERE ins_ncbi = -1 AND rel_ncbi = 0 AND ins_tigr = -1 AND rel_tigr = 0"));
        // Two scalar subqueries give a single row: 0 GO functions and 18 species infos holding one
        // space, joined as 0|18.
        assertEquals(List.of("0|18"), rows("SELECT (SELECT COUNT(*) FROM bio_db.go_functions), (SELECT COUNT(*) FROM bio_db.available_species_info WHERE info = ' ')"));
        // The table shows Hs as not installed and with release 0 again.
        assertEquals("NO 0", cell(gui, "Hs", 3) + " " + cell(gui, "Hs", 4));

        // a later check and install stores the species' info again
        click(button(gui, "Check for data updates"));
        status(gui, "Checking for new available Releases Done !");
        select(gui, "Hs");
        click(button(gui, "Install selected species"));
        status(gui, "Installation of selected species done !");
        // SUBSTRING_INDEX keeps the info text up to its first line break, so only the heading line
        // is compared.
        assertEquals(List.of("UniGene Build #197 Homo sapiens"),
                rows("SELECT SUBSTRING_INDEX(info, '\\n', 1) FROM bio_db.available_species_info WHERE code_specie = 'Hs'"));
    }

    @Test
    void aNewerBuildOfAnInstalledSpeciesIsShownThenInstalled() throws Exception {
        // Hs starts at release 196, so after its install a check that finds 197 must mark it as an
        // update.
        ServerGUI gui = mainWindow("UPDATE bio_db.available_species SET rel_ncbi = 196, rel_tigr = 15 WHERE code_ncbi = 'Hs'");
        select(gui, "Hs");
        click(button(gui, "Install selected species"));
        status(gui, "Installation of selected species done !");
        assertEquals("Build# 196", cell(gui, "Hs", 3));

        click(button(gui, "Check for data updates"));
        status(gui, "Checking for new available Releases Done !");
        // Column 4 gains " - UPDATE!" when the release found is newer than the installed build in
        // column 3.
        assertEquals("Build# 196 197 - UPDATE!", cell(gui, "Hs", 3) + " " + cell(gui, "Hs", 4));

        select(gui, "Hs");
        click(button(gui, "Install selected species"));
        status(gui, "Installation of selected species done !");
        // Installing the newer build replaces the old one: a single Hs row now holds 197 and 15.
        assertEquals("Build# 197 197", cell(gui, "Hs", 3) + " " + cell(gui, "Hs", 4));
        assertEquals(List.of("Hs|197|15"), rows(INSTALLED));
    }
}
