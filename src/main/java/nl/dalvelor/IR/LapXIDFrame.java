package nl.dalvelor.IR;

class LapXIDFrame extends LapFrame {
   
   public LapXIDFrame(byte[] frame) { // used when reading a frame
      super(frame);
   }
   
   public LapXIDFrame(LapFrame lf) { // used when reading a frame..
      super(lf.getFrame());
   }
   
   public LapXIDFrame(boolean response, int infolen) { // use when making a XID.
      super(14+infolen);
      if (response) {
         frame[0] = (byte)0xfe;
         frame[1] = (byte)0xbf;
         // sets connect address 0x7F
      } else {
         frame[0] = (byte)0xff;
         frame[1] = XIDc;
         // sets connect address 0xFF
      }
      
      frame[2] = 0x01;       // Discovery XID frame
      
      // addresses, discovery flags and slot need to be set by the caller
      
      frame[13] = 0x00;      // IrLAP version
   }
   
   
   public byte[] getOrigAddressByte() {
      byte[] Caddr = new byte[4];
      Caddr[0] = frame[3];
      Caddr[1] = frame[4];
      Caddr[2] = frame[5];
      Caddr[3] = frame[6];
      return Caddr;
   }
   
   public int getOrigAddressInt() {
      return ((frame[3]<<24)&0xff000000) | ((frame[4]<<16)&0x00ff0000)
      | ((frame[5]<<8)&0x0000ff00) | (frame[6]&0x000000ff);
   }
   
   public byte[] getDestAddressByte() {
      byte[] Caddr = new byte[4];
      Caddr[0] = frame[7];
      Caddr[1] = frame[8];
      Caddr[2] = frame[9];
      Caddr[3] = frame[10];
      return Caddr;
   }
   
   public int getDestAddressInt() {
      return ((frame[7]<<24)&0xff000000) | ((frame[8]<<16)&0x00ff0000)
      | ((frame[9]<<8)&0x0000ff00) | (frame[10]&0x000000ff);
   }
   
   public void setOrigAddress(byte[] origAddr) {
      frame[3] = origAddr[0];
      frame[4] = origAddr[1];
      frame[5] = origAddr[2];
      frame[6] = origAddr[3];
   }
   
   public void setOrigAddress(int origAddr) {
      frame[3] = (byte)((origAddr >> 24)&0xff);
      frame[4] = (byte)((origAddr >> 16)&0xff);
      frame[5] = (byte)((origAddr >> 8)&0xff);
      frame[6] = (byte)((origAddr)&0xff);
   }
   
   
   public void setDestAddress(byte[] destAddr) {
      frame[7] = destAddr[0];
      frame[8] = destAddr[1];
      frame[9] = destAddr[2];
      frame[10] = destAddr[3];
   }
   
   
   public void setDestAddress(int destAddr) {
      frame[7] = (byte)((destAddr >> 24)&0xff);
      frame[8] = (byte)((destAddr >> 16)&0xff);
      frame[9] = (byte)((destAddr >> 8)&0xff);
      frame[10] = (byte)((destAddr)&0xff);
   }
   
   // Specifies the highest slot number the secondary devices can use.
   // Unknown values select one slot.
   
   public void setMaxSlot(int maxSlot) {
      byte slot = frame[11];
      
      slot &= 0xfc;
      switch(maxSlot) {
         case 1:
            slot |= 0x00;
            break;
         case 6:
            slot |= 0x01;
            break;
         case 8:
            slot |= 0x02;
            break;
         case 16:
            slot |= 0x03;
            break;
      }
      frame[11] = slot;
   }
   
   public void setAddressConflict(boolean conflict) {
      if (conflict)
         frame[11] |= 0x00000004;
      else
         frame[11] &= ~0x00000004;
   }
   
   public void setSlot(int slot) {
      frame[12] = (byte)(slot&0xff);
   }
   
   // getInfo returns the "Useful" information from an XID. Information
   // such as the device name
   public byte[] getInfo() {
      byte[] info = new byte[Math.max(0, frame.length-14)];
      System.arraycopy(frame,14,info,0,info.length);
      return info;
   }
   
   // setInfo sets some 'useful' information, such as the device name
   public void setInfo(byte[] info) {
      System.arraycopy(info,0,frame,14,info.length);
   }
}
