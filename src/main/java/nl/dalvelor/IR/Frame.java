/*
 * Reusable raw frame buffer with a fixed 1025-byte capacity; length counts the valid bytes from
 * index 0.
 */
package nl.dalvelor.IR;

/**
 * Class to hold raw frame data.
 */
public class Frame
{
	public byte[] data=new byte[1025];
	public int length=0;
}
