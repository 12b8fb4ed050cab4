/*
 * Stand-in for the ksoap2 library (org.ksoap2; not served by the package registry), written for
 * the talronix.wephrms app. It has only the members the app calls, plus what the stand-in
 * transport needs. Only SOAP 1.1 is supported.
 */
package org.ksoap2;

import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A SOAP envelope: writes the request around {@link #bodyOut}, reads the reply into {@link #bodyIn}. */
public abstract class SoapEnvelope {
    /** SOAP 1.1, the only version written and read here. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The request's body content (the method object). */
    public Object bodyOut;
    /** The reply's first Body element, parsed; null until a reply has been parsed. */
    public Object bodyIn;

    /** The whole request document (UTF-8 declared). */
    public abstract String toRequestXml();

    /**
     * Reads a reply from {@code parser} (namespace aware, input set) and sets {@link #bodyIn}.
     * A SOAP Fault throws IOException; a reply without Body content throws XmlPullParserException.
     */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
