/*
 * Drives the VoiceEngine native sender. It keeps the current raw, RTP PCM and Opus formats, the
 * receivers that voice is sent to, and the recording and SCO state. configure derives the formats
 * from a VoiceConfig and replaces a format object only when its parameters change. It then
 * configures the native stream and tells the listener which formats changed. addReceiver and
 * removeReceiver keep the list and the native side in step. start registers for Bluetooth SCO
 * audio state broadcasts and destroy unregisters them, so start must come first.
 */
package com.evmedor.talkie.voice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.evmedor.talkie.common.NetUtils;
import com.evmedor.talkie.common.WakeLockHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class VoiceUdpSenderNDK {

    static {
        System.loadLibrary("VoiceEngine");
    }

    private VoiceConfig config = null;

    /**
     * Holds SendingStream entries whose ids are unique, because addReceiver skips an id already
     * present.
     */
    private final List receivers;
    private OpusFormat opusFormat;
    private RtpPcmFormat pcmFormat;
    private RawFormat rawFormat;
    private boolean configureFailed;
    private boolean recording;
    /**
     * Holds the SCO request that was in force when recording last started, and setScoRequested
     * compares against it.
     */
    private boolean recordingScoState;
    private boolean scoRequested;
    private final WakeLockHolder wakeLock;
    private final Context mContext;
    private final VoiceSenderListener listener;

    public VoiceUdpSenderNDK(Context c, VoiceSenderListener l) {
        mContext = c;
        listener = l;
        this.receivers = new LinkedList();
        this.recording = false;

        this.wakeLock = new WakeLockHolder(this.mContext, getClass().getSimpleName());
        this.scoRequested = false;
    }

    private SendingStream findReceiver(long id) {
        for (Iterator it = this.receivers.iterator(); it.hasNext();) {
            SendingStream voiceSendingStream = (SendingStream) it.next();
            if (voiceSendingStream.id == id) {
                return voiceSendingStream;
            }
        }
        return null;

    }

    // starts recording when the first receiver appears and stops it when the last one is gone
    private synchronized void updateRecording() {
        // The wake lock is taken before native recording starts and released before it stops. Each
        // branch needs a state change, so repeated calls with an unchanged list do nothing.
        if (!this.recording && this.receivers.size() > 0) {
            this.recording = true;
            this.wakeLock.acquire();
            _startRecording();
            this.recordingScoState = this.scoRequested;
        } else if (this.recording && this.receivers.size() == 0) {
            this.wakeLock.release();
            _stopRecording();
            this.recording = false;
        }
    }

    private static native boolean _init();

    private static native boolean _configureStream(int sampleRate, int channels, int pcmFormat, int opusFormat, int opusBitrate, int opusCompexity);

    private static native void _addReceiver(long id, int address, int port, int codecType);

    private static native void _removeReceiver(long id);

    private static native void _startRecording();

    private static native void _stopRecording();

    private static native int _getRecorderState();

    private static native int _getSenderState();

    private static native boolean _hasOpusEncoderError();

    private static native boolean _destroy();

    @SuppressLint({"InlinedApi"})
    private BroadcastReceiver scoReceiver = new ScoAudioStateReceiver(this);

    @SuppressLint("InlinedApi")
    public synchronized void start() {
        _init();

        IntentFilter filter = new IntentFilter();
        // The UPDATED action exists from API 14, and older systems get the CHANGED action instead.
        if (Build.VERSION.SDK_INT >= 14) {
            filter.addAction(android.media.AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        } else {
            filter.addAction(android.media.AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        }

        this.mContext.registerReceiver(this.scoReceiver, filter);
    }

    public int getRecorderState() {
        return _getRecorderState();
    }

    public int getSenderState() {
        return _getSenderState();
    }

    /**
     * While recording, a change in the SCO request stops and restarts native recording and stores
     * the new state. When idle, the value is only stored, and updateRecording copies it when
     * recording next starts.
     */
    final synchronized void setScoRequested(boolean requested) {
        this.scoRequested = requested;

        if (this.recording && this.recordingScoState != this.scoRequested) {
            _stopRecording();
            _startRecording();
            this.recordingScoState = this.scoRequested;
        }
    }

    public synchronized RawFormat getRawFormat() {
        return this.rawFormat;
    }

    public synchronized OpusFormat getOpusFormat() {
        return this.opusFormat;
    }

    public synchronized RtpPcmFormat getPcmFormat() {
        return this.pcmFormat;
    }

    public synchronized void addReceiver(long id, SendStreamInfo stream) {
        // A receiver is accepted only for a new id whose format is the very object now held for
        // its kind. A receiver built from a format that configure has since replaced is ignored.
        // Before any configure the held formats are null, so every Raw, PCM or Opus stream is
        // refused.
        if (findReceiver(id) == null && (!(stream.format instanceof RawFormat) || stream.format == this.rawFormat) && (!(stream.format instanceof RtpPcmFormat) || stream.format == this.pcmFormat) && (!(stream.format instanceof OpusFormat) || stream.format == this.opusFormat)) {
            this.receivers.add(new SendingStream(this, id, stream));

            int codecName;
            // Codec codes for the native side are 0 for raw, 1 for RTP PCM and 2 for anything
            // else.
            if (stream.format instanceof RawFormat) {
                codecName = 0;
            } else if (stream.format instanceof RtpPcmFormat) {
                codecName = 1;
            } else {
                codecName = 2;
            }

            _addReceiver(
                    id,
                    NetUtils.toInt(stream.destination.getAddress()),
                    stream.port,
                    codecName
            );
            updateRecording();
            // The Opus encoder error is polled after every accepted receiver, not only after Opus
            // ones.
            if (_hasOpusEncoderError() && this.listener != null) {
                this.listener.onOpusEncoderError(this);
            }
        }
    }

    public synchronized void removeReceiver(long id) {
        SendingStream voiceSendingStream = findReceiver(id);

        if (voiceSendingStream != null) {
            this.receivers.remove(voiceSendingStream);
            _removeReceiver(id);

            updateRecording();
        }
    }

    public synchronized void configure(VoiceConfig config) {
        OpusFormat opusFormat;
        // Opus is off when the bitrate is 0 or less. channelsCount is channels × (48000 /
        // sampleRate) in integer division, and packetSize is packetDuration × 120. For example, 1
        // channel at 16000 Hz with packetDuration 20 gives 3 and 2400. A sampleRate of 0 throws
        // ArithmeticException here.
        if (config.opusBitrate > 0) {
            int channelsCount = config.channels * (48000 / config.sampleRate);
            int packetSize = config.packetDuration * 120;
            if (this.opusFormat == null || channelsCount != this.opusFormat.samplesPerFrame || packetSize != this.opusFormat.packetSize) {
                // A new format gets its ssrc from the most significant half of a random UUID,
                // narrowed to int. An unchanged format keeps its object, so the identity checks
                // below detect changes.
                int id = (int) UUID.randomUUID().getMostSignificantBits();
                opusFormat = new OpusFormat(id, channelsCount, packetSize);
            } else {
                opusFormat = this.opusFormat;
            }
        } else {
            opusFormat = null;
        }

        int sampleRate = config.sampleRate;
        int channelsCount = config.channels;
        // The PCM format code is always 0 here, so only sample rate and channel count can replace
        // the PCM format.
        int format = 0;
        RtpPcmFormat pcmFormat;
        if (this.pcmFormat == null || sampleRate != this.pcmFormat.sampleRate || channelsCount != this.pcmFormat.channels || format != this.pcmFormat.format) {
            int streamId = (int) UUID.randomUUID().getMostSignificantBits();
            pcmFormat = new RtpPcmFormat(streamId, sampleRate, channelsCount, format);
        } else {
            pcmFormat = this.pcmFormat;
        }

        RawFormat rawFormat;
        if (this.rawFormat == null || config.sampleRate != this.rawFormat.sampleRate || config.channels != this.rawFormat.channels) {
            rawFormat = new RawFormat(config.sampleRate, config.channels);
        } else {
            rawFormat = this.rawFormat;
        }

        boolean opusChanged = this.opusFormat != opusFormat;
        boolean pcmChanged = this.pcmFormat != pcmFormat;
        boolean rawChanged = this.rawFormat != rawFormat;

        this.config = config;
        this.opusFormat = opusFormat;
        this.pcmFormat = pcmFormat;
        this.rawFormat = rawFormat;

        // receivers bound to a replaced format are dropped
        if (pcmChanged || opusChanged || rawChanged) {
            // The new formats are stored before this loop. removeReceiver re-enters the same lock
            // and may stop recording when the last receiver goes.
            for (Iterator it = new ArrayList(this.receivers).iterator(); it.hasNext();) {
                SendingStream voiceSendingStream = (SendingStream) it.next();
                if (pcmChanged && voiceSendingStream.stream.format instanceof RtpPcmFormat || rawChanged && voiceSendingStream.stream.format instanceof RawFormat || opusChanged && voiceSendingStream.stream.format instanceof OpusFormat) {
                    removeReceiver(voiceSendingStream.id);
                }
            }
        }
        
        // The native call gets the PCM ssrc, plus the Opus ssrc, bitrate and packet size, or 0, -1
        // and 0 when Opus is off. pcmFormat is never null at this point.
        this.configureFailed = !_configureStream(this.config.sampleRate, this.config.channels, this.pcmFormat.ssrc, this.opusFormat != null ? this.opusFormat.ssrc : 0, this.opusFormat != null ? this.config.opusBitrate : -1, this.opusFormat != null ? this.opusFormat.packetSize : 0);

        // The listener is called after the native configure: the error first, then one call for
        // each changed format.
        if (this.listener != null) {
            if (this.configureFailed) {
                this.listener.onConfigureError(this);
            }
            if (opusChanged) {
                this.listener.onOpusFormatChanged(this);
            }
            if (pcmChanged) {
                this.listener.onPcmFormatChanged(this);
            }
            if (rawChanged) {
                this.listener.onRawFormatChanged(this);
            }
        }
    }

    public synchronized void destroy() {
        // Each receiver goes through removeReceiver, which stops recording and releases the wake
        // lock once the list is empty. After that, the later updateRecording finds nothing to do.
        for (Iterator it = new ArrayList(this.receivers).iterator(); it.hasNext();) {
            SendingStream voiceSendingStream = (SendingStream) it.next();
            removeReceiver(voiceSendingStream.id);
        }

        this.receivers.clear();
        updateRecording();

        _destroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so destroy relies on an earlier start.
        this.mContext.unregisterReceiver(this.scoReceiver);
    }
}
