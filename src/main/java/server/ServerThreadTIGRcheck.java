package server;

import java.util.StringTokenizer;

/**
 * This Thread checks the TIGR FTP server for newer release numbers of the available species.
 * A release value is simply updated to a new one if a newer one has been detected.<br>
 * <br>
 * This class doesn't need specific data. However, it modifies the species array held by the given parameters !
 */
public class ServerThreadTIGRcheck extends Thread {
	private ServerParameters sp;
	
	/**
	 * Initialize parameters with specific data (those will be modified)
	 * @param sp Parameters loaded at program startup
	 */
	public ServerThreadTIGRcheck(ServerParameters sp) {
		this.sp = sp;
	}
	
	/**
	 * Thread execution
	 */
	public void run() {
		int availableNumber;
		String number;
		
		ServerFtpConnection ftp = new ServerFtpConnection(sp.PRINT_DEBUG_INFO, 0);
		try {		
			ftp.connect(sp.URL_TIGR);
			if (ftp.login("anonymous", "guest@mail.example")) {
				for (int i = 0; i < sp.AVAILABLE_SPECIES.length; i++) {
					Thread.sleep(500);
					// Each folder path is joined from URL_TIGR_TGI, so there is no return to a
					// parent folder between species.
					if (ftp.changeDirectory(sp.URL_TIGR_TGI+sp.AVAILABLE_SPECIES[i][6]+"//")) {				
						String fileNames = ftp.listFiles();
						// The listing is split on newlines, and each file name is tested on its
						// own.
						StringTokenizer st = new StringTokenizer(fileNames,"\n");
						while (st.hasMoreTokens()) {
							String fileName = st.nextToken();
							number = this.getTIGRBuildNumber(fileName, sp.AVAILABLE_SPECIES[i][3]);
							if (!number.equals("ERR")) {
								availableNumber = Integer.parseInt(number);
								// Keeps the largest release seen. Several matching files in one
								// folder raise the value step by step.
								if (Integer.parseInt(sp.AVAILABLE_SPECIES[i][5]) < availableNumber) {
									// Le build est plus récent que celui enregistré, nous remplaçons
									sp.AVAILABLE_SPECIES[i][5] = ""+availableNumber;
								}
							}
						}
					} else if (sp.PRINT_DEBUG_INFO) {
						System.out.println("ERROR : TIGR TGI doesn't exist anymore!");
					}
				}
				// Fin de la procédure
				ftp.logout();
				ftp.disconnect();
			} else if (sp.PRINT_DEBUG_INFO) {
				System.out.println("ERROR : Impossible to log in "+sp.URL_TIGR+"!");
			}
			ftp.disconnect();
		} catch (Exception e) {
			this.PrintException(e);
			try { ftp.disconnect(); } catch (Exception ex) {}
		}
	}
	
	/**
	 * Try to find the build number of a TIGR release.
	 * @param fileName Name of the file detected on the TIGR server
	 * @param specieCodeTIGR Code of the specie we want to test the build number
	 * @return Build number found in the file name, or "ERR" if the file doesn't match
	 */
	private String getTIGRBuildNumber(String fileName, String specieCodeTIGR) {
		StringBuffer buffer;
		int pos1;
		int pos2;
		String number;
		
		buffer = new StringBuffer().append(specieCodeTIGR).append(sp.TIGR_FILES[0]);
		if (fileName.startsWith(buffer.toString())) {
			// The middle part lies between the prefix and the last 4 characters (such as ".zip").
			// With a 5-character prefix and a 12-character name, characters 5 to 7 are taken. A
			// name shorter than prefix + 4 throws, and the exception ends the check in run().
			pos1 = specieCodeTIGR.length()+sp.TIGR_FILES[0].length();
			pos2 = fileName.length()-4;
			
			number = fileName.substring(pos1, pos2);
			// && binds before ||. Only an all-digit middle part is returned, e.g. "12" from prefix
			// + "12" + ".zip".
			if (number.length() >= 3 && number.charAt(number.length()-2) == '-' || !number.matches("[0-9]+")) {
				// Pas le bon fichier, on oublie
				return "ERR";	
			} else {
				return number;
			}
		} else {
			return "ERR";
		}
	}
	
	/**
	 * Get the current (modified) available TIGR releases.
	 * @return Currently saved releases.
	 */
	public String[] getUpdatedAvailableReleases() {
		return sp.getTIGRAvailableReleases();
	}
	
	/**
	 * Just print the exception
	 * @param e Exception to print
	 */
	private void PrintException(Exception e) {
		if (sp.PRINT_DEBUG_INFO) {
			System.out.println("** ERROR THREAD TIGR Exception :");
			System.out.println("*  Message: "+e.getMessage());
		}
	}
}
