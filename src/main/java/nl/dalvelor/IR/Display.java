/*
 * Formats bytes and addresses as lower-case hex for display, most significant digits first.
 */
package nl.dalvelor.IR;

public class Display
{
	/**
	 * @return	two hex digits
	 */
	public static String hex(byte b) {
		return LapDebug.hex(b);
	}

	/**
	 * @return	eight hex digits
	 */
	public static String hex(int i) {
		return hex((byte) (i >> 24)) + hex((byte) (i >> 16)) + hex((byte) (i >> 8)) + hex((byte) i);
	}
}
