/*
 * Checks TinyTP between two stations, with credit-controlled data both ways. Over the in-memory
 * Line, it checks how connect parameters are read, how credit is given back once flow is turned on
 * again, and when large data is split into segments. User records what TinyTP tells it in a queue
 * and a list, and Line only keeps what dataRequest is given.
 */
package nl.dalvelor.IR.TTP;

import static nl.dalvelor.IR.Pair.take;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

import nl.dalvelor.IR.DiscoveryCallbackInterface;
import nl.dalvelor.IR.IrConnection;
import nl.dalvelor.IR.Pair;

class TtpTest
{
	static final int MESSAGES = 20; // more than the initial credit of 7

	/** Records what a TinyTP user is told; B accepts the connect, and each side sends once connected. */
	static class User implements TtpCallbackInterface
	{
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		final List<String> received = new ArrayList<>();
		TtpConnection ttp;

		/**
		 * Each dataRequest must be accepted. MESSAGES is above the initial credit, so every
		 * message arrives only if the peer gives credit back.
		 */
		void send(String side) {
			for (int i = 0; i < MESSAGES; i++)
				assertTrue(ttp.dataRequest((side + i).getBytes()));
		}
		/**
		 * B accepts the connect and then sends its own messages from inside this callback.
		 */
		public void connectCallbackIndication(byte[] immediate) {
			events.add("indication " + new String(immediate));
			ttp.connectResponse("yes".getBytes());
			send("B");
		}
		public void connectCallbackConfirm(byte[] immediate) {
			events.add("confirm " + new String(immediate));
			send("A");
		}
		public void connectionCallbackLink() { }
		public void dataIndication(byte[] data) {
			received.add(new String(data));
			// The event is added once, when exactly MESSAGES items have arrived.
			if (received.size() == MESSAGES)
				events.add("all data");
		}
		public void disconnectIndication(byte[] immediate) { events.add("disconnect"); }
	}

	@Test
	void connectDataBothWaysAndDisconnect() throws Exception {
		try (Pair pair = new Pair(true)) {
			User a = new User(), b = new User();
			a.ttp = new TtpConnection(a);
			b.ttp = new TtpConnection(b);
			pair.a.registerService(pair.a.getLsap(), a.ttp);
			byte lsapB = pair.b.getLsap();
			pair.b.registerService(lsapB, b.ttp);
			pair.start();
			pair.link();

			a.ttp.connectRequest(lsapB, "hi".getBytes());
			assertEquals("indication hi", take(b.events));
			assertEquals("confirm yes", take(a.events));
			assertEquals("all data", take(a.events));
			assertEquals("all data", take(b.events));
			// Both directions must arrive complete and in the order sent.
			for (int i = 0; i < MESSAGES; i++) {
				assertEquals("B" + i, a.received.get(i));
				assertEquals("A" + i, b.received.get(i));
			}
			a.ttp.disconnectRequest(null);
			assertEquals("disconnect", take(b.events));
		}
	}

	@Test
	void sduParamIsReadFromTheConnectParameters() {
		// The parameters follow the first byte only when its high bit is set. 4 is their total
		// length, then parameter 1 with length 2 and value 8, 0 gives 8 × 256 = 2048. A clear high
		// bit, or parameter id 2, gives 0. getControlData returns the bytes after the parameters.
		assertEquals(2048, new TtpFrame(new byte[] {(byte) 0x87, 4, 1, 2, 8, 0, 'h', 'i'}).getSduParam());
		assertEquals(0, new TtpFrame(new byte[] {0x07, 4, 1, 2, 8, 0, 'h', 'i'}).getSduParam());
		assertEquals(0, new TtpFrame(new byte[] {(byte) 0x87, 4, 2, 2, 8, 0, 'h', 'i'}).getSduParam());
		assertEquals("hi", new String(new TtpFrame(new byte[] {(byte) 0x87, 4, 1, 2, 8, 0, 'h', 'i'}).getControlData()));
	}

	/** An LSAP connection that keeps what is sent on it. */
	static class Line implements IrConnection
	{
		final List<byte[]> sent = new ArrayList<>();

		public boolean dataRequest(byte[] data) { return sent.add(data); }
		public int getMaxDataSize() { return 509; } // a segment of 506
		public int getPacketSize() { return 512; }
		public void linkConnectRequest(int address) { }
		public boolean discoveryRequest(DiscoveryCallbackInterface caller) { return false; }
		public void connectConfirm(byte[] data) { }
		public void connectionRequest(byte lsap) { }
		public void connectionRequest(byte lsap, byte[] data) { }
		public void linkDisconnectRequest() { }
	}

	/**
	 * Connects ttp as if the peer had confirmed with the given bytes, then sends length zero
	 * bytes. It returns what the Line received, or null when dataRequest refuses.
	 */
	private static List<byte[]> sendAfterConfirm(byte[] confirm, int length) {
		Line line = new Line();
		TtpConnection ttp = new TtpConnection(new User() {
			// This user's ttp field stays null, so send is emptied to keep the confirm callback
			// from using it.
			void send(String side) { }
		});
		ttp.setConnection(line);
		ttp.connectionCallbackConfirm(confirm);
		return ttp.dataRequest(new byte[length]) ? line.sent : null;
	}

	@Test
	void creditIsGrantedForDataHeldWhileFlowWasOff() {
		Line line = new Line();
		User user = new User() {
			void send(String side) { }
		};
		user.ttp = new TtpConnection(user);
		user.ttp.setConnection(line);
		// The connect's single byte, 7, is the credit that the loop below spends in full.
		user.ttp.connectionCallbackConnect(new byte[] {7});
		user.ttp.flowRequest(false);
		for (int i = 0; i < 7; i++) // all the peer's credit
			user.ttp.connectionCallbackData(new byte[] {0, 'x'});
		assertTrue(user.received.isEmpty());
		// Turning flow on delivers the seven held items and sends a single frame whose first byte
		// gives the 7 credits back.
		user.ttp.flowRequest(true);
		assertEquals(7, user.received.size());
		assertEquals(1, line.sent.size());
		assertEquals(7, line.sent.get(0)[0], "credit given back");
	}

	@Test
	void dataLargerThanASegmentIsSegmentedOnlyWhenThePeerAllowsIt() {
		// The peer allows SDUs up to 2048, so 1200 bytes go as segments of 506, 506 and 188, each
		// behind one header byte. Every segment but the last sets the 0x80 more bit.
		List<byte[]> sent = sendAfterConfirm(new byte[] {(byte) 0x87, 4, 1, 2, 8, 0}, 1200);
		assertEquals(3, sent.size());
		assertEquals(1 + 506, sent.get(0).length);
		assertEquals((byte) 0x80, (byte) (sent.get(1)[0] & 0x80), "more bit");
		assertEquals(1 + 1200 - 2 * 506, sent.get(2).length);
		assertEquals(0, sent.get(2)[0] & 0x80, "last segment");

		// Refused when the confirm has no SDU parameter or allows only 4 × 256 = 1024, below 1200.
		// 506 bytes fit in one segment and go through even without the parameter.
		assertEquals(null, sendAfterConfirm(new byte[] {0x07}, 1200));
		assertEquals(null, sendAfterConfirm(new byte[] {(byte) 0x87, 4, 1, 2, 4, 0}, 1200));
		assertFalse(sendAfterConfirm(new byte[] {0x07}, 506).isEmpty());
	}
}
