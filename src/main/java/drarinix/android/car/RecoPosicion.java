/*
 * Holds one vehicle position report parsed from a JSON object and returns its address, status,
 * direction, time, ignition and validity flags, coordinates, mileage and speed through getters.
 */
package drarinix.android.car;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoPosicion {
    private String Address;
    private String AlarmStatus;
    private String Direction;
    private Date GpsTime;
    private Boolean IsAccOn;
    private Boolean isValid;
    private Boolean IsAlarm;
    private String Latitude;
    private String Longitude;
    private String Mileage;
    private String Speed;

    /**
     * A missing key throws JSONException, which is caught: fields set before that key keep their
     * values and the rest stay null. GPSTime is in seconds, so "60" becomes a Date 60000 ms after
     * the epoch; a non-numeric value throws NumberFormatException, which is not caught here.
     */
    public RecoPosicion(JSONObject json){

        try {
            this.Address=json.getString("Addr");
            this.AlarmStatus=json.getString("Status");
            this.Direction=json.getString("Direction");
            this.GpsTime=new Date(Long.valueOf(json.getString("GPSTime"))*1000);
            // Only the exact string "1" counts as true, for both ACC and Valid; any other value
            // gives false.
            if(json.getString("ACC").equals("1"))
            this.IsAccOn=true;
            else
                this.IsAccOn=false;
            if(json.getString("Valid").equals("1"))
                this.isValid=true;
            else
                this.isValid=false;
            // Always false here, whatever "Status" holds.
            this.IsAlarm=false;
            this.Latitude=json.getString("Lat");
            this.Longitude=json.getString("Lng");
            this.Mileage=json.getString("Mileage");
            this.Speed=json.getString("Speed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAddress(){return Address;}
    public Boolean getIsValid(){return isValid;}
    public String getAlarmStatus(){return AlarmStatus;}
    public String getDirection(){return Direction;}
    public Date getGpsTime(){return GpsTime;}
    public Boolean getIsAccOn(){return IsAccOn;}
    public Boolean getIsAlarm(){return IsAlarm;}
    public String getLatitude(){return Latitude;}
    public String getLongitude(){return Longitude;}
    public String getMileage(){return Mileage;}
    public String getSpeed(){return Speed;}
}
