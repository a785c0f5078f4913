/*
 * Gson data holder for an address; the postal_code and contact_info keys map to camelCase fields,
 * and the rest match by name.
 */
package com.lorsaza.lorsaza.api;

import com.google.gson.annotations.SerializedName;

public class LocationDetails
{
    public String address;
    public String city;
    public String state;
    @SerializedName("postal_code")
    public String postalCode;
    public String country;
    @SerializedName("contact_info")
    public String contactInfo;
}
