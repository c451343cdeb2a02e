package com.prinonex.server.system;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Gives the id of this machine: the hardware (MAC) address of its first network interface that
 * has one, as upper-case hex digits. Null when no interface has an address.
 */
public final class MachineIdProvider {

    private MachineIdProvider() {
    }

    public static String getMachineId() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        }
        return null;
    }
}
