/*
 * Represents one trip parsed from JSON, with start and end times, start and end addresses, elapsed
 * duration and distance, as a non-section Item.
 */
package drarinix.android.car;

import android.text.format.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Recorrido implements Item {
    private Date dateTimeOn;
    private Date dateTimeOff;
    private String placeOn;
    private String placeOff;
    private String maxSpeed;
    private String avgSpeed;
    private String timeOn;
    private String km;

    /**
     * Times arrive in seconds. timeOn is the difference formatted by DateUtils, for example 3725 s
     * gives "1:02:05". km is EndMileage minus StartMileage as whole numbers, for example 1520 -
     * 1480 gives "40". A mileage with decimals throws NumberFormatException, which is not caught,
     * and a missing key leaves the later fields null.
     */
    public Recorrido(JSONObject json){
        try {
            this.dateTimeOn =new Date(Long.valueOf(json.getString("StartTime"))*1000);
            this.dateTimeOff =new Date(Long.valueOf(json.getString("EndTime"))*1000);
            this.placeOn=json.getString("BeginAddr");
            this.placeOff=json.getString("EndAddr");

            // Both speeds are fixed at "0"; the JSON is not read for them.
            this.maxSpeed="0";
            this.avgSpeed="0";
            String startTime=json.getString("StartTime");
            String EndTime=json.getString("EndTime");
            this.timeOn= DateUtils.formatElapsedTime(Long.valueOf(EndTime)-Long.valueOf(startTime));
            this.km = String.valueOf(Integer.valueOf(json.getString("EndMileage"))-Integer.valueOf(json.getString("StartMileage")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public Date getDateTimeOn(){return dateTimeOn;}
    public Date getDateTimeOff(){return dateTimeOff;}
    public String getPlaceOn(){return placeOn;}
    public String getPlaceOff(){return placeOff;}
    public String getMaxSpeed(){return maxSpeed;}
    public String getAvgSpeed(){return avgSpeed;}
    public String getTimeOn(){return timeOn;}
    public String getKm(){return km;}
    @Override
    public boolean isSection() {
        return false;
    }
}
