package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

/**
 * Factories of hash maps.
 */
public final class Maps {

    private Maps() {
    }

    /**
     * A map that holds expectedSize entries without rehashing.
     */
    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<>(Math.max(16, (int) (expectedSize / 0.75F) + 1));
    }
}
