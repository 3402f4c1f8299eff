/*
 * Runs the server's SQL work against a MySQL database named bio_db. That work covers creating,
 * dropping, truncating and locking per-species tables, whose names are a species code plus a
 * suffix such as _est or _lib. It also loads parsed EST, library, GO and cluster data and
 * maintains the available_species rows. Bulk loading works in two steps: a prepareRequest method
 * compiles one parameterised statement into the shared ps field, then the matching addTo_ method
 * binds and runs it once per record, so the prepare call must come first and be redone when
 * switching kinds of data. Ad hoc statements go through doRequestDML and doRequestSEL, and a query
 * leaves its rows in the shared results field until the next query replaces them. Errors print
 * only in debug mode, but an error with vendor code 0 is treated as a lost connection and ends the
 * process.
 */
package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Keeps a single JDBC connection open from construction until closeConnection, plus the statement
 * and result fields that successive requests overwrite in turn.
 */
public class ServerRequestManager {
  //specific columns names
  private static String[] colLIB = {"code_lib", "title", "tissue", "devstage"};
  
  /**
   * Column order of the CLU insert built in prepareRequestInsertInit; addTo_EST_Table binds code,
   * cluster and a library of 0 in this order.
   */
  private static String[] colEST = {"code_est", "code_clu", "code_lib_in"};
  
  /**
   * Column order for the GO insert, matching the composite primary key of the species _go table.
   */
  private static String[] colGO = {"code_clu", "code_go", "gopep"};
  
  /**
   * Maps a previous cluster number to its new one in the species _old table; addTo_OLD_Table binds
   * them in this order.
   */
  private static String[] colOLD = {"old_code_clu", "new_code_clu"};
  
	/**
	 * Copied from the server parameters at construction; gates all console error output, but not
	 * the lost-connection check in PrintSQLError.
	 */
	private boolean PRINT_DEBUG_INFO;
  
  private ServerUniversalDB db;
  /**
   * Opened once in the constructor; every statement in this class is created from it.
   */
  private Connection con;
  
  /**
   * The one reusable statement for bulk work, replaced by prepareRequestInsertInit or
   * prepareRequestInformations and used by the addTo_ methods that bind values by position.
   */
  private PreparedStatement ps;
  /**
   * Last statement created; for queries it is left open because results still reads from it, and
   * closeConnection closes only whichever one is stored last.
   */
  private Statement stmt;
  /**
   * Rows of the most recent query, or null if it failed; each new query replaces it, so callers
   * must finish reading before issuing another SEL.
   */
  private ResultSet results;
  
  /**
   * Used only as a marker that the lost-connection dialog has been shown; the dialog itself comes
   * from the static showMessageDialog.
   */
  private JOptionPane connectionClosed;
  
	/**
	 * Connects with the given credentials to bio_db on the given host and port. A SQL failure
	 * prints a connection hint and the error chain, while other exceptions exit silently; in both
	 * cases whatever was opened is closed and the process ends with status -1.
	 */
	public ServerRequestManager(String login, String password, String ipServer, String port, ServerParameters sp) {
		super();
    try {
      // Set before connecting so that the error printers in the catch block already know whether
      // to print.
      this.PRINT_DEBUG_INFO = sp.PRINT_DEBUG_INFO;
      this.db = new ServerUniversalDB(login, password, "mysql", "bio_db", ipServer, port);
      this.con = this.db.connect();
    } catch (SQLException e) {
      this.PrintConnectionError();
      this.PrintSQLError(e);
      this.closeConnection();
      System.exit(-1);
    } catch (Exception e) {
      this.closeConnection();
      System.exit(-1);
    }
	}
  
  /**
   * Closes the stored statement, the bulk statement and then the connection, skipping null fields;
   * under JDBC, closing a statement already closed by try-with-resources does nothing.
   */
  public void closeConnection() {
    try {
      if (this.stmt != null) {
        this.stmt.close();
      }
      if (this.ps != null) {
        this.ps.close();
      }
      if (this.con != null) {
        this.con.close();
      }
    } catch (SQLException e) {
      this.PrintSQLError(e);
    }
  }
  
  // doubles backquotes so that a name stays one identifier between backquotes
  private static String quoteName(String name) {
    // Null passes through unchanged, so a StringBuffer that appends it writes the text null into
    // the name.
    if (name == null) {
      return null;
    }
    return name.replace("`", "``");
  }
  
  /**
   * Runs a non-query with every value bound as a string at placeholders 1, 2, ... in argument
   * order; MySQL converts numeric text such as "42" to the column type. The statement is closed on
   * exit and failures are only printed.
   */
  private void execPreparedDML(String sqlText, String... params) {
    // Stays -1 in the printed error text whenever executeUpdate itself threw.
    int resCode = -1;
    
    try (PreparedStatement pstmt = this.con.prepareStatement(sqlText)) {
      this.stmt = pstmt;
      for (int i = 0; i < params.length; i++) {
        pstmt.setString(i + 1, params[i]);
      }
      resCode = pstmt.executeUpdate();
    } catch (SQLException e){
      this.PrintSQLText(resCode, sqlText);
      this.PrintSQLError(e);
    }
  }
  
  /**
   * Like execPreparedDML but for queries: the statement is kept open, since closing it would close
   * the ResultSet stored in results.
   */
  private void execPreparedSEL(String sqlText, String... params) {
    try {
      PreparedStatement pstmt = this.con.prepareStatement(sqlText);
      this.stmt = pstmt;
      for (int i = 0; i < params.length; i++) {
        pstmt.setString(i + 1, params[i]);
      }
      this.results = pstmt.executeQuery();
    } catch (SQLException e){
      // Cleared so a failed query never leaves the previous query's rows in place.
      this.results = null;
      this.PrintSQLText(sqlText);
      this.PrintSQLError(e);
    }
  }
  
