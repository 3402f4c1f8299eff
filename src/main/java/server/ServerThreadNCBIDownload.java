/*
 * Downloads the NCBI library files for one row of sp.AVAILABLE_SPECIES over anonymous FTP on its
 * own thread. It then gunzips NCBI_FILES[2] into NCBI_FILES[3], the file that ServerThreadInstall
 * parses. Any failure clears downStatus, which callers read through getDownloadSuccess after join.
 */
package server;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

public class ServerThreadNCBIDownload extends Thread {

	// DATA
	private int selectedRow;
	private ServerParameters sp;
	/**
	 * Starts true and is only ever cleared, by a failed step or by PrintException.
	 */
	private boolean downStatus = true;
	
	public ServerThreadNCBIDownload(ServerParameters sp, int select) {
		
		this.sp = sp;
		selectedRow = select;
	}
	
	public void run() {
		
		// *** NCBI Download
		// *****************
		downloadNCBI_LIB(sp.AVAILABLE_SPECIES[selectedRow][0], sp.AVAILABLE_SPECIES[selectedRow][6]);
	
		// GUNZIP (NCBI LIB)
		decompressGZIP(sp.AVAILABLE_SPECIES[selectedRow][0],
				sp.AVAILABLE_SPECIES[selectedRow][0] + sp.NCBI_FILES[2]);		
	}

	private void downloadNCBI_LIB(String specieCode, String specieDirectory) {

		ServerFtpConnection ftp = new ServerFtpConnection(sp.PRINT_DEBUG_INFO, 0);
		
		try {
			
			ftp.connect(sp.URL_NCBI);
			
			int i;
			String filesToDownload;
			
			if (ftp.login("anonymous", "anonymous@mail.example")) {
			
				if (ftp.changeDirectory(sp.URL_NCBI_LIB + "/" + specieDirectory)) {
			
					// The last NCBI_FILES entry is skipped because decompressGZIP creates it
					// locally.
					for (i = 0; i < sp.NCBI_FILES.length - 1; i++) {
						
						filesToDownload = specieCode + sp.NCBI_FILES[i];
						// The half-second pauses before and after each transfer space out the FTP
						// requests.
						Thread.sleep(500);
						
						// DOWNLOAD THEM
						if (!ftp.downloadFile(filesToDownload, filesToDownload)) {
							downStatus = false;
							if (sp.PRINT_DEBUG_INFO) System.out.println("ERROR : WHILE DOWNLOADING " + filesToDownload);
						}
						
						Thread.sleep(500);
					}
				} else {
					downStatus = false;
					if (sp.PRINT_DEBUG_INFO) System.out.println("ERROR : Library Folder doesn't exist anymore !");
				}

				ftp.logout();
				ftp.disconnect();
				
			} else {
				downStatus = false;
				if (sp.PRINT_DEBUG_INFO) System.out.println("ERROR : Impossible to Connect to " + sp.URL_NCBI + " !");
			}
			
			ftp.disconnect();
		
		} catch (Exception e) {	PrintException(e); try { ftp.disconnect(); } catch (Exception ex) {} }
	}

	private void decompressGZIP(String specieCode, String fileName) {
		
		// Try-with-resources closes both streams. A missing or corrupt archive goes to
		// PrintException, which marks the download as failed.
		try (GZIPInputStream zis = new GZIPInputStream(new FileInputStream(fileName));
		
		    FileOutputStream fos = new FileOutputStream(specieCode + sp.NCBI_FILES[3])) {
		    
		    int read = -1;
		    byte[] tampon = new byte[4096]; 
		    do {
		        // The loop ends when read returns -1 at the end of the stream.
		        read = zis.read(tampon); if (read > 0) fos.write(tampon, 0, read);
		    } while (read > 0);
		    
		    fos.flush();
		    
		} catch (Exception e) {	PrintException(e); }
	}
	
	public boolean getDownloadSuccess() { return downStatus; }
	
	private void PrintException(Exception e) {
		
		if (sp.PRINT_DEBUG_INFO) {
			System.out.println("** ERROR THREAD NCBI DOWNLOAD Exception :");
			System.out.println("*  Message: " + e.getMessage());
		}
		downStatus = false;		
	}
	
}
