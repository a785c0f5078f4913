/*
 * Application screen for one vacancy. onCreate loads the vacancy by the id in the intent extras,
 * fills name, surname, phone and email from preferences, and saves every later edit through
 * PrefTextWatcher. Picking a CV copies the chosen content into the cache file from PrefsUtil and
 * saves its extension. The apply button validates the form and passes the five field values to
 * SubmitApplicationTask. The LinkedIn button either logs in in place with a stored token,
 * reporting through the LinkedInListener callbacks, or starts LinkedInActivity, whose applied flag
 * is passed back to this screen's caller before it finishes.
 */
package com.lorsaza.lorsaza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.CommonUtils;
import com.lorsaza.lorsaza.LinkedInListener;
import com.lorsaza.lorsaza.LinkedInManager;
import com.lorsaza.lorsaza.MimeTypes;
import com.lorsaza.lorsaza.PrefTextWatcher;
import com.lorsaza.lorsaza.PrefsUtil;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.data.Vacature;
import com.evlalin.utility.DialogHelper;

import java.io.File;
import java.io.InputStream;

public class SollicitatieActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, LinkedInListener
{
	private LinkedInManager linkedIn;
	/**
	 * Set in onCreate only when the vacancy loads. The click listeners are attached only in that
	 * case, so applyWithLinkedIn can rely on it.
	 */
	Vacature vacature;

	private TextView firstName;
	private TextView lastName;
	private TextView phone;
	private TextView email;
	private TextView comments;

	private LinearLayout linkedInButton;
	private TextView linkedInLabel;
	private Button applyButton;
	private ProgressDialog progressDialog;

	private TextView cvFilename;

	/**
	 * Only the stored-token path of applyWithLinkedIn creates progressDialog, so it may still be
	 * null here.
	 */
	final void showApplyError()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

