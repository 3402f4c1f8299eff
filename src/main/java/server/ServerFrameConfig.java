/*
 * Shows the startup login window and, when the connection check succeeds, hands over to the main
 * server GUI. The constructor loads saved parameters from sparam.cfg, or falls back to defaults.
 * It pre-fills the login, port and address fields and the debug checkbox from them, then shows the
 * centred frame. Connect starts a worker thread that runs a ServerConnectionTest on the typed
 * values. On success the thread saves the parameters, disposes this window and shows a splash with
 * fixed progress steps while ServerGUI is built, then shows that GUI. The event thread and the
 * worker thread share the sparam and splash fields.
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ServerFrameConfig extends JFrame
{
    
    
    /**
     * Set by loadConfigFile, which the constructor must call before buildConnectionPanel reads it;
     * in the other order the field reads would hit null.
     */
    private ServerParameters sparam;
    private ServerConnectionTest sct;
    /**
     * Non-null only between initSplashScreen and hideSplashScreen; the error path relies on this.
     */
    private ServerSplash splash;
    
    private JPanel sp;
    
    private JTextField loginT;
    private JPasswordField pwT;
    private JTextField portT;
    private JTextField ipT;
    private JCheckBox log;
    
    private JButton ok;
    private JButton cancel;
    
    
    public ServerFrameConfig()
    {
        super("..::  bioECS v1.0  ::  Server Authentification Window  ::.. ");
        setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage("./ico/bioecs.png"));
        addWindowListener(
		new WindowAdapter()
		{
	           public void windowClosing( WindowEvent e )
		   { 
                      // Closing this window ends the process with status -1 instead of only
                      // disposing the frame.
                      System.exit(-1);
		   }
		}
        );
 
        loadConfigFile();
        
        
        buildConnectionPanel();
        
        getContentPane().add(sp,BorderLayout.CENTER);
        
        // The size is set before setVisible so that the overridden setVisible centres a 450x270
        // frame.
        setSize(450,270);
        this.setResizable(false);
        this.setVisible(true);
        
    }
    
    /**
     * actionPerformed runs on the Swing event thread, so the connection test and the GUI build run
     * in a new thread and the window stays responsive. Each click starts its own thread.
     */
    private class ListOK implements ActionListener,Runnable
    {
        public void actionPerformed(ActionEvent event)
        {   
            new Thread(this).start();
        }
        public void run()
        {
            String loginText                = loginT.getText();
            // getPassword returns a char array; it becomes a String here for the test and
            // ServerGUI, and it is never copied into sparam.
            String pwText                   = String.valueOf(pwT.getPassword());
            String portText                 = portT.getText();
            String ipText                   = ipT.getText();
            
            // The checkbox state goes into the shared parameters before the test, because the test
            // receives sparam.
            if(log.isSelected())
                sparam.PRINT_DEBUG_INFO = true;
            else sparam.PRINT_DEBUG_INFO = false;
            
            sct = new ServerConnectionTest(loginText,pwText,ipText,portText,sparam);
            // Only when getConnectionStatus returns true are the typed values stored and saved.
            if(sct.getConnectionStatus())
            {
                try
                {   
                    // FIRST_USE is cleared and the typed login, port and address replace the
                    // stored ones, so the next start pre-fills these fields from sparam.cfg.
                    sparam.FIRST_USE = false;
                    sparam.LOGIN = loginText;
                    sparam.PORT = portText;
                    sparam.SERVER = ipText;
                    ServerParameters.saveServerParameters(sparam, "sparam.cfg");
                    // The login window is disposed before the splash appears; the catch block
                    // shows it again on failure.
                    dispose();
                    initSplashScreen();
                    showSplashScreen();
                    // The short sleeps let the splash repaint between steps; 20, 60 and 100 are
                    // fixed milestones, not measured progress.
                    Thread.sleep(100);
                    splash.setAll("Saving Parameters...", 20);
                    Thread.sleep(100);
                    splash.setAll("Creating bioECS GUI...", 60);
                    ServerGUI sgui = new ServerGUI(loginText,pwText,ipText,portText,sparam);
                    splash.setAll("Running bioECS...",100);
                    Thread.sleep(100);
                    hideSplashScreen();
                    sgui.setVisible(true);
                }
                catch(Exception e)
                {
                    // splash is null if the failure came before initSplashScreen or after
                    // hideSplashScreen, so this check avoids a NullPointerException.
                    if(splash != null)
                        hideSplashScreen();
                    JOptionPane.showMessageDialog(ServerFrameConfig.this, "ERROR : " + e, "Starting bioECS failed !",
                    JOptionPane.WARNING_MESSAGE,new ImageIcon("./ico/bioecs.png"));
                    // Shows and re-centres the disposed login window so that the user can try
                    // again with the values still in the fields.
                    setVisible(true);
                }
                
            }
            else
            {	
                // On a failed test nothing is saved, and the window stays open with the entered
                // values.
                connectionFailedFrame(ServerFrameConfig.this);
                ServerFrameConfig.this.repaint();
            }
        }
    }
    
    /**
     * showMessageDialog is modal, so the calling worker thread waits until the user closes the
     * message.
     */
    private void connectionFailedFrame(JFrame frame)
    {
        JOptionPane.showMessageDialog(frame, sparam.CONNECTION_ERROR, "Connection failed !",
        JOptionPane.WARNING_MESSAGE,new ImageIcon("./ico/bioecs.png"));
    }
    
    private class ListCancel implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {   
                // Exit stops the whole process, matching the window-close handler.
                System.exit(-1);
        }
    }
    
    
    /**
     * Builds the fields from sparam; the password field always starts empty. Labels sit in column
     * 0 anchored EAST and inputs in column 1 anchored WEST, so each pair meets at the column
     * boundary. The checkbox spans both columns.
     */
    private void buildConnectionPanel()
    {
        JLabel login = new JLabel("Login : ");
        loginT = new JTextField(sparam.LOGIN, 16);
        loginT.setFont(new Font("MONOSPACED", Font.PLAIN , 11));
        JLabel pw = new JLabel("Password : ");
        pwT = new JPasswordField(16);
        pwT.setFont(new Font("MONOSPACED", Font.PLAIN , 11));
        JLabel port = new JLabel("Server port : ");
        portT = new JTextField(sparam.PORT, 16);
        portT.setFont(new Font("MONOSPACED", Font.PLAIN , 11));
        JLabel ip = new JLabel("Server IP : ");
        ipT = new JTextField(sparam.SERVER, 16);
        ipT.setFont(new Font("MONOSPACED", Font.PLAIN , 11));
        log = new JCheckBox("Print debug informations ?");
        log.setSelected(sparam.PRINT_DEBUG_INFO);
        
        sp = new JPanel();
        sp.setBorder(BorderFactory.createTitledBorder("Server Connection Parameters :"));
        sp.setForeground(Color.darkGray);
        
        ok = new JButton(" Connect", new ImageIcon("./ico/ico-connect.png"));
        ok.addActionListener(new ListOK());
        
        cancel = new JButton(" Exit    ", new ImageIcon("./ico/ico-exit.png"));
        cancel.addActionListener(new ListCancel());
        
        sp.setLayout(new GridBagLayout());
        addComponent(sp,login,0,0,1,1,GridBagConstraints.EAST);
        addComponent(sp,loginT,1,0,1,1,GridBagConstraints.WEST);
        addComponent(sp,pw,0,1,1,1,GridBagConstraints.EAST);
        addComponent(sp,pwT,1,1,1,1,GridBagConstraints.WEST);
        addComponent(sp,port,0,2,1,1,GridBagConstraints.EAST);
        addComponent(sp,portT,1,2,1,1,GridBagConstraints.WEST);
        addComponent(sp,ip,0,3,1,1,GridBagConstraints.EAST);
        addComponent(sp,ipT,1,3,1,1,GridBagConstraints.WEST);
        addComponent(sp,log,0,4,2,1,GridBagConstraints.CENTER);
        addComponent(sp,ok,0,5,1,1,GridBagConstraints.EAST);
        addComponent(sp,cancel,1,5,1,1,GridBagConstraints.WEST);
        
    }
    
    /**
     * Centres the frame only when showing it. On a 1280x1024 screen, posX = (1280-450)/2 = 415 and
     * posY = (1024-270)/2 = 377.
     */
    public void setVisible(boolean b)
    {
        if (b)
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int screenWidth  = screenSize.width;
            int screenHeight = screenSize.height;
            int frameWidth   = this.getSize().width;
            int frameHeight  = this.getSize().height;
            
            int posX = (screenWidth - frameWidth) / 2;
            int posY = (screenHeight - frameHeight) / 2;
            
            setLocation(posX, posY);
        }
        super.setVisible(b);
    }
    
    private void loadConfigFile()
    {
        sparam = ServerParameters.getServerParameters("sparam.cfg");
        
        // When getServerParameters returns null, a default ServerParameters is used, so the fields
        // always have an object to read from.
        if(sparam == null)
            sparam = new ServerParameters();
    }
    
    
    private void addComponent(Container container, Component component, int x, int y, int width, int height,int position)
    {
        addWithConstrains(container, component, x, y, width, height, position);
    }
    
    
    /**
     * Same rules as the other windows' helper, except that the caller chooses the anchor. The
     * container must use a GridBagLayout for the cast to work.
     */
    private void addWithConstrains( Container container,Component component, int x, int y, int width, int height, int anchor)
    {
        Insets insets = new Insets(2, 2, 2, 2);
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridx      = x;
        gbc.gridy      = y;
        gbc.gridwidth  = width;
        gbc.gridheight = height;
        gbc.fill       = GridBagConstraints.NONE;
        gbc.anchor     = anchor;
        gbc.weightx    = 1.0;
        gbc.weighty    = 1.0;
        gbc.ipadx      = 0;
        gbc.ipady      = 0;
        gbc.insets     = insets;
        
        LayoutManager lm = container.getLayout();
        ((GridBagLayout) lm).setConstraints(component, gbc);
        container.add(component);
    }
    
    
    private void initSplashScreen()
    {
        // The splash starts at 0 with a loading message; the worker thread then advances it
        // through setAll.
        splash = new ServerSplash(new ImageIcon("./ico/bioecs-big.png"),"");
        splash.setAll("loading...", 0);
    }
    
    private void showSplashScreen()
    {
        splash.setVisible(true);
        
        repaint();
    }
    
    private void hideSplashScreen()
    {
        splash.setVisible(false);
        
        // Clearing the reference marks the splash as gone, which the null check in the error path
        // depends on.
        splash = null;
    }
    
}
