package nl.dalvelor.IR.TTP;

/**
 * @brief The TTP connection layer object MUST implement this interface
 */
public interface TtpCallbackInterface {
    /**
     * @param immediate the control data sent with the connect request
     * @brief Callback for incoming connection requests
     */
    void connectCallbackIndication(byte[] immediate);

    /**
     * @param immediate the control data sent with the connect confirmation
     * @brief Callback for incoming connection confirms
     */
    void connectCallbackConfirm(byte[] immediate);

    /**
     * @brief Callback to indicate the connection was established
     */
    void connectionCallbackLink();

    /**
     * @param data Data which is to be indicated to the user
     * @brief Deliver incoming user data
     */
    void dataIndication(byte[] data);

    /**
     * @brief Indication the remote side disconnected/connection was lost
     */
    void disconnectIndication(byte[] immediate);
}
