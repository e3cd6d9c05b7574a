/* Stand-in for the SSL VPN SDK (com.sangfor.vpn): its address helper (plain stand-in). */
package com.sangfor.vpn.common;

public class VpnCommon {

    /** "a.b.c.d" as one number, a the highest byte; 0 for text that is no dotted IPv4 address. */
    public static long ipToLong(String dottedIp) {
        String[] parts = dottedIp == null ? new String[0] : dottedIp.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long ip = 0;
        for (String p : parts) {
            try {
                int b = Integer.parseInt(p);
                if (b < 0 || b > 255) {
                    return 0;
                }
                ip = (ip << 8) | b;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return ip;
    }
}
