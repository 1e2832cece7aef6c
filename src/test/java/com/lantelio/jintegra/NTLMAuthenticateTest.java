package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class NTLMAuthenticateTest {

    // MS-NLMP 4.2.2 (NTLM v1 authentication): the LM and NT responses of the published example
    @Test
    void pureAuthGivesThePublishedNtlmV1Responses() {
        AuthBase auth = AuthBase.create(new AuthInfo("Domain", "User", "Password"));
        assertTrue(auth instanceof PureAuth);
        // The fixed eight-byte server challenge of the published example; each expected response
        // is 24 bytes (48 hex digits).
        byte[] challenge = HexFormat.of().parseHex("0123456789abcdef");
        assertArrayEquals(HexFormat.of().parseHex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"),
            ((PureAuth) auth).lmResponseForChallenge(challenge));
        assertArrayEquals(HexFormat.of().parseHex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"),
            ((PureAuth) auth).ntResponseForChallenge(challenge));
    }

    // NEGOTIATE in the bind, CHALLENGE in the server's bind_ack, AUTHENTICATE as the server's ResponsePdu reads it
    @Test
    void aBindCarriesTheCallerAndTheResponsesToTheServersChallenge() throws Exception {
        PureAuth client = (PureAuth) AuthBase.create(new AuthInfo("Domain", "User", "Password"));
        RpcBindPdu bind = new RpcBindPdu(new Uuid("00000000-0000-0000-c000-000000000046"), 0, new ConnectionHandler2(), client);
        NDROutputStream out = new NDROutputStream(true, null);
        bind.writeBindRequest(out);
        byte[] bytes = out.toByteArray();
        // writeBindRequest leaves the length fields open; writeLengths patches the fragment and
        // auth lengths into the finished bytes so the server side can parse the bind.
        PduHeader.writeLengths(bytes, bytes.length, bind.getAuthLength(), true);

        // The server side reads the client's bind back from those bytes and builds its
        // acknowledgement on it.
        AuthBindPdu ack = new AuthBindPdu(new RpcBindPdu(new RpcChannel(true, new ByteArrayInputStream(bytes), null)), 1, "1");
        byte[] challenge = HexFormat.of().parseHex("0123456789abcdef");
        ack.authBlob = challenge.clone();                     // as the domain's server would give it
        out = new NDROutputStream(true, null);
        ack.writeTo(out);
        bytes = out.toByteArray();
        PduHeader.writeLengths(bytes, bytes.length, ack.getAuthLength(), true);
        RpcChannel in = new RpcChannel(true, new ByteArrayInputStream(bytes), null);
        in.setFlag(true);
        // Passing client while reading the ack hands the ack's auth blob to the client; the
        // responses checked below only match if the client took this challenge from it.
        new AuthBindPdu(in, new PduHeader(in), client);

        out = new NDROutputStream(true, null);
        out.writeBytes(new byte[12], 0, 12, null);           // pad and sec_trailer
        // The AUTHENTICATE message follows the 12 leading bytes.
        client.sendAuthenticate(out);
        bytes = out.toByteArray();
        // The header gives ResponsePdu the whole length and an auth length covering everything
        // after the 12 leading bytes, which is where the AUTHENTICATE message sits.
        ResponsePdu response = new ResponsePdu(new RpcChannel(true, new ByteArrayInputStream(bytes), null),
            new PduHeader(16, 3, 2, bytes.length, bytes.length - 12));
        assertEquals("Domain", response.domain);
        assertEquals("User", response.user);
        // Both responses must equal what PureAuth computes directly from the same challenge.
        assertArrayEquals(client.ntResponseForChallenge(challenge), response.ntResponse);
        assertArrayEquals(client.lmResponseForChallenge(challenge), response.lmResponse);
    }

    @Test
    void noCredentialsMeanNoAuthentication() {
        assertTrue(AuthBase.create(null) instanceof NullAuth);
    }

    // NTLMAuthenticate calls the SMB server at its port, 139: the stand-in listens there on 127.0.0.1
    @Test
    void validateAcceptsTheRightPasswordAndRefusesAWrongOne() throws Exception {
        SmbServerStandIn server = new SmbServerStandIn(139, "Domain");
        try {
            server.addUser("User", "Password");
            // Returns normally for the right password; a wrong one must throw SecurityException.
            NTLMAuthenticate.validate("127.0.0.1", "Domain", "User", "Password");
            assertThrows(SecurityException.class,
                () -> NTLMAuthenticate.validate("127.0.0.1", "Domain", "User", "Wrong"));
        } finally {
            server.close();
        }
    }

    // without a user there are no responses to check: validate refuses and closes its session (the stand-in's session ends)
    @Test
    void validateWithoutAUserClosesItsSession() throws Exception {
        SmbServerStandIn server = new SmbServerStandIn(139, "Domain");
        try {
            // Session threads are counted first, so sessions left by earlier tests don't count
            // against this one.
            int sessions = standInSessions();
            assertThrows(RuntimeException.class, () -> NTLMAuthenticate.validate("127.0.0.1", "Domain", null, null));
            // Polls up to 100 times at 50 ms, about five seconds, because the session thread may
            // end only after validate has thrown.
            for (int i = 0; i < 100 && standInSessions() > sessions; i++)
                Thread.sleep(50);
            assertTrue(standInSessions() <= sessions);
        } finally {
            server.close();
        }
    }

    /**
     * Counts live threads by the name the SmbServerStandIn gives its session threads.
     */
    private static int standInSessions() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("SmbServerStandIn session"))
                count++;
        return count;
    }

    // a client with credentials binds with NTLM; the server validates them through NTLMAuthenticate against the
    // domain's server (the SMB stand-in, named by the setting AuthBindPdu.credential holds) and a listener refuses the wrong
    @Test
    void anAuthenticatedCallerIsValidatedAgainstTheDomain() throws Exception {
        SmbServerStandIn server = new SmbServerStandIn(139, "Domain");
        // The static credential field holds the address of the domain's server. It is set by
        // reflection and reset to null in finally so it doesn't carry into other tests.
        java.lang.reflect.Field domainServer = AuthBindPdu.class.getDeclaredField("credential");
        domainServer.setAccessible(true);
        domainServer.set(null, "127.0.0.1");
        // Accepting only authenticated connections makes the caller with the wrong password fail
        // with an IOException instead of being served.
        ConnectionListener listener = new ConnectionListener() {
            public boolean newConnection(java.net.InetAddress address, String domain, String user, boolean authenticated) {
                return authenticated;
            }
            public void connectionClosed(java.net.InetAddress address) {
            }
        };
        PduConnectionHandler.addConnectionListener(listener);
        try {
            server.addUser("User", "Password");
            Loopback.start();
            String clsid = "5d1c0b2a-3e4f-4a5b-8c6d-7e8f9a0b1c2d";
            // Registers DispatchTest.Calc under the CLSID so the Dispatch below creates one
            // through the loopback server.
            ScmStandIn.register(clsid, DispatchTest.Calc.class);
            Dispatch calc = new Dispatch(clsid, "127.0.0.1", new AuthInfo("Domain", "User", "Password"));
            // The right credentials bind, pass domain validation and return 1 + 2 = 3.
            assertEquals(new Integer(3), calc.invokeMethodByName("add", new Object[] { new Integer(1), new Integer(2) }));
            Dispatch refused = new Dispatch(clsid, "127.0.0.1", new AuthInfo("Domain", "User", "Wrong"));
            assertThrows(java.io.IOException.class,
                () -> refused.invokeMethodByName("add", new Object[] { new Integer(1), new Integer(2) }));
        } finally {
            PduConnectionHandler.removeConnectionListener(listener);
            domainServer.set(null, null);
            server.close();
        }
    }
}