  /**
   * Drops every per-species table of each selected code and marks the species as not loaded by
   * setting both insertion flags to -1 and blanking its description; release numbers are kept,
   * unlike in resetDataBase.
   */
  public void resetSpecieData(String[] selected) {
    for (int i = 0; i < selected.length; i++) {
      // Quoted for the backquoted table names only; the WHERE parameter below gets the raw code.
      String specie = quoteName(selected[i]);
      // One DROP lists all eight suffixes, and IF EXISTS lets a species that has only some of its
      // tables be reset.
      this.doRequestDML(new StringBuffer().
                        append("DROP TABLE IF EXISTS ").
                        append(" `").append(specie).append("_est`, ").
                        append(" `").append(specie).append("_lib`, ").
                        append(" `").append(specie).append("_old`, ").
                        append(" `").append(specie).append("_clu_nb`, ").
                        append(" `").append(specie).append("_go`, ").
                        append(" `").append(specie).append("_cc_tissue`, ").
                        append(" `").append(specie).append("_cc_dev_stage`, ").
                        append(" `").append(specie).append("_cc_title`;").
                        toString());
      
      this.execPreparedDML(new StringBuffer().
                        append("UPDATE `available_species` ").
                        append(" SET `ins_ncbi` = '-1', `ins_tigr` = '-1', ").
                        append(" `desc` = ' ' WHERE `code_ncbi` = ?").
                        toString(), selected[i]);
    }
  }
  
  /**
   * Resets all species: drops their tables, sets insertion flags to -1 and release numbers to 0,
   * then empties go_functions and blanks every info text.
   */
  public void resetDataBase() {
    this.doRequestSEL("SELECT `code_ncbi` FROM `available_species`;");
    StringBuffer speciesToRemove = this.getResultsInStringBuffer(results);
    // Rows come back as tab-separated fields ending in newlines; with one selected column,
    // splitting on both gives one code per token, e.g. "a1\nb2\n" yields a1 then b2, and empty
    // tokens are skipped.
    StringTokenizer st = new StringTokenizer(speciesToRemove.toString(), "\n\t");
    while (st.hasMoreTokens()) {
      String tmp = st.nextToken();
      // Table names use the lower-cased code while the UPDATE matches the code as stored.
      String name = quoteName(tmp.toLowerCase());
        this.doRequestDML(new StringBuffer().
                          append("DROP TABLE IF EXISTS ").
                          append(" `").append(name).append("_est`, ").
                          append(" `").append(name).append("_lib`, ").
                          append(" `").append(name).append("_old`, ").
                          append(" `").append(name).append("_clu_nb`, ").
                          append(" `").append(name).append("_go`, ").
                          append(" `").append(name).append("_cc_tissue`, ").
                          append(" `").append(name).append("_cc_dev_stage`, ").
                          append(" `").append(name).append("_cc_title`;").
                          toString());

        this.execPreparedDML(new StringBuffer().
                          append("UPDATE `available_species` ").
                          append(" SET `ins_ncbi` = '-1', `rel_ncbi` = '0', ").
                          append("`ins_tigr` = '-1', ").
                          append(" `rel_tigr` = '0', `desc` = ' ' WHERE `code_ncbi` = ?").
                          toString(), tmp);
    }
    
    this.truncateTable("go_functions");
    this.doRequestDML("UPDATE `available_species_info` SET `info` = ' ';");
  }
  
  /**
   * Drops the tables of species whose two insertion flags are both -1, the state a reset leaves;
   * their available_species rows are left as they are.
   */
  public void refreshDataBase() {
    this.doRequestSEL("SELECT `code_ncbi` FROM `available_species` " +
                         " WHERE `ins_tigr` = '-1' AND `ins_ncbi` = '-1';");
    StringBuffer speciesToRemove = this.getResultsInStringBuffer(results);
    StringTokenizer st = new StringTokenizer(speciesToRemove.toString(), "\n\t");
    while (st.hasMoreTokens()) {
      // Quoting happens before lower-casing, which leaves doubled backquotes unchanged.
      String tmp = quoteName(st.nextToken());
      this.doRequestDML(new StringBuffer().
                        append("DROP TABLE IF EXISTS ").
                        append(" `").append(tmp.toLowerCase()).append("_est`, ").
                        append(" `").append(tmp.toLowerCase()).append("_lib`, ").
                        append(" `").append(tmp.toLowerCase()).append("_old`, ").
                        append(" `").append(tmp.toLowerCase()).append("_clu_nb`, ").
                        append(" `").append(tmp.toLowerCase()).append("_go`, ").
                        append(" `").append(tmp.toLowerCase()).append("_cc_tissue`, ").
                        append(" `").append(tmp.toLowerCase()).append("_cc_dev_stage`, ").
                        append(" `").append(tmp.toLowerCase()).append("_cc_title`;").
                        toString());
    }
  }
  
	/**
	 * Empties one table; the backquoted name is used as a single identifier.
	 */
	public void truncateTable(String tableName) {
    this.doRequestDML(new StringBuffer().
                      append("TRUNCATE `").append(quoteName(tableName)).append("`;").
                      toString());
	}
  
