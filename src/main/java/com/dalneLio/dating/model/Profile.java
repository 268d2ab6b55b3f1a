/*
 * Holds one profile parsed from a JSONObject in the constructor. Every field is read with the opt
 * methods, so a missing key gives 0, false or an empty string instead of an exception, and level
 * defaults to 1. Apart from setBlocked, values only come out through the getters.
 */
package com.dalneLio.dating.model;

import org.json.JSONObject;

/**
 * One profile as the server's item lists carry it.
 */
public class Profile {

    private long id;
    private String fullname;
    private int age;
    private int sex;
    private int sexOrientation;
    private String bio;
    private String location;
    private String contry_code;
    private String bigPhotoUrl;
    private boolean blocked;
    private int level;
    private String coverUrl;
    private int worldView;
    private int importantInOthers;
    private int alcoholViews;

    public Profile(JSONObject json) {
        id = json.optLong("id");
        fullname = json.optString("fullname");
        age = json.optInt("age");
        sex = json.optInt("sex");
        sexOrientation = json.optInt("sex_orientation");
        bio = json.optString("bio");
        location = json.optString("location");
        // Read from the key country_code.
        contry_code = json.optString("country_code");
        bigPhotoUrl = json.optString("bigPhotoUrl");
        // The only value that can change after parsing, through setBlocked.
        blocked = json.optBoolean("blocked");
        // A profile without a level counts as level 1, not 0.
        level = json.optInt("level", 1);
        coverUrl = json.optString("coverUrl");
        worldView = json.optInt("worldView");
        importantInOthers = json.optInt("importantInOthers");
        alcoholViews = json.optInt("alcoholViews");
    }

    public long getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public int getSexOrientation() {
        return sexOrientation;
    }

    public String getBio() {
        return bio;
    }

    public String getLocation() {
        return location;
    }

    public String getContry_code() {
        return contry_code;
    }

    public String getBigPhotoUrl() {
        return bigPhotoUrl;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getLevel() {
        return level;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getWorldView() {
        return worldView;
    }

    public int getImportantInOthers() {
        return importantInOthers;
    }

    public int getAlcoholViews() {
        return alcoholViews;
    }
}
