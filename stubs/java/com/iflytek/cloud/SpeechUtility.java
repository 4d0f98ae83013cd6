// Stands in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud), which no public
// registry serves. Plain stand-in: there is no speech service to set up.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
