/*
 * Checks that a database server can be reached with the given credentials and, on first use, sets
 * up the application database. The constructor picks the path. On first use, createDB may create
 * bio_db and open a window for adding a user; the constructor then reconnects, and
 * createDefaultTables builds the tables and fills them from the parameter arrays. Otherwise it
 * only connects and closes again. The fields con, stmt and results are shared by every request
 * method, so each SQL call overwrites the previous statement and result set. Errors are printed
 * only when debug output is enabled, and callers read the outcome through getConnectionStatus.
 */
package server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ServerConnectionTest {
    
    private ServerUniversalDB db;
    private Connection con;
    private Statement stmt;
    private ResultSet results;
    
    private ServerParameters sp;
    
    /**
     * Becomes true only when every step of the chosen constructor path has run without throwing;
     * otherwise it stays false.
     */
    private boolean ok = false;
    
    public ServerConnectionTest(String login,String password, String ipServer, String port, ServerParameters sp) {
        
        try {
            this.sp = sp;
            
            if (sp.FIRST_USE) {
                createDB(login, password, ipServer, port);
                // The connection left by createDB is closed before reconnecting, because when
                // createDB's first attempt fails it connects with different settings than the
                // bio_db connection used below.
                closeConnection();
                db = new ServerUniversalDB(login, password, "mysql", "bio_db", ipServer, port);
                con = db.connect();
                
                // Runs after the table setup has connected to the freshly created database; the
                // connection stays open so later requests can use it.
                createDefaultTables();
                
                ok = true;
            }
            else {
                
                db = new ServerUniversalDB(login, password, "mysql", "bio_db", ipServer, port);
                con = db.connect();
                
                // Outside first use the connection is only a reachability probe and is closed at
                // once, so any request method called afterwards would run on a closed connection.
                closeConnection();
                ok = true;
            }
            
        } catch (SQLException e) {
            // SQL failures print both the generic connection message and the chained SQL details;
            // any other exception prints only the generic message.
            PrintConnectionError();
            
            PrintSQLError(e);
            
        } catch (Exception e) {
            PrintConnectionError();
        }
        
    }
    
    public boolean getConnectionStatus() {
        return ok;
    }
    
    public void closeConnection() {
        try {
            con.close();
        }
        catch (SQLException e) {
            PrintSQLError(e);
        }
    }
    
    /**
     * Looks up login in the server's user table and returns without any change when a row matches,
     * so an existing account keeps its password. Otherwise it grants all privileges, with grant
     * option, to login from any host ('%') with password pw. It then flushes privileges so the
     * grant takes effect. A failed grant is printed, but the flush still runs.
     */
    public void addUser(String login, String pw) {
        
        boolean run = false;
        try {
            
            PreparedStatement select = con.prepareStatement("SELECT * FROM `mysql`.`user` WHERE `User` = ?");
            select.setString(1, login);
            stmt = select;
            results = select.executeQuery();
            
            // True when at least one account row exists for this login.
            run = results.next();
            // Closing the statement also closes its result set, so results must not be read after
            // this point.
            select.close();
            
            if (run == true) {
                return;
            }
            
            try (PreparedStatement insert = con.prepareStatement("GRANT ALL PRIVILEGES ON *.* TO ?@'%' IDENTIFIED BY ? WITH GRANT OPTION")) {
                insert.setString(1, login);
                insert.setString(2, pw);
                stmt = insert;
                insert.executeUpdate();
            }
            catch (SQLException e) {
                PrintSQLError(e);
            }
            
            doRequestDML("FLUSH PRIVILEGES;");
        }
        catch (SQLException e) {
            PrintSQLError(e);
        }
    }
    
    /**
     * The name is placed between backquotes inside the statement text, not bound as a parameter.
     */
    private void createDataBase(String dbName) {
        doRequestDML("CREATE DATABASE `" + dbName + "`;");
    }
    
    
    /**
     * Runs any statement that returns no rows. SQL errors are printed and not thrown, so callers
     * cannot tell whether the statement failed.
     */
    public void doRequestDML(String str) {
        
        ExecDML(str);
        
    }
    
    private void ExecDML(String sqlText) {
        
        // The try-with-resources block closes the statement, although stmt still refers to it
        // afterwards.
        try (Statement dml = con.createStatement()) {
            stmt = dml;
            
            stmt.executeUpdate(sqlText);
        } catch (SQLException e) {
            PrintSQLError(e);
        }
    }
    
    
    /**
     * Leaves the rows in the results field for code in this class to read; an SQLException reaches
     * the caller.
     */
    public void doRequestSEL(String str) throws SQLException {
        
        ExecSEL(str);
    }
    
    private void ExecSEL(String sqlText) throws SQLException {
        // The statement is kept open here because closing it would also close results.
        stmt = con.createStatement();
        results = stmt.executeQuery(sqlText);
    }

    /**
     * The query on available_species serves as an existence probe. Only an exception, such as a
     * missing table, triggers creation and filling. An existing but empty table makes next()
     * return false without throwing, so nothing is inserted in that case.
     */
    public void createDefaultTables() {
        
        try {
            doRequestSEL("SELECT * FROM `available_species`;");
            results.next();
        }
        catch (Exception e) {
            try {
                // Failures here are ignored. Because doRequestDML already prints and swallows SQL
                // errors, a single CREATE failing does not stop the others.
                createGlobalTables();
            }
            catch (Exception ex) {
            }
            
            // Rows are inserted even when some CREATE failed; each failed insert prints its own
            // error.
            init_AVAILABLE_SPECIES(sp.AVAILABLE_SPECIES);
            
            init_AVAILABLE_SPECIES_INFO(sp.AVAILABLE_SPECIES);
            
        }
    }
    
    /**
     * First tries a connection using the bio_db setting. On any exception it connects with the
     * other settings, creates bio_db and opens the user window. The window is only shown, not
     * waited on, so the constructor continues with table setup while the form is still open.
     */
    public void createDB(String login,String password, String ipServer, String port) {
        
        try {
            db = new ServerUniversalDB(login, password, "mysql", "bio_db", ipServer, port);
            con = db.connect();
        }
        catch (Exception e) {
            db = new ServerUniversalDB(login, password, "mysql", "mysql", ipServer, port);
            try {
                con = db.connect();
            }
            catch (Exception ex) {
            }
            createDataBase("bio_db");
            new ServerFrameUser();
        }
    }
    
    /**
     * Creates four tables. available_species is keyed by code_ncbi, available_species_info by
     * code_specie, go_functions by the pair code_go_cc and gopep_cc, and client_ip by ip. The
     * throws clause is broader than needed, because doRequestDML catches SQL errors itself.
     */
    private void createGlobalTables() throws Exception {

        doRequestDML("CREATE TABLE `available_species` (" +
                "`code_ncbi` CHAR(5) NOT NULL," +
                "`ins_ncbi` SMALLINT NOT NULL," +
                "`rel_ncbi` SMALLINT UNSIGNED NOT NULL," +
                "`code_tigr` CHAR(5) NOT NULL," +
                "`ins_tigr` SMALLINT NOT NULL," +
                "`rel_tigr` SMALLINT UNSIGNED NOT NULL," +
                "`name` VARCHAR(64) NOT NULL," +
                "`desc` VARCHAR(255) NOT NULL," +
                "PRIMARY KEY (`code_ncbi`)" +
                ");");

        
        
        doRequestDML("CREATE TABLE `available_species_info` (" +
                "`code_specie` CHAR(5) NOT NULL," +
                "`info` TEXT NOT NULL," +
                "PRIMARY KEY (`code_specie`)" +
                ");");
        
        
        doRequestDML("CREATE TABLE `go_functions` ( " +
                "`code_go_cc` MEDIUMINT UNSIGNED NOT NULL, " +
                "`term_go_cc` VARCHAR(255) NOT NULL, " +
                "`type_go_cc` CHAR(1) NOT NULL, " +
                "`gopep_cc` CHAR(40) NOT NULL, " +
                "PRIMARY KEY (`code_go_cc`, `gopep_cc`)" +
                ");");

        
        doRequestDML("CREATE TABLE `client_ip` ( " +
                "`ip` CHAR(15) NOT NULL, " +
                "PRIMARY KEY (`ip`)" +
                ");");
        
        
    }
    
    /**
     * Each row of spTab needs at least seven entries; only indexes 0, 3 and 6 are read. For
     * example, a row with "ABC" at 0, "DEF" at 3 and "Sample" at 6 yields VALUES ('ABC', '-1',
     * '0', 'DEF', '-1', '0', 'Sample', ' '). Both ins columns start at -1, both rel columns at 0,
     * and desc is a single space.
     */
    private void init_AVAILABLE_SPECIES(String[][] spTab) {
        for (int i = 0; i < spTab.length; i++) {
            doRequestDML("INSERT INTO `available_species` (" +
                    "`code_ncbi`,`ins_ncbi`,`rel_ncbi`, " +
                    " `code_tigr`,`ins_tigr`,`rel_tigr`,`name`, `desc`) " +
                    " VALUES " +
                    "('" + spTab[i][0] + "', '-1', '0', " +
                    " '" + spTab[i][3] + "', '-1', '0', " +
                    "'" + spTab[i][6] + "', ' ');");
        }
    }
    
    /**
     * Adds one info row per species, keyed by the same index-0 code as available_species, with a
     * single space as placeholder text.
     */
    private void init_AVAILABLE_SPECIES_INFO(String[][] spTab) {
        for (int i = 0; i < spTab.length; i++) {
            doRequestDML("INSERT INTO `available_species_info`" +
                    "  (`code_specie`, `info`)" +
                    "  VALUES " +
                    "('" + spTab[i][0] + "', ' ');");
            
        }
    }
    
    public void PrintConnectionError() {
        if (sp.PRINT_DEBUG_INFO) {
            System.out.println("ERROR : Can't connect to specified database");
            
            System.out.println("  Possible Source of this problem :");
            System.out.println("   - Please check your database connection parameters");
            System.out.println("   - Please check your network connection parameters");
            System.out.println("   - MySQL Server may be down");
            System.out.println();
        }
    }
    
    public void PrintSQLError(SQLException ex) {
        if (sp.PRINT_DEBUG_INFO) {
            System.out.println("** ERROR SQLException :");
            
            // Walks the whole chain through getNextException, printing state, message and vendor
            // code for each link.
            while (ex != null) {
                System.out.println("*  State  : " + ex.getSQLState());
                System.out.println("*  Message: " + ex.getMessage());
                System.out.println("*  Error  : " + ex.getErrorCode());
                
                ex = ex.getNextException();
                System.out.println();
            }
        }
    }
    
    
    /**
     * A small window that asks for a login and a password typed twice. As an inner class it calls
     * the enclosing object's addUser, so the account is created over that object's current
     * connection.
     */
    public class ServerFrameUser extends JFrame {
        
        private JPanel u;
        private JTextField loginT;
        private JPasswordField pw1;
        private JPasswordField pw2;
        private JButton ok;
        private JButton cancel;
        
        public ServerFrameUser() {
            
            super ("..::  bioECS v1.0  ::  Server User Window  ::.. ");
            setIconImage(Toolkit.getDefaultToolkit ().getImage ("./ico/bioecs.png"));
            // Closing disposes only this window. Losing focus brings it back to the front, so it
            // stays above other windows until handled.
            addWindowListener(new WindowAdapter () {
                public void windowClosing(WindowEvent e) {
                    dispose();
                }
                public void windowDeactivated(WindowEvent e) {
                    toFront();
                }
            });
            
            buildUserPanel();
            
            getContentPane().add(u, BorderLayout.CENTER);
            
            setSize(400, 200);
            setResizable(false);
            setVisible(true);
        }
        
        private void buildUserPanel() {
            JLabel login = new JLabel("Login : ");
            loginT = new JTextField(16);
            loginT.setFont(new Font("MONOSPACED", Font.PLAIN, 11));
            
            JLabel pw1T = new JLabel("Password : ");
            pw1 = new JPasswordField(16);
            pw1.setFont(new Font("MONOSPACED", Font.PLAIN, 11));
            
            JLabel pw2T = new JLabel("Password confirm : ");
            pw2 = new JPasswordField(16);
            pw2.setFont(new Font("MONOSPACED", Font.PLAIN, 11));
            
            u = new JPanel();
            u.setBorder(BorderFactory.createTitledBorder("Add a default user for bioECS :"));
            u.setForeground(Color.darkGray);
            
            ok = new JButton(" Add", new ImageIcon("./ico/ico-connect.png"));
            ok.addActionListener(new ListOK());
            
            cancel = new JButton(" Exit    ", new ImageIcon("./ico/ico-exit.png"));
            cancel.addActionListener(new ListCancel());

            // Each row places a right-anchored label in column 0 and a left-anchored field in
            // column 1. The post-increment on the second call moves to the next row, giving rows 0
            // to 3.
            int num = 0;
            
            u.setLayout(new GridBagLayout());

            addComponent(u,login, 0, num, 1, 1, GridBagConstraints.EAST);
            addComponent(u, loginT, 1, num++, 1, 1, GridBagConstraints.WEST);
            
            addComponent(u,pw1T, 0, num, 1, 1, GridBagConstraints.EAST);
            addComponent(u, pw1, 1, num++, 1, 1, GridBagConstraints.WEST);
            
            addComponent(u,pw2T, 0, num, 1, 1, GridBagConstraints.EAST);
            addComponent(u, pw2, 1, num++, 1, 1, GridBagConstraints.WEST);
            
            addComponent(u, ok, 0, num, 1, 1, GridBagConstraints.EAST);
            addComponent(u, cancel, 1, num++, 1, 1, GridBagConstraints.WEST);
            
        }

        private void addComponent(Container container, Component component,int x, int y, int width, int height, int position) {
            addWithConstrains(container, component, x, y, width, height, position);
        }
        
        /**
         * Assumes the container already uses GridBagLayout. Every cell gets weight 1.0 in both
         * directions, so extra space is shared evenly, plus 2-pixel insets and no stretching.
         */
        private void addWithConstrains(Container container,Component component,int x, int y,int width, int height,int anchor) {
            Insets insets = new Insets(2, 2, 2, 2);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = x;
            gbc.gridy = y;
            gbc.gridwidth = width;
            gbc.gridheight = height;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = anchor;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.insets = insets;

            LayoutManager lm = container.getLayout();
            ((GridBagLayout)lm).setConstraints(component, gbc);
            container.add(component);
        }
        
        /**
         * Centres the frame before showing it, using the size set earlier. For example, a
         * 1920x1080 screen and a 400x200 frame give position (760, 440).
         */
        public void setVisible(boolean b) {
            if(b) {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                int screenWidth = screenSize.width;
                int screenHeight = screenSize.height;

                int frameWidth = getSize().width;
                int frameHeight = getSize().height;

                int posX = (screenWidth - frameWidth) / 2;
                int posY = (screenHeight - frameHeight) / 2;

                setLocation(posX,posY);
            }
            super.setVisible(b);
        }
        
        
        private class ListOK implements ActionListener, Runnable {
            public void actionPerformed(ActionEvent event) {
                // The database work runs on a new thread, off the Swing event thread.
                new Thread(this).start();
            }
            
            public void run() {
                String loginText = loginT.getText();
                String pw1Text = String.valueOf(pw1.getPassword());
                String pw2Text = String.valueOf(pw2.getPassword());
                // On a match the window is disposed once addUser returns, whatever the SQL
                // outcome. On a mismatch a warning is shown and the window stays open for another
                // try.
                if (pw1Text.equals(pw2Text)) {
                    addUser(loginText, pw1Text);
                    dispose();
                }
                else {
                    addUserFailedFrame(ServerFrameUser.this);
                    repaint();
                }
            }
        }
        
        private void addUserFailedFrame(JFrame frame) {
            JOptionPane.showMessageDialog (
                    frame,
                    "Incorrect Password !",
                    "adding this user failed !",
                    JOptionPane.WARNING_MESSAGE,
                    new ImageIcon("./ico/bioecs.png")
            );
        }
        
        private class ListCancel implements ActionListener {
            /**
             * Closes the window without adding any user.
             */
            public void actionPerformed(ActionEvent event) { dispose(); }
        }
        
        
    }
    
}
