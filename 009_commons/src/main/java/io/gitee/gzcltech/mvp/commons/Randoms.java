/*
 * Draws an int from the current thread's ThreadLocalRandom; nextInt throws
 * IllegalArgumentException unless from is less than toExclusive.
 */
package io.gitee.gzcltech.mvp.commons;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机数
 */
public class Randoms {

    /**
     * @return [from, toExclusive)之间的随机数
     */
    public static int randomInt(int from, int toExclusive) {
        return ThreadLocalRandom.current().nextInt(from, toExclusive);
    }
}
