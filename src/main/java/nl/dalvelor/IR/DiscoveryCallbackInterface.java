/*
 * Receives the result of a discovery run. The Vector it gets holds the discovered devices, from
 * which the caller picks an address for a link connect.
 */
package nl.dalvelor.IR;

import java.util.Vector;

/**
 * The interface for interacting with the discovery process.
 * 
 * To discover the devices, simply implement code in discoveryCallback(Vector devices)
 * to show the discovered devices to the user, then allow him to select one,
 * and do a linkConnectRequest().<br>
 * <code>
 * void discoveryCallback(Vector devices) {<br>
 *   ...list the devices, let user select one, then...<br>
 *   station.linkConnectRequest(selectedDevice.getAddress());<br>
 * }<br>
 * </code>
 */
public interface DiscoveryCallbackInterface
{
	public void discoveryCallback(Vector devices);
}
