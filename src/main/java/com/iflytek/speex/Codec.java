/*
 * Defines the contract a codec library fulfils for SpeexCoder. Each direction has an init, a
 * per-chunk call and a fini that share one State, whose errorCode SpeexCoder checks after init.
 * Output goes into a Buffer the caller sizes.
 */
package com.iflytek.speex;

/**
 * 编码解码器
 *
 */
public abstract class Codec {

    /**
     * 缓冲区定义
     */
    public static class Buffer {
        /**
         * 缓冲区长度
         */
        public int    length;
        /**
         * 缓冲数据
         */
        public byte[] data;

        public Buffer(int len) {
            length = len;
            data = new byte[len];
        }

        /**
         * Sets length to the array size, the capacity SpeexCoder reports to a codec before coding.
         */
        public void updateLength() {
            length = data.length;
        }
    }

    /**
     * 编解码状态描述
     */
    public static class State {
        public long     sampleCount = 0;
        public long     byteCount = 0;
        public int      errorCode = 0;
    }

    /**
     * 进行编码初始化
     */
    public abstract int encodeInit(State state, short li16Mode);


    /**
     * 反初始化，释放编码需要分配的资源
     */
    public abstract int encodeFini(State state);


    /**
     * 进行编码
     */
    public abstract int encode(State state, byte[] buffer, int length, Buffer audioData, short li16Level);


    /**
     * 进行解码初始化
     */
    public abstract int decodeInit(State state, short li16Mode);


    /**
     * 反初始化，释放解码需要分配的资源
     */
    public abstract int decodeFini(State state);


    /**
     * 进行解码
     */
    public abstract int decode(State state, byte[] buffer, int length, Buffer dataBuffer);
}
