/*
 * Holds every setting in per-type maps that start out at their defaults, and reads stored values
 * in only when persistAll or the change listener runs syncPreference. syncPreference reads one key
 * from storage and runs it through the override rule for its type. It then updates memory,
 * broadcasts the key and writes back any value the rule altered. The constructor must register
 * each key before any sync can find it. Setters write memory and storage together and broadcast.
 * The ValueContract methods and the typed getters read straight from memory.
 */
package app.common;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.prefs.ValueContract;

/**
 * Keeps typed settings with defaults in memory, syncs them with the default
 * shared preferences, corrects invalid values and broadcasts changes locally.
 */
public class AppPreferences implements ValueContract {

    /**
     * Used only to reach LocalBroadcastManager in broadcastChange.
     */
    private Context context;
    /**
     * Fixed at construction. When true, the constructor registers the three receiving-directory
     * keys, and overrideString forces language to "en". The school-mode getters also check it
     * first.
     */
    private final boolean schoolMode;
    /**
     * When true, useAnalytics resolves to true both during sync and in isAnalyticsEnabled,
     * whatever is stored.
     */
    private final boolean forceAnalytics;
    /**
     * Registration order of every setting name across all three types; persistAll visits keys in
     * this order.
     */
    private List keys = new ArrayList();
    /**
     * The default maps double as the type registry: syncPreference picks a key's type by which
     * default map holds it, checking string, then boolean, then int.
     */
    private Map booleanDefaults = new HashMap();
    private Map stringDefaults = new HashMap();
    private Map intDefaults = new HashMap();
    /**
     * Getters unbox straight from these maps, so reading a key that was never registered gets null
     * and throws NullPointerException on unboxing.
     */
    private Map booleanValues = new HashMap();
    private Map stringValues = new HashMap();
    private Map intValues = new HashMap();
    private SharedPreferences preferences;
    /**
     * Kept in a field so the registration lives as long as this object, since SharedPreferences
     * holds its listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Non-batch sync: a changed value is broadcast and a value altered by an override is
            // committed back.
            syncPreference(sp, key, false);
        }
    };
    /**
     * Legacy key, read once in the constructor and then removed from storage.
     */
    String devicePortKey = "devicePort";

