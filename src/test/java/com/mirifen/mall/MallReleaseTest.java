/*
 * Tests the mall release endpoints against a local bare git repository for branch listing and a
 * local SSH host started by SshHostStandIn for the API restart. Class setup builds the repository
 * and the release system and config rows that both tests read. The restart test then points the
 * code's SSH lookups at a temporary home and a free port, triggers the release and polls the
 * history table until the background run finishes.
 */
package com.mirifen.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.ServerTestBase;
import com.mirifen.basedevss.base.conf.GlobalConfig;

import stubs.ssh.SshHostStandIn;

/** Mall release: API restart over SSH (host stand-in) and branch listing from a local git origin. */
public class MallReleaseTest extends ServerTestBase {

	/**
	 * Runs once before the tests; the shell command needs git and /bin/sh, and a non-zero exit
	 * fails setup. The bare origin gets an empty commit pushed as both develop and feature-x, and
	 * its clone becomes the web repository path of the release system row.
	 */
	@BeforeClass
	public static void rows() throws Exception {
		File dir = Files.createTempDirectory("mallrelease-git").toFile();
		Process p = new ProcessBuilder("/bin/sh", "-c", "git init -q --bare origin.git && git clone -q origin.git web 2>/dev/null"
				+ " && cd web && git -c user.email=t@t -c user.name=t commit -q --allow-empty -m init"
				+ " && git push -q origin HEAD:develop HEAD:feature-x").directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());
		sql("replace into t_mall_release_system(RELEASE_SYSTEM_ID,RELEASE_NAME,WEB_REPOSITORY_PATH,API_PATH,API_IP) values('00release','release test',?,'/opt/mallapi','localhost')",
				new File(dir, "web").getPath());
		sql("replace into t_mall_release_config(RELEASE_CONFIG_ID,RELEASE_SYSTEM_ID,GIT_BRANCH) values('release-cfg','00release','develop')");
	}

	@Test
	public void apiRestartCommandsTheHost() throws Exception {
		// the code signs in as root with ~/.ssh/id_* and checks ~/.ssh/known_hosts: a temp home holds both
		File ssh = new File(Files.createTempDirectory("mallrelease-home").toFile(), ".ssh");
		ssh.mkdirs();
		// A fresh RSA pair: the private key is written in PEM form as id_rsa and the public key in
		// OpenSSH form as authorized_keys.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair key = g.generateKeyPair();
		try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(new File(ssh, "id_rsa")))) {
			w.writeObject(key.getPrivate());
		}
		Files.write(new File(ssh, "authorized_keys").toPath(), (PublicKeyEntry.toString(key.getPublic()) + "\n").getBytes());
		String home = System.getProperty("user.home");
		// Points user.home at the temporary home so the code's ~/.ssh lookups find these files.
		// The finally block restores it even when an assertion fails.
		System.setProperty("user.home", ssh.getParent());
		int port;
		// Port 0 asks the system for a free port, and the socket closes before the host binds that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		SshServer host = SshHostStandIn.start(port);
		try {
			// In known_hosts, a host on a non-default port is written as [host]:port.
			Files.write(new File(ssh, "known_hosts").toPath(), ("[localhost]:" + port + " " + SshHostStandIn.hostKeyEntry() + "\n").getBytes());
			GlobalConfig.get().put("ssh.port", String.valueOf(port));
			sql("delete from t_mall_release_history where RELEASE_CONFIG_ID='release-cfg'");
			JSONObject r = json(get("mallrelease/releaseBranch?webapi=3&releaseConfigId=release-cfg&ticket=" + signIn()));
			assertEquals(1, r.getIntValue("status"));
			// the restart runs in the background; its last history line ends it
			String last = "select 1 from t_mall_release_history where RELEASE_CONFIG_ID='release-cfg' and MESSAGE='本次部署完成'";
			// Polls at most 100 times at 100 ms, about 10 seconds, for the closing history
			// message.
			for (int i = 0; i < 100 && one(last) == null; i++)
				Thread.sleep(100);
			assertEquals(Arrays.asList("sh /opt/mallapi/run.sh"), SshHostStandIn.COMMANDS);
			assertNotNull(one("select 1 from t_mall_release_history where RELEASE_CONFIG_ID='release-cfg' and MESSAGE like '启动完成%'"));
		} finally {
			host.stop();
			System.setProperty("user.home", home);
		}
	}

	/** mallrelease/registRelease: a first visit, without the test cookie, is still given a system. */
	@Test
	public void firstVisitWithoutTheTestCookieGetsASystem() throws Exception {
		assertEquals("01", json(get("mallrelease/registRelease?uri=mt-none.html&ticket=" + signIn())).getString("v"));
	}

	@Test
	public void branchesComeFromOrigin() throws Exception {
		JSONObject r = json(get("mallrelease/getBranchs?ticket=" + signIn()));
		assertEquals(1, r.getIntValue("status"));
		assertTrue(r.getJSONArray("data").containsAll(Arrays.asList("develop", "feature-x")));
	}
}
