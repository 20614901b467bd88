/*
 * Operations a service performs on its connection: discovery, link connect and disconnect, LSAP
 * connect with optional data, accepting an incoming connect, and sending data. A service receives
 * this object through setConnection and calls into it from its event handlers.
 */
package nl.dalvelor.IR;

/**
 * An IrConnection is the interface to a server application.
 * 
 */
public interface IrConnection
{
	
	/**
	 * You can register for a linkConnect to a specific device.
	 * 
	 * @param address
	 *            a valid IR address from a Device
	 */
	public void linkConnectRequest(int address);
	
	/**
	 * request the library to start discovery.
	 */
	public boolean discoveryRequest(DiscoveryCallbackInterface caller);
	
	/**
	 * Accept the incoming Connect.
	 */
	public void connectConfirm(byte[] data);
	
	/**
	 * Send <i>data</i> over the established connection.
	 * 
	 * @param data
	 *            actual payload data
	 * @return true if accepted, false if not
	 */
	public boolean dataRequest(byte[] data);
	
	/**
	 * Connect to an LSAP.
	 * 
	 */
	public void connectionRequest(byte lsap);
	
	/**
	 * Connect to an LSAP and send the <i>data</i> along with the connect.
	 * 
	 */
	public void connectionRequest(byte lsap, byte[] data);
	
	public void linkDisconnectRequest();
	
	public int getPacketSize();
	public int getMaxDataSize();
	
}
