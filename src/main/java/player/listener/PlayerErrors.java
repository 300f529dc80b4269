package player.listener;

import io.oblatec.internal.d.i0_2;

public abstract class PlayerErrors {
    /**
     * A null player throws NullPointerException, and the result is returned unchecked.
     */
    public static i0_2 getPlayerError(io.oblatec.internal.d.o_2 player) {
        return player.getPlayerError_2();
    }
}
