package com.obvito.WebEye;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All exchanges go through the shared inStream/outStream pair. Every public method is synchronized
 * so one request and its reply are never interleaved with another. Each getter also stores its
 * result in a field (sysinfo, timeinfo, netinfo, netconf, securityInfo).
 */
public class JWespWebEyeConfigControl extends Thread{

    /**
     * Every call follows the same order: flushInStream, write a 12-byte header (plus body) and
     * flush, read the reply header, then check errorCode before reading any body. On failure it
     * returns null, with lastErrorCode -3 for a stream or header failure, or the device's error
     * code otherwise.
     */
    public synchronized SystemInfo getSystemInfo () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    // The last argument is the body length after the 12-byte header. Requests without a body
	    // pass 0.
	    encodeHeader (enc, 0, (short) 6, 0);
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    // -3 marks a local read/write failure. Positive or other codes come from the device in
	    // header.errorCode.
	    if (readWesp10Header(header) == false) {
		lastErrorCode = -3;
		return null;
	    }

	    if (header.errorCode != 0) {
		lastErrorCode = header.errorCode;
		return null;
	    }

	    sysinfo = new SystemInfo();
	    // Response body order: 8-byte magic number, then fixed-width fields 24 + 24 + 16 + 16 + 24
	    // bytes, a 4-byte ip, 48 + 48 bytes, and a 6-byte mac. Reads must follow this order
	    // exactly.
	    sysinfo.magicNumber = inStream.readLong	();

	    byte name[] = new byte[24];
	    inStream.read(name, 0, 24);
	    // The string ends at the length getStringLength reports within the 24-byte field, so
	    // trailing padding is not kept.
	    sysinfo.modelName = new String (name, 0, getStringLength (name, 24));
	    modelName = new String (name, 0, getStringLength (name, 24));

	    byte userdefName[] = new byte[24];
	    inStream.read(userdefName, 0, 24);
	    sysinfo.userDefinedName = new String (userdefName, 0, getStringLength (userdefName, 24));

	    byte hwver[] = new byte[16];
	    inStream.read(hwver, 0, 16);
	    sysinfo.hwVersion = new String (hwver, 0, getStringLength (hwver, 16));

	    byte swver[] = new byte[16];
	    inStream.read(swver, 0, 16);
	    sysinfo.swVersion = new String (swver, 0, getStringLength (swver, 16));

	    byte serial[] = new byte[24];
	    inStream.read(serial, 0, 24);
	    sysinfo.serial = new String (serial, 0, getStringLength (serial, 24));

	    sysinfo.ip = inStream.readInt();

	    byte desc[] = new byte[48];
	    inStream.read(desc, 0, 48);
	    sysinfo.description = new String (desc, 0, getStringLength (desc, 48));

	    byte location[] = new byte[48];
	    inStream.read(location, 0, 48);
	    sysinfo.location = new String (location, 0, getStringLength (location, 48));

