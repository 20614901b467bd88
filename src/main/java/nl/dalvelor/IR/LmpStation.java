/*
 * Sits between one Lap link and the LMP connections registered in an LmMux. Link events from Lap
 * (connect, confirm, disconnect) are broadcast to every registered connection. Each incoming data
 * packet is routed to the single connection whose LSAP matches its DLSAP. Outgoing frames from
 * connections pass straight to Lap. Discovery results are checked for duplicate device addresses
 * before they reach the callback stored by discoveryRequest.
 */
package nl.dalvelor.IR;

import java.util.Enumeration;
import java.util.Vector;

class LmpStation implements LapCallbackInterface {
	public static final int SDISC = 0;

	public static final int SSETUP = 1;

	public static final int DISCOVER = 2;

	public static final int SACTIVE = 3;

	private int state;

	private Lap lap;

	private LmMux mux;

	private boolean disconnect = false;

	private DiscoveryCallbackInterface discCallback;

	/**
	 * Set after the first discovery that reported duplicate addresses, so that a second conflict
	 * is resolved instead of retried; discoveryRequest clears it.
	 */
	private boolean conflictFlag = false;

	/**
	 * Set once Lap reports a disconnect; nothing in this class clears it.
	 */
	private boolean discLap = false;

	public LmpStation(Serial serial, LmMux mux) {
		lap = new Lap(serial, this, 40);
		this.mux = mux;
		state = SDISC;
	}

	public void run() {
		lap.run();
	}

	/**
	 * In SDISC the connections are not notified again, but Lap is asked to disconnect in every
	 * state.
	 */
	public void disconnectRequest() {
		switch (state) {
		case SDISC:
			break;
		case DISCOVER:
		case SSETUP:
		case SACTIVE:
		default:
			linkDisconnect();
			state = SDISC;
			break;
		}
		lap.disconnectRequest();
	}

	/**
	 * Only works from SDISC; the state stays there when Lap refuses the address.
	 */
	public boolean linkConnectRequest(int address) {
		if (state == SDISC) {
			boolean code = lap.connectionRequest(address);
			if (code) {
				state = SSETUP;
			}
			return code;
		}
		return false;
	}

	public void lapCallbackDisconnect() {
		linkDisconnect();
		state = SDISC;
		discLap = true;
	}

	public boolean lapCallbackConnect() {
		Enumeration e = mux.getRegistered();
		while (e.hasMoreElements()) {
			LmpCallbackInterface callback = (LmpCallbackInterface) e
					.nextElement();
			callback.lmpCallbackConnectIndication();
		}
		return true;
	}

	public void lapCallbackData(byte[] packet) {
		// Anything shorter than the DLSAP/SLSAP header is dropped, and control frames also need
		// the opcode at byte 4.
		if (packet == null || packet.length < 4) {
			return;
		}
		LmpFrame frame = new LmpFrame(packet);
		if (frame.isControl() && packet.length < 5) {
			return;
		}
		// An access-mode frame ends the link and every connection on it.
		if (frame.isControl() && frame.getOpcode() == LmpFrame.LMPACCESSMODE) {
			lap.disconnectRequest();
			System.out.println("LMP desconect 1");
			linkDisconnect();
			state = SDISC;
			return;
		}
		// A DLSAP with no registered connection also drops the link.
		LmpCallbackInterface callback = mux.getConnection(frame
				.getDlsap());
		if (callback != null) {
			callback.lmpCallbackData(this, frame);
		} else {
			System.out.println("LMP desconect 2");
			state = SDISC;
			lap.disconnectRequest();
			linkDisconnect();
		}
	}

	private void linkDisconnect() {
		Enumeration e = mux.getRegistered();
		while (e.hasMoreElements()) {
			LmpCallbackInterface callback = (LmpCallbackInterface) e
					.nextElement();
			callback.lmpCallbackDisconnect();
		}
	}

	public void dataRequest(LmpFrame frame) {
		lap.dataRequest(frame.getFrame());
	}

	public void lapCallbackDiscovery(Vector deviceList) {
		boolean conflict = false;
		int size = deviceList.size();
		// The pairwise comparison stops at the first duplicate address.
		for (int i = 0; (i < size) && (conflict == false); i++) {
			Device first = (Device) deviceList.elementAt(i);
			int address = first.getAddress();
			for (int j = i + 1; (j < size) && (conflict == false); j++) {
				Device second = (Device) deviceList.elementAt(j);
				if (address == second.getAddress()) {
					conflict = true;
				}
			}
		}
		if (conflict == false) {
			discCallback.discoveryCallback(deviceList);
		} else if (conflictFlag == false) {
			conflictFlag = true;
			lap.discoveryRequest(true);
		} else {
			// second conflict in a row: drop duplicate addresses
			for (int i = 0; i < size; i++) {
				Device first = (Device) deviceList.elementAt(i);
				int address = first.getAddress();
				// Removing an element shifts the next device into index j, so j is decremented to
				// test it. With addresses 5, 7, 5, the second 5 is removed, leaving 5, 7.
				for (int j = i + 1; j < size; j++) {
					Device second = (Device) deviceList.elementAt(j);
					if (address == second.getAddress()) {
						deviceList.removeElementAt(j);
						size = deviceList.size();
						j--;
					}
				}
			}
			discCallback.discoveryCallback(deviceList);
		}
	}

	public boolean discoveryRequest(
			DiscoveryCallbackInterface callback) {
		discCallback = callback;
		conflictFlag = false;
		return lap.discoveryRequest(false);
	}

	public void lapCallbackConnectConfirm() {
		Enumeration e = mux.getRegistered();
		while (e.hasMoreElements()) {
			LmpCallbackInterface callback = (LmpCallbackInterface) e
					.nextElement();
			callback.lmpCallbackConnectConfirm();
		}
	}

	public int getPacketSize() {
		return lap.getPacketSize();
	}

	public boolean lapDisconnected() {
		return discLap;
	}
}
