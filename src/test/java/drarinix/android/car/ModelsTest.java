/*
 * Checks that the two record types read their fields from the server's JSON, where every value
 * arrives as a string. Times come as epoch seconds and become Dates in milliseconds, and a trip's
 * duration and distance are derived from its start and end values.
 */
package drarinix.android.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    @Test
    public void positionRecordIsParsed() throws Exception {
        RecoPosicion p = new RecoPosicion(new JSONObject("{\"Addr\":\"Av. Reforma 1\",\"Status\":\"0\","
                + "\"Direction\":\"90\",\"GPSTime\":\"1500000000\",\"ACC\":\"1\",\"Valid\":\"0\","
                + "\"Lat\":\"19.4\",\"Lng\":\"-99.1\",\"Mileage\":\"1200\",\"Speed\":\"60\"}"));
        assertEquals("Av. Reforma 1", p.getAddress());
        assertEquals("0", p.getAlarmStatus());
        assertEquals("90", p.getDirection());
        // GPSTime 1500000000 seconds times 1000 gives the expected 1500000000000 ms.
        assertEquals(new Date(1500000000000L), p.getGpsTime());
        // ACC "1" reads as true and Valid "0" as false.
        assertTrue(p.getIsAccOn());
        assertFalse(p.getIsValid());
        assertEquals("19.4", p.getLatitude());
        assertEquals("-99.1", p.getLongitude());
        assertEquals("1200", p.getMileage());
        assertEquals("60", p.getSpeed());
    }

    @Test
    public void tripRecordIsParsed() throws Exception {
        Recorrido r = new Recorrido(new JSONObject("{\"StartTime\":\"1500000000\",\"EndTime\":\"1500003725\","
                + "\"BeginAddr\":\"Casa\",\"EndAddr\":\"Oficina\",\"StartMileage\":\"1200\",\"EndMileage\":\"1250\"}"));
        assertEquals(new Date(1500000000000L), r.getDateTimeOn());
        assertEquals(new Date(1500003725000L), r.getDateTimeOff());
        assertEquals("Casa", r.getPlaceOn());
        assertEquals("Oficina", r.getPlaceOff());
        // EndTime minus StartTime is 3725 s, which is 1 h 2 min 5 s, shown with two-digit minutes
        // and seconds.
        assertEquals("1:02:05", r.getTimeOn());
        // EndMileage 1250 minus StartMileage 1200.
        assertEquals("50", r.getKm());
        assertFalse(r.isSection());
    }
}