	    sysinfo.mac = new byte[6];
	    inStream.read(sysinfo.mac, 0, 6);
	}
	catch (IOException e) {
	    lastErrorCode = -3;
	    return null;
	}

	return sysinfo;
    }

    public synchronized boolean setSystemInfo (SystemInfo info) {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();

	try {
	    // 12-byte header plus a 120-byte body: description at offset 12 (48 bytes), location at 60
	    // (48 bytes), userDefinedName at 108 (24 bytes). Bytes not covered by a string stay zero,
	    // so each field is zero-padded.
	    byte enc[] = new byte[6 + 6 + 48 * 2 + 24];
	    encodeHeader( enc, 0, (short) 7 , 120 );
		
	    // description을 채운다.
	    byte bytes[] = info.description.getBytes();
	    // A string whose encoded bytes are longer than its slot spills into the next field, or
	    // past the buffer for userDefinedName, which throws ArrayIndexOutOfBoundsException rather
	    // than IOException.
	    System.arraycopy(bytes, 0, enc, 12, bytes.length);

	    // location을 채운다.
	    bytes = info.location.getBytes();
	    System.arraycopy(bytes, 0, enc, 12 + 48, bytes.length);

	    // userDefinedName을 채운다.
	    bytes = info.userDefinedName.getBytes();
	    System.arraycopy(bytes, 0, enc, 12 + 48 + 48, bytes.length);

	    outStream.write(enc, 0, enc.length);
	    outStream.flush();
	    	
	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	}
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    public synchronized DstInfo getDstParm () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	DstInfo ret = new DstInfo();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 10 , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();
	    	
	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }

	    // dst parm의 갯수를 가져온다.
	    int parmCount = inStream.readInt();
	    // A negative count is treated as a transport error. A very large count still drives the
	    // loop below until the stream runs out.
	    if (parmCount < 0) {
		lastErrorCode = (-3);
		return null;
	    }

	    List<DstParm> parms = new ArrayList<DstParm>();
	    for (int i = 0 ; i < parmCount ; i++) {
		byte dstName[] = new byte[64];
		int readLeft = dstName.length;
		// read may return fewer bytes than asked, so keep reading until the 64-byte name is
		// filled. The loop stops early at end of stream, and the rest of the name stays zero.
		while (readLeft != 0) {
		    int actualRead = inStream.read(dstName, 0, readLeft);
		    if (actualRead <= 0) break;
		    readLeft -= actualRead;
		}

		DstParm parm = new DstParm();
		parm.dstName = new String (dstName, 0, getStringLength (dstName, 64));

		// Thirteen single bytes and a short follow each name, so every record is 64 + 13 + 2 = 79
		// bytes.
		parm.smon = inStream.readByte();
		parm.smday = inStream.readByte();
		parm.sweek = inStream.readByte();
		parm.swday = inStream.readByte();
		parm.shour = inStream.readByte();
		parm.smin = inStream.readByte();
		parm.emon = inStream.readByte();
		parm.esmday = inStream.readByte();
		parm.eweek = inStream.readByte();
		parm.eday = inStream.readByte();
		parm.ehour = inStream.readByte();
		parm.emin = inStream.readByte();
		parm.gmt = inStream.readByte();
		parm.shift = inStream.readShort();
		parms.add(parm);
	    }
	    ret.dstParm = parms.toArray(new DstParm[parms.size()]);

	    ret.tzCount = inStream.readInt();

	    // readByte throws EOFException (an IOException) on a short stream, which lands in the
	    // catch below as -3.
	    ret.dstTable = new byte[80];
	    for (int i = 0 ; i < ret.dstTable.length ; i++) {
		ret.dstTable[i] = inStream.readByte();
	    }
	    return ret;
	} 
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}
    }

    public synchronized TimeInfo getTimeInfo () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 8 , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }

	    timeinfo = new TimeInfo();
	    // The device sends seconds; multiplying by 1000L keeps the result a long. In int
	    // arithmetic 1,700,000,000 s * 1000 would overflow.
	    timeinfo.time = inStream.readInt () * 1000L;
	    timeinfo.timeIndex = inStream.readShort();
	    timeinfo.timeZone = inStream.readShort();
	    timeinfo.isDstEnable = inStream.readByte() != 0;
	    timeinfo.isDstNow = inStream.readByte() != 0;
	    timeinfo.byNTPMode = inStream.readByte();
	    timeinfo.byNTPIPUse = inStream.readByte();
	    timeinfo.nNTPLocalIP = inStream.readInt();
	    timeinfo.nNTPInterval = inStream.readInt();

	    timeinfo.dstInfo = new DstInfo();
	    // A second request/response exchange. The lock is already held by this thread, and Java
	    // monitors are reentrant. If it fails, lastErrorCode is the one getDstParm set.
	    timeinfo.dstInfo = getDstParm();
	    if (timeinfo.dstInfo == null) return null;
	} 
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}

	return timeinfo;
    }

    public synchronized boolean setTimeInfo (TimeInfo info) {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();

	try {
	    byte enc[] = new byte[12];
	    // The body is 4 + 2 + 2 + 1 + 1 + 1 + 1 + 4 + 4 = 20 bytes, one term per write below, in
	    // the same order.
	    encodeHeader( enc, 0, (short) 9 , 4+2+2+1+1+1+1+4+4 );
	    outStream.write(enc, 0, enc.length);

	    // Converted back to whole seconds. Milliseconds are dropped, and the value must fit an
	    // int, so it only reaches about 2,147,483,647 s.
	    outStream.writeInt(  (int)(info.time / 1000) );
	    outStream.writeShort(  info.timeIndex  );
	    outStream.writeShort(  info.timeZone );
	    outStream.writeByte(  info.isDstEnable?1:0 );
	    outStream.writeByte(  0 ); // isDstNow 사용 안한다.

	    outStream.writeByte(  info.byNTPMode );
	    outStream.writeByte(  info.byNTPIPUse );
	    outStream.writeInt(    info.nNTPLocalIP  );
	    outStream.writeInt(   (int)info.nNTPInterval  );

	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	} 
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    public synchronized NetworkInfo  getNetworkInfo () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 11   , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }

	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }	

	    // One 64-byte buffer is reused for every string field. Each conversion is given only the
	    // count just read, so bytes left from an earlier, longer field are not meant to be part of
	    // the value.
	    byte bytes[] = new byte[64];
	    netinfo = new NetworkInfo();

	    netinfo.interfaceType = inStream.readByte();
	    netinfo.isDHCPEnable = (inStream.readByte() != 0);
	    // Two padding bytes after the flag bytes keep the following ints aligned.
	    inStream.read(bytes, 0, 2);

	    netinfo.ip = inStream.readInt();
	    netinfo.netmask = inStream.readInt();
	    netinfo.broadcast = inStream.readInt();
	    netinfo.gateway = inStream.readInt();
	    netinfo.dns1 = inStream.readInt();
	    netinfo.dns2 = inStream.readInt();
	    netinfo.dns3 = inStream.readInt();

	    inStream.read(bytes, 0, 24); // domain name
	    netinfo.domainName = new String (bytes, 0, getStringLength (bytes, 24));

	    netinfo.wrsRegistrationInterval = inStream.readShort();
	    netinfo.isWrsPublic = inStream.readByte() != 0;
	    netinfo.wrsStatus = inStream.readByte();

	    inStream.read(bytes, 0, 24); // group name
	    netinfo.wrsGroupName = new String (bytes, 0, getStringLength (bytes, 24));

	    inStream.read(bytes, 0, 64); // wrs server
	    netinfo.wrsServer = new String (bytes, 0, getStringLength (bytes, 64));

	    inStream.read(bytes, 0, 16); // wrs token
	    netinfo.wrsToken = new String (bytes, 0, getStringLength (bytes, 16));

	    inStream.read(bytes, 0, 24); // networkId
	    netinfo.networkId = new String (bytes, 0, getStringLength (bytes, 24));

	    inStream.read(bytes, 0, 16); // networkPassword
	    netinfo.networkPassword = new String (bytes, 0, getStringLength (bytes, 16));

	    inStream.read(bytes, 0, 24); // xDSLAssignedIP
	    netinfo.xDSLAssignedIP = new String (bytes, 0, getStringLength (bytes, 24));

	    netinfo.xDSLStatus = inStream.readByte();

	    inStream.readByte(); // not used
	    inStream.readByte(); // not used
	    inStream.readByte(); // not used

	    inStream.read(bytes, 0, 32); // phone number
	    netinfo.PSTNPhoneNumber = new String (bytes, 0, getStringLength (bytes, 32));

	    netinfo.PSTNTimeout = inStream.readInt();
	    netinfo.PSTNISP = inStream.readByte();
	    netinfo.PSTNScriptUse = inStream.readByte();

	    // Padding after the two PSTN bytes, matching the two zero bytes written by setNetworkInfo.
	    inStream.read(bytes, 0, 2);

	    netinfo.PSTNScriptItem = new byte[10];
	    for (int i = 0 ; i < 10 ; i++)
		netinfo.PSTNScriptItem[i] = inStream.readByte();

	    // Padding after the ten script items.
	    inStream.read(bytes, 0, 2);

	    netinfo.PSTNScriptParm = new String [10];
	    for (int i = 0 ; i < 10 ; i++) {
		inStream.read(bytes, 0, 40);
		netinfo.PSTNScriptParm[i] = new String (bytes, 0, getStringLength (bytes, 40));
	    }
	} catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}

	return netinfo;
    }

    public synchronized boolean setNetworkInfo (NetworkInfo info) {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();

	try {
	    byte enc[] = new byte[12];
	    // The body size 684 is the sum of every field written below: 4 (type, DHCP flag, 2 pad) +
	    // 28 (seven addresses) + 24 + 4 + 24 + 64 + 16 + 24 + 16 + 24 + 4 (status and 3 pad) + 32
	    // + 4 + 2 + 2 + 10 + 2 + 400 (ten 40-byte parameters). Adding or resizing a field means
	    // changing this number too.
	    encodeHeader( enc, 0, (short) 12 , 684 );
	    outStream.write(enc, 0, enc.length);

	    outStream.writeByte(  netinfo.interfaceType );
	    outStream.writeByte(  netinfo.isDHCPEnable?1:0 );
	    outStream.writeShort( 0 ); // 사용안함.

	    outStream.writeInt( netinfo.ip );
	    outStream.writeInt( netinfo.netmask );
	    outStream.writeInt( netinfo.broadcast );
	    outStream.writeInt( netinfo.gateway );
	    outStream.writeInt( netinfo.dns1 );
	    outStream.writeInt( netinfo.dns2 );
	    outStream.writeInt( netinfo.dns3 );

	    byte bytes[] = new byte[24];
	    byte buf[] = netinfo.domainName.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 24); // domain name

	    outStream.writeShort( netinfo.wrsRegistrationInterval );
	    outStream.writeByte( netinfo.isWrsPublic?1:0 );
	    outStream.writeByte( netinfo.wrsStatus );

	    bytes = new byte [24];
	    buf = netinfo.wrsGroupName.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 24); // group name

	    bytes = new byte [64];
	    buf = netinfo.wrsServer.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 64); // wrsServer 

	    bytes = new byte [16];
	    buf = netinfo.wrsToken.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 16); // wrsToken   

	    bytes = new byte [24];
	    buf = netinfo.networkId.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 24); // networkId  

	    bytes = new byte [16];
	    buf = netinfo.networkPassword.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 16); // networkPassword   

	    bytes = new byte [24];
	    buf = netinfo.xDSLAssignedIP.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 24); // xDSLAssignedIP 

	    outStream.writeByte(netinfo.xDSLStatus );
	    outStream.writeByte( 0 ); // 사용 안함
	    outStream.writeByte( 0 ); // 사용 안함
	    outStream.writeByte( 0 ); // 사용 안함

	    bytes = new byte [32];
	    buf = netinfo.PSTNPhoneNumber.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 32); // PSTNPhoneNumber  

	    outStream.writeInt( netinfo.PSTNTimeout);
	    outStream.writeByte(  netinfo.PSTNISP);
	    outStream.writeByte( netinfo.PSTNScriptUse);
	    outStream.writeByte( 0 ); // align 
	    outStream.writeByte( 0 ); // align
	    for (int i = 0 ; i < 10 ; i++)
		outStream.writeByte( netinfo.PSTNScriptItem[i] );
	    outStream.writeByte( 0 ); // align
	    outStream.writeByte( 0 ); // align

	    for (int i = 0; i < 10 ; i++) {
		bytes = new byte [40];
		buf = netinfo.PSTNScriptParm[i].getBytes();
		System.arraycopy(buf, 0, bytes, 0, buf.length);
		outStream.write(bytes, 0, 40); // PSTNScriptParm      
	    }

	    outStream.flush();


	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	}
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    public synchronized NetworkConfiguration getNetworkConfiuration () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 13    , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }

	    if (header.errorCode != 0  ) {
		return null;
	    }	

	    netconf = new NetworkConfiguration();
	    netconf.portSocketServer = inStream.readShort();
	    inStream.readShort(); // align
	    netconf.keepAlive = inStream.readInt();
	} catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}

	return netconf;
    }

    public synchronized boolean setNetworkConfiguration (NetworkConfiguration info) {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();

	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 14  , 2+2+4 );
	    outStream.write(enc, 0, enc.length);

	    outStream.writeShort(netconf.portSocketServer);
	    outStream.writeShort(0); // align
	    outStream.writeInt(netconf.keepAlive);

	    outStream.flush();


	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	}
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    public synchronized SecurityInfo getSecurityInfo () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 15  , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }

	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }	

	    securityInfo = new SecurityInfo();
	    byte encryptKey[] = new byte[12];
	    inStream.read(encryptKey, 0, 12);
	    securityInfo.encryptKey = new String( encryptKey, 0, getStringLength( encryptKey, 12) );
	    securityInfo.isEncryptEnable = inStream.readByte() != 0;
	    securityInfo.securityLevel = inStream.readByte();
	    inStream.readByte(); // align

	    // Bit 7 carries the filter-enable flag and bit 0 the allow mode. The other bits are
	    // ignored.
	    byte r = inStream.readByte();
	    securityInfo.isFilterEnable = (r & 0x80) != 0;
	    securityInfo.isAllowMode = (r & 1) != 0;

	    // The device always sends exactly ten filter entries of three ints each. isEnable is any
	    // non-zero int.
	    securityInfo.filter = new IPFilter[10];
	    for (int i = 0 ; i < securityInfo.filter.length ; i++)
	    {
		securityInfo.filter[i] = new IPFilter();
		securityInfo.filter[i].isEnable = inStream.readInt() != 0;
		securityInfo.filter[i].from = inStream.readInt();
		securityInfo.filter[i].to = inStream.readInt();
	    }
	} catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}

	return securityInfo;
    }

    public synchronized boolean setSecurityInfo (SecurityInfo info) {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();

	try {
	    byte enc[] = new byte[12];
	    // The body is 12 (key) + 4 single bytes + ten 12-byte filter entries = 136 bytes. The loop
	    // below writes info.filter.length entries, so the filter array must hold exactly 10 for
	    // the size to match.
	    encodeHeader( enc, 0, (short) 16   , 12+1+1+1+1+ (4+4+4)*10 );
	    outStream.write(enc, 0, enc.length);

	    byte encryptKey[] = new byte[12];
	    byte[] buf = info.encryptKey.getBytes();
	    System.arraycopy( buf, 0, encryptKey, 0, buf.length);
	    outStream.write(encryptKey, 0, 12);
	    outStream.writeByte( info.isEncryptEnable?1:0 );
	    outStream.writeByte( info.securityLevel );
	    outStream.writeByte( 0 );

	    // bit 7: filter enabled, bit 0: allow mode
	    byte r = 0;
	    if (securityInfo.isFilterEnable) r |= 0x80;
	    if (securityInfo.isAllowMode) r |= 1;
	    outStream.writeByte( r );

	    for (int i = 0 ; i < info.filter.length ; i++) {
		outStream.writeInt( info.filter[i].isEnable?1:0 );
		outStream.writeInt( info.filter[i].from );
		outStream.writeInt( info.filter[i].to );
	    }

	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	}
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    /**
     * Holds the code from the most recent failed call. Successful calls never reset it.
     */
    public int lastErrorCode;
    public String modelName;

    SystemInfo sysinfo = null;
    TimeInfo timeinfo = null;
    NetworkInfo netinfo = null;
    NetworkConfiguration netconf = null;
    SecurityInfo securityInfo = null;

    DataInputStream inStream;
    DataOutputStream outStream;

    /**
     * Filled by readWesp10Header. Only errorCode is examined by the methods in this class.
     */
    class JWESP10Header {
	byte version;
	byte categoryId;
	short commandId;
	int bodySize;
	int errorCode;
	byte	transmitType;
    }

    /**
     * Non-static inner classes, so creating one requires an enclosing JWespWebEyeConfigControl
     * instance.
     */
    public class SystemInfo {
	public long magicNumber;
	public String modelName; 	// 24 byte
	public String userDefinedName; // 24 byte
	public String hwVersion;	// 16 byte
	public String swVersion;	// 16 byte
	public String serial; 		// 24 byte
	public int ip;
	public String description;	// 48 byte
	public String location;	// 48 byte
	public byte [] mac;		// 6 byte
    }

    public class TimeInfo {
	public long time;
	public short timeIndex;
	public short timeZone;
	public boolean isDstEnable;
	public boolean isDstNow;
	public byte byNTPMode;
	public byte byNTPIPUse;
	public int nNTPLocalIP;
	public int nNTPInterval;

	public DstInfo dstInfo;
    }

    public class DstInfo {	
	public DstParm [] dstParm;
	public int tzCount;
	public byte[] dstTable;
    }

    public class DstParm {	
	public String dstName; // 64 char
	public byte smon;
	public byte smday;
	public byte sweek;
	public byte swday;
	public byte shour;
	public byte smin;
	public byte emon;
	public byte esmday;
	public byte eweek;
	public byte eday;
	public byte ehour;
	public byte emin;
	public byte gmt;
	public short shift;		
    }

    public class NetworkInfo{
	public byte interfaceType;
	public boolean isDHCPEnable;
	public int ip;
	public int netmask;
	public int broadcast;
	public int gateway;
	public int dns1, dns2, dns3;
	public String domainName;
	public short wrsRegistrationInterval;
	public boolean isWrsPublic;
	public byte wrsStatus;
	public String wrsGroupName;
	public String wrsServer;
	public String wrsToken;
	public String networkId;
	public String networkPassword;
	public String xDSLAssignedIP;
	public byte xDSLStatus;
	public String PSTNPhoneNumber;
	public int PSTNTimeout;
	public byte PSTNISP;
	public byte PSTNScriptUse;
	public byte[] PSTNScriptItem;
	public String[]  PSTNScriptParm;
    }

    public class NetworkConfiguration {
	public short portSocketServer;
	public int keepAlive;
    }


    public class SecurityInfo {
	/**
	 * The wire field is 12 bytes, and shorter keys are zero-padded when sent.
	 */
	public String encryptKey; // 12 바이트
	public boolean isEncryptEnable;
	public byte securityLevel;
	public boolean isFilterEnable;
	public boolean isAllowMode;
	public IPFilter[] filter;
    }

    public class IPFilter  {
	public boolean isEnable;
	public int from;
	public int to;
    }
}
