/*
 * Information frame view. Byte 0 holds the address shifted left with the command bit clear. Byte 1
 * packs Nr in bits 5-7, the poll bit, and Ns in bits 1-3. The payload follows from byte 2.
 */
package nl.dalvelor.IR;

class LapIFrame extends LapFrame {
   
   public LapIFrame(byte[] frame) {
      super(frame);
   }
   
   public LapIFrame(LapFrame lf) {
      super(lf.getFrame());
   }
   
   public LapIFrame(byte address, int nr, int ns, int bytes) {
      super(2+bytes);
      frame[0] = (byte)((address << 1)&0x000000fe);
      // Counts wrap modulo 8 through the masks, e.g. nr=2, ns=5 gives 0x40|0x10|0x0a = 0x5a.
      frame[1] = (byte)((nr << 5)&0x000000e0 | (1 << 4)&0x00000010 |
      (ns << 1)&0x0000000e);
   }
   
   public void setAddr(byte Addr) {
      frame[0] = (byte)((Addr << 1)&0x000000fe);
   }
   
   public void setNrNs(int nr, int ns) {
      frame[1] = (byte)((nr << 5)&0x000000e0 | (1 << 4)&0x00000010 |
      (ns << 1)&0x0000000e);
   }
   
   public byte getNr() {
      return (byte)((frame[1] >> 5)&0x00000007);
   }
   
   public byte getNs() {
      return (byte)((frame[1] >> 1)&0x00000007);
   }
   
   public byte[] getData() {
      // Frames shorter than two bytes yield an empty array.
      byte Data[] = new byte[Math.max(0, frame.length-2)];
      System.arraycopy(frame,Math.min(2, frame.length),Data,0,Data.length);
      return Data;
   }
   
   public void setData(byte[] Data) {
      // Payloads larger than the frame are silently ignored.
      if (Data.length > frame.length-2) return;
      System.arraycopy(Data,0,frame,2,Data.length);
   }
   
   public void copyData(byte[] Data) {
      if (Data.length > frame.length) return;
      // Data is treated as a whole frame: its first two header bytes are skipped.
      System.arraycopy(Data,2,frame,2,Data.length-2);
   }
   
}
