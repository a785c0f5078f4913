/*
 * Detail screen for one vacancy, loaded by the id in the intent extras. It builds a title, a
 * subtitle made of city, relative start date and an optional "new" badge, and one text section for
 * each text field that is not null. The save and remove buttons toggle the saved flag in the
 * database and swap which of the two is visible. When the screen was opened from favorites,
 * removing finishes it with a result carrying the id and EXTRA_FAVO_REMOVED. Apply starts
 * SollicitatieActivity for a result; if that reports EXTRA_JOB_APPLIED, the button is relabelled
 * and the vacancy reloaded.
 */
package com.lorsaza.lorsaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.data.Vacature;

public class VacatureDetailsActivity extends BaseActivity implements View.OnClickListener
{
    private Vacature vacature;
    private Button applyButton;
    private ImageButton saveButton;
    private ImageButton removeButton;

    public static final String EXTRA_LAUNCHED_FROM_FAVORITES = "VacatureDetailsActivity.EXTRA_LAUNCHED_FROM_FAVORITES";
    public static final String EXTRA_FAVO_REMOVED = "VacatureDetailsActivity.EXTRA_FAVO_REMOVED";

    /**
     * Read once in onCreate, default false. It decides whether removing a favorite closes the
     * screen.
     */
    private boolean launchedFromFavorites;

    /**
     * The section is inflated without a parent and then added to contentHolder. A null title hides
     * the title view. Each newline becomes <br/> before Html.fromHtml, because HTML would
     * otherwise fold it into a space, so "a\nb" shows on two lines. text must not be null; every
     * caller checks this.
     */
    public void addSection(String title, String text, LinearLayout contentHolder)
    {
        View vacature_content_item = getLayoutInflater().inflate(R.layout.layout_item_vacature_beschrijving, null);

        if (title == null)
        {
            (vacature_content_item.findViewById(R.id.title)).setVisibility(LinearLayout.GONE);
        } else
        {
            ((TextView) vacature_content_item.findViewById(R.id.title)).setText(title);
        }

        TextView content = (TextView) vacature_content_item.findViewById(R.id.content);
        content.setText(Html.fromHtml(text.replace("\n", "<br/>")));

        contentHolder.addView(vacature_content_item);
    }

    /**
     * The new saved state is written to the database before the buttons and analytics are updated.
     */
    public void updateSaved(boolean saved)
    {
        vacature.setSaved(saved);

        // The whole entity is written back, so any other field changed on this object is saved
        // too.
        VacatureDatabase.getDaoSession(VacatureDetailsActivity.this).getVacatureDao().update(vacature);

        if (vacature.getSaved())
        {
            saveButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);

            Analytics.trackEvent(VacatureDetailsActivity.this, "Engagement", "Vacature opgeslagen", String.format("%1$s,%2$s", vacature.getTitle(), vacature.getId()), 0L);
        } else
        {
            saveButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);

