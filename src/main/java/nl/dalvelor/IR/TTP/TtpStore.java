/*
 * Holds one queued TTP unit: a TtpType code, a flag saying more segments of the same message
 * follow, and a payload kept as given or copied out of a larger array.
 */
package nl.dalvelor.IR.TTP;

/**
 * @brief A class containing transmitted or received TTP data
 */
class TtpStore {
    private int type;
    boolean more;
    private byte[] data;

    /**
     * Keeps the caller's array without copying it; disconnect entries pass null here.
     */
    public TtpStore(int type, boolean more, byte[] data) {
        this.type = type;
        this.more = more;
        this.data = data;
    }

    /**
     * Copies count bytes starting at offset into a new array, so offset 6 and count 3 take data[6]
     * to data[8].
     */
    public TtpStore(int type, boolean more, byte[] data, int offset, int count) {
        this.type = type;
        this.more = more;
        byte newdata[] = new byte[count];
        System.arraycopy(data, offset, newdata, 0, count);
        this.data = newdata;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public boolean getMore() {
        return more;
    }
}
