package com.beltara.hoood.push.dialogs;

/**
 * What the custom permission prompt's buttons do; the SDK overrides what it needs and calls the
 * base, which does nothing.
 */
public class BeltaraDialogClickListener {

    /**
     * Empty, so an override that calls super gets no extra effect.
     */
    public void onPositiveButtonClick() {
    }

    public void onNegativeButtonClick() {
    }
}
