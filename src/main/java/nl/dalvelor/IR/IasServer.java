/*
 * Answers GetValueByClass queries from an IasStore and accepts every incoming connect without
 * checks. Each reply echoes the query opcode with the last flag set. A missing class or attribute
 * produces a two-byte error reply, and a found value is encoded by its runtime type into a frame
 * holding a single result.
 */
package nl.dalvelor.IR;

import java.util.Hashtable;

/**
 * Implements the server (responder) side of the LM-IAS protocol.
 */
class IasServer extends ConnectionCallback
{
	private IasStore store=null;

	public IasServer(IasStore store) {
		super();
		this.store=store;
	}
	
	// Just accept whatever is sent.
	public void connectionCallbackConnect(byte[] data) {
		connection.connectConfirm(null);
	}
	
	public void connectionCallbackData(byte[] data) {
		if (data==null || data.length==0)
			return;
		IapFrame iap=new IapFrame(data);
		if (iap.isAck()) {
			return;
		} else {
			byte opcode=iap.getOpcode();
			if (opcode==IapFrame.LMGETVALUEBYCLASS) {
				String className=iap.getClassName();
				Hashtable cls=store.lookupClass(className);
				if (cls==null) {
					byte[] b = new byte[2];
					b[0]=(byte) (IapFrame.LMGETVALUEBYCLASS|0x80);
					b[1]=IapFrame.NO_CLASS;
					connection.dataRequest(b);
					return;
				}
				String attrName=iap.getAttrName();
				Object attr=store.lookupAttr(className, attrName);
				if (attr==null) {
					byte[] b = new byte[2];
					b[0]=(byte) (IapFrame.LMGETVALUEBYCLASS|0x80);
					b[1]=IapFrame.NO_ATTR;
					connection.dataRequest(b);
					return;
				}
				// Success replies share one header: the result code, a result count of 1 in bytes
				// 2 and 3, two zero bytes, and then the type byte. An Integer adds 4 big-endian
				// bytes, which makes an 11-byte frame.
				if (attr instanceof Integer) {
					int ival=((Integer) attr).intValue();
					byte[] b = new byte[11];
					b[0]=(byte) (IapFrame.LMGETVALUEBYCLASS|0x80);
					b[1]=IapFrame.SUCCESS;
					b[2]=0;
					b[3]=1;
					b[4]=0;
					b[5]=0;
					b[6]=IapFrame.RES_INT;
					b[7]=(byte) ((ival>>24)&0xff);
					b[8]=(byte) ((ival>>16)&0xff);
					b[9]=(byte) ((ival>>8)&0xff);
					b[10]=(byte) (ival&0xff);
					connection.dataRequest(b);
					return;
				}
				// Octet values carry a 16-bit length, so the frame is 9 bytes plus the value
				// length.
				if (attr instanceof byte[]) {
					byte[] aval=(byte[]) attr;
					int len=aval.length;
					byte[] b = new byte[9+len];
					b[0]=(byte) (IapFrame.LMGETVALUEBYCLASS|0x80);
					b[1]=IapFrame.SUCCESS;
					b[2]=0;
					b[3]=1;
					b[4]=0;
					b[5]=0;
					b[6]=IapFrame.RES_OCTET;
					b[7]=(byte) ((len>>8)&0xff);
					b[8]=(byte) (len&0xff);
					System.arraycopy(aval, 0, b, 9, len);
					connection.dataRequest(b);
					return;
				}
				// Strings are sent as their default-charset bytes with a single length byte at
				// index 8. A value of any other type falls through and no reply is sent.
				if (attr instanceof String) {
					byte[] aval=((String) attr).getBytes();
					int len=aval.length;
					byte[] b = new byte[9+len];
					b[0]=(byte) (IapFrame.LMGETVALUEBYCLASS|0x80);
					b[1]=IapFrame.SUCCESS;
					b[2]=0;
					b[3]=1;
					b[4]=0;
					b[5]=0;
					b[6]=IapFrame.RES_STRING;
					b[7]=0;
					b[8]=(byte) len;
					System.arraycopy(aval, 0, b, 9, len);
					connection.dataRequest(b);
					return;
				}
			} else {
				// unsupported opcode: reply with result code 0xff
				byte[] b = new byte[2];
				b[0]=(byte) (0x80|iap.getOpcode());
				b[1]=(byte)0xff;
				connection.dataRequest(b);
			}
		}
	}
	
}
