/*
 * A Runnable nested here is built with an ObjectLicenseCheck and, when run, opens an HTTP
 * connection and writes one body made of the licence key, this host's name and address, the
 * product version and one of two texts chosen by whether a SecurityManager is installed. It then
 * opens and closes the response stream without reading it. Every literal text passes through
 * decode first, and any Throwable ends run quietly.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

/**
 * The last licence check: reports the licence key and this host to the licence server.
 * Its address is hidden, so here it stops at once.
 */
class JintegraLastCheck
{
static class IntChk implements Runnable
{
    String licenseKey;
    private final ObjectLicenseCheck assistant;

    public void run()
    {
        try
        {
            URL url = new URL(decode(""));
            URLConnection conn = url.openConnection();
            HttpURLConnection connection = (HttpURLConnection) conn;
            InetAddress addr = InetAddress.getLocalHost();
            String host_name = addr.getHostName();
            String host_addr = addr.getHostAddress();
            String software_version = Version.getVersion();
            String deriver_type = System.getSecurityManager() != null ? decode("") : decode("");

            connection.setDoOutput( true );
            connection.setDoInput( true );
            connection.setRequestMethod(decode(""));
            connection.setRequestProperty(decode(""), decode("") );
            connection.setRequestProperty(decode(""), decode("") );
            // The body is written through conn, which is the same object as connection;
            // setDoOutput(true) must come before getOutputStream, or the connection refuses
            // output.
            OutputStream connection_out_stream = conn.getOutputStream();
            Writer connection_out_channel =  new OutputStreamWriter(connection_out_stream);

            connection_out_channel.write( decode("") + licenseKey + decode("") + decode("") + host_addr + decode("") + decode("") + host_name + decode("") + decode("") + software_version + decode("") + decode("") + deriver_type + decode("") + decode("") + decode("") + decode("") );
            connection_out_channel.flush();
            connection_out_channel.close();
            // Asking for the input stream completes the request and waits for the reply, whose
            // content is dropped.
            InputStream connection_in_stream = connection.getInputStream();
            connection_in_stream.close();
        }
        catch ( Throwable t  )
        {
        }

    }

    IntChk( ObjectLicenseCheck assistant )
    {
        this.assistant = assistant;
        licenseKey = "";
    }


    /**
     * Each char is XORed with a mask picked by its position mod 5, so position 7 gives 7 % 5 = 2
     * and mask 45. Calling decode on the result gives back the input, since XOR undoes itself.
     */
    private static String decode(String msg)
    {
        int msglen = msg.length();
        char[] decoded_array = msg.toCharArray();
        int mask = 0;

        for (int x = 0; x < msglen; x++) {
            int y = x;
            char element = decoded_array[x];
            switch (x % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 117;
                    break;
                default:
                    mask = 83;
            }
            decoded_array[y] = (char) (element ^ mask);
        }
        return new String(decoded_array);
    }
}
}
