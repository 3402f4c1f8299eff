package server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class provide Universal Database access code for every common database that have been configured to be
 * supported.<br/><br/>
 *
 * Supported databases are stored in a HashTable.
 * You can specify an access to a database by typing into this class all the parameters you usually set into a database access program.
 * Then you can connect to that database by calling the connect method.<br/>
 * You can also add drivers dynamically by calling the 'addDriver' method.<br/><br/>
 * Drivers are registered by default for MySQL, Microsoft SQL Server, ORACLE and ODBC.
 */
public class ServerUniversalDB {
	/**
	 * Maps each type key to a JDBC driver class name. The key also becomes the URL sub-protocol
	 * after "jdbc:".
	 */
	private Hashtable suportedDataBase = new Hashtable();
	private Properties properties = new Properties();
	private String login = "";
	private String password = "";
	private String type = "";
	private String name = "";
	private String server = "";
	private String port = "";
	private String option = "";
	
	/**
	 * Access to a database by using default parameters
	 */
	public ServerUniversalDB() {
		// With all nulls: type "odbc", server "localhost", and empty name, port, login and
		// password.
		this(null, null, null);
	}
	/**
	 * Access to a database by simply giving him a name and host information
	 * @param name Name of the database
	 * @param server Name of the server host (can be localhost for local or remote SQL servers)
	 * @param port Port to the remote SQL database (3306 for MySQL for example)
	 */
	public ServerUniversalDB(String name, String server, String port) {
		this(null, name, server, port);
	}
	/**
	 * Access to a database by simply giving him the type of database to use and host information
	 * @param type Driver to use to connect to the database
	 * @param name Name of the database
	 * @param server Name of the server host (can be localhost for local or remote SQL servers)
	 * @param port Port to the remote SQL database (3306 for MySQL for example)
	 */
	public ServerUniversalDB(String type, String name, String server, String port) {
		this(null, null, type, name, server, port);
	}
	/**
	 * Access to a database by simply giving him full information
	 * @param login Login to the database
	 * @param password Password to the database
	 * @param type Driver to use to connect to the database.
	 * @param name Name of the database
	 * @param server Name of the server host (can be localhost for local or remote SQL servers)
	 * @param port Port to the remote SQL database (3306 for MySQL for example)
	 */
	public ServerUniversalDB(String login, String password, String type, String name, String server, String port) {
		// Each setter replaces a null argument with its default, so no field is ever null.
		this.initSuportedDataBase();
		
		this.setLogon(login, password);
		this.setType(type);
		this.setName(name);
		this.setServer(server);
		this.setPort(port);
	}
	
	/**
	 * Assign an USER ID as login to that database (if needed on SQL server).
	 * @param login User ID to be set
	 * @param password Password to be set
	 */
	public void setLogon(String login, String password) {
		this.setLogin(login);
		this.setPassword(password);
	}
	/**
	 * Assign an USER ID as login to that database (if needed on SQL server).
	 * @param login User ID to be set
	 */
	public void setLogin(String login) {	
		if (login == null) {
			// Null becomes "" so connect() can compare and send the value without a null check.
			this.setLogin("");
			return;
		}
		
		this.login = login;
	}
	/**
	 * Get the USER ID used as login to that database (if needed on SQL server).
	 * @return Login of the database
	 */
	public String getLogin() {
		return this.login;
	}
	
	/**
	 * Assign a password to that database (if needed on SQL server).
	 * @param password Password to be set by <code>String</code> value
	 */
	public void setPassword(String password) {
		if (password == null) {
			this.setPassword("");
			return;
		}

		this.password = password;
	}
	/**
	 * Get the password used to validate the login or to that database (if needed on SQL server).
	 * @return Password of the database
	 */
	public String getPassword() {
		return this.password;
	}
	
	/**
	 * Assign the name of the database to be connected to.
	 * @param name Name of the database
	 */
	public void setName(String name) {
		if (name == null) {
			this.setName("");
			return;
		}
		
		this.name = name;
	}
	/**
	 * Get the name that was preset to be the database used.
	 * @return Name of the database
	 */
	public String getName() { return this.name; }
	
	/**
	 * Set the type of database to be used.
	 * (A null value is replaced by 'odbc')
	 * @param type Type of database to be set. Default values are 'mysql', 'microsoft', 'oracle' and 'odbc'.
	 */
	public void setType(String type) {
		if (type == null) {
			// A null type falls back to "odbc", which is registered by default.
			this.setType("odbc");
			return;
		}
		
		this.type = type;
	}
	/**
	 * Get the driver that is used as database.
	 * @return Driver used as database
	 */
	public String getType() { return this.type; }
	