		DialogHelper.showDialog(null, SollicitatieActivity.this, getString(R.string.apply_error_title), getString(R.string.apply_error_action), true);
	}

	final void showApplySuccess()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

		// Unlike the error dialog, the success dialog gets a callback that holds this activity.
		DialogHelper.showDialog(new SollicitatieSuccessCallback(this), SollicitatieActivity.this, getString(R.string.apply_success_title), getString(R.string.apply_success_action), false);
	}

	/**
	 * SELECT_FILE and APPLY_WITH_LINKEDN tell apart the two results that onActivityResult handles.
	 * VacatureDetailsActivity also starts this screen with APPLY_WITH_LINKEDN.
	 */
	protected static final int SELECT_FILE = 5;
	protected static final int APPLY_WITH_LINKEDN = 6;

	/**
	 * Read from LinkedInActivity's result data and written into this activity's own result, under
	 * the same key.
	 */
	public static final String EXTRA_JOB_APPLIED = "SollicitatieActivity.EXTRA_JOB_APPLIED";

	public String getFileName(Uri uri)
	{
		String result = null;
		String scheme = uri.getScheme();
		if (scheme.equals("file"))
		{
			result = uri.getLastPathSegment();
		} else if (scheme.equals("content"))
		{
			String[] proj = {MediaStore.Files.FileColumns.TITLE};
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.getCount() != 0)
			{
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);

				cursor.moveToFirst();
				result = cursor.getString(columnIndex);

			}
			// The cursor is closed whether or not it had rows.
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public void onSuccess()
	{
		showApplySuccess();
	}

	@Override
	public void onFailure()
	{
		showApplyError();
	}

	@Override
	public void onCancel()
	{

	}

	/**
	 * The stored token could not be used. This drops the progress dialog, clears the token and
	 * retries; applyWithLinkedIn chooses its branch again from hasStoredToken.
	 */
	@Override
	public void onNoStoredToken()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		linkedIn.clearStoredToken();
		applyWithLinkedIn();
	}

	/**
	 * With a stored token the login runs in place behind a non-cancelable progress dialog, which
	 * the success, failure and no-stored-token callbacks dismiss. Without one, LinkedInActivity
	 * handles the whole flow and reports back through onActivityResult.
	 */
	public void applyWithLinkedIn()
	{
		if (linkedIn != null && linkedIn.hasStoredToken())
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(R.string.title_solliciteren_linkedin_progress);
			progressDialog.show();
			linkedIn.startLogin();
		} else
		{
			Intent applyWithLinkedIn = new Intent(SollicitatieActivity.this, LinkedInActivity.class);
			// Passes the vacancy id so LinkedInActivity knows which vacancy to apply for.
			applyWithLinkedIn.putExtra("com.lorsaza.lorsaza.service.ExtraItemIdVaca", vacature.getId());
			startActivityForResult(applyWithLinkedIn, APPLY_WITH_LINKEDN);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which gets an error and the
	 * focus. Fields checked earlier have their errors cleared, and later fields are left as they
	 * are. Example: both names filled and phone "123" fails the length check, and the email is not
	 * looked at.
	 */
	public boolean validateForm()
	{
		boolean fields_validated = false;

		if (TextUtils.isEmpty(firstName.getText()))
		{
			firstName.setError(getString(R.string.input_required_name));
			firstName.requestFocus();
		} else
		{
			firstName.setError(null);
			if (TextUtils.isEmpty(lastName.getText()))
			{
				lastName.setError(getString(R.string.input_required_surname));
				lastName.requestFocus();
			} else
			{
				lastName.setError(null);

				if (TextUtils.isEmpty(phone.getText()))
				{
					phone.setError(getString(R.string.input_required_phonenumber));
					phone.requestFocus();
				} else
				{
					phone.setError(null);

					// The phone needs more than 3 characters. Only the length is checked, not the
					// kind of characters.
					if (phone.getText().length() <= 3)
					{
						phone.setError(getString(R.string.input_required_phonenumber_fail));
						phone.requestFocus();
					} else
					{

						phone.setError(null);
						if (TextUtils.isEmpty(email.getText()))
						{
							email.setError(getString(R.string.input_required_email));
							email.requestFocus();
						} else
						{
							email.setError(null);
							// The email passes three cheaper checks before the full pattern. For
							// example "a@b" has an "@" but no ".", so it gets the dot error
							// without reaching Patterns.EMAIL_ADDRESS.
							if (!email.getText().toString().contains("@"))
							{
								email.setError(getString(R.string.input_required_email_at));
								email.requestFocus();
							} else
							{

								email.setError(null);
								if (!email.getText().toString().contains("."))
								{
									email.setError(getString(R.string.input_required_email_dot));
									email.requestFocus();
								} else
								{

									email.setError(null);

									if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches())
									{
										email.setError(getString(R.string.input_required_email_fail));
										email.requestFocus();

									} else
									{

										email.setError(null);
										fields_validated = true;
									}
								}
							}
						}
					}
				}
			}
		}

		return fields_validated;
	}

	public void submitApplication()
	{
		// Nothing is sent unless every field passes. Comments may be empty and are sent as "".
		if (validateForm())
		{
			// The task receives, in order: first name, last name, phone, email, comments.
			new SubmitApplicationTask(this).execute(new String[]{firstName.getText().toString(), lastName.getText().toString(), phone.getText().toString(),
					email.getText().toString(), comments.getText().toString()});
		}
	}

	/**
	 * resultCode is not checked; a cancelled pick arrives with null data and does nothing. Any
	 * exception in either branch is only printed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		try
		{
			if (requestCode == SELECT_FILE)
			{
				if (data != null && data.getData() != null)
				{
					Uri selectedFileUri = data.getData();

					String displayName = getFileName(selectedFileUri);

					String filetype = null;

					// The MIME type comes from the returned intent if it has one, otherwise from
					// the content resolver.
					if (data.getType() != null)
					{
						filetype = data.getType();
					} else
					{
						filetype = getContentResolver().getType(selectedFileUri);
					}

					// Android's MimeTypeMap is tried first and the app's MimeTypes table second.
					// If both give null, only a toast is shown: no extension is saved, no file is
					// copied and the label keeps its text.
					String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(filetype);

					if (extension == null)
					{
						extension = MimeTypes.getExtension(filetype);

					}

					if (extension == null)
					{
						Toast.makeText(SollicitatieActivity.this, getString(R.string.unsupported_cv_file_select_filetype_unsupported), Toast.LENGTH_LONG).show();
					} else
					{

						// The extension is saved before the copy, so it stays saved even if the
						// copy below fails.
						PrefsUtil.saveCvExtension(extension, SollicitatieActivity.this);

						String ext = "";

						if (extension != null)
						{
							ext = "." + extension;
						}

						// The content is copied into the single cache file, the same file onCreate
						// deletes on the next visit.
						InputStream fileInput = getContentResolver().openInputStream(selectedFileUri);
						if (fileInput != null)
						{
							File localCvFile = PrefsUtil.getCacheFile(SollicitatieActivity.this);
							try
							{
								localCvFile.createNewFile();
								CommonUtils.copyStreamToFile(fileInput, localCvFile);
							} catch (Exception e)
							{
								Toast.makeText(SollicitatieActivity.this, getString(R.string.unsupported_cv_file_select_unknownerror2), Toast.LENGTH_LONG).show();
							}

						} else
						{
							Toast.makeText(SollicitatieActivity.this, getString(R.string.unsupported_cv_file_select_unknownerror), Toast.LENGTH_LONG).show();
						}

						// The label adds the extension to the display name. For example, a TITLE
						// of "cv" with type application/pdf shows "cv.pdf".
						if (displayName != null)
						{
							cvFilename.setText(displayName + ext);
						} else
						{
							cvFilename.setText(selectedFileUri.toString() + ext);
						}
					}
				}
			} else if (requestCode == APPLY_WITH_LINKEDN)
			{
				// Returning from the LinkedIn apply: pass the result on and close this screen.

				boolean jobApplied = data != null && data.getBooleanExtra(EXTRA_JOB_APPLIED, false);

				// A missing result intent counts as not applied. RESULT_OK is still set and this
				// screen closes either way.
				Intent resultIntent = new Intent();

				resultIntent.putExtra(EXTRA_JOB_APPLIED, jobApplied);
				SollicitatieActivity.this.setResult(Activity.RESULT_OK, resultIntent);
				SollicitatieActivity.this.finish();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnUseLinkedIn:
			{
				applyWithLinkedIn();
				break;
			}
			case R.id.btnSolliciteren:
			{
				submitApplication();
				break;
			}
			case R.id.btnFileSelect:
			{
				try
				{
					// Any openable content is allowed, narrowed to image, PDF and Word types. If
					// no picker can be started, the exception lands in the catch and a toast is
					// shown.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					// Any type, narrowed by the picker to the listed CV types.
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "application/pdf", "application/x-pdf", "application/acrobat", "applications/vnd.pdf", "text/pdf", "text/x-pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
					startActivityForResult(intent, SELECT_FILE);
				} catch (Exception e)
				{
					e.printStackTrace();

					Toast.makeText(SollicitatieActivity.this, getString(R.string.unsupported_cv_file_select), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// If there is a file stored when the user arrives on this page, delete it.
			if (PrefsUtil.getCacheFile(SollicitatieActivity.this).exists())
			{
				PrefsUtil.getCacheFile(SollicitatieActivity.this).delete();
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		Analytics.trackScreen(this, "Solliciteren");

		setContentView(R.layout.activity_sollicitatie);
		// This activity is the listener for the manager's login callbacks. The token lives in
		// private preferences named after the app.
		linkedIn = new LinkedInManager(this, null, this, getSharedPreferences(getString(R.string.lorsaza_app_name), MODE_PRIVATE));

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);

		getActionBar().setTitle(R.string.vacancy);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// A missing id key reads as 0. An id with no vacancy finishes the screen without
			// wiring any views.
			Vacature vacature = VacatureDatabase.getDaoSession(getApplicationContext()).getVacatureDao().load(extras.getLong("SollicitatieActivity.EXTRA_VACATURE_ID"));
			if (vacature == null)
			{
				finish();
			} else
			{
				this.vacature = vacature;

				linkedIn.setVacature(vacature);

				// Configure the click actions.
				findViewById(R.id.btnFileSelect).setOnClickListener(this);

				cvFilename = (TextView) findViewById(R.id.cv_filename);

				linkedInButton = (LinearLayout) findViewById(R.id.btnUseLinkedIn);
				linkedInButton.setOnClickListener(this);
				linkedInButton.setOnLongClickListener(this);

				linkedInLabel = (TextView) findViewById(R.id.btnLinkedInText);
				// Shows the LinkedIn-login label only when a token is stored. A long click, in
				// onLongClick, restores the default label.
				if (linkedIn.hasStoredToken())
				{
					linkedInLabel.setText(R.string.solliciteren_met_linkedin);
				}

				applyButton = (Button) findViewById(R.id.btnSolliciteren);
				applyButton.setOnClickListener(this);

				firstName = (TextView) findViewById(R.id.txtFirstName);
				lastName = (TextView) findViewById(R.id.txtLastName);
				phone = (TextView) findViewById(R.id.txtPhone);
				email = (TextView) findViewById(R.id.txtEmail);
				comments = (TextView) findViewById(R.id.txtComments);

				// The saved values are set before the watchers are attached, so filling the fields
				// does not write them straight back to preferences.
				firstName.setText(PrefsUtil.loadString("lorsaza.userName", "", this));
				lastName.setText(PrefsUtil.loadString("lorsaza.userSurname", "", this));
				phone.setText(PrefsUtil.loadString("lorsaza.userPhone", "", this));
				email.setText(PrefsUtil.loadString("lorsaza.userEmail", "", this));

				firstName.addTextChangedListener(new PrefTextWatcher("lorsaza.userName", this));
				lastName.addTextChangedListener(new PrefTextWatcher("lorsaza.userSurname", this));
				phone.addTextChangedListener(new PrefTextWatcher("lorsaza.userPhone", this));
				email.addTextChangedListener(new PrefTextWatcher("lorsaza.userEmail", this));

				// The event label is "title,id".
				Analytics.trackEvent(this, "Scherm open", "Sollicitatie", String.format("%1$s,%2$s", vacature.getTitle(), vacature.getId()), 0L);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public boolean onLongClick(View v)
	{
		// The long click clears the stored token and restores the default label. Returning true
		// uses up the long press, so no click follows.
		if (v == linkedInButton)
		{
			linkedIn.clearStoredToken();
			linkedInLabel.setText(R.string.candidate_linkedin_button);

			return true;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Up closes the screen without setting a result.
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
