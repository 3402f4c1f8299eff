package server;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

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
            
            System.setOut(new PrintStream(new DataOutputStream(new FileOutputStream("bioecs-server-debug.txt"))));
            
            new ServerFrameConfig();
            
        } catch (Exception ex)
        {
        }
    }

}
