// Stand-in for Firebase's FirebaseApp: initializeApp only logs and returns the one app.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp (stand-in)");
        return DEFAULT;
    }
}
