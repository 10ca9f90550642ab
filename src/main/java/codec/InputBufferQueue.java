/*
 * Codec input hand-off: each call names a buffer by index, and the secure form carries CryptoData
 * in place of a size.
 */
package codec;

import android.os.Bundle;

import crypto.CryptoData;

/** Queues input buffers into a codec. */
public interface InputBufferQueue {
    void queueInput(int index, int size, long presentationTimeUs, int flags);

    void queueSecureInput(int index, CryptoData cryptoData, long presentationTimeUs, int flags);

    void setParameters(Bundle bundle);

    void flush();

    void shutdown();

    void start();
}
