/*
 * Callbacks for a registered service: connect indication and confirm, incoming frames with their
 * station, disconnect, and its local Lsap.
 */
package nl.dalvelor.IR;

interface LmpCallbackInterface {
   
   public void lmpCallbackConnectIndication();
   
   public void lmpCallbackConnectConfirm();
   
   public void lmpCallbackData(LmpStation lms, LmpFrame mf);
   
   public void lmpCallbackDisconnect();
   
   public void lmpSetLocalLsap(byte localLsap);
   
}
