/*
 * Holds the user profile fields, each read and written through a plain getter and setter pair,
 * with toString listing them all. Every field is a reference or boxed type, so a value the profile
 * lacks stays null rather than becoming 0 or 0.0.
 */
package com.mimero.healthrecord.model;

/**
 * The signed-in user's profile as the server sends it; not stored locally. pictureID is the file
 * id of the avatar.
 */
public class UserInfo {
    private String pictureID;
    private String name;
    /**
     * Boxed Long, so an unset birthday is null; no conversion is applied to it here.
     */
    private Long birthday;
    private String gender;
    /**
     * height and weight are Float rather than float, so they can be null and print as null in
     * toString.
     */
    private Float height;
    private Float weight;
    private String bloodType;
    private String address;
    private String email;

    /**
     * Concatenates every field without quotes, so a null field and the text "null" print the same
     * way.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "pictureID=" + pictureID +
                ", name=" + name +
                ", birthday=" + birthday +
                ", gender=" + gender +
                ", height=" + height +
                ", weight=" + weight +
                ", bloodType=" + bloodType +
                ", address=" + address +
                ", email=" + email +
                '}';
    }

    /**
     * Returned exactly as set; null when nothing was set.
     */
    public String getPictureID() {
        return pictureID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
