/*
 * Stand-in for the ksoap2 library (org.ksoap2; not served by the package registry), written for
 * the talronix.wephrms app, with only the members the app calls.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a SoapObject request as a SOAP 1.1 envelope and reads the reply into SoapObject /
 * SoapPrimitive trees.
 *
 * Reading rules, per element (local names; attributes such as diffgr:id are ignored):
 * - with child elements: a SoapObject whose properties are the children, in order, named by
 *   their local names (text between them is ignored);
 * - with text only: a SoapPrimitive of that text;
 * - empty or whitespace only ({@code <X/>}, {@code <X i:nil="true"/>}): a SoapObject with no
 *   properties. So an empty diffgram is a SoapObject with getPropertyCount() 0 (PROJECT.md), and
 *   an empty {@code <ErrorMessage/>} still reads as "": SoapObject.toString() of an empty object
 *   is "", and the "Safely" getters give "" for it.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true (the app's setting): parameters are written in the method's (default) namespace. */
    public boolean dotNet;

    /** The app passes SoapEnvelope.VER11, the only version written and read here. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public String toRequestXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject m = (SoapObject) bodyOut;
            // dotNet: <Method xmlns="ns"><P>..</P></Method>, parameters inherit the namespace;
            // otherwise <n0:Method xmlns:n0="ns"><P>..</P></n0:Method>, parameters unqualified.
            String tag = dotNet ? m.name : "n0:" + m.name;
            sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                    .append(escape(m.namespace)).append("\">");
            writeProperties(sb, m);
            sb.append("</").append(tag).append('>');
        } else if (bodyOut != null) {
            throw new IllegalStateException("the output object must be a SoapObject");
        }
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject o) {
        for (int i = 0; i < o.values.size(); i++) {
            String n = o.names.get(i);
            Object v = o.values.get(i);
            if (v == null) {
                sb.append('<').append(n).append(" i:nil=\"true\"/>");
                continue;
            }
            sb.append('<').append(n).append('>');
            if (v instanceof SoapObject) {
                writeProperties(sb, (SoapObject) v);
            } else {
                sb.append(escape(String.valueOf(v)));
            }
            sb.append("</").append(n).append('>');
        }
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\t') {
                        sb.append(c); // other control characters cannot appear in XML 1.0
                    }
            }
        }
        return sb.toString();
    }

    @Override
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        bodyIn = null;
        int ev = p.getEventType();
        while (!(ev == XmlPullParser.START_TAG && ENV.equals(p.getNamespace())
                && "Body".equals(p.getName()))) {
            if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP 1.1 Body in the reply");
            }
            ev = p.next();
        }
        do {
            ev = p.next();
        } while (ev != XmlPullParser.START_TAG && ev != XmlPullParser.END_TAG
                && ev != XmlPullParser.END_DOCUMENT);
        if (ev != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("empty SOAP Body in the reply");
        }
        boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
        Object body = readElement(p);
        if (fault) {
            // bodyIn stays null: the screens treat that as a connection problem.
            String msg = body instanceof SoapObject
                    ? ((SoapObject) body).getPrimitivePropertySafelyAsString("faultstring") : "";
            throw new IOException("SOAP Fault: " + msg);
        }
        bodyIn = body;
    }

    /** Reads the element the parser is on (START_TAG) up to its END_TAG; see the class comment. */
    private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
        String ns = p.getNamespace();
        String name = p.getName();
        SoapObject obj = null;
        StringBuilder text = new StringBuilder();
        int ev;
        while ((ev = p.next()) != XmlPullParser.END_TAG) {
            if (ev == XmlPullParser.START_TAG) {
                if (obj == null) {
                    obj = new SoapObject(ns, name);
                }
                String child = p.getName();
                obj.addProperty(child, readElement(p));
            } else if (ev == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the reply in <" + name + ">");
            }
        }
        if (obj != null) {
            return obj;
        }
        String s = text.toString();
        return s.trim().isEmpty() ? new SoapObject(ns, name) : new SoapPrimitive(s);
    }
}
