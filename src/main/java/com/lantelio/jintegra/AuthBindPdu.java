/*
 * Builds and parses a PDU that answers a bind: a common header, fragment sizes, association group,
 * a secondary address, a list of presentation-context results and, when auth data was requested, a
 * trailer holding an NTLM challenge message. The outgoing constructor copies sizes, call id, flags
 * and context count from an RpcBindPdu, and writeTo emits the body and measures the auth trailer
 * into authLength. The reading constructor requires exactly one result, and requires it to be
 * accepted, before handing any auth verifier to an AuthBase. Subclasses change the packet type and
 * section label by overriding getHeaderType and getPacketType.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class AuthBindPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    String authToken;
    int maxXmitFrag;
    int maxRecvFrag;
    byte[] authBlob;
    int authLength;
    NTLMAuthenticate ntlmAuth;
    String principal;
    long associationGroup;
    private int transferSyntaxVersion;
    /**
     * Defaults to 1; the outgoing constructor replaces it with the bind's context count.
     */
    private int contextCount = 1;
    /**
     * The value authLength takes when the bind carried auth data. It is also the base of the
     * offsets written into the NTLM challenge.
     */
    private static final int DEFAULT_AUTH_LENGTH = 40;

    long callId;
    long negotiateFlags;
    long authContextId;
    private Uuid transferSyntax;
    boolean authenticated;
    /**
     * Read once when the class loads and shared by every instance. When it is null, no
     * NTLMAuthenticate is built and the challenge falls back to random bytes.
     */
    private static String credential = SettingsReader.getAuthCredentials();
    /**
     * Shared generator for the 8-byte fallback challenge in writeTo.
     */
    static Random random = new SecureRandom();

    final int getAuthLength() {
        return (this.authLength);
    }

    boolean isAuthenticated() {
        return (this.authenticated);
    }

    long getAssociationGroup() {
        return (this.associationGroup);
    }

    long getAuthContextId() {
        return (this.authContextId);
    }

    int getMaxXmitFrag() {
        return (this.maxXmitFrag);
    }

    /**
     * Serves as the section label on both the write path and the read path, so an override changes
     * both.
     */
    String getPacketType() {
        return (decodeXor(""));
    }

    /**
     * authLength stays 0 unless the bind carried an auth length. writeTo emits the auth trailer
     * only when authLength is nonzero.
     */
    AuthBindPdu(RpcBindPdu pdu, long associationGroup, String principal) {

        this.authenticated = false;
        this.transferSyntax = pdu.getInterfaceUuid();
        this.transferSyntaxVersion = pdu.getInterfaceVersion();
        this.maxXmitFrag = pdu.getMaxXmitFrag();
        this.maxRecvFrag = pdu.getMaxRecvFrag();
        this.callId = pdu.getCallId();
        this.associationGroup = associationGroup;
        this.principal = principal;
        this.authContextId = pdu.getAuthContextId();
        this.negotiateFlags = pdu.getFlags();
        this.contextCount = pdu.contextCount;

        if (pdu.getAuthLength() != 0)
            this.authLength = DEFAULT_AUTH_LENGTH;
    }

    /**
     * AuthBindResponsePdu overrides this, so the header written by writeTo takes its packet type
     * from the runtime class.
     */
    int getHeaderType() {

        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        return hdrObj.getValue(4);
    }

    /**
     * Each writeString below is closed by a later endSection in nested order, and the pairs must
     * stay balanced when fields are added. After the call, authLength holds the measured trailer
     * size and authBlob holds eight zero bytes.
     */
    void writeTo(NDROutputStream writer) throws IOException {

        writer.writeString(getPacketType());
        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // This header carries zero frag and auth lengths, because authLength is only measured at
        // the end of this method. PduHeader.writeLengths can patch lengths into encoded header
        // bytes.
        new PduHeader(getHeaderType(), hdrObj.getValue(26), this.callId).writeTo(writer);

        writer.writeShortAligned(this.maxXmitFrag, decodeXor(""), decodeXor(""));
        writer.writeShortAligned(this.maxRecvFrag, decodeXor(""), decodeXor(""));
        writer.writeLongTagged(this.associationGroup, decodeXor(""), decodeXor(""));
        writer.writeString(decodeXor(""));

        // The secondary address is written as its length and then its bytes, so principal must be
        // non-null.
        writer.writeShortAligned(this.principal.length(), decodeXor(""), decodeXor(""));
        writer.writeStringBytes(this.principal, decodeXor(""));
        writer.endSection();

        writer.writeFlag(true);

        writer.writePadding(4);

        writer.writeString(decodeXor(""));

        // The result count comes first, then a zero byte and a zero short, then one entry per
        // context.
        writer.writeByteAligned(this.contextCount, decodeXor(""), decodeXor(""));
        writer.writeByteAligned(0, decodeXor(""), decodeXor(""));
        writer.writeShortAligned(0, decodeXor(""), decodeXor(""));
        // one result for each presentation context of the bind
        for (int i = 0; i < this.contextCount; i++) {
        writer.writeString(decodeXor(""));

        // Result and reason are both 0. The reading constructor treats result 0 as acceptance, so
        // every context is reported as accepted with the same transfer syntax.
        writer.writeShortAligned(0, decodeXor(""), decodeXor(""));
        writer.writeShortAligned(0, decodeXor(""), decodeXor(""));
        writer.writeString(decodeXor(""));
        writer.writeUuid(this.transferSyntax, decodeXor(""));
        writer.writeLongTagged(this.transferSyntaxVersion, decodeXor(""), decodeXor(""));
        writer.endSection();

        writer.endSection();
        }
        writer.endSection();

        // Bit 0x4 of the bind's flags selects the NTLM layout below. For example, flags 0x5 gives
        // true and 0x1 gives false.
        boolean ntlm = ((this.negotiateFlags & 0x4L) != 0L);

        if (this.authLength != 0) {
            try {
                // authToken starts empty, so the target-name lengths below are 0 when no
                // credential is set or setup fails.
                this.authToken = "";

                if (credential != null) {
                    this.ntlmAuth = new NTLMAuthenticate(credential);
                    this.authBlob = this.ntlmAuth.negotiateChallenge();
                    this.authToken = this.ntlmAuth.getRemoteName();
                }
            } catch (Exception e) {
                Log.logInfo(ErrorMessages.translate(ErrorMessages.INITIALIZING_AUTH_EXCEPTION, e));
            }
            String descriptor = decodeXor(new String());
            writer.writeString(descriptor);
            writer.writeByteAligned(10, descriptor, descriptor);
            writer.writeByteAligned(2, descriptor, descriptor);
            writer.writeByteAligned(0, descriptor, descriptor);
            writer.writeByteAligned(0, descriptor, descriptor);
            writer.writeLongTagged(this.authContextId, descriptor, descriptor);

            // The span that sets authLength starts here, so the five fields written just above are
            // not counted.
            int startPos = writer.position();
            // the 8-byte signature field: the text, filled with zeros
            StringBuffer signature = new StringBuffer(decodeXor(new String()));
            signature.setLength(8);
            writer.writeStringBytes(signature.toString(), descriptor);
            writer.writeLongTagged(2L, descriptor, descriptor);

            if (ntlm) {
                int tokLen = this.authToken.length();
                // Target name length and maximum length, both taken from the token.
                writer.writeShortAligned(tokLen, descriptor, descriptor);
                writer.writeShortAligned(tokLen, descriptor, descriptor);

                // The offset written is 40 + 8 = 48.
                int ntlmDefault = DEFAULT_AUTH_LENGTH + 8;

                writer.writeLongTagged(ntlmDefault, descriptor, descriptor);

                // Sets bit 0x10000 and clears bit 0. For example, flags 0x5 become 0x10005 and
                // then 0x10004.
                long withTargetType = this.negotiateFlags | 0x10000L;
                long challengeFlags = withTargetType & 0xFFFFFFFFFFFFFFFEL;

                writer.writeLongTagged(challengeFlags, descriptor, descriptor);
            }

            // while the dispatch control flag is set, the plain fields follow the NTLM ones as well
            if (!ntlm || Dispatch.controlFlag != 0) {
                // Zero lengths, offset 40 and the unchanged negotiate flags.
                writer.writeShortAligned(0, descriptor, descriptor);
                writer.writeShortAligned(0, descriptor, descriptor);
                writer.writeLongTagged(DEFAULT_AUTH_LENGTH, descriptor, descriptor);
                writer.writeLongTagged(this.negotiateFlags, descriptor, descriptor);
            }

            // Without a challenge from NTLMAuthenticate, 8 fresh random bytes are used. A non-null
            // blob must hold at least 8 bytes.
            if (this.authBlob == null) {
                this.authBlob = new byte[8];
                random.nextBytes(this.authBlob);
            }

            writer.writeBytes(this.authBlob, 0, 8, decodeXor(new String()));

            // A new zero array supplies the second 8-byte field, so after this the field no longer
            // holds the challenge.
            this.authBlob = new byte[8];
            writer.writeBytes(this.authBlob, 0, 8, decodeXor(new String()));

            if (ntlm) {
                // TargetInfo: empty (length and maximum length 0), placed after the target name
                writer.writeLongTagged(0L, decodeXor(""), decodeXor(""));
                // The offset points just past the target name. A 12-character token gives 40 + 8 +
                // 12 = 60.
                writer.writeLongTagged(DEFAULT_AUTH_LENGTH + 8 + this.authToken.length(), decodeXor(""), decodeXor(""));
                writer.writeStringBytes(this.authToken, decodeXor(""));
            }

            writer.endSection();
            // The measured span replaces the 40 set by the constructor, so getAuthLength matches
            // the written trailer only after writeTo.
            this.authLength = (writer.position() - startPos);
        }

        writer.endSection();
    }

    /**
     * Reads the same nested sections that writeTo emits. The secondary address and the transfer
     * syntax uuid and version are read and discarded. auth is used only when the header's auth
     * length is nonzero.
     */
    AuthBindPdu(RpcChannel inputStream, PduHeader header, AuthBase auth) throws IOException {

        inputStream.readMagic(getPacketType());

        this.maxXmitFrag = inputStream.readWord(decodeXor(""), decodeXor(""));
        this.maxRecvFrag = inputStream.readWord(decodeXor(""), decodeXor(""));

        this.associationGroup = inputStream.readUnsignedInt(decodeXor(""), decodeXor(""));
        inputStream.readMagic(decodeXor(""));
        int length = inputStream.readWord(decodeXor(""),
                decodeXor(""));
        inputStream.readFixedString(length, decodeXor(""));
        inputStream.endSection();

        // Aligns to 4 before the result list, matching writePadding(4) on the write side.
        inputStream.alignTo(4);

        inputStream.readMagic(decodeXor(""));
        int numberOfResults = inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        inputStream.readWord(decodeXor(""), decodeXor(""));

        // Any count other than 1, including 0, throws a RuntimeException before the entries are
        // read.
        if (numberOfResults != 1) {
            String message = ErrorMessages.translate(ErrorMessages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT,
                    Integer.toString(numberOfResults));
            throw new RuntimeException(message);
        }

        inputStream.readMagic(decodeXor(""));

        int result = inputStream.readWord(decodeXor(""), decodeXor(""));
        int reason = inputStream.readWord(decodeXor(""), decodeXor(""));

        // A nonzero result is logged and then thrown with the same message, which carries both
        // result and reason.
        if (result != 0) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.EXPECTED_ACCEPTANCE_BUT_GOT, result, reason));
            String fullMessage = ErrorMessages.translate(ErrorMessages.EXPECTED_ACCEPTANCE_BUT_GOT, result, reason);
            throw new RuntimeException(fullMessage);
        }

        inputStream.readMagic(decodeXor(""));
        inputStream.readUuid(decodeXor(""), decodeXor(""));

        inputStream.readUnsignedInt(decodeXor(""), decodeXor(""));
        inputStream.endSection();
        inputStream.endSection();
        inputStream.endSection();

        // The trailer length comes from the header, not from the default 40, and it is passed on
        // to the verifier.
        if (header.getAuthLength() != 0) {
            this.authLength = header.getAuthLength();
            readTrailer(inputStream, auth);
        }

        inputStream.endSection();
    }

    /**
     * Reads four single bytes, all discarded, then the auth context id, then passes authLength to
     * auth through readAuthVerifier.
     */
    void readTrailer(RpcChannel inputStream, AuthBase auth) throws IOException {

        inputStream.readMagic(decodeXor(""));

        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        this.authContextId = inputStream.readUnsignedInt(decodeXor(""), decodeXor(""));

        readAuthVerifier(inputStream, auth);

        inputStream.endSection();
    }

    void readAuthVerifier(RpcChannel inputStream, AuthBase auth) throws IOException {
        auth.readFrom(inputStream, this.authLength);
    }

    /**
     * XORs each char with one of five keys chosen by index mod 5, using keys different from the
     * other classes. Index 3, for instance, uses the case 3 key.
     */
    private static String decodeXor(String src) {
        char[] charArr = src.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            switch (i % 5) {
                case 0:
                    charArr[i] ^= 0x75;
                    break;
                case 1:
                    charArr[i] ^= 0x37;
                    break;
                case 2:
                    charArr[i] ^= 0x7e;
                    break;
                case 3:
                    charArr[i] ^= 0x36;
                    break;
                default:
                    charArr[i] ^= 0x0c;
                    break;
            }
        }
        return new String(charArr);
    }
}
