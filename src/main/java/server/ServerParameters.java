/*
 * Holds the server's settings and the per-species release table, and writes or reads the whole
 * object to a file through Java serialization. AVAILABLE_SPECIES is the shared state: each row is
 * one species, and each getter/setter pair reads or overwrites one column of it across all rows,
 * while getSpecieDataSet copies every row into a ServerSpecie for display. The constructor fills
 * SPECIE_ICON_MAP, keyed by the same codes as column 0 of that table. Since every instance field
 * is serialized, an instance loaded by getServerParameters carries the saved table, flags and
 * connection values rather than the initial values below.
 */
package server;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

// handle the parameters needed by the server
//------------------------------------------------------------------------------------------
public class ServerParameters implements Serializable {
    
    /**
     * Host names and remote directories for the two download sources; as instance fields they are
     * saved and restored with the object.
     */
    public String URL_TIGR     = "ftp.tigr.org";
    public String URL_TIGR_TGI = "/pub/data/tgi/";
    public String URL_NCBI     = "ftp.ncbi.nih.gov";
    public String URL_NCBI_LIB = "/repository/UniGene/";
    
    // files involved in the importation process
    public static String[] NCBI_FILES = new String[] {".info", 
						      ".gb_cid_lid", 
						      ".lib.info.gz", 
						      ".lib.info"
    };
    /**
     * NCBI_FILES and TIGR_FILES are static, so they are not serialized; a loaded instance sees
     * whatever these arrays hold in the running program.
     */
    public static String[] TIGR_FILES = new String[] {".release_",
						      ".TC_EST",
						      ".GO",
						      ".TCs"
    };
    
    // specie code, installed and available releases (NCBI and TIGR),
    // specie name and description
    
    public String[][] AVAILABLE_SPECIES = new String[][] {
	{ "Hs", "-1", "0", "HGI", "-1", "0", "Homo_sapiens", "" },
	{ "Mm", "-1", "0", "MGI", "-1", "0", "Mus_musculus", "" },
	{ "Rn", "-1", "0", "RGI", "-1", "0", "Rattus_norvegicus", "" },
	{ "Bt", "-1", "0", "BTGI", "-1", "0", "Bos_taurus", "" },
	{ "Ssc", "-1", "0", "SSGI", "-1", "0", "Sus_scrofa", "" },
	{ "Cfa", "-1", "0", "DOGGI", "-1", "0", "Canis_familiaris", "" },
	{ "Dm", "-1", "0", "DGI", "-1", "0", "Drosophila_melanogaster", "" },
	{ "Dr", "-1", "0", "ZGI", "-1", "0", "Danio_rerio", "" },
	{ "Xl", "-1", "0", "XGI", "-1", "0", "Xenopus_laevis", "" },
	{ "Str", "-1", "0", "XTGI", "-1", "0", "Xenopus_tropicalis", "" },
	{ "Ola", "-1", "0", "OLGI", "-1", "0", "Oryzias_latipes", "" },
	{ "Gga", "-1", "0", "GGGI", "-1", "0", "Gallus_gallus", "" },
	{ "Cin", "-1", "0", "CINGI", "-1", "0", "Ciona_intestinalis", "" },
	{ "Ssa", "-1", "0", "ASGI", "-1", "0", "Salmo_salar", "" },
	{ "Cel", "-1", "0", "CEGI", "-1", "0", "Caenorhabditis_elegans", "" },
	{ "Sma", "-1", "0", "SMGI", "-1", "0", "Schistosoma_mansoni", "" },
	{ "Aga", "-1", "0", "AGGI", "-1", "0", "Anopheles_gambiae", "" },
	{ "Ame", "-1", "0", "AMGI", "-1", "0", "Apis_mellifera", "" }
    };
    
    
    
    public boolean PRINT_DEBUG_INFO = false;
    /**
     * FIRST_USE is true for a newly constructed instance; a loaded instance keeps the value it had
     * when it was saved.
     */
    public boolean FIRST_USE = true;
    
    // information needed to connect to the mysql server
    
