/*
 * Runs the app's push receiver through the helpers of PushExample and checks what follows: which
 * channels exist, which notifications are posted on which channel with what text, actions and
 * picture, which broadcasts go out, and which screen a tap opens. The outcome depends on the
 * stored user: with none nothing is posted or sent, an inactive user gets notifications, and an
 * active user with a live session gets broadcasts. Each test stores its user before pushing, since
 * those preferences decide the path.
 */
package drarinix.android.car;

import static drarinix.android.car.PushExample.context;
import static drarinix.android.car.PushExample.posted;
import static drarinix.android.car.PushExample.push;
import static drarinix.android.car.PushExample.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    private static final String PKG = "drarinix.android.car";
    /**
     * Epoch seconds an hour from now, an expiry still ahead; the tests expect "-1" to count as
     * live too, and "1", long past, as expired.
     */
    private static final String LATER = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
    private static final String AVISO = "{\"tipo\":\"Aviso\",\"alert\":\"Taller el lunes\",\"url\":\"https://example.com/a\"}";

    /**
     * The stored catalog names alert type 9 and marks it in the sound map, which the tests tie to
     * the critical channel; other types are unknown.
     */
    private static void user(boolean active, String expiretime) throws Exception {
        store("{\"Usuario\":\"ana\",\"active\":" + active + ",\"expiretime\":\"" + expiretime + "\","
                + "\"JsonAlertas\":[{\"alertID\":\"9\",\"desc_es\":\"Exceso de velocidad\"}],"
                + "\"JsonSoundAlerts\":{\"9\":\"1\"}}");
    }

    /**
     * The alarm type also serves as the notification id, so each type has its own post and a newer
     * alert of a type replaces the older one.
     */
    private static String alert(String type, String image) {
        return "{\"tipo\":\"Alerta\",\"alarmType\":\"" + type + "\",\"carName\":\"Sedan\",\"beginTime\":\"10\","
                + "\"endTime\":\"20\",\"image\":\"" + image + "\",\"latitude\":\"19.4\",\"longitude\":\"-99.1\"}";
    }

    /**
     * Returns null when no notification has that id, which the expired case relies on.
     */
    private static Notification notification(int id) {
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps the notification and opens the screen that it starts. */
    private static Activity tap(Notification n, Class<? extends Activity> screen) throws Exception {
        n.contentIntent.send();
        Intent started = shadowOf(context()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started Intent lets the screen's getIntent carry the extras the
        // notification set.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void withoutUserCreatesChannelsButPostsAndSendsNothing() throws Exception {
        // No user is stored, so the push only sets up the two channels.
        List<String> sent = push(AVISO);
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        NotificationChannel general = manager.getNotificationChannel(PKG + "_02");
        NotificationChannel critical = manager.getNotificationChannel(PKG + "_05");
        assertEquals("Notificaciones Generales", general.getName());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, general.getSound());
        assertEquals("Notificaciones Alarma Criticas", critical.getName());
        // The critical channel plays the app's raw alert sound instead of the system default.
        assertEquals(Uri.parse("android.resource://" + PKG + "/" + R.raw.alerta), critical.getSound());
        assertEquals(0, posted().length);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void noticeWhileInactiveIsNotifiedAndOpensAvisos() throws Exception {
        user(false, "-1");
        assertTrue(push(AVISO).isEmpty());
        assertEquals(1, posted().length);
        Notification n = posted()[0].getNotification();
        assertEquals(PKG + "_02", n.getChannelId());
        assertEquals("Aviso", title(n));
        assertEquals("Taller el lunes", text(n));
        assertEquals("Visitar Pagina", n.actions[0].title);
        Intent web = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.com/a"), web.getData());
        assertNotNull(tap(n, Avisos.class));
    }

    @Test
    public void pushWhileActiveIsBroadcastUntilTheSessionExpires() throws Exception {
        user(true, "-1");
        // An active user with a live session gets both broadcasts, and alertaPush carries the
        // payload unchanged.
        assertEquals(Arrays.asList("avisoPush", "alertaPush " + AVISO), push(AVISO));
        user(true, LATER);
        assertEquals(Arrays.asList("alertaPush " + alert("9", "")), push(alert("9", "")));
        user(true, "1");
        // Once the session has expired, only avisoPush goes out.
        assertEquals(Arrays.asList("avisoPush"), push(AVISO));
        assertEquals(0, posted().length);
    }

    @Test
    public void alertWhileInactiveIsNotifiedByTypeAndOpensReportes() throws Exception {
        user(false, LATER);
        push(alert("9", ""));
        Notification known = notification(9);
        assertEquals(PKG + "_05", known.getChannelId());
        assertEquals("Vehículo: Sedan", title(known));
        assertEquals("Alerta: Exceso de velocidad", text(known));
        // A newer alert of the same type replaces this post, and it must sound again.
        assertEquals(0, known.flags & Notification.FLAG_ONLY_ALERT_ONCE);
        // The empty image fails to download, so the first post stays without picture or map.
        assertNull(known.extras.get(Notification.EXTRA_PICTURE));
        assertNull(known.actions);
        Intent opened = tap(known, reportes.class).getIntent();
        assertEquals("10", opened.getStringExtra("beginTime"));
        assertEquals("20", opened.getStringExtra("endTime"));
        assertEquals("Push", opened.getStringExtra("tipo"));

        // Type 10 is missing from the catalog, so it falls back to the general channel and a text
        // with its number.
        push(alert("10", ""));
        Notification unknown = notification(10);
        assertEquals(PKG + "_02", unknown.getChannelId());
        assertEquals("Alerta Desconocida (10)", text(unknown));

        user(false, "1");
        // With an expired session an inactive user gets no post at all.
        push(alert("7", ""));
        assertNull(notification(7));
    }

    @Test
    public void alertPictureIsPostedAgainWithTheMapAction() throws Exception {
        user(false, "-1");
        // A file URI to an image in the source tree lets the download succeed.
        push(alert("9", new File("src/main/res/mipmap/ic_launcher.png").toURI().toString()));
        // Still one post: the picture version reuses id 9 and replaces the first, and
        // only-alert-once keeps that repost silent.
        assertEquals(1, posted().length);
        Notification n = notification(9);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, n.flags & Notification.FLAG_ONLY_ALERT_ONCE);
        assertEquals("Ver en Mapa", n.actions[0].title);
        // The geo URI centers on the alert's coordinates, labels the pin "Alerta" with the comma
        // percent-encoded, and zooms to 16.
        assertEquals(Uri.parse("geo:19.4,-99.1?q=19.4%2C-99.1(Alerta)&z=16"),
                shadowOf(n.actions[0].actionIntent).getSavedIntent().getData());
    }
}
