/*
 * Copies a server JSON array of vacancies into the local database, then deletes every stored
 * vacancy whose id was not in that array. Each vacancy's company, location and contact rows (and
 * the contact's photo, through parseImage) are written before the vacancy itself. Its match
 * criteria and link rows are written after it. For vacancies that already exist, per-user flags
 * such as saved, applied and isNew are carried over from the stored row. Match criteria keep their
 * stored app-filter flag. A JSON or date error skips only that one vacancy. The run ends by
 * storing the current time as the last fetch date.
 */
package com.lorsaza.lorsaza.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.activity.LorsazaActivity;
import com.lorsaza.lorsaza.data.Company;
import com.lorsaza.lorsaza.data.Contact;
import com.lorsaza.lorsaza.data.Image;
import com.lorsaza.lorsaza.data.ImageDao;
import com.lorsaza.lorsaza.data.Location;
import com.lorsaza.lorsaza.data.MatchCriteria;
import com.lorsaza.lorsaza.data.MatchCriteriaDao;
import com.lorsaza.lorsaza.data.VacaToMatchEntity;
import com.lorsaza.lorsaza.data.VacaToMatchEntityDao;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.data.VacatureDao;
import com.lorsaza.lorsaza.PrefsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressed because the date formats below use the device's default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
public class VacatureSync {