  /**
   * Empties the tables named specieCode_name, one TRUNCATE per table. For code x and names est and
   * go, the loop runs TRUNCATE `x_est`; and the statement after the loop runs TRUNCATE `x_go`;.
   */
  public void truncateTables(String specieCode, String[] tableNames) {
    String truncate = "";
    
    for (int i = 0; i < tableNames.length; i++) {
      truncate = new StringBuffer().
                 append(truncate).
                 append("`").append(quoteName(specieCode)).append("_").append(quoteName(tableNames[i])).
                 append("`").
                 toString();
      // The last name is kept for the statement after the loop; every earlier one is truncated at
      // once and the buffer is cleared.
      if (i == tableNames.length - 1) {
        truncate = new StringBuffer().
                   append(truncate).
                   append(";").
                   toString();
      } else {
        this.doRequestDML("TRUNCATE " + truncate + ";");
        truncate = "";
      }
    }
    
    // With an empty array the loop never runs and this statement carries no table name.
    this.doRequestDML(new StringBuffer().
                      append("TRUNCATE ").
                      append(truncate).
                      toString());
  }
  
  /**
   * Takes a write lock on one table; in MySQL a new LOCK TABLES releases locks the session already
   * holds, so every needed table has to go into one call.
   */
  public void lockTable(String tableName) {
    this.doRequestDML(new StringBuffer().
                      append("LOCK TABLES `").append(quoteName(tableName)).append("` WRITE;").
                      toString());
  }
  
  /**
   * Builds one LOCK TABLES list, e.g. code x with est and lib gives LOCK TABLES `x_est`
   * WRITE,`x_lib` WRITE; so all tables are locked together.
   */
  public void lockTables(String specieCode, String[] tableNames) {
    String lock = "";
    
    for (int i = 0; i < tableNames.length; i++) {
      lock = new StringBuffer().
             append(lock).
             append("`").append(quoteName(specieCode)).append("_").append(quoteName(tableNames[i])).append("` WRITE").
             toString();
      // Comma between entries, semicolon after the last one.
      if (i == tableNames.length - 1) {
        lock = new StringBuffer().
               append(lock).
               append(";").
               toString();
      } else {
        lock = new StringBuffer().
               append(lock).
               append(",").
               toString();
      }
    }
    
    this.doRequestDML(new StringBuffer().
                      append("LOCK TABLES ").
                      append(lock).
                      toString());
  }
  
  /**
   * Same as the species overload but with full table names, e.g. a and b give LOCK TABLES `a`
   * WRITE,`b` WRITE;.
   */
  public void lockTables(String[] tableNames) {
    String lock = "";
    
    for (int i = 0; i < tableNames.length; i++) {
      lock = new StringBuffer().
             append(lock).
             append("`").append(quoteName(tableNames[i])).append("` WRITE").
             toString();
      if (i == tableNames.length - 1) {
        lock = new StringBuffer().
               append(lock).
               append(";").
               toString();
      } else {
        lock = new StringBuffer().
               append(lock).
               append(",").
               toString();
      }
    }
    
    this.doRequestDML(new StringBuffer().
                      append("LOCK TABLES ").
                      append(lock).
                      toString());
  }
  
  /**
   * Releases every table lock this session holds, whichever lock method took them.
   */
  public void unlockTables() {
    this.doRequestDML("UNLOCK TABLES;");
  }
  
  /**
   * Compiles the statement for one kind of bulk data into ps and must precede the matching addTo_
   * method: LIB for addTo_LIB_Table, CLU for addTo_EST_Table, EST for addTo_EST_Table_LIB_INFO, GO
   * for addTo_GO_Table and OLD for addTo_OLD_Table.
   */
  public void prepareRequestInsertInit(String specieCodeNCBI, String table) {
    specieCodeNCBI = quoteName(specieCodeNCBI);
    try {
      // The previous bulk statement is closed first; with a key not listed below, ps keeps that
      // closed statement.
      if (this.ps != null) this.ps.close();
      if (table.equals("LIB")) {
        // The table suffix is the key itself, so this targets the name ending in _LIB as written.
        this.ps = this.con.prepareStatement(
                                    new StringBuffer().
                                    append("INSERT INTO `").append(specieCodeNCBI).append("_").append(table).
                                    append("` ").
                                    append(" (`").append(colLIB[0]).append("`,`").append(colLIB[1]).append("`,`").
                                    append(colLIB[2]).append("`,`").append(colLIB[3]).append("`) ").
                                    append(" VALUES (?,?,?,?)").
                                    toString());
      } else if (table.equals("CLU")) {
        // CLU rows go into the _est table: each EST gets its cluster now and its library later
        // through the EST key.
        this.ps = this.con.prepareStatement(
                                    new StringBuffer().
                                    append("INSERT INTO `").append(specieCodeNCBI).append("_est` ").
                                    append(" (`").append(colEST[0]).append("`, `").append(colEST[1]).append("`, `").
                                    append(colEST[2]).append("`) ").
                                    append(" VALUES (?,?,?)").
                                    toString());
      } else if (table.equals("EST")) {
        // With a value holding no % or _, LIKE matches the EST code exactly; the code is the
        // second bound value.
        this.ps = this.con.prepareStatement(
                                    new StringBuffer().
                                    append("UPDATE `").append(specieCodeNCBI).append("_est` ").
                                    append(" SET `code_lib_in` = ? ").
                                    append(" WHERE `code_est` LIKE ?").
                                    toString());
      } else if (table.equals("GO")) {
        // Suffix taken from the key as written, ending in _GO.
        this.ps = this.con.prepareStatement(
                                    new StringBuffer().
                                    append("INSERT INTO `").append(specieCodeNCBI).append("_").append(table).
                                    append("` ").
                                    append(" (`").append(colGO[0]).append("`, `").append(colGO[1]).append("`, `").
                                    append(colGO[2]).append("`) ").
                                    append(" VALUES (?,?,?)").
                                    toString());
      } else if (table.equals("OLD")) {
        this.ps = this.con.prepareStatement(
                                    new StringBuffer().
                                    append("INSERT INTO `").append(specieCodeNCBI).append("_old` ").
                                    append(" (`").append(colOLD[0]).append("`, `").append(colOLD[1]).append("`) ").
                                    append(" VALUES (?,?)").
                                    toString());
      }
    } catch (SQLException e) {
      this.PrintSQLError(e);
    }
  }
  
