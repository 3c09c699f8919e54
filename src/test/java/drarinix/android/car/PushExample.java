package drarinix.android.car;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: plays the push server's part for the app running in Robolectric, its host here.
 * Run as {@code mvn -B -q test -Dtest=PushExample -Dprefs='{...}' -Dpush='{...}'}: it stores the
 * "Usuario" preferences, hands the payload to the app as Parse does, and prints each notification
 * and broadcast that follow.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    /** Writes the stored user's preferences: booleans as booleans, all else as strings. */
    static void store(String prefs) throws Exception {
        SharedPreferences.Editor editor = context().getSharedPreferences("Usuario", Context.MODE_PRIVATE).edit();
        JSONObject json = new JSONObject(prefs);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /**
     * Sends a push as Parse does and runs the app until it is idle, the picture's task included.
     * Returns the broadcasts that the app sent, as "action pushJson", in order.
     */
    static List<String> push(String payload) {
        Context context = context();
        List<String> sent = new ArrayList<>();
        List<BroadcastReceiver> listeners = new ArrayList<>();
        for (String action : new String[] {"avisoPush", "alertaPush"}) {
            // Robolectric hands every receiver the sender's Intent, which the Receiver reuses for
            // both actions: record the receiver's own action, not the Intent's.
            BroadcastReceiver listener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    sent.add(action + (action.equals("alertaPush") ? " " + intent.getStringExtra("pushJson") : ""));
                }
            };
            context.registerReceiver(listener, new IntentFilter(action + context.getPackageName()));
            listeners.add(listener);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", payload));
        shadowOf(getMainLooper()).idle();
        for (BroadcastReceiver listener : listeners) context.unregisterReceiver(listener);
        return sent;
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static StatusBarNotification[] posted() {
        return context().getSystemService(NotificationManager.class).getActiveNotifications();
    }

    @Test
    public void start() throws Exception {
        store(System.getProperty("prefs", "{}"));
        List<String> sent = push(System.getProperty("push", "{}"));
        for (StatusBarNotification posted : posted()) {
            Notification n = posted.getNotification();
            Bundle extras = n.extras;
            System.out.println("notification " + posted.getId() + " channel=" + n.getChannelId()
                    + " title=" + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " picture=" + (extras.get(Notification.EXTRA_PICTURE) != null)
                    + " tap=" + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                System.out.println("  action " + action.title + " " + shadowOf(action.actionIntent).getSavedIntent().getData());
            }
        }
        for (String broadcast : sent) {
            System.out.println("broadcast " + broadcast);
        }
    }
}
