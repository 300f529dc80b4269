package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's Player (obfuscated name); shape only. */
public interface l0_2 {
    /** Available commands. */
    final class b_2 {
    }

    /** Listener for player events. */
    interface c_2 {
    }

    /** Set of events passed to onEvents. */
    final class d_2 {
    }

    /** Listener for all player events; an event listener too. */
    interface e_2 extends c_2 {
    }

    /** Playback position info. */
    final class f_2 {
    }
}
