package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static server.StandIns.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that the check and the installation rest on, through their threads against the stand-ins. */
class RulesTest {

    @BeforeEach
    void cleanServer() throws Exception {
        clean();
    }

    @Test
    void checksKeepTheNewestReleaseAndSkipTheDashedOnes() throws Exception {
        // These parameters come with no window, and the threads run on their own.
        ServerParameters sp = settings(false);
        String[][] species = sp.AVAILABLE_SPECIES; // Hs, Mm, Rn, ... Ame
        // Mm gets releases above the server's, and the check must keep them.
        species[1][2] = "999";
        species[1][5] = "99";
        species[3][6] = "Bos_taurus_gone"; // Bt: no such folder on the server
        ServerThreadNCBIcheck ncbi = new ServerThreadNCBIcheck(sp);
        ServerThreadTIGRcheck tigr = new ServerThreadTIGRcheck(sp);
        // Both checks run at once, and join waits for both to end.
        ncbi.start();
        tigr.start();
        ncbi.join();
        tigr.join();
        assertEquals("197 15", species[0][2] + " " + species[0][5]); // newer than 0; release_16-1 skipped
        assertEquals("999 99", species[1][2] + " " + species[1][5]); // older than the one known
        assertEquals("165 0", species[2][2] + " " + species[2][5]); // no TIGR data
        // Bt's folder is missing, so its release stays 0.
        assertEquals("0", species[3][2]);
        assertEquals("20", species[17][2]); // every other species folder entered and left
    }

