package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP connection used by the check and download threads to reach the NCBI and TIGR FTP servers.<br>
 * The protocol is handed on to commons-net; all transfers are binary.
 */
public class ServerFtpConnection {
	/**
	 * One client serves every call, so the login, the transfer settings and the current folder
	 * carry over from one method to the next.
	 */
	private FTPClient ftp = new FTPClient();
	
	/**
	 * @param printDebugInfo TRUE to print the commands and the server's replies on System.out
	 * @param n Second argument of the callers, always 0 (no use is known for it)
	 */
	public ServerFtpConnection(boolean printDebugInfo, int n) {
		if (printDebugInfo) {
			ftp.addProtocolCommandListener(new PrintCommandListener(System.out, true));
		}
	}
	
	/**
	 * Connect to an FTP server.
	 * @param host Name of the FTP server
	 * @throws IOException if the server can't be reached or refuses the connection
	 */
	public void connect(String host) throws IOException {
		ftp.connect(host);
		// connect() only opens the socket, and a refusal shows only in the reply code. The socket
		// is closed before the throw, so the caller has nothing left to disconnect.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			ftp.disconnect();
			throw new IOException("FTP server "+host+" refused the connection");
		}
	}
	
	/**
	 * Log in, then set the binary mode and the passive mode for the transfers.
	 * @return TRUE if the server accepted the login
	 */
	public boolean login(String user, String password) throws IOException {
		if (!ftp.login(user, password)) {
			return false;
		}
		// Passive mode and the binary type are set after a successful login and hold for every
		// later transfer on this client.
		ftp.enterLocalPassiveMode();
		// Binary type keeps zip and gz bytes unchanged. The login succeeds only if this setting is
		// accepted.
		return ftp.setFileType(FTP.BINARY_FILE_TYPE);
	}
	
	/**
	 * Change the current folder (absolute or relative path).
	 * @return TRUE if the folder exists
	 */
	public boolean changeDirectory(String path) throws IOException {
		return ftp.changeWorkingDirectory(path);
	}
	
	/**
	 * @param name Name of a file in the current folder
	 * @return Size of the file in bytes, -1 if the server doesn't give it
	 */
	public long getFileSize(String name) throws IOException {
		String size = ftp.getSize(name);
		// getSize gives null when the server answers SIZE with no size. The reply is trimmed
		// before it is parsed.
		return size == null ? -1 : Long.parseLong(size.trim());
	}
	
	/**
	 * Download a file of the current folder into a local file.
	 * @return TRUE if the whole file arrived (a failed download leaves no local file)
	 */
	public boolean downloadFile(String remoteName, String localName) throws IOException {
		boolean done = false;
		OutputStream out = new FileOutputStream(localName);
		try {
			done = ftp.retrieveFile(remoteName, out);
		} finally {
			out.close();
			// This also runs when retrieveFile throws, so a partial file never stays behind. The
			// stream is closed before the delete, so the file is no longer held open.
			if (!done) {
				new File(localName).delete();
			}
		}
		return done;
	}
	
	/**
	 * @return Names of the files in the current folder, a name a line
	 */
	public String listFiles() throws IOException {
		String[] names = ftp.listNames();
		// listNames gives null when the listing fails, and that reads as an empty folder.
		return names == null ? "" : String.join("\n", names);
	}
	
	public void logout() throws IOException {
		ftp.logout();
	}
	
	/**
	 * Close the connection; a second call does nothing.
	 */
	public void disconnect() throws IOException {
		// This guard is what makes a second call do nothing.
		if (ftp.isConnected()) {
			ftp.disconnect();
		}
	}
}
