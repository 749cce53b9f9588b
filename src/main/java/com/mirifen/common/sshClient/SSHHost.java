/*
 * Immutable holder of a host address, user name and password for an SSH connection, exposed as
 * public final fields.
 */
package com.mirifen.common.sshClient;

/**
 * SSH 主机：地址、用户、密码
 */
public class SSHHost {

	public final String host;
	public final String user;
	public final String password;

	public SSHHost(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
	}
}
