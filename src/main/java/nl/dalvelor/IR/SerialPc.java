package nl.dalvelor.IR;

import java.io.IOException;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class SerialPc extends SerialCloseable {

	private volatile boolean closed = false;

	/** Creates new serial */
	public SerialPc(String portName) {
		try {
			CommPortIdentifier portIdentifier =
				CommPortIdentifier.getPortIdentifier(portName);
			serialPort = (SerialPort) portIdentifier.open("Serial", 0);
			// 8N1
			serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
				SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.enableReceiveThreshold(100);
			serialPort.enableReceiveTimeout(100);
	
			serIn = serialPort.getInputStream();
			serOut = serialPort.getOutputStream();
		} catch (java.lang.Exception E) {
			System.out.println("Exception: " + E.toString());
			closed = true;
			if (serOut!=null) { try { serOut.close(); } catch (java.lang.Exception G) {} }
			if (serIn!=null) { try { serIn.close(); } catch (java.lang.Exception H) {} }
			if (serialPort!=null) { try { serialPort.close(); } catch (java.lang.Exception I) {} }
		}
	}

	/** True when the port could not be opened, and after close. */
	public boolean isClosed() {
		return closed;
	}

	public void setTRTimeout(int tXTimeMs) {
		serialPort.enableReceiveTimeout(tXTimeMs);
	}

	/** Closes the port; a station running on it then reports the disconnect and ends. */
	public void close() throws IOException {
		if (closed)
			return;
		closed = true;
		serOut.close();
		serIn.close();
		serialPort.close();
	}
}
