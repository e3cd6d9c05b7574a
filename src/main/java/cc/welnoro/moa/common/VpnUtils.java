/*
 * Wraps the Sangfor SDK's singleton SangforNbAuth so the app can start, log into and query an SSL
 * VPN. Callers run initVpn first, which registers the delegate through init and then points the
 * SDK at the gateway through initSslVpn. doVpnLogin then passes credentials for certificate login
 * or name-and-password login. The status methods read the same singleton, so they report whatever
 * stage those calls have reached.
 */
package cc.welnoro.moa.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cc.welnoro.moa.AppContext;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.SFException;
import com.sangfor.vpn.auth.SangforNbAuth;
import com.sangfor.vpn.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VpnUtils {


    private static final String TAG = VpnUtils.class.getSimpleName();

    public static final int HANDLER_CODE_UNCONNECT = 0;
    public static final int HANDLER_CODE_CONNECT = 1;
    public static final int HANDLER_CODE_NEEDVPN = 2;
    public static final int HANDLER_CODE_VPNINIT = 3;
    public static final int HANDLER_CODE_VPNLOGIN = 4;

    /**
     * Vpn status
     *
     * @return 当前vpn状态码
     */
    public static int getVpnStatus() {
        // Returns the SDK's raw status code, which is the same number getVpnStatusName turns into
        // text.
        return SangforNbAuth.getInstance_2().vpnQueryStatus();
    }

    /**
     * Maps codes 0 to 6 to Chinese labels, so 5, for example, gives the label for a normal
     * connection. Any other code falls through to default and yields the empty string.
     */
    public static String getVpnStatusName() {

        String statusStr = "";
        int status = SangforNbAuth.getInstance_2().vpnQueryStatus();

        switch (status) {
            case 0:
                statusStr = "未启动";
                break;
            case 1:
                statusStr = "初始化中";
                break;
            case 2:
                statusStr = "初始化成功";
                break;
            case 3:
                statusStr = "登陆中";
                break;
            case 4:
                statusStr = "重新登陆";
                break;
            case 5:
                statusStr = "正常";
                break;
            case 6:
                statusStr = "已退出";
                break;
            default:
                break;

        }

        return statusStr;
    }

    /**
     * 初始化vpn
     *
     * @param context
     */
    public static void initVpn(Context context, IVpnDelegate iVpnDelegate) {

        //vpn客户端初始化内部单元
        try {

            // An SFException here is printed and reported to the delegate as an init failure (-2, as the
            // SDK reports one); initVpn then returns without running the SSL init below.
            SangforNbAuth.getInstance_2().init(context, iVpnDelegate);

        } catch (SFException e) {
            e.printStackTrace();
            Log.e(TAG, "init vpn fail.");
            if (iVpnDelegate != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        iVpnDelegate.vpnCallback(-2, 0);
                    }
                });
            }
            return;
        }

        // ssl vpn的初始化
        if (VpnUtils.initSslVpn(context) == false) {
            // A failed SSL init is only logged here. Unlike the SFException path above, the
            // delegate gets no callback for it, and initVpn returns void, so callers cannot see
            // this failure.
            Log.e(TAG, "init ssl vpn fail.");
        }
    }

    /**
     * vpn 登录
     *
     * @param authType 认证类型：0 证书，1 用户名+密码
     */
    public static void doVpnLogin(int authType, String username, String password) {
        // authType 0 uses fixed certificate parameters and ignores username and password, while 1
        // uses them. Any other value skips vpnLogin, leaves ret false and so logs a failure.
        Log.d(TAG, "doVpnLogin authType " + authType);
        boolean ret = false;
        SangforNbAuth sForward = SangforNbAuth.getInstance_2();
        // 认证类型
        switch (authType) {
            // 证书认证
            case 0: {

                // 设置证书认证的证书密码和证书文件
                sForward.setLoginParam("CertAuth.Certs.PassWord", "<CERT_PASSWORD>");
                sForward.setLoginParam("CertAuth.Certs.P12File", "/sdcard/csh/csh.p12");

                ret = sForward.vpnLogin(0);
                break;
            }
            // 用户名+密码
            case 1: {
                // 设置用户名和密码
                sForward.setLoginParam("NamePasswordAuth.name", username);
                sForward.setLoginParam("NamePasswordAuth.password", password);
                // 用户名+密码登陆
                ret = sForward.vpnLogin(1);
                break;
            }
            default:
                Log.w(TAG, "default authType " + authType);
                break;
        }

        // ret holds only the boolean that vpnLogin returned for this request.
        if (ret) {
            Log.i(TAG, "success to call login method");
        } else {
            Log.i(TAG, "fail to call login method");
        }
    }

    /**
     * 初始化ssl Vpn
     *
     * @param context
     * @return 初始化是否成功
     */
    public static boolean initSslVpn(Context context) {

        // Resolves the gateway address held by AppContext, turns it into a long with
        // VpnCommon.ipToLong and passes it to vpnInit with the fixed port 443. The application
        // context must be an AppContext, or the cast below throws ClassCastException.
        SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();

        InetAddress iAddr = null;

        try {
            iAddr = InetAddress.getByName(((AppContext) context.getApplicationContext()).getVpnAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        // An unresolvable host is caught as UnknownHostException and leaves iAddr null, so the
        // method returns false before vpnInit is ever called.
        if (iAddr == null || iAddr.getHostAddress() == null) {
            Log.d(TAG, "vpn host error");
            return false;
        }

        long host = VpnCommon.ipToLong(iAddr.getHostAddress());

        int port = 443;

        boolean bSuccess = sfAuth.vpnInit(host, port);

        // On failure the SDK's error number from vpnGeterr is logged. On success the status logged
        // is the same code that getVpnStatus returns.
        if (!bSuccess) {
            Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
            return false;
        } else {
            Log.d(TAG, "current vpn status is " + sfAuth.vpnQueryStatus());
            return true;
        }
    }

}
