/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves, built on
 * jSerialComm. It holds only the members that the library calls and hands each on to the
 * jSerialComm port that it wraps.
 */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort
{
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	private final com.fazecast.jSerialComm.SerialPort port;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		// jSerialComm numbers one stop bit and no parity as javax.comm does
		if (!port.setComPortParameters(baudRate, dataBits, stopBits, parity))
			throw new UnsupportedCommOperationException("cannot set " + baudRate + " baud");
	}

	/**
	 * A read returns as soon as bytes arrive, so it never waits for the threshold to fill.
	 */
	public void enableReceiveThreshold(int threshold) {
	}

	/**
	 * A read waits at most this long for its first byte, then returns 0.
	 */
	public void enableReceiveTimeout(int ms) {
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, ms, 0);
	}

	public InputStream getInputStream() {
		return port.getInputStreamWithSuppressedTimeoutExceptions();
	}

	public OutputStream getOutputStream() {
		return port.getOutputStream();
	}

	public void close() {
		port.closePort();
	}
}
