/*
 * Sets the CONSOLE_LOGS, TRACK_USER_STEPS and VIEW_HIERARCHY features to DISABLED, changes the
 * prompt options, then shows the built-in disclaimer text through showDisclaimer. showDisclaimer
 * records its API use and passes the text on only while the DISCLAIMER feature state reads
 * ENABLED.
 */
package com.instabug.library.instabugdisclaimer;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.analytics.AnalyticsObserver;
import com.instabug.library.analytics.model.Api;
import com.instabug.library.g.d;
import com.instabug.library.g_2;

class Disclaimer {

    private static String disclaimerText = "Disclaimer: Once submitted, this feedback and [metadata](#metadata) will be sent to and stored on Instabug's servers.<P/><P/>[Learn more](http://learnmore.example).";

    static void init() {
        AnalyticsObserver.getInstance().catchApiUsage();
        g_2.a().a(Feature.CONSOLE_LOGS, Feature.State.DISABLED);
        g_2.a().a(Feature.TRACK_USER_STEPS, Feature.State.DISABLED);
        g_2.a().a(Feature.VIEW_HIERARCHY, Feature.State.DISABLED);
        Instabug.setPromptOptionsEnabled(false, true, true);
        showDisclaimer(disclaimerText);
    }

    static void showDisclaimer(String disclaimer) {
        AnalyticsObserver.getInstance().catchApiUsage(new Api.Parameter().setName("disclaimer").setType(CharSequence.class));
        // When the feature is not ENABLED, the text is dropped and only the usage record remains.
        if (g_2.a().b(Feature.DISCLAIMER) == Feature.State.ENABLED) {
            d.a().l(disclaimer);
        }
    }
}