    public AppPreferences(Context appContext, boolean schoolModeEnabled, boolean analyticsForced) {
        this.context = appContext;
        this.schoolMode = schoolModeEnabled;
        this.forceAnalytics = analyticsForced;
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        preferences.registerOnSharedPreferenceChangeListener(listener);

        addBooleanSetting("vibration", true);
        addBooleanSetting("screenLock", true);
        addBooleanSetting("keepScreenOn", false);
        addBooleanSetting("wifiLock", true);
        addBooleanSetting("broadcastSignals", true);
        addStringSetting("additionalInterfaces", "");

        addStringSetting("language", "default");
        addStringSetting("voiceQuality", "medium");
        addBooleanSetting("useNoiseReduction", true);
        addStringSetting("bellRingtone", "system");
        // In school mode the message ringtone defaults to "", which getMessageRingtone returns
        // unchanged because only "system" is mapped.
        addStringSetting("messageRingtone", schoolModeEnabled ? "" : "system");
        addStringSetting("fileRingtone", "system");

        // migrate the legacy port setting, if present, and drop it
        int udpPort = 5040;
        // Example: a stored "6000" makes 6000 the current udpPrimaryPort while its default stays
        // 5040, and "abc" leaves 5040. The commit removing the key stops this block from running
        // again. The change event it raises is ignored because devicePort is never registered. The
        // migrated value lives only in memory until persistAll runs, and a udpPrimaryPort already
        // in storage replaces it at that sync.
        if (preferences.contains(devicePortKey)) {
            String currentPortText = preferences.getString(devicePortKey, null);
            if (currentPortText != null) {
                try {
                    udpPort = Integer.parseInt(currentPortText);
                } catch (NumberFormatException ignored) { // default port is preserved
                }
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(devicePortKey);
            editor.commit();
        }
        addIntSettingWithDefault("udpPrimaryPort", udpPort, 5040);
        // The default is the inverse of AppFlags.analyticsOffByDefault, and forceAnalytics
        // overrides the stored value when it is read.
        addBooleanSetting("useAnalytics", !app.config.AppFlags.analyticsOffByDefault);

        addIntSetting("versionOfAcceptedEula", 0);
        addBooleanSetting("_appStarted", false);
        addIntSetting("_lastInterstitialAdShowTime", 0);
        addIntSetting("_firstLaunchTime", 0);
        addIntSetting("_lastLaunchTime", 0);
        addIntSetting("_lastLaunchAppVersion", 0);

        // These keys exist only in school mode, so isAutoReceivingFiles,
        // usesConstantReceivingDirectory and getLabel test schoolMode before looking them up.
        if (schoolModeEnabled) {
            addBooleanSetting("autoReceivingFiles", schoolModeEnabled);
            addBooleanSetting("useConstantReceivingDirectory", false);
            String defaultReceivingDirectory =
                    Environment.getExternalStorageDirectory().getPath() + File.separator + "School" + File.separator;
            addStringSetting("constantReceivingDirectory", schoolModeEnabled ? defaultReceivingDirectory : "");
        }
    }


    /**
     * Sends only the key name, as the "key" extra of a ValueContract.valueUpdatedAction intent, so
     * a receiver has to read the new value through the getters.
     */
    private void broadcastChange(String key) {
        // these keys are not broadcast
        if (key.equals("_appStarted")) {
            return;
        }
        if (key.equals("_lastInterstitialAdShowTime")) {
            return;
        }

        Intent broadcast = new Intent();
        broadcast.setAction(ValueContract.valueUpdatedAction);
        broadcast.putExtra("key", key);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Only batchMode decides the outcome; persistAll relies on this so a full re-sync sends no
     * broadcasts.
     */
    private void notifyBooleanChanged(String key, Boolean newValue, Boolean oldValue, Boolean defaultValue, boolean batchMode) {
        if (batchMode != true) {
            broadcastChange(key);
        }
    }

    private void notifyIntChanged(String key, Integer newValue, Integer oldValue, Integer defaultValue, boolean batchMode) {
        if (batchMode != true) {
            broadcastChange(key);
        }
    }

    private void notifyStringChanged(
            String key, String newValue, String oldValue, String defaultValue, boolean batchMode) {
        if (batchMode != true) {
            broadcastChange(key);
        }
    }

    /**
     * The default equals the starting value. Adding the name to keys is what makes persistAll
     * visit this setting.
     */
    private void addIntSetting(String name, int value) {
        keys.add(name);
        int defaultValue = value;
        intDefaults.put(name, defaultValue);
        intValues.put(name, value);
    }

    /**
     * Lets the starting value differ from the default, as with the migrated port.
     */
    private void addIntSettingWithDefault(String name, int value, int defaultValue) {
        keys.add(name);
        intValues.put(name, value);
        intDefaults.put(name, defaultValue);
    }

    private void addStringSetting(String name, String value) {
        keys.add(name);
        String defaultValue = value;
        stringDefaults.put(name, defaultValue);
        stringValues.put(name, value);
    }

    private void addBooleanSetting(String name, boolean value) {
        keys.add(name);
        boolean defaultValue = value;
        booleanDefaults.put(name, defaultValue);
        booleanValues.put(name, value);
    }

    /**
     * Returns the synced value, or null for an unregistered key. The stored value is read with the
     * in-memory value as fallback, so a key missing from storage leaves memory as it is. In batch
     * mode memory is always updated, but nothing is broadcast or committed. Outside batch mode a
     * write-back raises one more change event. That event finds memory and storage equal, so it
     * stops there.
     */
    private Object syncPreference(SharedPreferences source, String key, boolean batchMode) {

        // sync string preferences
        if (stringDefaults.containsKey(key)) {
            String preferenceValue = source.getString(key, (String) stringValues.get(key));
            String oldValue = (String) stringValues.get(key);
            String defaultValue = (String) stringDefaults.get(key);
            // Example in school mode: a stored language "de" becomes "en". If memory already held
            // "en", nothing is broadcast, and "en" is committed over "de".
            String newValue = overrideString(key, preferenceValue, oldValue, defaultValue, batchMode);

            // update on a change, or always in batch mode
            if (!java.util.Objects.equals(newValue, oldValue) || batchMode) {
                stringValues.put(key, newValue);
                notifyStringChanged(key, newValue, oldValue, defaultValue, batchMode);
            }

            // if preference was changed by an invalid value, then persist the
            // valid preference value
            if (!java.util.Objects.equals(newValue, preferenceValue) && batchMode != true) {
                SharedPreferences.Editor editor = source.edit();
                editor.putString(key, newValue);
                editor.commit();
            }

            return newValue;
        }

        // sync boolean preferences
        if (booleanDefaults.containsKey(key)) {
            Boolean preferenceValue = source.getBoolean(key, (Boolean) booleanValues.get(key));
            Boolean oldValue = (Boolean) booleanValues.get(key);
            Boolean defaultValue = (Boolean) booleanDefaults.get(key);
            Boolean newValue = overrideBoolean(key, preferenceValue, oldValue, defaultValue, batchMode);

            if (!java.util.Objects.equals(newValue, oldValue) || batchMode) {
                booleanValues.put(key, newValue);
                notifyBooleanChanged(key, newValue, oldValue, defaultValue, batchMode);
            }

            if (!java.util.Objects.equals(newValue, preferenceValue) && batchMode != true) {
                SharedPreferences.Editor editor = source.edit();
                editor.putBoolean(key, newValue);
                editor.commit();
            }

            return newValue;
        }

        // sync int preferences
        if (intDefaults.containsKey(key)) {
            Integer preferenceValue = source.getInt(key, (Integer) intValues.get(key));
            Integer oldValue = (Integer) intValues.get(key);
            Integer defaultValue = (Integer) intDefaults.get(key);
            // Example: a stored port 70000 fails clampInt and resolves to the old 5040, so nothing
            // is broadcast and 5040 is committed over 70000.
            Integer newValue = clampInt(key, preferenceValue, oldValue, defaultValue, batchMode);

            if (!java.util.Objects.equals(newValue, oldValue) || batchMode) {
                intValues.put(key, newValue);
                notifyIntChanged(key, newValue, oldValue, defaultValue, batchMode);
            }

            if (!java.util.Objects.equals(newValue, preferenceValue) && batchMode != true) {
                SharedPreferences.Editor editor = source.edit();
                editor.putInt(key, newValue);
                editor.commit();
            }

            return newValue;
        }

        return null;
    }

    /**
     * Only useAnalytics under forceAnalytics is overridden; every other boolean passes through as
     * stored.
     */
    private Boolean overrideBoolean(String key, Boolean newValue, Boolean oldValue, Boolean defaultValue, boolean batchMode) {
        if (forceAnalytics && key.equals("useAnalytics")) {
            return true;
        }
        return newValue;
    }

    /**
     * Only udpPrimaryPort is range-checked, from 1 to 65535 inclusive; other int keys pass
     * through, negatives included.
     */
    private Integer clampInt(String key, Integer newValue, Integer oldValue, Integer defaultValue, boolean batchMode) {
        // an out-of-range port keeps the previous value
        if (key.equals("udpPrimaryPort") && (newValue < 1 || newValue > 65535)) {
            return oldValue;
        }
        return newValue;
    }

    /**
     * In school mode language always resolves to "en"; other keys and modes pass the stored value
     * through.
     */
    private String overrideString(String key, String newValue, String oldValue, String defaultValue, boolean batchMode) {
        if (schoolMode) {
            if (key.equals("language")) {
                return "en";
            }
        }
        return newValue;
    }

    /**
     * Re-syncs every registered setting and writes all values in a single commit.
     */
    public void persistAll() {
        // Batch-mode sync updates memory without broadcasting or committing, so all results go
        // through this one editor. This is also how stored values first reach memory after
        // construction. Change events from the final commit find memory already matching and
        // broadcast nothing.
        SharedPreferences.Editor batchEditor = preferences.edit();
        for (Object key : keys) {
            Object current = syncPreference(preferences, (String) key, true);
            if (current == null) {
                continue;
            }
            if (current instanceof String) {
                batchEditor.putString((String) key, (String) current);
            } else {
                if (current instanceof Boolean) {
                    batchEditor.putBoolean((String) key, (Boolean) current);
                } else {
                    if (current instanceof Float) {
                        batchEditor.putFloat((String) key, (Float) current);
                    } else {
                        if (current instanceof Integer) {
                            batchEditor.putInt((String) key, (Integer) current);
                        } else {
                            if (current instanceof Long) {
                                batchEditor.putLong((String) key, (Long) current);
                            }
                        }
                    }
                }
            }
        }
        batchEditor.commit();
    }

    public boolean isAppStarted() {
        return (Boolean) booleanValues.get("_appStarted");
    }

    /**
     * Rebuilds the ";"-separated list without any entry equal to aInterface, so "eth1;wlan2;eth1"
     * minus "eth1" gives "wlan2". If nothing matched, the added flag stays false and nothing is
     * saved or broadcast.
     */
    public void removeInterface(String aInterface) {
        String current = (String) stringValues.get("additionalInterfaces");
        String[] interfaces = current.split(";");
        boolean added = false;
        String next = "";
        for (String i : interfaces) {
            if (aInterface.equals(i)) {
                added = true;
                continue;
            }
            if (next.length() > 0) {
                next += ";";
            }
            next += i;
        }
        if (!added) {
            return;
        }

        saveString("additionalInterfaces", next);
    }

    public void setAppStarted(boolean aAppStarted) {
        saveBoolean("_appStarted", aAppStarted);
    }

    public void setConstantReceivingDirectory(String aConstantReceivingDirectory) {
        saveString("constantReceivingDirectory", aConstantReceivingDirectory);
    }

    public void setFirstLaunchTime(int aFirstLaunchTime) {
        saveInt("_firstLaunchTime", aFirstLaunchTime);
    }

    public void setLastInterstitialAdShowTime(int aLastInterstitialAdShowTime) {
        saveInt("_lastInterstitialAdShowTime", aLastInterstitialAdShowTime);
    }

    public void setLastLaunchAppVersion(int aLastLaunchAppVersion) {
        saveInt("_lastLaunchAppVersion", aLastLaunchAppVersion);
    }

    public void setLastLaunchTime(int aLastLaunchTime) {
        saveInt("_lastLaunchTime", aLastLaunchTime);
    }

    public void setVersionOfAcceptedEula(int aVersionOfAcceptedEula) {
        saveInt("versionOfAcceptedEula", aVersionOfAcceptedEula);
    }

    /**
     * Memory is updated before the commit, so the change event that the commit raises finds no
     * difference and the only broadcast comes from here. No override rule runs on this path.
     */
    protected void saveBoolean(String key, boolean newValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, newValue);
        booleanValues.put(key, newValue);
        editor.commit();
        broadcastChange(key);
    }

    protected void saveInt(String key, int newValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, newValue);
        intValues.put(key, newValue);
        editor.commit();
        broadcastChange(key);
    }