  /**
   * Prepares the update used by addTo_AVAILABLE_SPECIES_INFO, closing and replacing any bulk
   * statement in ps, so bulk loading needs a new prepareRequestInsertInit afterwards.
   */
  public void prepareRequestInformations() {
    try {
      if (this.ps != null) this.ps.close();
      this.ps = this.con.prepareStatement("UPDATE `available_species_info` "+
                                         " SET `info` = ? " +
                                         " WHERE `code_specie` LIKE ?");
    } catch (SQLException e) {
      this.PrintSQLError(e);
    }
  }
  
	/**
	 * Runs a statement text as given, without parameters; any names or values inside it must
	 * already be quoted by the caller.
	 */
	public void doRequestDML(String str) {
    this.ExecDML(str);
	}
  
  private void ExecDML(String sqlText){
    int resCode = -1;
    
    // The statement is closed on exit and results is untouched, so a loop over an earlier query's
    // rows can call this between reads.
    try (Statement dml = this.con.createStatement()) {
      this.stmt = dml;
      resCode = this.stmt.executeUpdate(sqlText);
    } catch (SQLException e){
      this.PrintSQLText(resCode, sqlText);
      this.PrintSQLError(e);
    }
  }
	
	/**
	 * Runs a query text as given and leaves its rows in results for the caller.
	 */
	public void doRequestSEL(String str) {
    this.ExecSEL(str);
	}
  
  private void ExecSEL(String sqlText){
    try {
      // The new statement replaces stmt without closing the previous one.
      this.stmt = this.con.createStatement();
      this.results = this.stmt.executeQuery(sqlText);
    } catch (SQLException e){
      this.results = null;
      this.PrintSQLText(sqlText);
      this.PrintSQLError(e);
    }
  }
	
