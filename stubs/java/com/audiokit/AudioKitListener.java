// Stand-in for the vendor AudioKit library (no reachable registry serves it): the callbacks of
// AudioKit, delivered on the main thread. result 0 = success; path = the output file.
package com.audiokit;

public interface AudioKitListener {
    void onDecodeDone(int result, String path);

    void onEncodeDone(int result, String path);

    void onAudioMixDone(int result, String path);

    void onAudioResampleDone(int result, String path);
}
