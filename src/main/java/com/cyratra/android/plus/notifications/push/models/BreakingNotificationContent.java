/*
 * Holds an immutable, Parcelable copy of one push notification so it can travel in Intents and
 * Bundles. The SDK constructor copies the notification's fields and parses its custom-data string
 * once for the brand and the sponsored flag. The Parcel constructor and writeToParcel carry the
 * same nine fields in the same order, and CREATOR rebuilds instances from a Parcel.
 */
package com.cyratra.android.plus.notifications.push.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltara.hoood.push.notifications.BeltaraNotificationObject;
import com.beltara.hoood.push.notifications.BeltaraNotificationRenderer;

import org.json.JSONObject;

/**
 * A breaking-news notification, as the push SDK delivered it: its id, title, description, image
 * and article url, and from its custom data the brand and whether it is sponsored.
 */
public class BreakingNotificationContent implements Parcelable {
    private final int id;
    private final String title;
    private final String description;
    private final String image;
    private final String url;
    private final String brand;
    private final String customData;
    private final String messageId;
    private final boolean sponsored;

    public BreakingNotificationContent(BeltaraNotificationObject notification) {
        // Parsed first so that brand and sponsored both read from one object; when the text
        // doesn't parse, they come out as "" and false, as optString and optBoolean give for
        // missing keys.
        JSONObject custom = json(notification.getCustomData());
        id = BeltaraNotificationRenderer.notificationId(notification);
        title = notification.getTitle();
        description = notification.getDescription();
        image = notification.getImage();
        url = notification.getUrl();
        brand = custom.optString("brand");
        // The raw string is kept as well as the two values taken from it, so readers can get at
        // keys this class doesn't pick out.
        customData = notification.getCustomData();
        messageId = notification.getTaskId();
        sponsored = custom.optBoolean("sponsored");
    }

    /**
     * Any exception, whether malformed or non-object JSON, gives an empty object, so the
     * constructor never fails on custom data.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, six strings, messageId, then the
     * flag; a mismatch would shift every later field.
     */
    protected BreakingNotificationContent(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        image = in.readString();
        url = in.readString();
        brand = in.readString();
        customData = in.readString();
        messageId = in.readString();
        // Booleans travel as a byte, where any nonzero value reads as true.
        sponsored = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(brand);
        dest.writeString(customData);
        dest.writeString(messageId);
        dest.writeByte((byte) (sponsored ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when unmarshalling, so it must stay public,
     * static and so named.
     */
    public static final Creator<BreakingNotificationContent> CREATOR = new Creator<BreakingNotificationContent>() {
        @Override
        public BreakingNotificationContent createFromParcel(Parcel in) {
            return new BreakingNotificationContent(in);
        }

        @Override
        public BreakingNotificationContent[] newArray(int size) {
            return new BreakingNotificationContent[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getBrand() {
        return brand;
    }

    public String getCustomData() {
        return customData;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isSponsored() {
        return sponsored;
    }
}
