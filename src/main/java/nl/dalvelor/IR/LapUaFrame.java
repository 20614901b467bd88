package nl.dalvelor.IR;

class LapUaFrame extends LapFrame {
	
	public LapUaFrame(byte[] frame) { // used when reading a frame..
		super(frame);
	}

	public LapUaFrame(LapFrame lf) { // used when reading a frame..
		super(lf.getFrame());
	}

	
	public LapUaFrame(byte address, boolean withParameters) { // use when making a UA.
		super(10+(withParameters?21:0)); // makes originator always 0
		frame[0] = (byte)((address << 1)&0x000000fe);
		frame[1] = UAr;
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
	
	
	public void setOrigAddress(byte[] origAddr) {
		System.arraycopy(origAddr,0,frame,2,4);
	}

	public void setOrigAddress(int origAddr) {
		frame[2] = (byte)((origAddr >> 24)&0xff);
		frame[3] = (byte)((origAddr >> 16)&0xff);
		frame[4] = (byte)((origAddr >> 8)&0xff);
		frame[5] = (byte)((origAddr)&0xff);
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

	
	public boolean responseFrame() {
		return frame.length <= 8;
	}
	
	public void setDefaultParameters() {
		// Default connection parameters
		
		frame[10] = Options.PI_BAUD;  // Baud
		frame[11] = 0x01;  // number of octets
		frame[12] = Options.B9600;
		
		frame[13] = Options.PI_MAXTURN; // Turn around
		frame[14] = 0x01;  // number of octets
		frame[15] = Options.MTA500;
		
		frame[16] = Options.PI_DATASIZE; // Frame Size
		frame[17] = 0x01;  // number of octets
		frame[18] = Options.DS64;
		
		frame[19] = Options.PI_WINSIZE; // Window Size
		frame[20] = 0x01;  // number of octets
		frame[21] = Options.WS1;
		
		frame[22] = Options.PI_ADDBOF; // Additional BOFs
		frame[23] = 0x01;  // number of octets
		frame[24] = Options.BOF0;
		
		frame[25] = Options.PI_MINTURN; // Min Turn Around time
		frame[26] = 0x01;  // number of octets
		frame[27] = Options.ITA1000;
		
		frame[28] = Options.PI_LINKDIS; // Link disconnect
		frame[29] = 0x01;  // number of octets
		frame[30] = Options.LD40;
	}
	
	// Sets the parameters to use during a connection
	public void setParameters(Options o) {
		frame[10] = Options.PI_BAUD;  // Baud
		frame[11] = 0x01;  // number of octets
		frame[12] = o.getBaud();
		
		frame[13] = Options.PI_MAXTURN; // Turn around
		frame[14] = 0x01;  // number of octets
		frame[15] = o.getMaxTurn();
		
		frame[16] = Options.PI_DATASIZE; // Frame Size
		frame[17] = 0x01;  // number of octets
		frame[18] = o.getDataSize();
		
		frame[19] = Options.PI_WINSIZE; // Window Size
		frame[20] = 0x01;  // number of octets
		frame[21] = Options.WS1;
		
		frame[22] = Options.PI_ADDBOF; // Additional BOFs
		frame[23] = 0x01;  // number of octets
		frame[24] = o.getBofs();
		
		frame[25] = Options.PI_MINTURN; // Min Turn Around time
		frame[26] = 0x01;  // number of octets
		frame[27] = o.getMinTurn();
		
		frame[28] = Options.PI_LINKDIS; // Link disconnect
		frame[29] = 0x01;  // number of octets
		frame[30] = o.getLinkDis();
	}
	public void getOption(Options Opt) {
		Opt.saveOptions(frame,10,frame.length);
		Opt.stringOptions(frame,10,frame.length);
	}
	
}
