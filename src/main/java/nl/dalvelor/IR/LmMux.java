package nl.dalvelor.IR;

import java.util.Enumeration;
import java.util.Hashtable;

class LmMux {
   Hashtable services;
   
   public LmMux() {
      services = new Hashtable();
   }
   
   // register, register a service.
   public void register(byte Lsap, LmpCallbackInterface LCI) {
      // register the service.
      services.put(new Byte(Lsap),LCI);
      
      // set the local Lsap for the service:
      LCI.lmpSetLocalLsap(Lsap);
   }
   
   // getConnection, get a connection to a specific Lsap
   public LmpCallbackInterface getConnection(byte Lsap) {
      return (LmpCallbackInterface)services.get(new Byte(Lsap));
   }
   
   // getRegistered, get an Enumeration containing all registered services.
   public Enumeration getRegistered() {
      return services.elements();
   }
}
