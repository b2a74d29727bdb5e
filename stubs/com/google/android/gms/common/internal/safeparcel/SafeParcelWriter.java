// Stand-in for play services' safe parcel writer. An object is a header (OBJECT_HEADER and the
// size of what follows); each field is its id, its size in bytes, then its value.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.List;

public class SafeParcelWriter {

    static final int OBJECT_HEADER = 0x4F45;

    /** Begins an object; returns where its fields start, for a(Parcel, int). */
    public static int a(Parcel parcel) {
        parcel.writeInt(OBJECT_HEADER);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Ends the object begun at start by writing its size into its header. */
    public static void a(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static int beginField(Parcel parcel, int id) {
        // Id and size are two separate ints here; the real writer packs a small size into the
        // header's high 16 bits beside the id.
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void a(Parcel parcel, int id, int value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value);
        a(parcel, start);
    }

    public static void a(Parcel parcel, int id, long value) {
        int start = beginField(parcel, id);
        parcel.writeLong(value);
        a(parcel, start);
    }

    public static void a(Parcel parcel, int id, float value) {
        int start = beginField(parcel, id);
        parcel.writeFloat(value);
        a(parcel, start);
    }

    /** A null value is written as an empty field when writeNull is set, and left out otherwise. */
    public static void a(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        if (value != null) {
            parcel.writeString(value);
        }
        a(parcel, start);
    }

    public static void a(Parcel parcel, int id, List<String> value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        if (value != null) {
            parcel.writeStringList(value);
        }
        a(parcel, start);
    }
}
