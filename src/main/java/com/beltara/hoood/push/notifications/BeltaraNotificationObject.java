package com.beltara.hoood.push.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * <p>
 * Beltara object sent for convenience to the {@link BeltaraNotificationReceiver}
 * </p>
 */
public class BeltaraNotificationObject implements Parcelable {

    /**
     * Notification object
     */
    private String mObject = "";

    /**
     * Notification title
     */
    private String mTitle = "";

    /**
     * Notification image
     */
    private String mImage = "";

    /**
     * Notification icon
     */
    private String mIcon = "";

    /**
     * Notification description
     */
    private String mDescription = "";

    /**
     * Notification button actions
     */
    private String mActions = "";

    /**
     * Notification url
     */
    private String mUrl = "";

    /**
     * Notification click trackers
     */
    private ArrayList<String> mClickTrackerArray;

    /**
     * Notification impressions trackers
     */
    private ArrayList<String> mImpTrackerArray;

    /**
     * Notification tag
     */
    private String mTag = "";

    /**
     * Notification custom data
     */
    private String mCustomData = "";

    /**
     * Notification task id
     */
    private String mTaskId = "";

    /**
     * Notification repeatOnClick flag
     */
    private String mRepeatOnClick = "";

    /**
     * Notification silent flag
     */
    private int mSilent = 0;

    /**
     * Notification id
     */
    private int mNotificationId = 0;

    /**
     * Notification scheduled flag
     */
    private int mScheduled = 0;

    /**
     * Rebuilds an object from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<BeltaraNotificationObject> CREATOR =
            new Parcelable.Creator<BeltaraNotificationObject>() {

                /**
                 * Creates an Beltara notification object from parcel
                 */
                @Override
                public BeltaraNotificationObject createFromParcel(Parcel in) {
                    return new BeltaraNotificationObject(in);
                }

