/*
 * Frames and unframes bytes on a serial port's streams as XBOF preamble, BOF, escaped payload,
 * two-byte FCS and EOF. readFrame runs a byte state machine whose buffer position and parse state
 * persist across calls, and it returns one reused dFrame. writeFrame builds the whole frame in one
 * array and writes it in one call. Subclasses must set serIn, serOut and serialPort first.
 */
package nl.dalvelor.IR;

import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class Serial {

	protected final byte XBOF = (byte) 0xff;
	protected final byte BOF  = (byte) 0xc0;
	protected final byte EOF  = (byte) 0xc1;
	protected final byte CE   = (byte) 0x7d;
	protected final byte XVAL = (byte) 0x20;

	protected InputStream serIn = null;
	protected OutputStream serOut = null;
	protected SerialPort serialPort = null;
	protected boolean drainPort = false;

	protected Fcs fcs = null;
	protected byte lFrame[];
	protected Frame dFrame;
	protected int offset;

	protected int state;
	protected byte data[];
	protected byte garbage[];
	protected int pos;
	protected int num;
	protected int remBofs = 11;
	protected int locBofs = 11;

	protected final int GARBAGE = 0x01;
	protected final int SYNCING = 0x02;
	protected final int XBOFSYNCING = 0x03;
	protected final int READING = 0x04;
	protected final int ESCREADING = 0x05;

	/** Creates new serial */
	public Serial() {
		fcs = new Fcs();
		dFrame = new Frame();
		// lFrame is the frame's own buffer, so each frame readFrame returns is overwritten by the
		// next call.
		lFrame = dFrame.data;
		offset = 0;
		state = GARBAGE;
		data = new byte[1000];
		garbage = new byte[12];
	}

	//HDLC read frame method
	public Frame readFrame() {
		while (true) {
			if (pos >= num) {
				pos = 0;
				try {
					num = serIn.read(data);
				} catch (java.lang.Exception E) {
					System.out.println("Exception: " + E.toString());
					num = 0;
				}
			}
			// A read of zero or less, or a caught exception, returns null but keeps state and
			// offset, so the next call resumes the same frame.
			if (num <= 0)
				return null;
			byte byteIn = data[pos++];

			//scan mode
			if (state == GARBAGE) {
				if (byteIn == BOF) {
					state = SYNCING;
					continue;
				} else if (byteIn == XBOF)
					state = XBOFSYNCING;
			}

			//xbof synced
			if (state == XBOFSYNCING && byteIn == BOF) {
				offset = 0;
				state = READING;
				continue;
			}

			//sync mode
			if (state == SYNCING) {
				// The first non-BOF byte after the BOFs falls through to READING and is stored as
				// data.
				if (byteIn != BOF) {
					offset = 0;
					state = READING;
				}
			}

			//read mode
			if (state == READING) {
				if (byteIn == EOF)
					break;
				else if (byteIn == CE)
					state = ESCREADING;
				else
					lFrame[offset++] = byteIn;
			} else if (state == ESCREADING) {
				// CE followed by CE aborts the frame.
				if (byteIn == CE) {
					offset = 0;
					state = GARBAGE;
				} else {
					lFrame[offset++] = (byte) (byteIn ^ XVAL);
					state = READING;
				}
			}
			if (offset > 1024) { // buffer overflow
				offset = 0;
				state = GARBAGE;
				return null;
			}
		}
		state = GARBAGE;

		fcs.initFcs();
		// The check covers the payload plus its two trailing FCS bytes, which length then leaves
		// out.
		fcs.calcFcs(lFrame, offset);
		if (!fcs.checkFcs()) {
			return null;
		}
		dFrame.length = offset - 2;
		return dFrame;
	}

	//HDLC write method
	public void writeFrame(byte data[]) {
		// Worst-case size: every byte doubled by escaping, plus delimiters and XBOFs; 3 bytes with
		// 11 BOFs gives 3*2+8+11 = 25.
		byte dat[] = new byte[data.length * 2 + 6 + 2 + remBofs];
		int i = 0;
		int j;

		for (j = 0; j < remBofs; j++)
			dat[i++] = XBOF;
		dat[i++] = BOF;
		for (j = 0; j < data.length; j++) {
			if ((data[j] == BOF) || (data[j] == EOF) || (data[j] == CE)) {
				dat[i++] = CE;
				dat[i++] = (byte) (data[j] ^ XVAL);
			} else
				dat[i++] = data[j];
		}
		fcs.initFcs();
		fcs.calcFcs(data, data.length);

		// The FCS is complemented and sent low byte first.
		short tmp = (short) (fcs.getFcs() ^ 0xffff);
		byte bytesFcs[] = new byte[2];
		bytesFcs[0] = (byte) (tmp & 0xff);
		bytesFcs[1] = (byte) ((tmp >> 8) & 0xff);

		for (j = 0; j < 2; j++) {
			if ((bytesFcs[j] == BOF) || (bytesFcs[j] == EOF)
					|| (bytesFcs[j] == CE)) {
				dat[i++] = CE;
				dat[i++] = (byte) (bytesFcs[j] ^ XVAL);
			} else
				dat[i++] = bytesFcs[j];
		}
		dat[i++] = EOF;

		try {
			serOut.write(dat, 0, i);
			// One read into garbage, sized n+2 by setLocBofs, discards incoming bytes.
			if (drainPort)
				serIn.read(garbage);
		} catch (java.lang.Exception E) { // frame is lost
			System.out.println("Exception: " + E.toString());
		}
	}

	//change baudrate
	public boolean setSpeed(int newSpeed) {
		try {
			serOut.flush();
		} catch (java.lang.Exception E) {
			System.out.println("Exception: " + E);
		}
		try {
			serialPort.setSerialPortParams(newSpeed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException e) {
			System.out.println("Exception: " + e);
			return false;
		}
		try {
			Thread.sleep(100);
		} catch (java.lang.Exception E) {
		}
		return true;
	}

	public void setRemBofs(int n) {
		remBofs = n;
	}

	public void setLocBofs(int n) {
		locBofs = n;
		garbage = new byte[n + 2];
	}

	public static void display(String name, byte buff[], int num) {
		System.out.println("buffer[" + name + "]: ");
		for (int i = 0; i < num; i++)
			System.out.print(Display.hex(buff[i]) + " ");
		System.out.println("");
	}

}
