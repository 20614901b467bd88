/*
 * Checks the frame check sequence against a known check value and the escaped framing that Serial
 * writes and reads back. In-memory streams take the place of a port.
 */
package nl.dalvelor.IR;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The frame check sequence and the HDLC framing that Serial puts around each frame. */
class FramingTest
{
	@Test
	void fcsHasTheCrc16CheckValueAndAcceptsAFrameWithItsFcs() {
		Fcs fcs = new Fcs();
		byte[] data = "123456789".getBytes();
		fcs.initFcs();
		fcs.calcFcs(data, data.length);
		// The value sent is the complement of the running FCS, masked to 16 bits; for "123456789"
		// it comes to 0x906e.
		int sent = (fcs.getFcs() ^ 0xffff) & 0xffff;
		assertEquals(0x906e, sent);

		byte[] frame = Arrays.copyOf(data, data.length + 2);
		// The FCS is appended low byte first. Run over the data plus its FCS, the check passes;
		// after one bit at index 4 is flipped, it fails.
		frame[9] = (byte) sent;
		frame[10] = (byte) (sent >> 8);
		fcs.initFcs();
		fcs.calcFcs(frame, frame.length);
		assertTrue(fcs.checkFcs());
		frame[4] ^= 1;
		fcs.initFcs();
		fcs.calcFcs(frame, frame.length);
		assertFalse(fcs.checkFcs());
	}

	/**
	 * Puts a fixed byte array on serIn and reads one frame from it; null means the frame was
	 * rejected.
	 */
	private static Frame read(byte[] wire) {
		Serial serial = new Serial();
		serial.serIn = new ByteArrayInputStream(wire);
		return serial.readFrame();
	}

	@Test
	void framesAreEscapedRestoredAndCheckedOnTheWire() {
		// The payload holds 0xc0, 0xc1 and 0x7d, so each must be escaped: exactly one 0xc0 and one
		// 0xc1 are left on the wire, opening and closing the frame.
		byte[] payload = {0x11, (byte) 0xc0, 0x22, (byte) 0xc1, 0x7d, 0x33};
		Serial serial = new Serial();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serial.serOut = out;
		serial.writeFrame(payload);
		byte[] wire = out.toByteArray();

		int bofs = 0, eofs = 0;
		for (byte b : wire) {
			if (b == (byte) 0xc0) bofs++;
			if (b == (byte) 0xc1) eofs++;
		}
		assertEquals(1, bofs);
		assertEquals(1, eofs);
		assertEquals((byte) 0xc1, wire[wire.length - 1]);

		Frame frame = read(wire);
		assertArrayEquals(payload, Arrays.copyOf(frame.data, frame.length));

		wire[12] ^= 0x01; // the payload's first byte, behind 11 XBOFs and the BOF
		// The corrupted byte makes the FCS check fail, so readFrame gives null instead of a frame.
		assertNull(read(wire));
	}
}
