// Stand-in for the vendor AudioKit library (no reachable registry serves it): the output format
// of AudioKit.audioResample and audioMix.
package com.audiokit;

public class AudioParams {
    int sampleRate;
    /** Bits per sample: 8 or 16. */
    int sampleFmt;
    int channels;

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSampleFmt(int sampleFmt) {
        this.sampleFmt = sampleFmt;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }
}
