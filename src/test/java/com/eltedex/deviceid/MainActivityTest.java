/*
 * Robolectric tests that start the app through ShowMainScreen.launch and check what the main
 * screen shows and does: row values and placeholders, phone-state rows that ask for
 * READ_PHONE_STATE and fill once it is granted, the row dialog's Copy, Share and close actions,
 * the Bluetooth row, the Share All text, the store links and the About dialog. Each test sets the
 * device state it needs on Robolectric shadows before the step that reads it. Values shown at
 * start are set before launch, and phone-state values are set before the grant. The helpers read a
 * TextView's text or colour, open a row's dialog and pull the shared text out of a chooser intent.
 */
package com.eltedex.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gsf.GservicesProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The eight row containers whose values need READ_PHONE_STATE; the Share All test subtracts
     * this array's length from the total row count, so a new phone-state row must be added here
     * too.
     */
    private static final int[] PHONE_STATE_ROWS = {R.id.lnlHardwareSerialNumber, R.id.lnlImei,
            R.id.lnlImei2, R.id.lnlMeid, R.id.lnlMeid2, R.id.lnlSimSerialNumber,
            R.id.lnlSubscriberId, R.id.lnlPhoneNumber};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts the view with this id to TextView, so an id that names another view type throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The current text colour tells a placeholder (colorPrimaryDark, or colorAccent for Bluetooth)
     * apart from a filled value (colorText).
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** Opens the row's dialog and returns it, checking its title and value. */
    private static Dialog openRow(Activity activity, int row, String title, String value) {
        // The click must open a new dialog, because getLatestDialog returns the newest dialog ever
        // shown; if no dialog opened, it returns an earlier, dismissed one and the isShowing check
        // fails, which is why callers dismiss each dialog before opening the next.
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(value, ((TextView) dialog.findViewById(R.id.tvValue)).getText().toString());
        return dialog;
    }

    private static String sharedText(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so each call takes exactly one
        // chooser, and the shared text sits in the intent wrapped under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void grantPhoneState(Activity activity) {
        // The shadow grant makes permission checks pass but does not call back into the activity,
        // so the result is then delivered to onRequestPermissionsResult by hand.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    // The main screen, and the rules it rests on: sizes in 1024 steps, the version name, the placeholders.
    @Test
    public void launchShowsTheDevicesValues() throws Exception {
        // ShadowStatFs uses 4096-byte blocks, so 15,000,000 blocks are 61,440,000,000 bytes;
        // divided by 1024³ that gives 57.2205, shown as "57.22 GB".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 15_000_000, 0, 0);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Exactly 1024 bytes must stay "1024 B" rather than become "1 KB", which pins where the
        // unit switches.
        memory.totalMem = 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        Activity activity = ShowMainScreen.launch();

        assertEquals("9774d56d682e549c", text(activity, R.id.tvAndroidDeviceID));
        assertEquals("57.22 GB", text(activity, R.id.tvStorage));
        assertEquals("1024 B", text(activity, R.id.tvRam));
        assertEquals("Android " + Build.VERSION.RELEASE, text(activity, R.id.tvAndroidVersion));
        assertEquals(Build.MODEL, text(activity, R.id.tvModel));
        // No baseband is set and no GSF provider is registered in this test, so both rows fall
        // back to "N/A".
        assertEquals("N/A", text(activity, R.id.tvBasebandVersion));
        assertEquals("N/A", text(activity, R.id.tvGsfId));
        // Before any grant, all eight phone-state values show the permission_required text in
        // colorPrimaryDark.
        for (int id : new int[]{R.id.tvHardwareSerialNumber, R.id.tvImei, R.id.tvImei2, R.id.tvMeid,
                R.id.tvMeid2, R.id.tvSimSerialNumber, R.id.tvSubscriberId, R.id.tvPhoneNumber}) {
            assertEquals(app.getString(R.string.permission_required), text(activity, id));
            assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryDark), color(activity, id));
        }
    }

    @Test
    public void versionNameFollowsTheApiLevelAndThePreviewCodename() throws Exception {
        // Fields changed by reflection stay set for the rest of this test, so API 28 gives "PIE
        // (release)" and the later non-REL CODENAME "Q" overrides the name to "Android Q".
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        assertEquals("PIE (" + Build.VERSION.RELEASE + ")", text(ShowMainScreen.launch(), R.id.tvAndroidVersion));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", "Q");
        assertEquals("Android Q", text(ShowMainScreen.launch(), R.id.tvAndroidVersion));
    }

    @Test
    public void gsfRowShowsTheProvidersIdInHex() throws Exception {
        Robolectric.setupContentProvider(GservicesProvider.class, GservicesProvider.AUTHORITY);
        // Queries the provider exactly as the app is expected to: selection args name the key, and
        // column 1 of the row is a decimal value.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + GservicesProvider.AUTHORITY),
                null, null, new String[]{"android_id"}, null);
        assertTrue(cursor.moveToFirst());
        // The stub's value is non-negative, so parseLong succeeds; for example, 255 becomes "ff".
        String hex = Long.toHexString(Long.parseLong(cursor.getString(1)));

        assertEquals(hex, text(ShowMainScreen.launch(), R.id.tvGsfId));
    }

    // Each phone-state row asks; a denial leaves the placeholders, a grant fills them.
    @Test
    public void phoneStateRowsAskForThePermissionAndFillOnGrant() throws Exception {
        Activity activity = ShowMainScreen.launch();
        ShadowActivity.PermissionsRequest last = null;
        for (int row : PHONE_STATE_ROWS) {
            activity.findViewById(row).performClick();
            // Each click must produce a new request object; assertNotSame compares identity, so a
            // click that asked for nothing would return the previous request and fail.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertNotSame(last, request);
            assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
            last = request;
        }
        // While the permission is missing, no phone-state row opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // A denial must leave the placeholder in place.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_required), text(activity, R.id.tvImei));

        // These values are set after launch but before the grant, since the rows are filled when
        // the grant arrives.
        ShadowBuild.setSerial("serial-1");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setImei("imei-0");
        // Slot 1 holds the second IMEI and MEID, which the IMEI 2 and MEID 2 rows show.
        telephony.setImei(1, "imei-1");
        telephony.setMeid("meid-0");
        telephony.setMeid(1, "meid-1");
        telephony.setSimSerialNumber("sim-1");
        telephony.setSubscriberId("subscriber-1");
        telephony.setLine1Number("+15550100");
        grantPhoneState(activity);

        assertEquals("serial-1", text(activity, R.id.tvHardwareSerialNumber));
        assertEquals("imei-0", text(activity, R.id.tvImei));
        assertEquals("meid-0", text(activity, R.id.tvMeid));
        assertEquals("sim-1", text(activity, R.id.tvSimSerialNumber));
        assertEquals("subscriber-1", text(activity, R.id.tvSubscriberId));
        assertEquals("+15550100", text(activity, R.id.tvPhoneNumber));
        // After the grant, IMEI 2 is drawn in the normal colorText, and the values for the second
        // slot are checked through their dialogs.
        assertEquals(ContextCompat.getColor(app, R.color.colorText), color(activity, R.id.tvImei2));
        openRow(activity, R.id.lnlImei2, app.getString(R.string.imei_2), "imei-1").dismiss();
        openRow(activity, R.id.lnlMeid2, app.getString(R.string.meid_2), "meid-1").dismiss();
    }

    // Copy, Share, OK and the backdrop; a row showing "N/A" opens nothing.
    @Test
    public void rowDialogCopiesSharesAndCloses() throws Exception {
        Activity activity = ShowMainScreen.launch();
        // The MAC address is whatever the screen shows; the dialog and the clipboard must match
        // it.
        String title = app.getString(R.string.wi_fi_mac_address);
        String mac = text(activity, R.id.tvWiFiMACAddress);

        openRow(activity, R.id.lnlWiFiMACAddress, title, mac).findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the row title and its only item is the row value; copying also shows
        // a toast and closes the dialog.
        assertEquals(title, clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals(mac, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_clipboard), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        openRow(activity, R.id.lnlWiFiMACAddress, title, mac).findViewById(R.id.btnShare).performClick();
        // peekNextStartedActivity leaves the chooser in the queue so that sharedText can still
        // consume it; its title has the form "Share: <row title>".
        Intent chooser = shadowOf(activity).peekNextStartedActivity();
        assertEquals(app.getString(R.string.share) + ": " + title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(mac, sharedText(activity));

        Dialog dialog = openRow(activity, R.id.lnlModel, app.getString(R.string.model), Build.MODEL);
        // Both the OK button and a click on the root frame must dismiss the dialog.
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        dialog = openRow(activity, R.id.lnlModel, app.getString(R.string.model), Build.MODEL);
        dialog.findViewById(R.id.frmRoot).performClick();
        assertFalse(dialog.isShowing());

        // Clears the dialog record so that the assertNull below proves the Android ID row opened
        // no dialog.
        ShadowDialog.reset();
        activity.findViewById(R.id.lnlAndroidDeviceID).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bluetoothRowOpensTheSystemSettings() throws Exception {
        Activity activity = ShowMainScreen.launch();
        assertEquals(app.getString(R.string.msg_bluetooth), text(activity, R.id.tvBluetoothMACAddress));
        // Without a readable address, the Bluetooth row shows msg_bluetooth in colorAccent and
        // sends the user to the system Bluetooth settings instead of a dialog.
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), color(activity, R.id.tvBluetoothMACAddress));

        activity.findViewById(R.id.lnlBluetoothMACAddress).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());

        // Below 8.0 on a phone without Bluetooth, the row shows the placeholder.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // N_MR1 is API 25, below 8.0 (API 26); together with no Bluetooth support, the row falls
        // back to "N/A".
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        assertEquals("N/A", text(ShowMainScreen.launch(), R.id.tvBluetoothMACAddress));
    }

    @Test
    public void shareAllHasALineForEachRowAndPhoneStateOnlyWithThePermission() throws Exception {
        Activity activity = ShowMainScreen.launch();
        shadowOf(activity).clickMenuItem(R.id.itemShareAll);
        String text = sharedText(activity);
        // Without the permission, Share All leaves the placeholder lines out entirely.
        assertFalse(text.contains(app.getString(R.string.permission_required)));
        int shown = 0;
        for (String row : ShowMainScreen.rows(activity)) {
            if (text.contains(row)) shown++;
        }
        // The screen is counted as 24 rows, so 24 − 8 = 16 lines must appear; a change in the
        // number of rows means changing 24.
        assertEquals(24 - PHONE_STATE_ROWS.length, shown);

        grantPhoneState(activity);
        shadowOf(activity).clickMenuItem(R.id.itemShareAll);
        text = sharedText(activity);
        // Passes the row as the failure message, so a missing line is named in the report.
        for (String row : ShowMainScreen.rows(activity)) assertTrue(row, text.contains(row));
    }

    /** Picks the menu item, with or without a store app, and returns the address it opens. */
    private String openedFromMenu(int item, boolean withStore) throws Exception {
        Activity activity = ShowMainScreen.launch();
        if (!withStore) {
            shadowOf(app).checkActivities(true);
            ComponentName browser = new ComponentName("browser", "browser.Main");
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addDataScheme("http");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        }
        shadowOf(activity).clickMenuItem(item);
        // Only the intent that actually started is recorded, so this is the store link or the web
        // fallback, never both.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void rateAppOpensTheStoreOrElseTheWebPage() throws Exception {
        assertEquals("market://details?id=com.eltedex.deviceid", openedFromMenu(R.id.itemRateApp, true));
        assertEquals("http://play.google.com/store/apps/details?id=com.eltedex.deviceid",
                openedFromMenu(R.id.itemRateApp, false));
    }

    @Test
    public void moreAppsOpensTheDeveloperSearchOrElseTheWebPage() throws Exception {
        assertEquals("market://search?q=pub:ExampleDeveloper", openedFromMenu(R.id.itemMoreApp, true));
        assertEquals("http://play.google.com/store/apps/developer?id=ExampleDeveloper",
                openedFromMenu(R.id.itemMoreApp, false));
    }

    @Test
    public void aboutClosesByItsIconOrTheBackdrop() throws Exception {
        Activity activity = ShowMainScreen.launch();
        // Reopens About on each pass, so both the close icon and the backdrop are each shown to
        // dismiss it.
        for (int closer : new int[]{R.id.ivClose, R.id.frmRoot}) {
            shadowOf(activity).clickMenuItem(R.id.itemAbout);
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(about.isShowing());
            about.findViewById(closer).performClick();
            assertFalse(about.isShowing());
        }
    }
}
