package nl.dalvelor.IR.OBEX;

/**
 * The ObexCallbackInterface is implemented by classes wanting information about
 * received objects and the result of transmissions.
 */
public interface ObexCallbackInterface
{
	void objectReceivedCallback(ObexObject data);
	void xmitResultCallback(boolean result, String info);
}
