/*
 * Events a connection delivers to its service: incoming connect, confirm, link up, received data
 * and disconnect.
 */
package nl.dalvelor.IR;

public interface ConnectionCallbackInterface
{
	public void connectionCallbackConnect(byte[] data);
	public void connectionCallbackConfirm(byte[] data);
	public void connectionCallbackLink();
	public void connectionCallbackData(byte[] data);
	public void connectionCallbackDisconnect();
	public void setConnection(IrConnection connection);
}
