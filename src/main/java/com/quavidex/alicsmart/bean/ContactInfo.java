package com.quavidex.alicsmart.bean;

/**
 * One phone-book entry: a name and one of its numbers.
 */
public class ContactInfo {

    private String name;
    private String phone;

    /**
     * A contact with several numbers gives one ContactInfo per number.
     */
    public ContactInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
