/*
 * Tracks one LSAP-to-LSAP connection over an LmpStation and translates between LMP frames and a
 * client's callbacks. The station pushes link events and incoming frames in through the lmp*
 * callbacks. lmpCallbackData dispatches each frame by the current state to readyData, csetupData
 * or activeData, which move the state and notify the client. The client drives the other
 * direction: connectionRequest opens an outgoing connection (CSETUP), and connectConfirm answers
 * an incoming one (ACTIVE). After that, dataRequest wraps payloads in frames addressed from
 * localLsap to remoteLsap.
 */
package nl.dalvelor.IR;

class LmpConnection implements LmpCallbackInterface, IrConnection {
	public static final int NOT_READY = 0;
	public static final int READY = 1;
	public static final int CSETUP = 2;
	public static final int INCOMING = 3;
	public static final int ACTIVE = 4;
	/**
	 * Moved by the link callbacks, by incoming frames and by the client's connectionRequest and
	 * connectConfirm.
	 */
	private int state;
	private ConnectionCallbackInterface client = null;
	private LmpStation station;
	/**
	 * Stays -1 until lmpSetLocalLsap assigns one; it is the source LSAP of every frame built here
	 * except the explicit-LSAP dataRequest.
	 */
	private byte localLsap = -1;
	private byte remoteLsap = -1;

	/**
	 * Leaves station unset; it is filled in by lmpCallbackData, so station-based requests need a
	 * frame to have arrived first.
	 */
	public LmpConnection(ConnectionCallbackInterface client) {
		state = NOT_READY;
		this.client = client;
	}

	/**
	 * Also hands this connection to the client so the client can issue requests back through it.
	 */
	public LmpConnection(LmpStation station, ConnectionCallbackInterface client) {
		state = NOT_READY;
		this.station = station;
		this.client = client;
		client.setConnection(this);
	}

	/**
	 * The link came up from the remote side; the client is not told, and only the state leaves
	 * NOT_READY.
	 */
	public void lmpCallbackConnectIndication() {
		if (state == NOT_READY) {
			state = READY;
		}
	}

	/**
	 * Unlike the indication, this tells the client the link is up even if the state was already
	 * past NOT_READY.
	 */
	public void lmpCallbackConnectConfirm() {
		if (state == NOT_READY) {
			state = READY;
		}
		client.connectionCallbackLink();
	}

	/**
	 * Frames arriving in NOT_READY or INCOMING fall to the default branch and are dropped.
	 */
	public void lmpCallbackData(LmpStation station, LmpFrame frame) {
		this.station = station;
		switch (state) {
		case READY:
			readyData(frame);
			break;
		case CSETUP:
			csetupData(frame);
			break;
		case ACTIVE:
			activeData(frame);
			break;
		default:
		}
	}

	public void lmpCallbackDisconnect() {
		client.connectionCallbackDisconnect();
		state = NOT_READY;
	}

	private void readyData(LmpFrame frame) {
		if (frame.isControl() && frame.getOpcode() == LmpFrame.LMPCONNECT) {
			// A connect that already carries the A bit answers a request this side never made, so
			// the whole link is dropped.
			if (frame.isABit()) {
				station.disconnectRequest();
				client.connectionCallbackDisconnect();
				state = NOT_READY;
				return;
			}
			// An incoming request waits in INCOMING until the client calls connectConfirm.
			state = INCOMING;
			remoteLsap = frame.getSlsap();
			client.connectionCallbackConnect(frame.getControlData());
			return;
		}
		// Data before any connection exists also tears the link down; other control frames are
		// ignored.
		if (!frame.isControl()) {
			station.disconnectRequest();
			client.connectionCallbackDisconnect();
			state = NOT_READY;
			return;
		}
	}

	private void csetupData(LmpFrame frame) {
		if (frame.isControl() && frame.isABit()
				&& frame.getOpcode() == LmpFrame.LMPCONNECT) {
        remoteLsap = frame.getSlsap();
        state=ACTIVE;
        client.connectionCallbackConfirm(frame.getControlData());
        return;
    }
    // An A-bit connect was handled above, so this catches a disconnect or a crossing connect
    // request; the link stays up and the state returns to READY.
    if (frame.isControl() && (
      frame.getOpcode() == LmpFrame.LMPDISCONNECT ||
        frame.getOpcode() == LmpFrame.LMPCONNECT )) {
        client.connectionCallbackDisconnect();
        state=READY;
        return;
    }
	}

