/*
 * Supervisory frame: the address constructor sets Nr in bits 5-7, the poll bit and low bits 01.
 * setType overwrites bits 2-3 with the RR, RNR, REJ or SREJ code.
 */
package nl.dalvelor.IR;

class LapSFrame extends LapFrame {
   
   public LapSFrame(byte[] frame) {
      super(frame);
   }
   
   public LapSFrame(LapFrame lf) {
      super(lf.getFrame());
   }
   
   public LapSFrame(byte address, int nr) {
      super(2);
      frame[0] = (byte)((address << 1)&0x000000fe);
      frame[1] = (byte)((nr << 5)&0x000000e0 | (1 << 4)&0x00000010 | 1);
   }
   
   public byte getNr() {
      return (byte)((frame[1] >> 5)&0x00000007);
   }
   
   public void setType(byte type) {
      byte bt = frame[1];
      bt &= 0x000000f3;
      bt |= (byte)((type << 2)&0x0000000c);
      frame[1] = bt;
   }
}