                /**
                 * Creates an array of Beltara notification objects
                 */
                @Override
                public BeltaraNotificationObject[] newArray(int size) {
                    return new BeltaraNotificationObject[size];
                }

            };

    /**
     * Constructor used to create an beltara notification object from parcel.
     *
     * @param in Parcel
     */
    private BeltaraNotificationObject(Parcel in) {
        // The read order must match writeToParcel field for field. Note that mSilent sits between
        // the tracker lists and mTag. Adding or reordering a field needs the same change in both
        // places.
        mObject = in.readString();
        mTitle = in.readString();
        mImage = in.readString();
        mIcon = in.readString();
        mDescription = in.readString();
        mActions = in.readString();
        mUrl = in.readString();
        // A null list written by writeStringList reads back as null, which the tracker getters
        // handle.
        mClickTrackerArray = in.createStringArrayList();
        mImpTrackerArray = in.createStringArrayList();
        mSilent = in.readInt();
        mTag = in.readString();
        mCustomData = in.readString();
        mNotificationId = in.readInt();
        mScheduled = in.readInt();
        mTaskId = in.readString();
        mRepeatOnClick = in.readString();
    }

    /**
     * Constructor used to manage an beltara notification object
     */
    public BeltaraNotificationObject() {

    }

    /**
     * Used to get the notification click tracker
     *
     * @return first element or empty string if there is no tracker.
     */
    public String getClickTracker() {
        // Only the first click tracker is exposed; an empty or null list gives "".
        return (mClickTrackerArray != null && mClickTrackerArray.size() > 0) ? mClickTrackerArray.get(0) : "";
    }

    /**
     * Used to get the notification impression tracker
     *
     * @return first element or empty string if there is no impression.
     */
    public String getImpTracker() {
        // Only the first impression tracker is exposed; an empty or null list gives "".
        return (mImpTrackerArray != null && mImpTrackerArray.size() > 0) ? mImpTrackerArray.get(0) : "";
    }

    @Override
    /**
     * Used to describe the contents
     */
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    /**
     * Used to place in a parcel the notification fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly.
        dest.writeString(mObject);
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeString(mIcon);
        dest.writeString(mDescription);
        dest.writeString(mActions);
        dest.writeString(mUrl);
        dest.writeStringList(mClickTrackerArray);
        dest.writeStringList(mImpTrackerArray);
        dest.writeInt(mSilent);
        dest.writeString(mTag);
        dest.writeString(mCustomData);
        dest.writeInt(mNotificationId);
        dest.writeInt(mScheduled);
        dest.writeString(mTaskId);
        dest.writeString(mRepeatOnClick);
    }

    /**
     * Used to convert the notification object into a standard object view.
     *
     * @return String
     */
    public String toString() {
        // The output is a readable log string, not JSON. Values are not escaped, and the "silent"
        // entry is joined without a separator.
        return "\n{\"title\":\"" + mTitle + "\",\n" +
                "\"description\":\"" + mDescription + "\",\n" +
                "\"image\":\"" + mImage + "\",\n" +
                "\"icon\":\"" + mIcon + "\",\n" +
                "\"action\":\"" + mActions + "\",\n" +
                "\"url\":\"" + mUrl + "\",\n" +
                "\"imp tracker\":\"" + getImpTracker() + "\",\n" +
                "\"click tracker\":\"" + getClickTracker() + "\"" +
                "silent\":\"" + mSilent + "\",\n" +
                "\"scheduled\":\"" + mScheduled + "\",\n" +
                "\"tag\":\"" + mTag + "\",\n" +
                "\"}";
    }

    /**
     * Used to get actions
     */
    public String getActions() {
        return mActions;
    }

    /**
     * Used to get click tracker array
     */
    public ArrayList<String> getClickTrackerArray() {
        return mClickTrackerArray;
    }

    /**
     * Used to get custom data
     */
    public String getCustomData() {
        return mCustomData;
    }

    /**
     * Used to get description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Used to get icon
     */
    public String getIcon() {
        return mIcon;
    }

    /**
     * Used to get image
     */
    public String getImage() {
        return mImage;
    }

    /**
     * Used to get imp tracker
     */
    public ArrayList<String> getImpTrackerArray() {
        return mImpTrackerArray;
    }

    /**
     * Used to get notification id
     */
    public int getNotificationId() {
        return mNotificationId;
    }

    /**
     * Used to get object
     */
    public String getObject() {
        return mObject;
    }

    /**
     * Used to get repeat on click value
     */
    public String getRepeatOnClick() {
        return mRepeatOnClick;
    }

    /**
     * Used to get scheduled value
     */
    public int getScheduled() {
        return mScheduled;
    }

    /**
     * Used to get silent value
     */
    public int getSilent() {
        return mSilent;
    }

    /**
     * Used to get tag
     */
    public String getTag() {
        return mTag;
    }

    /**
     * Used to get task id
     */
    public String getTaskId() {
        return mTaskId;
    }

    /**
     * Used to get title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Used to get url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Used to verify whether the notification is scheduled.
     *
     * @return True if it is scheduled, false otherwise
     */
    public boolean isScheduled() {
        // Only the value 1 means scheduled; any other value means not scheduled.
        return mScheduled == 1;
    }

    /**
     * Used to verify whether the notification is silent.
     *
     * @return True if it is silent, false otherwise
     */
    public boolean isSilent() {
        // Only the value 1 means silent; any other value means not silent.
        return mSilent == 1;
    }

    /**
     * Used to set actions
     *
     * @param actions Actions to be set.
     */
    public void setActions(String actions) {
        mActions = actions;
    }

    /**
     * Used to set click tracker array
     *
     * @param clickTrackerArray Trackerclick array to be set.
     */
    public void setClickTrackerArray(ArrayList<String> clickTrackerArray) {
        mClickTrackerArray = clickTrackerArray;
    }

    /**
     * Used to set custom data
     *
     * @param customData Custom data to be set.
     */
    public void setCustomData(String customData) {
        mCustomData = customData;
    }

    /**
     * Used to set description
     *
     * @param description Description to be set.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Used to set icon
     *
     * @param icon Icon to be set.
     */
    public void setIcon(String icon) {
        mIcon = icon;
    }

    /**
     * Used to set image
     *
     * @param image Image to be set.
     */
    public void setImage(String image) {
        mImage = image;
    }

    /**
     * Used to set imp tracker array
     *
     * @param impTrackerArray Impressiontracker array to be set.
     */
    public void setImpTrackerArray(ArrayList<String> impTrackerArray) {
        mImpTrackerArray = impTrackerArray;
    }

    /**
     * Used to set notification id
     *
     * @param notificationId NotificationID to be set.
     */
    public void setNotificationId(int notificationId) {
        mNotificationId = notificationId;
    }

    /**
     * Used to set object
     *
     * @param object Object to be set.
     */
    public void setObject(String object) {
        mObject = object;
    }

    /**
     * Used to set repeat on click
     *
     * @param repeatOnClick RepeatOnClick to be set.
     */
    public void setRepeatOnClick(String repeatOnClick) {
        mRepeatOnClick = repeatOnClick;
    }

    /**
     * Used to set scheduled
     *
     * @param scheduled Scheduled to be set.
     */
    public void setScheduled(int scheduled) {
        mScheduled = scheduled;
    }

    /**
     * Used to set silent
     *
     * @param silent Silent to be set.
     */
    public void setSilent(int silent) {
        mSilent = silent;
    }

    /**
     * Used to set tag
     *
     * @param tag Tag to be set.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    /**
     * Used to set task id
     *
     * @param taskId TaskID to be set.
     */
    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    /**
     * Used to set title
     *
     * @param title Title to be set.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Used to set url
     *
     * @param url Url to be set.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

}
