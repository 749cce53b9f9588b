/*
 * Opens one SSH connection per given host when constructed, authenticating each as root by public
 * key with a keep-alive, and then runs commands on every connection that got through. The
 * sshClients array lines up index by index with hosts and is shared by exec and close. A host that
 * fails to connect or authenticate is logged and skipped, so exec only reaches the rest. Each
 * connect, command start, command end and failure is written both to the release history and to
 * the debug log.
 */
package com.mirifen.common.sshClient;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.common.GlobalLogics;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.schmizz.keepalive.KeepAliveProvider;
import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.connection.channel.direct.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHClientGroup {
	SSHHost[] hosts;
	SSHClient[] sshClients;
	protected final Logger log = LoggerFactory.getLogger("SSHClientGroup");
	
	public SSHClientGroup(SSHHost... hosts) throws IOException {		
		this.hosts = hosts;
		init();
	}
	
	private void init() throws IOException {
		sshClients = new SSHClient[hosts.length];
		int i = 0;
		for(SSHHost host : hosts){
			try {
				DefaultConfig defaultConfig = new DefaultConfig();
				defaultConfig.setKeepAliveProvider(KeepAliveProvider.KEEP_ALIVE);
				SSHClient ssh = new SSHClient(defaultConfig);	
				// The client is stored before connecting, so even when connect or authentication
				// fails it stays in the array and close() still reaches it.
				sshClients[i++] = ssh;
				ssh.loadKnownHosts();
				// The port comes from the "ssh.port" setting and falls back to 22 when it is not
				// set.
				ssh.connect(host.host, (int) GlobalConfig.get().getInt("ssh.port", 22));
				ssh.getConnection().getKeepAlive().setKeepAliveInterval(30);
				ssh.authPublickey("root");
				GlobalLogics.getMallReleaseLogic().insertReleaseHistory("", "11", "11", "连接远程服务器");
				log.debug("连接远程服务器");
							
			} catch (IOException e) {
				// A failure on one host is only recorded; the loop moves on to the next host and
				// the constructor does not throw for it.
				e.printStackTrace();				
				GlobalLogics.getMallReleaseLogic().insertReleaseHistory("", "11", "11", "连接服务器异常："+e.toString());
				log.debug("连接服务器异常："+e.toString());
			}
		}
	}
	
	/**
	 * Runs the command on each usable client in turn, one new session per client, and returns this
	 * so calls can be chained.
	 */
	public SSHClientGroup exec(String command) throws IOException{		
		for (SSHClient ssh : sshClients){
			// Null or unauthenticated entries are hosts whose setup failed in init().
			if (ssh == null || !ssh.isAuthenticated()) {
				continue;
			}
			try {
				Session session = ssh.startSession();
				log.debug("开始执行命令");
				GlobalLogics.getMallReleaseLogic().insertReleaseHistory("", "11", "11", "开始执行命令");				
				Session.Command cmd = session.exec(command);	
				// Wait for the command to finish before reading its exit error message, at most 30
				// seconds: a process it leaves running in the background (nohup ... &) keeps the
				// channel open, and the session is closed below.
				try {
					cmd.join(30, TimeUnit.SECONDS);
				} catch (ConnectionException e) {
					log.debug("命令仍在执行："+command);
				}
				GlobalLogics.getMallReleaseLogic().insertReleaseHistory("", "11", "11", "执行命令结束"+command+" "+cmd.getExitErrorMessage());
				log.debug("执行命令结束："+cmd.getExitErrorMessage());
				session.close();
			} catch (IOException e) {
				e.printStackTrace();	
				GlobalLogics.getMallReleaseLogic().insertReleaseHistory("", "11", "11", "执行命令异常"+e.toString());	
				log.debug("执行命令异常："+e.toString());
			}
		}
		return this;
	}
	/**
	 * Closes every client in array order; an IOException from one is printed and the rest are
	 * still closed.
	 */
	public void close() throws IOException{
		for (SSHClient ssh : sshClients){
			try {			
				ssh.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
