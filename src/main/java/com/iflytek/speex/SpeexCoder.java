/*
 * Puts a pluggable Codec behind the Coder API. A config string names a codec id and a library; the
 * library is loaded and the id's class is instantiated by reflection. Encoding and decoding each
 * run a lazy init, a per-chunk process step, and a fini once the caller marks the last chunk, all
 * under the shared static lock. Each direction reuses one Result and one 32768-byte input buffer,
 * so the next call in that direction overwrites a returned Result.
 */
package com.iflytek.speex;

import android.text.TextUtils;

import com.iflytek.common.log.Logger;
import com.iflytek.config.ConfigMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Speex编码解码器
 *
 */
public class SpeexCoder extends Coder {

    /**
     * 编码库集合
     */
    private final static Map<String, Class<?>> codecs = new HashMap<String, Class<?>>();

    static {
        //若要增加其它编码库，按键值对形式在下面添加
        codecs.put("speex", SpeexCodec.class);
    }

    /**
     * 创建SpeexCoder默认配置参数
     */
    private static String defaultParams() {
        // The defaults are codec id and library both speex, mode 1 and level 7, which the
        // constructor parses back.
        ConfigMap configMap = new ConfigMap();
        configMap.put("lib", "speex");
        configMap.put("mode", "1");
        configMap.put("level", "7");
        configMap.put("lib_name", "speex");
        return configMap.toString();
    }

    /**
     * 创建SpeexCoder编解码器
     */
    public static Coder create() {
        return createCoder(defaultParams());
    }

    /**
     * 创建SpeexCoder编解码器
     *
     * @param iszParams 配置参数
     */
    public static Coder createCoder(String iszParams) {
        Logger.d("AudioCoder", "Create coder enter,  param: " + iszParams);
        SpeexCoder coder = null;
        // A codec that failed to load or instantiate makes this return null. Coder.getInstance
        // then leaves instance null and tries again on its next call.
        synchronized (lock) {
            coder = new SpeexCoder(iszParams);
            if (coder.codec == null)
                coder = null;
        }
        Logger.d("AudioCoder", "Create coder leave.");
        return coder;
    }

    /**
     * 配置对象
     */
    private ConfigMap config = new ConfigMap();
    /**
     * 编码库
     */
    private Codec codec = null;
    /**
     * 音频质量
     */
    private short level = 0;


    /**
     * 编码初始状态
     */
    private boolean encoderReady = false;
    /**
     * 编码状态
     */
    private Codec.State encodeState = new Codec.State();
    /**
     * 编码缓冲
     */
    private byte[] encodeBuffer = new byte[32768];
    /**
     * 编码结果
     */
    private Coder.Result encodeResult = new Coder.Result();

    /**
     * 解码初始状态
     */
    private boolean decoderReady = false;
    /**
     * 解码状态
     */
    private Codec.State decodeState = new Codec.State();
    /**
     * 解码缓冲区
     */
    private byte[] decodeBuffer = new byte[32768];
    /**
     * 解码结果
     */
    private Coder.Result decodeResult = new Coder.Result();

    /**
     * 创建SpeexCoder编解码器
     *
     * @param iszParam 配置参数
     */
    public SpeexCoder(String iszParam) {
        super(iszParam);
        config.parse(iszParam);
        // create codec
        codec = createCodec(config.getString("lib", "speex"), config.getValue("lib_name"));
        // Keeps 0 if the config has no level.
        level = (short) config.getInt("level", level);
    }

    /**
     * 编码处理
     *
     * @param buffer   输入缓冲区
     * @param offset   输入缓冲区偏移
     * @param length   输入缓冲区数据长度
     * @param iaLast   是否为最后一次写入数据
     */
    @Override
    public Coder.Result encode(byte[] buffer, int offset, int length,
                               boolean iaLast) {
        Logger.d(
                "AudioCoder",
                "Encode enter, buffer: " + buffer + ", offset: " + offset
                        + ", length: " + length + ", iaLast: " + iaLast);
        synchronized (lock) {
            try {

                // Init runs on the first call after creation or after a last chunk. Readiness is
                // judged by encodeState.errorCode, not by the returned code. If init fails, the
                // returned Result carries the init return code, because process is skipped.
                if (!encoderReady && codec != null) {
                    short mode = (short) config.getInt("mode", 0);
                    encodeResult.resultCode = codec.encodeInit(encodeState, mode);
                    Logger.d("AudioCoder", "encode init ret:" + encodeState.errorCode);
                    encoderReady = encodeState.errorCode == 0;
                }

                if (encoderReady) {
                    process(buffer, offset, length, iaLast, true);
                }

                // After the last chunk the encoder is finished and marked not ready, so the next
                // encode inits a new stream.
                if (iaLast && codec != null && encoderReady) {
                    codec.encodeFini(encodeState);
                    Logger.d("AudioCoder", "encode fini ret:" + encodeState.errorCode);
                    encoderReady = false;
                }
            } catch (Exception e) {
                // The exception is only logged, and the caller still gets encodeResult as process
                // left it.
                Logger.e("AudioCoder", "speex code failed");
            }
        }
        Logger.d("AudioCoder", "Encode leave encode buffer is: " + encodeResult.data);
        return encodeResult;
    }

