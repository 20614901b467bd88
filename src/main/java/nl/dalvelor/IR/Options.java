/*
 * Holds one station's link parameters as bitmasks and converts them to and from parameter entries.
 * saveOptions reads entries of identifier, length and value bytes into the fields. matchOptions
 * narrows the baud and link-disconnect masks to the bits another Options also has. The get...Value
 * methods then pick one number from each mask. stringOptions renders the same entry format as text
 * and changes no state.
 */
package nl.dalvelor.IR;

class Options {

/**
 * Each group below is a family of single-bit flags; a field may hold several bits of one family,
 * and the value getters choose among them.
 */
public static final byte B2400		=0x01;
public static final byte B9600		=0x02;
public static final byte B19200		=0x04;
public static final byte B38400		=0x08;
public static final byte B57600		=0x10;
public static final byte B115200	=0x20;

public static final byte MTA500	=0x01;
public static final byte MTA250	=0x02;
public static final byte MTA100	=0x04;
public static final byte MTA50	=0x08;

public static final byte DS64 		=0x01;
public static final byte DS128		=0x02;
public static final byte DS256		=0x04;
public static final byte DS512		=0x08;
public static final byte DS1024	=0x10;
public static final byte DS2048	=0x20;

public static final byte WS1		=0x01;
public static final byte WS2		=0x02;
public static final byte WS3		=0x04;
public static final byte WS4		=0x08;
public static final byte WS5		=0x10;
public static final byte WS6		=0x20;
public static final byte WS7		=0x40;

public static final byte BOF48		=0x01;
public static final byte BOF24		=0x02;
public static final byte BOF12		=0x04;
public static final byte BOF5		=0x08;
public static final byte BOF3		=0x10;
public static final byte BOF2		=0x20;
public static final byte BOF1		=0x40;
public static final byte BOF0		=(byte)0x80;

public static final byte ITA1000	=0x01;
public static final byte ITA500	=0x02;
public static final byte ITA100	=0x04;
public static final byte ITA50		=0x08;
public static final byte ITA10		=0x10;
public static final byte ITA5		=0x20;
public static final byte ITA1		=0x40;
public static final byte ITA0		=(byte)0x80;

public static final byte LD3		=0x01;
public static final byte LD8		=0x02;
public static final byte LD12		=0x04;
public static final byte LD16		=0x08;
public static final byte LD20		=0x10;
public static final byte LD25		=0x20;
public static final byte LD30		=0x40;
public static final byte LD40		=(byte)0x80;

public static final byte PI_BAUD 		=0x01;
/**
 * The cast makes these identifiers negative bytes, so they match the signed data bytes that the
 * switches compare them against.
 */
public static final byte PI_MAXTURN		=(byte)0x82;
public static final byte PI_DATASIZE 	=(byte)0x83;
public static final byte PI_WINSIZE 	=(byte)0x84;
public static final byte PI_ADDBOF 	=(byte)0x85;
public static final byte PI_MINTURN 	=(byte)0x86;
public static final byte PI_LINKDIS 	=0x08;

private byte baud;
private byte maxTurn;
private byte dataSize;
private byte winSize;
private byte bofs;
private byte minTurn;
private byte linkDis;

/**
 * Walks entries three bytes apart from offset and takes the value at i+2, stopping when i reaches
 * len, so len is an end index rather than a count. Each known identifier overwrites its field and
 * unknown ones are skipped. Example: {0x82,1,0x04} stores MTA100 in maxTurn.
 */
public void saveOptions(byte data[], int offset, int len) {
	for (int i=offset; i<len; i+=3) {
		switch (data[i]) {
		case PI_BAUD:
			// The baud field becomes the 9600 bit whatever the entry carries; for a two-byte value
			// the i++ plus the loop step skips the whole four-byte entry.
			baud = B9600;
			if (data[i+1] == 2) i++;
			break;
		case PI_MAXTURN:
			maxTurn = data[i+2];
			break;
		case PI_DATASIZE:
			dataSize = data[i+2];
			break;
		case PI_WINSIZE:
			winSize = data[i+2];
			break;
		case PI_ADDBOF:
			bofs = data[i+2];
			break;
		case PI_MINTURN:
			minTurn = data[i+2];
			break;
		case PI_LINKDIS:
			linkDis = data[i+2];
			break;
		}
	}
}

public Options() {
	setDefault();
}

public void setDefault() {
	baud = B9600;
	maxTurn = MTA500;
	// The data size defaults to the four bits from 64 to 512 bytes, and the link disconnect to the
	// six bits from 12 to 40 seconds.
	dataSize = DS64 | DS128 | DS256 | DS512;
	winSize = WS1;
	bofs = BOF0;
	minTurn = ITA1000;

	linkDis = LD40 | LD30 | LD25 | LD20 | LD16 | LD12;
}

/**
 * Only baud and linkDis are intersected; the other fields keep their own values. An empty
 * link-disconnect intersection becomes 0xff, for example 0xFC & 0x03 = 0, so getLinkDiscValue then
 * returns 40. An empty baud result stays 0, which getBaudValue maps to 9600.
 */
public void matchOptions(Options options) {
	baud = (byte)(baud & options.getBaud());
	linkDis = (byte)(linkDis & options.getLinkDis());	
	if (linkDis == 0) linkDis = (byte)0xff;
}

public byte getBaud() {
	return baud;
}
public byte getMaxTurn() {
	return maxTurn;
}
public byte getDataSize() {
	return dataSize;
}
public byte getWinSize() {
	return winSize;
}
public byte getBofs() {
	return bofs;
}
public byte getMinTurn() {
	return minTurn;
}
public byte getLinkDis() {
	return linkDis;
}

/**
 * Checks from the largest setting down, so the highest set bit wins; an empty mask gives 40.
 */
public int getLinkDiscValue() {
	if ((linkDis & LD40) != 0) return 40;
	if ((linkDis & LD30) != 0) return 30;
	if ((linkDis & LD25) != 0) return 25;
	if ((linkDis & LD20) != 0) return 20;
	if ((linkDis & LD16) != 0) return 16;
	if ((linkDis & LD12) != 0) return 12;
	if ((linkDis & LD8) != 0) return 8;
	if ((linkDis & LD3) != 0) return 3;
	return 40;
}
/**
 * Gives 0 when LD3 is set and 3 otherwise, the bracketed figures stringOptions prints.
 */
public int getLinkWarnValue() {
	if ((linkDis & LD3) != 0) return 0;
	return 3;
}
/**
 * The highest set bit wins, and a zero mask yields 9600, so the result is never 0.
 */
public int getBaudValue() {
	if ((baud & B115200) != 0) return 115200;
	if ((baud & B57600) != 0) return 57600;
	if ((baud & B38400) != 0) return 38400;
	if ((baud & B19200) != 0) return 19200;
	if ((baud & B9600) != 0) return 9600;
	if ((baud & B2400) != 0) return 2400;
	return 9600;
}

/**
 * Takes the smallest additional-BOF count that is set, stated for 115200 bps, and scales it to the
 * current baud by integer division. Example: BOF48 at 9600 gives 48 / (115200/9600) = 48/12 = 4,
 * while BOF5 at 9600 gives 0. BOF0 returns 0 at once and an empty mask returns 11 unscaled.
 */
public int getBofValue() {
	int tmp;
	if ((bofs & BOF0) != 0) return 0;
	if ((bofs & BOF1) != 0) tmp = 1;
	else if ((bofs & BOF2) != 0) tmp = 2;
	else if ((bofs & BOF3) != 0) tmp = 3;
	else if ((bofs & BOF5) != 0) tmp = 5;
	else if ((bofs & BOF12) != 0) tmp = 12;
	else if ((bofs & BOF24) != 0) tmp = 24;
	else if ((bofs & BOF48) != 0) tmp = 48;
	else return 11;
	return tmp / (115200/getBaudValue());
}

/**
 * The largest set size wins; an empty mask yields 64.
 */
public int getDataSizeValue() {
	if ((dataSize & DS2048) != 0) return 2048;
	if ((dataSize & DS1024) != 0) return 1024;
	if ((dataSize & DS512) != 0) return 512;
	if ((dataSize & DS256) != 0) return 256;
	if ((dataSize & DS128) != 0) return 128;
	if ((dataSize & DS64) != 0) return 64;
	return 64;
}

/**
 * Uses the same three-byte walk and end-index len as saveOptions. For each entry it appends a
 * label and every setting whose bit is set. Unknown identifiers appear as their signed byte value.
 */
public String stringOptions(byte data[], int offset, int len) {
	String str = "";
	for (int i=offset; i<len; i+=3) {
		switch (data[i]) {
		case PI_MAXTURN:
			str = str+"max turn around time: ";
			if ((data[i+2] & MTA50) != 0) str = str+"50 ms ";
			if ((data[i+2] & MTA100) != 0) str = str+"100 ms ";
			if ((data[i+2] & MTA250) != 0) str = str+"250 ms ";
			if ((data[i+2] & MTA500) != 0) str = str+"500 ms ";
			break;
		case PI_MINTURN:
			str = str+"minimum turn around time:  ";
			if ((data[i+2] & ITA0) != 0) str = str+"0 ms ";
			if ((data[i+2] & ITA1) != 0) str = str+"0.01 ms ";
			if ((data[i+2] & ITA5) != 0) str = str+"0.05 ms ";
			if ((data[i+2] & ITA10) != 0) str = str+"0.1 ms ";
			if ((data[i+2] & ITA50) != 0) str = str+"0.5 ms ";
			if ((data[i+2] & ITA100) != 0) str = str+"1 ms ";
			if ((data[i+2] & ITA500) != 0) str = str+"5 ms ";
			if ((data[i+2] & ITA1000) != 0) str = str+"10 ms ";
			break;
		case PI_DATASIZE:
			str = str+"data size: ";
			if ((data[i+2] & DS2048) != 0) str = str+"2048 bytes ";
			if ((data[i+2] & DS1024) != 0) str = str+"1024 bytes ";
			if ((data[i+2] & DS512) != 0) str = str+"512 bytes ";
			if ((data[i+2] & DS256) != 0) str = str+"256 bytes ";
			if ((data[i+2] & DS128) != 0) str = str+"128 bytes ";
			if ((data[i+2] & DS64) != 0) str = str+"64 bytes ";
			break;
		case PI_WINSIZE:
			str = str+"window size: ";
			if ((data[i+2] & WS7) != 0) str = str+"7 frame window ";
			if ((data[i+2] & WS6) != 0) str = str+"6 frame window ";
			if ((data[i+2] & WS5) != 0) str = str+"5 frame window ";
			if ((data[i+2] & WS4) != 0) str = str+"4 frame window ";
			if ((data[i+2] & WS3) != 0) str = str+"3 frame window ";
			if ((data[i+2] & WS2) != 0) str = str+"2 frame window ";
			if ((data[i+2] & WS1) != 0) str = str+"1 frame window ";
			break;
		case PI_ADDBOF:
			str = str+"additional BOFs (at 115200 bps): ";
			if ((data[i+2] & BOF0) != 0) str = str+"0 ";
			if ((data[i+2] & BOF1) != 0) str = str+"1 ";
			if ((data[i+2] & BOF2) != 0) str = str+"2 ";
			if ((data[i+2] & BOF3) != 0) str = str+"3 ";
			if ((data[i+2] & BOF5) != 0) str = str+"5 ";
			if ((data[i+2] & BOF12) != 0) str = str+"12 ";
			if ((data[i+2] & BOF24) != 0) str = str+"24 ";
			if ((data[i+2] & BOF48) != 0) str = str+"48 ";
			break;
		case PI_LINKDIS:
			str = str+"link disconnect (threshold) time: ";
			if ((data[i+2] & LD40) != 0) str = str+"40 secs (3 secs) ";
			if ((data[i+2] & LD30) != 0) str = str+"30 secs (3 secs) ";
			if ((data[i+2] & LD25) != 0) str = str+"25 secs (3 secs) ";
			if ((data[i+2] & LD20) != 0) str = str+"20 secs (3 secs) ";
			if ((data[i+2] & LD16) != 0) str = str+"16 secs (3 secs) ";
			if ((data[i+2] & LD12) != 0) str = str+"12 secs (3 secs) ";
			if ((data[i+2] & LD8) != 0) str = str+"8 secs (3 secs) ";
			if ((data[i+2] & LD3) != 0) str = str+"4 secs (0 secs) ";
			break;
		case PI_BAUD:
			str = str+"connection speed: ";
			// In a two-byte baud value the first byte carries one extra flag; i++ moves the
			// remaining checks onto the second byte and, with the loop step, skips the four-byte
			// entry.
			if (data[i+1] == 2) {
				if ((data[i+2] & 0x01) != 0) str = str+"4000000 bps ";
				i++;
			}
			if ((data[i+2] & 0x80) != 0) str = str+"1152000 bps ";
			if ((data[i+2] & 0x40) != 0) str = str+"576000 bps ";
			if ((data[i+2] & B115200) != 0) str = str+"115200 bps ";
			if ((data[i+2] & B57600) != 0) str = str+"57600 bps ";
			if ((data[i+2] & B38400) != 0) str = str+"38400 bps ";
			if ((data[i+2] & B19200) != 0) str = str+"19200 bps ";
			if ((data[i+2] & B9600) != 0) str = str+"9600 bps ";
			if ((data[i+2] & B2400) != 0) str = str+"2400 bps ";
			break;
		default:
			str = str+"unknown parameter "+data[i]+" ";
			break;
		}
	}
	return str;
}
}