	/**
	 * Drops and recreates the eight tables of one species with empty contents. Unsigned SMALLINT
	 * columns hold 0 to 65535 and unsigned MEDIUMINT columns hold 0 to 16777215, which bounds the
	 * library, cluster and GO codes.
	 */
	public void createDefaultSpecieTables(String specieCodeNCBI) {
		specieCodeNCBI = quoteName(specieCodeNCBI);
		//library table
		this.doRequestDML(new StringBuffer().
                      append("DROP TABLE IF EXISTS `").append(specieCodeNCBI).append("_lib`;").
                      toString());
		this.doRequestDML(new StringBuffer().
                      append("CREATE TABLE `").append(specieCodeNCBI).append("_lib` (").
                      append("`code_lib` SMALLINT UNSIGNED NOT NULL,").
                      append("`title` SMALLINT UNSIGNED NOT NULL, ").
                      append("`tissue` SMALLINT UNSIGNED NOT NULL,").
                      append("`devstage` SMALLINT UNSIGNED NOT NULL, ").
                      append("PRIMARY KEY (`code_lib`));").
                      toString());
		
    //code converter tissue table
		this.doRequestDML(new StringBuffer().
                      append("DROP TABLE IF EXISTS `").append(specieCodeNCBI).append("_cc_tissue`;").
                      toString());
		// The text is the key, so each tissue name appears once; MySQL requires the AUTO_INCREMENT
		// code to lead an index, which this INDEX provides.
		this.doRequestDML(new StringBuffer().
                      append("CREATE TABLE `").append(specieCodeNCBI).append("_cc_tissue` (").
                      append("`tissue_cc` VARCHAR(255) NOT NULL, ").
                      append("`code_tissue_cc` SMALLINT NOT NULL AUTO_INCREMENT,").
                      append("`tissue_wage` SMALLINT UNSIGNED NOT NULL,").
                      append("PRIMARY KEY (`tissue_cc`), ").
                      append("INDEX (`code_tissue_cc`, `tissue_wage`));").
                      toString());
		
    //code converter development stage table
		this.doRequestDML(new StringBuffer().
                      append("DROP TABLE IF EXISTS `").append(specieCodeNCBI).append("_cc_dev_stage`;").
                      toString());
		this.doRequestDML(new StringBuffer().
                      append("CREATE TABLE `").append(specieCodeNCBI).append("_cc_dev_stage` (").
                      append("`dev_stage_cc` VARCHAR(255) NOT NULL, ").
                      append("`code_dev_stage_cc` SMALLINT NOT NULL AUTO_INCREMENT,").
                      append("`dev_stage_wage` SMALLINT UNSIGNED NOT NULL,").
                      append("PRIMARY KEY (`dev_stage_cc`), ").
                      append("INDEX (`code_dev_stage_cc`, `dev_stage_wage`));").
                      toString());
		
    //code converter library title table
		this.doRequestDML(new StringBuffer().
                      append("DROP TABLE IF EXISTS `").append(specieCodeNCBI).append("_cc_title`;").
                      toString());
		this.doRequestDML(new StringBuffer().
                      append("CREATE TABLE `").append(specieCodeNCBI).append("_cc_title` (").
                      append("`title_cc` VARCHAR(255) NOT NULL, ").
                      append("`code_title_cc` SMALLINT NOT NULL AUTO_INCREMENT,").
                      append("PRIMARY KEY (`title_cc`), ").
                      append("INDEX (`code_title_cc`));").
                      toString());
		
    //bindings est table
		this.doRequestDML(new StringBuffer().
                      append("DROP TABLE IF EXISTS `").append(specieCodeNCBI).append("_est`;").
                      toString());
		// CHAR(10) holds EST codes of up to ten characters; code_clu is indexed for the cluster
		// join in addTo_CLU_NB_Table_Unigene.
		this.doRequestDML(new StringBuffer().
                      append("CREATE TABLE `").append(specieCodeNCBI).append("_est` (").
                      append("`code_est` CHAR(10) NOT NULL,").
                      append("`code_clu` MEDIUMINT UNSIGNED NOT NULL, ").
                      append("`code_lib_in` SMALLINT UNSIGNED NOT NULL, ").
                      append("PRIMARY KEY (`code_est`),").
                      append("INDEX (`code_clu`));").
                      toString());
		
    //bindings number of ests / cluster in cluster list
		this.doRequestDML(new StringBuffer().
                      append("DROP TABLE IF EXISTS `").append(specieCodeNCBI).append("_clu_nb`;").
                      toString());
		// One row per cluster with its EST count, GO count and unigene number, filled by the three
		// addTo_CLU_NB_Table methods.
		this.doRequestDML(new StringBuffer().
                      append("CREATE TABLE `").append(specieCodeNCBI).append("_clu_nb` (").
                      append("`code_clu_list` MEDIUMINT UNSIGNED NOT NULL, ").
                      append("`nb_est` SMALLINT UNSIGNED NOT NULL,").
                      append("`nb_go` SMALLINT UNSIGNED NOT NULL,").
                      append("`unigene` MEDIUMINT UNSIGNED NOT NULL,").
                      append("PRIMARY KEY (`code_clu_list`));").
                      toString());
		
    //go table
		this.doRequestDML(new StringBuffer().
                      append("DROP TABLE IF EXISTS `").append(specieCodeNCBI).append("_go`;").
                      toString());
		// The key covers all three columns, so a given cluster, GO code and gopep can be stored
		// only once.
		this.doRequestDML(new StringBuffer().
                      append("CREATE TABLE `").append(specieCodeNCBI).append("_go` (").
                      append("`code_clu` MEDIUMINT UNSIGNED NOT NULL , ").
                      append("`code_go` MEDIUMINT UNSIGNED NOT NULL, ").
                      append("`gopep` CHAR(40) NOT NULL, ").
                      append("PRIMARY KEY (`code_clu`, `code_go`, `gopep`));").
                      toString());
		
    //correspondances between old && new clusters codes
		this.doRequestDML(new StringBuffer().
                      append("DROP TABLE IF EXISTS `").append(specieCodeNCBI).append("_old`;").
                      toString());
		// Each old cluster code maps to at most one new code.
		this.doRequestDML(new StringBuffer().
                      append("CREATE TABLE `").append(specieCodeNCBI).append("_old` (").
                      append("`old_code_clu` MEDIUMINT UNSIGNED NOT NULL, ").
                      append("`new_code_clu` MEDIUMINT UNSIGNED NOT NULL,").
                      append("PRIMARY KEY (`old_code_clu`));").
                      toString());
	}
  
  /**
   * Needs ps prepared with the CLU key; binds the EST code, its cluster and library 0, which is
   * later replaced through the EST key.
   */
  public void addTo_EST_Table(String codeEST, int codeClu) {
    try {
      this.ps.setString(1, codeEST);
      this.ps.setInt(2, codeClu);
      this.ps.setInt(3, 0);
      this.ps.executeUpdate();
    } catch (SQLException e) {
      this.PrintSQLError(e);
    }
  }
	
	/**
	 * Needs ps prepared with the EST key; the library code goes first because it fills the SET
	 * clause, and the EST code fills the WHERE clause.
	 */
	public void addTo_EST_Table_LIB_INFO(String codeEST, int codeLIB) {
    try {
			this.ps.setInt(1, codeLIB);
			this.ps.setString(2, codeEST);
			this.ps.executeUpdate();
		} catch (SQLException e) {
      this.PrintSQLError(e);
		}
	}
	
  /**
   * Needs ps prepared with the LIB key; title, tissue and devStage are the codes returned by the
   * addTo_code_converter methods.
   */
  public void addTo_LIB_Table(int code, int title, int tissue, int devStage) {
    try {
      this.ps.setInt(1, code);
      this.ps.setInt(2, title);
      this.ps.setInt(3, tissue);
      this.ps.setInt(4, devStage);
      this.ps.executeUpdate();
    } catch (SQLException e) {
      this.PrintSQLError(e);
    }
  }
	
	/**
	 * Needs ps prepared with the GO key; a repeated triple violates the primary key and is only
	 * printed.
	 */
	public void addTo_GO_Table(int codeCluster, int codeGO, String gopep) {
		try {
			this.ps.setInt(1, codeCluster);
			this.ps.setInt(2, codeGO);
			this.ps.setString(3, gopep);
			this.ps.executeUpdate();
		} catch (SQLException e) {
      this.PrintSQLError(e);
		}
	}

