/*
 * Builds the protocol stack over a serial port and exposes it to applications. The constructor
 * creates the station and the multiplexer and seeds the IAS store with a Device class. It then
 * registers the IAS server on LSAP 0 and the IAS client on LSAP 1, and applications register their
 * own services on other LSAPs. run hands this thread to the station loop.
 */
package nl.dalvelor.IR;

/**
 * IrStation is the main interface to the IR library.
 * 
 * All interactions with the IR underworld goes through this class.<br>
 * The idea is that a client app uses this class (and any other classes for specific services) but doesn't have to
 * know anything about what happens under the hood.
 */
public class IrStation extends Thread
{
	private IasStore store;
	private IasServer server;
	private IasClient client;
	private LmpStation station;
	private LmMux mux=new LmMux();
	private byte newLsap;
	private ConnectionCallbackInterface callback=null;

	public IrStation(Serial serial) {
		super();
		station=new LmpStation(serial, mux);

		// setup IAS
		store=new IasStore();
		store.createClass("Device");
		store.registerAttr("Device", "DeviceName", "JIR alpha-4-pre");
		byte[] lsapSel={1,0,0};
		store.registerAttr("Device", "IrLMPSupport", lsapSel);
		server=new IasServer(store);
		LmpConnection ias=new LmpConnection(station, server);
		mux.register((byte) 0, ias);		// reserved for IAS Queries
		
		client=new IasClient();
		ias=new LmpConnection(station, client);
		mux.register((byte) 1, ias);		// reserved for IAS Query replies
		
		newLsap = 2; // start looking for lsap from #2 up -- 0 and 1 are reserved

	}

	public void run() {
		station.run();
	}
	
	public void muxRegister(byte lsap, LmpConnection cx) {
		mux.register(lsap, cx);
	}
	
	/**
	 * Wraps the callback in a new connection bound to this station; the caller chooses the LSAP,
	 * for example with getLsap.
	 */
	public void registerService(byte lsap, ConnectionCallbackInterface callback) {
		muxRegister(lsap, new LmpConnection(station, callback));
	}
	
	public void iasCreateClass(String className) {
		store.createClass(className);
	}
	
	public void iasRegisterAttr(String className, String attrName, Object object) {
		// Creates the class when it is missing, so unlike IasStore.registerAttr this call always
		// stores the attribute.
		if (store.lookupClass(className)==null)
			store.createClass(className);
		store.registerAttr(className, attrName, object);
	}

	/**
	 * Get the next LSAP number from a rotating counter.
	 * This method will cycle through the LSAP values, so subsequent calls will likely return
	 * different values. (values 0 and 1 are reserved for IAS and therefore not returned).<br>
	 * This method is thread-safe.
	 * 
	 * @return	an LSAP number
	 */
	public synchronized byte getLsap() {
		// Returns the current value and then advances. On the first pass the values run from 2 to
		// 126; after 126 the counter is reset to 2 and incremented, so later passes run from 3 to
		// 126.
		int lsap = this.newLsap;
		if (newLsap>125) {
			newLsap = 2;
		}
		newLsap++;
		return (byte) lsap;
	}
	
	/**
	 * request the library to start discovery.
	 */
	public boolean discoveryRequest(DiscoveryCallbackInterface caller) {
		return station.discoveryRequest(caller);
	}
	
	/**
	 * You can register for a linkConnect to a specific device.
	 * @param address	a valid IR address from the Device
	 */
	public void connectRequest(int address) {
		station.linkConnectRequest(address);
	}

	/**
	 * Disconnect from the other station.
	 */
	public void disconnectRequest() {
		station.disconnectRequest();
	}
	
	/**
	 * All queries share one client, so a second query started before the first reply replaces the
	 * first one's callback and names.
	 */
	public void IasQueryGetValueByClass(IasQueryCallbackInterface caller, String className, String attrName) {
		client.getValueByClass(caller, className, attrName);
	}

}
