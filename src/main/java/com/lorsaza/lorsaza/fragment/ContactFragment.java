/*
 * Shows the company contact screen and turns each tap into an attempt to open an outside app.
 * onCreateView inflates the layout, looks up nine clickable views into fields and registers the
 * fragment as their one click listener. onClick compares the tapped view against those fields and,
 * for all but fax, fires an implicit intent built from string resources. When that intent fails
 * for any reason, the same value is copied to the clipboard and shown in a toast instead. The mail
 * and phone branches also log an analytics event, and onResume logs a screen view each time the
 * fragment resumes.
 */
package com.lorsaza.lorsaza.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.CommonUtils;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.activity.BaseActivity;

public class ContactFragment extends BaseFragment implements OnClickListener 
{
    /**
     * Assigned in onCreateView and compared against the clicked view in onClick; they stay null
     * until the view has been created.
     */
    private ImageButton     twitterButton, linkedInButton, facebookButton; // Buttons
    /**
     * Whole rows act as buttons here, which is why these are RelativeLayouts rather than Button
     * widgets.
     */
    private RelativeLayout  addressButton, postcodeButton, siteButton, emailButton, phoneButton, faxButton; // Buttons

    @Override
    public void onClick(View v) 
    {
        // The branches are checked in order and the first field equal to v wins; a view matching
        // none of them does nothing.
        if (v.equals(linkedInButton)) // Gaat naar LinkedIn pagina
        {
            // startActivity throws when no app can handle the intent, and the catch takes any
            // exception, so the user still gets the link on the clipboard.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri link = Uri.parse(getString(R.string.urlLinkedIn));
                i.setData(link);
                startActivity(i);
            } catch (Exception ex) {
                CommonUtils.copyToClipboard(getActivity(), getString(R.string.urlLinkedIn));
                // copied_text is used as a format string, with the copied value as its one
                // argument.
                Toast.makeText(getActivity(), String.format(getString(R.string.copied_text), getString(R.string.urlLinkedIn)), Toast.LENGTH_LONG).show();
            }
        } else if (v.equals(twitterButton)) // Gaat naar Twitter pagina
        {
            // Same open-or-copy pattern as the LinkedIn branch, using the Twitter URL resource.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri link = Uri.parse(getString(R.string.urlTwitter));
                i.setData(link);
                startActivity(i);
            } catch (Exception ex) {
                CommonUtils.copyToClipboard(getActivity(), getString(R.string.urlTwitter));
                Toast.makeText(getActivity(), String.format(getString(R.string.copied_text), getString(R.string.urlTwitter)), Toast.LENGTH_LONG).show();
            }
        } else if (v.equals(facebookButton)) // Gaat naar Facebook pagina
        {
            // Same open-or-copy pattern again, using the Facebook URL resource.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri link = Uri.parse(getString(R.string.urlFacebook));
                i.setData(link);
                startActivity(i);
            } catch (Exception ex) {
                CommonUtils.copyToClipboard(getActivity(), getString(R.string.urlFacebook));
                Toast.makeText(getActivity(), String.format(getString(R.string.copied_text), getString(R.string.urlFacebook)), Toast.LENGTH_LONG).show();
            }
        } else if (v.equals(addressButton) || v.equals(postcodeButton)) // Adres, opent in Google Maps
        {
            try {
                // The lat/lon resource is appended after the geo: scheme, so a resource of the
                // form lat,lon gives geo:lat,lon.
                String uri = "geo:" + getString(R.string.lorsaza_latlon);
                Uri u = Uri.parse(uri);
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                // Limits the intent to the Google Maps package; if that app is absent
                // startActivity throws, and the catch copies the street address and postcode
                // instead.
                i.setPackage("com.google.android.apps.maps");
                startActivity(i);
            } catch (Exception ex) {
                // Address and postcode are joined with one space, both in the clipboard text and
                // in the toast.
                CommonUtils.copyToClipboard(getActivity(), getString(R.string.lorsaza_adres) + " " + getString(R.string.lorsaza_postcode));
                Toast.makeText(getActivity(), String.format(getString(R.string.copied_text), getString(R.string.lorsaza_adres) + " " + getString(R.string.lorsaza_postcode)), Toast.LENGTH_LONG).show();
            }
        } else if (v.equals(siteButton)) // Gaat naar de website
        {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri link = Uri.parse("http://" + getString(R.string.lorsaza_url));
                i.setData(link);
                startActivity(i);
            } catch (Exception ex) {
                CommonUtils.copyToClipboard(getActivity(), getString(R.string.lorsaza_url));
                Toast.makeText(getActivity(), String.format(getString(R.string.copied_text), getString(R.string.lorsaza_url)), Toast.LENGTH_LONG).show();
            }
        } else if (v.equals(emailButton)) // Opent Mail app om te mailen
        {
            // Track event
            Analytics.trackEvent((BaseActivity)getActivity(), "Contact", "Mailen", "Algemeen,,", 0L);

            // The event above is logged before the attempt, so it is recorded even when no mail
            // app is found.
            try {
                // ACTION_SENDTO with a mailto URI from Uri.fromParts limits the handlers to mail
                // apps; the chooser lets the user pick one and uses mail_lorsaza as its title.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.lorsaza_mail), null));
                startActivity(Intent.createChooser(intent, getString(R.string.mail_lorsaza)));
            } catch (Exception e) {
                CommonUtils.copyToClipboard(getActivity(), getString(R.string.lorsaza_mail));
                Toast.makeText(getActivity(), String.format(getString(R.string.copied_text), getString(R.string.lorsaza_mail)), Toast.LENGTH_LONG).show();
            }
        } else if (v.equals(phoneButton)) // Gaat naar bellen
        {
            // Track event
            Analytics.trackEvent((BaseActivity)getActivity(), "Contact", "Bellen", "Algemeen,,", 0L);

            try {
                // ACTION_CALL dials straight away and needs the CALL_PHONE permission; without it
                // startActivity throws a SecurityException, which this catch also handles.
                Intent i = new Intent(Intent.ACTION_CALL);
                // A plus sign is put in front, so the resource holds the number in international
                // form without its leading +; the fallback copies it without the plus.
                i.setData(Uri.parse("tel:+" + getString(R.string.lorsaza_phone)));
                startActivity(i);
            } catch (Exception ex) {
                CommonUtils.copyToClipboard(getActivity(), getString(R.string.lorsaza_phone));
                Toast.makeText(getActivity(), String.format(getString(R.string.copied_text), getString(R.string.lorsaza_phone)), Toast.LENGTH_LONG).show();
            }
        } else if (v.equals(faxButton)) // Kopieert het faxnummer
        {
            // Fax has no intent to try, so this branch always copies straight to the clipboard.
            CommonUtils.copyToClipboard(getActivity(), getString(R.string.lorsaza_fax));
            Toast.makeText(getActivity(), String.format(getString(R.string.copied_text), getString(R.string.lorsaza_fax)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Must run before any click arrives, because it fills every field that onClick compares
     * against.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflate the View
        View mainView = inflater.inflate(R.layout.fragment_lorsaza, container, false);

        // The casts rely on the layout declaring these ids with these view types; a wrong type
        // throws ClassCastException here, and a missing id leaves null and fails at
        // setOnClickListener.
        addressButton = (RelativeLayout) mainView.findViewById(R.id.btnAdres); // adres knop
        postcodeButton = (RelativeLayout) mainView.findViewById(R.id.btnPostcode); // postcode knop
        siteButton = (RelativeLayout) mainView.findViewById(R.id.btnSite); // site knop
        emailButton = (RelativeLayout) mainView.findViewById(R.id.btnEmail); // mail knop
        phoneButton = (RelativeLayout) mainView.findViewById(R.id.btnPhone); // bellen knop
        faxButton = (RelativeLayout) mainView.findViewById(R.id.btnFax); // fax knop
        linkedInButton = (ImageButton) mainView.findViewById(R.id.btnLinkedIn); // LinkedIn knop
        twitterButton = (ImageButton) mainView.findViewById(R.id.btnTwitter); // Twitter knop
        facebookButton = (ImageButton) mainView.findViewById(R.id.btnFacebook); // Facebook knop

        // Set click events
        addressButton.setOnClickListener(this);
        // All nine views share this fragment as listener, so every tap goes through the single
        // onClick.
        postcodeButton.setOnClickListener(this);
        siteButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        faxButton.setOnClickListener(this);
        linkedInButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);

        // The view is returned unattached because inflate was told not to attach it to the
        // container.
        return mainView;
    }

    @Override
    public void onResume() 
    {
        // The screen view is logged on every resume, so coming back to this fragment counts again.
        super.onResume();

        // Track pageview
        Analytics.trackScreen((BaseActivity)getActivity(), "Home - Bedrijf");
    }
}
