package crypto;

import android.media.MediaCodec;

/** Encryption data of one sample, as MediaCodec takes it. */
public final class CryptoData {
    public final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
}
