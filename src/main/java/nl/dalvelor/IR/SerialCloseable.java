/*
 * Adds closing, a closed-state check and a receive-timeout setter to the serial framing.
 */
package nl.dalvelor.IR;

import java.io.IOException;

public abstract class SerialCloseable extends Serial {
public abstract boolean isClosed();
public abstract void setTRTimeout(int tXTimeMs);
public abstract void close() throws IOException;
}
