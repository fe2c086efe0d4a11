package com.eltedex.deviceid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import gsf.GservicesProvider;

/**
 * The start: launches the app through its manifest's launcher intent on the phone that
 * Robolectric plays, and prints what the main screen shows, row by row. The phone is given this
 * machine's RAM and disk size, an ANDROID_ID and the GSF provider's stand-in. Not a test:
 * run it with {@code mvn -q test -Dtest=ShowMainScreen}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    /** Starts the activity that the launcher intent of this package names, as a launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** What the main screen shows: a "label: value" line for each row that is not hidden. */
    static List<String> rows(Activity activity) {
        List<String> lines = new ArrayList<>();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.lnlAndroidDeviceID).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof ViewGroup && row.getVisibility() == View.VISIBLE) {
                lines.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText() + ": "
                        + ((TextView) ((ViewGroup) row).getChildAt(1)).getText());
            }
        }
        return lines;
    }

    @Test
    public void show() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = ((com.sun.management.OperatingSystemMXBean)
                ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
                (int) (new File("/").getTotalSpace() / 4096), 0, 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new SecureRandom().nextLong()));
        Robolectric.setupContentProvider(GservicesProvider.class, GservicesProvider.AUTHORITY);

        for (String row : rows(launch())) System.out.println(row);
    }
}
