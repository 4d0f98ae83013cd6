// Stands in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud), which no public
// registry serves. Plain stand-in: there is no speech service here, so each listening session
// reports that through the listener's onError, on the main looper, unless cancelled first.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    /** The speech service is not there (not installed / not reachable). */
    private static final int ERROR_NO_SPEECH_SERVICE = 21001;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ERROR_NO_SPEECH_SERVICE, "No speech service is available"));
            }
        });
        return 0;
    }

    public void stopListening() {
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        cancel();
    }
}
