/*
 * Wraps a JSch SSH session that forwards one local port to a port on the remote host, and caches
 * tunnels under the key user@host:port. Callers get instances from the static Factory using an
 * ISshTunnelConfig, call connect() to open the session and add the forward, and call disconnect()
 * to close it. Most Factory methods lock the cache map, and each tunnel locks itself around
 * changes to its session.
 */
package oracle.eclipse.tools.cloud;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OracleCloudSshTunnel {
	private String user = "";
	private String rhost = "";
	private File privateKey = null;
	private String passphrase = null;

	private int lport = 9001;
	private int rport = 9001;
	/**
	 * Each tunnel owns its JSch, so identities added or removed here touch no other tunnel.
	 */
	private JSch jsch = new JSch();
	private Session session = null;

	public static class Factory {
		/**
		 * The key leaves out the local port, so there is one entry per user, host and remote port,
		 * whatever local port is requested.
		 */
		private static Map<String, OracleCloudSshTunnel> cache = new HashMap<>();

		public static OracleCloudSshTunnel getConnection(ISshTunnelConfig sshCfg) {
			String user = sshCfg.getSshUser().content();
			String rhost = sshCfg.getAdminHost().content();
			int port = sshCfg.getSshPort().content();
			String sshTunnelKey = user + "@" + rhost + ":" + port;
			OracleCloudSshTunnel tunnel = cache.get(sshTunnelKey);
			return tunnel;
		}

		public static OracleCloudSshTunnel createConnection(ISshTunnelConfig sshCfg, int localPort) {
			if (sshCfg == null) {
				return null;
			}
			synchronized (cache) {
				String user = sshCfg.getSshUser().content();
				String rhost = sshCfg.getAdminHost().content();
				int lport = localPort;
				int port = sshCfg.getSshPort().content();
				File pk = sshCfg.getPrivateKeyLocation().content().toFile();
				if (!pk.exists()) {
					throw new IllegalArgumentException("Private key file not existing: " + pk.getAbsolutePath());
				}
				String passphrase = sshCfg.getPassphrase().content();
				// The tunnel is built before the lookup; if the key exists it is dropped and the
				// cached one is returned, so asking for local port 9002 may return a tunnel bound
				// to 9001.
				OracleCloudSshTunnel tunnel = new OracleCloudSshTunnel(user, lport, rhost, port, pk, passphrase);
				String sshTunnelKey = user + "@" + rhost + ":" + port;
				if (cache.containsKey(sshTunnelKey)) {
					return cache.get(sshTunnelKey);
				}
				cache.put(sshTunnelKey, tunnel);
				return tunnel;
			}
		}

		public static void clearConnection(ISshTunnelConfig sshCfg) {
			synchronized (cache) {
				String user = sshCfg.getSshUser().content();
				String rhost = sshCfg.getAdminHost().content();
				int port = sshCfg.getSshPort().content();
				String sshTunnelKey = user + "@" + rhost + ":" + port;
				// Only removes the entry; a connected session stays open.
				cache.remove(sshTunnelKey);
			}
		}

		public static OracleCloudSshTunnel getConflicting(ISshTunnelConfig sshCfg, int localPort) {
			if (sshCfg == null) {
				return null;
			}
			synchronized (cache) {
				String user = sshCfg.getSshUser().content();
				String rhost = sshCfg.getAdminHost().content();
				int port = sshCfg.getSshPort().content();
				String sshTunnelKey = user + "@" + rhost + ":" + port;
				for (Map.Entry<String, OracleCloudSshTunnel> e : cache.entrySet()) {
					// Returns a match only if the key matches, the tunnel is connected and its
					// local port equals localPort; otherwise returns null.
					if (e.getKey().equals(sshTunnelKey) && e.getValue().isConnected()
							&& e.getValue().lport == localPort) {
						return e.getValue();
					}
				}
				return null;
			}
		}

		public static Collection<OracleCloudSshTunnel> getSSHTunnels() {
			// Returns the map's live values view, not a copy, and reads it without the lock.
			return cache.values();
		}

		public static String listAllAsString() {
			StringBuffer ret = new StringBuffer("*** SSH Tunnels:\n");
			synchronized (cache) {
			for (Map.Entry<String, OracleCloudSshTunnel> e : cache.entrySet()) {
				String[] cfg = e.getKey().split(":");
				String portForward = e.getValue().getPortForwardingL();
				// A non-empty forward implies a session exists, so getHost() has a session to
				// read; tunnels without a forward add just a newline.
				if (portForward.length() > 0) {
					ret.append("ssh -nNT -L " + portForward + " " + cfg[0] + "@" + e.getValue().getHost() + " -i "
							+ "[KEYNAME] -o UserKnownHostsFile=/dev/null -o StrictHostKeyChecking=no");
				}
				ret.append("\n");
			}
			}
			return ret.toString();
		}

		public static void clearAll() {
			synchronized (cache) {
			for (Map.Entry<String, OracleCloudSshTunnel> e : cache.entrySet()) {
				OracleCloudSshTunnel tunnel = e.getValue();
				// Closes each connected session but keeps every entry, so createConnection later
				// returns these same objects.
				if (tunnel.isConnected()) {
					tunnel.disconnect();
				}
			}
			}
		}

	}

	private OracleCloudSshTunnel(String user, int lport, String rhost, int port, File pk, String passphrase) {
		this.user = user;
		this.rhost = rhost;
		this.lport = lport;
		this.rport = port;
		this.privateKey = pk;
		this.passphrase = passphrase;
	}

	public void connect() throws Exception {
		try {
			// add private key and open the session if not connected yet
			synchronized (this) {
				// A connected session that already forwards a port is left as it is, so calling
				// connect() again adds no second forward.
				if (session != null && session.isConnected() && session.getPortForwardingL().length > 0) {
					return;
				}
				// Runs for a new session or after disconnect() cleared it; with host key checking
				// off, no known_hosts entry is needed.
				if (session == null || !session.isConnected()) {
					jsch.addIdentity(privateKey.getAbsolutePath(), passphrase);
					session = jsch.getSession(user, rhost);

					UserInfo userInfo = new OracleCloudUserInfo();
					session.setUserInfo(userInfo);

					session.setConfig("StrictHostKeyChecking", "no");
					session.setConfig("HashKnownHosts", "no");
					session.connect();

				}
			}
			// Runs outside the lock, and also when the session was connected but had no forward
			// yet.
			int assinged_port = session.setPortForwardingL(lport, rhost, rport);
			if (OracleCloudTools.isDebugMode()) {
				System.out.println("Started SSH tunnel at localhost:" + assinged_port + " -> " + rhost + ":" + rport);
			}

			String sshLabel = String
					.format("SSH tunnel to %s on local port %s", rhost + ":" + rport, lport);
			CloudPlugin.logInfo("Started " + sshLabel);
		} catch (JSchException e) {
			// Closes the session and clears identities, so the next connect() starts from a null
			// session.
			disconnect();
			throw e;
		}

	}

	public boolean isConnected() {
		if (session != null) {
			return session.isConnected();
		}
		return false;
	}

	public synchronized void disconnect() {
		if (session != null && session.isConnected()) {
			session.disconnect();
		}
		try {
			jsch.removeAllIdentity();
		} catch (Exception e) {
			CloudPlugin.logError("Error disposing SSH tunnel.", e);
		}
		// A null session makes isConnected() return false and makes connect() open a fresh
		// session.
		session = null;
	}

	/**
	 * Answers JSch callbacks without asking the user: the stored passphrase serves as both
	 * passphrase and password, and each prompt prints its message and returns false to decline.
	 */
	class OracleCloudUserInfo implements UserInfo {

		@Override
		public String getPassphrase() {
			return passphrase;
		}

		@Override
		public String getPassword() {
			return passphrase;
		}

		@Override
		public boolean promptPassword(String message) {
			System.out.println(message);
			return false;
		}

		@Override
		public boolean promptPassphrase(String message) {
			System.out.println(message);
			return false;
		}

		@Override
		public boolean promptYesNo(String message) {
			System.out.println(message);
			return false;
		}

		@Override
		public void showMessage(String message) {
			System.out.println(message);
		}

	}

	/**
	 * getPort() and getHost() need a session; before connect() or after disconnect() they throw
	 * NullPointerException.
	 */
	public int getPort() {
		return session.getPort();
	}

	public String getHost() {
		return session.getHost();
	}

	public int getLocalPort() {
		return lport;
	}

	public String getPortForwardingL() {
		try {
			if (session == null) {
				return "";
			}
			String[] ports = session.getPortForwardingL();
			// Gives only the first forward; it is empty when there is none or the session is
			// closed, and a JSchException is printed and also gives empty.
			if (ports.length > 0 && session.isConnected()) {
				return ports[0];
			} else {
				return "";
			}
		} catch (JSchException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String toString() {
		String sshLabel = String
				.format("SSH tunnel to %s on local port %s", rhost + ":" + rport, lport);
		sshLabel = sshLabel + (session != null && session.isConnected() ? " [Connected]" : " [Disconnected]");
		return sshLabel;
	}

}
