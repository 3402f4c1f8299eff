/*
 * Lets the user edit four download-source settings held in the ServerParameters object passed in.
 * The fields are grouped two by two in titled sub-panels inside one outer panel that also holds
 * Save and Cancel. The constructor builds the panels through buildGeneralURLPanel, places the
 * outer panel on a GridBagLayout content pane and shows the centred frame. Save asks for
 * confirmation; on OK it writes the four fields into that object, saves it to sparam.cfg and
 * closes. Cancel or closing the window discards the edits.
 */
package server;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ServerFrameOption extends JFrame 
{
   
    
    /**
     * This is the caller's object, not a copy, so Save changes it in memory for the caller as well
     * as on disk.
     */
    private ServerParameters sparam;
    
    private JPanel urlPanel;
    
    private JPanel ncbi;
    private JTextField ncbi_ftp;
    private JTextField ncbi_url_ftp;
    
    private JPanel tigr;
    private JTextField tigr_ftp;
    private JTextField tigr_url_ftp;

    
    private JButton save;
    private JButton cancel;
    
    
    public ServerFrameOption(ServerParameters sparam)
    {
        super("..::  bioECS v1.0  ::  Server Option Window  ::.. ");
        setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage("./ico/bioecs.png"));
        addWindowListener(
		new WindowAdapter()
		{
	           public void windowClosing( WindowEvent e )
		   { 
                      dispose();
		   }
		}
        );
 
 		// Must be assigned before buildGeneralURLPanel, whose fields take their first text from
 		// sparam.
 		this.sparam = sparam;
		
        
        buildGeneralURLPanel();
        
        // The content pane is switched to GridBagLayout because addWithConstrains casts the layout
        // to that type; with weights of 1.0 the outer panel stays centred at its preferred size.
        getContentPane().setLayout(new GridBagLayout());
        addComponent(getContentPane(),urlPanel,0,0,2,1,GridBagConstraints.CENTER);
        
        // The size is set before setVisible so that centring uses 450x270.
        setSize(450,270);
        this.setResizable(false);
        this.setVisible(true);
        
    }
    
    
    private void buildNCBIPanel() 
    {
        JLabel ftp = new JLabel("NCBI ftp server : ");
        // 32 is the column count that sets the field's preferred width; it does not limit the text
        // length.
        ncbi_ftp = new JTextField(sparam.URL_NCBI, 32);
        ncbi_ftp.setFont(new Font("MONOSPACED", Font.PLAIN , 11));
        
        JLabel url_ftp = new JLabel("NCBI Unigene path : ");
        ncbi_url_ftp = new JTextField(sparam.URL_NCBI_LIB, 32);
        ncbi_url_ftp.setFont(new Font("MONOSPACED", Font.PLAIN , 11));
        
        ncbi = new JPanel();
        ncbi.setBorder(BorderFactory.createTitledBorder("NCBI Parameters :"));
	ncbi.setForeground(Color.darkGray);
        ncbi.setLayout(new GridBagLayout());
        addComponent(ncbi,ftp,0,0,1,1,GridBagConstraints.EAST);
        addComponent(ncbi,ncbi_ftp,1,0,1,1,GridBagConstraints.WEST);
        addComponent(ncbi,url_ftp,0,1,1,1,GridBagConstraints.EAST);
        addComponent(ncbi,ncbi_url_ftp,1,1,1,1,GridBagConstraints.WEST);
    }
    
    
    private void buildTIGRPanel() 
    {
        JLabel ftp = new JLabel("TIGR ftp server : ");
        tigr_ftp = new JTextField(sparam.URL_TIGR, 32);
        tigr_ftp.setFont(new Font("MONOSPACED", Font.PLAIN , 11));
        
        JLabel url_ftp = new JLabel("TIGR TGI path : ");
        tigr_url_ftp = new JTextField(sparam.URL_TIGR_TGI, 32);
        tigr_url_ftp.setFont(new Font("MONOSPACED", Font.PLAIN , 11));
        
        tigr = new JPanel();
        tigr.setBorder(BorderFactory.createTitledBorder("TIGR Parameters :"));
	tigr.setForeground(Color.darkGray);
        tigr.setLayout(new GridBagLayout());
        addComponent(tigr,ftp,0,0,1,1,GridBagConstraints.EAST);
        addComponent(tigr,tigr_ftp,1,0,1,1,GridBagConstraints.WEST);
        addComponent(tigr,url_ftp,0,1,1,1,GridBagConstraints.EAST);
        addComponent(tigr,tigr_url_ftp,1,1,1,1,GridBagConstraints.WEST);
    }
    
    
    private void buildGeneralURLPanel() 
    {   
	// Both sub-panels must exist before they are added below, otherwise ncbi and tigr would still
	// be null.
	buildNCBIPanel();
	buildTIGRPanel();
	
        save = new JButton(" Save ");
        save.addActionListener(new ListSave());
        
        cancel = new JButton(" Cancel ");
        cancel.addActionListener(new ListCancel());

	urlPanel = new JPanel();
        urlPanel.setBorder(BorderFactory.createTitledBorder(" Default Parameters : "));
	urlPanel.setForeground(Color.darkGray);
        urlPanel.setLayout(new GridBagLayout());
        addComponent(urlPanel,ncbi,0,0,2,1,GridBagConstraints.CENTER);
        addComponent(urlPanel,tigr,0,1,2,1,GridBagConstraints.CENTER);      
        // Save and Cancel share row 2, anchored toward each other so that they meet at the centre.
        addComponent(urlPanel,save,0,2,1,1,GridBagConstraints.EAST);
        addComponent(urlPanel,cancel,1,2,1,1,GridBagConstraints.WEST);
    }
    
    /**
     * Centres only when showing. For a 1024x768 screen: posX = (1024-450)/2 = 287 and posY =
     * (768-270)/2 = 249.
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
   
    
    private void addComponent(Container container, Component component,	int x, int y, int width, int height,int position)
    {
        addWithConstrains(container, component, x, y, width, height,position);
    }
    
    
    /**
     * One constraints object per component, with fill NONE, equal weights of 1.0, 2-pixel insets
     * and an anchor chosen by the caller; the container must use a GridBagLayout.
     */
    private void addWithConstrains( Container container,  Component component, int x, int y, int width, int height, int anchor)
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
    
    
    /**
     * Nothing changes unless the user confirms; otherwise the window stays open with the edits
     * still in the fields.
     */
    private class ListSave implements ActionListener
    {
    	public void actionPerformed(ActionEvent event)
        {	
	    String msg = " WARNING : \n  Change parameters only if your are sure of what you are doing ! \n\n";
	    msg += " NOTE : \n  Changes will take effect next time you'll start bioECS Server ! \n\n";
	    msg += " Save changes anyway ?";
	    if(confirmAction(ServerFrameOption.this,msg))
	    {
		// Text is copied exactly as typed, and the message above says it takes effect only after a
		// restart.
		sparam.URL_NCBI =  ncbi_ftp.getText();
		sparam.URL_NCBI_LIB =  ncbi_url_ftp.getText();
		sparam.URL_TIGR =  tigr_ftp.getText();
		sparam.URL_TIGR_TGI =  tigr_url_ftp.getText();
		
		ServerParameters.saveServerParameters(sparam, "sparam.cfg");
		
		ServerFrameOption.this.dispose();
	    }
	}
    }
    
    /**
     * Shows a modal dialog with custom OK and Cancel buttons. showOptionDialog returns the index
     * of the option chosen. OK is index 0 and equals YES_OPTION, so it returns true. Cancel gives
     * 1 and closing the dialog gives CLOSED_OPTION (-1), and both return false.
     */
    private boolean confirmAction(JFrame frame, String msg)
    {
        String s1 = "OK"; 
        String s2 = "Cancel";
        Object[] options = {s1,s2};

        int n = JOptionPane.showOptionDialog(frame,msg,"Are you sure ?",
		JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,
        	new ImageIcon("./ico/bioecs.png"),options,s1);

        if(n == JOptionPane.YES_OPTION) return true;
        else return false;
    }
    
    /**
     * Closes only this window; sparam and the file stay unchanged.
     */
    private class ListCancel implements ActionListener
    {
    	public void actionPerformed(ActionEvent event)
        {	
	    ServerFrameOption.this.dispose();
	}
    }
  
}
