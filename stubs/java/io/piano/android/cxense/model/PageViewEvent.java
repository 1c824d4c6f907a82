package io.piano.android.cxense.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the Cxense SDK's page view event: site, location and custom parameters. */
public final class PageViewEvent {
    private final String siteId;
    private final String location;
    private final List<CustomParameter> customParameters;

    private PageViewEvent(Builder builder) {
        siteId = builder.siteId;
        location = builder.location;
        customParameters = builder.customParameters;
    }

    @Override
    public String toString() {
        return "PageViewEvent site=" + siteId + " location=" + location + " " + customParameters;
    }

    public static final class Builder {
        private final String siteId;
        private String location;
        private final List<CustomParameter> customParameters = new ArrayList<>();

        public Builder(String siteId) {
            this.siteId = siteId;
        }

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public Builder addCustomParameters(CustomParameter... parameters) {
            customParameters.addAll(Arrays.asList(parameters));
            return this;
        }

        public PageViewEvent build() {
            return new PageViewEvent(this);
        }
    }
}
