/*
 * Checks an OBEX transfer between two stations, and the packets a single sender writes when its
 * connection is replaced by a recorder. The callbacks put received objects and result strings into
 * queues that the tests wait on. The obex helper sets up a service as an application does: it
 * registers the TinyTP connection at a new LSAP and advertises that LSAP in IAS under the OBEX
 * class.
 */
package nl.dalvelor.IR.OBEX;

import static nl.dalvelor.IR.Pair.take;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

import nl.dalvelor.IR.IrStation;
import nl.dalvelor.IR.Pair;
import nl.dalvelor.IR.Serial;
import nl.dalvelor.IR.TTP.TtpConnection;

class ObexTest
{
	final BlockingQueue<ObexObject> received = new LinkedBlockingQueue<>();
	final BlockingQueue<String> results = new LinkedBlockingQueue<>();

	/** An OBEX service on the station, as an application sets one up. */
	private IrObex obex(IrStation station) {
		IrObex obex = new IrObex(station, new ObexCallbackInterface() {
			public void objectReceivedCallback(ObexObject object) { received.add(object); }
			public void xmitResultCallback(boolean result, String info) { results.add(result + " " + info); }
		});
		TtpConnection ttp = new TtpConnection(obex);
		obex.setConnection(ttp);
		byte lsap = station.getLsap();
		station.registerService(lsap, ttp);
		station.iasRegisterAttr("OBEX", "IrDA:TinyTP:LsapSel", Integer.valueOf(lsap));
		return obex;
	}

	@Test
	void objectIsBeamedWhole() throws Exception {
		try (Pair pair = new Pair(true)) {
			IrObex sender = obex(pair.a);
			obex(pair.b);
			pair.start();
			// Varying content means lost, repeated or reordered bytes change the received array.
			byte[] bytes = new byte[3000]; // several OBEX packets
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) (i * 7);
			ObexObject object = new ObexObject("notes.txt", 0);
			object.setDescription("for B");
			object.append(bytes);

			String result = "";
			// Up to four attempts are made; each xmit is answered by one result string.
			for (int i = 0; i < 4 && !result.startsWith("true"); i++) {
				sender.xmit(object); // discovery may miss the peer: ask again
				result = take(results);
			}
			assertEquals("true Succes", result);
			ObexObject got = take(received);
			assertEquals("notes.txt", got.getName());
			assertEquals("for B", got.getDescription());
			assertArrayEquals(bytes, Arrays.copyOf(got.getData(), got.getLength()));
			assertEquals(3000, new ObexObject(got, null, 0).getLength());
		}
	}

	/** The packets that a sender puts on its connection, with the peer's answers given by hand. */
	@Test
	void aPutHasOneHeaderPacketAndOnlyTheBodyPacketsItNeeds() {
		List<byte[]> sent = new ArrayList<>();
		IrObex sender = obex(new IrStation(new Serial()));
		// The recorder keeps each packet instead of sending it and caps the size at 255, so the
		// 400-byte body needs two body packets.
		sender.setConnection(new TtpConnection(sender) {
			public boolean dataRequest(byte[] data) { return sent.add(data); }
			public int getMaxTxSize() { return 255; }
		});
		ObexObject object = new ObexObject("café.txt", 0); // more bytes than characters
		object.setDescription("für B");
		object.append(new byte[400]); // two body packets
		sender.xmit(object);
		// The connect confirm and the two dataIndication frames stand in for the peer's replies.
		// After them, exactly four packets have been recorded.
		sender.connectCallbackConfirm(null);
		sender.dataIndication(new byte[] {(byte) 0xa0, 0, 7, 0x10, 0, 0, (byte) 255});
		byte[] head = sent.get(1);
		// The header packet's length field, bytes 1 and 2 with the high byte first, must equal its
		// real size. The names hold characters encoded in more than one byte, so a count of
		// characters would come out short.
		assertEquals(head.length, ((head[1] & 0xff) << 8) + (head[2] & 0xff));
		sender.dataIndication(new byte[] {(byte) 0x90, 0, 3});
		assertEquals(4, sent.size()); // connect, header and two bodies
	}

	@Test
	void noPeerIsReported() throws Exception {
		try (Pair pair = new Pair(false)) {
			IrObex sender = obex(pair.a);
			pair.start();
			sender.xmit(new ObexObject("notes.txt", 0));
			// Without B on the line, the result arrives as false with the no-device text.
			assertEquals("false No (OBEX capable) device found", take(results));
		}
	}
}
