/*
 * Undecorated dialog that shows a caption above an image, with a status line and a progress bar
 * below it. The constructor lays out and packs the window, so its size is known before
 * setVisible(true) centres it on the screen; setText, setValue and setAll then update the status
 * while it is shown. A window listener brings the dialog back to the front whenever it loses
 * activation.
 */
package server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

// graphical component like a splashscreen showing
// a status text and a progress bar
//--------------------------------------------------
public class ServerSplash extends JDialog {

	private	JLabel			splashImage	= null;
	private	Dimension		screensize	= null;
	private	JLabel			statusString= null;
	private	JProgressBar	progressBar	= null;
	
//--------------------------------------------------
	public ServerSplash(ImageIcon image, String text) {
		splashImage	= new JLabel(image);

		setUndecorated(true);
		// Two equal rows: the status label on top and the progress bar beneath it.
		JPanel	p	= new JPanel(new GridLayout(2, 1));
		p.add(statusString = new JLabel());
		statusString.setBackground(Color.white);
		statusString.setBorder(BorderFactory.createLineBorder(new Color(75, 75, 75)));
		statusString.setForeground(Color.black);
		// Labels are not opaque by default, so this is needed for the white background to be
		// painted.
		statusString.setOpaque(true);

		progressBar = new JProgressBar();
		// The bar runs from 0 to 200, and setValue scales its 0 to 100 input into that range.
		progressBar.setMaximum(200);
		progressBar.setValue(0);
		progressBar.setBackground(Color.white);

		p.add(progressBar);

		this.getContentPane().add(new JLabel(text), BorderLayout.NORTH);
		this.getContentPane().add(splashImage, BorderLayout.CENTER);
		this.getContentPane().add(p, BorderLayout.SOUTH);

		pack();	

		// keep the splash screen in front
		this.addWindowListener(
		new WindowAdapter() {
			// Runs each time another window takes activation, so the splash goes back above it.
			public void windowDeactivated(WindowEvent e) {
				toFront();
			}
		});

		splashImage.setBorder(BorderFactory.createLineBorder(new Color(75, 75, 75)));
	}
// set the text in the splash screen
	public void setText (String msg) 
	{	
		statusString.setText(" "+msg);
	}
//--------------------------------------------------
// set value between 0 and 100
	public void setValue(int val) 
	{
		// Integer division makes the factor 200/100 = 2, so setValue(50) sets 100, half the bar;
		// the bar's model clamps results outside 0 to 200.
		progressBar.setValue(progressBar.getMaximum() / 100 * val);
	}
	public int getValue()
	{
		// Returns the raw 0 to 200 value, not the percentage given to setValue: after setValue(50)
		// it returns 100.
		return progressBar.getValue();
	}
//--------------------------------------------------
// set text and values
	public void setAll(String text, int val) 
	{
		setText(text);
		setValue(val);
	}
//--------------------------------------------------
// display centered
	public void setVisible(boolean b) {
		if (b) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int screenWidth		= screenSize.width;
			int screenHeight	= screenSize.height;
			int frameWidth		= getSize().width;
			int frameHeight		= getSize().height;
			// Centring uses the packed size; for example, a 400x300 dialog on a 1920x1080 screen
			// goes to (760, 390).
			int posX			= (screenWidth 	- frameWidth ) / 2;
			int posY			= (screenHeight	- frameHeight) / 2;
			
			this.setLocation( posX, posY);	
		}
		// When hiding, positioning is skipped and only the superclass is called.
		super.setVisible(b);
			
	}
//--------------------------------------------------
}