	/**
	 * Set the name of the server to be connected to.<br/>
	 * (A null value is replaced by 'localhost')
	 * @param server String value of the server
	 */
	public void setServer(String server) {
		if (server == null) {
			this.setServer("localhost");
			return;
		}
		
		this.server = server;
	}
	/**
	 * Get the name of the database server to be used (usually 'localhost' by default).
	 * @return Name of the database server
	 */
	public String getServer() { return this.server; }
	
	/**
	 * Set the common port that is used to connect to the database.
	 * ODBC doesn't use any port.<br/>
	 * <b>Note:</b> if you don't set the port, it will simply be ignored by the connect() function.
	 * @param port String value of the port number.
	 */
	public void setPort(String port) {
		if (port == null) {
			this.setPort("");
			return;
		}
		
		this.port = port;
	}
	/**
	 * Get the port number of the remote SQL server.
	 * @return String value of the port number
	 */
	public String getPort() { return this.port; }

	/**
	 * Set an additional option string.
	 * @param option Additional options to be set.
	 */
	public void setOption(String option) {
		if (option == null) {
			this.setOption("");
			return;
		}
		
		this.option = option;
	}
	/**
	 * Get the option string that was set.
	 * @return Additional options.
	 */
	public String getOption() { return this.option; }
	
	/**
	 * Just Init the hashtable by adding some drivers
	 */
	private void initSuportedDataBase() {
		this.suportedDataBase.put("mysql", "com.mysql.jdbc.Driver");
		this.suportedDataBase.put("microsoft", "com.microsoft.jdbc.sqlserver.SQLServerDriver");
		this.suportedDataBase.put("oracle", "oracle.jdbc.driver.OracleDriver");
		this.suportedDataBase.put("odbc", "sun.jdbc.odbc.JdbcOdbcDriver");
	}
	
	/**
	 * Add a driver to the supported database hashtable
	 * @param type The type to be associated with the new driver.
	 * @param driverName The name of the driver as you would specify it in a Class.forName(...) calling
	 */
	public void addDriver(String type, String driverName) { this.suportedDataBase.put(type, driverName); }
	/**
	 * Remove a driver from the supported database hashtable
	 * @param type The name of the driver to be removed
	 */
	public void delDriver(String type) { this.suportedDataBase.remove(type); }
	
	/**
	 * Get an enumeration of all types of drivers
	 * @return Enumeration of all drivers.
	 */
	public Enumeration getAllType() { return this.suportedDataBase.keys(); }
	/**
	 * Check if a type driver is supported or not)
	 * @param type Type of the database to be tested
	 * @return TRUE if the database type is supported
	 */
	public boolean isSuportedType(String type) { return this.suportedDataBase.containsKey(type); }
	/**
	 * Get the correct driver name to be used with a 'type' identifier
	 * @param type Driver type as set in the 'Universal Database'
	 * @return Class name of the driver, or null if the type is not supported
	 */
	public String getDriverName(String type) { return (String)this.suportedDataBase.get(type); }
	
	/**
	 * Load the driver and open a connection to the SQL server.
	 * @return Connection to the database
	 * @throws Exception that can occur.
	 */
	public Connection connect() throws Exception {
		StringBuffer url = new StringBuffer();
		String port = "";
		Connection connection = null;
        
		// A type with no registered driver makes getDriverName return null, and Class.forName then
		// throws before any URL is built.
		Class.forName(this.getDriverName(this.getType()));

		
		url.append("jdbc:");
		// For example "mysql" gives "jdbc:mysql:".
		url.append(this.getType()+":");
		
		// ODBC URLs carry no host or port. The ":port" part is added only when a port is set.
		if (!this.getType().equals("odbc")) {
			if (!this.getPort().equals("")) {
				port = new String(":"+this.getPort());
			}
			
			if (this.getType().equals("mysql")) {
				url.append("//"+this.getServer()+port);
			}
			if (this.getType().equals("microsoft")) {
				url.append("sqlserver://"+this.getServer()+port);
			}
			if (this.getType().equals("oracle")) {
				// Host "h", port "1521" and name "db" give "jdbc:oracle:thin:@h:1521:db".
				url.append("thin:@"+this.getServer()+port);
			}
		}
        
		// A type added with addDriver other than the four defaults gets only "jdbc:type:", with no
		// host or name. An empty name adds nothing for any type.
		if (!this.getName().equals("")) {
			if (this.getType().equals("odbc")) {
				url.append(name);
			}
			if (this.getType().equals("mysql")) {
				url.append("/"+name);
			}
			if (this.getType().equals("microsoft")) {
				url.append(";DatabaseName="+name);
			}
			if (this.getType().equals("oracle")) {
				url.append(":"+name);
			}
		}
        
		// Login and password are passed as connection properties, not in the URL, and are empty
		// strings when unset. The same Properties object is reused on every call.
		properties.setProperty("user", this.login);
		properties.setProperty("password", this.password);
		
		connection = DriverManager.getConnection(url.toString(), properties);
		return connection;
	}
}
