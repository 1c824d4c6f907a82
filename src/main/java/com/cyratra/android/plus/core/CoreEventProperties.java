/*
 * Event properties for core analytics that add an exception count and a counting period in
 * milliseconds to the base properties; both are set through the Builder and fixed once built.
 */
package com.cyratra.android.plus.core;

import com.cyratra.android.plus.common.EventProperties;

public class CoreEventProperties extends EventProperties {
    /**
     * CoreAnalyticsManager leaves each of these out of every payload when it equals -1.
     */
    private final int exceptionCount;
    private final long exceptionCountPeriodMs;

    public static class Builder extends EventProperties.Builder<Builder> {
        // -1 marks a value that was not set
        private int exceptionCount = -1;
        private long exceptionCountPeriodMs = -1L;

        public Builder(String eventName, boolean blocked) {
            super(eventName, blocked);
        }

        public CoreEventProperties build() {
            return new CoreEventProperties(this);
        }

        /**
         * Package-private, so only core code can set the counts. Setting -1 has the same effect as
         * not calling it.
         */
        Builder setExceptionCount(int exceptionCount) {
            this.exceptionCount = exceptionCount;
            return this;
        }

        Builder setExceptionCountPeriodMs(long exceptionCountPeriodMs) {
            this.exceptionCountPeriodMs = exceptionCountPeriodMs;
            return this;
        }
    }

    /**
     * Copies the builder's values, so later builder changes do not alter an instance already
     * built.
     */
    private CoreEventProperties(Builder builder) {
        super(builder);
        exceptionCount = builder.exceptionCount;
        exceptionCountPeriodMs = builder.exceptionCountPeriodMs;
    }

    int getExceptionCount() {
        return exceptionCount;
    }

    long getExceptionCountPeriodMs() {
        return exceptionCountPeriodMs;
    }
}
