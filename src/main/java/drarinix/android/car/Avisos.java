package drarinix.android.car;

import android.app.Activity;

/** The notices screen, opened by a tap on a notice's notification. */
public class Avisos extends Activity {
}
