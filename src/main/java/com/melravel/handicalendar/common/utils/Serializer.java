/*
 * Converts Serializable objects to text and back using Java object serialization.
 * serializeToString writes the object stream and encodes it with Base64Coder.
 * deserializeFromString decodes such text, while deserializeFromNormalString instead treats each
 * character as one ISO-8859-1 byte. Both go through deserializeFromByteArray, and the result is
 * cast unchecked to the type the caller expects.
 */
package com.melravel.handicalendar.common.utils;

import com.melravel.handicalendar.common.log.Logg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

public class Serializer {
    public static String serializeToString(Serializable obj) {
        String string = null;
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // The stream is closed before toByteArray so that any buffered data is flushed into
            // bos.
            oos.close();
            string = new String(Base64Coder.encode(bos.toByteArray()));
        } catch (Exception e) {
        	// Failures are passed to Logg.logAndCrasch; if that call returns, the caller gets
        	// null.
        	Logg.logAndCrasch("Serializer: Failed to serialize object " + obj, e);
        }
        return string;
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserializeFromString(String s) {
        byte[] byteArray = Base64Coder.decode(s);
        return (T) deserializeFromByteArray(byteArray);
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserializeFromNormalString(String s) {
        // ISO-8859-1 maps characters 0–255 to single bytes, so the bytes survive only if every
        // character is in that range.
        byte[] byteArray = s.getBytes(Charset.forName("ISO-8859-1"));
        return (T) deserializeFromByteArray(byteArray);
    }

    private static <T> T deserializeFromByteArray(byte[] byteArray) {
        Object o = null;
        try {
            final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(byteArray));
            o = ois.readObject();
            ois.close();
        } catch (Exception e) {
        	Logg.logAndCrasch("Serializer: Failed to deserialize object " + byteArray, e);
        }
        // This cast is not checked here. A wrong expected type shows up as a ClassCastException
        // where the caller uses the result.
        return (T) o;
    }
}
