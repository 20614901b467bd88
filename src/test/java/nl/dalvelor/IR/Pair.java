package nl.dalvelor.IR;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Two stations of this stack, A and B, on the ends of a virtual null-modem pair that socat makes;
 * without a peer, B's end stays unopened, for a test to open as dir/B. Tests register their
 * services, then call start.
 */
public class Pair implements AutoCloseable
{
	final Path dir;
	private final Process socat;
	public final SerialPc serialA, serialB;
	public final IrStation a, b;
	/** A's services are told of a link here. */
	public final BlockingQueue<String> links = new LinkedBlockingQueue<>();

	public Pair(boolean withPeer) throws Exception {
		dir = Files.createTempDirectory("irpair");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("A"),
				"pty,raw,echo=0,link=" + dir.resolve("B"))
			.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		for (int i = 0; i < 100 && !(Files.exists(dir.resolve("A")) && Files.exists(dir.resolve("B"))); i++)
			Thread.sleep(100);
		serialA = new SerialPc(dir.resolve("A").toString());
		a = new IrStation(serialA);
		serialB = withPeer ? new SerialPc(dir.resolve("B").toString()) : null;
		b = withPeer ? new IrStation(serialB) : null;
		a.registerService(a.getLsap(), new ConnectionCallback() {
			public void connectionCallbackLink() { links.add("link"); }
		});
	}

	public void start() {
		a.start();
		if (b != null)
			b.start();
	}

	/** Waits for the next element, long enough for a noisy machine. */
	public static <T> T take(BlockingQueue<T> queue) throws InterruptedException {
		T element = queue.poll(30, TimeUnit.SECONDS);
		assertNotNull(element, "timed out");
		return element;
	}

	/** A's discovery, asked again a few times until it finds a device. */
	public Device discover() throws InterruptedException {
		BlockingQueue<Vector> found = new LinkedBlockingQueue<>();
		for (int i = 0; i < 5; i++) {
			if (a.discoveryRequest(found::add)) {
				Vector devices = take(found);
				if (!devices.isEmpty())
					return (Device) devices.firstElement();
			}
			Thread.sleep(500);
		}
		throw new AssertionError("no device discovered");
	}

	/** Links A to B and waits for the link. */
	public void link() throws InterruptedException {
		a.connectRequest(discover().getAddress());
		take(links);
	}

	public static void assertEnds(Thread station) throws InterruptedException {
		station.join(30000);
		assertFalse(station.isAlive(), "station thread still running");
	}

	public void close() throws Exception {
		serialA.close();
		if (serialB != null)
			serialB.close();
		a.join(10000);
		if (b != null)
			b.join(10000);
		socat.destroy();
		socat.waitFor();
		for (File f : dir.toFile().listFiles())
			f.delete();
		Files.delete(dir);
	}
}
