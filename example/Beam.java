/*
 * The library's example: beams a file by OBEX from one station to another.
 *   java -cp "target/classes:target/lib/*" example/Beam.java PORT        waits for objects
 *   java -cp "target/classes:target/lib/*" example/Beam.java PORT FILE   sends FILE
 * It exits when its station ends, which a station does once its link is disconnected.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.dalvelor.IR.IrStation;
import nl.dalvelor.IR.SerialPc;
import nl.dalvelor.IR.OBEX.IrObex;
import nl.dalvelor.IR.OBEX.ObexCallbackInterface;
import nl.dalvelor.IR.OBEX.ObexObject;
import nl.dalvelor.IR.TTP.TtpConnection;

public class Beam
{
	public static void main(String[] args) throws Exception {
		SerialPc serial = new SerialPc(args[0]);
		IrStation station = new IrStation(serial);
		IrObex obex = new IrObex(station, new ObexCallbackInterface() {
			public void objectReceivedCallback(ObexObject object) {
				System.out.println("Received " + object.getName() + ", " + object.getLength() + " bytes:");
				System.out.write(object.getData(), 0, object.getLength());
				System.out.println();
			}

			public void xmitResultCallback(boolean result, String info) {
				System.out.println((result ? "Sent: " : "Not sent: ") + info);
				if (!result) {
					try {
						serial.close(); // nothing more to do: stop the station
					} catch (IOException e) {
						System.out.println("Exception: " + e);
					}
				}
			}
		});
		TtpConnection ttp = new TtpConnection(obex);
		obex.setConnection(ttp);
		byte lsap = station.getLsap();
		station.registerService(lsap, ttp);
		station.iasRegisterAttr("OBEX", "IrDA:TinyTP:LsapSel", Integer.valueOf(lsap));
		station.start();

		if (args.length > 1) {
			Path file = Path.of(args[1]);
			ObexObject object = new ObexObject(file.getFileName().toString(), 0);
			object.append(Files.readAllBytes(file));
			obex.xmit(object);
		}
		station.join();
	}
}