	/**
	 * Needs ps prepared with the OLD key.
	 */
	public void addTo_OLD_Table(int oldCluster, int newCluster) {
    try {
			this.ps.setInt(1, oldCluster);
			this.ps.setInt(2, newCluster);
			this.ps.executeUpdate();
		} catch (SQLException e) {
      this.PrintSQLError(e);
		}
	}
	
	/**
	 * Creates the cluster row with GO count and unigene at 0; the nbGO and Unigene methods only
	 * update existing rows, so this must run first for each cluster.
	 */
	public void addTo_CLU_NB_Table_nbEST(String specieCodeNCBI, int codeCluster, int nbEST) {
    specieCodeNCBI = quoteName(specieCodeNCBI);
    this.doRequestDML(new StringBuffer().
                      append("INSERT INTO `").append(specieCodeNCBI).append("_clu_nb` ").
                      append(" (`code_clu_list`, `nb_est`, `nb_go`, `unigene`) ").
                      append("VALUES ('").append(codeCluster).append("', '").append(nbEST).append("', '0', '0');").
                      toString());
	}
	
	/**
	 * Overwrites the GO count of an existing cluster row; a cluster without a row is left
	 * unchanged.
	 */
	public void addTo_CLU_NB_Table_nbGO(String specieCodeNCBI, int codeCluster, int nbGO) {
    specieCodeNCBI = quoteName(specieCodeNCBI);
    this.doRequestDML(new StringBuffer().
                      append("UPDATE `").append(specieCodeNCBI).append("_clu_nb` ").
                      append(" SET `nb_go` = ").append(nbGO).append(" ").
                      append(" WHERE `code_clu_list` = ").append(codeCluster).append(";").
                      toString());
	}
	
  /**
   * Joins _clu_nb to _est so the unigene number lands on the cluster that contains codeEST: if
   * that EST belongs to cluster 42, the row whose code_clu_list is 42 gets the value.
   */
  public void addTo_CLU_NB_Table_Unigene(String specieCodeNCBI, String codeEST, int unigene) {
    specieCodeNCBI = quoteName(specieCodeNCBI);
    this.execPreparedDML(new StringBuffer().
                      append("UPDATE `").append(specieCodeNCBI).append("_clu_nb`, `").append(specieCodeNCBI).append("_est` ").
                      append(" SET `unigene` = ").append(unigene).append(" ").
                      append(" WHERE (`code_clu_list` = `").append(specieCodeNCBI).append("_est`.`code_clu` AND ").
                      append(" `").append(specieCodeNCBI).append("_est`.`code_est` = ?)").
                      toString(), codeEST);
	}
  
  /**
   * Needs ps prepared by prepareRequestInformations; binds the text, then the species code for the
   * LIKE match.
   */
  public void addTo_AVAILABLE_SPECIES_INFO(String specieCodeNCBI, String info) {
    try {
      this.ps.setString(1, info);
      this.ps.setString(2, specieCodeNCBI);
      this.ps.executeUpdate();
		} catch (SQLException e) {
      this.PrintSQLError(e);
		}
	}
  
  /**
   * Sets the insertion flags and release numbers of one species; an insertion flag of -1 is what
   * the reset and refresh methods treat as not loaded.
   */
  public void update_AVAILABLE_SPECIES(String specieCodeNCBI, int insNCBI, int relNCBI,
                                      int insTIGR, int relTIGR) {
    this.execPreparedDML("UPDATE `available_species` SET `ins_ncbi` = ?, " +
                         "`rel_ncbi` = ?, `ins_tigr` = ?, `rel_tigr` = ? " +
                         "WHERE `code_ncbi` = ?",
                         String.valueOf(insNCBI), String.valueOf(relNCBI),
                         String.valueOf(insTIGR), String.valueOf(relTIGR), specieCodeNCBI);
	}
  
  /**
   * Sets only the insertion flags and keeps the release numbers.
   */
  public void update_AVAILABLE_SPECIES(String specieCodeNCBI, int insNCBI, int insTIGR) {
    this.execPreparedDML("UPDATE `available_species` SET `ins_ncbi` = ?, " +
                         "`ins_tigr` = ? WHERE `code_ncbi` = ?",
                         String.valueOf(insNCBI), String.valueOf(insTIGR), specieCodeNCBI);
	}
  
  public void update_AVAILABLE_SPECIES_DESC(String specieCodeNCBI, String desc) {
    this.execPreparedDML("UPDATE `available_species` SET `desc` = ? " +
                         " WHERE `code_ncbi` = ?",
                         desc, specieCodeNCBI);
	}
  
  /**
   * Returns each available_species row as a String array in table column order, or null if reading
   * failed.
   */
  public ArrayList get_AVAILABLE_SPECIES() {
		this.doRequestSEL("SELECT * FROM `available_species`");
		return this.getResultsInArrayList(this.results);
  }
  
  /**
   * Adds a tissue name and returns its numeric code. The 0 given for the AUTO_INCREMENT column
   * makes MySQL assign the next code in its default mode, and the code is then read back by name.
   * If the name already exists, the insert fails on the key and the error is printed, but the
   * select still returns the existing code, so a repeated name gets the same code.
   */
  public int addTo_code_converter_tissue(String specieCodeNCBI, String tissue) {
    specieCodeNCBI = quoteName(specieCodeNCBI);
    try {
      this.execPreparedDML(new StringBuffer().
                        append("INSERT INTO `").append(specieCodeNCBI).append("_cc_tissue` ").
                        append(" (`tissue_cc`,`code_tissue_cc`, `tissue_wage`) ").
                        append(" VALUES (?, '0', '0')").
                        toString(), tissue);
      this.execPreparedSEL(new StringBuffer().
                        append("SELECT `code_tissue_cc` FROM `").append(specieCodeNCBI).append("_cc_tissue` ").
                        append(" WHERE `tissue_cc` = ?").
                        toString(), tissue);
      this.results.next();
      return this.results.getInt(1);
    } catch (SQLException e) {
      this.PrintSQLError(e);
      return -1;
    }
  }
  
