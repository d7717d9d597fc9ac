// Stand-in for the push SDK's tag types.
package com.iflytek.pushclient.core.push;

public class PushTags {
    public enum TagType { SET, ADD, DEL }
}
