/*
 * Keeps a Java-side list of registered senders and mirrors each add or remove into the native
 * VoiceEngine library, which reports the bound port. The static block loads the library before any
 * native call, and the constructor then calls init and reads that port, which getBoundPort returns
 * whatever argument it gets. Senders are matched by address alone, and the native side is keyed by
 * the address converted to an int.
 */
package com.evmedor.talkie.voice;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.evmedor.talkie.common.AddressConverter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Слушает на UDP-порту, и распределяет его содержимое по абонентам.
 */
public class VoiceUdpMultipleReceiverNDK implements VoiceReceiver {

    private int port;
    List senders;

    private static native void addSender(int key, int sampleRate, long bufferSizePlayback, long bufferSizeRecord);
    private static native void removeSender(int key);
    private static native boolean init();
    private static native int getPort();

    static {
        System.loadLibrary("VoiceEngine");
    }

    public VoiceUdpMultipleReceiverNDK() {
        init();
        port = getPort();
        senders = new LinkedList();
    }

    /**
     * The port argument is ignored, so a second port from an already registered host counts as the
     * same sender.
     */
    private boolean hasSender(int port, InetAddress addr) {
        return findSender(addr) != null;
    }

    private SenderInfo findSender(InetAddress addr) {
        Iterator iter = senders.iterator();
        SenderInfo si;
        while (iter.hasNext()) {
            si = (SenderInfo) iter.next();
            if (si.address.equals(addr)) {
                return si;
            }
        }
        return null;
    }

    @Override
    public int getBoundPort(int port) {
        return this.port;
    }

    @Override
    public void clearSenders() {
        // dropSender removes entries from the list, so iterate over a copy
        for (Object o : new ArrayList(senders)) {
            SenderInfo sender = (SenderInfo) o;
            this.dropSender(sender.port, sender.address);
        }
        senders.clear();
    }


    @Override
    synchronized public void dropSender(int port, InetAddress addr) {
        SenderInfo sender = findSender(addr);
        if (sender != null) {
            senders.remove(sender);
            // The key must be computed the same way as in registerSender, or the native entry
            // would not be found.
            removeSender(AddressConverter.toInt(addr.getAddress()));
        }
    }

    @Override
    public synchronized void registerSender(int port, InetAddress addr, long autoStopAfterNBytes, int sampleRate) {
        if (!hasSender(port, addr)) {
            long n;
            // The configured size, doubled, is used only when it was set (not -1) and the rate
            // matches; otherwise AudioTrack supplies its minimum mono 16-bit buffer for this rate.
            if (AudioConfig.bufferSize != -1 && AudioConfig.sampleRate == sampleRate) {
                n = AudioConfig.bufferSize * 2;
            } else {
                n = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            }
            senders.add(new SenderInfo(port, addr, autoStopAfterNBytes, sampleRate));
            // The same buffer size is passed for both playback and record.
            addSender(AddressConverter.toInt(addr.getAddress()), sampleRate, n, n);
        }
    }
}
