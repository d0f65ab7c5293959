/*
 * Static helpers that classify the running operating system by its os.name property and report the
 * local host's name and address. linux() and windows() both go through getOperationSystem(), so
 * every non-Windows system counts as Linux.
 */
package br.com.pelveria.svn;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public final class OperationSystemUtils {

    private OperationSystemUtils() {
    }

    public static boolean linux() {
        return getOperationSystem() == OperationSystemType.LINUX;
    }

    public static boolean windows() {
        return getOperationSystem() == OperationSystemType.WINDOWS;
    }

    /**
     * Throws UnknownHostException when the local host name cannot be resolved.
     */
    public static String computerName() throws UnknownHostException {
        final InetAddress addr = InetAddress.getLocalHost();
        return addr.getHostName();
    }

    public static String hostAddress() throws UnknownHostException {
        final InetAddress addr = InetAddress.getLocalHost();
        return addr.getHostAddress();
    }

    public static OperationSystemType getOperationSystem() {
        final String osName = System.getProperty("os.name");
        // The English locale keeps lower-casing stable under locales such as Turkish, so "Windows
        // Server" becomes "windows server" and matches.
        if (osName.toLowerCase(Locale.ENGLISH).contains("windows")) {
            return OperationSystemType.WINDOWS;
        }
        // Any other name, macOS included, falls back to Linux.
        return OperationSystemType.LINUX;
    }
}
