/*
 * Stand-in for the ksoap2 library (org.ksoap2; not served by the package registry), written for
 * the talronix.wephrms app, with only the members the app calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A complex element: named properties in document order (names may repeat, e.g. rows "Table").
 * Used both for requests (method name + parameters) and for parsed replies.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** Throws IndexOutOfBoundsException for an index that is not there. */
    public Object getProperty(int index) {
        return values.get(index);
    }

    /**
     * The first property with this name. A missing one throws RuntimeException: the app reads
     * IsSucceed/ErrorMessage/Data this way inside try blocks whose catch shows "Error".
     */
    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(i);
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** The property's text, or "" when it is missing or complex (never null). */
    public String getPrimitivePropertySafelyAsString(String name) {
        int i = names.indexOf(name);
        Object v = i < 0 ? null : values.get(i);
        return v == null || v instanceof SoapObject ? "" : v.toString();
    }

    /** The property's toString(), or "" when it is missing (never null). */
    public String getPropertySafelyAsString(String name) {
        return getPropertySafelyAsString(name, "");
    }

    /** The property's toString(), or {@code defaultThing}'s ("" for null) when it is missing. */
    public String getPropertySafelyAsString(String name, Object defaultThing) {
        int i = names.indexOf(name);
        Object v = i < 0 ? null : values.get(i);
        if (v == null) {
            return defaultThing == null ? "" : defaultThing.toString();
        }
        return v.toString();
    }

    /**
     * {@code Name{a=1; b=2; }}; an object with no properties gives "" so that an empty reply
     * element such as {@code <ErrorMessage/>} (parsed as an empty SoapObject, see
     * SoapSerializationEnvelope) reads as "" through toString() and the "Safely" getters.
     */
    @Override
    public String toString() {
        if (values.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
