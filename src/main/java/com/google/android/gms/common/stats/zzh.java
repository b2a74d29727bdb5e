/*
 * Writes WakeLockEvent fields into a Parcel under fixed numeric ids and reads them back into a new
 * WakeLockEvent, serving as its Parcelable.Creator. The writer emits ids 1, 2, 4, 5, 6, 8 and 10
 * through 16, with no ids 3, 7 or 9. The reader loops over the parcel up to an end position and
 * dispatches on each field's id to fill a local variable. createFromParcel and newArray delegate
 * to the two overloads of a, so the writer and reader must agree on every id and value type for an
 * event to come back with the same values.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class zzh implements Parcelable.Creator {

    /**
     * The reader matches fields by id rather than by position, so each id used here must equal the
     * case label that stores the same value there.
     */
    static void a(WakeLockEvent wakeLockEvent, Parcel parcel, int flags) {
        // The position from this first call is handed back to the closing call below.
        int start = SafeParcelWriter.a(parcel);
        SafeParcelWriter.a(parcel, 1, wakeLockEvent.a);
        SafeParcelWriter.a(parcel, 2, wakeLockEvent.a());
        SafeParcelWriter.a(parcel, 4, wakeLockEvent.c(), false);
        SafeParcelWriter.a(parcel, 5, wakeLockEvent.e());
        SafeParcelWriter.a(parcel, 6, wakeLockEvent.f(), false);
        SafeParcelWriter.a(parcel, 8, wakeLockEvent.h());
        SafeParcelWriter.a(parcel, 10, wakeLockEvent.d(), false);
        SafeParcelWriter.a(parcel, 11, wakeLockEvent.b());
        SafeParcelWriter.a(parcel, 12, wakeLockEvent.g(), false);
        SafeParcelWriter.a(parcel, 13, wakeLockEvent.k(), false);
        SafeParcelWriter.a(parcel, 14, wakeLockEvent.j());
        SafeParcelWriter.a(parcel, 15, wakeLockEvent.m());
        SafeParcelWriter.a(parcel, 16, wakeLockEvent.n());
        SafeParcelWriter.a(parcel, start);
    }

    /**
     * Every local starts at a default of 0, 0.0F or null, so a field absent from the parcel
     * reaches the constructor with that default.
     */
    public WakeLockEvent a(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
        int versionCode = 0;
        long timeMillis = 0L;
        int eventType = 0;
        String wakeLockName = null;
        int wakeLockType = 0;
        ArrayList<String> callingPackages = null;
        String eventKey = null;
        long elapsedRealtime = 0L;
        int deviceState = 0;
        String secondaryWakeLockName = null;
        String hostPackage = null;
        float beginPowerPercentage = 0.0F;
        long timeout = 0L;
        // Each pass handles one field: its header is read first and the id taken from that header
        // selects where the value goes.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
            // Example: a header with id 15 puts a float into beginPowerPercentage, while a header
            // with id 9 takes the default branch.
            switch (SafeParcelReader.a(header)) {
                case 1:
                    versionCode = SafeParcelReader.d(parcel, header);
                    continue;
                case 2:
                    timeMillis = SafeParcelReader.e(parcel, header);
                    continue;
                case 4:
                    wakeLockName = SafeParcelReader.i(parcel, header);
                    continue;
                case 5:
                    wakeLockType = SafeParcelReader.d(parcel, header);
                    continue;
                case 6:
                    callingPackages = SafeParcelReader.n(parcel, header);
                    continue;
                case 8:
                    elapsedRealtime = SafeParcelReader.e(parcel, header);
                    continue;
                case 10:
                    secondaryWakeLockName = SafeParcelReader.i(parcel, header);
                    continue;
                case 11:
                    eventType = SafeParcelReader.d(parcel, header);
                    continue;
                case 12:
                    eventKey = SafeParcelReader.i(parcel, header);
                    continue;
                case 13:
                    hostPackage = SafeParcelReader.i(parcel, header);
                    continue;
                case 14:
                    deviceState = SafeParcelReader.d(parcel, header);
                    continue;
                case 15:
                    beginPowerPercentage = SafeParcelReader.g(parcel, header);
                    continue;
                case 16:
                    timeout = SafeParcelReader.e(parcel, header);
                    continue;
                // Any id without its own case comes here, and the loop carries on with the next
                // field instead of stopping.
                default:
                    SafeParcelReader.b(parcel, header);
                    continue;
            }
        }
        // The loop only exits once the position reaches end, so any mismatch here means reading
        // went past end, and parsing fails with ParseException instead of returning an event.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        // The argument order differs from id order: eventType (11) comes third and eventKey (12)
        // comes before elapsedRealtime (8).
        return new WakeLockEvent(versionCode, timeMillis, eventType, wakeLockName, wakeLockType, callingPackages, eventKey, elapsedRealtime, deviceState, secondaryWakeLockName, hostPackage, beginPowerPercentage, timeout);
    }

    /**
     * Backs newArray; each slot of the returned array starts as null.
     */
    public WakeLockEvent[] a(int size) {
        return new WakeLockEvent[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
