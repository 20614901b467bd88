package nl.dalvelor.IR;

class LapSnrmFrame extends LapFrame {
	
	public LapSnrmFrame(byte[] frame) { // used when reading a frame..
		super(frame);
	}

	public LapSnrmFrame(LapFrame lf) { // used when reading a frame..
		super(lf.getFrame());
	}

	
	public LapSnrmFrame(boolean withParameters) { // use when making a SNRM.
		super(10+(withParameters?22:0)); // makes originator always 0
		frame[0] = (byte)0xff;

		frame[1] = SNRMc;

		if (withParameters) {
			// Default connection parameters
			
			frame[11] = Options.PI_BAUD;  				// Baud
			frame[12] = 0x01;  				// number of octets
			frame[13] = Options.B9600;
			
			frame[14] = Options.PI_MAXTURN; 		// Turn around
			frame[15] = 0x01;  				// number of octets
			frame[16] = Options.MTA500;
			
			frame[17] = Options.PI_DATASIZE; 		// Frame Size
			frame[18] = 0x01;  	// number of octets
			frame[19] = Options.DS64;
			frame[20] = Options.PI_WINSIZE; 		// Window Size
			frame[21] = 0x01;  	// number of octets
			frame[22] = Options.WS1;
			
			frame[23] = Options.PI_ADDBOF; 		// Additional BOFs
			frame[24] = 0x01;  				// number of octets
			frame[25] = Options.BOF0;
			frame[26] = Options.PI_MINTURN; 		// Min Turn Around time
			frame[27] = 0x01;  	// number of octets
			frame[28] = Options.ITA1000;
			frame[29] = Options.PI_LINKDIS; 		// Link disconnect
			frame[30] = 0x01;  	// number of octets
			frame[31] = Options.LD40;

			
		}
		
	}

	public LapSnrmFrame(Options o) { // used when making a SNRM.
		super(10+(o!=null?22:0)); // makes originator always 0
		frame[0] = (byte)0xff;

		frame[1] = SNRMc;

		if (o!=null) {
			// Connection parameters taken from the given options
			
			frame[11] = Options.PI_BAUD;  				// Baud
			frame[12] = 0x01;  				// number of octets
			frame[13] = o.getBaud();
			
			frame[14] = Options.PI_MAXTURN; 		// Turn around
			frame[15] = 0x01;  				// number of octets
			frame[16] = o.getMaxTurn();
			
			frame[17] = Options.PI_DATASIZE; 		// Frame Size
			frame[18] = 0x01;  	// number of octets
			frame[19] = o.getDataSize();
			frame[20] = Options.PI_WINSIZE; 		// Window Size
			frame[21] = 0x01;  	// number of octets
			frame[22] = Options.WS1;
			
			frame[23] = Options.PI_ADDBOF; 		// Additional BOFs
			frame[24] = 0x01;  				// number of octets
			frame[25] = o.getBofs();
			
			frame[26] = Options.PI_MINTURN; 		// Min Turn Around time
			frame[27] = 0x01;  	// number of octets
			frame[28] = o.getMinTurn();
			frame[29] = Options.PI_LINKDIS; 		// Link disconnect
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
