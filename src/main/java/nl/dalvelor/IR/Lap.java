package nl.dalvelor.IR;

import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This is the main class that handles the LAP protocol.
 */
public class Lap
{

	static Logger logger = Logger.getLogger(Lap.class);

	/** The states of the state machine. */
	public static final int OFFLINE = 0;
	public static final int NDM = 1;
	public static final int CONN = 2;
	public static final int NRMS = 3;
	public static final int SCLOSE = 4;
	public static final int QUERY = 5;
	public static final int SETUP = 6;
	public static final int XMIT = 7;
	public static final int NRMP = 8;
	public static final int PCLOSE = 9;

	/** The state of the statemachine. */
	private int state = OFFLINE;

	/** Reference to a serial instance */
	private Serial serial = null;

	/** The timeout */
	private int timeout = 400;


	/**
	 * Generator for device addresses, connect addresses and slots.
	 */
	private Random generator = null;


	/**
	 * Temporary values used throughout the LAP implementation.
	 */
	private byte old_s = 127;
	private int Ns, Vr, Vs, As, NA, DA;

	/**
	 * An frame and Slot.
	 */
	private LapFrame frame = null;
	private int slot = 0;

	/**
	 * Booleans for flags.
	 */
	private boolean frameSent = true;
	private boolean remoteBusy = false;
	private boolean localBusy = false;
	private boolean unackedFrame = false;
	private boolean discoverRequest = false;
	private boolean conflictResolution = false;
	private boolean connectRequest = false;
	private byte[] data = null;

	/**
	 * Timers.
	 */
	private long expireTime = 0;
	private long fTimer = 0;
	private long pTimer = 0;

	/**
	 * Disconnect flag, outgoing queue and counters.
	 */
	private boolean disconnect = false;
	private Vector<byte[]> outQueue;
	private int slotCount = 0;
	private int retryCount = 0;

	/**
	 * This log will contain all device IDs.
	 */
	private Vector<Device> log = null;

	/**
	 * Fast timer.
	 */
	private int fastTimer = 0;

	/**
	 * Flag is true when the device is communcating.
	 */
	private boolean mediaBusy = false;

	/**
	 * Options of the connecting device (remote) and the options of the local
	 * connection, which is this application.
	 */
	private Options remOptions = null;
	private Options locOptions = null;

	/**
	 * Data to be transmitted to the already connected device.
	 */
	private byte[] ldata = null;

	/**
	 * Variables for the callback method
	 */
	LapCallbackInterface callback = null;
	private byte[] dest = null;
	private byte ca = 0;
	private byte da = 0;

	public Lap(Serial se, LapCallbackInterface c, int t)
	{
		serial = se;
		timeout = t * 10;
		callback = c;
		disconnect = false;
		generator = new Random(System.currentTimeMillis());
		outQueue = new Vector<byte[]>();
		locOptions = new Options();
		remOptions = new Options();
	}

	/**
	 * The disconnect request.
	 */
	public void disconnectRequest()
	{
		disconnect = true;
	}

