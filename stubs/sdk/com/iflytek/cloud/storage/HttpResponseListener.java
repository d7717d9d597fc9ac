// Stand-in for the cloud store SDK's upload callback.
package com.iflytek.cloud.storage;

import com.iflytek.cloud.storage.parameters.ResponseParameters;

public interface HttpResponseListener {
    void onSuccess(long taskId, ResponseParameters resp);

    void onFailed(long taskId, int errorCode);
}