    public String LOGIN        = "";
    /**
     * Connection values, PORT included, are kept as strings and are saved along with the rest of
     * the object.
     */
    public String SERVER       = "";
    public String PORT         = "3306";
    /**
     * A ready-made multi-line message, built with \n line breaks, for a failed database
     * connection.
     */
    public String CONNECTION_ERROR =  
	"ERROR : Can't connect to specified database\n\n"+
        "  Possible Source of this problem :\n" +
	"   - Please check your database connection parameters\n" +
	"   - Please check your network connection parameters\n" +
	"   - MySQL Server may be down";
    
    // caching specie icons representation
    public HashMap SPECIE_ICON_MAP = new HashMap();

    //------------------------------------------------------------------------------------------
    public ServerParameters() {
	// Deserialization does not run this constructor, so a loaded instance gets its icon map from
	// the saved data instead of from this call.
	buildSpecieIconMap();
    }
    //------------------------------------------------------------------------------------------
    private void buildSpecieIconMap() {
	// Keys must match the codes in column 0 of AVAILABLE_SPECIES, because the table looks icons up
	// by that code; the paths are relative to the working directory.
	SPECIE_ICON_MAP.put( "Hs", "./ico/specie-icon/hgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Mm", "./ico/specie-icon/mgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Rn", "./ico/specie-icon/rgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Bt", "./ico/specie-icon/btgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Ssc", "./ico/specie-icon/ssgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Cfa", "./ico/specie-icon/doggi-icon.gif" );
	SPECIE_ICON_MAP.put( "Dm", "./ico/specie-icon/dgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Dr", "./ico/specie-icon/zgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Xl", "./ico/specie-icon/xgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Str", "./ico/specie-icon/xtgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Ola", "./ico/specie-icon/olgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Gga", "./ico/specie-icon/gggi-icon.gif" );
	SPECIE_ICON_MAP.put( "Cin", "./ico/specie-icon/cingi-icon.gif" );
	SPECIE_ICON_MAP.put( "Ssa", "./ico/specie-icon/asgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Cel", "./ico/specie-icon/cegi-icon.gif" );
	SPECIE_ICON_MAP.put( "Sma", "./ico/specie-icon/smgi-icon.gif" );
	SPECIE_ICON_MAP.put( "Aga", "./ico/specie-icon/aggi-icon.gif" );
	SPECIE_ICON_MAP.put( "Ame", "./ico/specie-icon/amgi-icon.gif" );
    }
    //------------------------------------------------------------------------------------------
    public String getSpecieIcon(String specieCode) {
	// An unknown code gives null; a known one, e.g. "Mm", gives its stored path string.
	if( SPECIE_ICON_MAP != null && SPECIE_ICON_MAP.containsKey(specieCode)) {
	    return (String)SPECIE_ICON_MAP.get(specieCode);
	}
	return null;
    }
    //------------------------------------------------------------------------------------------
    public String[] getNCBIInstalled() {
	// Builds a new array with one entry per species row, in row order, taken from column 1
	// (installed NCBI release, "-1" in the initial table); changing the returned array does not
	// change AVAILABLE_SPECIES.
	String[] ret = new String[AVAILABLE_SPECIES.length];
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    ret[i] = AVAILABLE_SPECIES[i][1];
	}
	return ret;
    }
    //------------------------------------------------------------------------------------------
    public void setNCBIInstalled(String[] toSet) {
	// toSet is matched to rows by index and needs at least AVAILABLE_SPECIES.length entries; a
	// shorter array throws ArrayIndexOutOfBoundsException after the earlier rows have already been
	// overwritten, and extra entries are ignored.
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    AVAILABLE_SPECIES[i][1] = toSet[i];
	}
    }
    //------------------------------------------------------------------------------------------
    public String[] getNCBIAvailableReleases() {
	// Column 2 holds the available NCBI release.
	String[] ret = new String[AVAILABLE_SPECIES.length];
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    ret[i] = AVAILABLE_SPECIES[i][2];
	}
	return ret;
    }
    //------------------------------------------------------------------------------------------
    public void setNCBIAvailableReleases(String[] toSet) {
	// Same index rule as setNCBIInstalled, writing column 2.
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    AVAILABLE_SPECIES[i][2] = toSet[i];
	}
    }
    //------------------------------------------------------------------------------------------
    public String[] getTIGRInstalled() {
	// Column 4 holds the installed TIGR release.
	String[] ret = new String[AVAILABLE_SPECIES.length];
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    ret[i] = AVAILABLE_SPECIES[i][4];
	}
	return ret;
    }
    //------------------------------------------------------------------------------------------
    public void setTIGRInstalled(String[] toSet) {
	// Same index rule as setNCBIInstalled, writing column 4.
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    AVAILABLE_SPECIES[i][4] = toSet[i];
	}
    }
    //------------------------------------------------------------------------------------------
    public String[] getTIGRAvailableReleases() {
	// Column 5 holds the available TIGR release.
	String[] ret = new String[AVAILABLE_SPECIES.length];
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    ret[i] = AVAILABLE_SPECIES[i][5];
	}
	return ret;
    }
    //------------------------------------------------------------------------------------------
    public void setTIGRAvailableReleases(String[] toSet) {
	// Same index rule as setNCBIInstalled, writing column 5.
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    AVAILABLE_SPECIES[i][5] = toSet[i];
	}
    }
    //------------------------------------------------------------------------------------------
    public ServerDataSet getSpecieDataSet() {
	ServerDataSet ret = new ServerDataSet();
	// Column layout of each row: 0 NCBI code, 1 installed NCBI release, 2 available NCBI release,
	// 3 TIGR code, 4 installed TIGR release, 5 available TIGR release, 6 name with underscores, 7
	// description.
	String codeNCBI, insNCBI, relNCBI, codeTIGR, insTIGR, relTIGR, name, desc;
	for( int i = 0; i < AVAILABLE_SPECIES.length; i++ ) {
	    codeNCBI = AVAILABLE_SPECIES[i][0];
	    insNCBI  = AVAILABLE_SPECIES[i][1];
	    relNCBI  = AVAILABLE_SPECIES[i][2];
	    codeTIGR = AVAILABLE_SPECIES[i][3];
	    insTIGR  = AVAILABLE_SPECIES[i][4];
	    relTIGR  = AVAILABLE_SPECIES[i][5];
	    name     = AVAILABLE_SPECIES[i][6];
	    desc     = AVAILABLE_SPECIES[i][7];
	    // The ServerSpecie constructor takes the name first, so the argument order differs from
	    // the column order; rows are added in table order, which lets a table row index also serve
	    // as an AVAILABLE_SPECIES index.
	    ret.addSpecie( new ServerSpecie(name,codeNCBI,insNCBI,relNCBI,codeTIGR,insTIGR,relTIGR,desc));
	}
	return ret;
    }
    //------------------------------------------------------------------------------------------
    public static void saveServerParameters(ServerParameters sp, String dir) {
	// dir is opened as a file path; any IOException is swallowed, so a failed save gives the
	// caller no signal.
	try (FileOutputStream fos = new FileOutputStream(dir)) {
	    ObjectOutputStream oos = new ObjectOutputStream(fos);
	    oos.writeObject(sp);
	    oos.close();
	}
	catch(IOException e) {}
    }
    //------------------------------------------------------------------------------------------
    public static ServerParameters getServerParameters(String dir) {
	// Returns null when the file is missing or unreadable, when the stored class cannot be
	// resolved, or on a NullPointerException such as one from a null path, so callers must handle
	// null; a file holding some other object type raises a ClassCastException, which is not caught
	// here.
	try (FileInputStream fis = new FileInputStream(dir)) {
	    ObjectInputStream ois = new ObjectInputStream(fis);
	    ServerParameters ret = (ServerParameters)ois.readObject();
	    ois.close();
	    return ret;
	}
	catch(IOException e) { return null; }
	catch(ClassNotFoundException e) { return null; } 
	catch(NullPointerException e) { return null; } 
    }	
    //------------------------------------------------------------------------------------------
}
