/*
 * Reads identifiers and hardware facts from the device and shows each in its own row of a single
 * screen, then lets the user inspect, copy or share them. onCreate binds the rows, fills the ones
 * that need no runtime permission, and either fills or marks the phone-state rows depending on
 * READ_PHONE_STATE. Tapping a marked row starts the permission request, and a grant comes back
 * through onRequestPermissionsResult to doPermissionGrantedStuffs, which fills those rows. Every
 * value goes through safeText, whose "N/A" placeholder onClick later uses to decide whether a
 * detail dialog is worth opening. The options menu shares the text of all rows, opens store pages
 * or shows an about dialog.
 */
package com.eltedex.deviceid;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Implements OnClickListener so that a single onClick serves every row registered in onCreate, and
 * tells rows apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to results
     * that carry this same value.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * Marker stored in the real-size point when the display offers no getRealMetrics method.
     */
    private static final int UNSUPPORTED = -1;
    private static final String MORE_APPS_DEVELOPER_ID = "ExampleDeveloper";
    /**
     * Kept as a field so showInfoDialog can check whether a detail dialog is already on screen
     * before building another one.
     */
    private Dialog dialogInfo;
    private TextView tvAndroidDeviceID;
    private TextView tvHardwareSerialNumber;
    private TextView tvWiFiMACAddress;
    private TextView tvImei;
    private TextView tvImei2;
    private TextView tvMeid;
    private TextView tvMeid2;
    private TextView tvSimSerialNumber;
    private TextView tvSubscriberId;
    private TextView tvPhoneNumber;
    private TextView tvBluetoothMACAddress;
    private TextView tvGsfId;
    private TextView tvLocalIPAddress;
    private TextView tvManufacturer;
    private TextView tvBrand;
    private TextView tvModel;
    private TextView tvAndroidVersion;
    private TextView tvBasebandVersion;
    private TextView tvBuildNumber;
    private TextView tvDeviceFingerprint;
    private TextView tvProductName;
    private TextView tvRam;
    private TextView tvScreenSize;
    private TextView tvStorage;
    /**
     * Second-slot rows and their dividers; doPermissionGrantedStuffs shows them on Android 8.0 and
     * later and hides them below it.
     */
    private LinearLayout lnlImei2;
    private LinearLayout lnlMeid2;
    private View imei2Divider;
    private View meid2Divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must be bound before any safeText call below; a lookup that returns null only
        // makes safeText skip that row.
        tvAndroidDeviceID = findViewById(R.id.tvAndroidDeviceID);
        tvHardwareSerialNumber = findViewById(R.id.tvHardwareSerialNumber);
        tvWiFiMACAddress = findViewById(R.id.tvWiFiMACAddress);
        tvImei = findViewById(R.id.tvImei);
        tvImei2 = findViewById(R.id.tvImei2);
        tvMeid = findViewById(R.id.tvMeid);
        tvMeid2 = findViewById(R.id.tvMeid2);
        tvSimSerialNumber = findViewById(R.id.tvSimSerialNumber);
        tvSubscriberId = findViewById(R.id.tvSubscriberId);
        tvBluetoothMACAddress = findViewById(R.id.tvBluetoothMACAddress);
        tvGsfId = findViewById(R.id.tvGsfId);
        tvLocalIPAddress = findViewById(R.id.tvLocalIPAddress);
        tvManufacturer = findViewById(R.id.tvManufacturer);
        tvBrand = findViewById(R.id.tvBrand);
        tvModel = findViewById(R.id.tvModel);
        tvAndroidVersion = findViewById(R.id.tvAndroidVersion);
        tvBasebandVersion = findViewById(R.id.tvBasebandVersion);
        tvBuildNumber = findViewById(R.id.tvBuildNumber);
        tvDeviceFingerprint = findViewById(R.id.tvDeviceFingerprint);
        tvProductName = findViewById(R.id.tvProductName);
        tvScreenSize = findViewById(R.id.tvScreenSize);
        tvRam = findViewById(R.id.tvRam);
        tvStorage = findViewById(R.id.tvStorage);
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);

        lnlImei2 = findViewById(R.id.lnlImei2);
        imei2Divider = findViewById(R.id.imei2Divider);

        lnlMeid2 = findViewById(R.id.lnlMeid2);
        meid2Divider = findViewById(R.id.meid2Divider);

        // Each row container routes to this activity's onClick, which maps the container id to a
        // title and to the text of the matching TextView.
        findViewById(R.id.lnlAndroidDeviceID).setOnClickListener(this);
        findViewById(R.id.lnlHardwareSerialNumber).setOnClickListener(this);
        findViewById(R.id.lnlImei).setOnClickListener(this);
        findViewById(R.id.lnlMeid).setOnClickListener(this);
        lnlMeid2.setOnClickListener(this);
        lnlImei2.setOnClickListener(this);
        findViewById(R.id.lnlSimSerialNumber).setOnClickListener(this);
        findViewById(R.id.lnlSubscriberId).setOnClickListener(this);
        findViewById(R.id.lnlGsfId).setOnClickListener(this);
        findViewById(R.id.lnlBluetoothMACAddress).setOnClickListener(this);
        findViewById(R.id.lnlLocalIPAddress).setOnClickListener(this);
        findViewById(R.id.lnlWiFiMACAddress).setOnClickListener(this);
        findViewById(R.id.lnlPhoneNumber).setOnClickListener(this);
        findViewById(R.id.lnlManufacturer).setOnClickListener(this);
        findViewById(R.id.lnlBrand).setOnClickListener(this);
        findViewById(R.id.lnlModel).setOnClickListener(this);
        findViewById(R.id.lnlAndroidVersion).setOnClickListener(this);
        findViewById(R.id.lnlBasebandVersion).setOnClickListener(this);
        findViewById(R.id.lnlBuildNumber).setOnClickListener(this);
        findViewById(R.id.lnlDeviceFingerprint).setOnClickListener(this);
        findViewById(R.id.lnlProductName).setOnClickListener(this);
        findViewById(R.id.lnlScreenSize).setOnClickListener(this);
        findViewById(R.id.lnlRam).setOnClickListener(this);
        findViewById(R.id.lnlStorage).setOnClickListener(this);

        // A null id, meaning no cursor, no row or a non-numeric value, is shown as N/A by
        // safeText.
        final String gsf_android_id = getGsfAndroidId();
        safeText(tvGsfId, gsf_android_id);

        Formatter.formatIpAddress(
                ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo()
                        .getIpAddress());

        safeText(tvWiFiMACAddress, getMacAddress());

        StringBuilder localInetAddressBr = new StringBuilder();
        ArrayList<String> inetAddressArr = getLocalInetAddress();
        for (int i = 0; i < inetAddressArr.size(); i++) {
            if (i > 0) localInetAddressBr.append("\n");
            localInetAddressBr.append(inetAddressArr.get(i));
        }
        safeText(tvLocalIPAddress, localInetAddressBr.toString());

        final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        safeText(tvAndroidDeviceID, androidId);


        // check Runtime Permission
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)) {
            doPermissionGrantedStuffs();
        } else {
            tvHardwareSerialNumber.setText(getString(R.string.permission_required));
            tvSimSerialNumber.setText(getString(R.string.permission_required));
            tvSubscriberId.setText(getString(R.string.permission_required));
            tvPhoneNumber.setText(getString(R.string.permission_required));
            tvImei.setText(getString(R.string.permission_required));
            tvImei2.setText(getString(R.string.permission_required));
            tvMeid.setText(getString(R.string.permission_required));
            tvMeid2.setText(getString(R.string.permission_required));

            int color = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            tvHardwareSerialNumber.setTextColor(color);
            tvSimSerialNumber.setTextColor(color);
            tvSubscriberId.setTextColor(color);
            tvPhoneNumber.setTextColor(color);
            tvPhoneNumber.setTextColor(color);
            tvImei.setTextColor(color);
            tvImei2.setTextColor(color);
            tvMeid.setTextColor(color);
            tvMeid2.setTextColor(color);
        }

        // Runs after the permission branch and does not depend on it; the Bluetooth row has its
        // own version checks.
        getBluetoothMacAddress();
        getMoreInformation();
    }


    /**
     * Fills the manufacturer, build, screen, RAM and storage rows from Build constants, display
     * metrics, ActivityManager and StatFs. None of these reads needs a runtime permission.
     */
    private void getMoreInformation() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        android.graphics.Point mRealSizes = new android.graphics.Point();
        int mRealWidth;
        int mRealHeight;
        try {
            // getRealMetrics is looked up by reflection and fills outMetrics with the full display
            // size, without subtracting system decorations. Access or invocation failures are
            // rethrown as unchecked exceptions.
            Method getRealMetrics = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
            getRealMetrics.invoke(display, outMetrics);
            mRealSizes.x = outMetrics.widthPixels;
            mRealSizes.y = outMetrics.heightPixels;
        } catch (NoSuchMethodException e) {
            mRealSizes.x = UNSUPPORTED;
            mRealSizes.y = UNSUPPORTED;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.toString());
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.toString());
        }

        // Width and height are read from outMetrics whichever way the try block ended.
        mRealWidth = outMetrics.widthPixels;
        mRealHeight = outMetrics.heightPixels;

        //get xdpi and ydpi, falling back to densityDpi when unknown
        double x = (outMetrics.xdpi < 1) ? outMetrics.densityDpi : (int) outMetrics.xdpi;
        double y = (outMetrics.ydpi < 1) ? outMetrics.densityDpi : (int) outMetrics.ydpi;

        //get the inch
        double diagonalInches = Math.sqrt(Math.pow(mRealWidth / x, 2) + Math.pow(mRealHeight / y, 2));
        //get ram
        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);

        //start display info
        safeText(tvManufacturer, Build.MANUFACTURER);
        safeText(tvBrand, Build.BRAND);
        safeText(tvModel, Build.MODEL);
        safeText(tvBasebandVersion, Build.getRadioVersion());

        safeText(tvAndroidVersion, getAndroidVersionName());

        safeText(tvBuildNumber, Build.DISPLAY);
        safeText(tvDeviceFingerprint, Build.FINGERPRINT);
        safeText(tvProductName, Build.PRODUCT);
        // Rounding to one decimal multiplies by 10, rounds, and divides by 10.0, so 6.427 becomes
        // 64 / 10.0 = 6.4.
        safeText(tvScreenSize,
                mRealWidth + " x " + mRealHeight + "\n" + (Math.round(diagonalInches * 10) / 10.0) + " inch");

        //for ram
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            safeText(tvRam, convertByteToOtherType(memInfo.totalMem));

        //for storage
        //get external memory
        StatFs storageStats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long totalStorage = storageStats.getBlockSizeLong() * storageStats.getBlockCountLong();
            safeText(tvStorage, convertByteToOtherType(totalStorage));
        }
    }


    /**
     * Collects every non-loopback address of every network interface, IPv4 and IPv6 alike. On
     * SocketException it returns whatever was gathered before the failure, which is an empty list
     * if the interface enumeration itself failed.
     */
    private static ArrayList<String> getLocalInetAddress() {
        ArrayList<String> ips = new ArrayList<>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        // A colon marks an IPv6 literal; IPv4 text is added unchanged.
                        boolean isIPv4 = ip.indexOf(':') < 0;
                        if (isIPv4) {
                        } else {
                            // Example: "fe80::1a2b%wlan0" loses "%wlan0" and is upper-cased to
                            // "FE80::1A2B".
                            int delim = ip.indexOf('%'); // drop IPv6 zone suffix
                            ip = delim < 0 ? ip : ip.substring(0, delim);
                            ip = ip.toUpperCase();
                        }

                        ips.add(ip);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ips;
    }

    /**
     * Below Android 8.0 the address comes from WifiInfo. From 8.0 on it scans network interfaces
     * for the one named wlan0, ignoring case, and formats that interface's hardware address. If no
     * such interface exists or the scan throws, the fixed string at the end is returned.
     */
    private String getMacAddress() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // Android version is lower than 8.0
            WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();

            return wifiInf.getMacAddress(); //get hardware address
        } else {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    // An interface without a readable hardware address yields an empty string,
                    // which safeText turns into N/A.
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF turns the signed byte into 0–255, so each byte prints
                        // as two lowercase hex digits followed by a colon, e.g. bytes 0x0A and
                        // 0xFF give "0a:ff:".
                        macAddress.append(String.format("%02x", b & 0xFF)).append(":");
                    }

                    // Removes the trailing colon left by the loop.
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    return macAddress.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Queries the gservices content provider with "android_id" as the selection argument, reads
     * column 1 of the first row as a decimal long and returns it in hex, e.g. "255" becomes "ff".
     * Every path that got a cursor closes it.
     */
    private String getGsfAndroidId() {
        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        String ID_KEY = "android_id";
        String params[] = {ID_KEY};
        Cursor c = getContentResolver().query(URI, null, null, params, null);

        // A cursor with no rows, or with fewer than two columns, has no value at index 1, so it is
        // closed and the method returns null.
        if (c != null && (!c.moveToFirst() || c.getColumnCount() < 2)) {
            if (!c.isClosed())
                c.close();
            return null;
        }

        if (c != null) {
            try {
                // Long.parseLong throws NumberFormatException on null or non-numeric text; the
                // catch closes the cursor and returns null.
                String idStr = Long.toHexString(Long.parseLong(c.getString(1)));
                if (!c.isClosed())
                    c.close();
                return idStr;
            } catch (NumberFormatException nfe) {
                if (!c.isClosed())
                    c.close();
                return null;
            }
        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * After handling an item, the call still falls through to the superclass and returns its
     * result. Ids not listed here only reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemShareAll:
                shareAll();
                break;

            case R.id.itemRateApp:
                rateApp();
                break;

            case R.id.itemMoreApp:
                moreApp();
                break;

            case R.id.itemAbout:
                showAbout();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one "label: value" line per row in display order and hands the text to a share
     * chooser.
     */
    private void shareAll() {
        String text = getString(R.string.android_device_id) + ": " + tvAndroidDeviceID.getText();

        // check hardware serial
        if (!tvHardwareSerialNumber.getText().toString().equals(getString(R.string.permission_required))) {
            text += "\n" + getString(R.string.hardware_serial_number) + ": " + tvHardwareSerialNumber.getText();
            text += "\n" + getString(R.string.imei) + ": " + tvImei.getText();
            text += "\n" + getString(R.string.imei_2) + ": " + tvImei2.getText();
            text += "\n" + getString(R.string.meid) + ": " + tvMeid.getText();
            text += "\n" + getString(R.string.meid_2) + ": " + tvMeid2.getText();
            text += "\n" + getString(R.string.sim_serial_number) + ": " + tvSimSerialNumber.getText();
            text += "\n" + getString(R.string.phone_number) + ": " + tvPhoneNumber.getText();
            text += "\n" + getString(R.string.subscriber_id) + ": " + tvSubscriberId.getText();
        }
        text += "\n" + getString(R.string.google_service_framework_gsf_id) + ": " + tvGsfId.getText();
        text += "\n" + getString(R.string.wi_fi_mac_address) + ": " + tvWiFiMACAddress.getText();
        text += "\n" + getString(R.string.bluetooth_mac_address) + ": " + tvBluetoothMACAddress.getText();
        text += "\n" + getString(R.string.local_ip_address) + ": " + tvLocalIPAddress.getText();
        text += "\n" + getString(R.string.manufacturer) + ": " + tvManufacturer.getText();
        text += "\n" + getString(R.string.brand) + ": " + tvBrand.getText();
        text += "\n" + getString(R.string.model) + ": " + tvModel.getText();
        text += "\n" + getString(R.string.android_version) + ": " + tvAndroidVersion.getText();
        text += "\n" + getString(R.string.baseband_version) + ": " + tvBasebandVersion.getText();
        text += "\n" + getString(R.string.build_number) + ": " + tvBuildNumber.getText();
        text += "\n" + getString(R.string.device_fingerprint) + ": " + tvDeviceFingerprint.getText();
        text += "\n" + getString(R.string.product_name) + ": " + tvProductName.getText();
        text += "\n" + getString(R.string.screen_size) + ": " + tvScreenSize.getText();
        text += "\n" + getString(R.string.ram) + ": " + tvRam.getText();
        text += "\n" + getString(R.string.storage) + ": " + tvStorage.getText();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Entry point from the phone-state rows: it asks for permission when missing, otherwise
     * refills the rows straight away.
     */
    private void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Either branch issues the same request with the same request code, so
     * onRequestPermissionsResult handles both alike.
     */
    private void requestReadPhoneStatePermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Only a single, granted result fills the rows. A denial leaves the
            // permission_required text, and the next tap on such a row asks again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();
            }
        }
    }

    /**
     * Resets the phone-state rows to the normal text colour, reversing onCreate's marking, then
     * reads the serial, IMEI, MEID, SIM serial, subscriber id and line number. Each read is
     * wrapped so that one failing getter only blanks its own row.
     */
    private void doPermissionGrantedStuffs() {
        int color = ContextCompat.getColor(this, R.color.colorText);
        tvHardwareSerialNumber.setTextColor(color);
        tvSimSerialNumber.setTextColor(color);
        tvSubscriberId.setTextColor(color);
        tvPhoneNumber.setTextColor(color);
        tvPhoneNumber.setTextColor(color);
        tvImei.setTextColor(color);
        tvImei2.setTextColor(color);
        tvMeid.setTextColor(color);
        tvMeid2.setTextColor(color);

        TelephonyManager tm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));

        // Below Android 8.0 the serial comes from the Build.SERIAL field; from 8.0 it is replaced
        // by Build.getSerial(), which can throw SecurityException.
        String hardwareSerial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "" : Build.SERIAL;

        String imei = null;
        String meid = null;
        String simSerialNumber;
        String subscriberId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                hardwareSerial = Build.getSerial();
            } catch (SecurityException e) {
                e.printStackTrace();
                hardwareSerial = "";
            }
        }

        safeText(tvHardwareSerialNumber, hardwareSerial);

        // Below Android 8.0 getDeviceId supplies the IMEI and meid stays null, which safeText
        // shows as N/A.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            imei = tm.getDeviceId();
        } else {
            try {
                imei = tm.getImei();
            } catch (Exception e) {
                e.printStackTrace();
                imei = "";
            }

            try {
                meid = tm.getMeid();
            } catch (Exception e) {
                e.printStackTrace();
                meid = "";
            }
        }

        try {
            simSerialNumber = tm.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
            simSerialNumber = "";
        }

        try {
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
            subscriberId = "";
        }

        // getImei(1) and getMeid(1) read slot index 1, the second SIM slot. Those rows are made
        // visible only here, on Android 8.0 and later, and hidden below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String imei2 = "";
            try {
                imei2 = tm.getImei(1);
            } catch (Exception e) {
                e.printStackTrace();
                imei2 = "";
            }

            safeText(tvImei2, imei2);

            lnlImei2.setVisibility(View.VISIBLE);
            imei2Divider.setVisibility(View.VISIBLE);

            // meid 2

            String meid2 = "";
            try {
                meid2 = tm.getMeid(1);
            } catch (Exception e) {
                e.printStackTrace();
                meid2 = "";
            }

            safeText(tvMeid2, meid2);

            lnlMeid2.setVisibility(View.VISIBLE);
            meid2Divider.setVisibility(View.VISIBLE);
        } else {
            lnlImei2.setVisibility(View.GONE);
            imei2Divider.setVisibility(View.GONE);
            lnlMeid2.setVisibility(View.GONE);
            meid2Divider.setVisibility(View.GONE);
        }

        // A throwing getLine1Number keeps the empty default; a null or empty result shows as N/A
        // as well.
        String phoneNumber = "";
        try {
            phoneNumber = tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }

        safeText(tvPhoneNumber, phoneNumber);

        safeText(tvImei, imei);

        safeText(tvMeid, meid);
        safeText(tvSimSerialNumber, simSerialNumber);
        safeText(tvSubscriberId, subscriberId);

    }

    /**
     * From Android 8.0 the row shows an explanatory message, and tapping it opens Bluetooth
     * settings instead of a dialog. From 6.0 to 7.1 the address is read from the adapter's hidden
     * mService through reflection. Below 6.0 the public getAddress is used. Without a Bluetooth
     * adapter the address stays empty.
     */
    private void getBluetoothMacAddress() {
        // getDefaultAdapter returns null on devices without Bluetooth. Below 8.0 that skips both
        // branches, so the row shows N/A.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String bluetoothMacAddress = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvBluetoothMACAddress.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            bluetoothMacAddress = getString(R.string.msg_bluetooth);
        } else if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvBluetoothMACAddress.setTextColor(ContextCompat.getColor(this, R.color.colorText));
                try {
                    Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
                    mServiceField.setAccessible(true);

                    // A null service object leaves the address empty. Reflection failures are only
                    // logged and leave it empty too.
                    Object btManagerService = mServiceField.get(bluetoothAdapter);

                    if (btManagerService != null) {
                        bluetoothMacAddress = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
                    }
                } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                tvBluetoothMACAddress.setTextColor(ContextCompat.getColor(this, R.color.colorText));
                bluetoothMacAddress = bluetoothAdapter.getAddress();
            }
        }
        safeText(tvBluetoothMACAddress, bluetoothMacAddress);

    }

    /**
     * Central setter for every value row. Null or empty text becomes "N/A", and onClick treats
     * that text as "nothing to show". A missing TextView is skipped silently.
     */
    private void safeText(TextView textView, String text) {
        if (textView == null) return;

        if (text == null || text.isEmpty()) {
            textView.setText("N/A");
        } else {
            textView.setText(text);
        }
    }

    /**
     * Full-screen translucent dialog with no title bar. requestWindowFeature has to come before
     * setContentView, and tapping either the close icon or the root frame dismisses it.
     */
    private void showAbout() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_about);

        dialog.findViewById(R.id.ivClose).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.frmRoot).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Builds a new detail dialog only when none is showing, so a second tap while one is open is
     * ignored rather than stacking dialogs. Copy and Share act on the title and value captured
     * from this call, then dismiss.
     */
    private void showInfoDialog(final String title, final String value) {
        if (dialogInfo == null || !dialogInfo.isShowing()) {
            dialogInfo = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogInfo.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialogInfo.setContentView(R.layout.dialog_info);
            dialogInfo.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInfo.dismiss();
                }
            });

            dialogInfo.findViewById(R.id.frmRoot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInfo.dismiss();
                }
            });

            dialogInfo.findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copy(title, value);
                    dialogInfo.dismiss();
                }
            });

            dialogInfo.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(title, value);
                    dialogInfo.dismiss();
                }
            });

            ((TextView) dialogInfo.findViewById(R.id.tvTitle)).setText(title);
            ((TextView) dialogInfo.findViewById(R.id.tvValue)).setText(value);

            dialogInfo.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Both start empty; any id not matched below, or the Bluetooth row on 8.0+, leaves value
        // empty and the final check shows no dialog.
        String title = "";
        String value = "";

        switch (v.getId()) {
            case R.id.lnlAndroidDeviceID:
                title = getString(R.string.android_device_id);
                value = tvAndroidDeviceID.getText().toString();
                break;
            case R.id.lnlHardwareSerialNumber:
                // Without READ_PHONE_STATE the tap asks for permission and returns before any
                // dialog; with it the row's current text is shown. The same pattern repeats for
                // every phone-state row.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    loadIMEI();
                    return;
                } else {
                    title = getString(R.string.hardware_serial_number);
                    value = tvHardwareSerialNumber.getText().toString();
                }
                break;
            case R.id.lnlImei:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    loadIMEI();
                    return;
                } else {
                    title = getString(R.string.imei);
                    value = tvImei.getText().toString();
                }
                break;

            case R.id.lnlImei2:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    loadIMEI();
                    return;
                } else {
                    title = getString(R.string.imei_2);
                    value = tvImei2.getText().toString();
                }
                break;
            case R.id.lnlMeid:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    loadIMEI();
                    return;
                } else {
                    title = getString(R.string.meid);
                    value = tvMeid.getText().toString();
                }
                break;

            case R.id.lnlMeid2:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    loadIMEI();
                    return;
                } else {
                    title = getString(R.string.meid_2);
                    value = tvMeid2.getText().toString();
                }
                break;
            case R.id.lnlSimSerialNumber:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    loadIMEI();
                    return;
                } else {
                    title = getString(R.string.sim_serial_number);
                    value = tvSimSerialNumber.getText().toString();
                }
                break;
            case R.id.lnlSubscriberId:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    loadIMEI();
                    return;
                } else {
                    title = getString(R.string.subscriber_id);
                    value = tvSubscriberId.getText().toString();
                }
                break;
            case R.id.lnlPhoneNumber:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    loadIMEI();
                    return;
                } else {
                    title = getString(R.string.phone_number);
                    value = tvPhoneNumber.getText().toString();
                }
                break;
            case R.id.lnlWiFiMACAddress:
                title = getString(R.string.wi_fi_mac_address);
                value = tvWiFiMACAddress.getText().toString();
                break;
            case R.id.lnlBluetoothMACAddress:
                // From Android 8.0 the row holds an explanatory message rather than an address, so
                // the tap opens system Bluetooth settings. value stays empty, so no dialog
                // follows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                } else {
                    title = getString(R.string.bluetooth_mac_address);
                    value = tvBluetoothMACAddress.getText().toString();
                }
                break;
            case R.id.lnlLocalIPAddress:
                title = getString(R.string.local_ip_address);
                value = tvLocalIPAddress.getText().toString();
                break;
            case R.id.lnlGsfId:
                title = getString(R.string.google_service_framework_gsf_id);
                value = tvGsfId.getText().toString();
                break;

            case R.id.lnlManufacturer:
                title = getString(R.string.manufacturer);
                value = tvManufacturer.getText().toString();
                break;
            case R.id.lnlBrand:
                title = getString(R.string.brand);
                value = tvBrand.getText().toString();
                break;
            case R.id.lnlModel:
                title = getString(R.string.model);
                value = tvModel.getText().toString();
                break;
            case R.id.lnlAndroidVersion:
                title = getString(R.string.android_version);
                value = tvAndroidVersion.getText().toString();
                break;
            case R.id.lnlBasebandVersion:
                title = getString(R.string.baseband_version);
                value = tvBasebandVersion.getText().toString();
                break;
            case R.id.lnlBuildNumber:
                title = getString(R.string.build_number);
                value = tvBuildNumber.getText().toString();
                break;
            case R.id.lnlDeviceFingerprint:
                title = getString(R.string.device_fingerprint);
                value = tvDeviceFingerprint.getText().toString();
                break;
            case R.id.lnlProductName:
                title = getString(R.string.product_name);
                value = tvProductName.getText().toString();
                break;
            case R.id.lnlScreenSize:
                title = getString(R.string.screen_size);
                value = tvScreenSize.getText().toString();
                break;
            case R.id.lnlRam:
                title = getString(R.string.ram);
                value = tvRam.getText().toString();
                break;
            case R.id.lnlStorage:
                title = getString(R.string.storage);
                value = tvStorage.getText().toString();
                break;
        }

        // Rows showing safeText's "N/A" placeholder, or nothing at all, open no dialog.
        if (!value.equals("N/A") && !value.isEmpty())
            showInfoDialog(title, value);
    }

    /**
     * Index pos = SDK_INT - 1 maps API level to the list, so API 1 is "ANDROID BASE" and API 28
     * gives "PIE", returned as "PIE (" + RELEASE + ")". The list holds 29 names, so API 29 is the
     * last level it covers.
     */
    private String getAndroidVersionName() {
        String versionName;
        List<String> versionNameList = new ArrayList<>();
        versionNameList.add("ANDROID BASE");
        versionNameList.add("ANDROID BASE 1.1");
        versionNameList.add("CUPCAKE");
        versionNameList.add("DONUT");
        versionNameList.add("ECLAIR");
        versionNameList.add("ECLAIR_0_1");
        versionNameList.add("ECLAIR_MR1");
        versionNameList.add("FROYO");
        versionNameList.add("GINGERBREAD");
        versionNameList.add("GINGERBREAD_MR1");
        versionNameList.add("HONEYCOMB");
        versionNameList.add("HONEYCOMB_MR1");
        versionNameList.add("HONEYCOMB_MR2");
        versionNameList.add("ICE_CREAM_SANDWICH");
        versionNameList.add("ICE_CREAM_SANDWICH_MR1");
        versionNameList.add("JELLY_BEAN");
        versionNameList.add("JELLY_BEAN_MR1");
        versionNameList.add("JELLY_BEAN_MR2");
        versionNameList.add("KITKAT");
        versionNameList.add("KITKAT_WATCH");
        versionNameList.add("LOLLIPOP");
        versionNameList.add("LOLLIPOP_MR1");
        versionNameList.add("MARSHMALLOW");
        versionNameList.add("NOUGAT");
        versionNameList.add("NOUGAT_MR1");
        versionNameList.add("OREO");
        versionNameList.add("OREO_MR1");
        versionNameList.add("PIE");
        versionNameList.add("Android Q");

        int pos = Build.VERSION.SDK_INT - 1;

        // Levels past the list fall back to "Android " followed by RELEASE, with no parentheses.
        if (pos < versionNameList.size()) versionName = versionNameList.get(pos);
        else versionName = "Android";

        // A preview build whose CODENAME is "Q" gets just "Android Q" with no release text. Only
        // the fallback name equals exactly "Android", so only it gets a plain space, e.g. "Android
        // " + RELEASE.
        if (Build.VERSION.CODENAME.equals("Q")) {
            versionName = "Android Q";
        } else {
            versionName += versionName.equals("Android") ? " " + Build.VERSION.RELEASE : " (" + Build.VERSION.RELEASE + ")";
        }

        return versionName;
    }

    /**
     * subject only appears in the chooser's title; the shared intent carries text alone.
     */
    private void share(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share) + ": " + subject));
    }

    /**
     * The clip label is the row title and the clip content is the value; a toast confirms the
     * copy.
     */
    private void copy(String title, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(title, text);
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.copy_clipboard), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens this package's page in the market app. NO_HISTORY keeps the store out of the back
     * stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task. Without an app for
     * the market scheme, the store web page is opened instead.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Same launch and fallback pattern as rateApp, searching by the publisher id constant instead
     * of this package name.
     */
    private void moreApp() {
        Uri uri = Uri.parse("market://search?q=pub:" + MORE_APPS_DEVELOPER_ID);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id=" + MORE_APPS_DEVELOPER_ID)));
        }
    }


    /**
     * Picks the largest 1024-based unit whose value is above 1 and rounds it to two decimals.
     * DecimalFormat "#.##" drops trailing zeros and uses the default locale's separator. Example:
     * 3,000,000,000 bytes gives gb ≈ 2.794, rounded to 2.79 and shown as "2.79 GB".
     */
    private String convertByteToOtherType(long byteNumber) {
        long k = 1024;
        long m = 1024 * k;
        long g = 1024 * m;
        long t = 1024 * g;
        double memory;
        DecimalFormat df = new DecimalFormat("#.##");
        String memoryStr = "";

        memory = byteNumber;
        double kb = memory / k;
        double mb = memory / m;
        double gb = memory / g;
        double tb = memory / t;
        // The comparisons are strict, so an exact unit falls to the next smaller one: 1024 bytes
        // gives kb = 1, which is not > 1, so the result is "1024 B", and exactly 1 GiB gives "1024
        // MB".
        if (tb > 1) {
            tb = (Math.round(tb * 100) / 100.0);
            memoryStr = df.format(tb).concat(" TB");
        } else if (gb > 1) {
            gb = (Math.round(gb * 100) / 100.0);
            memoryStr = df.format(gb).concat(" GB");
        } else if (mb > 1) {
            mb = (Math.round(mb * 100) / 100.0);
            memoryStr = df.format(mb).concat(" MB");
        } else if (kb > 1) {
            kb = (Math.round(kb * 100) / 100.0);
            memoryStr = df.format(kb).concat(" KB");
        } else {
            memory = (Math.round(memory * 100) / 100.0);
            memoryStr = df.format(memory).concat(" B");
        }
        return memoryStr;
    }


}
