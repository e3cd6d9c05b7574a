/* Stand-in for the SSL VPN SDK (com.sangfor.vpn): the exception init() throws (plain stand-in). */
package com.sangfor.vpn;

public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
