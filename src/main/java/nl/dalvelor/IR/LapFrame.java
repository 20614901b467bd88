package nl.dalvelor.IR;

class LapFrame {
   
   byte frame[];
   
   public static final byte SNRMc = (byte)0x83;
   public static final byte DISCc = 0x43;
   public static final byte XIDc = 0x2f;
   public static final byte UIDc = 0x03;
   public static final byte RNRMr = (byte)0x83;
   public static final byte UAr = 0x63;
   public static final byte FRMRr = (byte)0x87;
   public static final byte DMr = 0x0f;
   public static final byte RDr = 0x43;
   public static final byte UIr = 0x03;
   public static final byte XIDr = (byte)0xaf;
   public static final byte TEST = (byte)0xe3;
   
   
   public static final byte RR = 0x00;
   public static final byte RNR = 0x01;
   public static final byte REJ = 0x02;
   public static final byte SREJ = 0x03;
   
   
   public LapFrame(byte[] packet) {
      frame = packet;
   }
   
   public LapFrame(int size) {
      frame = new byte[size];
   }
   
   
   public static LapFrame newFrame(Frame packet) {
      byte[] data = new byte[packet.length];
      System.arraycopy(packet.data,0,data,0,data.length);
      return newFrame(data);
   }
   
   public static LapFrame newFrame(byte[] packet) {
      if ((packet[1]&0x00000003) == 0x00000003) {
         if ((byte)(packet[1]&0x000000ef) == XIDc) return new LapXIDFrame(packet);
         if ((byte)(packet[1]&0x000000ef) == SNRMc) return new LapSnrmFrame(packet);
         if ((byte)(packet[1]&0x000000ef) == XIDr) return new LapXIDFrame(packet);
         if ((byte)(packet[1]&0x000000ef) == UAr) return new LapUaFrame(packet);
      }
      if ((packet[1]&0x00000003) == 0x00000001) return new LapSFrame(packet);
      if ((packet[1]&0x00000001) == 0x00000000) return new LapIFrame(packet);
      
      return new LapFrame(packet);
   }
   
   
   public boolean isUnnumbered() {
      // if the first two bits are set, the packet is a unnumbered packet
      return (frame[1]&0x00000003) == 0x00000003;
   }
   
   public boolean isSupervisory() {
      return (frame[1]&0x00000003) == 0x00000001;
   }
   
   public boolean isInformation() {
      return (frame[1]&0x00000001) == 0x00000000;
   }
   
   public boolean isControl() {
      // Check if the first bit is set for a command
      return (frame[0]&0x00000001) == 1;
   }
   
   public boolean isResponse() {
      // Checks if the command bit has been cleared
      return (frame[0]&0x00000001) == 0;
   }
   
   public void setControl() {
      frame[0] |= 0x00000001;
   }
   
   public void setResponse() {
      frame[0] &= 0x000000fe;
   }
   
   public boolean isPoll() {
      // Checks if this frame requires an ACK
      return (frame[1]&0x00000010) == 0x10;
   }
   
   public void setPoll() {
      frame[1] |= 0x00000010;
   }
   
   public boolean isFinal() {
      // Checks if a poll by the other station is being answered by this
      // response.
      return (frame[1]&0x00000010) == 0x10;
   }
   
   public void setFinal() {
      frame[1] |= 0x00000010;
   }
   
   public byte unnumberedControl() {
      // Tells which command type the frame is
      return (byte)(frame[1] & 0x000000ef);
   }
   
   public byte unnumberedResponse() {
      return (byte)(frame[1] & 0x000000ef);
   }
   
   public int getSlot() {
      // Gets the slot in which the XID was transmitted
      return frame[12];
   }
   
   public int getMaxSlot() {
      // Returns the maximum slot number that can be
      // specified.
      switch(frame[11]&0x00000003) {
      case 0: return 1;
      case 1: return 6;
      case 2: return 8;
      default: return 16;
      }
   }
   
   public boolean isAddressConflict() {
      return (frame[11]&0x00000004) == 0x00000004;
   }
   
   public boolean isEndDiscovery() {
      return frame[12] == (byte)0xff;
   }
   
   public byte supervisoryControl() {
      // Tells which command type the frame is
      return (byte)((frame[1] & 0x0000000c) >>> 2);
   }
   
   public byte supervisoryResponse() {
      return (byte)((frame[1] & 0x0000000c) >>> 2);
   }
   
   public byte getAddress() {
      return (byte)((frame[0] >>> 1) & 0x7f);
   }
   
   public byte[] getFrame() {
      return frame;
   }
}
