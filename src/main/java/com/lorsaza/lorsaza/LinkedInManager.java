/*
 * Holds the shared state for one LinkedIn job application, which the package's tasks and WebView
 * client read and write directly: the OAuth service and request token, WebView, listener, activity
 * and target vacature. startAuthorization loads the authorization page, whose redirect leads to
 * the verifier exchange; startLogin instead reuses a token pair saved in SharedPreferences. Both
 * paths, when they succeed, end in fetchProfile, which converts the profile to JSON with
 * buildProfileJson and starts ApplyVacatureTask. setVacature must be called before either path
 * reaches fetchProfile.
 */
package com.lorsaza.lorsaza;

import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Address;
import com.google.code.linkedinapi.schema.Company;
import com.google.code.linkedinapi.schema.ContactInfo;
import com.google.code.linkedinapi.schema.Country;
import com.google.code.linkedinapi.schema.EndDate;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.Position;
import com.google.code.linkedinapi.schema.StartDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorsaza.lorsaza.activity.BaseActivity;
import com.lorsaza.lorsaza.api.LinkedInProfile;
import com.lorsaza.lorsaza.api.LocationDetails;
import com.lorsaza.lorsaza.api.WorkExperience;
import com.lorsaza.lorsaza.data.Vacature;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LinkedInManager {

    /**
     * Holds the access token and secret under prefs.linkedInToken and prefs.linkedInTokenSecret.
     */
    SharedPreferences preferences;

    /**
     * Set by LinkedInAuthUrlTask and read by LinkedInVerifyTask, so authorization must run before
     * verification.
     */
    LinkedInOAuthService oAuthService;
    LinkedInRequestToken requestToken;
    WebView webView;
    LinkedInListener listener;
    BaseActivity activity;
    long vacatureId;
    /**
     * Filled by fetchProfile and read by buildProfileJson.
     */
    private Person person;

    /**
     * Read by fetchProfile and ApplyVacatureTask without a null check, so setVacature must come
     * first.
     */
    Vacature vacature;
    
	public LinkedInManager(BaseActivity activity, WebView webView, LinkedInListener listener, SharedPreferences sharedPreferences) {
    	this.webView = webView;
        this.activity = activity;
        this.listener = listener;
        this.preferences = sharedPreferences;
        
        // Without a WebView no redirect is intercepted, so only the stored-token login can
        // complete.
        if (webView!=null) {
        	webView.setWebViewClient(new LinkedInWebViewClient(this));
        }
	}

    /**
     * Maps each LinkedIn position to a WorkExperience. Company fields stay null when no company is
     * given, and a date stays unset when its year is missing.
     */
    private ArrayList<WorkExperience> parsePositions(List<Position> positions) {

        ArrayList<WorkExperience> experiences = new ArrayList<>();
        for (Position pos : positions ) {
            WorkExperience exp = new WorkExperience();

            Company company = pos.getCompany();
            if (company != null) {
                exp.companyIndustry = company.getIndustry();
                exp.companyLinkedinId = company.getId();
                exp.companyName = company.getName();
            }

            exp.currentPosition = pos.isIsCurrent();
            exp.jobTitle = pos.getTitle();
            exp.description = pos.getSummary();

            StartDate start = pos.getStartDate();
            if (start != null) {
                Long day = start.getDay();
                // A missing day or month defaults to 1, so a start date with only the year 2010
                // becomes 1 January 2010.
                if (day == null) { day = 1L; }

                Long month = start.getMonth();
                if (month == null) { month = 1L; }

                Long year = start.getYear();

                if (year != null) {
                    // The calendar starts from the current time, so the time of day stays at the
                    // moment of parsing; only the date fields are replaced.
                    GregorianCalendar now = new GregorianCalendar();
                    now.set(GregorianCalendar.DAY_OF_MONTH, day.intValue());
                    // Calendar months count from 0, so LinkedIn month 3 becomes index 2, which is
                    // March.
                    now.set(GregorianCalendar.MONTH, month.intValue()-1);
                    now.set(GregorianCalendar.YEAR, year.intValue());
                    exp.startDate = now.getTime();
                }
            }

            EndDate end = pos.getEndDate();
            if (end != null) {

                Long day = end.getDay();
                if (day == null) { day = 1L; }

                Long month = end.getMonth();
                if (month == null) { month = 1L; }

                Long year = end.getYear();

                if (year != null) {
                    GregorianCalendar now = new GregorianCalendar();
                    now.set(GregorianCalendar.DAY_OF_MONTH, day.intValue());
                    now.set(GregorianCalendar.MONTH, month.intValue()-1);
                    now.set(GregorianCalendar.YEAR, year.intValue());
                    exp.endDate = now.getTime();
                }
            }

            experiences.add(exp);
        }
        return experiences;
    }

    /**
     * Makes a blocking network request on the caller's thread; both callers run it in
     * doInBackground and catch its exceptions.
     */
    void fetchProfile(LinkedInApiClient client) {
        Set<ProfileField> profileFields = new HashSet<ProfileField>();
        profileFields.add(ProfileField.ID);
        profileFields.add(ProfileField.FIRST_NAME);
        profileFields.add(ProfileField.LAST_NAME);
        profileFields.add(ProfileField.HEADLINE);
        profileFields.add(ProfileField.INDUSTRY);
        profileFields.add(ProfileField.LOCATION_NAME);
        profileFields.add(ProfileField.PICTURE_URL);
        profileFields.add(ProfileField.PHONE_NUMBERS);
        profileFields.add(ProfileField.MAIN_ADDRESS);
        profileFields.add(ProfileField.EDUCATIONS);
        profileFields.add(ProfileField.THREE_CURRENT_POSITIONS);
        profileFields.add(ProfileField.THREE_PAST_POSITIONS);
        profileFields.add(ProfileField.NUM_RECOMMENDERS);
        profileFields.add(ProfileField.PUBLIC_PROFILE_URL);

        // person must be set here, before buildProfileJson reads it.
        person = client.getProfileForCurrentUser(profileFields);
        Log.i("Login succesfull", "Logged in user: " + person.getFirstName());

        String profileJson = buildProfileJson();
        Log.i("Login succesfull", profileJson);
        // The apply URL comes first and the JSON second, matching ApplyVacatureTask's params.
        new ApplyVacatureTask(this).execute(vacature.getApplyLinkedInUrl(), profileJson);
    }

    private String buildProfileJson() {

        LinkedInProfile profile = new LinkedInProfile();
        profile.firstName = person.getFirstName();
        profile.headline = person.getHeadline();
        profile.summary = person.getIndustry();
        profile.lastName = person.getLastName();
        profile.linkedinProfileId = person.getId();
        profile.pictureUrl = person.getPictureUrl();
        profile.profileUrl = person.getPublicProfileUrl();

        LocationDetails details = new LocationDetails();
        // getLocation is dereferenced without a check, so the profile must include a location.
        Address address = person.getLocation().getAddress();
        if (address != null) {
            // Joins street and city, e.g. Kerkstraat 1, Gent.
            details.address = address.getStreet1() + ", " + address.getCity();
        }

        ContactInfo contactInfo = person.getLocation().getContactInfo();
        if (contactInfo != null) {
            details.contactInfo = contactInfo.getPhone1();
        }

        Country country = person.getLocation().getCountry();
        if (country != null) {
            details.city = country.getCode();
        }

        details.country = person.getLocation().getDescription();
        details.state = person.getLocation().getName();
        details.postalCode = person.getLocation().getPostalCode();

        profile.location = details;

        // A missing position group leaves its list unset rather than empty.
        if (person.getThreeCurrentPositions() != null) {
            profile.threeCurrentPositions = parsePositions(person.getThreeCurrentPositions().getPositionList());
        }

        if (person.getThreePastPositions() != null) {
            profile.threePastPositions = parsePositions(person.getThreePastPositions().getPositionList());
        }

        // Dates serialize as day-month-year, e.g. 01-03-2010; the time of day is dropped.
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("dd-MM-yyyy");
        Gson gson = builder.create();
        return gson.toJson(profile);

    }

    /**
     * Each key is removed in its own committed edit.
     */
    public void clearStoredToken()
    {
        preferences.edit().remove("prefs.linkedInToken").commit();
        preferences.edit().remove("prefs.linkedInTokenSecret").commit();
    }

    public void setVacatureId(long vacatureId) {
        this.vacatureId = vacatureId;
    }

    public void setVacature(Vacature vacature) {
        this.vacature = vacature;
    }

    public long getVacatureId() {
        return vacatureId;
    }

    public Vacature getVacature() {
        return vacature;
    }

    /**
     * Starts the browser-based flow; the task does not read the string argument.
     */
    public void startAuthorization()
    {
        new LinkedInAuthUrlTask(this).execute("");
    }

    /**
     * Reuses the saved token pair without showing the authorization page.
     */
    public void startLogin()
    {
        new StoredTokenLoginTask(this).execute("");
    }

    /**
     * True only if both token and secret are saved; one alone is not enough.
     */
    public boolean hasStoredToken()
    {
        String token = preferences.getString("prefs.linkedInToken", null);
        String tokenSecret = preferences.getString("prefs.linkedInTokenSecret", null);

        return (token != null && tokenSecret != null);
    }
}
