/*
 * Checks the device queries of RGAndroidCocosHelper on the Robolectric activity from AppTestBase,
 * shaping each answer through shadows of connectivity, telephony, battery, sensors, the package
 * manager, Build fields, system properties, settings and display cutouts. Queries that reply
 * through the game bridge are checked by the scripts they send, the others by their return values.
 * Within a test, each step builds on the state the earlier steps left, so their order matters.
 */
package com.cocos.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velvatro.AppTestBase;
import com.velvatro.ShadowMemoryActivityManager;
import com.velvatro.helper.StatisticsHelper;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class DeviceQueriesTest extends AppTestBase {
    /**
     * The activity's connectivity service, whose shadow the network cases rewrite.
     */
    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Makes the active network report one transport with internet access, validated only when
     * asked; the network cases read GetNetworkState and getWifiStrength against these
     * capabilities.
     */
    private void network(int transport, boolean validated) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // Replaces the capabilities set earlier, so each call describes the whole network.
        shadowOf(connectivity()).setNetworkCapabilities(connectivity().getActiveNetwork(), caps);
    }

    /**
     * Puts a cutout with the given insets, in pixels, on the decor view's window.
     */
    private void cutout(int left, int top, int right, int bottom) {
        View decor = activity.getWindow().getDecorView();
        decor.getViewRootImpl().getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(left, top, right, bottom), null, null, null, null));
        // Asks the view root to rebuild its window insets so later reads see the new cutout rather
        // than the insets built before it.
        ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "getWindowInsets",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void deviceIdIsSentAndKept() {
        // Called twice to show the id is kept: both sends carry the same value.
        RGAndroidCocosHelper.GetDeviceID();
        RGAndroidCocosHelper.GetDeviceID();
        assertEquals(2, scriptsStartingWith("js_rgGetDeviceId").size());
        String first = scriptsStartingWith("js_rgGetDeviceId").get(0);
        // The id is 36 characters of hex digits and dashes, the text length of a UUID, and the
        // reply tags its source as localDeviceId.
        assertTrue(first, first.matches("window\\.AppNativeJSCallback\\.js_rgGetDeviceId\\(\"android\" ,\"[0-9a-f-]{36}\",\"localDeviceId\"\\);"));
        assertEquals(first, scriptsStartingWith("js_rgGetDeviceId").get(1));
    }

    @Test
    public void idsComeFromTheirSources() throws Exception {
        // ANDROID_ID is read back as written, GAID stays empty until the background lookup fills
        // StatisticsHelper.GoogleAID, and GetAppsflyerDeviceId is non-empty and stable across
        // calls.
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", RGAndroidCocosHelper.GetAndroidId());
        assertEquals("", RGAndroidCocosHelper.GetGaid());
        String afId = RGAndroidCocosHelper.GetAppsflyerDeviceId();
        assertFalse(afId.isEmpty());
        assertEquals(afId, RGAndroidCocosHelper.GetAppsflyerDeviceId());

        // Set on the fixture client before the lookup thread starts, so the thread picks this
        // value up.
        AdvertisingIdClient.advertisingId = "38400000-8cf0-11bd-b23e-10b96e40000d";
        StatisticsHelper.getInstance().getGAIDThread();
        // Polls for up to 100 rounds of 20 ms, two seconds in all, because the lookup runs on its
        // own thread.
        for (int i = 0; i < 100 && "".equals(StatisticsHelper.GoogleAID); i++) {
            Thread.sleep(20);
        }
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", RGAndroidCocosHelper.GetGaid());
    }

    @Test
    public void countryPrefersTheSimInReleaseAndIsKept() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country comes back upper-cased, and the first answer is kept: switching the SIM
        // to fr still gives DE.
        shadowOf(telephony).setSimCountryIso("de");
        assertEquals("DE", RGAndroidCocosHelper.GetDeviceCountry());
        shadowOf(telephony).setSimCountryIso("fr");
        assertEquals("DE", RGAndroidCocosHelper.GetDeviceCountry());
        // The language is the default locale's tag, which is en-US under Robolectric.
        assertEquals("en-US", RGAndroidCocosHelper.GetDeviceLanguage());
    }

    @Test
    public void debuggableBuildTakesTheCountryFromTheLocale() {
        // Marking the app debuggable makes GetReleaseState false, and the country then comes from
        // the locale (US) even though a SIM country is set.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("de");
        assertFalse(RGAndroidCocosHelper.GetReleaseState());
        assertEquals("US", RGAndroidCocosHelper.GetDeviceCountry());
    }

    @Test
    public void buildFactsAndFixedAnswers() {
        // Values fixed by the build's version, package and channel and by the helper itself; these
        // assertions must follow any change to them.
        assertEquals("1.146.1225", RGAndroidCocosHelper.GetVersionName());
        assertEquals("com.dalrafen.prisonbreak", RGAndroidCocosHelper.GetPackageName());
        assertEquals("global_googleplay", RGAndroidCocosHelper.GetChannelId());
        assertEquals("googleplay", RGAndroidCocosHelper.GetPlatformSID());
        assertTrue(RGAndroidCocosHelper.GetReleaseState());
        assertTrue(RGAndroidCocosHelper.canUseNewPayFlow());
        assertFalse(RGAndroidCocosHelper.needRealNameVerify());
        assertEquals(1, RGAndroidCocosHelper.GetRealnameStatus());
        assertFalse(RGAndroidCocosHelper.GetNeedChoosePay());
        assertTrue(RGAndroidCocosHelper.CanUploadheadPic());
        assertFalse(RGAndroidCocosHelper.IsInChina());
    }

    @Test
    public void buildInfoIsJsonOfTheBuildFields() throws Exception {
        ShadowBuild.setModel("Pixel 8");
        // GetBuildInfo returns a JSON object of the Build fields under the keys below; the model
        // follows ShadowBuild.
        JSONObject info = new JSONObject(RGAndroidCocosHelper.GetBuildInfo());
        assertEquals("Pixel 8", info.getString("model"));
        assertEquals(Build.FINGERPRINT, info.getString("fingerPrint"));
        // macAddr is present only when a non-empty address is found, so the test asks the same
        // source and compares.
        String mac = com.util.GetDevice.getDeviceMacAddr(activity);
        assertEquals(!mac.isEmpty(), info.has("macAddr"));
    }

    @Test
    public void networkStateCases() {
        // No capabilities on the active network counts as no network (0), and the Wi-Fi strength
        // is 0 as well.
        shadowOf(connectivity()).setNetworkCapabilities(connectivity().getActiveNetwork(), null);
        assertEquals(0, RGAndroidCocosHelper.GetNetworkState());
        assertEquals(0, RGAndroidCocosHelper.getWifiStrength());
        network(NetworkCapabilities.TRANSPORT_WIFI, false);
        // An unvalidated network is still reported as 0.
        assertEquals(0, RGAndroidCocosHelper.GetNetworkState());
        network(NetworkCapabilities.TRANSPORT_CELLULAR, true);
        // Validated cellular is 2 and validated Wi-Fi is 1; while on cellular the Wi-Fi strength
        // reads 4.
        assertEquals(2, RGAndroidCocosHelper.GetNetworkState());
        assertEquals(4, RGAndroidCocosHelper.getWifiStrength());
        network(NetworkCapabilities.TRANSPORT_WIFI, true);
        assertEquals(1, RGAndroidCocosHelper.GetNetworkState());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-70);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // On Wi-Fi the strength is the platform's five-level bucket of the RSSI, so -70 dBm gives
        // whatever calculateSignalLevel yields for it.
        assertEquals(WifiManager.calculateSignalLevel(-70, 5), RGAndroidCocosHelper.getWifiStrength());
    }

    @Test
    public void batteryLevelIsMultipliedWhileCharging() {
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Discharging reports the capacity as it is; charging multiplies it by 100, so 57 percent
        // becomes 5700.
        assertEquals(57, RGAndroidCocosHelper.getBatteryLevel());
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(5700, RGAndroidCocosHelper.getBatteryLevel());
    }

    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void memoryFiguresComeFromTheProcessMemoryInfo() throws Exception {
        // ShadowMemoryActivityManager supplies the process memory figures; the current memory is
        // the total PSS, and the full info is JSON of the same figures.
        assertEquals(3300, RGAndroidCocosHelper.GetCurrentMemory());
        JSONObject full = new JSONObject(RGAndroidCocosHelper.GetFullMemoryInfo());
        assertEquals(3300, full.getInt("total_pss"));
        assertEquals(70, full.getInt("native_private"));
    }

    @Test
    public void sensorsPackagesAndDeviceFeatures() {
        // Without a registered light sensor the answer is false; adding one through the shadow
        // turns it true.
        assertFalse(RGAndroidCocosHelper.HasLightSensorManager());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertTrue(RGAndroidCocosHelper.HasLightSensorManager());

        // isAppInstalled follows the package manager: false until the package is installed in the
        // shadow.
        assertFalse(RGAndroidCocosHelper.isAppInstalled("com.example.other"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(RGAndroidCocosHelper.isAppInstalled("com.example.other"));

        // A release-keys fingerprint, an unknown serial, a real brand and an ordinary operator
        // name describe a device that passes the other checks, so each assertion below turns on
        // one change.
        ShadowBuild.setFingerprint("google/husky/husky:14/AP1A/1:user/release-keys");
        // What every app reads as the serial since Android 8.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
        ShadowBuild.setBrand("google");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("T-Mobile");
        // With nothing resolving ACTION_DIAL for a tel: uri, the device is flagged.
        assertTrue("no dialer", RGAndroidCocosHelper.HasIllegalDeviceFeature());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:112113")), dialer);
        // Once a dialer resolves that intent, the device passes.
        assertFalse(RGAndroidCocosHelper.HasIllegalDeviceFeature());
        shadowOf(telephony).setNetworkOperatorName("Android");
        // An operator named Android is flagged even with a dialer present.
        assertTrue("operator android", RGAndroidCocosHelper.HasIllegalDeviceFeature());
        shadowOf(telephony).setNetworkOperatorName("T-Mobile");
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu:14/test-keys");
        // With the operator restored, an emulator-style fingerprint flags the device again.
        assertTrue("emulator", RGAndroidCocosHelper.HasIllegalDeviceFeature());
    }

    @Test
    public void notchSizeOfEachCutoutSide() {
        // The default Robolectric screen is 320 by 470 pixels.
        assertEquals(320, RGAndroidCocosHelper.GetScreenWidth());
        assertEquals(470, RGAndroidCocosHelper.GetScreenHeight());
        cutout(30, 0, 0, 0);
        // Index 2 reads the left inset and 3 the right; a left-only cutout gives 0 on the right.
        assertEquals(30, RGAndroidCocosHelper.GetNotchSize(2));
        assertEquals(0, RGAndroidCocosHelper.GetNotchSize(3));
        cutout(0, 0, 25, 0);
        assertEquals(25, RGAndroidCocosHelper.GetNotchSize(3));
        // Index 9 answers as 3 does here.
        assertEquals(25, RGAndroidCocosHelper.GetNotchSize(9));
        cutout(0, 80, 0, 60);
        // Index 0 is the top inset and 1 the bottom; -1 returns -1.
        assertEquals(80, RGAndroidCocosHelper.GetNotchSize(0));
        assertEquals(60, RGAndroidCocosHelper.GetNotchSize(1));
        assertEquals(-1, RGAndroidCocosHelper.GetNotchSize(-1));
        // A render surface shorter than the screen has no notch inset on that axis.
        activity.getGLSurfaceView().layout(0, 0, 320, 400);
        // With the surface 70 pixels shorter than the screen, the top inset of 80 is no longer
        // reported.
        assertEquals(0, RGAndroidCocosHelper.GetNotchSize(0));
    }

    @Test
    public void eachRomPicksItsVendorUtil() {
        // Each block sets one ROM's version property, checks its answers and then empties the
        // property, so the next block is not detected as the earlier ROM.
        ShadowSystemProperties.override("ro.build.version.opporom", "V13");
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // The answers fit the heteromorphism property read as two corners: 80 is the lower
        // corner's y, and 324 is 702 minus 378.
        assertEquals(80, RGAndroidCocosHelper.GetNotchSize(0));
        assertEquals(324, RGAndroidCocosHelper.GetNotchSize(2));
        ShadowSystemProperties.override("ro.build.version.opporom", "");

        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_12");
        // The fixture HwNotchSizeUtil reports 120 by 90, and the top notch is its second value,
        // 90.
        assertEquals(90, RGAndroidCocosHelper.GetNotchSize(0));
        Settings.Secure.putInt(activity.getContentResolver(), "display_notch_status", 1);
        // The notch switch follows display_notch_status in secure settings.
        assertTrue(com.android.os.utils.AndroidOsUtil.isNotchSwitchOpen(activity));
        ShadowSystemProperties.override("ro.build.version.emui", "");

        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // With the notch property at 1 the screen state is 1, but the switch stays closed until
        // force_black in global settings is 1.
        assertEquals(1, com.android.os.utils.AndroidOsUtil.notchInScreenState(activity, activity.getWindow(), 1));
        assertFalse(com.android.os.utils.AndroidOsUtil.isNotchSwitchOpen(activity));
        Settings.Global.putInt(activity.getContentResolver(), "force_black", 1);
        assertTrue(com.android.os.utils.AndroidOsUtil.isNotchSwitchOpen(activity));
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");

        ShadowSystemProperties.override("ro.vivo.os.version", "13");
        float density = activity.getResources().getDisplayMetrics().density;
        // These sizes are dp scaled by density and rounded to the nearest pixel; at density 2 they
        // would be 54 and 200.
        assertEquals((int) (27 * density + 0.5f), RGAndroidCocosHelper.GetNotchSize(0));
        assertEquals((int) (100 * density + 0.5f), RGAndroidCocosHelper.GetNotchSize(2));
        ShadowSystemProperties.override("ro.vivo.os.version", "");

        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "Flyme 10.0.1");
        // This ROM is recognised from Build.DISPLAY, which is put back afterwards.
        assertEquals(1, com.android.os.utils.AndroidOsUtil.notchInScreenState(activity, activity.getWindow(), 1));
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "robolectric");

        ShadowBuild.setManufacturer("samsung");
        // A manufacturer with none of the ROM properties set reports notch state 0.
        assertEquals(0, com.android.os.utils.AndroidOsUtil.notchInScreenState(activity, activity.getWindow(), 1));
    }

    @Test
    public void keyboardHeightIsScaledToTheDesignWidth() {
        Cocos2dxEditBox.sKeyBoardHeight = 300;
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        // The height is scaled from the visible frame's width to a 640-wide design and sent as
        // text; with a 320-pixel frame, 300 would become 600.0.
        assertEquals((300 * (640 / (float) visible.width())) + "", RGAndroidCocosHelper.getKeyBoardHeight());
        ShadowBuild.setManufacturer("Xiaomi");
        RuntimeEnvironment.setQualifiers("+xlarge");
        // With this manufacturer on an xlarge screen the height is reported as 0.
        assertEquals("0", RGAndroidCocosHelper.getKeyBoardHeight());
        // Reset so later tests start with no keyboard height.
        Cocos2dxEditBox.sKeyBoardHeight = 0;
    }

    @Test
    public void padPackPathReplacesBaseWithTheSplit() {
        String path = activity.getPackageResourcePath();
        // The split's path is the base APK path with base replaced, e.g. .../base.apk becomes
        // .../split_padpack.apk.
        assertEquals(path.replace("base", "split_padpack"), RGAndroidCocosHelper.getPADPackPath());
    }

    @Test
    public void syncCacheWritesOnceAndReadsBack() {
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        docs.mkdirs();
        // Deleting the file starts from an empty cache whatever earlier runs wrote.
        new File(docs, "uuid").delete();
        // The cache is written once: an empty value reads, the first value is stored and returned,
        // a second value is refused with an empty reply, and a later read returns the first.
        assertEquals("", RGAndroidCocosHelper.SyncCache("uuid", ""));
        assertEquals("first", RGAndroidCocosHelper.SyncCache("uuid", "first"));
        assertEquals("", RGAndroidCocosHelper.SyncCache("uuid", "second"));
        assertEquals("first", RGAndroidCocosHelper.SyncCache("uuid", ""));
    }

    @Test
    public void copyToPasteboardSetsThePrimaryClip() {
        // The text becomes the clipboard's primary clip.
        RGAndroidCocosHelper.CopyTopasteboard("invite code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
