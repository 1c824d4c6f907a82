/*
 * Holds the content of one creative: an image URL, a click URL, three lists of tracker URLs, and
 * display strings such as title, price or phone. Every string field and every list starts empty,
 * so getters return non-null values until a setter stores null. The banner reads the image URL to
 * choose between GIF and still-image loading, and reads the click URL on a tap. It passes a
 * TrackerType together with the whole response to getAdTrackers.
 */
package com.beltara.hoood.adex;

import java.util.ArrayList;

public class BeltaraAdexAdObject {
    private String mImage;
    private String mUrl;
    private ArrayList<String> mCpvTrackers;
    private ArrayList<String> mCpcTrackers;
    private ArrayList<String> mCpmTrackers;
    private String mTitle;
    private String mRating;
    private String mLikes;
    private String mDownloads;
    private String mPrice;
    private String mSalePrice;
    private String mPhone;
    private String mAddress;
    private String mDisplayUrl;
    private String mCallToAction;

    /**
     * The tracker kind handed to getAdTrackers. The banner passes CPV after showing its ad and CPC
     * on a tap; nothing in the banner uses CPM.
     */
    public enum TrackerType {
        CPV(0), CPC(1), CPM(2);
        private final int tracker;
        TrackerType(int tracker) {
            this.tracker = tracker;
        }
    }

    public BeltaraAdexAdObject() {
        super();
        mImage = "";
        mUrl = "";
        mCpvTrackers = new ArrayList<>(0);
        mCpcTrackers = new ArrayList<>(0);
        mCpmTrackers = new ArrayList<>(0);
        mTitle = "";
        mRating = "";
        mLikes = "";
        mDownloads = "";
        mPrice = "";
        mSalePrice = "";
        mPhone = "";
        mAddress = "";
        mDisplayUrl = "";
        mCallToAction = "";
    }

    /**
     * Builds the click URL with String.replace, which replaces every literal ${l2} in the base
     * with the slug. For example, base "go/${l2}/x" with slug "abc" gives "go/abc/x". A base
     * without the placeholder is stored unchanged. A null base or a null slug throws
     * NullPointerException.
     */
    public void setUrl(String aBaseUrl, String aSlugValue) {
        mUrl = aBaseUrl.replace("${l2}", aSlugValue);
    }

    /**
     * Includes only the image, the URL and the three tracker lists; the display strings are left
     * out.
     */
    @Override
    public String toString() {
        return "BeltaraAdexAdObject{" +
                ", mImage='" + mImage + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mCpvTrackers=" + mCpvTrackers +
                ", mCpcTrackers=" + mCpcTrackers +
                ", mCpmTrackers=" + mCpmTrackers +
                '}';
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public ArrayList<String> getCpcTrackers() {
        return mCpcTrackers;
    }

    public ArrayList<String> getCpmTrackers() {
        return mCpmTrackers;
    }

    public ArrayList<String> getCpvTrackers() {
        return mCpvTrackers;
    }

    public String getDisplayUrl() {
        return mDisplayUrl;
    }

    public String getDownloads() {
        return mDownloads;
    }

    public String getImage() {
        return mImage;
    }

    public String getLikes() {
        return mLikes;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getRating() {
        return mRating;
    }

    public String getSalePrice() {
        return mSalePrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setAddress(String aAddress) {
        mAddress = aAddress;
    }

    public void setCallToAction(String aCallToAction) {
        mCallToAction = aCallToAction;
    }

    public void setCpcTrackers(ArrayList<String> aCpcTrackers) {
        mCpcTrackers = aCpcTrackers;
    }

    public void setCpmTrackers(ArrayList<String> aCpmTrackers) {
        mCpmTrackers = aCpmTrackers;
    }

    public void setCpvTrackers(ArrayList<String> aCpvTrackers) {
        mCpvTrackers = aCpvTrackers;
    }

    public void setDisplayUrl(String aDisplayUrl) {
        mDisplayUrl = aDisplayUrl;
    }

    public void setDownloads(String aDownloads) {
        mDownloads = aDownloads;
    }

    public void setImage(String aImage) {
        mImage = aImage;
    }

    public void setLikes(String aLikes) {
        mLikes = aLikes;
    }

    public void setPhone(String aPhone) {
        mPhone = aPhone;
    }

    public void setPrice(String aPrice) {
        mPrice = aPrice;
    }

    public void setRating(String aRating) {
        mRating = aRating;
    }

    public void setSalePrice(String aSalePrice) {
        mSalePrice = aSalePrice;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }
}
