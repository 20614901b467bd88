/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves, built on
 * jSerialComm. It holds only the members that the library calls: it finds a port by name and
 * opens it.
 */
package javax.comm;

import java.io.IOException;

public class CommPortIdentifier
{
	private final String portName;
	private final com.fazecast.jSerialComm.SerialPort port;

	private CommPortIdentifier(String portName) {
		this.portName = portName;
		port = com.fazecast.jSerialComm.SerialPort.getCommPort(portName);
	}

	/**
	 * @throws com.fazecast.jSerialComm.SerialPortInvalidPortException when no such port exists
	 */
	public static CommPortIdentifier getPortIdentifier(String portName) {
		return new CommPortIdentifier(portName);
	}

	/**
	 * Opens the port; the owner and the time to wait for another owner are not used.
	 */
	public SerialPort open(String owner, int timeout) throws IOException {
		if (!port.openPort())
			throw new IOException("cannot open port " + portName);
		return new SerialPort(port);
	}
}
