package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's ExoPlayer (obfuscated name); shape only. */
public interface o_2 {
    i0_2 getPlayerError_2();

    /** Audio offload listener. */
    interface b_2 {
    }
}
