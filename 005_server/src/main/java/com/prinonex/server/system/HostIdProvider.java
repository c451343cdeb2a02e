package com.prinonex.server.system;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Gives the id of this host: its host name.
 */
public final class HostIdProvider {

    private HostIdProvider() {
    }

    public static String getHostId() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }
}
