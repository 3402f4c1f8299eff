package server;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This Thread downloads the TIGR/TGI ZIP archive from the FTP server and extracts the needed files.
 */
public class ServerThreadTIGRDownload extends Thread {
	private int selectedRow;
	private ServerParameters sp;
	/**
	 * Starts true and is only ever cleared. A failed login, folder change, download or any
	 * exception in either phase leaves it false.
	 */
	private boolean downStatus = true;
	
	/**
	 * Initialize parameters with specific data (those will be modified)
	 * @param sp Parameters loaded at program startup
	 * @param select Row we want to download
	 */
	public ServerThreadTIGRDownload(ServerParameters sp, int select) {
		this.sp = sp;
		this.selectedRow = select;
	}
	
	/**
	 * Thread execution
	 */
	public void run() {
		// Column 3 is the species code, column 6 the server folder and column 5 the release.
		this.downloadTIGR_TGI(sp.AVAILABLE_SPECIES[selectedRow][3], sp.AVAILABLE_SPECIES[selectedRow][6], sp.AVAILABLE_SPECIES[selectedRow][5]);
		// Rebuilds the same name the download saved (code + TIGR_FILES[0] + release + ".zip"). It
		// runs even after a failed download; opening the missing file then throws and sets
		// downStatus to false.
		this.decompressZIP(sp.AVAILABLE_SPECIES[selectedRow][3], sp.AVAILABLE_SPECIES[selectedRow][3]+sp.TIGR_FILES[0]+sp.AVAILABLE_SPECIES[selectedRow][5]+".zip");
	}

	/**
	 * Actually download the ZIP archive file.
	 * @param specieCode Code of the specie we want to download
	 * @param path Path on the FTP server to the file to download
	 * @param release Build number identifying the file to download
	 */
	private void downloadTIGR_TGI(String specieCode, String path, String release) {
		StringBuffer buffer;
		
		ServerFtpConnection ftp = new ServerFtpConnection(sp.PRINT_DEBUG_INFO, 0);
		try {
			ftp.connect(sp.URL_TIGR);
			if (ftp.login("anonymous", "guest@mail.example")) {
				Thread.sleep(500);
								
				// The folder is reached by one path joined from URL_TIGR_TGI and the species
				// folder, not by relative steps.
				if (ftp.changeDirectory(sp.URL_TIGR_TGI+path+"//")) {
					buffer = new StringBuffer().append(specieCode).append(sp.TIGR_FILES[0]).append(release).append(".zip");
					String fileToDownload = buffer.toString();
					if (!ftp.downloadFile(fileToDownload, fileToDownload)) {
						this.downStatus = false;
						if (sp.PRINT_DEBUG_INFO) System.out.println("ERROR : WHILE DOWNLOADING "+fileToDownload);
					}
				} else {
					this.downStatus = false;
					if (sp.PRINT_DEBUG_INFO) System.out.println("ERROR : TGI Folder doesn't exist !");
				}
				
				// Fin de la procédure
				ftp.logout();
				ftp.disconnect();
			} else {
				this.downStatus = false;
				if (sp.PRINT_DEBUG_INFO) System.out.println("ERROR : Impossible to connect to "+sp.URL_TIGR+"!");
			}
			ftp.disconnect();
		} catch (Exception e) {
			this.PrintException(e);
			try { ftp.disconnect(); } catch (Exception ex) {}
		}
	}
	
	/**
	 * Decode the ZIP archive file.
	 * @param specieCodeTIGR Code of the specie we want to download
	 * @param fileName Local file name of the ZIP archive
	 */
	private void decompressZIP(String specieCodeTIGR, String fileName) {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(fileName))) {
			ZipEntry ze = zis.getNextEntry();
            
			while (ze != null) {
				String n = ze.getName();
				// Entries are matched by name prefix and saved under the prefix alone. Entries
				// matching none of TIGR_FILES[1..3] are skipped.
				if (n.startsWith(specieCodeTIGR+sp.TIGR_FILES[1])) {
					this.extractFromZIP(specieCodeTIGR+sp.TIGR_FILES[1], zis);
				} else if (n.startsWith(specieCodeTIGR+sp.TIGR_FILES[2])) {
					this.extractFromZIP(specieCodeTIGR+sp.TIGR_FILES[2], zis);
				} else if (n.startsWith(specieCodeTIGR+sp.TIGR_FILES[3])) {
					this.extractFromZIP(specieCodeTIGR+sp.TIGR_FILES[3], zis);
				}
			ze = zis.getNextEntry();
			}
        } catch (Exception e) {
            this.PrintException(e);
        }
	}

	/**
	 * Extract necessary files from a ZIP entry and save it to local file.
	 * @param fileName Local file name of the extracted entry
	 * @param zip ZIP input containing the file to extract
	 * @throws Exception
	 */
	private void extractFromZIP(String fileName, ZipInputStream zip) throws Exception {
		int read = -1;
		byte[] buffer = new byte[4096];
		// Reads the current entry until read returns -1 at its end. The ZipInputStream stays open
		// for the next entry.
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
            
			do {
				read = zip.read(buffer);
				if (read > 0) fos.write(buffer, 0, read);
			} while (read > 0);
			fos.flush();
		}
	}
	
	/**
	 * Tell the main program if the file was sucessfully downloaded.
	 * @return TRUE if the file was downloaded without any error
	 */
	public boolean getDownloadSuccess() {
		return this.downStatus;
	}
	
	/**
	 * Just print the exception
	 * @param e Exception to print
	 */
	private void PrintException(Exception e) {
		if (sp.PRINT_DEBUG_INFO) {
			System.out.println("** ERROR THREAD TIGR DOWNLOAD Exception :");
			System.out.println("*  Message: "+e.getMessage());
		}
		// Any exception, including one during extraction, marks the download as failed.
		this.downStatus = false;
	}
}
