package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * Writes and reads WakeLockEvent; the field ids in a(WakeLockEvent, ...) and a(Parcel) must stay
 * in step.
 */
public class zzh implements Parcelable.Creator {

    static void a(WakeLockEvent wakelockevent, Parcel parcel, int i) {
        // The incoming i is overwritten. The value from this first call is handed back to the
        // closing call below.
        i = SafeParcelWriter.a(parcel);
        // Ids 3, 7 and 9 are never written and have no case in the reader.
        SafeParcelWriter.a(parcel, 1, wakelockevent.a);
        SafeParcelWriter.a(parcel, 2, wakelockevent.a());
        SafeParcelWriter.a(parcel, 4, wakelockevent.c(), false);
        SafeParcelWriter.a(parcel, 5, wakelockevent.e());
        SafeParcelWriter.a(parcel, 6, wakelockevent.f(), false);
        SafeParcelWriter.a(parcel, 8, wakelockevent.h());
        SafeParcelWriter.a(parcel, 10, wakelockevent.d(), false);
        SafeParcelWriter.a(parcel, 11, wakelockevent.b());
        SafeParcelWriter.a(parcel, 12, wakelockevent.g(), false);
        SafeParcelWriter.a(parcel, 13, wakelockevent.k(), false);
        SafeParcelWriter.a(parcel, 14, wakelockevent.j());
        SafeParcelWriter.a(parcel, 15, wakelockevent.m());
        SafeParcelWriter.a(parcel, 16, wakelockevent.n());
        SafeParcelWriter.a(parcel, i);
    }

    public WakeLockEvent a(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
        // These defaults stay for any id missing from the parcel.
        int int1 = 0;
        long long2 = 0L;
        int int11 = 0;
        String string4 = null;
        int int5 = 0;
        ArrayList<String> list6 = null;
        String string12 = null;
        long long8 = 0L;
        int int14 = 0;
        String string10 = null;
        String string13 = null;
        float float15 = 0.0F;
        long long16 = 0L;
        // Fields are read by id, in whatever order they come. Unknown ids go to the default case,
        // so the ids after them are still read.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
            switch (SafeParcelReader.a(header)) {
                case 1:
                    int1 = SafeParcelReader.d(parcel, header);
                    continue;
                case 2:
                    long2 = SafeParcelReader.e(parcel, header);
                    continue;
                case 4:
                    string4 = SafeParcelReader.i(parcel, header);
                    continue;
                case 5:
                    int5 = SafeParcelReader.d(parcel, header);
                    continue;
                case 6:
                    list6 = SafeParcelReader.n(parcel, header);
                    continue;
                case 8:
                    long8 = SafeParcelReader.e(parcel, header);
                    continue;
                case 10:
                    string10 = SafeParcelReader.i(parcel, header);
                    continue;
                case 11:
                    int11 = SafeParcelReader.d(parcel, header);
                    continue;
                case 12:
                    string12 = SafeParcelReader.i(parcel, header);
                    continue;
                case 13:
                    string13 = SafeParcelReader.i(parcel, header);
                    continue;
                case 14:
                    int14 = SafeParcelReader.d(parcel, header);
                    continue;
                case 15:
                    float15 = SafeParcelReader.g(parcel, header);
                    continue;
                case 16:
                    long16 = SafeParcelReader.e(parcel, header);
                    continue;
                default:
                    SafeParcelReader.b(parcel, header);
                    continue;
            }
        }
        // Reading must stop exactly at end; going past it throws.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        // The argument order differs from id order: int11 comes third and string12 comes before
        // long8.
        return new WakeLockEvent(int1, long2, int11, string4, int5, list6, string12, long8, int14, string10, string13, float15, long16);
    }

    /**
     * Used by newArray; entries start as null.
     */
    public WakeLockEvent[] a(int i) {
        return new WakeLockEvent[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return a(i);
    }
}
