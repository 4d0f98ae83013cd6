// Stands in for the iFlytek speech SDK's InitListener (com.iflytek.cloud). Plain stand-in: the
// app passes none, and the stand-in recognizer has nothing to start up.
package com.iflytek.cloud;

public interface InitListener {
}
