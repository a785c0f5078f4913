package com.lorsaza.lorsaza.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The app configuration from the CMS, as read by Gson: the new-vacancy count and the sectors.
 */
public class ConfigDTO
{
    public AppDTO app;

    public static class AppDTO
    {
        /**
         * A boxed Long stays null when the JSON lacks the field.
         */
        @SerializedName("total_new")
        public Long totalNew;

        /**
         * The JSON name differs from the field name, hence the annotation.
         */
        @SerializedName("match_criteria")
        public ArrayList<MatchCriteriaDTO> matchCriteria;
    }
}
