/*
 * Checks a user's password against a server by running one NTLM challenge/response exchange over a
 * NetBIOS session on TCP port 139. A constructor opens the socket and makes the NetBIOS session
 * request. negotiateChallenge then sends an SMB negotiate and returns the server's 8-byte
 * challenge. verifyResponse sends a session setup carrying the computed responses and reports
 * whether the server's status is zero. The static validate methods run these steps in that order,
 * and every outgoing message starts with a 4-byte session header whose length is patched in after
 * the whole message is built.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Validates user credentials with an NTLM challenge/response exchange
 * over a NetBIOS session (port 139).
 */
public class NTLMAuthenticate {
    /**
     * The connection opened by a constructor; verifyResponse and release close it and set it to
     * null, so an instance carries out at most one verification.
     */
    private Socket socket;
    /**
     * Taken from sessionCounter only after the session request is accepted; the short cast wraps
     * the counter once it passes 32767.
     */
    private short sessionId = 0;
    
    /**
     * Left null by both constructors, so their session requests are never dumped; if set before
     * negotiateChallenge or verifyResponse, each request is dumped to it and it is handed to the
     * streams.
     */
    PrintStream logStream = null;
    
    /**
     * Filled by negotiateChallenge from the wide, zero-terminated string after the challenge, only
     * when the response's byte count exceeds 8; otherwise it stays null.
     */
    private String remoteName;
    /**
     * Shared by all instances and read and incremented only while holding the class lock.
     */
    private static long sessionCounter = 1; 

    String getRemoteName() { return remoteName; }
    
