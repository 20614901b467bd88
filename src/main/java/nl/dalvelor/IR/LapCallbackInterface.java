/*
 * Callbacks a link-layer user implements for connection requests and confirmations, discovery
 * results, received data and disconnection.
 */
package nl.dalvelor.IR;

import java.util.Vector;

public interface LapCallbackInterface {
   public boolean lapCallbackConnect();
   public void lapCallbackConnectConfirm();
   public void lapCallbackDiscovery(Vector route);
   public void lapCallbackData(byte[] info);
   public boolean lapDisconnected();
   public void lapCallbackDisconnect();
}
