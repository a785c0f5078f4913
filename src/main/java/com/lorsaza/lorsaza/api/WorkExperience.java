/*
 * Gson data holder for one entry in a work history. SerializedName maps each snake_case JSON key
 * to a field, while description keeps its own name and the Dates follow Gson's date parsing.
 */
package com.lorsaza.lorsaza.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WorkExperience {
	@SerializedName(value="company_linkedin_id")
	public String companyLinkedinId;
	@SerializedName(value="company_name")
	public String companyName;
	@SerializedName(value="company_industry")
	public String companyIndustry;
	public String description;
	@SerializedName(value="is_current_position")
	public boolean currentPosition;
	@SerializedName(value="start_date")
	public Date startDate;
	@SerializedName(value="end_date")
	public Date endDate;
	@SerializedName(value="job_title")
	public String jobTitle;
}
