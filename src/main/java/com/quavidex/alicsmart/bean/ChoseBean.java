package com.quavidex.alicsmart.bean;

/**
 * One row of a voice choose list: a contact (name, phone) or a place (name, address, distance
 * in metres, position).
 */
public class ChoseBean {

    private String result;
    private String phone;
    private String description;
    private int distance;
    private double latitude;
    private double longitude;

    /**
     * Contact row: description stays null, and distance and position stay 0.
     */
    public ChoseBean(String result, String phone) {
        this.result = result;
        this.phone = phone;
    }

    /**
     * Place row: phone stays null, so toString ends in ":null".
     */
    public ChoseBean(String result, String description, int distance, double latitude, double longitude) {
        this.result = result;
        this.description = description;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getResult() {
        return result;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public int getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // ChosePhoneActivity looks for a number already listed in the list's text.
    @Override
    public String toString() {
        return result + ":" + phone;
    }
}
