/*
 * Holds a discovered device's address and raw info bytes, and decodes the leading capability bytes
 * into flags and a readable name. Each bit of the first info byte is a flag. If its top bit (EXT1)
 * is set, a second flag byte follows, and if that byte's top bit (EXT2) is set, a third byte
 * follows. The remaining bytes are the device name. Every flag test checks the array length before
 * indexing, so short or empty info reads as false.
 */
package nl.dalvelor.IR;

/**
 * Container class that holds information about an IR-capable device discovered during discovery.
 */
public class Device
{
	private int address;
	private byte[] info;
	/**
	 * Bit masks applied to info[0].
	 */
	public static final byte PnP=1;
	public static final byte PDA=2;
	public static final byte COMPUTER=4;
	public static final byte PRINTER=8;
	public static final byte MODEM=16;
	public static final byte FAX=32;
	public static final byte LAN=64;
	public static final byte EXT1=(byte)128;
	/**
	 * Bit masks applied to info[1]; their values overlap the first-byte masks, so they mean
	 * something only when tested against the second byte.
	 */
	public static final byte TELEPHONE=1;
	public static final byte SERVER=2;
	public static final byte COMM=4;
	public static final byte OBEX=32;
	public static final byte EXT2=(byte)128;

	public Device(int address, byte[] info) {
		super();
		this.address = address;
		this.info = info;
	}
	/**
	 * @return	the address of this device
	 */
	public int getAddress()
	{
		return address;
	}
	/**
	 * @return	the address of this device as a hex string
	 */
	public String getAddressHex()
	{
		return Display.hex(address);
	}
	/**
	 * @return	the raw <i>info</i> string as discovered.
	 */
	public byte[] getInfo()
	{
		return info;
	}
	/**
	 * @return	<b>true</b> if the support character PnP bit is set
	 */
	public boolean isPnp()
	{
		if (info.length>0)
			return (info[0]&PnP)!=0;
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of Personal Digital Assistant
	 */
	public boolean isPda()
	{
		if (info.length>0)
			return (info[0]&PDA)!=0;
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of Computer
	 */
	public boolean isComputer()
	{
		if (info.length>0)
			return (info[0]&COMPUTER)!=0;
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of Printer
	 */
	public boolean isPrinter()
	{
		if (info.length>0)
			return (info[0]&PRINTER)!=0;
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of Modem
	 */
	public boolean isModem()
	{
		if (info.length>0)
			return (info[0]&MODEM)!=0;
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of Fax
	 */
	public boolean isFax()
	{
		if (info.length>0)
			return (info[0]&FAX)!=0;
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of IrLAN
	 */
	public boolean isLan()
	{
		if (info.length>0)
			return (info[0]&LAN)!=0;
		return false;
	}
	/**
	 * @return	<b>true</b> if the first extension bit is set in the device information
	 */
	public boolean isExt1()
	{
		if (info.length>0)
			return (info[0]&EXT1)!=0;
		return false;
	}
	/**
	 * @return	<b>true</b> if the second extension bit is set in the device information
	 */
	public boolean isExt2()
	{
		// Second-byte flags count only when EXT1 in byte 0 says a second byte exists; the length
		// check keeps info[1] in range.
		if (info.length>1)
		{
			if ((info[0]&EXT1)!=0)
				return (info[1]&EXT2)!=0;
		}
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of Telephone
	 */
	public boolean isTelephone()
	{
		if (info.length>1)
		{
			if ((info[0]&EXT1)!=0)
				return (info[1]&TELEPHONE)!=0;
		}
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of File Server
	 */
	public boolean isServer()
	{
		if (info.length>1)
		{
			if ((info[0]&EXT1)!=0)
				return (info[1]&SERVER)!=0;
		}
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of COMM
	 */
	public boolean isComm()
	{
		if (info.length>1)
		{
			if ((info[0]&EXT1)!=0)
				return (info[1]&COMM)!=0;
		}
		return false;
	}
	/**
	 * @return	<b>true</b> if the device is capable of OBEX
	 */
	public boolean isObex()
	{
		if (info.length>1)
		{
			if ((info[0]&EXT1)!=0)
				return (info[1]&OBEX)!=0;
		}
		return false;
	}
	/**
	 * @return	the info string "decoded" in a readable format.
	 */
	public String getInfoString()
	{
		String ret="";
		int len=info.length;
		if (len==0)
			return "<No device information available>";
		// The name begins after the last capability byte, at offset 1, 2 or 3 depending on the
		// extension bits. For info {0x84, 0x04, 'P', 'C'}, EXT1 is set and EXT2 is clear in byte
		// 1, so the name is read from offset 2 and gives "PC".
		if (isExt1())
		{
			if (isExt2())
			{
				if (len>3)
					ret+=new String(info, 3, len-3);
				else
					ret+="(empty device name)";
			}
			else
			{
				if (len>2)
					ret+=new String(info, 2, len-2);
				else
					ret+="(empty device name)";
			}
		}
		else
		{
			if (len>1)
				ret+=new String(info, 1, len-1);
			else
				ret+="(empty device name)";
		}
		// Flags are appended in a fixed order inside " ( ... )", each followed by a space.
		ret+=" ( ";
		if (isPnp()) ret+="IrPNP ";
		if (isPda()) ret+="PDA ";
		if (isComputer()) ret+="Computer ";
		if (isPrinter()) ret+="Printer ";
		if (isModem()) ret+="Modem ";
		if (isFax()) ret+="Fax ";
		if (isLan()) ret+="IrLAN ";
		if (isTelephone()) ret+="Telephone ";
		if (isServer()) ret+="FileServer ";
		if (isComm()) ret+="COMM ";
		if (isObex()) ret+="OBEX ";
		ret+=")";
		return ret;
	}
	/**
	 * @return	the info string followed by the hex values of the capability bytes
	 */
	public String getInfoStringPlus()
	{
		String ret=getInfoString();
		if (info.length>0)
		{
			// The raw capability bytes are appended in hex after the decoded text, one byte per
			// extension level present.
			ret+=" "+Display.hex(info[0]);
			if (isExt1() && info.length>1)
			{
				ret+=" "+Display.hex(info[1]);
				if (isExt2() && info.length>2)
					ret+=" "+Display.hex(info[2]);
			}
		}
		return ret;
	}

}
