/*
 * Adapts Codec to the Speex class. Every method forwards its arguments unchanged to the matching
 * static Speex method and returns its int code, so all state lives in the State and Buffer objects
 * the caller passes.
 */
package com.iflytek.speex;

/**
 * Speex编码解码器
 *
 */
public class SpeexCodec extends Codec{

    @Override
    public int encodeInit(State state, short li16Mode) {
        return Speex.SpeexEncodeInit(state, li16Mode);
    }

    @Override
    public int encodeFini(State state) {
        return Speex.SpeexEncodeFini(state);
    }

    @Override
    public int encode(State state, byte[] buffer, int length,
                      Buffer audioData, short li16Level) {
        return Speex.SpeexEncode(state, buffer, length, audioData, li16Level);
    }

    @Override
    public int decodeInit(State state, short li16Mode) {
        return Speex.SpeexDecodeInit(state, li16Mode);
    }

    @Override
    public int decodeFini(State state) {
        return Speex.SpeexDecodeFini(state);
    }

    @Override
    public int decode(State state, byte[] buffer, int length, Buffer dataBuffer) {
        return Speex.SpeexDecode(state, buffer, length, dataBuffer);
    }
}
