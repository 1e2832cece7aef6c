package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class NTLMAuthenticateTest {

    // MS-NLMP 4.2.2 (NTLM v1 authentication): the LM and NT responses of the published example
    @Test
    void pureAuthGivesThePublishedNtlmV1Responses() {
        AuthBase auth = AuthBase.create(new AuthInfo("Domain", "User", "Password"));
        assertTrue(auth instanceof PureAuth);
        byte[] challenge = HexFormat.of().parseHex("0123456789abcdef");
        assertArrayEquals(HexFormat.of().parseHex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"),
            ((PureAuth) auth).lmResponseForChallenge(challenge));
        assertArrayEquals(HexFormat.of().parseHex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"),
            ((PureAuth) auth).ntResponseForChallenge(challenge));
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
            NTLMAuthenticate.validate("127.0.0.1", "Domain", "User", "Password");
            assertThrows(SecurityException.class,
                () -> NTLMAuthenticate.validate("127.0.0.1", "Domain", "User", "Wrong"));
        } finally {
            server.close();
        }
    }
}
