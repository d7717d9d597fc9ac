// Stand-in for the cloud store SDK's token callback.
package com.iflytek.cloud.storage.listener;

public interface TokenListener {
    void onSuceess(String token);

    void onFailure(int errorCode);
}
