/*
 * Two private static hooks that forward to Disclaimer.init and Disclaimer.showDisclaimer.
 */
package com.instabug.library.instabugdisclaimer;

public class Internal {

    private static void setDisclaimerText(String string) {
        Disclaimer.showDisclaimer(string);
    }

    private static void setup() {
        Disclaimer.init();
    }
}
