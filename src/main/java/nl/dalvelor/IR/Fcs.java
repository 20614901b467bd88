/*
 * Computes a 16-bit frame check sequence incrementally, using a 256-entry lookup table. A caller
 * resets the running value with initFcs, feeds one or more byte ranges through calcFcs, and then
 * either reads the value with getFcs or tests it with checkFcs. The running value lives in a
 * single instance field, so one instance cannot serve two frames being computed at the same time.
 */
package nl.dalvelor.IR;

/**
 * An implementation of the Frame Check Sequence CRC.
 */
public class Fcs
{
	/**
	 * Precomputed values indexed by one byte of the combined value; only calcFcs reads this table.
	 */
	private static final short fcstab[] =
	{
	0x0000, (short)0x1189, (short)0x2312, (short)0x329b, (short)0x4624, (short)0x57ad, (short)0x6536, (short)0x74bf,
	(short)0x8c48, (short)0x9dc1, (short)0xaf5a, (short)0xbed3, (short)0xca6c, (short)0xdbe5, (short)0xe97e, (short)0xf8f7,
	0x1081, 0x0108, 0x3393, (short)0x221a, 0x56a5, 0x472c, 0x75b7, 0x643e,
	(short)0x9cc9, (short)0x8d40, (short)0xbfdb, (short)0xae52, (short)0xdaed, (short)0xcb64, (short)0xf9ff, (short)0xe876,
	0x2102, 0x308b, 0x0210, 0x1399, 0x6726, 0x76af, 0x4434, 0x55bd,
	(short)0xad4a, (short)0xbcc3, (short)0x8e58, (short)0x9fd1, (short)0xeb6e, (short)0xfae7, (short)0xc87c, (short)0xd9f5,
	0x3183, 0x200a, 0x1291, 0x0318, 0x77a7, 0x662e, 0x54b5, 0x453c,
	(short)0xbdcb, (short)0xac42, (short)0x9ed9, (short)0x8f50, (short)0xfbef, (short)0xea66, (short)0xd8fd, (short)0xc974,
	0x4204, 0x538d, 0x6116, 0x709f, 0x0420, 0x15a9, 0x2732, 0x36bb,
	(short)0xce4c, (short)0xdfc5, (short)0xed5e, (short)0xfcd7, (short)0x8868, (short)0x99e1, (short)0xab7a, (short)0xbaf3,
	0x5285, 0x430c, 0x7197, 0x601e, 0x14a1, 0x0528, 0x37b3, 0x263a,
	(short)0xdecd, (short)0xcf44, (short)0xfddf, (short)0xec56, (short)0x98e9, (short)0x8960, (short)0xbbfb, (short)0xaa72,
	0x6306, 0x728f, 0x4014, 0x519d, 0x2522, 0x34ab, 0x0630, 0x17b9,
	(short)0xef4e, (short)0xfec7, (short)0xcc5c, (short)0xddd5, (short)0xa96a, (short)0xb8e3, (short)0x8a78, (short)0x9bf1,
	0x7387, 0x620e, 0x5095, 0x411c, 0x35a3, 0x242a, 0x16b1, 0x0738,
	(short)0xffcf, (short)0xee46, (short)0xdcdd, (short)0xcd54, (short)0xb9eb, (short)0xa862, (short)0x9af9, (short)0x8b70,
	(short)0x8408, (short)0x9581, (short)0xa71a, (short)0xb693, (short)0xc22c, (short)0xd3a5, (short)0xe13e, (short)0xf0b7,
	0x0840, 0x19c9, 0x2b52, 0x3adb, 0x4e64, 0x5fed, 0x6d76, 0x7cff,
	(short)0x9489, (short)0x8500, (short)0xb79b, (short)0xa612, (short)0xd2ad, (short)0xc324, (short)0xf1bf, (short)0xe036,
	0x18c1, 0x0948, 0x3bd3, 0x2a5a, 0x5ee5, 0x4f6c, 0x7df7, 0x6c7e,
	(short)0xa50a, (short)0xb483, (short)0x8618, (short)0x9791, (short)0xe32e, (short)0xf2a7, (short)0xc03c, (short)0xd1b5,
	0x2942, 0x38cb, 0x0a50, 0x1bd9, 0x6f66, 0x7eef, 0x4c74, 0x5dfd,
	(short)0xb58b, (short)0xa402, (short)0x9699, (short)0x8710, (short)0xf3af, (short)0xe226, (short)0xd0bd, (short)0xc134,
	0x39c3, 0x284a, 0x1ad1, 0x0b58, 0x7fe7, 0x6e6e, 0x5cf5, 0x4d7c,
	(short)0xc60c, (short)0xd785, (short)0xe51e, (short)0xf497, (short)0x8028, (short)0x91a1, (short)0xa33a, (short)0xb2b3,
	0x4a44, 0x5bcd, 0x6956, 0x78df, 0x0c60, 0x1de9, 0x2f72, 0x3efb,
	(short)0xd68d, (short)0xc704, (short)0xf59f, (short)0xe416, (short)0x90a9, (short)0x8120, (short)0xb3bb, (short)0xa232,
	0x5ac5, 0x4b4c, 0x79d7, 0x685e, 0x1ce1, 0x0d68, 0x3ff3, 0x2e7a,
	(short)0xe70e, (short)0xf687, (short)0xc41c, (short)0xd595, (short)0xa12a, (short)0xb0a3, (short)0x8238, (short)0x93b1,
	0x6b46, 0x7acf, 0x4854, 0x59dd, 0x2d62, 0x3ceb, 0x0e70, 0x1ff9,
	(short)0xf78f, (short)0xe606, (short)0xd49d, (short)0xc514, (short)0xb1ab, (short)0xa022, (short)0x92b9, (short)0x8330,
	0x7bc7, 0x6a4e, 0x58d5, 0x495c, 0x3de3, 0x2c6a, 0x1ef1, 0x0f78
	};

	/**
	 * Start value loaded by initFcs; every calculation must begin from it.
	 */
	public static final short INITFCS=(short)0xffff;
	/**
	 * Fixed value the running FCS reaches when the received FCS bytes are passed through calcFcs
	 * together with the data they protect.
	 */
	public static final short GOODFCS=(short)0xf0b8;

	/**
	 * Defaults to 0 until initFcs is called, so skipping initFcs gives a different result.
	 */
	private short current;

	/**
	 * Initialize prior to an FCS calculation
	 */
	public void initFcs() {
		current=INITFCS;
	}

	/**
	 * Calculate the FCS value on a buffer of <i>data</i> bytes, <i>len</i> bytes long.
	 * This method can be called consecutively on bytes that conceptually belong to the same packet.
	 */
	public void calcFcs(byte[] data, int len) {
		// Only the first len bytes are used; a len larger than data.length throws
		// ArrayIndexOutOfBoundsException.
		for(int count=0; count<len; count++) {
			// For each byte, the low byte of the running value is XORed with the data byte to pick
			// a table entry, and that entry is XORed with the running value shifted right by 8.
			// The 0xff mask after >>> removes the sign bits that appear when a negative short is
			// promoted to int.
			current=(short) ((current>>>8)&0xff ^ fcstab[(current^data[count])&0xff]);
		}
	}

	/**
	 * @return	the current value of the FCS calculation
	 */
	public short getFcs() {
		return current;
	}

	/**
	 * @return	true if the FCS calculation is valid
	 */
	public boolean checkFcs() {
		if (current==GOODFCS)
			return true;
		return false;
	}
}
