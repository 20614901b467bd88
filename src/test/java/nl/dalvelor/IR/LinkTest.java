/*
 * Drives station A's LAP as primary against a hand-written secondary on B's end of the pair. The
 * secondary thread decodes each frame it reads, answers an SNRM with a UA and a poll with an RR
 * carrying its receive count, and records delivered data and the polls it left unanswered in
 * queues the tests wait on. A test sets quiet to make it skip that many polls. This forces A to
 * poll again, and finally to give up and end its station thread.
 */
package nl.dalvelor.IR;

import static nl.dalvelor.IR.Pair.assertEnds;
import static nl.dalvelor.IR.Pair.take;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

/** Station A as primary of a link, against a secondary on B's end that a test can keep quiet. */
class LinkTest
{
	/** Answers a SNRM with a UA and each poll with an RR, but leaves the next quiet polls unanswered. */
	static class Secondary extends Thread implements AutoCloseable
	{
		final SerialPc serial;
		final BlockingQueue<String> delivered = new LinkedBlockingQueue<>();
		final BlockingQueue<String> unanswered = new LinkedBlockingQueue<>();
		/**
		 * Polls still to be left unanswered. It is volatile because the test thread sets it while
		 * run reads it.
		 */
		volatile int quiet = 0;

		Secondary(Pair pair) {
			serial = new SerialPc(pair.dir.resolve("B").toString());
			start();
		}

		public void run() {
			byte ca = 0;
			// The next expected I-frame number, counted modulo 8; only an in-sequence frame is
			// delivered and advances it.
			int vr = 0;
			while (!serial.isClosed()) {
				Frame read = serial.readFrame();
				// Nothing usable was read, so read again; the loop ends only once the port is
				// closed.
				if (read == null)
					continue;
				LapFrame frame = LapFrame.newFrame(Arrays.copyOf(read.data, read.length));
				if (frame instanceof LapSnrmFrame) {
					ca = ((LapSnrmFrame) frame).getConnectAddress();
					LapUaFrame ua = new LapUaFrame(ca, true);
					ua.setDestAddress(((LapSnrmFrame) frame).getOrigAddressByte());
					ua.setFinal();
					ua.setParameters(new Options());
					serial.writeFrame(ua.getFrame());
				} else if (frame.isPoll()) {
					boolean answer = quiet == 0;
					if (!answer)
						quiet--;
					// Data in sequence is taken even when its poll goes unanswered.
					if (frame.isInformation() && ((LapIFrame) frame).getNs() == vr) {
						vr = (vr + 1) % 8;
						delivered.add(new String(((LapIFrame) frame).getData()));
					}
					if (answer)
						serial.writeFrame(new LapSFrame(ca, vr).getFrame()); // RR, final
					else
						unanswered.add(frame.isUnnumbered() && frame.unnumberedControl() == LapFrame.DISCc ? "DISC" : "poll");
				}
			}
		}

		/**
		 * Closing the port ends run's loop; join then waits up to ten seconds for the thread.
		 */
		public void close() throws Exception {
			serial.close();
			join(10000);
		}
	}

	/**
	 * The secondary answers any SNRM, so A can connect to a made-up address without discovery. The
	 * Lap is read by reflection from the station's fields once A's service reports the link.
	 */
	private static Lap linkToSecondary(Pair pair) throws Exception {
		pair.start();
		pair.a.connectRequest(0x0b0b0b0b);
		take(pair.links);
		return (Lap) StationTest.get(StationTest.get(pair.a, "station"), "lap");
	}

	@Test
	void dataQueuedWhileAnAnsweredFramesPollIsRetriedKeepsItsOwnNumber() throws Exception {
		try (Pair pair = new Pair(false); Secondary b = new Secondary(pair)) {
			Lap lap = linkToSecondary(pair);
			lap.dataRequest("..first".getBytes()); // the first two bytes make room for the LAP header
			assertEquals("first", take(b.delivered));
			// One poll goes unanswered, so A must poll again. The second data is delivered only if
			// its frame carries the number the secondary expects next.
			b.quiet = 1;
			assertEquals("poll", take(b.unanswered));
			lap.dataRequest("..second".getBytes());
			assertEquals("second", take(b.delivered));
		}
	}

	@Test
	void aQuietSecondaryIsGivenUpAfterTheRetries() throws Exception {
		try (Pair pair = new Pair(false); Secondary b = new Secondary(pair)) {
			Lap lap = linkToSecondary(pair);
			b.quiet = Integer.MAX_VALUE;
			take(b.unanswered);
			Field retries = Lap.class.getDeclaredField("retryCount"); // skip most of the 160 retries
			retries.setAccessible(true);
			// At 157, only a few retries remain before A gives up, and assertEnds then sees its
			// thread stop.
			retries.setInt(lap, 157);
			assertEnds(pair.a);
		}
	}

	@Test
	void aDisconnectIsRetriedUntilTheQuietSecondaryIsGivenUp() throws Exception {
		try (Pair pair = new Pair(false); Secondary b = new Secondary(pair)) {
			linkToSecondary(pair);
			b.quiet = Integer.MAX_VALUE;
			pair.a.disconnectRequest();
			String first = take(b.unanswered);
			// Polls sent before the DISC may still be queued and are skipped. A must then send
			// DISC at least twice before its thread ends.
			while (first.equals("poll"))
				first = take(b.unanswered);
			assertEquals("DISC", first);
			assertEquals("DISC", take(b.unanswered));
			assertEnds(pair.a);
		}
	}
}