    // First-level NetBIOS name encoding: the name is padded to 16 characters
    // and every nibble becomes a letter starting at 'A'.
    private byte[] encodeNetbiosName(String name) {
        if( name == null || name.length() == 0 )
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.INVALID_NAME, name));

        // Longer names are cut to 16 characters so the output is always exactly 32 bytes; a null
        // or empty name is rejected before this.
        if( name.length() > 16 )
            name = name.substring(0,16);
        
        String paddedName = name + xorDecode("");

        int offset = 0;
        byte [] encoded = new byte[32];
        for( int i = 0; i < 16; i++ ) {
            // the name fills 16 characters; past the pad, the field is zero
            byte current = i < paddedName.length() ? (byte)paddedName.charAt(i) : 0;
            // The high nibble goes first; characters above 0xFF lose their high bits in the byte
            // cast. Example: 'F' is 0x46, giving 'A'+4 = 'E' then 'A'+6 = 'G'; a zero byte gives
            // "AA".
            int nibble = (current & 0xF0) >> 4;
            nibble = (nibble & 0x0F);
            nibble += 'A';
            encoded[offset++] = (byte)(0xFF&nibble);
    
            nibble = current & 0x0F;
            nibble += 'A';
            encoded[offset++] = (byte)(0xFF&nibble);
        }
        
        return encoded;
    }
    
    /**
     * Writes the 4-byte NetBIOS session header: the message type, a zero flags byte and a zero
     * length that writeLengthHeader fills in once the full message exists. Type 129 is a session
     * request and 0 a session message.
     */
    void writeSessionHeader( NDROutputStream outputStream, int type ) throws IOException {
        outputStream.setPacked( true );

        outputStream.beginRecord( xorDecode("") );

        outputStream.writeByte( type, xorDecode(""), xorDecode(""));
        // flags and length; the length is patched in later by writeLengthHeader
        outputStream.writeByte( 0, xorDecode(""), xorDecode(""));
        outputStream.writeShort( 0, xorDecode(""), xorDecode(""));

        outputStream.endRecord();
    }
    
    /**
     * Stores the number of bytes after the 4-byte session header at offset 2, so it must run on
     * the finished byte array. Example: a 72-byte request gets length 68.
     */
    void writeLengthHeader( byte [] buf ) {
        NDROutputStream.writeShortInOrder( buf, 2, buf.length - 4, false );
    }
    
    /**
     * Writes the 32-byte SMB header: 0xFF, a three-character field, the command, a zero status,
     * flags, zero second flags, 12 zero bytes, then the tree, process, user and multiplex ids.
     * With the session header before it, the body's word count lands at offset 36.
     */
    void writeSmbHeader(NDROutputStream outputStream, int command, int treeId, int processId, int userId, int multiplexId, int flags ) throws IOException {
        outputStream.setPacked( true );
        outputStream.beginRecord( xorDecode("") );

        outputStream.writeByte( 255, xorDecode(""), xorDecode("") );
        outputStream.writeStringBytes( field(xorDecode(""), 3), xorDecode(""));

        outputStream.writeByte( command, xorDecode(""), xorDecode("") );
        outputStream.writeInt( 0L, xorDecode(""), xorDecode(""));
        
        outputStream.writeByte( flags, xorDecode(""), xorDecode(""));
        outputStream.writeShort( 0, xorDecode(""), xorDecode(""));
        outputStream.writeBytes( new byte[12], 0, 12, xorDecode("") );
        outputStream.writeShort( treeId, xorDecode(""), xorDecode("") );
        outputStream.writeShort( processId, xorDecode(""), xorDecode("") );
        outputStream.writeShort( userId, xorDecode(""), xorDecode("") );
        outputStream.writeShort( multiplexId, xorDecode(""), xorDecode("") );

        outputStream.endRecord();
    }
    
    /**
     * Patches a finished SMB message: numChars is the parameter word count at offset 36, and
     * length is the data byte count written right after those words at 37 + 2*numChars. Example:
     * 13 words put the byte count at 63. A zero argument leaves its placeholder untouched.
     */
    void writeEncodedBlob( byte [] buf, int numChars, int length ) {
        if( numChars != 0 )
            buf[36] = (byte)(0xff & numChars);
        if( length != 0 )
            NDROutputStream.writeShortInOrder( buf, 37 + (numChars * 2), length, true );
    }
    
    /**
     * Connects to port 139 and asks for a NetBIOS session, calling the server by
     * calledName(remoteMachine) and naming the local host as caller. Any reply type other than
     * 130, the positive session response, closes the socket and throws IOException.
     */
    public NTLMAuthenticate( String remoteMachine ) throws UnknownHostException, IOException {
        
        socket = new Socket( remoteMachine, 139 );
        
        NDROutputStream outputStream = new NDROutputStream ( true, logStream );
        // NetBIOS session request: called name followed by calling name
        outputStream.beginRecord( xorDecode("") );
        writeSessionHeader( outputStream, 129 );
        byte [] encodedServerName = encodeNetbiosName(calledName(remoteMachine));
        // Each encoded name is a single label: the length byte 32, the 32 encoded bytes, then a
        // zero byte ending the name.
        outputStream.writeByte( 32, xorDecode(""), xorDecode(""));
        outputStream.writeBytes( encodedServerName, 0, encodedServerName.length, xorDecode(""));
        outputStream.writeByte( 0, xorDecode(""), xorDecode(""));
        String clientMachineName = AuthInfo.getLocalHostName();
        byte [] encodedClientName = encodeNetbiosName(clientMachineName);
        outputStream.writeByte( 32, xorDecode(""), xorDecode(""));
        outputStream.writeBytes( encodedClientName, 0, encodedClientName.length, xorDecode("") + clientMachineName + "");
        outputStream.writeByte( 0, xorDecode(""), xorDecode(""));
        outputStream.endRecord();   
        
        // The length can only be patched once the whole request has been serialized.
        byte [] request = outputStream.toByteArray2();
        writeLengthHeader(request);
        if (logStream != null) NDRStream.dump(request, request.length, logStream);

        socket.getOutputStream().write( request );
        
        RpcChannel inputStream = new RpcChannel( true, socket.getInputStream(), logStream );

        inputStream.beginRecord( xorDecode("") );

        inputStream.beginRecord( xorDecode("") );

        // Only the reply's 4-byte session header is read; its type alone decides success.
        int type        = inputStream.readByte( xorDecode(""), xorDecode("") );
        inputStream.readByte( xorDecode(""), xorDecode("") );
        inputStream.readShort( xorDecode(""), xorDecode("") );

        inputStream.endRecord();

        inputStream.endRecord();  
        if( (type&0xFF) != 130 ) {
            socket.close();
            throw new IOException( ErrorMessages.translate(ErrorMessages.NBT_SESSION_REQUEST_FAILED, Integer.toString(type)) );
        }
 
        // class-wide lock guarding the session counter
        synchronized (NTLMAuthenticate.class)
        {
          // Reached only after a positive session response.
          sessionId = (short)(sessionCounter++);
        }
    }

    /**
     * Same session request as the one-argument constructor, except the caller name comes from
     * clientMachineName. It falls back to the local host name when that is null or when
     * Dispatch.traceCount is nonzero, which negotiateChallenge causes when Log.echoEnabled is on.
     */
    public NTLMAuthenticate( String clientMachineName, String serverMachineName ) throws UnknownHostException, IOException {
        
        socket = new Socket( serverMachineName, 139 );
        
        NDROutputStream outputStream = new NDROutputStream ( true, logStream );
        // NetBIOS session request: called name followed by calling name
        outputStream.beginRecord( xorDecode("") );
        writeSessionHeader( outputStream, 129 );
        byte [] encodedServerName = encodeNetbiosName(calledName(serverMachineName));
        outputStream.writeByte( 32, xorDecode(""), xorDecode(""));
        outputStream.writeBytes( encodedServerName, 0, encodedServerName.length, xorDecode("") );
        outputStream.writeByte( 0, xorDecode(""), xorDecode(""));
        if( clientMachineName == null || Dispatch.traceCount != 0 ) clientMachineName = AuthInfo.getLocalHostName();
        byte [] encodedClientName = encodeNetbiosName(clientMachineName);
        outputStream.writeByte( 32, xorDecode(""), xorDecode(""));
        outputStream.writeBytes( encodedClientName, 0, encodedClientName.length, xorDecode("") + clientMachineName + "" );
        outputStream.writeByte( 0, xorDecode(""), xorDecode(""));
        outputStream.endRecord();   
        
        byte [] request = outputStream.toByteArray2();
        writeLengthHeader(request);
        if (logStream != null)
            NDRStream.dump(request, request.length, logStream);

        socket.getOutputStream().write( request );
        
        RpcChannel inputStream = new RpcChannel( true, socket.getInputStream(), logStream );

        inputStream.beginRecord( xorDecode("") );

        inputStream.beginRecord( xorDecode("") );

        int type    = inputStream.readByte( xorDecode(""), xorDecode("") );
        inputStream.readByte( xorDecode(""), xorDecode("") );
        inputStream.readShort( xorDecode(""), xorDecode("") );

        inputStream.endRecord();

        inputStream.endRecord();  
        if( (type&0xFF) != 130 ) {
            socket.close();
            throw new IOException( 
                ErrorMessages.translate(ErrorMessages.NBT_SESSION_REQUEST_FAILED, 
                    Integer.toString(type)) );
        }
 
        // class-wide lock guarding the session counter
        synchronized (NTLMAuthenticate.class)
        {
          sessionId = (short)(sessionCounter++);
        }
  }

    /**
     * bytesToHex indexes this table with values 0 to 15, so it needs at least 16 characters.
     */
    protected static final char [] hexArray = xorDecode("").toCharArray();
    /**
     * Returns two characters per byte, high nibble first, in input order; masking with 0xFF lets
     * negative bytes index correctly. Example: byte -1 becomes 255 and maps to hexArray[15] twice;
     * an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[j*2] = hexArray[v>>>4];
            hexChars[j*2 + 1] = hexArray[v&0x0F];
        }
        return new String(hexChars);
    }    
    
    /**
     * Sends an SMB negotiate (command 114) offering a single 12-character dialect field and
     * returns the 8 challenge bytes from the response. It must follow a successful constructor on
     * the same socket and throws IOException when the session type is not 0, the SMB header does
     * not match, or the byte count is too small or overrun.
     */
    byte[] negotiateChallenge() throws IOException {
        // Snapshot of the shared trace counter; it is written back increased by one only when
        // Log.echoEnabled is on.
        int traceCount = Dispatch.traceCount;
        NDROutputStream outputStream = new NDROutputStream( true, logStream );

        outputStream.beginRecord( xorDecode("") );
        writeSessionHeader( outputStream, 0 );
        writeSmbHeader( outputStream, 114, 0, 0, 0, 1537, 0 );
        outputStream.writeByte(0, xorDecode(""), xorDecode("") );
        // Zero parameter words precede this; the byte count says 12 data bytes follow, and the
        // field below is cut or zero-padded to exactly 12 characters.
        outputStream.writeShort(12, xorDecode(""), xorDecode(""));
        outputStream.writeStringBytes(field(xorDecode(""), 12), xorDecode(""));
        outputStream.endRecord();

        byte [] request = outputStream.toByteArray2();
        writeLengthHeader(request);
        if (logStream != null)
            NDRStream.dump(request, request.length, logStream);
        socket.getOutputStream().write( request );
        socket.getOutputStream().flush();
        RpcChannel inputStream = new RpcChannel( true, socket.getInputStream(), logStream );
        inputStream.beginRecord( xorDecode("") ); 
        inputStream.beginRecord( xorDecode("") );

        int type    = inputStream.readByte( xorDecode(""), xorDecode("") );
        inputStream.readByte( xorDecode(""), xorDecode("") );
        inputStream.readShort( xorDecode(""), xorDecode("") );

        // The outer record stays open until the whole SMB response has been consumed.
        inputStream.endRecord(); // close the session header record

        if( type != 0 )
            throw new IOException( ErrorMessages.translate(ErrorMessages.NEGOTIATE_REQUEST_FAILED, type) );

        inputStream.setPacked( true );

        int protocolByte              = inputStream.readByte( xorDecode(""), xorDecode("") );
        String header               = inputStream.readString( 3, xorDecode("") );

        // -1 is the 0xFF header byte read back as signed; the three characters must equal the same
        // field writeSmbHeader sends.
        if( protocolByte == -1 && header.equals(field(xorDecode(""), 3)) ) {
            // negotiate response fields; only the trailing byte count is used
            inputStream.readByte(xorDecode(""), xorDecode(""));
            inputStream.readUnsignedInt(xorDecode(""), xorDecode(""));
            inputStream.readByte(xorDecode(""), xorDecode(""));
            inputStream.readShort( xorDecode(""), xorDecode("") );
            inputStream.readBytes( new byte[12], xorDecode("") );
            inputStream.readShort(xorDecode(""), xorDecode("") );
            inputStream.readShort(xorDecode(""), xorDecode("") );
            inputStream.readShort(xorDecode(""), xorDecode("") );
            inputStream.readShort(xorDecode(""), xorDecode("") );
            inputStream.readByte(xorDecode(""), xorDecode("") );
            inputStream.readShort(xorDecode(""), xorDecode("") );
            inputStream.readByte(xorDecode(""), xorDecode("") );
            inputStream.readShort(xorDecode(""), xorDecode("") );
            inputStream.readShort(xorDecode(""), xorDecode("") );
            inputStream.readInt(xorDecode(""), xorDecode("") );
            inputStream.readInt(xorDecode(""), xorDecode("") );
            inputStream.readInt(xorDecode(""), xorDecode("") );
            inputStream.readInt(xorDecode(""), xorDecode("") );
            inputStream.readInt(xorDecode(""), xorDecode("") );
            inputStream.readInt(xorDecode(""), xorDecode("") );
            inputStream.readShort(xorDecode(""), xorDecode("") );
            inputStream.readByte(xorDecode(""), xorDecode("") );
            // Read as a signed short, so a count above 32767 comes back negative and fails the
            // check below, like any count too small to hold the 8 challenge bytes.
            short ByteCountLast      = inputStream.readShort(xorDecode(""), xorDecode("") );

            if( ByteCountLast < 8 )
                throw new IOException( ErrorMessages.translate(ErrorMessages.INVALID_RESPONSE_TO_NEGOTIATE_REQUEST, Integer.toString(protocolByte),header) );

            // End of the data area, used to skip whatever follows the challenge and optional name.
            // Example: position 73 and count 30 give 103; after 8 key bytes and a 14-byte name
            // ending at 95, 8 bytes are skipped.
            int marks = inputStream.position() + ByteCountLast;
            byte [] encryptionKey = new byte[8];
            inputStream.readBytes(encryptionKey, xorDecode("") );
            if( ByteCountLast > 8 ) {
                remoteName          = inputStream.readWideTerminated( xorDecode("") );
            }

            // skip the rest of the response
            int remaining = marks - inputStream.position();
            // A name that runs past the byte count leaves a negative remainder and is treated as a
            // malformed response.
            if( remaining < 0 )
                throw new IOException( ErrorMessages.translate(ErrorMessages.INVALID_RESPONSE_TO_NEGOTIATE_REQUEST, Integer.toString(protocolByte),header) );
            byte [] skip = new byte[remaining];
            inputStream.readBytes(skip, xorDecode("") );

            inputStream.endRecord();
            if (Log.echoEnabled) {
                traceCount++;
                Dispatch.traceCount = traceCount;
            }
            return encryptionKey;
        } else {
            throw new IOException( ErrorMessages.translate(ErrorMessages.INVALID_RESPONSE_TO_NEGOTIATE_REQUEST, Integer.toString(protocolByte),header) );
        }
    }
    
    /**
     * Closes the socket once, ignoring close errors; later calls, and calls after verifyResponse,
     * find it null and do nothing.
     */
    synchronized void release() {
        if( socket != null ) {
            try { socket.close(); } catch( IOException ignored ) {}
            socket = null;
        }
    }
    
    /**
     * Sends an SMB session setup (command 115) with the LM and NT responses and returns true only
     * when the reply's 32-bit status is zero. The finally block closes and clears the socket on
     * every path, so this runs once per instance and must follow negotiateChallenge.
     */
    synchronized boolean verifyResponse(String domainName, String userName, byte[] ntResponse, byte[] lmResponse) throws IOException {
        
        try {
            NDROutputStream outputStream = new NDROutputStream( true, logStream );
            outputStream.beginRecord( xorDecode("") );
            writeSessionHeader( outputStream, 0 );
            writeSmbHeader( outputStream, 115, 0, 0, 0, 1537, 16 );

            // 13 parameter words: two bytes, four shorts, an int, two shorts and two ints add up
            // to 26 bytes.
            outputStream.writeByte( 13, xorDecode(""), xorDecode(""));
            outputStream.beginRecord(xorDecode(""));
            outputStream.writeByte( 255, xorDecode(""), xorDecode(""));
            outputStream.writeByte( 0, xorDecode(""), xorDecode(""));
            outputStream.writeShort( 144, xorDecode(""), xorDecode(""));
            outputStream.writeShort( 2920, xorDecode(""), xorDecode(""));
            outputStream.writeShort( 50, xorDecode(""), xorDecode(""));
            outputStream.writeShort( 1, xorDecode(""), xorDecode(""));
            outputStream.writeInt( 0, xorDecode(""), xorDecode(""));
            outputStream.writeShort( ntResponse.length, xorDecode(""), xorDecode(""));
            outputStream.writeShort( lmResponse.length, xorDecode(""), xorDecode(""));
            outputStream.writeInt( 0, xorDecode(""), xorDecode(""));
            outputStream.writeInt( 5, xorDecode(""), xorDecode(""));

            outputStream.endRecord();
            // Placeholder byte count, patched by writeEncodedBlob once the size of the data part
            // is known.
            outputStream.writeShort( 0, xorDecode(""), xorDecode(""));

            // Start of the data part; its distance to the end of the message becomes the byte
            // count.
            int headerEnd = outputStream.position();

            outputStream.beginRecord( xorDecode("") );
            outputStream.writeBytes(lmResponse, 0, lmResponse.length, xorDecode(""));
            outputStream.writeBytes(ntResponse, 0, ntResponse.length, xorDecode(""));
            // SMB's OEM strings: single bytes, each ending in a zero
            outputStream.writeStringBytes(userName + "\0", xorDecode(""));
            // A null domain is sent as a lone zero byte, the same as an empty one.
            if( domainName == null || domainName.length() == 0 ) domainName ="";
            outputStream.writeStringBytes(domainName + "\0", xorDecode(""));
            outputStream.writeStringBytes(xorDecode(""), xorDecode(""));
            outputStream.writeStringBytes(xorDecode(""), xorDecode(""));
            outputStream.endRecord();
            outputStream.endRecord();


            // Example: a 150-byte message whose data starts at 65 gets byte count 85 at offset 63
            // and session length 146 at offset 2.
            byte [] response = outputStream.toByteArray2();
            // patch in the word count and the byte count of the data part
            writeEncodedBlob(response, 13, response.length - headerEnd);
            writeLengthHeader(response);
            if (logStream != null)
                NDRStream.dump(response, response.length, logStream);
            socket.getOutputStream().write(response);
            socket.getOutputStream().flush();
           
            RpcChannel inputStream = new RpcChannel( true, socket.getInputStream(), logStream );

            inputStream.beginRecord( xorDecode("") );

            inputStream.beginRecord( xorDecode("") );

            inputStream.readByte( xorDecode(""), xorDecode("") );
            inputStream.readByte( xorDecode(""), xorDecode("") );
            inputStream.readShort( xorDecode(""), xorDecode("") );
            // Unlike in negotiateChallenge, the reply's session message type is not checked here.
            inputStream.endRecord();  // close the session header record

            int protocolByte             = inputStream.readByte(xorDecode(""), xorDecode("") );
            String header               = inputStream.readString( 3, xorDecode("") );

            // A mismatch throws, and the finally block still closes the socket.
            if( protocolByte != -1 || !header.equals(field(xorDecode(""), 3)) )
                throw new java.io.IOException( ErrorMessages.translate(ErrorMessages.INVALID_RESPONSE_TO_NEGOTIATE_REQUEST, Integer.toString(protocolByte),header) );

            // only the status code of the response is checked
            inputStream.readByte( xorDecode(""), xorDecode("") );
            // Any nonzero status makes the method return false rather than throw.
            long status = inputStream.readUnsignedInt( xorDecode(""), xorDecode("") );
            return status == 0;
        } finally {
            socket.close();
            socket = null;
        }
    }
    
    /**
     * Runs the whole exchange: session, negotiate, response computation from domain, user and
     * password, then session setup. It returns normally on success, throws SecurityException when
     * the server rejects the credentials, and throws RuntimeException when AuthBase.create yields
     * no PureAuth.
     */
    public static void validate( String serverMachine, String domain, String userName, String passWord ) throws IOException {
        
        NTLMAuthenticate auth = new NTLMAuthenticate( serverMachine );
        byte [] challenge;
        try {
            challenge = auth.negotiateChallenge();    
        } catch( IOException e ) {
            // Released here and below only on paths that never reach verifyResponse, which closes
            // the socket itself.
            auth.release();
            throw e;
        }
            
        AuthBase base = AuthBase.create( new AuthInfo( domain, userName, passWord ) );
        if( base instanceof PureAuth ) {
            PureAuth pure = (PureAuth)base;
       
            byte[] ntResponse = pure.ntResponseForChallenge(challenge);
            byte[] lmResponse = pure.lmResponseForChallenge(challenge);
       
            if( !auth.verifyResponse(domain, userName, ntResponse, lmResponse) )
                throw new SecurityException( ErrorMessages.DOMAIN_USER_PASSWORD_INCORRECT );
        } else {
            auth.release();
            throw new RuntimeException( ErrorMessages.UNABLE_TO_ESTABLISH_PURE_AUTH );
        }   
    }        

    /**
     * Same steps as the four-argument validate, but the session request names clientMachine as
     * caller, subject to the fallback in the two-name constructor.
     */
    public static void validate( String clientMachine, String serverMachine, String domain, String userName, String passWord ) throws IOException {
        
        NTLMAuthenticate auth = new NTLMAuthenticate( clientMachine, serverMachine );
        byte [] challenge;
        try {
            challenge = auth.negotiateChallenge();    
        } catch( IOException e ) {
            auth.release();
            throw e;
        }
            
        AuthBase base = AuthBase.create( new AuthInfo( domain, userName, passWord ) );
        if( base instanceof PureAuth ) {
            PureAuth pure = (PureAuth)base;
       
            byte[] ntResponse = pure.ntResponseForChallenge(challenge);
            byte[] lmResponse = pure.lmResponseForChallenge(challenge);
       
            if( !auth.verifyResponse(domain, userName, ntResponse, lmResponse) )
                throw new SecurityException( ErrorMessages.DOMAIN_USER_PASSWORD_INCORRECT );
        } else {
            auth.release();
            throw new RuntimeException( ErrorMessages.UNABLE_TO_ESTABLISH_PURE_AUTH );
        }   
    }      
    
    // a fixed-width field of the message: the text, cut or filled with zeros to width
    private static String field( String text, int width ) {
        StringBuffer buffer = new StringBuffer( text );
        // setLength pads with zero characters or truncates; for example a two-character text at
        // width 3 gains one zero character, and a five-character text at width 3 loses its last
        // two.
        buffer.setLength( width );
        return buffer.toString();
    }

    // the NetBIOS name a session is called with; the machine's own when none is set
    private static String calledName( String remoteMachine ) {
        // A non-empty result here replaces the machine name for every session; only an empty one
        // falls back to remoteMachine.
        String name = xorDecode("");
        return name.length() == 0 ? remoteMachine : name;
    }

    /**
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError with the same
     * message so callers need not handle a checked exception.
     */
    static Class classForName( String name )
    {
        try {
            return Class.forName( name );
        } catch( java.lang.ClassNotFoundException e ) {
            throw new java.lang.NoClassDefFoundError( e.getMessage() );
        }
    }
    
    static Class cachedClass = null;

    /**
     * XORs each character with a key that repeats every five positions; the output has the input's
     * length, and applying it twice returns the input.
     */
    private static String xorDecode( String s )
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for( int i = 0; i < length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
