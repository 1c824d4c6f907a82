/*
 * One ad entry of a response: its width, height, a layout string and the object holding the
 * creative's content. The banner passes the width and height to the image or GIF loader, and reads
 * the image URL and click URL from the object.
 */
package com.beltara.hoood.adex;

public class BeltaraAdexAd {
    private BeltaraAdexAdObject mBeltaraAdObject;
    private int mWidth;
    private int mHeight;
    private String mLayout;

    /**
     * The creative object stays null here. The banner checks for that and reports a load error.
     */
    public BeltaraAdexAd() {
        super();
        mWidth = 0;
        mHeight = 0;
        mLayout = "";
    }

    @Override
    public String toString() {
        return "BeltaraAdexAd{" +
                "mBeltaraAdObject=" + mBeltaraAdObject +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mLayout='" + mLayout + '\'' +
                '}';
    }

    public int getHeight() {
        return mHeight;
    }

    public String getLayout() {
        return mLayout;
    }

    public BeltaraAdexAdObject getBeltaraAdObject() {
        return mBeltaraAdObject;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int aHeight) {
        mHeight = aHeight;
    }

    public void setLayout(String aLayout) {
        mLayout = aLayout;
    }

    public void setBeltaraAdObject(BeltaraAdexAdObject aBeltaraAdObject) {
        mBeltaraAdObject = aBeltaraAdObject;
    }

    public void setWidth(int aWidth) {
        mWidth = aWidth;
    }
}
