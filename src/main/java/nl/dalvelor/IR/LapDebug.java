/*
 * Prints a readable breakdown of raw link frames to standard output and builds one canned reply.
 * DisplayFrame wraps the bytes in a LapFrame, prints the address and the command and poll bits,
 * then names the unnumbered, supervisory or information type. For XID frames it can hand the same
 * bytes to DisplayXidFrame, which dumps the discovery fields. SendXidReply turns a received
 * discovery request into a 22-byte XID response, and hex formats single bytes through the digit
 * table.
 */
package nl.dalvelor.IR;

/**
 * Debugging output for various Frames
 */
public class LapDebug {
   
   /**
    * The frame must hold at least two bytes, since the type checks read byte 1; dispXid adds the
    * field-by-field XID dump for XID commands and responses.
    */
   public static void DisplayFrame(byte[] frame, boolean dispXid) {
      
      // The wrapper keeps this same array, so nothing is copied.
      LapFrame lf = new LapFrame(frame);
      
      System.out.println("FRAME INFORMATION");
      
      System.out.println("Address: "+lf.getAddress());
      if (lf.isControl()) System.out.println("Control frame");
      else System.out.println("Response frame");
      if (lf.isPoll()) System.out.println("Poll/Final set");
      
      // Unnumbered frames have both low bits of the control byte set, e.g. 0x2f & 0x03 = 3.
      if (lf.isUnnumbered()) {
         if (lf.isControl()) {
            // The poll bit 0x10 is masked off first, so 0x3f with poll set still matches XIDc
            // 0x2f.
            switch (lf.unnumberedControl()) {
            case LapFrame.SNRMc: System.out.println("Unnumbered: SNRM command"); break;
            case LapFrame.DISCc: System.out.println("Unnumbered: DISC command"); break;
            case LapFrame.XIDc: System.out.println("Unnumbered: XID command"); if (dispXid) DisplayXidFrame(frame); break;
            case LapFrame.UIDc: System.out.println("Unnumbered: UID command"); break;
            default: System.out.println("Unknown command: "+lf.unnumberedControl());
            }
         } else {
            // Some codes are shared (SNRMc and RNRMr are both 0x83, DISCc and RDr both 0x43), so
            // the command bit in the address byte decides which name is printed.
            switch (lf.unnumberedResponse()) {
            case LapFrame.RNRMr: System.out.println("Unnumbered: RNRM response"); break;
            case LapFrame.UAr: System.out.println("Unnumbered: UA response"); break;
            case LapFrame.FRMRr: System.out.println("Unnumbered: FRMR response"); break;
            case LapFrame.DMr: System.out.println("Unnumbered: DM response"); break;
            case LapFrame.RDr: System.out.println("Unnumbered: RD response"); break;
            case LapFrame.XIDr: System.out.println("Unnumbered: XID response"); if (dispXid) DisplayXidFrame(frame); break;
            case LapFrame.TEST: System.out.println("Unnumbered: TEST response"); break;
            case LapFrame.UIr: System.out.println("Unnumbered: UI response"); break;
            default: System.out.println("Unknown response: "+lf.unnumberedResponse());
            }
         }
      }
      
      // The type is bits 2-3 of the control byte, e.g. 0x05 gives (0x05 & 0x0c) >>> 2 = 1, RNR;
      // all four values have a case.
      if (lf.isSupervisory()) {
         switch (lf.supervisoryControl()) {
         case LapFrame.RR: System.out.println("Supervisory: RR command/response"); break;
         case LapFrame.RNR: System.out.println("Supervisory: RNR command/response"); break;
         case LapFrame.REJ: System.out.println("Supervisory: REJ command/response"); break;
         case LapFrame.SREJ: System.out.println("Supervisory: SREJ command/response"); break;
         }
      }
      
      // The three type checks do not overlap: bit 0 clear means information, while low bits 01 or
      // 11 mean supervisory or unnumbered.
      if (lf.isInformation()) {
         System.out.println("Information Frame");
      }
      
      
   }
   
