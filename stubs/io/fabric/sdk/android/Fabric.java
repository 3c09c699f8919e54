// Stand-in for Fabric's SDK entry point, which no registry here serves: it starts no kit and
// reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static Fabric with(Context context, Crashlytics kit) {
        return new Fabric();
    }
}
