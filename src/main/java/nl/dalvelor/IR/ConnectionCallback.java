/*
 * Supplies do-nothing defaults for every connection event, so a service overrides only the events
 * it handles. The connection the service acts on is stored by setConnection, which must run before
 * any event arrives.
 */
package nl.dalvelor.IR;

/**
 * A default implementation of a ConnectionCallback
 * 
 * All methods are empty defaults to minimize the code written.
 * Special exception: connectionCallbackConnect() - if you don't override this one, the link will be disconnected.<p>
 * <code>
 * new ConnectionCallback() {<br>
 *   public void connectionCallbackData(byte[] data) {<br>
 *     connection.dataRequest(new byte[] {12,13,37});<br>
 *   }<br>
 *   public void connectionCallbackDisconnect() {<br>
 *     myDisconnect();<br>
 *   }<br>
 * };<br>
 * </code>
 */
public abstract class ConnectionCallback implements ConnectionCallbackInterface
{
	protected IrConnection connection=null;
	
	/**
	 * Unless overridden, every incoming connect is refused by dropping the link; connection is
	 * null until setConnection has been called.
	 */
	public void connectionCallbackConnect(byte[] data) {
		connection.linkDisconnectRequest();
	}
	public void connectionCallbackConfirm(byte[] data) { }
	public void connectionCallbackLink() { }
	public void connectionCallbackData(byte[] data) { }
	public void connectionCallbackDisconnect() { }
	public void setConnection(IrConnection connection) { this.connection=connection; }
}
