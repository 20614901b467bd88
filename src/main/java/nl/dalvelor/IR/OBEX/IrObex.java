/*
 * Drives OBEX over a TinyTP connection, both as receiver and as sender. Incoming packets reach
 * dataIndication. In S_IDLE or S_RECV they are parsed as requests from a peer (CONNECT,
 * DISCONNECT, PUT) and answered, with PUT bodies gathered into an ObexObject that is handed to the
 * callback. A send started by xmit runs through a chain of callbacks: device discovery, link
 * connect, an IAS query for the OBEX LSAP selector and the TinyTP connect. It then sends an OBEX
 * CONNECT, a header PUT, body PUTs, a final PUT and a DISCONNECT, with the state field choosing
 * which step each reply drives. setConnection must supply the connection before any of these run.
 */
package nl.dalvelor.IR.OBEX;

import java.util.Vector;

import nl.dalvelor.IR.Device;
import nl.dalvelor.IR.DiscoveryCallbackInterface;
import nl.dalvelor.IR.IasQueryCallbackInterface;
import nl.dalvelor.IR.IrStation;
import nl.dalvelor.IR.TTP.TtpCallbackInterface;
import nl.dalvelor.IR.TTP.TtpConnection;

public class IrObex implements TtpCallbackInterface, 
							   DiscoveryCallbackInterface,
							   IasQueryCallbackInterface
{
	IrStation		station = null;
	TtpConnection	connection = null;
	/**
	 * Largest OBEX packet each side accepts; both start at 255 and are replaced by the peer's
	 * CONNECT fields and the connection's limits.
	 */
	private int		rxPktLen, txPktLen;
	private boolean	connected;
	private String	objectName = null;
	private int		objectLength = 0;
	private String	objectDesc = null;
	private ObexCallbackInterface callback;
	/**
	 * One of the S_ values; S_IDLE and S_RECV mean the peer drives requests, and any other value
	 * means a send from xmit is under way, so replies go to xmitData. Volatile so writes are seen
	 * by other threads reading it.
	 */
	private volatile int state;
	/**
	 * Object being received across PUT packets; created at the first body header and cleared after
	 * the end-of-body header.
	 */
	private ObexObject obj = null;
	private ObexObject xmitObj = null;
	private int xmitOffset = 0;
	private byte xmitData[] = null;
	private int xmitLength = 0;
	/**
	 * Body packets sent but not yet answered; handleData stops sending when it reaches 7.
	 */
	private int unacked = 0;
	private boolean verbose = false;
	/**
	 * OBEX opcodes without the final bit 0x80, which is ORed in where a packet needs it.
	 */
	private static final int CONNECT = 0x00;
	private static final int DISCONNECT = 0x01;
	private static final int PUT = 0x02;
	private static final int GET = 0x03;
	private static final int S_IDLE = 0;
	private static final int S_RECV = 1;
	private static final int S_INIT = 2;
	private static final int S_HEAD = 3;
	private static final int S_DATA = 4;
	private static final int S_LAST = 5;
	private static final int S_DISC = 6;

	public IrObex(IrStation station, ObexCallbackInterface cb)
	{
		rxPktLen = 255;
		txPktLen = 255;
		connected = false;
		obj = null;
		this.callback = cb;
		this.station = station;
		state = S_IDLE;
	}

	public void setConnection(TtpConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * The peer opened a TinyTP connection to us; accepting it at once lets its OBEX CONNECT arrive
	 * in dataIndication.
	 */
	public void connectCallbackIndication(byte[] userData)
	{
		// confirm the connection
		connection.connectResponse(null);
		connected = true;
	}

	/**
	 * Our TinyTP connect was accepted, so the OBEX CONNECT request goes out through handleInit and
	 * state becomes S_HEAD.
	 */
	public void connectCallbackConfirm(byte[] userData)
	{
		// start the transaction
		if (state != S_RECV || state != S_IDLE)
		{
			handleInit();
		}
	}

	public void dataIndication(byte[] data)
	{
		if (state == S_RECV || state == S_IDLE)
		{
			// The first byte holds the final bit and the opcode, and bytes 1 and 2 hold the
			// big-endian packet length; a first byte of 0x82 gives finalBit true and opCode 2
			// (PUT).
			boolean finalBit = (data[0] & 0x80) == 0x80;
			int opCode = data[0] & 0x7f;
			int packetLength = ((data[1] & 0xFF) << 8) +
			((data[2] & 0xFF));
			// CONNECT and DISCONNECT are handled only with the final bit set; PUT is handled
			// either way because its response carries either the continue or the success code.
			if (opCode == CONNECT && finalBit)
			{
				// handle connect
				handleConnect(packetLength, data);
			}
			if (opCode == DISCONNECT && finalBit)
			{
				// handle disconnect
				handleDisconnect(packetLength, data);
			}
			if (opCode == PUT)
			{
				// handle put request
				handlePut(finalBit, packetLength, data);
			}
			if (opCode == GET)
			{
				// handle get request
				// I am not supporting get at this time
				handleGet(finalBit, packetLength, data);
			}
		}
		else
		{
			// transmit state so process the next transmit data
			xmitData(data);
		}
	}

	public void disconnectIndication(byte[] userData)
	{
		connected = false;
		// A drop during a send counts as a failure unless the final PUT was already sent (S_DISC),
		// in which case the object is taken as delivered.
		if (state != S_RECV && state != S_IDLE)
		{
			if (state != S_DISC)
				callback.xmitResultCallback(false, "Device disconnected");
		else callback.xmitResultCallback(true, "Succes with early disconnect");
		}
		state = S_IDLE;
	}

	/**
	 * The link is up; when a send is pending, the OBEX service's LSAP selector is requested, and
	 * the answer comes to iasQueryCallback.
	 */
	public void connectionCallbackLink()
	{
		rxPktLen = 255;
		txPktLen = 255;
		connected = false;
		objectName = null;
		obj = null;
	
	 // ask for the LSAP selector on the service
		if (state != S_IDLE)
		{
			// query for lsap selector ---
			if (verbose) System.out.println("Starting IAS Query");
			station.IasQueryGetValueByClass(this, "OBEX", "IrDA:TinyTP:LsapSel");
		}
	}

	private void handleConnect(int packetLength, byte[] data)
	{
		state = S_RECV;
		// Bytes 5 and 6 of the peer's CONNECT carry the largest packet it accepts, which caps what
		// we send.
		txPktLen = ((data[5] & 0xFF) << 8) + ((data[6] & 0xFF));
		rxPktLen = connection.getMaxRxSize();
		byte response[] = new byte[7];
		// Success response (0xA0) of 7 bytes with OBEX version 0x10, no flags and our own receive
		// limit.
		response[0] = (byte)0xa0;
		response[1] = (byte)0x00;
		response[2] = (byte)0x07;
		response[3] = (byte)0x10;
		response[4] = (byte)0x00;
		response[5] = (byte)((rxPktLen >> 8) & 0xff);
		response[6] = (byte)(rxPktLen & 0xff);
		connection.dataRequest(response);
	}

	private void handleDisconnect(int packetLength, byte[] data)
	{
		state = S_IDLE;
		byte response[] = new byte[3];
		response[0] = (byte)0xa0;
		response[1] = (byte)0x00;
		response[2] = (byte)0x03;
		connection.dataRequest(response);
	}

	private String decode(byte[] data, int offset, int length)
	{
		// Keeps the low byte of each big-endian 16-bit character, so bytes 00 61 00 62 give "ab";
		// an odd length drops the trailing byte, and zero or a negative length gives an empty
		// string.
		int count = (length > 0) ? length / 2 : 0;
		byte str[] = new byte[count];
		for (int i = 0; i < count; i++){
			str[i] = data[offset + i*2 + 1];
		}
		return new String(str);
	}

	private void handlePut(boolean finalBit, int packetLength, byte[] data)
	{
		// Parsing stops at the shorter of the stated length and the bytes actually received, so a
		// stated length past the buffer can't push reads off its end.
		int limit = Math.min(packetLength, data.length);
		int ptr = 3;
		while (ptr < limit){
			// verify the header fits within the received packet
			int encoding = data[ptr] & 0xc0;
			int headerSize = 5;
			if (encoding == 0x00 || encoding == 0x40){
				if (ptr + 3 > limit) break;
				headerSize = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				// A length below 3 would not move ptr past the header and the loop would never
				// end, so the rest of the packet is abandoned.
				if (headerSize < 3) break;
			} else if (encoding == 0x80){
				headerSize = 2;
			}
			// A header reaching past limit ends the parse; the response below is still sent.
			if (ptr + headerSize > limit) break;
			if ((data[ptr] & 0xFF) == 0xc0){
			// dword
				ptr += 5;
				continue;
			}
			if (data[ptr] == 0x01){
			// unicode
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				// Length minus the 3-byte prefix and the 2-byte null terminator, so a 13-byte name
				// header holds 4 characters.
				String value = decode(data, ptr + 3, headerLength - 5);
				objectName = value;
				if (verbose) System.out.println("Object name: " + value);
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x42){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object type: " + value);
				ptr += headerLength;
				continue;
			}
			if ((data[ptr] & 0xFF) == 0xc3){
				// dword
				int value = ((data[ptr+1] & 0xFF) << 24) +
				((data[ptr+2] & 0xFF) << 16) +
				((data[ptr+3] & 0xFF) << 8)  +
				((data[ptr+4] & 0xFF));
				if (verbose) System.out.println("Object length: " + value);
				objectLength = value;
				ptr += 5;
				continue;
			}
			if ((data[ptr] & 0xFF) == 0xc4){
			// dword
				ptr += 5;
				continue;
			}
			if (data[ptr] == 0x44){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object time: " + value);
				ptr += headerLength;
				continue;
			}
			if ((data[ptr] & 0xFF) == 0xcb){
			// dword
				int value = ((data[ptr+1] & 0xFF) << 24) +
				((data[ptr+2] & 0xFF) << 16) +
				((data[ptr+3] & 0xFF) << 8)  +
				((data[ptr+4] & 0xFF));
				if (verbose) System.out.println("Object id: " + value);
				ptr += 5;
				continue;
			}
			if (data[ptr] == 0x05){
			// unicode
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = decode(data, ptr + 3, headerLength - 5);
				if (verbose) System.out.println("Object description: " + value);
				// A description seen before any body is held in objectDesc until the object is
				// created.
				if (obj != null) obj.setDescription(value);
				else objectDesc = value;
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x46){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object target: " + value);
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x47){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object http: " + value);
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x48){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				// The first body header creates the object with the name seen so far and length 0,
				// so it starts with a 1024-byte buffer that grows on append.
				if (obj == null){
					obj = new ObexObject(objectName,0);
					if (objectDesc != null) obj.setDescription(objectDesc);
				}
				obj.append(data, ptr + 3, headerLength - 3);
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x49){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				if (obj == null){
					obj = new ObexObject(objectName,0);
					if (objectDesc != null) obj.setDescription(objectDesc);
				}
				// The end-of-body header completes the object: it is passed to the callback, and
				// the per-object fields are reset so the next PUT starts a new one.
				obj.append(data, ptr + 3, headerLength - 3);
				callback.objectReceivedCallback(obj);
				obj = null;
				objectName = null;
				objectDesc = null;
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x4A){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object who: " + value);
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x4C){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object app param: " + value);
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x4D){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object challenge: " + value);
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x4E){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object response: " + value);
				ptr += headerLength;
				continue;
			}
			if (data[ptr] == 0x4F){
			// byte
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				String value = new String(data, ptr + 3, Math.max(0, headerLength - 4));
				if (verbose) System.out.println("Object class: " + value);
				ptr += headerLength;
				continue;
			}
			// unknown header: skip it based on its encoding bits
			int flag = data[ptr] & 0xc0;
			if (flag == 0x00 || flag == 0x40){
				// length prefixed header
				int headerLength = ((data[ptr+1] & 0xFF) << 8) +
				((data[ptr+2] & 0xFF));
				ptr += headerLength;
				continue;
			}
			if (flag == 0x80){
				// byte
				ptr += 2;
				continue;
			}
			// dword
			ptr += 5;
		}
		byte resp[] = new byte[3];
		// 0xA0 (success) answers the final PUT, and 0x90 (continue) asks the peer for the next
		// one.
		if (finalBit)
			resp[0] = (byte)0xa0;
		else
			resp[0] = (byte)0x90;
		resp[1] = (byte)0x00;
		resp[2] = (byte)0x03;
		connection.dataRequest(resp);
	}

	private void handleGet(boolean finalBit, int packetLength, byte[] data)
	{
		// I am ignoring the get requests
		// no return data on get requests
	}

	/**
	 * Refuses to start unless idle; otherwise it keeps the object and asks the station for
	 * discovery, whose answer comes to discoveryCallback, with S_INIT marking the send as begun.
	 */
	public void xmit(ObexObject object)
	{
		if (state != S_IDLE)
		{
			callback.xmitResultCallback(false, "OBEX busy");
			return;
		}
		xmitObj = object;
		// first get a device
		if (station.discoveryRequest(this) == false)
		{
		    callback.xmitResultCallback(false, "Media busy");
		    return;
		}
		state = S_INIT;
		return;
	}

	/**
	 * Routes a peer reply by the current send step; in S_INIT no reply is expected and it is
	 * dropped.
	 */
	private void xmitData(byte[] data)
	{
		switch (state)
		{
		case S_INIT:
			break;
		case S_HEAD:
			handleHead(data);
			break;
		case S_DATA:
			handleProgress(data);
			break;
		case S_LAST:
			handleProgress(data);
			break;
		case S_DISC:
			handleProgress(data);
			break;
		}
	}

	/**
	 * Sends an OBEX ABORT (0xFF) and goes idle; callers report the failure themselves.
	 */
	private void abort()
	{
		byte abort[] = new byte[3];
		abort[0] = (byte)0xff;
		abort[1] = (byte)0x00;
		abort[2] = (byte)0x03;
		state = S_IDLE;
		connection.dataRequest(abort);
	}

	private void handleInit()
	{
		byte reqPacket[] = new byte[7];
		reqPacket[0] = (byte) (CONNECT | 0x80);
		reqPacket[1] = (byte) 0x00;
		reqPacket[2] = (byte) 0x07;
		reqPacket[3] = (byte) 0x10;
		reqPacket[4] = (byte) 0x00;
		reqPacket[5] = (byte) ((rxPktLen >> 8) & 0xff);
		reqPacket[6] = (byte) (rxPktLen & 0xff);
		// State changes before the request goes out so that the reply is routed to handleHead.
		state = S_HEAD;
		connection.dataRequest(reqPacket);
	}

	private void handleHead(byte[] data)
	{
		// Anything but a success reply to our CONNECT ends the send.
		if ((data[0] & 0xFF) != 0xa0){
			abort();
			callback.xmitResultCallback(false, "OBEX link not established");
			return;
		}
		txPktLen = ((data[5] & 0xFF) << 8) + ((data[6] & 0xFF));
		// Our packet size is the smaller of the peer's limit and the connection's transmit limit.
		if (txPktLen > connection.getMaxTxSize())
			txPktLen = connection.getMaxTxSize();
		rxPktLen = connection.getMaxRxSize();
		String name = xmitObj.getName();
		if (name == null) name = "No Name.txt";
		int objLen = xmitObj.getLength();
		String description = xmitObj.getDescription();
		int pktLen = 0;
		// Fixed bytes are 3 for the packet, 3 for the name header and 2 for its terminator; a
		// description adds 5 more, and a nonzero length adds a 5-byte length header. For the name
		// "a.txt" with no description and length 10 this is 8 + 10 + 5 = 23.
		if (description == null)
			pktLen = 8 + 2*name.getBytes().length + ((objLen > 0) ? 5 : 0);
		else
			pktLen = 13 + 2*name.getBytes().length + ((objLen > 0) ? 5 : 0) + 2*description.getBytes().length;
		byte pkt[] = new byte[pktLen];
		pkt[0] = PUT;
		pkt[1] = (byte)((pktLen >> 8) & 0xff);
		pkt[2] = (byte)((pktLen) & 0xff);
		// name
		byte nm[] = name.getBytes();
		int hlen = 5 + 2 * nm.length;
		pkt[3] = (byte) 0x01;
		pkt[4] = (byte)((hlen >> 8) & 0xff);
		pkt[5] = (byte)(hlen & 0xff);
		// Each name byte becomes a 16-bit character with a zero high byte, the form decode reads
		// back on the receiving side.
		for (int i = 0; i < nm.length; i++){
			pkt[6+2*i]   = 0;
			pkt[6+2*i+1] = nm[i];
		}
		// unicode null terminator of the name
		int ptr = hlen+1;
		pkt[ptr++] = 0;
		pkt[ptr++] = 0;
		// description
		if (description != null){
			byte dc[] = description.getBytes();
			hlen = 5 + 2 * dc.length;
			pkt[ptr++] = (byte) 0x05;
			pkt[ptr++] = (byte)((hlen >> 8) & 0xff);
			pkt[ptr++] = (byte)(hlen & 0xff);
			for (int i = 0; i < dc.length; i++){
				pkt[ptr++]  = 0;
				pkt[ptr++]  = dc[i];
			}
			pkt[ptr++] = 0;
			pkt[ptr++] = 0;
		}
		// The length header is sent only for a positive length, matching the 5 bytes counted in
		// pktLen.
		if (objLen > 0){
			pkt[ptr] = (byte) 0xc3;
			pkt[ptr+1] = (byte)((objLen >> 24) & 0xff);
			pkt[ptr+2] = (byte)((objLen >> 16) & 0xff);
			pkt[ptr+3] = (byte)((objLen >>  8) & 0xff);
			pkt[ptr+4] = (byte)(objLen & 0xff);
		}
		// its going to be data from here on
		state = S_DATA;
		xmitOffset = 0;
		xmitData = xmitObj.getData();
		xmitLength = xmitObj.getLength();
		connection.dataRequest(pkt);
		unacked = 0;
		return;
	}

	private void handleProgress(byte[] data)
	{
		// responses from the remote device acknowledge the packets sent so far
		if ((data[0] & 0xFF) == 0x90){
			unacked--;
			switch (state)
			{
			case S_DATA:
				handleData();
				break;
			case S_LAST:
				handleLast();
				break; 	
			case S_DISC:
				// In S_DISC, continue replies to earlier body packets are only counted off while
				// waiting for the success reply.
				break; 
			default:
				// error
			abort();
			callback.xmitResultCallback(false, "OBEX transfer failed");
				break;
			}
			return;
		}
		if ((data[0] & 0xFF) == 0xa0){
			if (state != S_DISC){
				abort();
			callback.xmitResultCallback(false, "OBEX transfer failed");
			} else {
				handleDisc();
			}
			return;
		}
		abort();
		callback.xmitResultCallback(false, "OBEX transfer failed");
	}

	private void handleData()
	{
		// Sends body packets until 7 are unanswered or the data runs out; each later continue
		// reply calls this again to top up the window.
		while (unacked < 7 && state == S_DATA){
			// true when the remaining data fits in this packet
			boolean last = true;
			int pktLength = xmitLength - xmitOffset;
			// A body packet carries at most txPktLen minus 6 bytes (3 packet bytes and 3 header
			// bytes). With txPktLen 255 and 600 bytes to send, packets hold 249, 249 and 102
			// bytes, and the third sets S_LAST.
			if (pktLength > txPktLen - 6){
				pktLength = txPktLen - 6;
				last = false;
			}
			int pktLen = pktLength + 6;
			byte data[] = new byte[pktLen];
			data[0] = PUT;
			data[1] = (byte)((pktLen >> 8) & 0xff);
			data[2] = (byte)((pktLen) & 0xff);
			int val = pktLen - 3;
			data[3] = (byte) 0x48;
			data[4] = (byte)((val >> 8) & 0xff);
			data[5] = (byte)(val & 0xff);
			System.arraycopy(xmitData, xmitOffset, data, 6, pktLength);
			xmitOffset += pktLength;
			// S_LAST ends the loop, and the next continue reply sends the end-of-body packet.
			if (last) state = S_LAST;
			connection.dataRequest(data);
			unacked++;
		}
	}

	/**
	 * Final PUT with an empty end-of-body header; its success reply leads on to handleDisc.
	 */
	private void handleLast()
	{
		byte data[] = new byte[6];
		data[0] = (byte) (PUT | 0x80);
		data[1] = 0;
		data[2] = 6;
		data[3] = 0x49;
		data[4] = 0;
		data[5] = 3;
		state = S_DISC;
		connection.dataRequest(data);
	}

	/**
	 * The OBEX DISCONNECT goes out, then the TinyTP connection is closed without waiting for a
	 * reply, and the send is reported as done.
	 */
	private void handleDisc()
	{
		byte data[] = new byte[3];
		data[0] = (byte) (DISCONNECT | 0x80);
		data[1] = 0;
		data[2] = 3;
		state = S_IDLE;
		connection.dataRequest(data);
		connection.disconnectRequest(null);
		callback.xmitResultCallback(true, "Succes");
	}

	/**
	 * Picks the first discovered device marked as OBEX capable and asks the station to connect the
	 * link; if there is none, the send fails and goes idle.
	 */
	public void discoveryCallback(Vector devices)
	{
		// take the first OBEX capable one
		if (verbose) System.out.println ("Scan for devices complete");
		int sz = devices.size();
		Object data = null;
		Device device = null;
		for (int i = 0; i < sz; i++)
		{
			Device found = (Device)devices.elementAt(i);
			if (verbose) System.out.println ("Found device " + found.getAddressHex() +
							  ", " + found.getInfoStringPlus());
			if (found.isObex()){
				device = found;
				break;
			}
		}
		if (device != null)
		{ 
			// start connecting to the device
			if (verbose) System.out.println ("Start LAP connection to " +
					(device.getAddressHex()));
			station.connectRequest(device.getAddress());
		} else {
			callback.xmitResultCallback(false, "No (OBEX capable) device found");
			state = S_IDLE;
		}
	}

	/**
	 * The first Integer in the reply is used as the LSAP selector for the TinyTP connect; without
	 * one the send fails and the link is dropped.
	 */
	public void iasQueryCallback(Vector data)
	{
		// we are only interested in integer data --> LSAP
		// take the first element
		if (verbose) System.out.println ("IAS Query results:");
		int sz = data.size();
		for (int i = 0; i < sz; i++){
			Object obj = data.elementAt(i);
			if (obj instanceof Integer){
				if (verbose) System.out.println ("Integer: " + obj);
				if (verbose) System.out.println ("Connecting");
				connection.connectRequest(((Integer)obj).byteValue(), null);
				return;
			}
		}
		callback.xmitResultCallback(false, "No valid LSAP received");
		station.disconnectRequest();
	}
}
