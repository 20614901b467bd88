/*
 * Builds LMP control frames: byte 2 gets the control bit and DLSAP, byte 3 the SLSAP, byte 4 the A
 * bit and opcode, and control data starts at byte 5.
 */
package nl.dalvelor.IR;

class LmpControlFrame extends LmpFrame {

	public LmpControlFrame(byte[] frame) {
		super(frame);
	}

	public LmpControlFrame(int dataLen) {
		super(dataLen + 2);
	}

	public LmpControlFrame(byte dlsap, byte slsap, byte opcode, boolean abit,
			byte[] data) {
		super(3 + data.length);
		frame[2] = (byte) (0x80 | dlsap);
		frame[3] = slsap;
		frame[4] = (byte) ((abit ? 0x80 : 0x00) | opcode);
		System.arraycopy(data, 0, frame, 5, data.length);
	}
}
