/*
 * Keeps the Java list of incoming voice streams in step with the VoiceEngine native receiver.
 * configure has to run first: it stores the output sample rate and block size that buffer sizing
 * needs, starts the native side, reports a socket error and caches the port. addStream records a
 * stream under its id and registers it natively with arguments chosen by its format class, and
 * removeStream undoes both. setOpusParams re-registers the Opus streams, and destroy removes every
 * stream before shutting the native side down.
 */
package com.evmedor.talkie.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.evmedor.talkie.common.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VoiceUdpReceiverNDK {

    static {
        System.loadLibrary("VoiceEngine");
    }

    /**
     * Holds ReceivingStream entries whose ids are unique, because addStream skips an id already
     * present.
     */
    private final List streams;
    private int outputSampleRate;
    private int framesPerBlock;
    private int port;
    /**
     * Holds the last Opus setting applied. It starts at 0, so a first setOpusParams call with 0
     * does nothing.
     */
    private int opusSetting = 0;
    private final Context mContext;
    private final VoiceReceiverListener listener;

    public VoiceUdpReceiverNDK(Context c, VoiceReceiverListener l) {
        
        mContext = c;
        listener = l;
        streams = new LinkedList();
    }

    private static native boolean _init();

    private static native int _getPort();

    private static native void _destroy();

    private static native int _getListenerState();

    private static native int _addRawStream(long id, int address, int sampleRate, int channels, int bufferSize);

    private static native int _addRtpPcmStream(long id, int address, int sampleRate, int channels, int bufferSize, int format, int channelsFormat);

    private static native int _addRtpOpusStream(long id, int address, int sampleRate, int channels, int channelsFormat);

    private static native boolean _setOpusParamsForNewSenders(int packetDurationInMS, int channelsCount);

    private static native void _removeStream(long id);

    private static native boolean _hasSocketError();

    private boolean hasStream(final long id) {
        return findStream(id) != null;
    }

    private ReceivingStream findStream(final long id) {
        for (Iterator it = this.streams.iterator(); it.hasNext();) {
            ReceivingStream receivingStream = (ReceivingStream) it.next();
            if (receivingStream.id == id) {
                return receivingStream;
            }
        }
        return null;
    }

    /**
     * Gives one output block scaled to the stream's rate: 24000 Hz against a 48000 Hz output with
     * 480 frames gives ceil(0.5 × 480) = 240. If either configured value is -1 or the platform
     * minimum is not positive, it returns half the 16-bit mono minimum in bytes. In that case a
     * negative error code from the platform turns into 0 or less.
     */
    private int calcBufferSize(int streamSampleRate) {
        int minBufferSize = AudioTrack.getMinBufferSize(
                streamSampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        if (minBufferSize > 0 && this.framesPerBlock != -1 && this.outputSampleRate != -1) {
            double k = (double) streamSampleRate / (double) this.outputSampleRate;

            return (int) Math.ceil(k * (double) this.framesPerBlock);
        } else {
            return minBufferSize / 2;
        }
    }

    public int getPort() {
        return this.port;
    }

    public int getListenerState() {
        return _getListenerState();
    }

    /**
     * Returns 0 on success or for an id already present. A nonzero code is passed to the listener
     * as two flags. The stream is listed before the native call, and a format that is none of the
     * three known classes is listed but never registered natively.
     */
    public int addStream(long id, ReceiveStreamInfo stream) {

        int r = 0;

        if (!hasStream(id)) {

            streams.add(new ReceivingStream(id, stream));

            if (stream.format instanceof RawFormat) {
                RawFormat format = (RawFormat) stream.format;

                int bufferSize = calcBufferSize(format.sampleRate);
                // A buffer size of 0 or less becomes result 1 instead of a native call.
                if (bufferSize > 0) {
                    r = _addRawStream(
                            id,
                            NetUtils.toInt(stream.source.getAddress()),
                            format.sampleRate,
                            format.channels,
                            bufferSize
                    );

                } else {
                    r = 1;
                }
            } else if (stream.format instanceof RtpPcmFormat) {

                RtpPcmFormat format = (RtpPcmFormat) stream.format;

                int bufferSize = calcBufferSize(format.sampleRate);
                if (bufferSize > 0) {
                    r = _addRtpPcmStream(
                            id,
                            NetUtils.toInt(stream.source.getAddress()),
                            format.sampleRate,
                            format.channels,
                            bufferSize,
                            format.format,
                            format.ssrc
                    );

                } else {
                    r = 1;
                }
            } else if (stream.format instanceof OpusFormat) {
                // Opus streams need no buffer size. The format's samples per frame, packet size
                // and ssrc go to the native call.
                OpusFormat format = (OpusFormat) stream.format;

                r = _addRtpOpusStream(
                        id,
                        NetUtils.toInt(stream.source.getAddress()),
                        format.samplesPerFrame,
                        format.packetSize,
                        format.ssrc
                );
            } else {
                r = 0;
            }

            // Result 1 from a bad buffer size reaches the listener as (true, false).
            if (r != 0 && listener != null) {
                // the result code carries error flags in its low bits
                listener.onStreamError(
                        (r & 1) != 0,
                        (r & 2) != 0
                );
            }

        }

        return r;
    }

    /**
     * An id that is not in the list is ignored, so removing the same id twice has no further
     * effect.
     */
    public synchronized void removeStream(long id) {
        ReceivingStream receivingStream = findStream(id);

        if (receivingStream != null) {
            this.streams.remove(receivingStream);
            _removeStream(id);
        }
    }

    public void configure(int outputSampleRate, int framesPerBlock) {
        this.outputSampleRate = outputSampleRate;
        this.framesPerBlock = framesPerBlock;

        // The port is read only after _init, and any socket error found by _init is reported
        // first.
        _init();
        if (_hasSocketError() && listener != null) {
            listener.onSocketError();
        }

        this.port = _getPort();
    }

    /**
     * Acts only when the setting differs from the last one. The new-sender parameters go to the
     * native side first. Then every listed Opus stream is removed and added again natively from
     * its stored format, while the Java list stays unchanged.
     */
    public void setOpusParams(int opusSetting, int channelsFormat) {
        if (this.opusSetting != opusSetting) {
            this.opusSetting = opusSetting;

            _setOpusParamsForNewSenders(opusSetting, channelsFormat);

            // re-create the Opus streams so that they pick up the new parameters
            for (Iterator it = new ArrayList(this.streams).iterator(); it.hasNext();) {
                ReceivingStream receivingStream = (ReceivingStream) it.next();
                if (receivingStream.stream.format instanceof OpusFormat) {
                    OpusFormat format = (OpusFormat) receivingStream.stream.format;

                    _removeStream(receivingStream.id);
                    _addRtpOpusStream(
                            receivingStream.id,
                            NetUtils.toInt(receivingStream.stream.source.getAddress()),
                            format.samplesPerFrame,
                            format.packetSize,
                            format.ssrc
                    );
                }
            }
        }
    }

    public void destroy() {
        // A copy is walked because removeStream deletes from the list itself.
        for (Iterator it = new ArrayList(this.streams).iterator(); it.hasNext();) {
            ReceivingStream receivingStream = (ReceivingStream) it.next();
            removeStream(receivingStream.id);
        }

        this.streams.clear();
        _destroy();
    }
}
