/*
 * Stand-in for the SSL VPN SDK (com.sangfor.vpn), which can't be had: a plain stand-in that lets the
 * app's code run. No tunnel is built; the steps keep the SDK's status codes (0 not started, 2 initialised,
 * 3 logging in, 5 online) and report through IVpnDelegate on the main thread, as the app expects:
 * vpnInit with a host → 1 (init OK), login with a name and password (or an existing certificate file)
 * → 2 (online), without → -1 with the reason in vpnGeterr().
 */
package com.sangfor.vpn.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.SFException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SangforNbAuth {

    private static SangforNbAuth instance;

    private IVpnDelegate delegate;
    private int status;
    private String error = "";
    private final Map<String, String> params = new HashMap<String, String>();

    public static synchronized SangforNbAuth getInstance_2() {
        if (instance == null) {
            instance = new SangforNbAuth();
        }
        return instance;
    }

    public synchronized void init(Context context, IVpnDelegate delegate) throws SFException {
        if (context == null || delegate == null) {
            throw new SFException("init needs a context and a delegate");
        }
        this.delegate = delegate;
    }

    public synchronized boolean vpnInit(long hostIp, int port) {
        if (hostIp == 0 || port <= 0 || port > 65535) {
            error = "VPN地址无效";
            report(-2, 0);
            return false;
        }
        status = 2;
        report(1, 0);
        return true;
    }

    public synchronized int vpnQueryStatus() {
        return status;
    }

    public synchronized String vpnGeterr() {
        return error;
    }

    public synchronized void setLoginParam(String key, String value) {
        params.put(key, value);
    }

    /** authType 0: certificate (P12 file and password), 1: name and password. */
    public synchronized boolean vpnLogin(int authType) {
        if (status != 2 && status != 5) {
            error = "VPN未初始化";
            return false;
        }
        boolean ok;
        if (authType == 0) {
            String file = params.get("CertAuth.Certs.P12File");
            ok = file != null && new File(file).isFile();
            error = ok ? "" : "证书不存在";
        } else if (authType == 1) {
            ok = !isEmpty(params.get("NamePasswordAuth.name")) && !isEmpty(params.get("NamePasswordAuth.password"));
            error = ok ? "" : "用户名或密码为空";
        } else {
            error = "不支持的认证类型";
            return false;
        }
        status = ok ? 5 : 2;
        report(ok ? 2 : -1, ok ? 17 : authType);
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private void report(final int result, final int authType) {
        final IVpnDelegate d = delegate;
        if (d == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                d.vpnCallback(result, authType);
            }
        });
    }
}
