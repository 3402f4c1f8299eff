/*
 * Installs the species rows listed in rows on a background thread, using the table
 * sp.AVAILABLE_SPECIES. A row is installed when nothing is recorded as installed (-1 in column 1
 * or 4) or when a release number (column 2 or 5) is higher than the installed one. For each such
 * row it starts the NCBI and TIGR download threads, waits for both, and then parses the downloaded
 * files into database tables through srm. The parse steps run in a fixed order: LIB, CLU, EST and
 * OLD under one table lock, then GO and the info text under their own locks. A step runs only if
 * every earlier one succeeded, and callers poll isDone().
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ServerThreadInstall extends Thread {

	private ServerParameters sp;
	private ServerRequestManager srm;
	
	/**
	 * Replaced by new threads on every installation call, so they only refer to the row being
	 * installed at the time.
	 */
	private ServerThreadNCBIDownload stdNCBI;
	private ServerThreadTIGRDownload stdTIGR;
	
	/**
	 * Indexes into sp.AVAILABLE_SPECIES, processed in array order.
	 */
	private int[] rows;
	
	// TRUE once run() has ended without being stopped
	private boolean done = false;
	
	public ServerThreadInstall(ServerParameters sp, ServerRequestManager srm, int[] rows) {

		this.sp = sp;
		this.srm = srm;
		this.rows = rows;
	}
	
	public void run() {
		
		boolean success = false;
		int i = 0, row, relNCBI, insNCBI, relTIGR, insTIGR;
		
		try {
		
			for (i = 0; i < rows.length; i++) {
				
				row = rows[i];
				
				// A release value of "0" in either column skips the row, even when nothing is
				// installed yet.
				if ((sp.AVAILABLE_SPECIES[row][2].equals("0")) || (sp.AVAILABLE_SPECIES[row][5].equals("0")))
					continue;
					
				// -1 as an installed number forces the install without the numeric comparison
				// below.
				if (sp.AVAILABLE_SPECIES[row][1].equals("-1") || sp.AVAILABLE_SPECIES[row][4].equals("-1"))
					success = installation(row);
				else {
					
					// Example: release 12 against installed 11 in the NCBI columns triggers an
					// install, while equal numbers in both column pairs skip the row. A
					// non-numeric value throws, and the catch below abandons all remaining rows.
					relNCBI = Integer.parseInt(sp.AVAILABLE_SPECIES[row][2]);
					insNCBI = Integer.parseInt(sp.AVAILABLE_SPECIES[row][1]);
					relTIGR = Integer.parseInt(sp.AVAILABLE_SPECIES[row][5]);
					insTIGR = Integer.parseInt(sp.AVAILABLE_SPECIES[row][4]);
					
					if (relNCBI > insNCBI || relTIGR > insTIGR)
						success = installation(row);
				}
				
			}
		
		} catch (Exception e) { PrintException(e); }
		// Reached both after a normal end and after an exception, so isDone() does not tell the
		// two apart.
		done = true;
	}
	
	public boolean isDone() { return done; }
		
	// This method creates threads to download all the files required (LIB, CLU, EST, OLD, GO)
	// Later, a Zip decompression is called and the data are installed into the database,
	// after this, all these temporary files are deleted.
	private boolean installation(int row) throws Exception {
		
		boolean success = false;
		
		// *** NCBI Download
		// ******************
		stdNCBI = new ServerThreadNCBIDownload(sp, row); stdNCBI.start();
		// Both downloads run concurrently. Each flag is read only after its thread has been
		// joined, so the value it reports is final.
		stdTIGR = new ServerThreadTIGRDownload(sp, row); stdTIGR.start();
		
		stdNCBI.join();
		if (stdNCBI.getDownloadSuccess()) success = true;
		else success = false;
		
		stdTIGR.join();
		// Success requires both downloads. Parsing is skipped entirely otherwise, and in that case
		// the downloaded files are not deleted here.
		if (success && stdTIGR.getDownloadSuccess()) success = true;
		else success = false;
		
		// ******************
		
		if (success)
			success = specieInstall(sp.AVAILABLE_SPECIES[row][0], sp.AVAILABLE_SPECIES[row][2], sp.AVAILABLE_SPECIES[row][3],
					sp.AVAILABLE_SPECIES[row][5], sp.AVAILABLE_SPECIES[row][6]);
	
		// Records the release numbers from columns 2 and 5 as installed, so the comparison in
		// run() skips this row next time.
		if (success)
			srm.update_AVAILABLE_SPECIES(sp.AVAILABLE_SPECIES[row][0],
					Integer.parseInt(sp.AVAILABLE_SPECIES[row][2]), Integer.parseInt(sp.AVAILABLE_SPECIES[row][5]));
		
		return success;
	}
	
	private boolean specieInstall(String specieCodeNCBI, String releaseNbNCBI, String specieCodeTIGR,
			String releaseNbTIGR, String specieName) {
		
		boolean success = false;
		String[] tablesToLock;		
		int i = 0;
		
		// ***** INSTALL
		// **************************************************
		srm.createDefaultSpecieTables(specieCodeNCBI);		
		tablesToLock = new String[] { "lib", "cc_tissue", "cc_dev_stage", "cc_title",
				"clu_nb", "old", "est", "go" };		
		srm.lockTables(specieCodeNCBI, tablesToLock);
		
		ServerTimer.resetTime();
		// Reads NCBI_FILES[3], the file that ServerThreadNCBIDownload writes by gunzipping
		// NCBI_FILES[2].
		success = installLIB(specieCodeNCBI, specieCodeNCBI + sp.NCBI_FILES[3]);		
		PrintTimeInfo("installLIB             :: " + ServerTimer.stopTime() + " sec");
		
		ServerTimer.resetTime();
		// Once a step fails, the later steps are skipped but their timing lines are still printed.
		if (success) success =
				installCLU(specieCodeNCBI, specieCodeTIGR + sp.TIGR_FILES[1]);		
		PrintTimeInfo("installCLU             :: " + ServerTimer.stopTime() + " sec");
		
		ServerTimer.resetTime();
		if (success) success =
				installEST(specieCodeNCBI, specieCodeNCBI + sp.NCBI_FILES[1]);		
		PrintTimeInfo("installEST             :: " + ServerTimer.stopTime() + " sec");
		
		ServerTimer.resetTime();
		if (success) success =
				installOLD(specieCodeNCBI, specieCodeTIGR + sp.TIGR_FILES[3]);		
		PrintTimeInfo("installOLD             :: " + ServerTimer.stopTime() + " sec");
		
		// Released before the next lock, because GO and the info step each lock a different set of
		// tables.
		srm.unlockTables();
	
		ServerTimer.resetTime();
		
		// The GO step needs this species' go and clu_nb tables plus the shared go_functions table.
		String[] toLockGO = new String[] { specieCodeNCBI + "_go", specieCodeNCBI + "_clu_nb", "go_functions" };		
		srm.lockTables(toLockGO);
		
		if (success) success = installGO(specieCodeNCBI, specieCodeTIGR + sp.TIGR_FILES[2]);
		
		PrintTimeInfo("installGO              :: " + ServerTimer.stopTime() + " sec");
		
		srm.unlockTables();
		
		ServerTimer.resetTime();
		
		srm.lockTable("available_species_info");
		
		if (success) success = installInfo(specieCodeNCBI, specieCodeNCBI + sp.NCBI_FILES[0]);
		
		PrintTimeInfo("installInfo            :: " + ServerTimer.stopTime() + " sec");
		
		srm.unlockTables();
		
		// **************************************************
		// ***** DELETE
		// **************************************************

		try {
			
			// Runs whether or not parsing succeeded. File.delete returns false rather than
			// throwing when a file is absent.
			for (i = 0; i < sp.NCBI_FILES.length; i++) {
				
				File del = new File(specieCodeNCBI + sp.NCBI_FILES[i]);
				del.delete();
				
			}
			
			for (i = 0; i < sp.TIGR_FILES.length; i++) {
				
				File del;
				
				// TIGR_FILES[0] is deleted under a name extended with the TIGR release number and
				// ".zip". The other entries are deleted under their plain names.
				if (i == 0)
					del = new File(specieCodeTIGR + sp.TIGR_FILES[i] + releaseNbTIGR + ".zip");						
				else
					del = new File(specieCodeTIGR + sp.TIGR_FILES[i]);
					
				del.delete();
				
			}
						
		} catch (Exception e) { PrintException(e); }
		
		return success;
	}
	
	/**
	 * Reads until read() returns 0 or -1, decoding each chunk with the platform default charset
	 * and appending it to the result.
	 */
	private String transferData(FileInputStream in) throws IOException {
		
		String ret = "";
		int amount;
		byte[] buf = new byte[65536];
		
		while ((amount = in.read(buf)) > 0)
			ret += new String(buf, 0, amount);
		
		return ret;
	}
	
	/**
	 * Stores the whole text of NCBI_FILES[0] as a single record for the species. Any failure
	 * returns false.
	 */
	private boolean installInfo(String specieCode, String infoNCBIFileName) {
		
		try {
			
			FileInputStream in = new FileInputStream(infoNCBIFileName);
			String info = transferData(in);		
			in.close();
			
			srm.prepareRequestInformations();
			srm.addTo_AVAILABLE_SPECIES_INFO(specieCode, info);	
			
			return true;
			
		} catch (Exception e) { PrintException(e); return false; }
	}
	
	/**
	 * Whitespace-separated tokens: a token starting with pref sets the current cluster and resets
	 * its count, and each "GB|" token adds that EST to the current cluster. Example: "TC1234
	 * GB|AA1 GB|AA2" gives cluster 1234, two EST rows and nbEST 2.
	 */
	private boolean installCLU(String specieCodeNCBI, String fileName) {
		
		try {

			String line, tmp, estID, clusterID = "", pref = "TC";
			int cnt = 0, cluID = 0;
			
			// Species codes starting with "Hs" use the "THC" cluster prefix; all others use "TC".
			if (specieCodeNCBI.startsWith("Hs")) pref = "THC";
			
			srm.prepareRequestInsertInit(specieCodeNCBI, "CLU");
			
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			while ((line = br.readLine()) != null) {
				
				StringTokenizer st = new StringTokenizer(line, " \t");
				while (st.hasMoreTokens()) {
								
					tmp = st.nextToken();
					
					if (tmp.startsWith("GB|")) {
						
						estID = tmp.substring(3); srm.addTo_EST_Table(estID, cluID);
						cnt++;
						
					} else if (tmp.startsWith(pref)) {
						
						clusterID = tmp.substring(pref.length());
						cluID = Integer.parseInt(clusterID);
						cnt = 0;
					}
				}
				
				// cnt is not reset per line, so a cluster whose ESTs continue on later lines has
				// its running total written again after each of those lines.
				if (cnt > 0) srm.addTo_CLU_NB_Table_nbEST(specieCodeNCBI, cluID, cnt);
			}
			
			br.close();
			
		} catch (FileNotFoundException e) { PrintException(e); return false; }
		
		catch (Exception e) { PrintException(e); return false; }
		
		return true;
	}
	
	/**
	 * Each line is read as groups of up to three tokens: EST id, cluster number and library
	 * number, where "-" means none. Example: "AA1 1234 56" links AA1 to cluster 1234 and to
	 * library 56.
	 */
	private boolean installEST(String specieCodeNCBI, String fileName) {
		
		try {
			
			String idgb, tmp, line;
			
			srm.prepareRequestInsertInit(specieCodeNCBI, "EST");
			
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			while ((line = br.readLine()) != null) {
				
				idgb = "";
				
				StringTokenizer st = new StringTokenizer(line, " \t");
				while (st.hasMoreTokens()) {
					
					idgb = st.nextToken();
					
					if (st.hasMoreTokens()) {
						tmp = st.nextToken();
						if (!tmp.equals("-")) 
							srm.addTo_CLU_NB_Table_Unigene(specieCodeNCBI, idgb, Integer.parseInt(tmp)); 
					}
					
					if (st.hasMoreTokens()) {
						tmp = st.nextToken();
						if (!tmp.equals("-")) 
							srm.addTo_EST_Table_LIB_INFO(idgb, Integer.parseInt(tmp));
					}
				}
			}
			br.close();
			
		} catch (FileNotFoundException e) { PrintException(e); return false; }
		
		catch (Exception e) { PrintException(e); return false; }
		
		return true;
	}
	
	/**
	 * A ">" token opens a new cluster; every following prefixed token maps an old cluster id onto
	 * it. Example: ">TC500 TC12 TC13" adds the rows 12→500 and 13→500.
	 */
	private boolean installOLD(String specieCode, String fileName) {
		
		try {

			String line, newClu = "", oldClu = "", tmp, pref = "TC"; 
			int newCluID = 0, oldCluID = 0;
			
			if (specieCode.startsWith("Hs")) pref = "THC";
			
			srm.prepareRequestInsertInit(specieCode, "OLD");
			
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			while ((line = br.readLine()) != null) {
				
				StringTokenizer st = new StringTokenizer(line, " \t");
				while (st.hasMoreTokens()) {
					
					tmp = st.nextToken();
					if (tmp.startsWith(">")) {
						
						// Skips ">" plus the prefix. newCluID carries over across lines until the
						// next ">" token.
						newClu = tmp.substring(pref.length() + 1);
						newCluID = Integer.parseInt(newClu);
						
					} else if (tmp.startsWith(pref)) {
						
						oldClu = tmp.substring(pref.length());
						oldCluID = Integer.parseInt(oldClu);						
						srm.addTo_OLD_Table(oldCluID, newCluID);
					}
				}
			}
			br.close();
			
		} catch (FileNotFoundException e) { PrintException(e); return false; }
		
		catch (Exception e) { PrintException(e); return false; }
		
		return true;
	}

	/**
	 * Splits the file into records that begin with "ID=". Each record's tissue, development stage
	 * and title strings are turned into codes through srm before the library row is added.
	 */
	private boolean installLIB(String specieCode, String fileName) {
	
		try {
			
			String id = "", title = "", tissue = "", devStage = "";
			boolean idFlag = false, titleFlag = false, tissueFlag = false, devStageFlag = false;
			String token, data;
			StringTokenizer st;
			
			int codeTissue, codeDevStage, codeTitle;
			            
            // Relation TISSUE/ID
            HashMap mapTissue = new HashMap();
            
            // Relation DEVSTAGE/ID
            HashMap mapDevStage = new HashMap();
            
            // Relation TITLE/ID
            HashMap mapTitle = new HashMap();
			
            srm.prepareRequestInsertInit(specieCode, "LIB");
            
			FileInputStream in = new FileInputStream(fileName);			
			// Reads the whole file into memory before parsing.
			data = transferData(in) + "\nID="; // THE LAST "ID=" STORES THE LAST LIBRARY
			in.close();
			
			st = new StringTokenizer(data, "\n");
			while (st.hasMoreTokens()) {
			
				token = st.nextToken();
				
				if (token.startsWith("ID=")) {
					
					// The first "ID=" line has no previous record to flush.
					if (id != "") {
			
						// Missing tissue or stage becomes "-". An empty title is kept and coded as
						// the empty string.
						if (tissue.length() == 0) tissue = "-";
						if (devStage.length() == 0) devStage = "-";
						
						// The maps cache codes as strings, so each distinct value is sent to srm
						// only once per call.
						if (!mapTissue.containsKey(tissue)) {
                        	
							codeTissue = srm.addTo_code_converter_tissue(specieCode, tissue);
                        	mapTissue.put(tissue, "" + codeTissue);
                        	
                        } else codeTissue = Integer.parseInt((String) mapTissue.get(tissue));
                        
						if (!mapDevStage.containsKey(devStage)) {
                        	
							codeDevStage = srm.addTo_code_converter_dev_stage(specieCode, devStage);
                        	mapDevStage.put(devStage, "" + codeDevStage);
                        	
                        } else codeDevStage = Integer.parseInt((String) mapDevStage.get(devStage));
						
						if (!mapTitle.containsKey(title)) {
                        	
							codeTitle = srm.addTo_code_converter_title(specieCode, title);
                        	mapTitle.put(title,"" + codeTitle);
                        	
                        } else codeTitle = Integer.parseInt((String) mapTitle.get(title));
						
						srm.addTo_LIB_Table(Integer.parseInt(id), codeTitle, codeTissue, codeDevStage);
						
						id = ""; title = ""; tissue = ""; devStage = "";
					}
					// Once the previous record has been flushed, the new id starts a fresh record.
					id = token.substring(3);
					
				} else if (token.startsWith("TITLE=")) title = normalizeLIB(token.substring(6));				
				else if (token.startsWith("TISSUE=")) tissue = normalizeLIB(token.substring(7));		
				else if (token.startsWith("ORGAN=")) tissue = normalizeLIB(token.substring(6));				
				else if (token.startsWith("DEVELOPMENTAL_STAGE=")) devStage = normalizeLIB(token.substring(20));
			}
            
			// Called only after every library row has been added.
			srm.generateWages(specieCode);
			
		} catch (FileNotFoundException e) { PrintException(e); return false; }
		catch (Exception e) { PrintException(e); return false; }
		
		return true;
	}
	
	/**
	 * Lines starting with ">" open a cluster block. Other lines are tab-separated: a 10-character
	 * "GO:" token sets the code and counts it, the next token is the function name, a
	 * one-character token is the category, and every later token is a gene.
	 */
	private boolean installGO(String specieCodeNCBI, String fileName) {
		
		try {
			
			String line, tmp, clu = "", fctName = "", gene = "";
			int cluID = -1, codeGO = -1, countGO = 0;
			char charGO = '0'; 
			boolean nameFlag = false, charFlag = false, addFlag = true;
			
			srm.prepareRequestInsertInit(specieCodeNCBI, "GO");
			
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			while ((line = br.readLine()) != null) {
				
				if (line.startsWith(">")) {
					
					// SAVE COUNT FOR LAST CLUSTER (A CD OR BG BLOCK IS NOT SAVED)
					if (countGO > 0 && addFlag) {
						srm.addTo_CLU_NB_Table_nbGO(specieCodeNCBI, cluID, countGO);
					}
					countGO = 0;
					
					clu = line.substring(1);
					
					// Any other header prefix leaves cluID and addFlag unchanged.
					if (clu.startsWith("THC")) {
						clu = clu.substring(3); cluID = Integer.parseInt(clu);			
						addFlag = true;
						
					} else if (clu.startsWith("TC")) {
						clu = clu.substring(2); cluID = Integer.parseInt(clu);
						addFlag = true;
											
					} else if (clu.startsWith("CD") || clu.startsWith("BG")) addFlag = false;
					
				} else {
					
					StringTokenizer st = new StringTokenizer(line, "\t");
					while (st.hasMoreTokens()) {
						
						tmp = st.nextToken(); tmp = tmp.trim();
						
						if (tmp.startsWith("GO:")) {
							
							// A "GO:" token of any other length ends the processing of that line.
							if (tmp.length() == 10) {

								codeGO = Integer.parseInt(tmp.substring(3));
								nameFlag = true; countGO++;
								
							} else break;
							
						} else if (nameFlag) {	
							fctName = normalizeGO(tmp); nameFlag = false; charFlag = true;
														
						} else if (charFlag) {
							
							if (tmp.length() == 1) { charGO = tmp.charAt(0); charFlag = false; }							
							
						} else { gene = normalizeGO(tmp);
						
							if (addFlag) srm.addTo_GO_Table(cluID, codeGO, gene);
							srm.addTo_GO_FUNCTIONS_Table(codeGO, fctName, charGO, gene);							
						}
					}				
				}
			}
			
			// Writes the last block's count, since no header follows it.
			if (countGO > 0 && addFlag) srm.addTo_CLU_NB_Table_nbGO(specieCodeNCBI, cluID, countGO);				
			br.close();
			
		} catch (FileNotFoundException e) { PrintException(e); return false; }
		catch (Exception e) { PrintException(e); return false; }
	
		return true;
	}

	// REPLACES QUOTES AND UNDERSCORES BY SPACES, IN LOWER CASE
	private String normalizeLIB(String input) {		
		return input.replace('\'', ' ').replace('_', ' ').toLowerCase();
	}
	
	// REPLACES QUOTES BY SPACES
	private String normalizeGO(String input) {		
		return input.replace('\'', ' ');
	}
	
	// DEBUG MESSAGES
	private void PrintTimeInfo(String msg) {
		// Messages are printed only when PRINT_DEBUG_INFO is set.
		if (sp.PRINT_DEBUG_INFO) System.out.println(msg);
	}

	private void PrintException(Exception e) {
	
		// Exceptions are swallowed here, so callers see only the false return value.
		if (sp.PRINT_DEBUG_INFO) {
			System.out.println("** ERROR THREAD INSTALL Exception :");
			System.out.println("*  Message: " + e.getMessage());
		}
	}
	
}