  /**
   * Same scheme as the tissue converter, for development stages.
   */
  public int addTo_code_converter_dev_stage(String specieCodeNCBI, String devStage) {
    specieCodeNCBI = quoteName(specieCodeNCBI);
    try {
      this.execPreparedDML(new StringBuffer().
                        append("INSERT INTO `").append(specieCodeNCBI).append("_cc_dev_stage` ").
                        append(" (`dev_stage_cc`,`code_dev_stage_cc`, `dev_stage_wage`) ").
                        append(" VALUES (?, '0', '0')").
                        toString(), devStage);
      this.execPreparedSEL(new StringBuffer().
                        append("SELECT `code_dev_stage_cc` FROM `").append(specieCodeNCBI).append("_cc_dev_stage` ").
                        append(" WHERE `dev_stage_cc` = ?").
                        toString(), devStage);
      this.results.next();
      return this.results.getInt(1);
    } catch (SQLException e) {
      this.PrintSQLError(e);
      return -1;
    }
  }
  
  /**
   * Same scheme for library titles; this table has no wage column.
   */
  public int addTo_code_converter_title(String specieCodeNCBI, String title) {
    specieCodeNCBI = quoteName(specieCodeNCBI);
    try {
      this.execPreparedDML(new StringBuffer().
                        append("INSERT INTO `").append(specieCodeNCBI).append("_cc_title` ").
                        append(" (`title_cc`,`code_title_cc`) ").
                        append(" VALUES (?, '0')").
                        toString(), title);
      this.execPreparedSEL(new StringBuffer().
                        append("SELECT `code_title_cc` FROM `").append(specieCodeNCBI).append("_cc_title` ").
                        append(" WHERE `title_cc` = ?").
                        toString(), title);
      this.results.next();
      return this.results.getInt(1);
    } catch (SQLException e) {
      this.PrintSQLError(e);
      return -1;
    }
  }
  
  /**
   * Adds a GO term once per pair of code and gopep: when the select finds the pair, nothing is
   * written.
   */
  public void addTo_GO_FUNCTIONS_Table(int code, String term, char type, String gopep) {
    try {
      this.execPreparedSEL("SELECT `code_go_cc`, `gopep_cc` FROM `go_functions` " +
                           " WHERE (`code_go_cc` = ? AND `gopep_cc` = ?)",
                           String.valueOf(code), gopep);
      boolean run = this.results.next();
      if (run) {
        return;
      }
      // The char type is stored as a one-character string.
      this.execPreparedDML("INSERT INTO `go_functions` " +
                           " (`code_go_cc`, `term_go_cc`, `type_go_cc`, `gopep_cc`) " +
                           " VALUES (?, ?, ?, ?)",
                           String.valueOf(code), term, String.valueOf(type), gopep);
    } catch (SQLException e) {
      this.PrintSQLError(e);
    }
  }
  
  // 2 different wages :
  //  - tissue
  //  - devstage
  public boolean generateWages(String specieCode) {
    // Dev stage wages are computed only when the tissue pass succeeded, and the result is true
    // only if both passes did.
    boolean success = this.generateTissueWages(specieCode);
    if (success) {
      success = this.generateDevStageWages(specieCode);
    }
    return success;
  }
  
  /**
   * Sets each tissue's wage to the number of libraries using it: if three _lib rows have tissue 5,
   * the _cc_tissue row with code 5 gets 3. Tissues that no library uses keep their wage.
   */
  private boolean generateTissueWages(String specieCode) {
    specieCode = quoteName(specieCode);
    try {
      this.doRequestSEL(new StringBuffer().
                        append("SELECT `tissue`, COUNT(*) FROM ").
                        append("`").append(specieCode).append("_lib` GROUP BY `tissue`;").
                        toString());
      int tissue = -1;
      int nb = -1;
      boolean run = this.results.next();
      // Each update goes through doRequestDML, which leaves results alone, so this loop keeps
      // reading the grouped rows.
      while (run) {
        tissue = this.results.getInt(1);
        nb = this.results.getInt(2);
        this.doRequestDML(new StringBuffer().
                          append("UPDATE `").append(specieCode).append("_cc_tissue` ").
                          append(" SET `tissue_wage` = ").append(nb).append(" ").
                          append(" WHERE `code_tissue_cc` = ").append(tissue).append(";").
                          toString());
        run = this.results.next();
      }
      return true;
    } catch (SQLException e) {
      this.PrintSQLError(e);
      return false;
    }
  }
  
