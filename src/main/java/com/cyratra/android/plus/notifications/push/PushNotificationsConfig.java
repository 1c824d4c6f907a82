/*
 * Push-notification settings parsed from JSON by Gson and carried between components as a
 * Parcelable: feature and manual-handling flags, API keys by package name, and a nested layout
 * tree. The tree runs PushNotificationsLayout, then LayoutSpecificConfigs, then a collapsed and an
 * expanded entry, each entry holding a label string id. Several levels expose getRequiredFields,
 * which PushNotificationsConfigValidator checks before parsing. Each Parcelable level writes and
 * reads its fields in one fixed order and nests its children with writeParcelable.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushNotificationsConfig extends BaseConfig implements Parcelable {

    public static final Parcelable.Creator<PushNotificationsConfig> CREATOR = new Parcelable.Creator<PushNotificationsConfig>() {
        @Override
        public PushNotificationsConfig createFromParcel(Parcel source) {
            return new PushNotificationsConfig(source);
        }

        @Override
        public PushNotificationsConfig[] newArray(int size) {
            return new PushNotificationsConfig[size];
        }
    };

    private static final String PUSH_NOTIFICATIONS_FEATURE_ENABLED = "isPushNotificationsFeatureEnabled";
    @SerializedName(PUSH_NOTIFICATIONS_FEATURE_ENABLED)
    private boolean isPushNotificationsEnabled = false;

    private static final String MANUAL_RENDERING_ENABLED = "isManualRenderingEnabled";
    @SerializedName(MANUAL_RENDERING_ENABLED)
    private boolean isManualRenderingEnabled = false;

    private static final String MANUAL_REPORTING_ENABLED = "isManualReportingEnabled";
    @SerializedName(MANUAL_REPORTING_ENABLED)
    private boolean isManualReportingEnabled = false;

    private static final String MANUAL_CLICK_HANDLING_ENABLED = "isManualClickHandlingEnabled";
    @SerializedName(MANUAL_CLICK_HANDLING_ENABLED)
    private boolean isManualClickHandlingEnabled = false;

    private static final String PUSH_NOTIFICATIONS_API_KEY = "pushNotificationsApiKey";
    @SerializedName(PUSH_NOTIFICATIONS_API_KEY)
    private Map<String, String> pushApiKey = new HashMap<>();

    /**
     * Package-private so the validator can fetch this object by key.
     */
    static final String PUSH_NOTIFICATIONS_LAYOUT = "pushNotificationsLayout";
    @SerializedName(PUSH_NOTIFICATIONS_LAYOUT)
    private PushNotificationsLayout pushNotificationsLayout;

    public PushNotificationsConfig() {
    }

    protected PushNotificationsConfig(Parcel in) {
        // Four flag bytes, then the map, then the layout, the same order writeToParcel uses;
        // changing one side alone shifts every later field.
        this.isPushNotificationsEnabled = in.readByte() != 0;
        this.isManualRenderingEnabled = in.readByte() != 0;
        this.isManualReportingEnabled = in.readByte() != 0;
        this.isManualClickHandlingEnabled = in.readByte() != 0;
        // readMap fills the map it is given, so a new one must exist first.
        this.pushApiKey = new HashMap<>();
        in.readMap(this.pushApiKey, String.class.getClassLoader());
        this.pushNotificationsLayout = in.readParcelable(PushNotificationsLayout.class.getClassLoader());
    }

    /**
     * These three keys must be present; the manual-handling flags are optional and then keep their
     * false defaults.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(
                PUSH_NOTIFICATIONS_FEATURE_ENABLED,
                PUSH_NOTIFICATIONS_API_KEY,
                PUSH_NOTIFICATIONS_LAYOUT
        ));
    }

    String getApiKey(Context context) {
        // Null when the map is empty or has no entry for this app. Example: with {"a.b": "k1"}, an
        // app whose package is a.b gets "k1", and any other package gets null.
        return pushApiKey.isEmpty() ? null : pushApiKey.get(context.getPackageName());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isPushNotificationsEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isManualRenderingEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isManualReportingEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isManualClickHandlingEnabled ? (byte) 1 : (byte) 0);
        // writeMap records each value with its type, so readMap can rebuild String values as
        // Strings.
        dest.writeMap(this.pushApiKey);
        dest.writeParcelable(this.pushNotificationsLayout, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the internal map, not a copy.
     */
    Map<String, String> getPushApiKey() {
        return pushApiKey;
    }

    PushNotificationsLayout getPushNotificationsLayout() {
        return pushNotificationsLayout;
    }

    boolean isManualClickHandlingEnabled() {
        return isManualClickHandlingEnabled;
    }

    boolean isManualRenderingEnabled() {
        return isManualRenderingEnabled;
    }

    boolean isManualReportingEnabled() {
        return isManualReportingEnabled;
    }

    boolean isPushNotificationsFeatureEnabled() {
        return isPushNotificationsEnabled;
    }

    /**
     * Layout settings: an optional app name label and preferred layout name, plus the
     * layout-specific configs that the validator requires.
     */
    static class PushNotificationsLayout implements Parcelable {

        public static final Parcelable.Creator<PushNotificationsLayout> CREATOR = new Parcelable.Creator<PushNotificationsLayout>() {
            @Override
            public PushNotificationsLayout createFromParcel(Parcel source) {
                return new PushNotificationsLayout(source);
            }

            @Override
            public PushNotificationsLayout[] newArray(int size) {
                return new PushNotificationsLayout[size];
            }
        };

        private static final String APPLICATION_NAME_LABEL = "applicationNameLabel";
        @SerializedName(APPLICATION_NAME_LABEL)
        private String applicationNameLabel;

        static final String LAYOUT_SPECIFIC_PROPERTIES = "layoutSpecificProperties";
        @SerializedName(LAYOUT_SPECIFIC_PROPERTIES)
        private LayoutSpecificConfigs specificConfigs;

        static final String PREFERRED_NOTIFICATION_LAYOUT = "preferredContentNotificationLayout";
        @SerializedName(PREFERRED_NOTIFICATION_LAYOUT)
        private String preferredNotificationLayout;

        public PushNotificationsLayout() {
            // Non-null nested default when built directly; the two strings start as null.
            this.specificConfigs = new LayoutSpecificConfigs();
        }

        /**
         * String, parcelable, string: the same order writeToParcel writes them.
         */
        protected PushNotificationsLayout(Parcel in) {
            this.applicationNameLabel = in.readString();
            this.specificConfigs = in.readParcelable(LayoutSpecificConfigs.class.getClassLoader());
            this.preferredNotificationLayout = in.readString();
        }

        /**
         * Only layoutSpecificProperties is required; the label and preferred layout may be missing
         * and then stay null.
         */
        public static ArrayList<String> getRequiredFields() {
            return new ArrayList<>(Collections.singletonList(LAYOUT_SPECIFIC_PROPERTIES));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.applicationNameLabel);
            dest.writeParcelable(this.specificConfigs, flags);
            dest.writeString(this.preferredNotificationLayout);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getApplicationNameLabel() {
            return applicationNameLabel;
        }

        public String getPreferredNotificationLayout() {
            return preferredNotificationLayout;
        }

        LayoutSpecificConfigs getSpecificConfigs() {
            return specificConfigs;
        }
    }

    /**
     * Holds the collapsed and expanded entries, both of which the validator requires to be
     * present.
     */
    static class LayoutSpecificConfigs implements Parcelable{

        public static final Parcelable.Creator<LayoutSpecificConfigs> CREATOR = new Parcelable.Creator<LayoutSpecificConfigs>() {
            @Override
            public LayoutSpecificConfigs createFromParcel(Parcel source) {
                return new LayoutSpecificConfigs(source);
            }

            @Override
            public LayoutSpecificConfigs[] newArray(int size) {
                return new LayoutSpecificConfigs[size];
            }
        };

        static final String LAYOUT_COLLAPSED_BREAKING = "layout_collapsed_breaking";
        @SerializedName(LAYOUT_COLLAPSED_BREAKING)
        private CollapsedBreaking collapsedBreaking;

        static final String LAYOUT_EXPANDED_BREAKING = "layout_expanded_breaking";
        @SerializedName(LAYOUT_EXPANDED_BREAKING)
        private ExpandedBreaking expandedBreaking;

        public LayoutSpecificConfigs() {
            // Defaults are empty entries whose label id is null.
            this.collapsedBreaking = new CollapsedBreaking();
            this.expandedBreaking = new ExpandedBreaking();
        }

        protected LayoutSpecificConfigs(Parcel in) {
            // Collapsed is read before expanded, matching writeToParcel.
            this.collapsedBreaking = in.readParcelable(CollapsedBreaking.class.getClassLoader());
            this.expandedBreaking = in.readParcelable(ExpandedBreaking.class.getClassLoader());
        }

        /**
         * Both keys must exist; their contents are not checked further, since the entry classes
         * list no required fields.
         */
        public static ArrayList<String> getRequiredFields() {
            return new ArrayList<>(Arrays.asList(
                    LAYOUT_COLLAPSED_BREAKING,
                    LAYOUT_EXPANDED_BREAKING
            ));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.collapsedBreaking, flags);
            dest.writeParcelable(this.expandedBreaking, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public CollapsedBreaking getCollapsedBreaking() {
            return collapsedBreaking;
        }

        public ExpandedBreaking getExpandedBreaking() {
            return expandedBreaking;
        }

        /**
         * A single optional label string id; it has the same shape as ExpandedBreaking but is a
         * separate type under its own JSON key.
         */
        static class CollapsedBreaking implements Parcelable {

            public static final Parcelable.Creator<CollapsedBreaking> CREATOR = new Parcelable.Creator<CollapsedBreaking>() {
                @Override
                public CollapsedBreaking createFromParcel(Parcel source) {
                    return new CollapsedBreaking(source);
                }

                @Override
                public CollapsedBreaking[] newArray(int size) {
                    return new CollapsedBreaking[size];
                }
            };

            /**
             * The same key name is used in both entry classes; the two values live in separate
             * objects under different parent keys.
             */
            static final String BREAKING_LABEL_STRING_ID = "breakingLabelStringId";
            @SerializedName(BREAKING_LABEL_STRING_ID)
            private String breakingLabelStringId;

            public CollapsedBreaking() {
            }

            protected CollapsedBreaking(Parcel in) {
                // readString returns null if null was written, so a missing id round-trips as
                // null.
                this.breakingLabelStringId = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.breakingLabelStringId);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getBreakingLabelStringId() {
                return breakingLabelStringId;
            }
        }

        /**
         * The expanded counterpart of CollapsedBreaking, parceled the same way.
         */
        static class ExpandedBreaking implements Parcelable {

            public static final Parcelable.Creator<ExpandedBreaking> CREATOR = new Parcelable.Creator<ExpandedBreaking>() {
                @Override
                public ExpandedBreaking createFromParcel(Parcel source) {
                    return new ExpandedBreaking(source);
                }

                @Override
                public ExpandedBreaking[] newArray(int size) {
                    return new ExpandedBreaking[size];
                }
            };

            static final String BREAKING_LABEL_STRING_ID = "breakingLabelStringId";
            @SerializedName(BREAKING_LABEL_STRING_ID)
            private String breakingLabelStringId;

            public ExpandedBreaking() { }

            protected ExpandedBreaking(Parcel in) {
                this.breakingLabelStringId = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.breakingLabelStringId);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getBreakingLabelStringId() {
                return breakingLabelStringId;
            }
        }
    }
}