    /**
     * Builds an Image from JSON and writes it to the database: it is updated if a row with that id
     * exists and inserted otherwise. Returns null if any required key is missing or mistyped, so
     * callers must handle null.
     */
    private static Image parseImage(JSONObject jImage, Context context) {
        try {
            ImageDao imageDao = VacatureDatabase.getDaoSession(context).getImageDao();
            long imageId = jImage.getInt("id");
            String imageUrl = jImage.getString("image");
            // A missing or null size is stored as -1, not 0, so "unknown" can be told apart from a
            // real size.
            int imageHeight = jImage.isNull("image_height") ? -1 : jImage.getInt("image_height");
            int imageWidth = jImage.isNull("image_width") ? -1 : jImage.getInt("image_width");
            String thumbnailUrl = null;
            int thumbnailHeight = -1;
            int thumbnailWidth = -1;
            // Thumbnail size keys are read only when a thumbnail URL exists. Without one, the URL
            // stays null and both sizes stay -1.
            if (!jImage.isNull("thumbnail")) {
                thumbnailUrl = jImage.getString("thumbnail");
                thumbnailWidth = jImage.isNull("thumbnail_width") ? -1 : jImage.getInt("thumbnail_width");
                thumbnailHeight = jImage.isNull("thumbnail_height") ? -1 : jImage.getInt("thumbnail_height");
            }

            Image image = new Image(imageId, imageUrl, thumbnailUrl, imageHeight, imageWidth,
                    thumbnailHeight, thumbnailWidth);
            // Checks for an existing row first so that a known id goes through update rather than
            // insert.
            boolean imageExists = imageDao.load(image.getId()) != null;
            if (imageExists) {
                imageDao.update(image);
            } else {
                imageDao.insertOrReplace(image);
            }

            return image;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * Replaces the stored vacancy set with the contents of jVacatures. Each element is handled in
     * its own try, so one bad entry does not stop the rest. An empty array leaves no vacancies
     * stored after the delete pass. Company, location, contact and criteria rows are not removed
     * by this method.
     */
    public static void syncVacatures(JSONArray jVacatures, String action, Context context) {
        VacatureDao vacatureDao = VacatureDatabase.getDaoSession(context).getVacatureDao();

        // Collects every id read from the batch. The delete pass at the end keeps only stored
        // vacancies whose id appears here.
        List<Long> vacatureIds = new LinkedList<>();

        for (int j = 0; j < jVacatures.length(); j++) {
            try {
                JSONObject jVaca = jVacatures.getJSONObject(j);
                long vacatureId = jVaca.getLong("id");
                // The id is recorded before any other field is read. If a later key is missing or
                // a date fails to parse, the vacancy is skipped, but a stored row with that id
                // still survives the delete pass.
                vacatureIds.add(vacatureId);
                String identifier = jVaca.getString("identifier");
                String applyUrl = jVaca.getString("apply_url");
                String applyLinkedinUrl = jVaca.getString("apply_linkedin_url");
                String applyManualUrl = jVaca.getString("apply_manual_url");
                String category = null;
                // Optional text fields become null when the key is absent or JSON null. Required
                // ones, such as the apply URLs and title, use getString directly and throw if they
                // are missing.
                if (!jVaca.isNull("category") )
                    category = jVaca.getString("category");
                String criteria = null;
                if (!jVaca.isNull("criteria"))
                    criteria = jVaca.getString("criteria");
                String description = null;
                if (!jVaca.isNull("description"))
                    description = jVaca.getString("description");
                String salaryBenefits = null;
                if (!jVaca.isNull("salary_benefits"))
                    salaryBenefits = jVaca.getString("salary_benefits");
                String shortDescription = null;
                if (!jVaca.isNull("short_description"))
                    shortDescription = jVaca.getString("short_description");
                String title = jVaca.getString("title");
                String vacaUrl = jVaca.getString("url");
                String publishStartDate = jVaca.getString("publish_start_date");
                String publishEndDate = jVaca.getString("publish_end_date");
                String startDate = jVaca.getString("start_date");

                // Sharing falls back to the title and the vacancy URL when the server sends no
                // dedicated share text or URL.
                String shareText = jVaca.isNull("share_text") ? title : jVaca.getString("share_text");
                String shareUrl = jVaca.isNull("share_url") ? vacaUrl : jVaca.getString("share_url");

                // The pattern has no zone part, so for example "2016-03-01T09:30:00" is read in
                // the device's default time zone. Any text after the seconds is ignored by parse.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date publishStartDateDate = format.parse(publishStartDate);
                Date publishEndDateDate = format.parse(publishEndDate);
                Date startDateDate = format.parse(startDate);

                // Built with placeholder flags. The flags and relations that matter are set below,
                // from the nested objects and from any stored copy of this vacancy.
                Vacature vaca = new Vacature(vacatureId, identifier,
                        applyLinkedinUrl,
                        applyManualUrl,
                        applyUrl,
                        category,
                        criteria,
                        description,
                        salaryBenefits,
                        shortDescription,
                        title,
                        vacaUrl,
                        publishStartDateDate,
                        publishEndDateDate,
                        startDateDate,
                        shareText,
                        shareUrl,
                        false,
                        true,
                        false,
                        false, null,
                        null,
                        null);

                // Company
                if (!jVaca.isNull("company")) {
                    // The company row is written immediately, with insertOrReplace, so the
                    // vacancy's foreign key points to a stored row by the time the vacancy is
                    // saved.
                    JSONObject jCompany = jVaca.getJSONObject("company");
                    long companyId = jCompany.getLong("id");
                    String companyIdentifier = null;
                    if (!jCompany.isNull("identifier"))
                        companyIdentifier = jCompany.getString("identifier");
                    String companyName = null;
                    if (!jCompany.isNull("name"))
                        companyName = jCompany.getString("name");
                    String companyProfile = null;
                    if (!jCompany.isNull("profile"))
                        companyProfile = jCompany.getString("profile");
                    String companyCulture = null;
                    if (!jCompany.isNull("culture"))
                        companyCulture = jCompany.getString("culture");

                    Company company = new Company(companyId, companyId,
                            companyIdentifier, companyName, companyProfile, companyCulture);
                    // insertOrReplace overwrites any earlier copy, so the latest server data wins
                    // even when several vacancies share a company.
                    VacatureDatabase.getDaoSession(context).getCompanyDao().insertOrReplace(company);
                    vaca.setCompanyId(companyId);
                    vaca.setCompany(company);
                }

                // Location
                if (!jVaca.isNull("location")) {
                    JSONObject jLocation = jVaca.getJSONObject("location");
                    long locationId = jLocation.getLong("id");
                    String locationIdentifier = null;
                    if (!jLocation.isNull("identifier"))
                        locationIdentifier = jLocation.getString("identifier");
                    String address = null;
                    if (!jLocation.isNull("address"))
                        address = jLocation.getString("address");
                    String city = null;
                    if (!jLocation.isNull("city"))
                        city = jLocation.getString("city");
                    String country = null;
                    if (!jLocation.isNull("country"))
                        country = jLocation.getString("country");
                    String state = null;
                    if (!jLocation.isNull("state"))
                        state = jLocation.getString("state");
                    String zipCode = null;
                    if (!jLocation.isNull("zip_code"))
                        zipCode = jLocation.getString("zip_code");
                    String geolatitude = null;
                    if (!jLocation.isNull("geo_latitude"))
                        geolatitude = jLocation.getString("geo_latitude");
                    String geolongitude = null;
                    if (!jLocation.isNull("geo_longitude"))
                        geolongitude = jLocation.getString("geo_longitude");

                    Location location = new Location(locationId, locationIdentifier, address, city,
                            country, state, zipCode, geolatitude, geolongitude);
                    // Same pattern as the company: upsert the location, then set both the id and
                    // the cached object on the vacancy.
                    VacatureDatabase.getDaoSession(context).getLocationDao().insertOrReplace(location);
                    vaca.setLocationId(locationId);
                    vaca.setLocation(location);
                }

                // Contact
                if (!jVaca.isNull("contact")) {
                    JSONObject jContact = jVaca.getJSONObject("contact");
                    long contactId = jContact.getLong("id");
                    String contactIdentifier = null;
                    if (!jContact.isNull("identifier"))
                        contactIdentifier = jContact.getString("identifier");
                    String name = null;
                    if (!jContact.isNull("name"))
                        name = jContact.getString("name");
                    String phone = null;
                    // Spaces are stripped from the phone number, so "+31 6 1234" is stored as
                    // "+3161234".
                    if (!jContact.isNull("phone"))
                        phone = jContact.getString("phone").replace(" ", "");
                    String email = null;
                    if (!jContact.isNull("email"))
                        email = jContact.getString("email");
                    String twitter = null;
                    if (!jContact.isNull("twitter"))
                        twitter = jContact.getString("twitter");
                    String facebook = null;
                    if (!jContact.isNull("facebook"))
                        facebook = jContact.getString("facebook");
                    String linkedin = null;
                    if (!jContact.isNull("linkedin"))
                        linkedin = jContact.getString("linkedin");
                    String function = null;
                    if (!jContact.isNull("function"))
                        function = jContact.getString("function");
                    // -1 means no photo. It stays -1 when the key is absent and also when
                    // parseImage returns null for a malformed image.
                    long photo = -1;
                    if (!jContact.isNull("photo")) {
                        Image image = parseImage(jContact.getJSONObject("photo"), context);
                        if (image != null)
                            photo = image.getId();
                    }

                    Contact contact = new Contact(contactId, contactIdentifier, name, function, phone,
                            email, twitter, facebook, linkedin, photo);
                    // Contact rows are upserted just like company and location rows. The photo is
                    // referenced by id only.
                    VacatureDatabase.getDaoSession(context).getContactDao().insertOrReplace(contact);
                    vaca.setContactId(contactId);
                    vaca.setContact(contact);
                }

                // Looks up the stored row so that flags the user set locally are not lost when
                // server data is re-synced.
                Vacature vacatureCheck = vacatureDao.load(vacatureId);
                boolean vacatureExists = vacatureCheck != null;
                if (vacatureExists) {
                    // For a known vacancy, saved, applied and isNew come from the stored row. Only
                    // the server fields change, and inResult is set back to true.
                    vaca.setSaved(vacatureCheck.getSaved());
                    vaca.setAppliedForJob(vacatureCheck.getAppliedForJob());
                    vaca.setIsNew(vacatureCheck.getIsNew());
                    vaca.setInResult(true);
                    vacatureDao.update(vaca);
                } else {
                    // A vacancy seen for the first time counts as new only if its publish start is
                    // strictly later than the last fetch time. For example, a start of 10:00
                    // against a last fetch of 09:00 sets isNew. Otherwise the flag keeps the value
                    // from the constructor.
                    if (vaca.getPublishStartDate().getTime() > LorsazaActivity.getLastFetchDate().getTime())
                        vaca.setIsNew(true);
                    vaca.setInResult(true);
                    vaca.setSaved(false);
                    vacatureDao.insertOrReplace(vaca);
                }

                // Match Criteria
                if (!jVaca.isNull("match_criteria")) {
                    // Criteria are processed after the vacancy is saved, so the link rows refer to
                    // a vacancy id that already exists.
                    JSONArray jMatchCriterias = jVaca.getJSONArray("match_criteria");
                    for (int i = 0; i < jMatchCriterias.length(); i++) {
                        JSONObject jCriteria = jMatchCriterias.getJSONObject(i);
                        long criteriaId = jCriteria.getLong("id");
                        String criteriaIdentifier = null;
                        if (!jCriteria.isNull("identifier"))
                            criteriaIdentifier = jCriteria.getString("identifier");
                        String criteriaName = null;
                        if (!jCriteria.isNull("name"))
                            criteriaName = jCriteria.getString("name");
                        String criteriaValue = null;
                        if (!jCriteria.isNull("value"))
                            criteriaValue = jCriteria.getString("value");
                        String criteriaType = null;
                        if (!jCriteria.isNull("type"))
                            criteriaType = jCriteria.getString("type");

                        MatchCriteria matchCriteria = new MatchCriteria(criteriaId, criteriaIdentifier,
                                criteriaName, criteriaValue, criteriaType, false);

                        MatchCriteriaDao matchCriteriaDao = VacatureDatabase.
                                getDaoSession(context).getMatchCriteriaDao();
                        // Keeps the local app-filter flag of a known criterion. The server copy
                        // always arrives with false.
                        MatchCriteria matchCriteriaCheck = matchCriteriaDao.load(criteriaId);
                        if (matchCriteriaCheck != null)
                            matchCriteria.setAppFilter(matchCriteriaCheck.getAppFilter());
                        matchCriteriaDao.insertOrReplace(matchCriteria);

                        VacaToMatchEntityDao vacaToMatchEntityDao = VacatureDatabase.getDaoSession(context).getVacaToMatchEntityDao();
                        boolean create = true;
                        // Scans the links already stored for this vacancy. A link is created only
                        // if none points to this criterion, so repeated syncs do not add duplicate
                        // links.
                        for (VacaToMatchEntity vacaToMatchEntity : vacaToMatchEntityDao._queryVacature_MatchCriteria(vacatureId))
                            if (vacaToMatchEntity.getMatchCriteriaId() != null && vacaToMatchEntity.getMatchCriteriaId().longValue() == matchCriteria.getId().longValue())
                                create = false;
                        if (create) {
                            VacaToMatchEntity vacaToMatchEntity = new VacaToMatchEntity(null, criteriaId, vacatureId);
                            vacaToMatchEntityDao.insert(vacaToMatchEntity);
                            // Also adds the new link to the entity's in-memory list, so the list
                            // matches the database without being reloaded.
                            vaca.getMatchCriteria().add(vacaToMatchEntity);
                        }
                    }
                }

            } catch (org.json.JSONException e) {
                // JSON and date errors are only printed. Rows written for this vacancy before the
                // error stay in the database.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Remove stored vacatures that are no longer part of the result
        List<Vacature> vacatures = VacatureDatabase.getDaoSession(context).getVacatureDao().loadAll();
        // Linear search of the id list for each stored vacancy, so the cost is stored vacancies
        // times batch size.
        for (Vacature vaca : vacatures) {
            boolean delete = true;
            for (Long i : vacatureIds) {
                if (i != null && i.equals(vaca.getId())) {
                    delete = false;
                    break;
                }
            }
            // Deletes through the entity itself. Related company, location, contact and link rows
            // are left untouched here.
            if (delete)
                vaca.delete();
        }

        // Runs even if every entry failed to parse, so the next sync compares publish dates
        // against the time of this run.
        PrefsUtil.saveLastTodayFetch(context, new Date());
    }
}
