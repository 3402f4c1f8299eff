/*
 * Entry point: applies the system look and feel, redirects standard output to a debug file, then
 * opens the login window. An exception in any of these steps is shown in a warning dialog.
 */
package server;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;


public class ServerMain 
{

    public ServerMain()
    {
        
    }

    
    public static void main (String[] argv)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            
            // FileOutputStream truncates this file on each start, so it holds only the current
            // run's output.
            System.setOut(new PrintStream(new DataOutputStream(new FileOutputStream("bioecs-server-debug.txt"))));
            
            new ServerFrameConfig();
            
        } catch (Exception ex)
        {
            JOptionPane.showMessageDialog(null, "ERROR : " + ex, "Starting bioECS failed !",
            JOptionPane.WARNING_MESSAGE,new ImageIcon("./ico/bioecs.png"));
        }
    }

}
