package nl.dalvelor.IR.TTP;

/**
 * @brief Types of TtpStore elements in the receive/transmit queues
 */
interface TtpType {
    final static int DISCONNECT = 1;
    final static int DATA = 2;
}
