/*
 * Checks how the stack decodes data handed to it directly, with no peer on the line: device info
 * bytes, IAS query and reply frames, negotiated link options, and the text LapDebug prints for
 * frames. Each test builds its input from literal bytes and compares the decoded result with what
 * the assertions expect. The IAS test feeds replies to an IasClient by hand. Printed output is
 * captured by swapping System.out for a buffer.
 */
package nl.dalvelor.IR;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** How the stack reads device info, IAS frames, link options, and how it shows frames. */
class DecodingTest
{
	@Test
	void deviceInfoWithNoOneOrTwoExtensionBytes() {
		// The first byte, 0x04, shows as the Computer hint and the bytes after it as the name. The
		// address prints as eight hex digits, most significant first.
		Device plain = new Device(0x0a0b0c0d, new byte[] {0x04, 'P', 'C'});
		assertEquals("PC ( Computer )", plain.getInfoString());
		assertEquals("0a0b0c0d", plain.getAddressHex());

		// 0x84 is 0x04 with the high bit set, which makes the next byte a second hint byte. Its
		// 0x20 shows as OBEX, and getInfoStringPlus appends every hint byte it read, in hex.
		Device one = new Device(1, new byte[] {(byte) 0x84, 0x20, 'P', 'C'});
		assertTrue(one.isObex());
		assertFalse(one.isExt2());
		assertEquals("PC ( Computer OBEX ) 84 20", one.getInfoStringPlus());

		// The second hint byte has its high bit set too, so a third byte follows before the name
		// 'X', and all three are listed.
		Device two = new Device(1, new byte[] {(byte) 0x84, (byte) 0x81, 0x00, 'X'});
		assertTrue(two.isTelephone());
		assertEquals("X ( Computer Telephone ) 84 81 00", two.getInfoStringPlus());
		// extension bits with no byte behind them
		assertEquals("(empty device name) ( Computer ) 84", new Device(1, new byte[] {(byte) 0x84}).getInfoStringPlus());
		// The announced hint byte is missing at the array's end. Decoding stops there without
		// failing, and the name reads as empty.
		assertEquals("(empty device name) ( Computer ) 84 80", new Device(1, new byte[] {(byte) 0x84, (byte) 0x80}).getInfoStringPlus());

		// a second byte's flags count only when EXT1 announces that byte
		assertFalse(new Device(1, new byte[] {0x04, 0x20}).isObex());
		assertEquals("(empty device name) ( Computer OBEX )", new Device(1, new byte[] {(byte) 0x84, 0x20}).getInfoString());
		// An empty info array gives the fixed placeholder text, with every flag false.
		Device empty = new Device(1, new byte[0]);
		assertEquals("<No device information available>", empty.getInfoStringPlus());
		assertFalse(empty.isPnp() || empty.isObex() || empty.isExt1());
	}

	@Test
	void iapQueryNamesSurviveTruncation() {
		// 3 + 6 + 10 is the opcode byte, one length byte before each of the two names, and the 6
		// and 10 characters of the names.
		IapFrame query = new IapFrame(3 + 6 + 10);
		query.setClassAttrNames("Device", "DeviceName");
		IapFrame read = new IapFrame(query.getFrame());
		assertEquals("Device", read.getClassName());
		assertEquals("DeviceName", read.getAttrName());

		// The class length byte claims 6 characters but only 3 follow. The class name keeps those
		// 3, and the attribute name, with nothing left, is empty.
		IapFrame cut = new IapFrame(new byte[] {(byte) 0x84, 6, 'D', 'e', 'v'});
		assertEquals("Dev", cut.getClassName());
		assertEquals("", cut.getAttrName());
		// An attribute length of 5 with only 2 bytes behind it likewise yields just "ab".
		assertEquals("ab", new IapFrame(new byte[] {(byte) 0x84, 1, 'X', 5, 'a', 'b'}).getAttrName());
	}

