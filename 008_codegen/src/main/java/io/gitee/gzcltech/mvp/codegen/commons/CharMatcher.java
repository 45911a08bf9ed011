/*
 * Character predicates built through three static factories: one exact character, one inclusive
 * range, or an inclusive range plus a list of extra characters. Each private subclass keeps its
 * bounds in final fields and implements test. The shared indexIn runs any of them over a
 * CharSequence to find the first matching position.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

import java.util.function.Predicate;

public abstract class CharMatcher implements Predicate<Character> {

    /**
     * Scans forward from start and returns the first index whose char passes test, or -1 if none
     * does. A start at or past the length returns -1 at once. Example: is('-') on "a-b" from 0
     * returns 1.
     */
    public int indexIn(CharSequence sequence, int start) {
        int length = sequence.length();

        for (int i = start; i < length; i++) {
            if (test(sequence.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public static CharMatcher is(final char match) {
        return new Is(match);
    }

    /**
     * Matches a char inside [startInclusive, endInclusive] or equal to any char of ranges. For
     * example, inRanges('a', 'z', "_-") accepts 'q' and '_' but rejects 'A'.
     */
    public static CharMatcher inRanges(final char startInclusive, final char endInclusive, String ranges) {
        return new InRanges(startInclusive, endInclusive, ranges.toCharArray());
    }

    public static CharMatcher inRange(final char startInclusive, final char endInclusive) {
        return new InRange(startInclusive, endInclusive);
    }

    private static final class Is extends CharMatcher {
        private final char match;

        Is(char match) {
            this.match = match;
        }

        @Override
        public boolean test(Character c) {
            return c == match;
        }
    }

    private static final class InRange extends CharMatcher {
        private final char startInclusive;
        private final char endInclusive;

        InRange(final char startInclusive, final char endInclusive) {
            this.startInclusive = startInclusive;
            this.endInclusive = endInclusive;
        }

        @Override
        public boolean test(Character c) {
            // Both bounds are inclusive, so a start greater than the end matches nothing.
            return startInclusive <= c && c <= endInclusive;
        }
    }

    private static final class InRanges extends CharMatcher {
        private final char startInclusive;
        private final char endInclusive;
        private final char[] ranges;

        InRanges(final char startInclusive, final char endInclusive, char ranges[]) {
            this.startInclusive = startInclusive;
            this.endInclusive = endInclusive;
            this.ranges = ranges;
        }

        @Override
        public boolean test(Character c) {
            for (char range : ranges) {
                if (c == range) {
                    return true;
                }
            }
            return startInclusive <= c && c <= endInclusive;
        }
    }
}
