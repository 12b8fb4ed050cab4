/*
 * Stand-in for the ksoap2 library (org.ksoap2; not served by the package registry), written for
 * the talronix.wephrms app, with only the members the app calls.
 */
package org.ksoap2.serialization;

/** A text-only element of a SOAP reply; {@link #toString()} gives its text. */
public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
