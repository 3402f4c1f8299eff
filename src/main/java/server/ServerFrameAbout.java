/*
 * Shows a fixed-size, non-resizable information window: a white panel on a GridBagLayout with a
 * logo, a column of text labels, two images side by side and an OK button. The constructor builds
 * the panel through buildPanel, which places each component through addComponent and
 * addWithConstrains, then sizes the frame and shows it. The overridden setVisible centres the
 * frame before showing it. Closing the window and pressing OK both only dispose this frame, so the
 * rest of the program keeps running.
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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ServerFrameAbout extends JFrame 
{
   
    
    /**
     * Filled by buildPanel; it must exist before the constructor adds it to the content pane.
     */
    private JPanel p;
    
    private JButton ok;
    
    
    public ServerFrameAbout()
    {
        super("..::  bioECS v1.0  ::  About Window  ::.. ");
        // The path is relative to the working directory, so the icon loads only when the program
        // is started from the folder that holds ico.
        setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage("./ico/bioecs.png"));
        addWindowListener(
		new WindowAdapter()
		{
	           public void windowClosing( WindowEvent e )
		   { 
                      // Disposing frees only this window, unlike the login window, which exits the
                      // process.
                      dispose();
		   }
		}
        );
 
 		
        
        buildPanel();
        getContentPane().add(p,BorderLayout.CENTER);
 
        
        // The size is set before setVisible so that the centring in the overridden setVisible
        // works from 550x600 rather than a zero size.
        setSize(550,600);
        this.setResizable(false);
        this.setVisible(true);
        
    }
    
    
    private void buildPanel() 
    {
        
        // An ImageIcon built from a missing file has no image, so these labels stay blank rather
        // than throwing.
        JLabel ulg    = new JLabel("",new ImageIcon("./ico/ulg.gif"),JLabel.CENTER);
        JLabel scappl = new JLabel("",new ImageIcon("./ico/scappl.gif"),JLabel.CENTER);
        JLabel cbig   = new JLabel("",new ImageIcon("./ico/cbig.gif"),JLabel.CENTER);
        
        JLabel lab1 = new JLabel("\nbioECS v1.0  -  Biology Easy Cluster Search");
        lab1.setFont(new Font("TAHOMA", Font.BOLD , 18));
        JLabel lab2 = new JLabel("..::   Server program   ::..");
        lab2.setFont(new Font("TAHOMA", Font.PLAIN , 16));
        // A plain-text JLabel does not turn newline characters into line breaks, so these labels
        // only add small vertical gaps between the text rows.
        JLabel lab3 = new JLabel("\n\n");
        JLabel lab4 = new JLabel("created by Alex Marlow");
        lab4.setFont(new Font("TAHOMA", Font.PLAIN , 14));
        JLabel lab5 = new JLabel("\n\n");
        // The accented letters are appended as Unicode char escapes, so the source file stays
        // plain ASCII.
        JLabel lab6 = new JLabel("Service de M" + '\u00E9' + "thodes Stochastiques");
        lab6.setFont(new Font("TAHOMA", Font.PLAIN , 14)); 
        JLabel lab7 = new JLabel("(Department of Electrical Engineering and Computer Science)");
        lab7.setFont(new Font("TAHOMA", Font.PLAIN , 12)); 
        JLabel lab8 = new JLabel("\n");
        JLabel lab9 = new JLabel("Service de Biologie Mol" + '\u00E9' + "culaire et G"  + '\u00E9' +  "nie G"  + '\u00E9' +  "n" + '\u00E9' + "tique");
        lab9.setFont(new Font("TAHOMA", Font.PLAIN , 14)); 
        JLabel lab10 = new JLabel("(Department of Life Science)");
        lab10.setFont(new Font("TAHOMA", Font.PLAIN , 12)); 
        JLabel lab11 = new JLabel("\n");
        JLabel lab12 = new JLabel("CBIG - Centre of Biomedical Integrative Genoproteomics");
        lab12.setFont(new Font("TAHOMA", Font.PLAIN , 14)); 
        JLabel lab13 = new JLabel("\n\n");
        JLabel lab14 = new JLabel("University of Li" + '\u00E8' + "ge - Ulg - 2004/2005");

        ok = new JButton("OK");
        ok.addActionListener(new ListOK());
        
        p = new JPanel();
        
        p.setBackground(Color.WHITE);
	p.setForeground(Color.darkGray);
        // Every component spans both columns except the two images on row 15, which sit in columns
        // 0 and 1 of the same row.
        p.setLayout(new GridBagLayout());
        
        addComponent(p,ulg,0,0,2,1);
        addComponent(p,lab1,0,1,2,1);
        addComponent(p,lab2,0,2,2,1);
        addComponent(p,lab3,0,3,2,1);
        addComponent(p,lab4,0,4,2,1);
        addComponent(p,lab5,0,5,2,1);
        addComponent(p,lab6,0,6,2,1);
        addComponent(p,lab7,0,7,2,1);
        addComponent(p,lab8,0,8,2,1);
        addComponent(p,lab9,0,9,2,1);
        addComponent(p,lab10,0,10,2,1);
        addComponent(p,lab11,0,11,2,1);
        addComponent(p,lab12,0,12,2,1);
        addComponent(p,lab13,0,13,2,1);
        addComponent(p,lab14,0,14,2,1);
        addComponent(p,scappl,0,15,1,1);
        addComponent(p,cbig,1,15,1,1);
        addComponent(p,ok,0,16,2,1);

    }
    
    /**
     * Centres the frame only when it is being shown. For a 1024x768 screen and this 550x600 frame,
     * posX = (1024-550)/2 = 237 and posY = (768-600)/2 = 84. A frame larger than the screen gets
     * negative coordinates.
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
    
    
    /**
     * Pass-through to addWithConstrains, which holds all the layout rules.
     */
    private void addComponent(Container container, Component component,	int x, int y, int width, int height) 
    {
        addWithConstrains(container, component, x, y, width, height);
    }
    
    
    /**
     * Builds fresh constraints for each component. fill NONE keeps the component at its preferred
     * size, weights of 1.0 share extra space evenly, and 2-pixel insets separate neighbours. The
     * container must already use a GridBagLayout, or the cast throws ClassCastException.
     */
    private void addWithConstrains( Container container,  Component component, int x, int y, int width, int height)
    {
        Insets insets = new Insets(2, 2, 2, 2);
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridx      = x;
        gbc.gridy      = y;
        gbc.gridwidth  = width;
        gbc.gridheight = height;
        gbc.fill       = GridBagConstraints.NONE;
        gbc.anchor     = GridBagConstraints.CENTER;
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
     * As an inner class, its dispose call closes the enclosing frame.
     */
    public class ListOK implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {   
                dispose();
        }
    }
    
}
