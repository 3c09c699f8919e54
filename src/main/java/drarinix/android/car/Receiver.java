/*
 * Turns Parse push messages into phone notifications, or into in-app broadcasts, for a vehicle
 * app. onPushReceive first makes sure two notification channels exist on Android O and later: a
 * general one with the default tone and a critical one with the bundled "alerta" sound. It then
 * reads the push JSON from the "com.parse.Data" extra and the "Usuario" preferences to pick a
 * path. Notices (tipo "Aviso") become a text notification or a broadcast. Alerts (tipo "Alerta")
 * become a vehicle notification, which a background task then re-posts with a downloaded picture
 * and a map action. The "active" preference chooses between posting and forwarding, and
 * "expiretime" limits how long alerts are accepted.
 */
package drarinix.android.car;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.parse.ParsePushBroadcastReceiver;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receiver extends ParsePushBroadcastReceiver {
        /**
         * Shared between onPushReceive and the image task: onPostExecute restyles this same
         * builder, which already holds the channel, icons, title, text and sound, and posts it
         * again.
         */
        private NotificationCompat.Builder  builder;
        /**
         * The "Usuario" preferences, read on every push for the keys Usuario, active, expiretime,
         * JsonAlertas and JsonSoundAlerts.
         */
        private SharedPreferences coleccionGrupos;
        NotificationManager mNotificationManager;
        /**
         * Set on every push from the package name plus "_02" (general) or "_05" (critical sound),
         * so the IDs follow the installed package.
         */
        String NOTIFICATION_CHANNEL_ID;
        String NOTIFICATION_CHANNEL_ID_2;
        @Override
        protected void onPushReceive(final Context context, Intent intent) {
            // Runs on every push, so crash reporting is set up before any of the work below.
            Fabric.with(context, new Crashlytics());
            coleccionGrupos = context.getSharedPreferences("Usuario", Context.MODE_PRIVATE);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Points at the raw resource "alerta" in this package; it is used by the critical
            // channel and, before O, by alert types whose sound flag is "1".
            final Uri sound = Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.alerta);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NOTIFICATION_CHANNEL_ID=context.getPackageName()+ "_02";
            NOTIFICATION_CHANNEL_ID_2=context.getPackageName()+ "_05";
            // Channels exist only from API 26. Once a channel ID has been created, the system
            // keeps its sound, vibration and importance, so the settings below only take effect
            // when getNotificationChannel returned null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JSONObject soundsJson=new JSONObject();
                try {
                    soundsJson = new JSONObject(coleccionGrupos.getString("JsonSoundAlerts", "{}"));
                } catch (JSONException e) { e.printStackTrace(); }
                Log.e("lala",soundsJson.toString());
                JSONObject jsonSonidoAlarma;
                try {
                    jsonSonidoAlarma= new JSONObject(intent.getExtras().getString("com.parse.Data"));
                } catch (JSONException e) { e.printStackTrace(); }

                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                // getNotificationChannel returns null until a channel with this ID has been
                // created.
                NotificationChannel mChannel=mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

                NotificationChannel mChannelCarSound=mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_2);
                if(mChannel==null) {
                    // The user-visible name of the channel.
                    CharSequence name = "Notificaciones Generales";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                    mChannel.setDescription("Notificaciones Normales");
                    mChannel.enableVibration(true);
                    mChannel.enableLights(true);
                    mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mChannel.setSound(defaultSound,attributes);
                    mChannel.setShowBadge(true);

                    // Android reads the pattern as alternating off/on durations in milliseconds,
                    // starting with a 100 ms wait before the first buzz.
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                }
                if(mChannelCarSound==null) {
                    // The user-visible name of the channel.
                    CharSequence name = "Notificaciones Alarma Criticas";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    mChannelCarSound = new NotificationChannel(NOTIFICATION_CHANNEL_ID_2, name, importance);
                    mChannelCarSound.setDescription("Notificaciones Criticas");
                    mChannelCarSound.enableVibration(true);
                    mChannelCarSound.enableLights(true);
                    mChannelCarSound.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mChannelCarSound.setSound(sound,attributes);
                    mChannelCarSound.setShowBadge(true);

                    mChannelCarSound.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                }
                // Each call passes either the channel already registered or a newly built one, so
                // repeating these calls on every push keeps the existing settings.
                mNotificationManager.createNotificationChannel(mChannelCarSound);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // Seconds since the epoch, compared with "expiretime", which holds seconds as a string
            // or "-1" for no limit.
            long currentTime=new Date().getTime()/1000;
            // One Intent is reused by both broadcasts. A notice that arrives while "active" is
            // true is sent first with action "avisoPush"+package and then, if not expired, again
            // with "alertaPush"+package and the payload.
            Intent in = new Intent();
            try {

                // "nada" is the default when no user is stored; in that case the push ends here,
                // after the channel setup.
                if (!coleccionGrupos.getString("Usuario", "nada").equals("nada")) {
                    // A missing extra or a payload that is not JSON throws here, and the outer
                    // catch ends the handling.
                    JSONObject jsonDataDetail = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                    Log.e("lala",jsonDataDetail.toString());
                    // optString gives "" for a missing key, so a push without "tipo" skips both
                    // the notice and the alert branches; only the "active" forwarding below can
                    // still apply to it.
                    if (jsonDataDetail.optString("tipo").equals("Aviso")) {
                        // When "active" is false the notice becomes a notification; when it is
                        // true the notice goes out as a broadcast instead.
                        if (!coleccionGrupos.getBoolean("active", false)) {
                                Log.e("lala","Entro Aviso");
                                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                                Intent intent2 = new Intent(context, Avisos.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // NEW_TASK is required to start an activity from a receiver
                                // context; CLEAR_TASK makes Avisos the only activity in that task.
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // With request code 0 and FLAG_CANCEL_CURRENT, a new matching
                                // PendingIntent replaces the one made for an earlier notice.
                                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
                                builder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID);
                                NotificationCompat.BigTextStyle bs=new NotificationCompat.BigTextStyle();
                                bs.setBigContentTitle("Aviso");
                                bs.bigText(jsonDataDetail.optString("alert"));
                                builder.setStyle(bs);
                                builder.setLargeIcon(icon);
                                builder.setSmallIcon(R.drawable.ic_stat_brand_logo);
                                builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                builder.setContentTitle("Aviso");
                                builder.setContentIntent(pIntent);
                                // Before O there are no channels, so priority and sound are set on
                                // each notification; from O on, the channel decides them.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                                    builder.setSound(defaultSound);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                                }
                                // From N the priority is set again here; on O and later the
                                // channel importance takes precedence over it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                                }
                                try {
                                    // The "Visitar Pagina" action is added only when "url" is
                                    // present and non-empty.
                                    if (!jsonDataDetail.optString("url").equals("")) {
                                        try {
                                            Uri webpage = Uri.parse(jsonDataDetail.optString("url"));
                                            Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, webIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                                            builder.addAction(R.drawable.ic_web_asset, "Visitar Pagina", pendingIntent);
                                        }
                                        catch (Exception e2){
                                            // The toast appears only if building the action
                                            // throws; the intent is not checked against installed
                                            // apps at this point.
                                            Toast.makeText(context,"Tiene que tener un navegador valido",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                catch(Exception e2){
                                    Toast.makeText(context,"Tiene que tener un navegador valido",Toast.LENGTH_LONG).show();
                                }

                                builder.setContentText(jsonDataDetail.optString("alert"));
                                builder.setAutoCancel(true);

                                Notification n = builder.build();
                                // A random int ID gives each notice its own notification, so it
                                // does not replace earlier ones.
                                mNotificationManager.notify(new Random().nextInt(), n);
                        }
                        else{
                            in.setAction("avisoPush"+context.getPackageName());
                            context.sendBroadcast(in);
                        }
                    }
                    // While "active" is true, any push type that has not expired is forwarded as
                    // "alertaPush"+package with the raw JSON in the "pushJson" extra, and no alert
                    // notification is posted.
                    if (coleccionGrupos.getBoolean("active",false)) {
                        // If "expiretime" is missing, Long.valueOf("nada") throws
                        // NumberFormatException and the outer catch ends the handling. For "-1",
                        // the value parses to -1, so currentTime < -1 is false, and the
                        // equals("-1") test is what lets the push through.
                        if (currentTime < Long.valueOf(coleccionGrupos.getString("expiretime", "nada")) || coleccionGrupos.getString("expiretime", "nada").equals("-1")) {
                            in.setAction("alertaPush"+context.getPackageName());
                            in.putExtra("pushJson",intent.getExtras().getString("com.parse.Data"));
                            context.sendBroadcast(in);
                        }
                    }
                    else if((currentTime < Long.valueOf(coleccionGrupos.getString("expiretime","nada")) || coleccionGrupos.getString("expiretime","nada").equals("-1")) && jsonDataDetail.optString("tipo").equals("Alerta")){
                        // A one-element array, so the local task class can write to it; captured
                        // locals must be effectively final.
                        final JSONArray[] dataUnit = new JSONArray[1];
                        Boolean correcto=false;
                        String alertName="";
                        // Resolves "alarmType" to a label through the stored JsonAlertas array.
                        // The loop does not break, so the last matching entry wins. Example:
                        // alarmType "10" with an entry {alertID:"10", desc_es:"X"} gives "Alerta:
                        // X"; with no matching entry it gives "Alerta Desconocida (10)". Without
                        // stored JsonAlertas the label stays "" and the content text is empty.
                        if (!coleccionGrupos.getString("JsonAlertas", "nada").equals("nada")) {
                            try {
                                dataUnit[0] = new JSONArray(coleccionGrupos.getString("JsonAlertas", "nada"));
                                correcto=false;
                                alertName="";
                                for(int i=0;i<dataUnit[0].length();i++){
                                if(dataUnit[0].getJSONObject(i).getString("alertID").equals(jsonDataDetail.optString("alarmType"))){
                                    Log.e("lala","encontro la alerta");
                                    correcto=true;
                                    alertName="Alerta: "+dataUnit[0].getJSONObject(i).getString("desc_es");
                                }


                            }
                                if(!correcto)
                                    alertName="Alerta Desconocida (" + jsonDataDetail.optString("alarmType") + ")";
                        }catch (JSONException e){e.printStackTrace();}
                        }


                        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                        // A tap opens reportes with the alert's beginTime and endTime, and with
                        // tipo "Push".
                        Intent intent1 = new Intent(context, reportes.class);
                        intent1.putExtra("beginTime",jsonDataDetail.optString("beginTime"));
                        intent1.putExtra("endTime",jsonDataDetail.optString("endTime"));
                        intent1.putExtra("tipo","Push");
                        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                        // The default is the general channel; before O the channel ID is ignored,
                        // and the per-type sound further down applies instead.
                        builder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID);
                        JSONObject jsonSonidoAlarma= new JSONObject();
                        try {
                            // JsonSoundAlerts maps alarmType strings to "1" when the custom sound
                            // is wanted; the "{}" default leaves every type on the default tone.
                            jsonSonidoAlarma= new JSONObject(coleccionGrupos.getString("JsonSoundAlerts", "{}"));
                        } catch (JSONException e) { e.printStackTrace(); }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            // Only alarm types "9", "10" and "91" can use the critical channel.
                            // Example: with JsonSoundAlerts {"10":"1"}, alarmType "10" goes to the
                            // "_05" channel, while "9" and every other type stay on "_02".
                            switch (jsonDataDetail.optString("alarmType")) {
                                case "9":
                                    if(jsonSonidoAlarma.optString("9").equals("1")){
                                        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_2);}
                                    else {
                                        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
                                    }
                                    break;
                                case "10":
                                    if(jsonSonidoAlarma.optString("10").equals("1")){
                                        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_2);}
                                    else {
                                        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
                                    }
                                    break;
                                case "91":
                                    if(jsonSonidoAlarma.optString("91").equals("1")){
                                        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_2);}
                                    else {
                                        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
                                    }
                                    break;
                                default:builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);break;
                            }
                        }

                        builder.setLargeIcon(icon);
                        builder.setSmallIcon(R.drawable.ic_stat_brand_logo);
                        builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        // A missing carName leaves the title as just "Vehículo: ".
                        builder.setContentTitle("Vehículo: "+ jsonDataDetail.optString("carName"));
                        builder.setContentIntent(pIntent);
                        builder.setContentText(alertName);
                        builder.setAutoCancel(true);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            builder.setPriority(NotificationCompat.PRIORITY_MAX);

                            // The pre-O counterpart of the channel choice above: "alerta" for the
                            // same flagged types, and the default tone for everything else.
                            switch (jsonDataDetail.optString("alarmType")) {
                                case "9":
                                    if(jsonSonidoAlarma.optString("9").equals("1")){
                                        builder.setSound(sound);}
                                    else {
                                        builder.setSound(defaultSound);
                                    }
                                    break;
                                case "10":
                                    if(jsonSonidoAlarma.optString("10").equals("1")){
                                        builder.setSound(sound);}
                                    else {
                                        builder.setSound(defaultSound);
                                    }
                                    break;
                                case "91":
                                    if(jsonSonidoAlarma.optString("91").equals("1")){
                                            builder.setSound(sound);}
                                    else {
                                        builder.setSound(defaultSound);
                                    }
                                    break;
                                default:builder.setSound(defaultSound);break;
                            }


                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        }
                        Notification n = builder.build();
                        // The ID is the numeric alarmType, so a newer alert of the same type
                        // replaces the earlier one. A missing or non-numeric alarmType throws
                        // here, before anything is posted or downloaded.
                        mNotificationManager.notify(Integer.valueOf(jsonDataDetail.optString("alarmType")),n);

                        // Keeps the receiver alive until the image task is done.
                        final PendingResult pendingResult = goAsync();
                        // Downloads the pushed image and re-posts the notification with it once available
                        class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

                        /**
                         * Runs on a worker thread. args[0] is the push's "image" string; an empty
                         * or invalid value makes download_Image return null.
                         */
                        @Override
                        protected Bitmap doInBackground(String... args) {

                            Bitmap static_map_image = download_Image(args[0]);

                            try {
                                // Adds a fixed one-second wait before onPostExecute runs; an
                                // interrupt only cuts the wait short.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                            return static_map_image;
                        }


                        /**
                         * Runs on the main thread. It attaches the picture and a map action to the
                         * shared builder and re-posts under the same ID, and
                         * pendingResult.finish() runs whether or not the download succeeded.
                         */
                        @Override
                        protected void onPostExecute(Bitmap result) {

                            // The same reportes target as the first post, rebuilt here for the new
                            // PendingIntent.
                            Intent intent1 = new Intent(context, reportes.class);
                            intent1.putExtra("beginTime",jsonDataDetail.optString("beginTime"));
                            intent1.putExtra("endTime",jsonDataDetail.optString("endTime"));
                            intent1.putExtra("tipo","Push");
                            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Boolean correcto=false;
                            String alertName="";
                            // The label lookup is repeated because the outer alertName is
                            // reassigned and so cannot be captured by this local class.
                            if (!coleccionGrupos.getString("JsonAlertas", "nada").equals("nada")) {
                                try {
                                    dataUnit[0] = new JSONArray(coleccionGrupos.getString("JsonAlertas", "nada"));
                                    correcto=false;
                                    alertName="";
                                    for(int i=0;i<dataUnit[0].length();i++){
                                        if(dataUnit[0].getJSONObject(i).getString("alertID").equals(jsonDataDetail.optString("alarmType"))){
                                            Log.e("lala","encontro la alerta");
                                            correcto=true;
                                            alertName="Alerta: "+dataUnit[0].getJSONObject(i).getString("desc_es");
                                        }
                                    }
                                    if(!correcto)
                                        alertName="Alerta Desconocida (" + jsonDataDetail.optString("alarmType") + ")";
                                }catch (JSONException e){e.printStackTrace();}
                            }
                            // When the download fails, the first notification stays as posted,
                            // without picture or map action, and keeps its own tap intent.
                            if (result != null) {
                              // Request code 0 with FLAG_CANCEL_CURRENT replaces the PendingIntent
                              // made for the first post with this new one.
                              PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                              NotificationCompat.BigPictureStyle bps= new NotificationCompat.BigPictureStyle();
                              bps.setBigContentTitle("Vehículo: "+ jsonDataDetail.optString("carName"));
                              bps.bigPicture(result);
                              bps.setSummaryText(alertName);
                              builder.setStyle(bps);
                              builder.setContentIntent(pIntent);

                                try {

                                    // A missing or non-numeric coordinate makes Double.valueOf
                                    // throw; the catch then shows the toast, and the re-post goes
                                    // out without the map action.
                                    Double lat = Double.valueOf(jsonDataDetail.optString("latitude"));
                                    Double lon = Double.valueOf(jsonDataDetail.optString("longitude"));
                                    String label = "Alerta";
                                    String uriBegin = "geo:" + lat + "," + lon;
                                    String query = lat + "," + lon + "(" + label + ")";
                                    String encodedQuery = Uri.encode(query);
                                    int zoom =16;
                                    // Example: lat 10.5 and lon -66.9 give
                                    // "geo:10.5,-66.9?q=10.5%2C-66.9(Alerta)&z=16"; Uri.encode
                                    // escapes the comma but leaves the parentheses as they are.
                                    String uriString = uriBegin + "?q=" + encodedQuery + "&z=" + zoom;
                                    Uri uri = Uri.parse(uriString);
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                    builder.addAction(R.drawable.ic_zoom_in, "Ver en Mapa", pendingIntent);
                                }
                                catch (Exception e){
                                    Toast.makeText(context,"Tiene que estar instalado una aplicación de mapa para esta función.",Toast.LENGTH_LONG).show();
                                }


                                // The re-post alone stays silent: a newer alert of the same type
                                // replaces the first post and must sound again.
                                builder.setOnlyAlertOnce(true);
                                Notification n = builder.build();
                                // Same alarmType ID as the first post, so the pictured version
                                // replaces it in place.
                                mNotificationManager.notify(Integer.valueOf(jsonDataDetail.optString("alarmType")),n);

                            }
                            // Releases the broadcast kept open by goAsync; without it the system
                            // would keep treating the receiver as busy.
                            pendingResult.finish();

                        }

                        /**
                         * Opens the URL and decodes the stream into a bitmap. Any exception yields
                         * null, and decodeStream also returns null for data that is not an image.
                         */
                        private Bitmap download_Image(String url) {
                            Bitmap bm = null;
                            try {
                                URL aURL = new URL(url);
                                URLConnection conn = aURL.openConnection();
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                BufferedInputStream bis = new BufferedInputStream(is);
                                bm = BitmapFactory.decodeStream(bis);
                                bis.close();
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return bm;
                        }

                    }
                        // Called on the main thread as the last step, after the plain notification
                        // is already posted, so the alert shows even if the image never arrives.
                        new DownloadImagesTask().execute(jsonDataDetail.optString("image"));

                    }
                }

            } catch (Exception e1) {
                // Any failure, including JSON and number parsing errors, ends the handling here;
                // channels created earlier stay in place.
                e1.printStackTrace();
            }


        }
    }