	private void activeData(LmpFrame frame) {
		if (!frame.isControl()) {
        // Strips the two leading bytes plus the DLSAP and SLSAP bytes, so a 7-byte frame gives the
        // client 3 bytes.
        byte[] newbuf=frame.getFrame();
        byte[] data=new byte[newbuf.length-4];
        System.arraycopy(newbuf,4,data,0,newbuf.length-4);
        client.connectionCallbackData(data);
        return;
    }
    // A fresh connect request on an active connection drops the whole link, while LMPDISCONNECT
    // below only ends this connection.
    if (frame.isControl() && !frame.isABit() &&
      frame.getOpcode() == LmpFrame.LMPCONNECT) {
        station.disconnectRequest();
        client.connectionCallbackDisconnect();
        state=NOT_READY;
        return;
    }
    if (frame.isControl() && 
      frame.getOpcode() == LmpFrame.LMPDISCONNECT) {
        client.connectionCallbackDisconnect();
        state=READY;
        return;
    }
	}

	/**
	 * The frame is packet.length + 4 bytes with the payload at offset 4; outside ACTIVE nothing is
	 * sent and false is returned.
	 */
	public boolean dataRequest(byte[] packet) {
		if (state == ACTIVE) {
			LmpFrame frame = new LmpFrame(2 + packet.length);
			frame.setDlsap(remoteLsap);
			frame.setSlsap(localLsap);
			frame.putData(packet);
			station.dataRequest(frame); 
			return true;
		}
		return false;
	}

	/**
	 * Sends with caller-chosen LSAPs whatever the state, without checking or changing it.
	 */
	public void dataRequest(byte slsap, byte dlsap, byte[] packet) {
		LmpFrame frame = new LmpFrame(2 + packet.length);
		frame.setDlsap(dlsap);
		frame.setSlsap(slsap);
		frame.putData(packet);
		station.dataRequest(frame); 
	}

	public int getState() {
		return state;
	}

	public byte getLocalLsap() {
		return localLsap;
	}

	public void lmpSetLocalLsap(byte lsap) {
		localLsap = lsap;
	}

	public byte getRemoteLsap() {
		return remoteLsap;
	}

	public void linkConnectRequest(int address) {
		station.linkConnectRequest(address);
	}

	public void linkDisconnectRequest() {
		station.disconnectRequest();
	}

	public void connectionRequest(byte dlsap) {
		connectionRequest(dlsap, null);
	}

	/**
	 * Control data is a zero byte followed by data, so the peer's getControlData, which skips byte
	 * 5, returns data unchanged. The state moves to CSETUP right after sending.
	 */
	public void connectionRequest(byte dlsap, byte[] data) {
		byte[] control;
		control = new byte[1 + (data == null ? 0 : data.length)];
		control[0] = 0; // no mechanism
		if (data != null) {
			System.arraycopy(data, 0, control, 1, data.length);
		}
		LmpControlFrame frame = new LmpControlFrame(dlsap, localLsap,
				LmpFrame.LMPCONNECT, false, control);
		station.dataRequest(frame);
		state = CSETUP;
	}

	public boolean discoveryRequest(DiscoveryCallbackInterface callback) {
		return station.discoveryRequest(callback);
	}

	/**
	 * Answers an INCOMING request with an A-bit connect to remoteLsap, using the same
	 * zero-prefixed control layout as connectionRequest.
	 */
	public void connectConfirm(byte[] data) {
		byte[] control;
		if (data != null) {
			control = new byte[1 + data.length];
			System.arraycopy(data, 0, control, 1, data.length);
		} else {
			control = new byte[1];
		}
		control[0] = 0; // no mechanism
		LmpControlFrame frame = new LmpControlFrame(remoteLsap, localLsap,
				LmpFrame.LMPCONNECT, true, control);
		station.dataRequest(frame);
		state = ACTIVE;
	}

	public int getPacketSize() {
		return station.getPacketSize();
	}

	public int getMaxDataSize() {
		return (station.getPacketSize() - 3);
	}
}
