package com.cyratra.android.plus.common;

/**
 * Mobile event fields.
 */
public abstract class EventProperties {
    /**
     * Field 'error'.
     */
    private final String error;
    /**
     * Field 'eventName'.
     */
    private final String eventName;
    /**
     * Field 'exceptionMessage'.
     */
    private final String exceptionMessage;
    /**
     * Field 'exceptionStackTrace'.
     */
    private final String exceptionStackTrace;
    /**
     * Field 'isBlocked'.
     */
    private final Boolean isBlocked;
    /**
     * Field 'isDeviceLocked'.
     */
    private final Boolean isDeviceLocked;
    /**
     * Field 'isImplicitEvent'.
     */
    private final boolean isImplicitEvent;
    /**
     * Field 'errorMessage'.
     */
    private final String errorMessage;

    /**
     * Constructor.
     *
     * @param builder creator instance
     */
    public EventProperties(final Builder<?> builder) {
        // The builder's current values are copied once here, so later setter calls on the same
        // builder do not change an event already built from it.
        eventName = builder.eventName;
        error = builder.error;
        isImplicitEvent = builder.isImplicitEvent;
        isBlocked = builder.isBlocked;
        isDeviceLocked = builder.isDeviceLocked;
        exceptionMessage = builder.exceptionMessage;
        exceptionStackTrace = builder.exceptionStackTrace;
        errorMessage = builder.errorMessage;
    }

    /**
     * Get the 'error' field.
     *
     * @return  error field
     */
    public String getError() {
        return error;
    }

    /**
     * Get the 'errorMessage' field.
     *
     * @return  errorMessage field
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get the 'eventName' field.
     *
     * @return  eventName field
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * Get the 'exceptionMessage' field.
     *
     * @return  exceptionMessage field
     */
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    /**
     * Get the 'exceptionStackTrace' field.
     *
     * @return  exceptionStackTrace field
     */
    public String getExceptionStackTrace() {
        return exceptionStackTrace;
    }

    /**
     * Get the 'isBlocked' field.
     *
     * @return  isBlocked field
     */
    public Boolean isBlocked() {
        return isBlocked;
    }

    /**
     * Get the 'isDeviceLocked' field.
     *
     * @return  isDeviceLocked field
     */
    public Boolean isDeviceLocked() {
        return isDeviceLocked;
    }

    /**
     * Get the 'isImplicitEvent' field.
     *
     * @return  isImplicitEvent field
     */
    public boolean isImplicitEvent() {
        return isImplicitEvent;
    }

    /**
     * Creator of abstract fields.
     *
     * @param <T> generic builder type
     */
    public abstract static class Builder<T extends Builder<T>> {
        /**
         * Field 'error'.
         */
        private String error = null;
        /**
         * Field 'eventName'.
         */
        private String eventName;
        /**
         * Field 'exceptionMessage'.
         */
        private String exceptionMessage = null;
        /**
         * Field 'exceptionStackTrace'.
         */
        private String exceptionStackTrace = null;
        /**
         * Field 'isBlocked'.
         */
        private Boolean isBlocked = null;
        /**
         * Field 'isDeviceLocked'.
         */
        private Boolean isDeviceLocked = null;
        /**
         * Field 'isImplicitEvent'.
         */
        private boolean isImplicitEvent;
        /**
         * Field 'errorMessage'.
         */
        private String errorMessage = null;

        /**
         * Constructor.
         *
         * @param name  the event name
         * @param isImplicit  if event is implicit
         */
        public Builder(final String name, final boolean isImplicit) {
            // Every optional field starts as null; only the name and the implicit flag are
            // required up front.
            eventName = name;
            isImplicitEvent = isImplicit;
        }

        /**
         * Set 'error'.
         *
         * @param val 'error' field value
         * @return creator instance
         */
        public T setError(final String val) {
            error = val;
            // The unchecked cast returns the concrete subclass so setters can be chained; it holds
            // only while each subclass declares itself as T.
            return (T) this;
        }

        /**
         * Set 'errorMessage'.
         *
         * @param val 'errorMessage' field value
         * @return creator instance
         */
        public T setErrorMessage(final String val) {
            errorMessage = val;
            return (T) this;
        }

        /**
         * Set 'eventName'.
         *
         * @param val 'eventName' field value
         * @return creator instance
         */
        public T setEventName(final String val) {
            // This can replace the name given to the constructor, including with null.
            eventName = val;
            return (T) this;
        }

        /**
         * Set 'exceptionMessage'.
         *
         * @param val 'exceptionMessage' field value
         * @return creator instance
         */
        public T setExceptionMessage(final String val) {
            exceptionMessage = val;
            return (T) this;
        }

        /**
         * Set 'exceptionStackTrace'.
         *
         * @param val 'exceptionStackTrace' field value
         * @return creator instance
         */
        public T setExceptionStackTrace(final String val) {
            exceptionStackTrace = val;
            return (T) this;
        }

        /**
         * Set 'isBlocked'.
         *
         * @param val 'isBlocked' field value
         * @return creator instance
         */
        public T setIsBlocked(final Boolean val) {
            // A Boolean is used so that null can mean the state was never set, as distinct from
            // false.
            isBlocked = val;
            return (T) this;
        }

        /**
         * Set 'isDeviceLocked'.
         *
         * @param val 'isDeviceLocked' field value
         * @return creator instance
         */
        public T setIsDeviceLocked(final Boolean val) {
            isDeviceLocked = val;
            return (T) this;
        }

        /**
         * Set 'isImplicitEvent'.
         *
         * @param val 'isImplicitEvent' field value
         * @return creator instance
         */
        public T setIsImplicitEvent(final boolean val) {
            // This overrides the flag passed to the constructor; the last call wins.
            isImplicitEvent = val;
            return (T) this;
        }
    }
}