    /**
     * 解码处理
     *
     * @param buffer   输入缓冲区
     * @param offset   输入缓冲区偏移
     * @param length   输入缓冲区数据长度
     * @param iaLast   是否为最后一次写入数据
     */
    @Override
    public Coder.Result decode(byte[] buffer, int offset, int length,
                               boolean iaLast) {
        Logger.d(
                "AudioCoder",
                "Decode enter, buffer: " + buffer + ", offset: " + offset
                        + ", length: " + length + ", iaLast: " + iaLast);
        // Mirrors encode, but exceptions here reach the caller.
        synchronized (lock) {
            if (!decoderReady && codec != null) {
                short mode = (short) config.getInt("mode", 0);
                decodeResult.resultCode = codec.decodeInit(decodeState, mode);
                Logger.d("AudioCoder", "decode init ret:" + decodeState.errorCode);
                decoderReady = decodeState.errorCode == 0;
            }

            if (decoderReady)
                process(buffer, offset, length, iaLast, false);

            if (iaLast && codec != null && decoderReady) {
                codec.decodeFini(decodeState);
                Logger.d("AudioCoder", "decode fini ret:" + decodeState.errorCode);
                decoderReady = false;
            }
        }
        Logger.d("AudioCoder", "Decode leave");
        return decodeResult;
    }

    /**
     * 释放编解码器
     */
    @Override
    public boolean release() {
        Logger.d("AudioCoder", "Destroy coder enter");
        synchronized (lock) {
            // Finishes any stream still open before dropping the codec. Later calls never init
            // again, and any call that reaches process gets resultCode 2.
            if (codec != null) {
                if (encoderReady)
                    codec.encodeFini(encodeState);
                if (decoderReady)
                    codec.decodeFini(decodeState);
                codec = null;
            }
            // The next Coder.getInstance then builds a new coder with the default parameters.
            instance = null;
        }
        Logger.d("AudioCoder", "Destroy coder leave");
        return true;
    }

    /**
     * 创建编解码器
     *
     * @param id 编解码内核标识
     * @param library 所需加载库名
     */
    private static Codec createCodec(String id, String library) {
        Codec codec = null;
        // A failed load returns null without the table lookup. An unknown id gives a null class,
        // which instantiateCodec logs and turns into null.
        if (loadLibrary(library))
            codec = instantiateCodec(codecs.get(id));
        return codec;
    }

    /**
     * 初始化编解码器
     *
     * @param cls 编解码器
     */
    private static Codec instantiateCodec(Class<?> cls) {
        Codec codec = null;
        try {
            if (null != cls) {
                // Requires a public no-argument constructor; any reflection failure is logged and
                // yields null.
                Object object = cls.getConstructor().newInstance();
                if (object != null && object instanceof Codec) {
                    codec = (Codec) object;
                }
            } else {
                Logger.e("AudioCoder", "create Codec cls is null !");
            }
        } catch (Exception e) {
            Logger.e("AudioCoder", e.getLocalizedMessage());
        }
        return codec;
    }

    /**
     * 加载动态链接库
     * @param library 动态库名
     */
    private static boolean loadLibrary(String library) {
        boolean loaded = true;
        // A null or empty name counts as loaded. UnsatisfiedLinkError is caught separately because
        // it is an Error, not an Exception.
        if (!TextUtils.isEmpty(library)) {
            try {
                Logger.d("AudioCoder", "loadLibrary :"+library);
                System.loadLibrary(library);
            } catch (Exception | UnsatisfiedLinkError e) {
                loaded = false;
                Logger.e("AudioCoder", "Load library failed.");
                e.printStackTrace();
            }
        }

        return loaded;
    }

    /**
     * 重置结果对象
     * @param result 结果
     */
    private static final void resetResult(Result result) {
        result.data = null;
        result.resultCode = 0;
        result.length = 0;
        result.offset = 0;
    }

    /**
     * 编解码处理
     *
     * @param buffer   输入缓冲区
     * @param offset   输入缓冲区偏移
     * @param length   输入缓冲区数据长度
     * @param iaLast   是否为最后一次写入数据
     * @param bEncode  是否为编码
     */
    private void process(byte[] buffer, int offset, int length, boolean iaLast, boolean bEncode) {
        // A fresh 4,194,304-byte output array is allocated on each call, so a Result's data never
        // aliases an earlier one.
        Codec.Buffer audioData = new Codec.Buffer(4 * 1024 * 1024);
        byte[] buf = null;
        Codec.State state = null;
        Result result = null;
        if (bEncode) {
            // buffering
            result = this.encodeResult;
            buf = this.encodeBuffer;
            state = this.encodeState;
        } else {
            // buffering
            result = this.decodeResult;
            buf = this.decodeBuffer;
            state = this.decodeState;
        }
        audioData.updateLength();
        resetResult(result);
        Logger.d("AudioCoder", "code ,buffer is: " + buffer + " ,length is: " + length
                + " ,offset is: " + offset + " ,buffer.length : " + (buffer != null ? buffer.length : 0));
        if (codec == null) {
            Logger.e("AudioCoder", "code error: codec is null!");
            result.resultCode = 2;
        } else if (buffer == null || length <= 0 || buf.length < length || offset < 0 || buffer.length - offset < length) {
            if (iaLast) {
                result.resultCode = 0;
            } else {
                result.resultCode = 1;
            }
        } else {
            try {
                // The input is copied to index 0 of the staging buffer, so the codec always reads
                // from the front.
                System.arraycopy(buffer, offset, buf, 0, length);

                Logger.d("AudioCoder", "audioData buffer=" + audioData.data + ", len=" + audioData.data.length
                        + ", mLevel=" + level);
                if (bEncode)
                    result.resultCode = codec.encode(state, buf, length, audioData,
                            level);
                else
                    result.resultCode = codec.decode(state, buf, length, audioData);
                // Only on code 0 does the Result take the output array and the length the codec
                // left in audioData. Otherwise data stays null and length stays 0 from the reset.
                if (result.resultCode == 0) {
                    result.data = audioData.data;
                    result.length = audioData.length;
                }
            } catch (Exception e) {
                Logger.e("AudioCoder", "speex code error:" + result.resultCode + " ," + e);
            }

        }
    }
}
