// Stand-in for play services' safe parcel reader, for the format SafeParcelWriter writes.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.ArrayList;

public class SafeParcelReader {

    /** Reads an object header; returns where the object ends. */
    public static int b(Parcel parcel) {
        if (parcel.readInt() != SafeParcelWriter.OBJECT_HEADER) {
            throw new ParseException("Expected object header", parcel);
        }
        int size = parcel.readInt();
        int end = parcel.dataPosition() + size;
        if (size < 0 || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + parcel.dataPosition() + " end=" + end, parcel);
        }
        return end;
    }

    /** Reads a field header. */
    public static int a(Parcel parcel) {
        return parcel.readInt();
    }

    /** The field id of a header. */
    public static int a(int header) {
        // Returns the whole header here; the real reader takes the id from its low 16 bits.
        return header;
    }

    private static int size(Parcel parcel) {
        // Always read as a separate int here; the real reader takes a small size from the field
        // header's high 16 bits.
        int size = parcel.readInt();
        if (size < 0 || parcel.dataPosition() + size > parcel.dataSize()) {
            throw new ParseException("Field size is invalid: " + size, parcel);
        }
        return size;
    }

    private static void expectSize(Parcel parcel, int header, int expected) {
        int size = size(parcel);
        if (size != expected) {
            throw new ParseException("Expected size " + expected + " got " + size + " for field " + header, parcel);
        }
    }

    /** Skips a field. */
    public static void b(Parcel parcel, int header) {
        int size = size(parcel);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int d(Parcel parcel, int header) {
        expectSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long e(Parcel parcel, int header) {
        expectSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static float g(Parcel parcel, int header) {
        expectSize(parcel, header, 4);
        return parcel.readFloat();
    }

    public static String i(Parcel parcel, int header) {
        return size(parcel) == 0 ? null : parcel.readString();
    }

    public static ArrayList<String> n(Parcel parcel, int header) {
        return size(parcel) == 0 ? null : parcel.createStringArrayList();
    }

    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