   public static void DisplayXidFrame(byte[] frame) {
      System.out.println("   XID Information:");
      // The fields below are read up to index 13, so anything shorter stops here.
      if (frame.length < 14) {
         System.out.println("   Frame too short: "+frame.length+" bytes");
         return;
      }
      // Matches when the top seven bits are all set, i.e. address byte 0xfe or 0xff.
      if ((frame[0]&0x000000fe) == 0x000000fe) {
         System.out.println("   Broadcast");
      }
      if (frame[2] == 1) {
         System.out.println("   Format identifier: Discovery XID");
         System.out.println("   Discovery flags:");
         // The low two bits of the flags byte pick the slot count, the same mapping as
         // LapFrame.getMaxSlot.
         switch (frame[11]&0x00000003) {
         case 0: System.out.println("     1 slot"); break;
         case 1: System.out.println("     6 slots"); break;
         case 2: System.out.println("     8 slots"); break;
         default: System.out.println("     16 slots");
         }
         if ((frame[11]&0x00000004) == 0x00000004) System.out.println("     generate new device address");
      } else System.out.println("   Format identifier: Unknown");
      System.out.println("   Source Address: "+hex(frame[3])+hex(frame[4])+hex(frame[5])+hex(frame[6]));
      System.out.println("   Destination Address: "+hex(frame[7])+hex(frame[8])+hex(frame[9])+hex(frame[10]));
      System.out.println("   Slot number: "+frame[12]);
      System.out.println("   IrLap version: "+frame[13]);
      // Only a slot number of 0xff makes the bytes from index 14 onward print as text.
      if (frame[12] == (byte)0xff)
         System.out.println("   Discovery Info: "+new String(frame,14,frame.length-14));
      
   }
   
   // Creates a basic XID response to reply to discovery XID requests.
   public static byte[] SendXidReply(byte[] frame, int orAddress) {
      // A 14-byte XID header plus eight bytes of discovery info; the request must hold at least 13
      // bytes, because indices up to 12 are read.
      byte[] xidR = new byte[22];
      
      // 0xfe has the command bit clear, so this is a response, and 0xbf is XIDr 0xaf with the
      // final bit 0x10 set.
      xidR[0] = (byte)0xfe;
      xidR[1] = (byte)0xbf;
      xidR[2] = 0x01;                // discovery XID
      // Our own address goes big-endian into the source field, and the requester's source is
      // copied into the destination.
      xidR[3] = (byte)((orAddress >> 24) & 0xff);
      xidR[4] = (byte)((orAddress >> 16) & 0xff);
      xidR[5] = (byte)((orAddress >> 8) & 0xff);
      xidR[6] = (byte)(orAddress & 0xff);
      xidR[7] = frame[3];
      xidR[8] = frame[4];
      xidR[9] = frame[5];
      xidR[10] = frame[6];
      // The discovery flags and slot number are echoed back unchanged.
      xidR[11] = frame[11];
      xidR[12] = frame[12];
      xidR[13] = 0x00;              // IrLAP version
      xidR[14] = (byte)0x82;
      xidR[15] = 0x20;
      xidR[16] = 0;
      xidR[17] = 'L';
      xidR[18] = 'i';
      xidR[19] = 'n';
      xidR[20] = 'u';
      xidR[21] = 'x';
      
      return xidR;
      
   }
   
   /**
    * Masking after the shift drops sign extension, e.g. (byte)0xbf >> 4 is -5, and -5 & 0x0f =
    * 0x0b gives 'b', so the result is "bf".
    */
   static String hex(byte b) {
      return ""+digit[(b>>4)&0x0f]+digit[b&0x0f];
   }
   
   static final char[] digit = {
      '0', '1', '2', '3',
      '4', '5', '6', '7',
      '8', '9', 'a', 'b',
      'c', 'd', 'e', 'f'
   };
}
