package com.netease.uuromsdk.utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class InetAddressUtils {
  /**
   * Converts an IPv4 compatible IPv6 address to its IPv4 form; other addresses are returned as is.
   */
  public static InetAddress normalizeAddress(InetAddress address) {
    if (address instanceof Inet6Address && isIpv4Compatible((Inet6Address) address)) {
      return InetAddressUtils.toInet4Address(Arrays.copyOfRange(address.getAddress(), 12, 16));
    }
    return address;
  }

  /**
   * Returns an Inet4Address having the specified byte representation.
   *
   * @param addr byte array representing an IPv4 address (should be of length 4)
   * @return Inet4Address corresponding to the supplied byte array
   * @throws IllegalArgumentException if a valid Inet4Address can not be created
   */
  private static Inet4Address toInet4Address(byte[] addr) {
    if (addr.length != 4) {
      throw new IllegalArgumentException();
    }
    // Given the length check above, we know the cast should be ok
    return (Inet4Address) toInetAddress(addr);
  }

  /**
   * Returns the InetAddress having the given byte representation.
   */
  private static InetAddress toInetAddress(byte[] addr) {
    try {
      return InetAddress.getByAddress(addr);
    } catch (UnknownHostException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Evaluates whether the argument is an IPv6 "compat" address.
   *
   * <p>An "IPv4 compatible" or "compat" address is an IPv6 address that matches the pattern
   * "::[hex digits]", except for the special addresses "::" (the unspecified address) and "::1"
   * (the loopback address).
   */
  private static boolean isIpv4Compatible(Inet6Address address) {
    // The platform check covers the 12 leading zero bytes; the lines below exclude the :: and ::1
    // addresses.
    if(!address.isIPv4CompatibleAddress()){
      return false;
    }

    byte[] addressBytes = address.getAddress();
    // Bytes 12..15 hold the embedded IPv4 address. All zero (::) and a lone trailing 1 (::1) are
    // rejected.
    return addressBytes[12] != 0
        || addressBytes[13] != 0
        || addressBytes[14] != 0
        || (addressBytes[15] != 0 && addressBytes[15] != 1);
  }
}
