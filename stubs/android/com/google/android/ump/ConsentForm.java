// Stand-in for the User Messaging Platform's ConsentForm: only its dismissed-listener type, which
// UserMessagingPlatform.loadAndShowConsentFormIfRequired takes.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed without error (here: when no form was needed). */
        void onConsentFormDismissed(FormError formError);
    }
}
