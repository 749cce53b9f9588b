// Stand-in for the SSH hosts the mall release system commands (com.mirifen.common.sshClient.SSHClientGroup,
// over sshj: the API servers of t_mall_release_system.API_IP that MallReleaseImpl starts with "sh <API_PATH>/run.sh").
// A plain SSH server (Apache MINA sshd) on 127.0.0.1:<port> (setting ssh.port): it accepts only user root with a
// public key listed in <user.home>/.ssh/authorized_keys (read when started; no password login, as the code signs in
// by key only), keeps each command it is asked to exec in COMMANDS, and answers exit status 0 with no output.
// It runs nothing. Its host key is made at start; hostKeyEntry() gives it for a known_hosts line.
//   java -Duser.home=<dir> stubs.ssh.SshHostStandIn <port>   (bin/start: a home outside the checkout holding the
//   key pair it made) also writes <dir>/.ssh/known_hosts for localhost and 127.0.0.1 on that port, so that a
//   server with the same user.home signs in with <dir>/.ssh/id_rsa.
package stubs.ssh;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;

public class SshHostStandIn {

	/** Every command received by exec, in order. */
	public static final List<String> COMMANDS = new CopyOnWriteArrayList<String>();

	private static KeyPair hostKey;

	/**
	 * The host key is made anew on every start, unlike a real host, whose key stays the same;
	 * known_hosts must be rewritten after each restart.
	 */
	public static SshServer start(int port) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		hostKey = g.generateKeyPair();
		Path authorized = Paths.get(System.getProperty("user.home"), ".ssh", "authorized_keys");
		AuthorizedKeysAuthenticator keys = new AuthorizedKeysAuthenticator(authorized);
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(port);
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		sshd.setPublickeyAuthenticator((user, key, session) -> "root".equals(user) && keys.authenticate(user, key, session));
		sshd.setPasswordAuthenticator(null);
		sshd.setKeyboardInteractiveAuthenticator(null);
		sshd.setCommandFactory((channel, command) -> new Command() {
			private ExitCallback exit;

			public void setInputStream(InputStream in) {
			}

			public void setOutputStream(OutputStream out) {
			}

			public void setErrorStream(OutputStream err) {
			}

			public void setExitCallback(ExitCallback callback) {
				exit = callback;
			}

			public void start(ChannelSession ch, Environment env) {
				// Nothing runs and nothing is written back: a real host runs the command.
				COMMANDS.add(command);
				exit.onExit(0);
			}

			public void destroy(ChannelSession ch) {
			}
		});
		sshd.start();
		return sshd;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		start(port);
		String entry = hostKeyEntry();
		Files.write(Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts"),
				("[localhost]:" + port + " " + entry + "\n[127.0.0.1]:" + port + " " + entry + "\n").getBytes(StandardCharsets.UTF_8));
		Thread.currentThread().join();
	}

	/** The host key as "<type> <base64>", the tail of a known_hosts line. */
	public static String hostKeyEntry() {
		return PublicKeyEntry.toString(hostKey.getPublic());
	}
}
