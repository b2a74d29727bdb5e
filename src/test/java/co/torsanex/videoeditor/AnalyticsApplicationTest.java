/*
 * Runs the real application under Robolectric and sends two events, one with a label and a value
 * and one without. It then checks the fields of the hits the tracker recorded, in the order they
 * were sent.
 */
package co.torsanex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {

    @Test public void eventsCarryOptionalLabelAndValue() {
        AnalyticsApplication application = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        // The long value 7 is expected to arrive in the hit as the string "7".
        application.sendEvent("Filter", "grayscale", "label", 7L);
        // The two-argument form must leave the label and value keys out of the hit entirely, not
        // store them as empty.
        application.sendEvent("Action", "saveVideo");

        List<Map<String, String>> hits = application.getTracker().getSentHits();
        assertEquals(2, hits.size());
        assertEquals("Filter", hits.get(0).get("category"));
        assertEquals("grayscale", hits.get(0).get("action"));
        assertEquals("label", hits.get(0).get("label"));
        assertEquals("7", hits.get(0).get("value"));
        assertFalse(hits.get(1).containsKey("label"));
        assertFalse(hits.get(1).containsKey("value"));
    }
}
