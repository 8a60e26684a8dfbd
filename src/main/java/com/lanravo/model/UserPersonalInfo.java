/*
 * Mutable holder of the user's personal details, filled by Gson and by the setters. Each field has
 * a getter and a setter that store or return the value as given. No check is made on format,
 * length or null.
 */
package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * The user's legal name, address and birth date (yyyy-MM-dd), asked for cash play and
 * withdrawals. Null fields are left out of a PATCH.
 */
public class UserPersonalInfo {

    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String address;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String zipCode;
    @Expose
    private String country;
    /**
     * Kept as a string: nothing in this class parses or checks the date format.
     */
    @Expose
    private String birthDate;

    public String getFirstName() {
        return firstName;
    }

    /**
     * Every setter accepts null, which clears the field.
     */
    public void setFirstName(String aFirstName) {
        firstName = aFirstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String aLastName) {
        lastName = aLastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String aAddress) {
        address = aAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String aCity) {
        city = aCity;
    }

    public String getState() {
        return state;
    }

    public void setState(String aState) {
        state = aState;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String aZipCode) {
        zipCode = aZipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String aCountry) {
        country = aCountry;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String aBirthDate) {
        birthDate = aBirthDate;
    }
}
