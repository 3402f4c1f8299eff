package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This Thread checks the NCBI FTP server for newer build numbers of the available species.
 * A build value is simply updated to a new one if a newer one has been detected.<br>
 * <br>
 * This class doesn't need specific data. However, it modifies the species array held by the given parameters !
 */
public class ServerThreadNCBIcheck extends Thread {
	/**
	 * Shared by every species in run(); each call updates the build numbers in
	 * sp.AVAILABLE_SPECIES in place.
	 */
	private ServerParameters sp;
	/**
	 * Holds the text of the last info file read and is overwritten for each species.
	 */
	private String specieInfo = "";
	
	/**
	 * Initialize parameters with specific data (those will be modified)
	 * @param sp Parameters loaded at program startup
	 */
	public ServerThreadNCBIcheck(ServerParameters sp) {
		this.sp = sp;
	}
	
	/**
	 * Thread execution
	 */
	public void run() {
		StringBuffer buffer;
		int testBuild;
		
		ServerFtpConnection ftp = new ServerFtpConnection(sp.PRINT_DEBUG_INFO, 0);
		try {		
			ftp.connect(sp.URL_NCBI);
			if (ftp.login("anonymous", "guest@mail.example")) {
				Thread.sleep(500);
				if (ftp.changeDirectory(sp.URL_NCBI_LIB)) {
					Thread.sleep(500);
					for (int i = 0; i < sp.AVAILABLE_SPECIES.length; i++) {
						// When the species folder cannot be entered, the "../" step below is
						// skipped too, so the working directory stays the library for the next
						// species.
						if (!ftp.changeDirectory(sp.AVAILABLE_SPECIES[i][6])) continue; // no folder: stay in the library
						buffer = new StringBuffer().append(sp.AVAILABLE_SPECIES[i][0]).append(sp.NCBI_FILES[0]);
						String fileToDownload = buffer.toString();
						// Files over 100000 bytes are reported and never downloaded; only smaller
						// info files are parsed.
						if (ftp.getFileSize(fileToDownload) > 100000) {
							// ATTENTION : gaffe aux mauvais transfert de données..
							System.out.println("ERROR : BAD FILE DETECTED : "+fileToDownload);
						} else {
							if (ftp.downloadFile(fileToDownload, fileToDownload)) {
								// Comparer l'info avec celle stockée dans le tableau
								testBuild = this.getNCBIBuildNumber(sp.AVAILABLE_SPECIES[i][0], fileToDownload);
								// Column 2 must parse as an integer, or the exception ends the
								// whole check. A parse failure in getNCBIBuildNumber gives 0,
								// which never replaces a stored build of 0 or more.
								if (Integer.parseInt(sp.AVAILABLE_SPECIES[i][2]) < testBuild) {
									// Le build est plus récent, remplacer le nombre par c'elui ci
									sp.AVAILABLE_SPECIES[i][2] = ""+testBuild;
								}
								// The local copy is removed only after a successful download.
								File del = new File (fileToDownload);
								del.delete();
							} else if (sp.PRINT_DEBUG_INFO) {
								System.out.println("ERROR : WHILE DOWNLOADING "+fileToDownload);
							}
						}
						Thread.sleep(500);
						// Returns to the library so the next relative folder change starts from
						// there.
						ftp.changeDirectory("../");
					}
				} else {
					if (sp.PRINT_DEBUG_INFO) System.out.println("ERROR : NCBI Library doesn't exist anymore!");
				}
			
				// Fin de la procédure
				ftp.logout();
				ftp.disconnect();
			} else {
				if (sp.PRINT_DEBUG_INFO) System.out.println("ERROR : Impossible to log in "+sp.URL_NCBI+"!");
			}
			// Reached whether or not the login succeeded.
			ftp.disconnect();
		} catch (Exception e) {
			this.PrintException(e);
			try { ftp.disconnect(); } catch (Exception ex) {}
		}
	}

	/**
	 * Try to find the build number of an NCBI release, by reading the downloaded info file.
	 * @param code Code of the specie we want to test the build number
	 * @param infoNCBIFileName Local file name of the info file
	 * @return Build number detected (0 on error)
	 */
	private int getNCBIBuildNumber(String code, String infoNCBIFileName) {
		try {
			FileInputStream in = new FileInputStream(infoNCBIFileName);
			specieInfo = this.transferData(in);
			in.close();
			// The build is read from fixed characters 15 to 17 and trimmed; for example " 37"
			// there gives 37. A file shorter than 18 characters throws, and 0 is returned.
			return Integer.parseInt(specieInfo.substring(15, 18).trim());
		} catch (Exception e) {
			this.PrintException(e);
			return 0;
		}
	}
	
	/**
	 * Read the whole file.
	 * @param in Input stream to read
	 * @return String representing the whole file
	 * @throws IOException
	 */
	private String transferData(FileInputStream in) throws IOException {
		String ret = "";
		int amount;
		byte[] b = new byte[4096];
		
		// Appends chunks of up to 4096 bytes until read returns -1 at end of file.
		while ( (amount = in.read(b)) > 0) {
			ret += new String(b, 0, amount);
		}
		return ret;
	}
	
	/**
	 * Get the current (modified) available NCBI releases.
	 * @return Currently saved releases.
	 */
	public String[] getUpdatedAvailableReleases() {
		return sp.getNCBIAvailableReleases();
	}
	
	/**
	 * Just print the exception
	 * @param e Exception to print
	 */
	private void PrintException(Exception e) {
		if (sp.PRINT_DEBUG_INFO) {
			System.out.println("** ERROR THREAD NCBI Exception :");
			System.out.println("*  Message: "+e.getMessage());
		}
	}
}
