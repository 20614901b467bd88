/*
 * Runs two stations over a pair and checks discovery, an LSAP connection with data both ways over
 * a link, and a disconnect that ends both station threads. It also checks IAS queries answered
 * from B's registered attributes. The get helper reads private fields by reflection, so a test can
 * compare results with internal state such as B's link address.
 */
package nl.dalvelor.IR;

import static nl.dalvelor.IR.Pair.assertEnds;
import static nl.dalvelor.IR.Pair.take;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

/** Discovery, a link with an LSAP service, and IAS, between two stations. */
class StationTest
{
	/**
	 * getDeclaredField looks only at the object's own class, so a field inherited from a
	 * superclass is not found; access checks are turned off before reading.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void discoveryFindsThePeer() throws Exception {
		try (Pair pair = new Pair(true)) {
			pair.start();
			Device b = pair.discover();
			// B's LAP address, read through its station, must equal the address that discovery
			// reported.
			assertEquals(get(get(get(pair.b, "station"), "lap"), "NA"), b.getAddress());
			assertTrue(b.isObex());
			assertTrue(b.getInfoString().contains("JIR"), b.getInfoString());
		}
	}

	/** Records what a service is told; B's accepts a connect and answers data. */
	static class Service extends ConnectionCallback
	{
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		/**
		 * Only B's service answers data, so A receives one reply and the exchange does not bounce
		 * back and forth.
		 */
		final boolean answers;

		Service(boolean answers) { this.answers = answers; }

		public void connectionCallbackConnect(byte[] data) {
			events.add("connect " + new String(data));
			// Every connect is accepted at once, with "welcome" as its data.
			connection.connectConfirm("welcome".getBytes());
		}
		public void connectionCallbackConfirm(byte[] data) { events.add("confirm " + new String(data)); }
		public void connectionCallbackLink() { events.add("link"); }
		public void connectionCallbackData(byte[] data) {
			events.add("data " + new String(data));
			if (answers)
				connection.dataRequest(("re: " + new String(data)).getBytes());
		}
		public void connectionCallbackDisconnect() { events.add("disconnect"); }
	}

	@Test
	void lsapServiceConnectsExchangesDataAndDisconnects() throws Exception {
		try (Pair pair = new Pair(true)) {
			Service a = new Service(false), b = new Service(true);
			pair.a.registerService(pair.a.getLsap(), a);
			byte lsapB = pair.b.getLsap();
			pair.b.registerService(lsapB, b);
			pair.start();

			pair.link();
			assertEquals("link", take(a.events));
			a.connection.connectionRequest(lsapB, "hello".getBytes());
			// Order matters here: B must see the connect before A sees the confirm.
			assertEquals("connect hello", take(b.events));
			assertEquals("confirm welcome", take(a.events));
			a.connection.dataRequest("ping".getBytes());
			assertEquals("data ping", take(b.events));
			assertEquals("data re: ping", take(a.events));

			// A link disconnect from A reaches both services, and both station threads must then
			// end.
			pair.a.disconnectRequest();
			assertEquals("disconnect", take(a.events));
			assertEquals("disconnect", take(b.events));
			assertEnds(pair.a);
			assertEnds(pair.b);
		}
	}

	@Test
	void iasQueryReturnsThePeersAttributes() throws Exception {
		try (Pair pair = new Pair(true)) {
			pair.b.iasRegisterAttr("Device", "DeviceName", "station B");
			// 70000 needs more than two bytes. The octet string holds 0xc1, a byte that Serial
			// escapes on the wire.
			pair.b.iasRegisterAttr("Test", "Number", 70000);
			pair.b.iasRegisterAttr("Test", "Octets", new byte[] {1, 2, (byte) 0xc1});
			pair.start();
			pair.link();

			BlockingQueue<Vector> replies = new LinkedBlockingQueue<>();
			pair.a.IasQueryGetValueByClass(replies::add, "Device", "DeviceName");
			assertEquals("station B", take(replies).firstElement());
			pair.a.IasQueryGetValueByClass(replies::add, "Test", "Number");
			assertEquals(70000, take(replies).firstElement());
			pair.a.IasQueryGetValueByClass(replies::add, "Test", "Octets");
			assertArrayEquals(new byte[] {1, 2, (byte) 0xc1}, (byte[]) take(replies).firstElement());
			// An unknown class and an unknown attribute come back as IasNoClass and IasNoAttr
			// objects instead of values.
			pair.a.IasQueryGetValueByClass(replies::add, "Printer", "Number");
			assertInstanceOf(IasNoClass.class, take(replies).firstElement());
			pair.a.IasQueryGetValueByClass(replies::add, "Test", "Colour");
			assertInstanceOf(IasNoAttr.class, take(replies).firstElement());
		}
	}
}
