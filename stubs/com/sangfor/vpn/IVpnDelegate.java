/*
 * Stand-in for the SSL VPN SDK (com.sangfor.vpn), which can't be had: a plain stand-in that lets the
 * app's code run. The callback the SDK reports its results through (codes as the app reads them:
 * 1 init OK, -2 init failed, 2 logged in, -1 login failed, 3 logged out).
 */
package com.sangfor.vpn;

public interface IVpnDelegate {

    void vpnCallback(int vpnResult, int authType);

    void vpnRndCodeCallback(byte[] data);
}
