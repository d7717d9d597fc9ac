package com.iflytek.speex;

/**
 * 编码解码器基类
 *
 */
public abstract class Coder {

    /**
     * 编码或解码结果
     */
    public static class Result {
        /**
         * 结果数据
         */
        public byte[] data = null;

        /**
         * 位移量
         */
        public int offset = 0;

        /**
         * 数据长度
         */
        public int length = 0;

        /**
         * 结果码
         */
        public int resultCode = 0;
    }

    /**
     * 锁对象
     */
    protected static Object lock = new Object();
    /**
     * 实例对象
     */
    protected static Coder instance = null;

    /**
     * 创建编解码器，接口调用一次即可，多次调用返回同一对象
     */
    public static Coder getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = SpeexCoder.create();
        }
        return instance;
    }

    protected Coder(String iszParam) {

    }

    /**
     * 编码处理
     *
     * @param buffer   输入缓冲区
     * @param offset   输入缓冲区偏移
     * @param length   输入缓冲区数据长度
     * @param iaLast   是否为最后一次写入数据
     */
    public abstract Result encode(byte[] buffer, int offset, int length, boolean iaLast);

    /**
     * 解码处理
     *
     * @param buffer   输入缓冲区
     * @param offset   输入缓冲区偏移
     * @param length   输入缓冲区数据长度
     * @param iaLast   是否为最后一次写入数据
     */
    public abstract Result decode(byte[] buffer, int offset, int length, boolean iaLast);

    /**
     * 释放编解码器
     */
    public abstract boolean release();

}
