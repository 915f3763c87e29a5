/*
 * Parses a dotted IPv4 address and netmask into 32-bit ints, then tests whether other addresses
 * share the masked network bits.
 */
package com.netease.uuromsdk.vpn;

public class Subnet {
    // IP address
    private int network;
    // Subnet mask
    private int mask;

    public Subnet(String ipAddress, String subnetMask) {
        String[] groups = ipAddress.split("\\.");
        if (groups.length != 4) {
            throw new NumberFormatException("Invalid IP address: " + ipAddress);
        }
        network = 0;
        int shift = 24;
        for (String group : groups) {
            int val = Integer.parseInt(group);
            if (val != (val & 0xff)) {
                throw new NumberFormatException("Invalid IP address: " + ipAddress);
            }
            // Groups land at shifts 24, 16, 8 and 0. A first group of 128 or more makes the int
            // negative, which is harmless since only bits are compared.
            network += val << shift;
            shift -= 8;
        }

        String[] mGroups = subnetMask.split("\\.");
        if (mGroups.length != 4) {
            throw new NumberFormatException("Invalid netmask address: " + subnetMask);
        }
        mask = 0;
        shift = 24;
        for (String mGroup : mGroups) {
            int val = Integer.parseInt(mGroup);
            if (val != (val & 0xff)) {
                throw new NumberFormatException("Invalid netmask address: " + subnetMask);
            }
            mask += val << shift;
            shift -= 8;
        }

        // Check if the netmask is valid: scanning from the lowest bit, no zero may follow a one.
        boolean oneSeen = false;
        for (int i = 0, m = 1; i < 32; ++i, m <<= 1) {
            if ((mask & m) != 0) {
                oneSeen = true;
            } else if (oneSeen) {
                throw new NumberFormatException("Invalid netmask: " + subnetMask + " (bit " + (i + 1) + ")");
            }
        }
    }

    public boolean contains(String ip) {
        int addr = 0;
        String[] groups = ip.split("\\.");
        if (groups.length != 4) {
            return false;
        }
        int shift = 24;
        for (String group : groups) {
            int val = Integer.parseInt(group);
            if (val != (val & 0xff)) {
                return false;
            }
            addr += val << shift;
            shift -= 8;
        }
        return (network & mask) == (addr & mask);
    }

}