	@Test
	void iasRepliesAreParsedAndTruncatedOnesKeepWhatWasRead() {
		// Each reply the client reports adds one Vector of values, so the list's size counts
		// replies.
		List<Vector> replies = new ArrayList<>();
		IasClient client = new IasClient();
		new LmpConnection(new LmpStation(new Serial(), new LmMux()), client);
		client.getValueByClass(replies::add, "Device", "DeviceName");

		// an Integer, then a String cut short
		client.connectionCallbackData(new byte[] {(byte) 0x84, 0, 0, 2, 0, 0, 1, 0, 0, 1, 0, 0, 0, 3, 0, 5, 'a', 'b'});
		client.connectionCallbackData(new byte[] {(byte) 0x84, 0, 0, 1, 0, 0, 2, 0, 2, 9, 8});
		// A status byte of 1 gives an IasNoClass reply, 2 an IasNoAttr. A frame with no status
		// byte at all gives an empty Vector.
		client.connectionCallbackData(new byte[] {(byte) 0x84, 1});
		client.connectionCallbackData(new byte[] {(byte) 0x84, 2});
		client.connectionCallbackData(new byte[] {(byte) 0x84});
		client.connectionCallbackData(new byte[] {(byte) 0xc4, 0}); // an ack: no reply
		// Six frames give five replies, because the 0xc4 frame adds none.
		assertEquals(5, replies.size());
		assertEquals(List.of(256), replies.get(0));
		assertArrayEquals(new byte[] {9, 8}, (byte[]) replies.get(1).get(0));
		assertInstanceOf(IasNoClass.class, replies.get(2).get(0));
		assertInstanceOf(IasNoAttr.class, replies.get(3).get(0));
		assertTrue(replies.get(4).isEmpty());
	}

	/**
	 * The ints are read as a parameter id, a value length and that many value bytes, repeated.
	 * Each int is narrowed to a byte, and saveOptions parses the whole array.
	 */
	private static Options options(int... triples) {
		byte[] data = new byte[triples.length];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) triples[i];
		Options o = new Options();
		o.saveOptions(data, 0, data.length);
		return o;
	}

	@Test
	void linkOptionsAreMatchedAndValued() {
		Options local = new Options();
		// A fresh Options reports a 512-byte data size and no extra BOFs before any match.
		assertEquals(512, local.getDataSizeValue());
		assertEquals(0, local.getBofValue());
		// The peer offers LD20 and LD3, and matching keeps 20 seconds as the link disconnect
		// value; the baud value stays 9600.
		local.matchOptions(options(Options.PI_LINKDIS, 1, Options.LD20 | Options.LD3));
		assertEquals(20, local.getLinkDiscValue());
		assertEquals(9600, local.getBaudValue());
		local = new Options();
		local.matchOptions(options(Options.PI_LINKDIS, 1, Options.LD3 | Options.LD8)); // nothing in common
		assertEquals(40, local.getLinkDiscValue());
		assertEquals(3, options(Options.PI_LINKDIS, 1, Options.LD3).getLinkDiscValue());
		// The two-byte baud value is stepped over by its length byte, so the link disconnect
		// parameter behind it is still found.
		assertEquals(3, options(Options.PI_BAUD, 2, 0, 0x3e, Options.PI_LINKDIS, 1, Options.LD3).getLinkDiscValue()); // a two-byte baud rate first

		assertEquals(1, options(Options.PI_ADDBOF, 1, Options.BOF12).getBofValue()); // 12 at 115200 baud is 1 at 9600
		assertEquals(4, options(Options.PI_ADDBOF, 1, Options.BOF48).getBofValue());
		assertEquals(11, options(Options.PI_ADDBOF, 1, 0).getBofValue());

		// With two data size bits set, the larger size, 2048, is reported; with none set, 64 is.
		assertEquals(2048, options(Options.PI_DATASIZE, 1, Options.DS2048 | Options.DS64).getDataSizeValue());
		assertEquals(64, options(Options.PI_DATASIZE, 1, 0).getDataSizeValue());
	}

	/**
	 * Runs display while System.out writes to a buffer and returns the text printed. The finally
	 * restores the real stream even if display throws, so later output is not lost.
	 */
	private static String shown(Runnable display) {
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text));
		try {
			display.run();
		} finally {
			System.setOut(out);
		}
		return text.toString();
	}

	@Test
	void debugOutputNamesSupervisoryTypesAndBroadcasts() {
		// Only the second byte differs across these three frames, and it alone picks RR, RNR or
		// SREJ in the printed text.
		assertTrue(shown(() -> LapDebug.DisplayFrame(new byte[] {0x45, 0x11}, false)).contains("Supervisory: RR "));
		assertTrue(shown(() -> LapDebug.DisplayFrame(new byte[] {0x45, 0x35}, false)).contains("Supervisory: RNR "));
		assertTrue(shown(() -> LapDebug.DisplayFrame(new byte[] {0x45, 0x1d}, false)).contains("Supervisory: SREJ "));

		byte[] xid = {(byte) 0xff, 0x3f, 1, 1, 2, 3, 4, -1, -1, -1, -1, 1, 2, 0};
		assertTrue(shown(() -> LapDebug.DisplayFrame(xid, true)).contains("Broadcast"));
		// The array is changed in place, so the lambda below prints the frame with its first byte
		// set to 0x45, which is no longer shown as a broadcast.
		xid[0] = 0x45;
		assertFalse(shown(() -> LapDebug.DisplayXidFrame(xid)).contains("Broadcast"));
	}
}
