/*
 * Wraps a byte array as an LMP frame and reads or writes its header fields in place. The first two
 * bytes are left alone. Byte 2 holds the control flag in its top bit and the DLSAP below it, and
 * byte 3 holds the SLSAP. For control frames, byte 4 holds the A bit and opcode. Payload starts at
 * byte 4, and control data starts after the mechanism byte, at 6.
 */
package nl.dalvelor.IR;

class LmpFrame {
	byte[] frame;

	public static final byte LMPCONNECT = 1;
	public static final byte LMPDISCONNECT = 2;
	public static final byte LMPACCESSMODE = 3;

	public LmpFrame(byte[] frame) {
		this.frame = frame;
	}

	/**
	 * Adds the two untouched leading bytes, so LmpFrame(n) gives n + 2 bytes.
	 */
	public LmpFrame(int dataLen) {
		frame = new byte[dataLen + 2];
	}

	public boolean isControl() {
		return ((frame[2] & 0x80) == 0x80);
	}

	public void setControl() {
		frame[2] |= 0x80;
	}

	public boolean isABit() {
		return ((frame[4] & 0x80) == 0x80);
	}

	public void setABit() {
		frame[4] = (byte) ((frame[4] & 0x7F) | 0x80);
	}

	public byte getDlsap() {
		return (byte) (frame[2] & 0x7F);
	}

	public void setDlsap(byte x) {
		frame[2] = (byte) ((frame[2] & 0x80) | x);
	}

	public byte getSlsap() {
		return (byte) (frame[3] & 0x7F);
	}

	public void setSlsap(byte x) {
		frame[3] = (byte) ((frame[3] & 0x80) | x);
	}

	public byte getOpcode() {
		return (byte) (frame[4] & 0x7F);
	}

	public void setOpcode(byte x) {
		frame[4] = (byte) ((frame[4] & 0x80) | (x & 0x7F));
	}

	public byte getParameter(int y) {
		return frame[4 + y];
	}

	public void setParameter(int x, int y) {
		frame[4 + x] = (byte) y;
		return;
	}

	public byte[] getFrame() {
		return this.frame;
	}

	public byte[] getData() {
		byte[] newbuf = new byte[frame.length - 4];
		System.arraycopy(frame, 4, newbuf, 0, frame.length - 4);
		return newbuf;
	}

	public void putData(byte[] data) {
		System.arraycopy(data, 0, frame, 4, data.length);
	}

	/**
	 * Skips the header and the mechanism byte at offset 5; a 9-byte frame yields 3 bytes, and
	 * frames of 6 bytes or fewer yield an empty array.
	 */
	public byte[] getControlData() {
		if (frame.length < 6)
			return new byte[0];
		byte[] newbuf = new byte[frame.length - 6];
		System.arraycopy(frame, 6, newbuf, 0, frame.length - 6);
		return newbuf;
	}
}