	/**
	 * Connection request. From the side this stack implementation is located.
	 *
	 * Returns when the connection request could be ACKed.
	 */
	public boolean connectionRequest(int destinationAddress)
	{
		if (mediaBusy == false && localBusy == false && remoteBusy == false)
		{
			connectRequest = true;

			// Destination address
			DA = destinationAddress;

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Discovery request. The discovered devices (log) are reported through
	 * the callback.
	 *
	 * Returns when the request could be ACKed.
	 */
	public boolean discoveryRequest(boolean conflictRes)
	{
		if (mediaBusy == false && localBusy == false && remoteBusy == false)
		{
			discoverRequest = true;
			conflictResolution = conflictRes;

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Add data that is transmitted by the transmitter.
	 */
	public void dataRequest(byte[] data)
	{
		ldata = data;
		outQueue.addElement(data);
	}

	public void run()
	{
		// First state is the offline state.
		state = OFFLINE;

		// Perform actions based on the current state of this automaton.
		while (true)
		{
			if (((SerialCloseable)serial).isClosed())
			{
				callback.lapCallbackDisconnect();
				return;
			}

			if (callback.lapDisconnected() == true)
			{
				return;
			}

			switch (state)
			{
				case OFFLINE:
					handleOffline();
					break;
				case NDM:
					handleNdm();
					break;
				case CONN:
					handleCon();
					break;
				case NRMS:
					handleNrms();
					break;
				case SCLOSE:
					handleSclose();
					break;
				case QUERY:
					handleQuery();
					break;
				case SETUP:
					handleSetup();
					break;
				case XMIT:
					handleXmit();
					break;
				case NRMP:
					handleNrmp();
					break;
				case PCLOSE:
					handlePclose();
					break;
			}
		}
	}

	private void handleOffline()
	{
		// Always start with picking an address.
		NA = generator.nextInt();
		old_s = 127;

		// And go to the discover state, our next state.
		state = NDM;

		// And reset the media busy.
		mediaBusy = false;

		return;
	}

	private void handleNdm()
	{
		/**
		 * Handle a pending discovery request first, then a pending
		 * connection request, otherwise listen for incoming frames.
		 */
		if (discoverRequest)
		{
			discoverRequest = false;
			if (remoteBusy == false && localBusy == false)
			{
				// Send discovery frame.
				slotCount = 0;
				sendDiscovery(false);
				startWdTimer(1);
				log = new Vector<Device>();

				// And move to the next state.
				state = QUERY;
				return;
			}
		}

		if (connectRequest && mediaBusy == false)
		{
			connectRequest = false;

			// Prepare, pick a connect address and send an SNRM frame.
			outQueue.removeAllElements();
			ca = (byte) (((generator.nextInt() & 0xFF) % 126) + 1);
			locOptions.setDefault();
			LapSnrmFrame f = new LapSnrmFrame(locOptions);
			f.setOrigAddress(NA);
			f.setDestAddress(DA);
			f.setConnectAddress(ca);
			f.setPoll();
			serial.writeFrame(f.getFrame());

			/**
			 * Set the timer the same as in the setup state.
			 */
			startWdTimer(50);

			state = SETUP;
			mediaBusy = true;
			return;
		}

		// Try to read a possible frame.
		Frame rFrame = serial.readFrame();

		// No frame received; return.
		if (rFrame == null)
		{
			mediaBusy = false;
			return;
		}

		// When there is a frame, read it out.
		mediaBusy = true;
		byte[] buffer = rFrame.data;
		if (buffer == null || buffer.length < 2)
		{
			return;
		}

		// If the device is broadcasting discovery frames.
		if ((buffer[1] & 3) == 3 && (buffer[0] & 1) == 1 && (byte) (buffer[1] & 0xEF) == LapFrame.XIDc)
		{
			if (buffer.length < 13)
			{
				return;
			}
			if (((buffer[12]) & 0xFF) == 0xFF)
			{
				// Wildcard query.
				old_s = 127;
				return;
			}
			// Process
			int s = ((buffer[12]) & 0xFF);
			int f = buffer[11] & 3;
			int softSlots = f == 0 ? 0 : (f == 1 ? 5 : 7);

			if (s <= old_s)
			{
				// New slot.
				slot = generator.nextInt() & 0x1F;
				if (softSlots - s != 0)
					slot %= softSlots - s;
				else
					slot = 0;

				slot += s;
				frameSent = false;
			}

			old_s = (byte) s;

			if (s >= slot && frameSent == false)
			{
				if ((buffer[11] & 4) == 4)
				{
					NA = generator.nextInt();
				}
				// Send the fixed device info.
				byte info[] = new byte[6];
				info[0] = (byte) 0x82;
				info[1] = (byte) 0x20;
				info[2] = (byte) 0x00;
				info[3] = (byte) 0x4A;
				info[4] = (byte) 0x49;
				info[5] = (byte) 0x52;
				LapXIDFrame xid = new LapXIDFrame(true, info.length);
				xid.setOrigAddress(NA);
				byte[] dst = new byte[4];
				System.arraycopy(buffer, 3, dst, 0, 4);
				xid.setDestAddress(dst);
				xid.setMaxSlot(softSlots + 1);
				xid.setAddressConflict((buffer[11] & 4) == 4);
				xid.setSlot(buffer[12]);
				xid.setInfo(info);
				serial.writeFrame(xid.getFrame());
				frameSent = true;
			}
			return;
		}

		// If the device is requesting for a connection.
		if ((buffer[1] & 3) == 3 && (buffer[1] & 0x10) == 0x10 && (byte) (buffer[1] & 0xEF) == LapFrame.SNRMc)
		{
			// Arrange parameters.
			LapSnrmFrame ff = (LapSnrmFrame) LapFrame.newFrame(rFrame);
			dest = ff.getOrigAddressByte();
			ca = ff.getConnectAddress();
			if (NA == ff.getDestAddressInt())
			{
				state = CONN;
				remOptions.setDefault();
				ff.getOption(remOptions);
			}
			return;
		}
	}

	private void handleCon()
	{
		/**
		 * The callback decides whether the incoming connection is accepted.
		 */
		if (callback.lapCallbackConnect() != true)
		{
			state = NDM;
			return;
		}

		// Prepare for state NRMS handling.
		outQueue.removeAllElements();
		locOptions.setDefault();
		locOptions.matchOptions(remOptions);

		// Send the ack frame.
		LapUaFrame ua = new LapUaFrame(ca, true);
		ua.setDestAddress(dest);
		ua.setOrigAddress(NA);
		ua.setFinal();
		ua.setParameters(locOptions);
		serial.writeFrame(ua.getFrame());

		// And set all parameters, (re)set as needed.
		serial.setRemBofs(remOptions.getBofValue());
		serial.setLocBofs(locOptions.getBofValue());
		serial.setSpeed(locOptions.getBaudValue());
		timeout = locOptions.getLinkDiscValue() * 10;

		localBusy = false;
		remoteBusy = false;
		Vs = 0;
		Vr = 0;
		As = 7;
		unackedFrame = false;
		data = null;

		// Start the watchdog timer; a T1 of 2000ms.
		startWdTimer(20);

		state = NRMS;

		return;
	}

	private void handleNrms()
	{
		if (disconnect == true)
		{
			state = SCLOSE;
			disconnect = false;
		}

		// Try to read a possible frame.
		Frame rFrame = serial.readFrame();
		if (rFrame == null)
		{
			if (System.currentTimeMillis() > expireTime)
			{
				old_s = 127;
                callback.lapCallbackDisconnect();
				serial.setSpeed(9600);
				serial.setRemBofs(11);
				serial.setLocBofs(11);
				timeout = 400;
				state = NDM;
			}
			return;
		}

		// When a frame has been read, process it.
		frame = LapFrame.newFrame(rFrame);

		if (ca != frame.getAddress()) return;

		// Processing.
		if (frame.isInformation() && frame.isControl() && frame.isPoll() &&
			invalidNr(((LapIFrame) frame).getNr(), Vs, unackedFrame, As))
		{
			sendURdRspF();
			state = SCLOSE;
			return;
		}

		// Processing.
		if (frame.isInformation() && frame.isControl() && frame.isPoll())
		{
			if (localBusy == false)
			{
				Ns = ((LapIFrame) frame).getNs();
				if (Ns == Vr)
				{
					Vr =(Vr + 1) % 8;
					callback.lapCallbackData(frame.getFrame());
					sendNrmResponse(((LapIFrame) frame).getNr());
				}
				else sendSResponse();
			}
			else
				sendNrmResponse(((LapSFrame) frame).getNr());

			startWdTimer(timeout);
			return;
		}

		if (frame.isSupervisory() && frame.isControl() && frame.isPoll() &&
			invalidNr(((LapSFrame) frame).getNr(), Vs, unackedFrame, As))
		{
			sendURdRspF();
			state = SCLOSE;
			return;
		}

		if (frame.isSupervisory() && frame.isControl() && frame.supervisoryControl() == LapFrame.RR)
		{
			remoteBusy = false;
			sendNrmResponse(((LapSFrame) frame).getNr());
			startWdTimer(timeout);
			return;
		}

		if (frame.isSupervisory() && frame.isControl() && frame.supervisoryControl() == LapFrame.RNR)
		{
			remoteBusy = true;
			sendNrmResponse(((LapSFrame) frame).getNr());
			startWdTimer(timeout);
			return;
		}

		if (frame.isSupervisory() && frame.isControl() && (frame.supervisoryControl() == LapFrame.REJ || frame.supervisoryControl() == LapFrame.SREJ))
		{
			sendNrmResponse(((LapSFrame) frame).getNr());
			startWdTimer(timeout);
			return;
		}

		if (frame.isUnnumbered() && frame.isPoll() && frame.unnumberedControl() == LapFrame.SNRMc)
		{
			sendURdRspF();
			state = SCLOSE;
			return;
		}

		if (frame.isUnnumbered() && frame.isPoll() && frame.unnumberedControl() == LapFrame.DISCc)
		{
			LapUaFrame ua = new LapUaFrame(ca, false);
			ua.setFinal();
			ua.setOrigAddress(NA);
			ua.setDestAddress(dest);
			serial.writeFrame(ua.getFrame());

			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			old_s = 127;

			state = NDM;

            callback.lapCallbackDisconnect();

			return;
		}

		if (frame.isControl() && frame.isPoll())
		{
			sendSResponse();
			return;
		}
	}

	private void handleSclose()
	{
		// Try to read a possible frame.
		Frame rFrame = serial.readFrame();
		if (rFrame == null)
		{
			// See if we timed out.
			if (System.currentTimeMillis() > expireTime)
			{
				old_s = 127;
				// Report the disconnect.
                callback.lapCallbackDisconnect();
				serial.setSpeed(9600);
				serial.setRemBofs(11);
				serial.setLocBofs(11);
				timeout = 400;
				state = NDM;
			}
			return;
		}
		frame = LapFrame.newFrame(rFrame);
		if (ca != frame.getAddress()) return;

		if (frame.isUnnumbered() && frame.isPoll() && frame.unnumberedControl() == LapFrame.DISCc)
		{
			LapUaFrame ua = new LapUaFrame(ca, false);
			ua.setFinal();
			ua.setOrigAddress(NA);
			ua.setDestAddress(dest);
			serial.writeFrame(ua.getFrame());

			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			old_s = 127;

			state = NDM;

            callback.lapCallbackDisconnect();

			return;
		}

		if (frame.isControl() && frame.isPoll())
		{
			sendURdRspF();
			return;
		}
	}

	private void handleQuery()
	{
		// Try to read a possible frame.
		Frame rFrame = serial.readFrame();
		if (rFrame == null)
		{
			// See if we timed out. Re-enter the next query, or send the response, if time expired.
			if (System.currentTimeMillis() > expireTime)
			{
				if (slotCount < 5)
				{
					slotCount += 1;
					sendDiscovery(false);
					startWdTimer(1);
				}
				else
				{
					sendDiscovery(true);

					// Move on to state NDM.
					state = NDM;

					// And send the log back.
					callback.lapCallbackDiscovery(log);
				}
			}

			return;
		}
		frame = LapFrame.newFrame(rFrame);
		if (frame.getAddress() != 0x7F) return;

		/**
		 * Log discovered candidates for a connection.
		 */
		if (frame.isUnnumbered() && frame.isResponse() && frame.unnumberedResponse() == LapFrame.XIDr)
		{
			LapXIDFrame xid = (LapXIDFrame) frame;
			if (xid.getDestAddressInt() == NA)
			{
				Device s = new Device(xid.getOrigAddressInt(), xid.getInfo());
				log.addElement(s);
			}
		}

		if (System.currentTimeMillis() > expireTime)
		{
			if (slotCount < 5)
			{
				slotCount += 1;
				sendDiscovery(false);
				startWdTimer(1);
			}
			else
			{
				sendDiscovery(true);

				// Move on to state NDM.
				state = NDM;

				callback.lapCallbackDiscovery(log);
			}
		}

		return;
	}

	private void handleSetup()
	{
		Frame rFrame = serial.readFrame();
		if (rFrame == null)
		{
			if (System.currentTimeMillis() > expireTime)
			{
				callback.lapCallbackDisconnect();
				serial.setSpeed(9600);
				serial.setRemBofs(11);
				serial.setLocBofs(11);
				timeout = 400;
				state = NDM;
			}
			return;
		}
		frame = LapFrame.newFrame(rFrame);
		if (frame.getAddress() != ca) return;
		if (frame.isUnnumbered() && frame.isResponse() && frame.unnumberedResponse() == LapFrame.UAr)
		{
			LapUaFrame ua = (LapUaFrame) frame;
			if (ua.getDestAddressInt() == NA)
			{
				remoteBusy = false;
				localBusy = false;
				As = 0;
				Vs = 0;
				Vr = 0;
				unackedFrame = false;
				remOptions.setDefault();
				ua.getOption(remOptions);
				locOptions.setDefault();
				locOptions.matchOptions(remOptions);
				serial.setRemBofs(remOptions.getBofValue());
				serial.setLocBofs(locOptions.getBofValue());
				serial.setSpeed(locOptions.getBaudValue());
				timeout = locOptions.getLinkDiscValue() * 10;
				LapSFrame f = new LapSFrame(ca, 0);
				f.setType(LapFrame.RR);
				f.setControl();
				f.setPoll();
				serial.writeFrame(f.getFrame());
				callback.lapCallbackConnectConfirm();
				retryCount = 0;
				startFTimer();
				state = NRMP;
			}
		}
		if (System.currentTimeMillis() > expireTime)
		{
			callback.lapCallbackDisconnect();
			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			state = NDM;
		}
	}

	private void handleXmit()
	{
		if (disconnect == true)
		{
			disconnect = false;
			pTimer = 0;
			sendUDiscCmdP();
			retryCount = 0;
			startFTimer();
			state = PCLOSE;
			return;
		}

		if (System.currentTimeMillis() > pTimer)
		{
			if (remoteBusy == false)
			{
				if (outQueue.size() != 0)
				{
					data = outQueue.firstElement();
					outQueue.removeElement(data);
					sendICmd(Vs, Vr, data);
					fastTimer = 4;
					unackedFrame = true;
					As = Vs;
					Vs = (Vs + 1) % 8;
				}
				else sendSCommand();
			}
			else sendSCommand();

			startFTimer();
			state = NRMP;
		}

        try
        {
            Thread.sleep(10);
        }
        catch (Exception e)
        {
        }

	    return;
	}

	private void handleNrmp()
	{
		// Try to read a possible frame.
		Frame rFrame = serial.readFrame();

		// When no frame received.
		if (rFrame == null)
		{
			// When the F timer expired.
			if (fTimer != 0 && System.currentTimeMillis() > fTimer)
			{
				if (retryCount >= 160)
				{
					serial.setSpeed(9600);
					serial.setRemBofs(11);
					serial.setLocBofs(11);
					timeout = 400;
					callback.lapCallbackDisconnect();
					state = NDM;
				}
				else
				{
					// Count and log the retry.
					retryCount++;
					logger.debug("retry count = " + retryCount);

					// Requeue the unacknowledged data in front, and drop back S by one to resend it.
					if (unackedFrame)
					{
						logger.debug("outQueue.insertElementAt(data, 0)");
						outQueue.insertElementAt(data, 0);
						unackedFrame = false;
						Vs = (Vs - 1 + 8) % 8;
						As = (Vs - 1 + 8) % 8;
					}

					// Restart the P timer.
					startPTimer();
					state = XMIT;
				}
			}
			return;
		}

		// There IS a frame received, process it.
		frame = LapFrame.newFrame(rFrame);
		if (ca != frame.getAddress()) return;
		retryCount = 0;

		if (frame.isInformation() && frame.isResponse() && frame.isFinal())
		{
			if (invalidNr(((LapIFrame) frame).getNr(), Vs, unackedFrame, As))
			{
				sendUDiscCmdP();
				state = PCLOSE;
				return;
			}
			fTimer = 0;
			processNr(((LapIFrame) frame).getNr());

			if (localBusy == false)
			{
				Ns = ((LapIFrame) frame).getNs();
				if (Ns == Vr)
				{
					Vr =(Vr + 1) % 8;
					callback.lapCallbackData(frame.getFrame());
				}
			}
			/**
			 * Fast timer enabled. When four RRs or RNRs have come from the
			 * remote station without sending something, i.e. data, the
			 * turnaround timer will be used again.
			 */
			fastTimer = 4;
			startPTimer();
			state = XMIT;
			return;
		}

		if (frame.isSupervisory() && frame.isResponse() && frame.isFinal() &&
			invalidNr(((LapSFrame) frame).getNr(), Vs, unackedFrame, As))
		{
			logger.error("LAP NR ERROR");
			sendUDiscCmdP();
			state = PCLOSE;
			return;
		}

		if (frame.isSupervisory() && frame.isResponse() && frame.supervisoryResponse() == LapFrame.RR)
		{
			fTimer = 0;
			processNr(((LapSFrame) frame).getNr());
			remoteBusy = false;
			if (fastTimer > 0) fastTimer--;
			startPTimer();
			state = XMIT;
			return;
		}

		if (frame.isSupervisory() && frame.isResponse() && frame.supervisoryResponse() == LapFrame.RNR)
		{
			fTimer = 0;
			processNr(((LapSFrame) frame).getNr());
			remoteBusy = true;
			if (fastTimer > 0) fastTimer--;
			startPTimer();
			state = XMIT;
			return;
		}

		if (frame.isSupervisory() && frame.isResponse() && (frame.supervisoryResponse() == LapFrame.REJ || frame.supervisoryResponse() == LapFrame.SREJ))
		{
			fTimer = 0;
			processNr(((LapSFrame) frame).getNr());
			if (fastTimer > 0) fastTimer--;
			startPTimer();
			state = XMIT;
			return;
		}

		if (frame.isUnnumbered() && frame.isFinal() && frame.unnumberedResponse() == LapFrame.RDr)
		{
			sendUDiscCmdP();
			retryCount = 0;
			startFTimer();
			state = PCLOSE;
			return;
		}

		if (frame.isUnnumbered() && frame.isFinal() && frame.unnumberedResponse() == LapFrame.FRMRr)
		{
			sendUDiscCmdP();
			retryCount = 0;
			startFTimer();
			state = PCLOSE;
			return;
		}

		if (frame.isResponse() && frame.isFinal())
		{
			sendSCommand();
			return;
		}

		if (frame.isControl() && (frame.isSupervisory() || frame.isInformation()))
		{
			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			callback.lapCallbackDisconnect();
			state = NDM;
			return;
		}
	}

	private void handlePclose()
	{
		// Try to read a possible frame.
		Frame rFrame = serial.readFrame();
		if (rFrame == null)
		{
			if (fTimer != 0 && System.currentTimeMillis() > fTimer)
			{
				if (retryCount >= 3)
				{
					serial.setSpeed(9600);
					serial.setRemBofs(11);
					serial.setLocBofs(11);
					timeout = 400;
					callback.lapCallbackDisconnect();
					state = NDM;
				}
				else
				{
					sendUDiscCmdP();
					retryCount++;
					startFTimer();
				}
			}

			return;
		}

		frame = LapFrame.newFrame(rFrame);
		if (ca != frame.getAddress()) return;

		if (frame.isUnnumbered() && frame.isResponse() && frame.isFinal() && frame.unnumberedResponse() == LapFrame.UAr)
		{
			// OK.
			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			callback.lapCallbackDisconnect();
			state = NDM;
			return;
		}
	}

	private void startWdTimer(int time)
	{
		expireTime = System.currentTimeMillis() + (100 * time);
	}

	private void startFTimer()
	{
		fTimer = System.currentTimeMillis() + 500;
	}

	private void startPTimer()
	{
		if (fastTimer > 0) pTimer = System.currentTimeMillis();
		else pTimer = System.currentTimeMillis() + 450;
	}

	private boolean invalidNr(int remoteNr, int localVs, boolean unackedFrame, int lastNs)
	{
		/**
		 * This routine tells us if a Nr is invalid or not.  A Nr is valid
		 * if it is equal to the local vS, or if it is equal to the last sent
		 * Ns while that frame is still unacknowledged.  Otherwise it is
		 * invalid.
		 */
		if ((remoteNr != localVs) && (remoteNr != lastNs || unackedFrame == false))
		{
			return true;
		}
		else return false;
	}

	private void sendNrmResponse(int Nr)
	{
		if (remoteBusy == false)
		{
			if (Nr == As)
			{
				sendIRsp(As, Vr, data);
				unackedFrame = false;
			}
			else
			{
				if (outQueue.size() != 0 && Nr == Vs)
				{
					data = outQueue.firstElement();
					outQueue.removeElement(data);
					sendIRsp(Vs, Vr, data);
					unackedFrame = true;
					As = Vs;
					Vs = (Vs + 1) % 8;
				}
				else sendSResponse();
			}
		}
		else sendSResponse();

		return;
	}

	private void processNr(int Nr)
	{
		// The last sent frame was not acknowledged; queue it again.
		if (Nr == As && unackedFrame == true)
		{
			outQueue.insertElementAt(data, 0);
			unackedFrame = false;
		}
		// It was acknowledged.
		else if (Nr == Vs)
		{
			unackedFrame = false;
		}

		return;
	}

	private void sendIRsp(int Ns, int Nr, byte[] data)
	{
		LapIFrame iRspFrame = new LapIFrame(data);

		iRspFrame.setAddr(ca);
		iRspFrame.setNrNs(Nr, Ns);
		if (data != null) iRspFrame.copyData(data);
		serial.writeFrame(iRspFrame.getFrame());

		return;
	}

	private void sendICmd(int Ns, int Nr, byte[] data)
	{
		LapIFrame iCmdFrame = new LapIFrame(data);

		iCmdFrame.setAddr(ca);
		iCmdFrame.setNrNs(Nr, Ns);
		if (data != null)
		{
			iCmdFrame.copyData(data);
		}
		iCmdFrame.setControl();
		iCmdFrame.setPoll();
		serial.writeFrame(iCmdFrame.getFrame());

		return;
	}

	private void sendSResponse()
	{
		LapSFrame sRspFrame = new LapSFrame(ca, Vr);
		sRspFrame.setFinal();

		if (localBusy == true) sRspFrame.setType(LapFrame.RNR);
		else sRspFrame.setType(LapFrame.RR);

		serial.writeFrame(sRspFrame.getFrame());

		return;
	}

	private void sendSCommand()
	{
		LapSFrame sCmdFrame = new LapSFrame(ca, Vr);
		sCmdFrame.setPoll();
		sCmdFrame.setControl();

		if (localBusy == true) sCmdFrame.setType(LapFrame.RNR);
		else sCmdFrame.setType(LapFrame.RR);

		serial.writeFrame(sCmdFrame.getFrame());

		return;
	}

	private void sendURdRspF()
	{
		LapRdFrame fRD = new LapRdFrame(ca);
		fRD.setFinal();
		serial.writeFrame(fRD.getFrame());

		return;
	}

	private void sendUDiscCmdP()
	{
		 LapFrame dCmd= new LapDiscFrame(ca);
		 dCmd.setPoll();
		 serial.writeFrame(dCmd.getFrame());

		 return;
	}

	private void sendDiscovery(boolean lastSlot)
	{
		byte info[] = new byte[6];
		info[0] = (byte) 0x82;
		info[1] = (byte) 0x20;
		info[2] = (byte) 0x00;
		info[3] = (byte) 0x4A;
		info[4] = (byte) 0x49;
		info[5] = (byte) 0x52;
		LapXIDFrame xid;
		if (lastSlot == true)
		{
			xid = new LapXIDFrame(false, info.length);
		}
		else
		{
			xid = new LapXIDFrame(false, 0);
		}
		xid.setOrigAddress(NA);
		xid.setDestAddress(-1);
		xid.setMaxSlot(6);
		xid.setPoll();
		if (lastSlot == true)
		{
			xid.setSlot(0xFF);
			xid.setAddressConflict(false);
			xid.setInfo(info);
		}
		else
		{
			xid.setSlot(slotCount);
			xid.setAddressConflict(conflictResolution);
		}
		serial.writeFrame(xid.getFrame());

		return;
	}

	public int getPacketSize()
	{
		return remOptions.getDataSizeValue();
	}
}
