/*
 * Sends one GetValueByClass query over its connection and turns the reply into a Vector for the
 * waiting callback. getValueByClass stores the query, then either requests a connection or, if
 * already ACTIVE, sends at once. The frame itself is built in connectionCallbackConfirm, so
 * the stored names must be set before the confirm arrives. A disconnect clears className, and a
 * confirm that arrives afterwards then sends nothing.
 */
package nl.dalvelor.IR;

import java.util.Vector;

/**
 * Holds the client (requester) side of IAS.
 */
class IasClient extends ConnectionCallback
{
	/**
	 * Only one query is held at a time; each new call overwrites these fields.
	 */
	private IasQueryCallbackInterface caller=null;
	private String className=null;
	private String attrName=null;

	public IasClient() {
		super();
	}

	/**
	 * Query an object by class name and attributename. The results are returned to the callback.
	 * 
	 * @param caller
	 *            the caller interface
	 * @param className
	 *            the class name to be queried
	 * @param attrName
	 *            the attribute name to be queried
	 */
	public void getValueByClass(IasQueryCallbackInterface caller, String className, String attrName) {
		this.caller=caller;
		this.className=className;
		this.attrName=attrName;
		// In state ACTIVE the query goes out immediately; in any other state a connection to LSAP 0 is
		// requested and the query waits for the confirm.
		if (((LmpConnection)connection).getState()!=LmpConnection.ACTIVE)
			connection.connectionRequest((byte) 0);
		else
			connectionCallbackConfirm(null);
	}

	public void connectionCallbackConfirm(byte[] data) {
		if (className==null)
			return;
		byte[] cls=className.getBytes();
		byte[] attr=attrName.getBytes();
		// Frame size is one header byte plus two length bytes plus both names; for
		// "Device"/"DeviceName" this is 3+6+10 = 19.
		IapFrame iap=new IapFrame(3+cls.length+attr.length);
		iap.setOpcode(IapFrame.LMGETVALUEBYCLASS);
		iap.setLast();
		byte[] frame=iap.getFrame();
		frame[1]=(byte) cls.length;
		System.arraycopy(cls, 0, frame, 2, cls.length);
		int offset=2+cls.length;
		frame[offset++]=(byte) attr.length;
		System.arraycopy(attr, 0, frame, offset, attr.length);

		connection.dataRequest(frame);
	}
	
	public void connectionCallbackDisconnect() {
		className=null;
	}
	
	public void connectionCallbackData(byte[] data) {
		Vector ret=new Vector();
		// Null or empty data, and ack frames, return without calling back, so the caller gets
		// nothing for them.
		if (data==null || data.length==0)
			return;
		IapFrame iap=new IapFrame(data);
		if (iap.isAck())
		{
			return;
		}
		else
		{
			byte opcode=iap.getOpcode();
			if (opcode==IapFrame.LMGETVALUEBYCLASS && data.length>=2)
			{
				byte resultcode=iap.getResultcode();
				if (resultcode==IapFrame.NO_CLASS)
				{
					ret.addElement(new IasNoClass());
				}
				else if (resultcode==IapFrame.NO_ATTR)
				{
					ret.addElement(new IasNoAttr());
				}
				else
				{
					// Results start at offset 4. Each entry has two skipped bytes, a type byte,
					// and then a value laid out by type. An unknown type adds nothing and leaves
					// offset just past the type byte. Parsing stops at the first entry that would
					// run past the end, and the results already read are kept.
					int nrResults=data.length>=4 ? iap.getNrResults() : 0;
					int offset=4;
					parse:
					for (int count=0; count<nrResults; count++)
					{
						if (offset+3>data.length)
							break;
						offset+=2;	//skip the two bytes before the result type
						byte restype=data[offset++];
						switch (restype)
						{
						case IapFrame.RES_INT:
							if (offset+4>data.length)
								break parse;
							// Big-endian 32-bit value; only the first byte keeps its sign, and the
							// other three are masked to unsigned.
							ret.addElement(new Integer((data[offset++]<<24)
								+((data[offset++]&0xff)<<16)
								+((data[offset++]&0xff)<<8)
								+(data[offset++]&0xff)));
							break;
						case IapFrame.RES_STRING:
							if (offset+2>data.length)
								break parse;
							offset++;	//skip the byte before the length
							int len=data[offset++]&0xff;
							if (offset+len>data.length)
								break parse;
							ret.addElement(new String(data, offset, len));
							offset+=len;
							break;
						case IapFrame.RES_OCTET:
							if (offset+2>data.length)
								break parse;
							// The octet length is a 16-bit big-endian count, unlike the single
							// length byte used for strings.
							len=((data[offset++]&0xff)<<8)+(data[offset++]&0xff);
							if (offset+len>data.length)
								break parse;
							byte[] octetdata=new byte[len];
							System.arraycopy(data, offset, octetdata, 0, len);
							ret.addElement(octetdata);
							offset+=len;
							break;
						}
					}
				}
			}
		}
		// Reached for every non-ack reply, so an unexpected opcode or a frame shorter than 2 bytes
		// yields an empty Vector.
		caller.iasQueryCallback(ret);
	}

}
