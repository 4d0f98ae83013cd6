// Stands in for the iFlytek speech SDK's RecognizerResult (com.iflytek.cloud). Plain stand-in:
// the stand-in recognizer never produces one.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
