/*
 * Turns the current bug's State into an ordered list of key/value Disclaimer items for the
 * disclaimer screens. getStateItems reads the bug from BugReportManager, builds one candidate per
 * state field, and passes each through addIfPresent, which drops blank values and reformats the
 * key for display. Log-like and map-like fields are marked as attachments so the list shows them
 * as links to a details view. Console logs and user steps are included only when their feature is
 * enabled.
 */
package com.instabug.library.bugreporting.disclaimer;

import android.net.Uri;

import com.instabug.library.Feature;
import com.instabug.library.FeaturesManager;
import com.instabug.library.bugreporting.BugReportManager;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.model.State;

import java.util.ArrayList;

/**
 * Builds the disclaimer items from the current bug's state, such as state information, console logs,
 * network logs and instabug logs
 */
public class DisclaimerItems {
    /**
     * Get the currently enabled state items
     *
     * @return the items of the current bug's state whose values are not empty
     */
    public static ArrayList getStateItems() {
        ArrayList disclaimerItems = new ArrayList();
        Bug report = BugReportManager.getInstance().getBug();
        // With no bug or no state yet, the caller gets an empty list rather than null, so the
        // adapter shows no rows.
        if (report == null || report.getState() == null) {
            return disclaimerItems;
        }
        State state = report.getState();

        addIfPresent(new Disclaimer().setKey("app_version").setValue(state.getAppVersion()), disclaimerItems);
        // Concatenated values such as this one are never empty, so the BATTERY, MEMORY and STORAGE
        // rows are always listed; with a level of 80 the value reads as 80% followed by the
        // battery state.
        addIfPresent(new Disclaimer().setKey("BATTERY").setValue(state.getBatteryLevel() + "%, " + state.getBatteryState()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("carrier").setValue(state.getCarrier()), disclaimerItems);
        // Checked before the item is built, so the console log is neither read nor shown when the
        // feature is off.
        if (isConsoleLogsEnabled()) {
            addIfPresent(new Disclaimer().setKey("console_log").setValue(state.getConsoleLog().toString()).setAttachment(true), disclaimerItems);
        }
        addIfPresent(new Disclaimer().setKey("current_view").setValue(state.getCurrentView()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("density").setValue(state.getScreenDensity()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("device").setValue(state.getDevice()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("device_rooted").setValue(String.valueOf(state.isDeviceRooted())), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("duration").setValue(String.valueOf(state.getDuration())), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("email").setValue(state.getUserEmail()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("instabug_log").setValue(state.getInstabugLog()).setAttachment(true), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("locale").setValue(state.getLocale()), disclaimerItems);
        // Each figure is divided by 1000 as a float, so used 1536 and total 4096 give 1.536/4.096
        // GB.
        addIfPresent(new Disclaimer().setKey("MEMORY").setValue((float) state.getUsedMemory() / 1000 + "/" + (float) state.getTotalMemory() / 1000 + " GB"), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("network_log").setValue(state.getNetworkLogs()).setAttachment(true), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("orientation").setValue(state.getScreenOrientation()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("os").setValue(state.getOS()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("reported_at").setValue(String.valueOf(state.getReportedAt())), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("screen_size").setValue(state.getScreenSize()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("sdk_version").setValue(state.getSdkVersion()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("STORAGE").setValue((float) state.getUsedStorage() / 1000 + "/" + (float) state.getTotalStorage() / 1000 + " GB"), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("user_attributes").setValue(state.getUserAttributes()).setAttachment(true), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("user_data").setValue(state.getUserData()).setAttachment(true), disclaimerItems);

        if (isUserStepsEnabled()) {
            addIfPresent(new Disclaimer().setKey("user_steps").setValue(state.getUserSteps().toString()).setAttachment(true), disclaimerItems);
        }

        addIfPresent(new Disclaimer().setKey("wifi_ssid").setValue(state.getWifiSSID()), disclaimerItems);
        addIfPresent(new Disclaimer().setKey("wifi_state").setValue(String.valueOf(state.isWifiEnable())), disclaimerItems);

        return disclaimerItems;
    }

    private static void addIfPresent(Disclaimer disclaimer, ArrayList disclaimerItems) {
        // Skips null, empty, and the empty JSON-like forms {} and [], so empty logs or maps leave
        // no row.
        if (disclaimer.getValue() == null || disclaimer.getValue().isEmpty() || disclaimer.getValue().equals("{}") || disclaimer.getValue().equals("[]")) {
            return;
        }
        // Keys are shown upper-cased with underscores as spaces, so app_version becomes APP
        // VERSION; the details screen applies the same transform to its title, which leaves the
        // key unchanged.
        disclaimer.setKey(disclaimer.getKey().toUpperCase().replace('_', ' '));
        disclaimerItems.add(disclaimer);
    }

    /**
     * Whether the uri is instabug://instabug.com/disclaimer
     */
    public static boolean isDisclaimerUri(Uri uri) {
        // Returns false for null; scheme, host and path must all match exactly, so a trailing
        // slash or an extra path segment fails.
        return uri != null && "instabug".equals(uri.getScheme()) && "instabug.com".equals(uri.getHost()) && "/disclaimer".equals(uri.getPath());
    }

    private static boolean isUserStepsEnabled() {
        return FeaturesManager.getInstance().getFeatureState(Feature.TRACK_USER_STEPS) == Feature.State.ENABLED;
    }

    private static boolean isConsoleLogsEnabled() {
        return FeaturesManager.getInstance().getFeatureState(Feature.CONSOLE_LOGS) == Feature.State.ENABLED;
    }
}
