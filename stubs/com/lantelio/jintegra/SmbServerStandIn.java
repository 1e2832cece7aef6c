package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Stand-in for the domain's SMB server (a Windows host) that NTLMAuthenticate
 * validates callers against. On 127.0.0.1 at the port it is given, it answers
 * a NetBIOS session request, an SMB Negotiate (with a fresh 8-byte challenge)
 * and a Session Setup AndX, whose LM and NT responses it checks against its own
 * user table with the same NTLMv1 computation (PureAuth).
 */
public class SmbServerStandIn implements Runnable {

    static final long STATUS_LOGON_FAILURE = 0xC000006DL;

    private ServerSocket server;
    private Hashtable passwords = new Hashtable();
    private String domain;
    private SecureRandom random = new SecureRandom();

    public SmbServerStandIn(int port, String domain) throws IOException {
        this.domain = domain;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "SmbServerStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public void addUser(String user, String password) {
        passwords.put(user.toUpperCase(), password);
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread session = new Thread("SmbServerStandIn session") {
                    public void run() {
                        try {
                            try {
                                serve(socket);
                            } finally {
                                socket.close();
                            }
                        } catch (IOException e) {
                            // the connection ended
                        }
                    }
                };
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // the connection ended, or the server was closed
            }
        }
    }

    // one NetBIOS session: a message of 4 header bytes (type, length high bit, 16-bit length) and its body
    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] challenge = null;
        while (true) {
            int type = in.read();
            if (type < 0)
                return;
            int length = ((in.readUnsignedByte() & 1) << 16) | in.readUnsignedShort();
            byte[] body = new byte[length];
            in.readFully(body);
            if (type == 0x81) {                                   // session request
                out.write(new byte[] { (byte) 0x82, 0, 0, 0 });
            } else if (type == 0 && body.length >= 32 && body[4] == 0x72) {
                challenge = new byte[8];
                random.nextBytes(challenge);
                send(out, negotiateResponse(body, challenge));
            } else if (type == 0 && body.length >= 61 && body[4] == 0x73 && challenge != null) {
                send(out, header(body, 0x73, check(body, challenge) ? 0 : STATUS_LOGON_FAILURE, new byte[] { 0, 0, 0 }));
            } else {
                return;
            }
        }
    }

    private byte[] negotiateResponse(byte[] request, byte[] challenge) throws IOException {
        ByteArrayOutputStream words = new ByteArrayOutputStream();
        words.write(17);                                          // word count
        short16(words, 0);                                        // the first dialect
        words.write(3);                                           // user level, challenge/response
        short16(words, 50);
        short16(words, 1);
        int32(words, 4356);
        int32(words, 65536);
        int32(words, 0);
        int32(words, 0);
        int32(words, 0);
        int32(words, 0);
        short16(words, 0);
        words.write(8);                                           // challenge length
        byte[] name = (domain + "\0").getBytes("UTF-16LE");
        short16(words, 8 + name.length);
        words.write(challenge);
        words.write(name);
        return header(request, 0x72, 0, words.toByteArray());
    }

    // the Session Setup's responses against the user's password
    private boolean check(byte[] request, byte[] challenge) throws IOException {
        int firstLength = short16(request, 47);
        int secondLength = short16(request, 49);
        int at = 61;
        byte[] lm = Arrays.copyOfRange(request, at, at + firstLength);
        byte[] nt = Arrays.copyOfRange(request, at + firstLength, at + firstLength + secondLength);
        at += firstLength + secondLength;
        int end = at;
        while (request[end] != 0)
            end++;
        String user = new String(request, at, end - at, "ISO-8859-1");
        String password = (String) passwords.get(user.toUpperCase());
        if (password == null)
            return false;
        PureAuth auth = new PureAuth(new AuthInfo(domain, user, password));
        return Arrays.equals(lm, auth.lmResponseForChallenge(challenge))
            && Arrays.equals(nt, auth.ntResponseForChallenge(challenge));
    }

    // an SMB header answering the request: its protocol field and ids, this command and status
    private static byte[] header(byte[] request, int command, long status, byte[] rest) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(request, 0, 4);
        message.write(command);
        int32(message, status);
        message.write(0x88);                                      // a reply
        short16(message, 0);
        message.write(new byte[12]);
        message.write(request, 24, 8);                            // tree, process, user and multiplex ids
        message.write(rest);
        return message.toByteArray();
    }

    private static void send(OutputStream out, byte[] body) throws IOException {
        out.write(new byte[] { 0, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length });
        out.write(body);
        out.flush();
    }

    private static int short16(byte[] bytes, int at) {
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8;
    }

    private static void short16(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    private static void int32(ByteArrayOutputStream out, long value) {
        short16(out, (int) value);
        short16(out, (int) (value >> 16));
    }
}