    @Test
    void installationReadsEachFileIntoItsTables() throws Exception {
        ServerGUI gui = mainWindow();
        ServerParameters sp = (ServerParameters) field(gui, "sp");
        int hs = row(gui, "Hs"), mm = row(gui, "Mm");
        sp.AVAILABLE_SPECIES[hs][2] = "197";
        sp.AVAILABLE_SPECIES[hs][5] = "15";
        sp.AVAILABLE_SPECIES[mm][2] = "160";
        sp.AVAILABLE_SPECIES[mm][5] = "12";
        ServerRequestManager rm = (ServerRequestManager) field(gui, "rm");
        // run() is called on this thread, so the asserts below follow the end of the install.
        new ServerThreadInstall(sp, rm, new int[] {hs, mm}).run();

        // libraries, the last one of the file too, with the codes of their title, tissue and stage
        assertEquals(List.of("11|1|1|1", "12|2|2|2", "13|3|1|3"), rows("SELECT * FROM bio_db.hs_lib ORDER BY code_lib"));
        assertEquals(List.of("human brain library|1", "human liver library|2", "human brain library 2|3"),
                rows("SELECT * FROM bio_db.hs_cc_title ORDER BY code_title_cc"));
        assertEquals(List.of("brain|1|2", "liver|2|1"), rows("SELECT * FROM bio_db.hs_cc_tissue ORDER BY code_tissue_cc"));
        assertEquals(List.of("adult|1|1", "fetal|2|1", "-|3|1"), rows("SELECT * FROM bio_db.hs_cc_dev_stage ORDER BY code_dev_stage_cc"));
        // THC clusters of Hs, TC clusters of Mm: ESTs, GO terms, UniGene ids, old clusters
        assertEquals(List.of("AA000001|100001|11", "AA000002|100001|12", "AA000003|100002|13"),
                rows("SELECT * FROM bio_db.hs_est ORDER BY code_est"));
        // Columns 2 and 3 count ESTs and GO terms. For example, 100001 has 2 ESTs (AA000001,
        // AA000002) and 2 terms (5515, 8150).
        assertEquals(List.of("100001|2|2|1001", "100002|1|1|1002"), rows("SELECT * FROM bio_db.hs_clu_nb ORDER BY code_clu_list"));
        assertEquals(List.of("100001|5515|P12345", "100001|8150|P12345", "100002|5515|Q99999"),
                rows("SELECT * FROM bio_db.hs_go ORDER BY code_clu, code_go"));
        assertEquals(List.of("90001|100001", "90002|100001", "90003|100002"), rows("SELECT * FROM bio_db.hs_old ORDER BY old_code_clu"));
        assertEquals(List.of("BB000001|200001|21", "BB000002|200002|22"), rows("SELECT * FROM bio_db.mm_est ORDER BY code_est"));
        // (the GO term of the CD block before TC200002 counts for no cluster)
        assertEquals(List.of("200001|1|1|2001", "200002|1|0|2002"), rows("SELECT * FROM bio_db.mm_clu_nb ORDER BY code_clu_list"));
        assertEquals(List.of("150001|200001", "150002|200002"), rows("SELECT * FROM bio_db.mm_old ORDER BY old_code_clu"));
        // go_functions collects the terms of both species, one row per term and peptide.
        assertEquals(List.of("3677|DNA binding|F|P23456", "5515|protein binding|F|P12345", "5515|protein binding|F|Q99999",
                "5737|cytoplasm|C|R11111", "8150|biological_process|P|P12345"), rows("SELECT * FROM bio_db.go_functions ORDER BY code_go_cc, gopep_cc"));
        assertEquals(List.of("Hs|UniGene Build #197 Homo sapiens"),
                rows("SELECT code_specie, SUBSTRING_INDEX(info, '\\n', 1) FROM bio_db.available_species_info WHERE code_specie = 'Hs'"));
        assertEquals(List.of("Hs|197|15", "Mm|160|12"), rows(InstallTest.INSTALLED));
        assertEquals(List.of(), downloads());

        // a newer build whose folder is missing (a library file left by a stopped installation): the installed one stays
        Files.copy(Path.of("../../stubs/ftp/repository/UniGene/Homo_sapiens/Hs.lib.info.gz"), Path.of("Hs.lib.info.gz"));
        // This folder is missing on the server, so the install fails. Build 197 stays, and hs_old
        // keeps its 3 rows.
        sp.URL_NCBI_LIB = "/repository/Gone/";
        sp.AVAILABLE_SPECIES[hs][2] = "198";
        new ServerThreadInstall(sp, rm, new int[] {hs}).run();
        assertEquals(List.of("Hs|197|15", "Mm|160|12"), rows(InstallTest.INSTALLED));
        assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM bio_db.hs_old"));

        // several tables of a species truncated at once
        rm.truncateTables("hs", new String[] {"go", "old"});
        assertEquals(List.of("0", "0"), rows("SELECT COUNT(*) FROM bio_db.hs_go UNION ALL SELECT COUNT(*) FROM bio_db.hs_old"));
    }

    @Test
    void ftpConnectionTellsWhatIsMissing() throws Exception {
        ServerFtpConnection ftp = new ServerFtpConnection(false, 0);
        ftp.connect("localhost");
        assertTrue(ftp.login("anonymous", "guest@mail.example"));
        // A missing folder gives false. The doubled slash is accepted.
        assertFalse(ftp.changeDirectory("/pub/data/tgi/Nowhere//"));
        assertTrue(ftp.changeDirectory("/pub/data/tgi/Homo_sapiens//"));
        // A file the server doesn't have gives size -1, a false download and no local file.
        assertEquals(-1, ftp.getFileSize("HGI.release_99.zip"));
        assertFalse(ftp.downloadFile("HGI.release_99.zip", "HGI.release_99.zip"));
        assertFalse(new File("HGI.release_99.zip").exists());
        ftp.logout(); // the server closes the connection: a download fails and leaves no file
        // After logout retrieveFile throws, and the local file is still removed.
        assertThrows(IOException.class, () -> ftp.downloadFile("HGI.release_15.zip", "HGI.release_15.zip"));
        assertFalse(new File("HGI.release_15.zip").exists());
        ftp.disconnect();
    }
}