  /**
   * Same counting as generateTissueWages, over the devstage column and the _cc_dev_stage table.
   */
  private boolean generateDevStageWages(String specieCode) {
    specieCode = quoteName(specieCode);
    try {
      this.doRequestSEL(new StringBuffer().
                        append("SELECT `devstage`, COUNT(*) FROM `").append(specieCode).
                        append("_lib` GROUP BY `devstage`;").
                        toString());
      int ds = -1;
      int nb = -1;
      boolean run = this.results.next();
      while (run) {
        ds = this.results.getInt(1);
        nb = this.results.getInt(2);
        this.doRequestDML(new StringBuffer().
                          append("UPDATE `").append(specieCode).append("_cc_dev_stage` ").
                          append(" SET `dev_stage_wage` = ").append(nb).append(" ").
                          append(" WHERE `code_dev_stage_cc` = ").append(ds).append(";").
                          toString());
        run = this.results.next();
      }
      return true;
    } catch (SQLException e) {
      this.PrintSQLError(e);
      return false;
    }
  }
  
  /**
   * Flattens a result set into text, with fields separated by tabs and rows ended by newlines;
   * rows (a, 1) and (b, 2) yield "a\t1\nb\t2\n". SQL NULL prints as null, an empty result gives an
   * empty buffer, and a failure returns null.
   */
  public StringBuffer getResultsInStringBuffer(ResultSet results) {
		try {
			StringBuffer ret = new StringBuffer("");
      
			// The cursor moves before the metadata is read; the order does not matter, since the
			// metadata does not depend on the current row.
			boolean run = results.next();
      
			ResultSetMetaData resultScheme = results.getMetaData();
			int nbCol = resultScheme.getColumnCount();
			while (run) {
				for (int i = 1; i <= nbCol; i++) {
					if (i == nbCol) {
						ret.append(new StringBuffer().
											 append(results.getObject(i)).
											 append("\n").
											 toString());
					} else {
						ret.append(new StringBuffer().
											 append(results.getObject(i)).
											 append("\t").
											 toString());
					}
				}
				run = results.next();
			}
			return ret;
		} catch (SQLException e) {
      this.PrintSQLError(e);
			return null;
		}
	}
	
	/**
	 * Converts each row into a String array of its columns, with SQL NULL becoming a null element;
	 * the list is empty for no rows and null on failure.
	 */
	public ArrayList getResultsInArrayList(ResultSet results) {
		try {
			ArrayList ret = new ArrayList();
			
			boolean run = results.next();
			
			ResultSetMetaData resultScheme = results.getMetaData();
			int nbCol = resultScheme.getColumnCount();
			while (run) {
				String tmpTab[] = new String[nbCol];
				for (int i = 1; i <= nbCol; i++) {
					tmpTab[i - 1] = results.getString(i);
				}
				ret.add(tmpTab);
				run = results.next();
			}
			return ret;
		} catch (SQLException e) {
      this.PrintSQLError(e);
			return null;
		}
	}
  
  /**
   * Turns the row list into a table whose width comes from the first row. Each row is the list's
   * own array, not a copy, so a change shows in both. An empty list gives a 0 by 0 array.
   */
  public String[][] getResultsIn2DTable(ArrayList al) {
    int nbLine = al.size();
    int nbCol = nbLine == 0 ? 0 : ((String [])al.get(0)).length;
    String ret[][] = new String[nbLine][nbCol];
    
    for (int i = 0; i < nbLine; i++) {
      ret[i] = (String [])al.get(i);
    }
    
    return ret;
  }
  
  /**
   * Debug-only echo of a failed non-query with its update count, which is -1 when the call threw
   * before returning.
   */
  public void PrintSQLText(int resultCode, String sqlText) {
    if (this.PRINT_DEBUG_INFO) {
      System.out.println("ERROR DML ("+resultCode+"): "+sqlText);
    }
  }
  
  public void PrintSQLText(String sqlText) {
    if (this.PRINT_DEBUG_INFO) {
      System.out.println("ERROR SEL: "+sqlText);
    }
  }
  
  public void PrintConnectionError() {
    if (this.PRINT_DEBUG_INFO) {
      System.out.println("ERROR : Can't connect to specified database");
      System.out.println("  Possible Source of this problem :");
      System.out.println("   - Please check your database connection parameters");
      System.out.println("   - Please check your network connection parameters");
      System.out.println("   - MySQL Server may be down");
      System.out.println();
    }
  }
  
  /**
   * In debug mode, prints the state, message and vendor code of every chained exception. In either
   * mode the vendor code is checked for a lost connection, but without debug only the first
   * exception is checked.
   */
  public void PrintSQLError(SQLException ex) {
    if (this.PRINT_DEBUG_INFO) {
      System.out.println("** ERROR SQLException :");
      while(ex != null){
        System.out.println("* State  : " + ex.getSQLState());
        System.out.println("* Message: " + ex.getMessage());
        System.out.println("* Error  : " + ex.getErrorCode());
        this.testConnectionClosed(ex.getErrorCode());
        ex = ex.getNextException();
        System.out.println();
      }
    } else {
      this.testConnectionClosed(ex.getErrorCode());
    }
  }
  
  /**
   * Treats vendor code 0 as a lost connection: it shows a modal warning once, waits three seconds
   * after it is closed, and exits with status -1.
   */
  private void testConnectionClosed(int errorCode) {
    if ((errorCode == 0) && (this.connectionClosed == null)) {
      String msg = "Connection to 'bio_db' lost !\nThe server may be down !\n\n" +
                   "bioECS will exit in 3 seconds...";
      this.connectionClosed = new JOptionPane();
      // The call blocks until the user dismisses the dialog, so the three-second wait starts
      // afterwards.
      JOptionPane.showMessageDialog(null, msg, "Connection lost!",
                                    JOptionPane.WARNING_MESSAGE,
                                    new ImageIcon("./ico/bioecs.png"));
      try {Thread.sleep(3000);} catch (Exception e) {}
			System.exit(-1);
    }
  }
  
}
