/*
 * Holds an object's name, description and bytes in a growable buffer, with length as the count of
 * valid bytes and offset as the append position. Objects are built up by repeated append calls,
 * which grow the buffer as needed and raise length to the write position, or are sized up front
 * through the constructors or setLength.
 */
package nl.dalvelor.IR.OBEX;

public class ObexObject
{
	private String name;
	private String description;
	private int length;
	private byte data[];
	private int offset;

	public ObexObject ()
	{
		this.name = null;
		this.length = 0;
		this.offset = 0;
		this.data = new byte[1024];
	}

	/**
	 * A length of 0 means unknown and gives a 1024-byte buffer that grows on append.
	 */
	public ObexObject (String name, int length)
	{
		this.name = name;
		this.length = length;
		this.offset = 0;
		if (length != 0)
			this.data = new byte[length];
		else
			this.data = new byte[1024];
	}

	/**
	 * Copies the source into a buffer of max bytes when it fits; a longer source shares the
	 * source's array instead of copying it.
	 */
	public ObexObject (ObexObject obj, String type, int max)
	{
		if (obj.getName() != null)
			this.name = obj.getName();
		int len = obj.getLength();
		this.length = len;
		if (len != 0)
		{
			if (len > max)
				this.data = obj.getData();
			else
			{
				this.data = new byte[max];
				System.arraycopy(obj.getData(), 0, this.data, 0, len);
			}
			this.offset = obj.getOffset();
		} else {
			if (max > 0)
				this.data = new byte[max];
			else
				this.data = new byte[1024];
			this.offset = 0;
		}
	}

	public String getName(){
		return this.name;
	}

	public int getLength(){
		return this.length;
	}

	public int getOffset(){
		return this.offset;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getDescription(){
		return this.description;
	}

	public void setDescription(String name){
		this.description = name;
	}

	/**
	 * Grows the buffer to len and keeps the old bytes; a smaller len only lowers the length and
	 * leaves the buffer as it is.
	 */
	public void setLength(int len){
		this.length = len;
		if (len > this.data.length){
			byte m[] = new byte[len];
			System.arraycopy(this.data, 0, m, 0, this.data.length);
			this.data = m;
		}
	}

	public byte[] getData(){
		return this.data;
	}

	public void append(byte b[]){
		// Grows to the offset plus twice the added size, so there is room for a few more appends
		// of the same size.
		if (this.offset + b.length > this.data.length){
			// reallocate
			byte m[] = new byte[this.offset + 2*b.length];
			System.arraycopy(this.data, 0, m, 0, this.data.length);
			this.data = m;
		}
		System.arraycopy(b, 0, this.data, this.offset, b.length);
		this.offset += b.length;
		if (this.length < this.offset)
			this.length = this.offset;
	}

	public void append(byte src[], int offset, int len)
	{
		if (this.offset + len > this.data.length){
			// reallocate
			byte m[] = new byte[Math.max(this.offset + 2*len, 2*this.data.length)];
			System.arraycopy(this.data, 0, m, 0, this.data.length);
			this.data = m;
		}
		System.arraycopy(src, offset, this.data, this.offset, len);
		this.offset += len;
		if (this.length < this.offset)
			this.length = this.offset;
	}
}
