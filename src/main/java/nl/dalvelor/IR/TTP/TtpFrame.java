package nl.dalvelor.IR.TTP;

/**
 * @brief Helper class for manipulating TTP frames
 */
class TtpFrame {
    byte frame[];

    /**
     * @param in Incoming TTP frame
     * @brief Create a new TTP frame based on incoming data
     */
    public TtpFrame(byte[] in) {
        frame = in;
    }

    /**
     * @param length Size for TTP frame to be constructed
     * @brief Create a new TTP frame of given size
     */
    public TtpFrame(int length) {
        frame = new byte[length + 1];
        frame[0] = 0x00;
    }

    /**
     * @brief Check if frame has parameters
     *
     * @return True if the parameters flag is set in the header octet
     */
    public boolean isParameters() {
        if (frame.length > 0 && (frame[0] & 0x80) == 0x80) return true;
        return false;
    }

    /**
     * @brief Check if frame has more bit set
     *
     * @return True if frame has more bit set in header octet
     */
    public boolean isMore() {
        if ((frame[0] & 0x80) == 0x80) return true;
        return false;
    }

    /**
     * @brief Set more bit for this frame
     */
    public void setMore() {
        frame[0] = (byte)((frame[0] & 0x7f) | 0x80);
    }

    /**
     * @brief Get the entire IrDA frame
     *
     * @return The IrDA frame
     */
    public byte[] getFrame() {
        return frame;
    }

    /**
     * @brief Get the TTP data
     *
     * @return The data for upper layer protocols
     */
    public byte[] getData() {
        if (frame.length < 1) return new byte[0];
        byte data[] = new byte[frame.length - 1];
        System.arraycopy(frame, 1, data, 0, frame.length - 1);
        return data;
    }

    /**
     * @param data Data to be inserted into frame
     * @brief insert the data octets into the TTP frame
     */
    public void putData(byte[] data) {
        System.arraycopy(data, 0, frame, 1, data.length);
    }

    /**
     * @brief get the control data for this frame
     *
     * @return immediate data octets for this frame
     */
    public byte[] getControlData() {
        int skip = 1;
        if (isParameters() && frame.length > 1) {
            skip = (frame[1] & 0xff) + 2;
        }
        if (skip > frame.length) skip = frame.length;

        byte data[] = new byte[frame.length - skip];
        System.arraycopy(frame, skip, data, 0, frame.length - skip);
        return data;
    }

    /**
     * @brief get credit for this frame
     *
     * @return value of credit field
     */
    public int getCredit() {
        if (frame.length < 1) return 0;
        return frame[0] & 0x7f;
    }

    /**
     * @param credit Credit update for incoming frame
     * @brief set credit bits for frame
     */
    public void setCredit(int credit) {
        frame[0] = (byte)((frame[0] & 0x80) | (credit & 0x7f));
    }

    /**
     * @brief get Max SDU parameter if available
     *
     * @return Max SDU size, or 0 if not present
     */
    public int getSduParam() {
        if (!isParameters() || frame.length < 2) return 0;
        // see if we can find an sdu parameter
        int idx = 2;
        final int hlen = Math.min((frame[1] & 0xff) + 2, frame.length);
        while (idx + 1 < hlen) {
            // get param/len bytes
            byte param = frame[idx++];
            int len = frame[idx++] & 0xff;
            if (idx + len > hlen) return 0;
            if (param == 1) {
                int parm = 0;
                for (int x = idx; x < idx + len; x++) {
                    parm <<= 8;
                    parm |= frame[x] & 0xff;
                }
                return parm;
            }
            idx += len;
        }
        return 0;
    }
}
