package nl.dalvelor.IR;

class LapRdFrame extends LapFrame {
   
   public LapRdFrame(byte[] frame) { // used when reading a frame..
      super(frame);
   }
   
   public LapRdFrame(LapFrame lf) { // used when reading a frame..
      super(lf.getFrame());
   }
   
   
   public LapRdFrame(byte address) { // use when making a RD.
      super(2);
      frame[0] = (byte)((address << 1)&0x000000fe);
      frame[1] = RDr;
   }
}