    protected void saveString(String key, String newValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, newValue);
        stringValues.put(key, newValue);
        editor.commit();
        broadcastChange(key);
    }

    /**
     * forceAnalytics wins over the stored value.
     */
    public boolean isAnalyticsEnabled() {
        if (forceAnalytics) {
            return true;
        }
        return (Boolean) booleanValues.get("useAnalytics");
    }

    /**
     * The schoolMode check must come first; outside school mode the key is unregistered and
     * unboxing its null entry would throw.
     */
    public boolean usesConstantReceivingDirectory() {
        if (!(schoolMode)) {
            return false;
        }
        return (Boolean) booleanValues.get("useConstantReceivingDirectory");
    }

    /**
     * The contract accessors map onto settings: getKey is voiceQuality, getLimit the UDP port,
     * isSecure noise reduction and isEnabled broadcastSignals.
     */
    @Override
    public String getKey() {
        return (String) stringValues.get("voiceQuality");
    }

    @Override
    public int getLimit() {
        return (Integer) intValues.get("udpPrimaryPort");
    }

    @Override
    public boolean isSecure() {
        return (Boolean) booleanValues.get("useNoiseReduction");
    }

    @Override
    public boolean isEnabled() {
        return (Boolean) booleanValues.get("broadcastSignals");
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String getLabel() {
        // Outside school mode the directory key does not exist, so null is returned without a
        // lookup.
        if (!(schoolMode)) {
            return null;
        }
        return (String) stringValues.get("constantReceivingDirectory");
    }

    @Override
    public Set getOptions() {
        // Example: ";eth1;eth1" splits to "", "eth1", "eth1", and the set collapses that to
        // {"eth1"}. The set is built fresh on each call, so changing it leaves the setting
        // untouched.
        String[] interfaces = ((String) stringValues.get("additionalInterfaces")).split(";");
        Set merged = new HashSet(Arrays.asList(interfaces));
        merged.remove("");
        return merged;
    }

    /**
     * The match is exact and case-sensitive. Starting from the empty default, adding "eth1" stores
     * ";eth1", whose empty first entry getOptions drops.
     */
    public void addInterface(String aInterface) {
        String current = (String) stringValues.get("additionalInterfaces");
        String[] interfaces = current.split(";");
        for (String i : interfaces) {
            if (aInterface.equals(i)) {
                return;
            }
        }
        saveString("additionalInterfaces", current + ";" + aInterface);
    }

    public boolean isAutoReceivingFiles() {
        if (!(schoolMode)) {
            return false;
        }
        return (Boolean) booleanValues.get("autoReceivingFiles");
    }

    /**
     * "system" is mapped to the platform default ringtone URI; any other value, "" included, is
     * returned as stored.
     */
    public String getBellRingtone() {
        String value = (String) stringValues.get("bellRingtone");
        if (value.equals("system")) {
            return Settings.System.DEFAULT_RINGTONE_URI.toString();
        }
        return value;
    }

    public boolean isVibrationEnabled() {
        return (Boolean) booleanValues.get("vibration");
    }

    public String getFileRingtone() {
        String value = (String) stringValues.get("fileRingtone");
        if (value.equals("system")) {
            return Settings.System.DEFAULT_RINGTONE_URI.toString();
        }
        return value;
    }

    public int getFirstLaunchTime() {
        return (Integer) intValues.get("_firstLaunchTime");
    }

    public boolean isKeepScreenOn() {
        return (Boolean) booleanValues.get("keepScreenOn");
    }

    public String getLanguage() {
        return (String) stringValues.get("language");
    }

    public int getLastInterstitialAdShowTime() {
        return (Integer) intValues.get("_lastInterstitialAdShowTime");
    }

    public int getLastLaunchAppVersion() {
        return (Integer) intValues.get("_lastLaunchAppVersion");
    }

    /**
     * Same mapping as the other ringtones, but to the default notification URI.
     */
    public String getMessageRingtone() {
        String value = (String) stringValues.get("messageRingtone");
        if (value.equals("system")) {
            return Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        }
        return value;
    }

    public boolean isScreenLockEnabled() {
        return (Boolean) booleanValues.get("screenLock");
    }

    public boolean isNotSchoolMode() {
        return !(schoolMode);
    }

    public int getVersionOfAcceptedEula() {
        return (Integer) intValues.get("versionOfAcceptedEula");
    }

    public boolean isWifiLockEnabled() {
        return (Boolean) booleanValues.get("wifiLock");
    }

}
