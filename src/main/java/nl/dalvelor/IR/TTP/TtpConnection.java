package nl.dalvelor.IR.TTP;

import java.util.Vector;

import nl.dalvelor.IR.ConnectionCallbackInterface;
import nl.dalvelor.IR.IrConnection;

/**
 * @brief A TTP connection holds receive/transmit queues, transmit channel and remote credit information and manages queued data transmission requests in accordance with this information.
 */
public class TtpConnection implements ConnectionCallbackInterface {
    private IrConnection connection = null;        //! IrConnection peer
    private TtpCallbackInterface callback = null;                //! TTP callback

    private int availCredit = 0;                //! Amount of credit available to send back to peer
    private int remoteCredit = 0;                //! Credit known to be available at remote peer
    private int sendCredit = 0;                //! Send credit available to us
    private boolean connected = false;            //! Whether connection is connected (ready) or not

    private Vector txQueue;                        //! Transmit queue
    private Vector rxQueue;                        //! Receive queue

    private int maxSegSize = 0;                //! Max IrDA segment size
    private int txMaxSduSize = 0;                //! Peer's Max SDU size
    private int rxMaxSduSize = 0;                //! Our Max SDU size

    private boolean flowEnabled = true;            //! Whether upper layer is ready to accept data

    /**
     * @param callback Object implementing TtpCallbackInterface methods
     * @brief Creates a new TTP connection layer
     */
    public TtpConnection(TtpCallbackInterface callback) {
        this.callback = callback;
        txQueue = new Vector();
        rxQueue = new Vector();
    }

    /**
     * @param service   Requested service for this connection
     * @param immediate Control data to piggyback
     * @brief Requests a TTP connection to be established with the specified service
     */
    public void connectRequest(byte service, byte[] immediate) {
        connected = false;
        availCredit = 0;
        rxMaxSduSize = 0;
        flowEnabled = true;
        // find some initial credit
        int credit = 7;
        remoteCredit = 0;
        sendCredit = 0;
        if (credit > 127) {
            availCredit = credit - 127;
            credit = 127;
        }
        TtpFrame frame;
        if (immediate != null) {
            frame = new TtpFrame(immediate.length);
            frame.putData(immediate);
        } else
            frame = new TtpFrame(0);
        frame.setCredit(credit);
        connection.connectionRequest(service, frame.getFrame());
    }

    /**
     * @param immediate Control data to piggyback
     * @brief Responds to connection request with given immediate data
     */
    public void connectResponse(byte[] immediate) {
        availCredit = 0;
        remoteCredit = 0;
        rxMaxSduSize = 0;
        flowEnabled = true;
        // find some initial credit
        int credit = 7;
        if (credit > 127) {
            availCredit = credit - 127;
            credit = 127;
        }
        remoteCredit = credit;
        TtpFrame frame;
        if (immediate != null) {
            frame = new TtpFrame(immediate.length);
            frame.putData(immediate);
        } else
            frame = new TtpFrame(0);
        frame.setCredit(credit);
        connection.connectConfirm(frame.getFrame());
        connected = true;
    }

    /**
     * @param immediate Control data to piggyback
     * @brief Queues a graceful disconnect request with the given immediate data
     */
    public void disconnectRequest(byte[] immediate) {
        TtpStore store = new TtpStore(TtpType.DISCONNECT, false, immediate);
        txQueue.addElement(store);
        xmit();
    }

    /**
     * @param data Data to send over the established connect
     * @brief Queues data for transmission, segmenting it if needed. Returns false on fail
     */
    public boolean dataRequest(byte[] data) {

        if (!connected) return false;
        if (txMaxSduSize == 0) {
            if (data.length > maxSegSize) return false;
        } else if (txMaxSduSize > 0) {
            if (data.length > txMaxSduSize) return false;
        }

        TtpStore store = null;
        int segments = (data.length + maxSegSize - 1) / maxSegSize;
        if (--segments > 0) {
            for (int x = 0; x < segments; x++) {
                store = new TtpStore(TtpType.DATA, true, data, x * maxSegSize, maxSegSize);
                txQueue.addElement(store);
            }
            // handle last segment
            store = new TtpStore(TtpType.DATA, false, data, segments * maxSegSize, data.length - (segments * maxSegSize));
        } else {
            store = new TtpStore(TtpType.DATA, false, data);
        }
        txQueue.addElement(store);
        xmit();
        return true;
    }

    /**
     * @param enable Enables or disables the flow of data to the upper layer
     * @brief Enables or disables the flow of data to the upper layer
     * <p/>
     * If flow is disabled, only a certain amount of credit is going to be sent to the peer.
     * Incoming data is then automatically queued upon reception.
     */
    public void flowRequest(boolean enable) {
        flowEnabled = enable;
        if (flowEnabled) {
            recv();
            xmit();
        }
    }

