/*
 * Shows one contact loaded from the local database by the id in the launching intent, revealing
 * only the fields and social buttons that have values. It tracks the screen and each call or mail
 * action with a label built from the contact and, when the vacancy id also resolves, the vacancy.
 * Taps go through onClick: social buttons open their URL in a browser, while the phone and email
 * rows start a call or a mail chooser and fall back to copying the value to the clipboard with a
 * toast.
 */
package com.lorsaza.lorsaza.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.CommonUtils;
import com.lorsaza.lorsaza.ImageLoaderHolder;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.data.Contact;
import com.lorsaza.lorsaza.data.Image;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.data.VacatureDao;
import com.evlalin.utility.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactDetailsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate only when the contact loads; trackAction and onClick read it.
	 */
	private Contact contact;
	/**
	 * Null when the vacancy id in the extras loads nothing; trackAction then leaves the vacancy
	 * fields empty.
	 */
	private Vacature vacature;
	
	private ImageButton linkedInButton;
	private ImageButton twitterButton;
	private ImageButton facebookButton;
	private CircleImageView profileImage;
	private TextView functionText;
	
	/**
	 * The label is "name,title,id" with a vacancy and "name,," without one, so both keep three
	 * comma-separated fields; the value sent is always 0.
	 */
	public void trackAction(String action){
		if(vacature != null)
			Analytics.trackEvent(this, "Contact", action, String.format("%1$s,%2$s,%3$s", contact.getName(), vacature.getTitle(), vacature.getId()), 0L);
		else
			Analytics.trackEvent(this, "Contact", action, String.format("%1$s,,", contact.getName()), 0L);
	}
	
	/**
	 * Does nothing when the holder id isn't in the layout; otherwise the holder is shown and its
	 * clicks go to onClick, so holderId must match a case there for a tap to act.
	 */
	public void showField(String value, int holderId, int textId){
		View holder = findViewById(holderId);
		
		if(holder != null){
			holder.setOnClickListener(this);
			holder.setVisibility(View.VISIBLE);
			TextView valueText = (TextView) holder.findViewById(textId);
			valueText.setText(value);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Social buttons are matched by instance; their ids fall to the default branch of the
		// switch below, so no second action runs.
		if(v.equals(linkedInButton)){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contact.getLinkedin()));
			startActivity(browserIntent);
		}else if(v.equals(twitterButton)){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contact.getTwitter()));
			startActivity(browserIntent);
		}else if(v.equals(facebookButton)){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contact.getFacebook()));
			startActivity(browserIntent);
		}
		
		switch (v.getId()) {
			case R.id.phone_holder:
				trackAction("Bellen");
				try{
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// A "+" is put before the stored number; if starting the call throws, the
					// number is copied instead and a toast shows it formatted.
					callIntent.setData(Uri.parse("tel:+" + contact.getPhone()));
					startActivity(callIntent);
				}catch(Exception e){
					CommonUtils.copyToClipboard(this, contact.getPhone());
					Toast.makeText(this, 
					String.format(getString(R.string.unsupported_phone)
							, contact.getName(), PhoneNumberUtils.formatNumber(contact.getPhone())), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.email_holder:
				trackAction("Mailen");
				try{
					Intent mailIntent = 
					        new Intent (Intent.ACTION_SENDTO, Uri.fromParts("mailto",contact.getEmail(), null));
					// Wrapped in a chooser so the user picks the app; ACTION_SENDTO with a mailto
					// URI offers apps that handle mail.
					startActivity(Intent.createChooser(mailIntent, String.format(getString(R.string.send_mail_to), contact.getName())));
				}catch(Exception e){
					CommonUtils.copyToClipboard(this, contact.getEmail());
					Toast.makeText(this, 
					String.format(getString(R.string.copied_text)
							, contact.getEmail()), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		Analytics.trackScreen(this, "Contact details");
        
        setContentView(R.layout.activity_contact_details);
        linkedInButton = (ImageButton)findViewById(R.id.btnLinkedIn);
        twitterButton= (ImageButton)findViewById(R.id.btnTwitter);
        facebookButton = (ImageButton) findViewById(R.id.btnFacebook);
        profileImage = (CircleImageView) findViewById(R.id.imgProfile);
        functionText = (TextView) findViewById(R.id.txtFunction);
        
        linkedInButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        


        getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
    	   // getLong returns 0 when the key is absent; a contact that doesn't load ends the
    	   // activity.
    	   Long contactId = extras.getLong("ContactDetailsAcitivty.EXTRA_CONTACT_ID");
    	   Contact fullContact = VacatureDatabase.getDaoSession(getApplicationContext()).getContactDao().load(contactId);
    	   if(fullContact != null){
    		   this.contact = fullContact;
    		   // Without an image the profile view is hidden; with one it is loaded with caching
    		   // in memory and on disk.
    		   if(fullContact.getContactImage() != null){
	    		   Image contactImage = fullContact.getContactImage();
	    		    DisplayImageOptions options = new DisplayImageOptions.Builder()
	    					.resetViewBeforeLoading(true)
	    			        .cacheInMemory(true)
	    			        .cacheOnDisk(true)
	    			        .build();
	    			ImageLoaderHolder.getImageLoader(this).displayImage(contactImage.getImage(), profileImage, options);
    		   }else{
    			   profileImage.setVisibility(View.GONE);
    		   }
    		   
    		   if(StringUtils.isNotBlank(fullContact.getFunction())){
    			   functionText.setText(fullContact.getFunction());
    		   }else{
    			   functionText.setVisibility(View.GONE);
    		   }
    		   
    		   getActionBar().setTitle(fullContact.getName());
    		   TextView name = (TextView)findViewById(R.id.name);
    		   name.setText(fullContact.getName());
    		   
    		   if(StringUtils.isNotBlank(fullContact.getEmail())){
    			   showField(fullContact.getEmail(), R.id.email_holder, R.id.email);
    		   }
    		   
    		   if(StringUtils.isNotBlank(fullContact.getPhone())){
    			   showField(fullContact.getPhone(), R.id.phone_holder, R.id.phone);
    		   }
    		   
    		   // The social row is shown if at least one link is present, then each button only
    		   // for its own link.
    		   if(StringUtils.isNotBlank(fullContact.getFacebook()) || StringUtils.isNotBlank(fullContact.getTwitter()) || StringUtils.isNotBlank(fullContact.getLinkedin())){
    			   findViewById(R.id.social_holder).setVisibility(View.VISIBLE);
    			   if(StringUtils.isNotBlank(fullContact.getLinkedin()))
    				   linkedInButton.setVisibility(View.VISIBLE);
    			   if(StringUtils.isNotBlank(fullContact.getTwitter()))
    				   twitterButton.setVisibility(View.VISIBLE);
    			   if(StringUtils.isNotBlank(fullContact.getFacebook()))
    				   facebookButton.setVisibility(View.VISIBLE);
    		   }
      		   
    		   VacatureDao vacatureDao = VacatureDatabase.getDaoSession(getApplicationContext()).getVacatureDao();
    		   // The vacancy is looked up only after the contact loaded; a missing id gives 0, and
    		   // if nothing loads the open event is sent with empty vacancy fields.
    		   Long vacatureId = extras.getLong("ContactDetailsAcitivty.EXTRA_VACATURE_ID");
        	   Vacature fullVacature = vacatureDao.load(vacatureId);
        	   if(fullVacature != null){
        		   vacature = fullVacature;
        		   Analytics.trackEvent(this, "Scherm open", "Contact", String.format("%1$s,%2$s,%3$s", fullContact.getName(), fullVacature.getTitle(), fullVacature.getId()), 0L);
        	   }else{
        		   Analytics.trackEvent(this, "Scherm open", "Contact", String.format("%1$s,,", fullContact.getName()), 0L);
        	   }
    	   }else{
    		   finish();
    	   }
        }
    }



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVar = true;
		switch(item.getItemId()){
		// The up button closes through finish(), which plays BaseActivity's closing transition.
		case android.R.id.home:
			finish();
			break;
		default:
			returnVar = super.onOptionsItemSelected(item);
			break;
		}
		return returnVar;
	}

}
