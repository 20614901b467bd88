package nl.dalvelor.IR;

class LapSnrmFrame extends LapFrame {
	
	public LapSnrmFrame(byte[] frame) { // used when reading a frame..
		super(frame);
	}

	public LapSnrmFrame(LapFrame lf) { // used when reading a frame..
		super(lf.getFrame());
	}

	
	public LapSnrmFrame(boolean ssniff) { // use when making a SNRM.
		super(10+(ssniff?22:0)); // makes originator always 0
		frame[0] = (byte)(0xff);

		frame[1] = SNRMc;

		if (ssniff) {
			// Default connection parameters
			
			frame[11] = 0x01;  				// Baud
			frame[12] = 0x01;  				// number of octets
			frame[13] = 0x02;
			
			frame[14] = (byte)0x82; 		// Turn around
			frame[15] = 0x01;  				// number of octets
			frame[16] = 0x01;
			
			frame[17] = (byte)0x83; 		// Frame Size
			frame[18] = 0x01;  	// number of octets
			frame[19] = 0x01;
			frame[20] = (byte)0x84; 		// Window Size
			frame[21] = 0x01;  	// number of octets
			frame[22] = 0x01;
			
			frame[23] = (byte)0x85; 		// Additional BOFs
			frame[24] = 0x01;  				// number of octets
			frame[25] = (byte)0x80;
			frame[26] = (byte)0x86; 		// Min Turn Around time
			frame[27] = 0x01;  	// number of octets
			frame[28] = 0x01;
			frame[29] = (byte)0x08; 		// Link disconnect
			frame[30] = 0x01;  	// number of octets
			frame[31] = (byte)0x80;

			
		}
		
	}

	public LapSnrmFrame(Options o) { // used when making a SNRM.
		super(10+(o!=null?22:0)); // makes originator always 0
		frame[0] = (byte)(0xff);

		frame[1] = SNRMc;

		if (o!=null) {
			// Connection parameters taken from the given options
			
			frame[11] = 0x01;  				// Baud
			frame[12] = 0x01;  				// number of octets
			frame[13] = o.getBaud();
			
			frame[14] = (byte)0x82; 		// Turn around
			frame[15] = 0x01;  				// number of octets
			frame[16] = o.getMaxTurn();
			
			frame[17] = (byte)0x83; 		// Frame Size
			frame[18] = 0x01;  	// number of octets
			frame[19] = o.getDataSize();
			frame[20] = (byte)0x84; 		// Window Size
			frame[21] = 0x01;  	// number of octets
			frame[22] = 0x01;
			
			frame[23] = (byte)0x85; 		// Additional BOFs
			frame[24] = 0x01;  				// number of octets
			frame[25] = o.getBofs();
			
			frame[26] = (byte)0x86; 		// Min Turn Around time
			frame[27] = 0x01;  	// number of octets
			frame[28] = o.getMinTurn();
			frame[29] = (byte)0x08; 		// Link disconnect
			frame[30] = 0x01;  	// number of octets
			frame[31] = o.getLinkDis();
			
		}
		
	}
	
	
	public byte[] getOrigAddressByte() {
		byte[] Caddr = new byte[4];
		System.arraycopy(frame,2,Caddr,0,4);
		return Caddr;
	}

	public int getOrigAddressInt() {
		return ((frame[2]<<24)&0xff000000) | ((frame[3]<<16)&0x00ff0000)
			| ((frame[4]<<8)&0x0000ff00) | (frame[5]&0x000000ff);
	}

	public byte[] getDestAddressByte() {
		byte[] Caddr = new byte[4];
		System.arraycopy(frame,6,Caddr,0,4);
		return Caddr;
	}

	public int getDestAddressInt() {
		return ((frame[6]<<24)&0xff000000) | ((frame[7]<<16)&0x00ff0000)
			| ((frame[8]<<8)&0x0000ff00) | (frame[9]&0x000000ff);
	}

	
	public void setOrigAddress(int origAddr) {
		frame[2] = (byte)((origAddr >> 24)&0xff);
		frame[3] = (byte)((origAddr >> 16)&0xff);
		frame[4] = (byte)((origAddr >> 8)&0xff);
		frame[5] = (byte)((origAddr)&0xff);
	}

	public void setOrigAddress(byte[] origAddr) {
		System.arraycopy(origAddr,0,frame,2,4);
	}

	
	public void setDestAddress(byte[] addr) {
		System.arraycopy(addr,0,frame,6,4);
	}
	
	public void setDestAddress(int destAddr) {
		frame[6] = (byte)((destAddr >> 24)&0xff);
		frame[7] = (byte)((destAddr >> 16)&0xff);
		frame[8] = (byte)((destAddr >> 8)&0xff);
		frame[9] = (byte)((destAddr)&0xff);
	}

	
	public boolean resetFrame() {
		return frame.length <= 10;
	}
	
	public byte getConnectAddress() {
		return (byte)((frame[10]>>>1)&0x0000007f);
	}
	
	public void setConnectAddress(byte ca) {
		frame[10] = (byte)((ca << 1)&0x000000fe);
	}
	
	public byte[] getOptions() {
		byte[] Opt = new byte[Math.max(0, frame.length-11)];
		System.arraycopy(frame,Math.min(11, frame.length),Opt,0,Opt.length);
		return Opt;
	}
	public void getOption(Options Opt) {
		Opt.saveOptions(frame,11,frame.length);
	}
}