    public int getMaxRxSize() {
        return 255; // XXX: TTP3
    }

    public int getMaxTxSize() {
        return maxSegSize;
    }

    /**
     * @param frame LMP data frame for this connection
     * @brief LMP callback for connection attempt
     */
    public void connectionCallbackConnect(byte[] frame) {

        TtpFrame ttpframe = new TtpFrame(frame);
        sendCredit = ttpframe.getCredit();
        txMaxSduSize = 0;
        maxSegSize = connection.getMaxDataSize() - 3;
        if (ttpframe.isParameters())
            txMaxSduSize = ttpframe.getSduParam();
        callback.connectCallbackIndication(ttpframe.getControlData());

    }

    /**
     * @param frame LMP data frame for this connection
     * @brief LMP callback for connection acknowledgement/confirmation
     */
    public void connectionCallbackConfirm(byte[] frame) {

        TtpFrame ttpframe = new TtpFrame(frame);
        sendCredit = ttpframe.getCredit();
        txMaxSduSize = 0;
        maxSegSize = connection.getMaxDataSize() - 3;
        if (ttpframe.isParameters())
            txMaxSduSize = ttpframe.getSduParam();
        connected = true;
        callback.connectCallbackConfirm(ttpframe.getControlData());

    }

    /**
     * @brief LMP callback indicating a (new) link has been established
     */
    public void connectionCallbackLink() {
        // clear queues
        txQueue.removeAllElements();
        rxQueue.removeAllElements();

        callback.connectionCallbackLink();

    }

    /**
     * @param frame LMP data frame to be received
     * @brief Incoming data callback, delivers data to upper layers
     */
    public void connectionCallbackData(byte[] frame) {
        TtpFrame ttpframe = new TtpFrame(frame);

        byte[] data = ttpframe.getData();
        // handle credit
        sendCredit = sendCredit + ttpframe.getCredit();
        // handle rx data
        if (data.length > 0) {
            remoteCredit--;
            TtpStore store = new TtpStore(TtpType.DATA, false, data);
            rxQueue.addElement(store);
        }
        // send data up
        recv();
        xmit();
    }

    /**
     * @brief LMP callback indicating the peer disconnected
     */
    public void connectionCallbackDisconnect() {
        connected = false;
        txQueue.removeAllElements();
        TtpStore store = new TtpStore(TtpType.DISCONNECT, false, null);
        rxQueue.addElement(store);
        recv();
    }

    public void setConnection(IrConnection connection) {
        this.connection = connection;
    }

    private void xmit() {
        // first service tx queue until either queue empty or no credit available; a disconnect takes no credit
        while (connected && txQueue.size() > 0
                && (sendCredit > 0 || ((TtpStore)txQueue.firstElement()).getType() == TtpType.DISCONNECT)) {

            TtpStore store = (TtpStore)txQueue.firstElement();
            txQueue.removeElement(store);
            if (store.getType() == TtpType.DISCONNECT) {
                connected = false;
                // clear all queue contents
                txQueue.removeAllElements();
                rxQueue.removeAllElements();
                // send disconnect request
                connection.linkDisconnectRequest();
                continue;
            }

            byte[] data = store.getData();

            int credit = availCredit;
            availCredit = 0;
            if (credit > 127) {
                availCredit = credit - 127;
                credit = 127;
            }
            remoteCredit += credit;
            sendCredit--;
            TtpFrame frame = new TtpFrame(data.length);

            frame.putData(data);
            if (store.getMore()) {
                frame.setMore();
            }

            frame.setCredit(credit);
            connection.dataRequest(frame.getFrame());

        }

        // no credit frames once disconnected
        if (!connected) return;

        // if no send credit left, but flow is still ok, send credit response frame
        if (availCredit > 0 && remoteCredit <= 2) {

            int credit = availCredit;
            availCredit = 0;
            if (credit > 127) {
                availCredit = credit - 127;
                credit = 127;
            }
            remoteCredit += credit;

            TtpFrame frame = new TtpFrame(0);

            frame.setCredit(credit);
            connection.dataRequest(frame.getFrame());

        }

    }

    private void recv() {
        while (flowEnabled) {
            // send data to upper layers
            if (rxQueue.size() == 0) break;
            TtpStore store = (TtpStore)rxQueue.firstElement();
            rxQueue.removeElement(store);
            if (store.getType() == TtpType.DISCONNECT) {
                // send disconnect up
                rxQueue.removeAllElements();
                callback.disconnectIndication(store.getData());
                continue;
            }
            callback.dataIndication(store.getData());
            availCredit++;
        }
    }
}
