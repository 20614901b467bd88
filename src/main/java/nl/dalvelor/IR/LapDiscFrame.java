/*
 * Builds or wraps a two-byte DISC command frame; the address is shifted left and the command bit
 * is set.
 */
package nl.dalvelor.IR;

class LapDiscFrame extends LapFrame {
   public LapDiscFrame(byte[] frame) { 
      super(frame);
   }
   
   public LapDiscFrame(LapFrame lf) {
      super(lf.getFrame());
   }
   
   
   public LapDiscFrame(byte address) {
      super(2);
      frame[0] = (byte)(((address<<1)&0x000000fe)|0x00000001);
      frame[1] = DISCc;
   }
}
