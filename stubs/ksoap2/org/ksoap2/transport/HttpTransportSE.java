/*
 * Stand-in for the ksoap2 library (org.ksoap2; not served by the package registry), written for
 * the talronix.wephrms app, with only the members the app calls.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** SOAP 1.1 over HTTP(S) with HttpURLConnection: one POST per call. */
public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Posts the envelope's request with the given SOAPAction and parses the reply into
     * {@code envelope.bodyIn} (set to null first). A non-2xx status (with the fault's text when
     * the reply carries one) or a SOAP Fault throws IOException; unreadable XML throws
     * XmlPullParserException. In every failure case bodyIn is left null.
     */
    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        byte[] request = envelope.toRequestXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("Accept", "text/xml");
            c.setFixedLengthStreamingMode(request.length);
            OutputStream out = c.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }
            int code = c.getResponseCode();
            if (code < 200 || code > 299) {
                String detail = "";
                InputStream err = c.getErrorStream();
                if (err != null) {
                    try {
                        envelope.parse(newParser(err));
                    } catch (IOException e) {
                        detail = ": " + e.getMessage(); // a SOAP Fault, with its faultstring
                    } catch (XmlPullParserException | RuntimeException e) {
                        // not a SOAP reply: the status alone is reported
                    } finally {
                        err.close();
                        envelope.bodyIn = null;
                    }
                }
                throw new IOException("HTTP " + code + " from " + url + detail);
            }
            InputStream in = c.getInputStream();
            try {
                envelope.parse(newParser(in));
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }

    private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null); // encoding from the BOM / XML declaration, UTF-8 by default
        return p;
    }
}
