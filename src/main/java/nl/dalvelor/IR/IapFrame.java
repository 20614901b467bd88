/*
 * Reads and writes the fields of an IAP frame held in a byte array, and is used by both the IAS
 * client and the IAS server. Byte 0 packs a last flag (0x80), an ack flag (0x40) and the opcode in
 * its low six bits. In a query, byte 1 is the class-name length, followed by the class name, an
 * attribute-name length byte and the attribute name. In a reply, byte 1 is the result code.
 */
package nl.dalvelor.IR;

/**
 * A class to map a byte[] frame to an IAP frame properties structure.
 */
class IapFrame
{
	/**
	 * This constant is specific to IrDA
	 */
	public static final byte LMGETVALUEBYCLASS=4;
	/**
	 * Result codes written to byte 1 of a reply.
	 */
	public static final byte SUCCESS=0;
	public static final byte NO_CLASS=1;
	public static final byte NO_ATTR=2;
	/**
	 * Type byte that precedes each result value in a reply.
	 */
	public static final byte RES_MISSING=0;
	public static final byte RES_INT=1;
	public static final byte RES_OCTET=2;
	public static final byte RES_STRING=3;
	byte[] frame;
	
	public IapFrame(byte[] frame)
	{
		this.frame=frame;
	}
	
	/**
	 * @param size	size of data for attribute payload
	 */
	public IapFrame(int size)
	{
		// The size must cover every byte the setters will later write, or they throw
		// ArrayIndexOutOfBoundsException.
		frame=new byte[size];
		frame[0]=0;
	}
	
	public boolean isLast() { return (frame[0]&0x80)==0x80; }
	public boolean isAck() { return (frame[0]&0x40)==0x40; }
	
	public void setLast() { frame[0]|=0x80; }
	public void setAck() { frame[0]|=0x40; }
	
	/**
	 * @return	the opcode as set in the current IAP frame
	 */
	public byte getOpcode() { return (byte) (frame[0]&0x3f); }

	/**
	 * Sets the <i>opcode</i> in the current IAP frame.
	 *  
	 * @param opcode	opcode as defined in <I>LMGETVALUEBYCLASS</I> etc. in this class
	 */
	public void setOpcode(byte opcode) { frame[0]=(byte) ((frame[0]&0xc0)|opcode); }
	
	/**
	 * @return	the resultcode as set in the current IAP frame
	 */
	public byte getResultcode() { return frame[1]; }
	
	/**
	 * Sets the <i>resultcode</i> in the current IAP frame.
	 *  
	 * @param resultcode	resultcode as defined in <I>SUCCESS</I> etc. in this class
	 */
	public void setResultcode(byte resultcode) { frame[1]=resultcode; }
	
	/**
	 * @return	the number of results as set in the current IAP frame
	 */
	public int getNrResults() { return (((frame[2]&0xff)<<8)+(frame[3]&0xff)); }
	
	/**
	 * Sets the <i>nrResults</i> in the current IAP frame.
	 *  
	 * @param nrResults	the nr. of results as number
	 */
	public void setNrResults(int nrResults) {
		frame[2]=(byte) ((nrResults>>8)&0xff);
		frame[3]=(byte) (nrResults&0xff);
	}
	
	/**
	 * @return	the classname as set in the current IAP frame
	 */
	public String getClassName() {
		// The length byte at index 1 must exist before anything is read.
		if (frame.length<2)
			return "";
		// The length byte is signed, so a value above 127 is negative and fit clamps it to zero,
		// which gives an empty name.
		int len=frame[1];
		return new String(frame, 2, fit(2, len));
	}
	
	/**
	 * @return	the attributename as set in the current IAP frame
	 */
	public String getAttrName() {
		if (frame.length<2)
			return "";
		// The attribute name follows the class name: its length byte is at 2+classLen and its text
		// starts at 3+classLen. For the class "Device" (6 bytes), ind is 9 and the length is read
		// from index 8.
		int ind=3+frame[1];
		if (ind<3 || ind>frame.length)
			return "";
		int len=frame[ind-1];
		return new String(frame, ind, fit(ind, len));
	}
	
	private int fit(int offset, int len) {
		// Clamps a requested length to the bytes left after offset and to at least zero, so a
		// truncated frame gives a shortened string instead of an exception.
		return Math.max(0, Math.min(len, frame.length-offset));
	}
	
	/**
	 * Sets the <i>className</i> and <i>attrName</i> in the current IAP frame.
	 *  
	 * @param className	the name of the class to query or return
	 * @param attrName	the name of the attribute to query or return
	 */
	public void setClassAttrNames(String className, String attrName) {
		// Writes the same layout that getClassName and getAttrName read; the frame must be at
		// least 3 bytes plus both name lengths.
		byte[] cls=className.getBytes();
		frame[1]=(byte) cls.length;
		System.arraycopy(cls, 0, frame, 2, cls.length);
		int offset=2+cls.length;
		byte[] attr=attrName.getBytes();
		frame[offset++]=(byte) attr.length;
		System.arraycopy(attr, 0, frame, offset, attr.length);
	}
	
	/**
	 * The frame gets allocated by the object itself.
	 * @return	the current frame ready to be sent
	 */
	public byte[] getFrame() { return frame; }
}
