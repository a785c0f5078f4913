/*
 * Gson data holder for a LinkedIn profile: SerializedName maps snake_case JSON keys onto camelCase
 * fields, and unannotated fields match keys of the same name. Location and both position lists are
 * nested objects that Gson fills recursively.
 */
package com.lorsaza.lorsaza.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LinkedInProfile
{
    @SerializedName("linkedin_profile_id")
    public String linkedinProfileId;

    public String headline;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    public String summary;

    @SerializedName("picture_url")
    public String pictureUrl;

    @SerializedName("profile_url")
    public String profileUrl;

    public LocationDetails location;

    @SerializedName("three_past_positions")
    public ArrayList<WorkExperience> threePastPositions;

    @SerializedName("three_current_positions")
    public ArrayList<WorkExperience> threeCurrentPositions;
}
