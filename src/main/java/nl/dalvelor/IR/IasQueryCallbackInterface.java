/*
 * Receives the values of a finished IAS query, or an IasNoClass or IasNoAttr marker.
 */
package nl.dalvelor.IR;

import java.util.Vector;

public interface IasQueryCallbackInterface
{
	public void iasQueryCallback(Vector result);
}
