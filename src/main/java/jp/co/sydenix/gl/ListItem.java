/*
 * Holds the display and selection state for one row shown by ImageArrayAdapter: text fields, two
 * int visibility values, a checkbox flag, an optional bitmap, an image id and a shipping id. It is
 * a plain mutable holder with no validation. The adapter reads it on every bind and writes back
 * only the check state.
 */
package jp.co.sydenix.gl;

import android.graphics.Bitmap;

public class ListItem {

    //Checkbox表示有無
    private int checkbox_display_status;
    /**
     * Starts unchecked; the adapter's checkbox listener changes it after the row is displayed.
     */
    private boolean check_status = false;
    private int imageId;
    /**
     * Passed straight to View.setVisibility for the row button, as checkbox_display_status is for
     * the checkbox.
     */
    private int button_status;
    private String text;
    private String prize_text;
    private String carrier_text;
    private String status_text;
    private String slip_number_text;
    private Bitmap bitmap = null;
    private int shipping_id;

    /**
     * Despite the "is" prefix, this returns the int visibility value and not a boolean.
     */
    public int isCheckboxDisplayStatus() {
        return checkbox_display_status;
    }
    public void setCheckboxDisplayStatus(int checkbox_display_status) {
        this.checkbox_display_status = checkbox_display_status;
    }
    public int getShippingId() {
        return shipping_id;
    }
    public void setShippingId(int shipping_id) {
        this.shipping_id = shipping_id;
    }
    public boolean isCheckStatus() {
        return check_status;
    }
    public void setCheckStatus(boolean check_status) {
        this.check_status = check_status;
    }
    public int getImageId() {
        return imageId;
    }
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
    public void setImage(Bitmap image) {
        bitmap = image;
    }
    public Bitmap getImage() {
        return bitmap;
    }
    public String getTextPrize() {
        return prize_text;
    }
    public void setTextPrize(String text) {
        this.prize_text = text;
    }
    public String getTextCarrier() {
        return carrier_text;
    }
    public void setTextCarrier(String text) {
        this.carrier_text = text;
    }
    public String getTextSlipNumber() {
        return slip_number_text;
    }
    public void setTextSlipNumber(String text) {
        this.slip_number_text = text;
    }
    public String getTextStatus() {
        return status_text;
    }
    public void setTextStatus(String text) {
        this.status_text = text;
    }
    public void setButtonStatus(int status){this.button_status = status;}
    public int getButtonStatus(){return button_status;}
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }}
