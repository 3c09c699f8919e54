package drarinix.android.car;

import android.app.Activity;

/**
 * The reports screen, opened by a tap on an alert's notification with the extras beginTime,
 * endTime and tipo.
 */
public class reportes extends Activity {
}
