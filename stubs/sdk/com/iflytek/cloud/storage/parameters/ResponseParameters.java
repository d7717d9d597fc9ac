// Stand-in for the cloud store SDK's upload answer: the id the store gave the file.
package com.iflytek.cloud.storage.parameters;

public class ResponseParameters {
    private final String fid;

    public ResponseParameters(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }
}
