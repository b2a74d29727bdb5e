/*
 * Round-trip tests under Robolectric for WakeLockEvent's parcel form: an event is written with
 * writeToParcel, the parcel is rewound, and CREATOR rebuilds it. The tests check that every field
 * comes back, that null fields stay null without upsetting the fields after them, and that a
 * cut-short parcel throws SafeParcelReader.ParseException.
 */
package com.google.android.gms.common.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WakeLockEventTest {

    private static Parcel written(WakeLockEvent event) {
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // Rewind, or CREATOR would start reading at the end of the written data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test public void eventComesBackFieldByField() {
        // Every argument differs, so a value read into the wrong field fails an assertion.
        WakeLockEvent event = new WakeLockEvent(1, 2L, 3, "lock", 5, Arrays.asList("a", "b"), "key", 8L, 9, "second", "host", 0.5f, 13L);
        WakeLockEvent read = WakeLockEvent.CREATOR.createFromParcel(written(event));

        assertEquals(1, read.a);
        assertEquals(2L, read.a());
        assertEquals(3, read.b());
        assertEquals("lock", read.c());
        assertEquals(5, read.e());
        assertEquals(Arrays.asList("a", "b"), read.f());
        assertEquals("key", read.g());
        assertEquals(8L, read.h());
        assertEquals(9, read.j());
        assertEquals("second", read.d());
        assertEquals("host", read.k());
        assertEquals(0.5f, read.m(), 0f);
        assertEquals(13L, read.n());
    }

    @Test public void nullFieldsStayNull() {
        // h is checked to show that the value after the null fields is still read intact.
        WakeLockEvent read = WakeLockEvent.CREATOR.createFromParcel(written(new WakeLockEvent(1, 2L, 3, null, 5, null, null, 8L, 9, null, null, 0f, 0L)));
        assertNull(read.c());
        assertNull(read.f());
        assertEquals(8L, read.h());
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void parcelCutShortThrows() {
        Parcel cut = written(new WakeLockEvent(1, 2L, 3, "lock", 5, null, "key", 8L, 9, null, "host", 0.5f, 13L));
        // Dropping the last 8 bytes leaves data that the stored sizes still count, so reading must
        // fail rather than return a partial event.
        cut.setDataSize(cut.dataSize() - 8);
        WakeLockEvent.CREATOR.createFromParcel(cut);
    }
}
