/*
 * Collects the text form of every IPv4 and IPv6 address on each network interface that is up, in
 * the order the system enumerates them. Interfaces that are down are skipped, and the loopback
 * interface is not excluded.
 */
package tool;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/**
* Сетевые адреса этой машины.
*/
public class ListNets {

	/** IP-адреса всех работающих сетевых интерфейсов */
	public static ArrayList<String> getIPs() throws SocketException {
		ArrayList<String> ips = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!ni.isUp()) {
				continue;
			}
			for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
				ips.add(addr.getHostAddress());
			}
		}
		return ips;
	}
}
