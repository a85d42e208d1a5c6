/*
 * Controls a VPN connection: pause, resume, reconnect and stop.
 */
package com.gardemex.openvpn;

public interface OpenVpnManagement {
	int mBytecountinterval = 2;

	void    pause();

    void    resume();

    void    reconnect();

    boolean stopVPN();
}