            Analytics.trackEvent(VacatureDetailsActivity.this, "Engagement", "Vacature verwijderd", String.format("%1$s,%2$s", vacature.getTitle(), vacature.getId()), 0L);
        }

        // Only removal on a screen opened from favorites closes it. The result carries the vacancy
        // id and the removed flag; saving never finishes the screen.
        if (!saved && launchedFromFavorites)
        {
            Intent finishedIntent = new Intent(VacatureDetailsActivity.this, VacatureDetailsActivity.class);
            finishedIntent.putExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", vacature.getId());
            finishedIntent.putExtra(EXTRA_FAVO_REMOVED, true);
            setResult(Activity.RESULT_OK, finishedIntent);

            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // APPLY_WITH_LINKEDN is the code onClick uses to start SollicitatieActivity, which puts
        // EXTRA_JOB_APPLIED in its result. resultCode is not checked.
        if (requestCode == SollicitatieActivity.APPLY_WITH_LINKEDN)
        {
            // Returning from the application screen.
            if (data != null)
            {
                if (data.getBooleanExtra(SollicitatieActivity.EXTRA_JOB_APPLIED, false))
                {
                    // Only the label changes here, while onCreate also sets the background for an
                    // applied vacancy. The vacancy is then reloaded from the database by its id,
                    // replacing the field.
                    applyButton.setText(R.string.vacancy_applied);
                    vacature = VacatureDatabase.getDaoSession(VacatureDetailsActivity.this).getVacatureDao().load(vacature.getId());
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            /**
             * Op opslaan klikken
             */
            case R.id.btnFavorite:
                //Slaat vacaturen op in telefoon
                updateSaved(true);
                break;

            //Klikken op het iconitje wordt verwijdert uit je opgeslagen vacature op het telefoon
            case R.id.btnFavoriteSelected:
                updateSaved(false);
                break;
            case R.id.btnContactpersoon:
                Intent viewContact = new Intent(this, ContactDetailsActivity.class);
                // The contact screen receives both the contact id and the vacancy id.
                viewContact.putExtra("ContactDetailsAcitivty.EXTRA_CONTACT_ID", vacature.getContactId());
                viewContact.putExtra("ContactDetailsAcitivty.EXTRA_VACATURE_ID", vacature.getId());
                startActivity(viewContact);
                break;
            case R.id.btnShare:
                // The shared text is the share text, a blank line, then the share URL.
                String shareText = vacature.getShareText() + "\n\n" + vacature.getShareUrl();

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(Intent.createChooser(share, getString(R.string.share_vacature)));

                Analytics.trackEvent(VacatureDetailsActivity.this, "Engagement", "Delen", String.format("%1$s,%2$s", vacature.getTitle(), vacature.getId()), 0L);
                break;
            case R.id.btnSolliciteren:
                Intent applyIntent = new Intent(VacatureDetailsActivity.this, SollicitatieActivity.class);
                applyIntent.putExtra("SollicitatieActivity.EXTRA_VACATURE_ID", vacature.getId());
                // Started for a result so that onActivityResult can show the applied state when
                // SollicitatieActivity returns.
                startActivityForResult(applyIntent, SollicitatieActivity.APPLY_WITH_LINKEDN);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Analytics.trackScreen(this, "Vacature details");

        setContentView(R.layout.activity_vacature_details);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // A missing id key reads as 0. If no vacancy loads, the screen finishes and no views
            // are wired.
            Vacature vacature = VacatureDatabase.getDaoSession(getApplicationContext()).getVacatureDao().load(extras.getLong("VacatureDetailsActivity.EXTRA_VACATURE_ID"));
            if (vacature == null)
            {
                finish();
            } else
            {
                this.vacature = vacature;
                launchedFromFavorites = getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_FAVORITES, false);

                getActionBar().setTitle(vacature.getTitle());

                View applyFavorite = findViewById(R.id.btnFavorite);
                applyFavorite.setOnClickListener(this);

                View contactPerson = findViewById(R.id.btnContactpersoon);
                contactPerson.setOnClickListener(this);

                View share = findViewById(R.id.btnShare);
                share.setOnClickListener(this);

                applyButton = (Button) findViewById(R.id.btnSolliciteren);
                applyButton.setOnClickListener(this);

                // The city and a " - " separator are added only when a location exists. The start
                // date must not be null.
                String dateCity = "";
                if (vacature.getLocation() != null) {
                    dateCity += vacature.getLocation().getCity() + " - ";
                }

                // Gives a relative span with a resolution of at least one day, for example a city
                // and a start two days back give "City - 2 days ago".
                dateCity += DateUtils.getRelativeTimeSpanString(vacature.getStartDate().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, 0);

                CharSequence subTitle = dateCity;
                if (vacature.getIsNew())
                {
                    // Spaces pad the badge so its background colour extends past the text. Both
                    // spans cover the whole padded string.
                    SpannableString newText = new SpannableString(" " + getResources().getString(R.string.vacancy_new) + " ");
                    newText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.button_background_color)), 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subTitle = TextUtils.concat(dateCity, " ", newText);
                }

                ((TextView) findViewById(R.id.title)).setText(vacature.getTitle());
                ((TextView) findViewById(R.id.subtitle)).setText(subTitle);

                LinearLayout contentHolder = (LinearLayout) findViewById(R.id.contentHolder);

                // Sections are added in a fixed order: short description, company profile, company
                // culture, description, criteria, salary. Each null value is skipped.
                if (vacature.getShortDescription() != null)
                {
                    addSection(getString(R.string.vacature_detail_functieomschrijving_kort), vacature.getShortDescription(), contentHolder);
                }

                if (vacature.getCompany() != null)
                {

                    if (vacature.getCompany().getProfile() != null)
                    {
                        addSection(getString(R.string.vacature_detail_bedrijfsprofiel), vacature.getCompany().getProfile(), contentHolder);
                    }
                    if (vacature.getCompany().getCulture() != null)
                    {
                        addSection(getString(R.string.vacature_detail_bedrijfscultuur), vacature.getCompany().getCulture(), contentHolder);
                    }
                }

                if (vacature.getDescription() != null)
                {
                    addSection(getString(R.string.vacature_detail_functieomschrijving), vacature.getDescription(), contentHolder);
                }

                if (vacature.getCriteria() != null)
                {
                    addSection(getString(R.string.vacature_detail_criteria), vacature.getCriteria(), contentHolder);
                }

                if (vacature.getSalaryBenefits() != null)
                {
                    addSection(getString(R.string.vacature_detail_salaris_indicatie), vacature.getSalaryBenefits(), contentHolder);
                }

                saveButton = (ImageButton) findViewById(R.id.btnFavorite);
                removeButton = (ImageButton) findViewById(R.id.btnFavoriteSelected);

                saveButton.setOnClickListener(this);
                removeButton.setOnClickListener(this);

                // The first button state follows the same rule as updateSaved: exactly one of the
                // two buttons is visible.
                if (vacature.getSaved())
                {
                    saveButton.setVisibility(View.GONE);
                    removeButton.setVisibility(View.VISIBLE);
                } else
                {
                    saveButton.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.GONE);
                }

                // An applied vacancy gets the applied label and the main-colour background.
                if (vacature.getAppliedForJob())
                {
                    applyButton.setText(R.string.vacancy_applied);
                    applyButton.setBackgroundResource(R.drawable.button_maincolor_background);
                }

                // Mark the vacancy as seen.
                vacature.setIsNew(false);
                // The "new" flag is cleared only after the subtitle is built, so the badge shows
                // on this first opening and not on later ones.
                VacatureDatabase.getDaoSession(VacatureDetailsActivity.this).getVacatureDao().update(vacature);

                Analytics.trackEvent(VacatureDetailsActivity.this, "Scherm open", "Vacature", String.format("%1$s,%2$s", vacature.getTitle(), vacature.getId()), 0L);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up closes the screen without a result, so a caller opened from favorites gets no
            // removed flag.
            case android.R.id.home:
            {
                // Respond to the action bar's Up/Home button.
                finish();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
