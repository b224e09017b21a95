/*
 * Builds a credits screen with one entry per bundled asset plus one for the developer. In onCreate
 * each entry gets a plain title and an HTML body whose anchor tags become tappable links. The two
 * private helpers fill the views and must run after the layout is set. The action bar's Up button
 * is enabled in onCreate and handled in onOptionsItemSelected, which sends the user back to the
 * parent activity.
 */
package eu.fennelin.rolly.credit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import eu.fennelin.rolly.R;

public class CreditsActivity extends Activity {
	
	/**
	 * Finds the view by id in the current content view and sets plain text. The cast assumes the
	 * id names a TextView.
	 */
	private void setTextView(int resourceId, String value) {
		TextView view = (TextView)findViewById(resourceId);
		view.setText(value);
	}
	
	/**
	 * With link true, the string is parsed as HTML so anchors become link spans.
	 * LinkMovementMethod is installed so taps on those spans open their targets; without it the
	 * links would show but not respond. With link false, the markup is passed on as literal text.
	 * Every call in this class passes true.
	 */
	private void setHtmlText(int resourceId, String value, boolean link) {
		if(link) {
			TextView view = (TextView)findViewById(resourceId);
			view.setText(Html.fromHtml(value));
			view.setMovementMethod(LinkMovementMethod.getInstance());
			view.setLinksClickable(true);
		} else {
			setTextView(resourceId, value);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before the setter calls, because findViewById searches only this layout and
		// would find no views before it is set.
		this.setContentView(R.layout.credits);
		
		//launcher app icon
		setTextView(R.id.launcherTitle, "Credits for the launcher app icon");
		// Each asset body is three lines joined by br tags: license, author and download source,
		// each carrying its own anchor.
		setHtmlText(R.id.launcherBody, "License: <a href=\"https://openclipart.org/share\">Free</a><br />"+
								"The author is <a href=\"https://openclipart.org/user-detail/exampleartist\">exampleartist</a><br />"+
								"Download: <a href=\"https://openclipart.org/detail/217609/color-star-2\">Color Star 2</a>", true);
		
		//button icon
		setTextView(R.id.iconTitle, "Credits for the button icons");
		setHtmlText(R.id.iconBody, "License: <a href=\"https://creativecommons.org/licenses/by/4.0/\">CC BY</a><br />"+
								"The author is <a href=\"http://www.google.com\">Google</a><br />"+
								"Download: <a href=\"https://www.google.com/design/icons/index.html\">Material icons</a>", true);
		
		//sound square
		setTextView(R.id.squareSoundTitle, "Credits for the rolling square sound");
		setHtmlText(R.id.squareSoundBody, "License: <a href=\"http://creativecommons.org/publicdomain/zero/1.0/\">CC0 1.0</a><br />"+
								"The author is <a href=\"https://freesound.org/people/soundmaker1/\">soundmaker1</a><br />"+
								"Download: <a href=\"https://www.freesound.org/people/soundmaker1/sounds/59992/\">freesound.org</a>", true);
		
		//sound button
		setTextView(R.id.buttonSoundTitle, "Credits for the button sound");
		setHtmlText(R.id.buttonSoundBody, "License: <a href=\"http://creativecommons.org/publicdomain/zero/1.0/\">CC0 1.0</a><br />"+
								"The author is <a href=\"https://www.freesound.org/people/soundmaker2/\">SoundMakerTwo</a><br />"+
								"Download: <a href=\"https://www.freesound.org/people/soundmaker2/sounds/219478/\">freesound.org</a>", true);
		
		//sound game over
		setTextView(R.id.gameOverSoundTitle, "Credits for the game over sound");
		setHtmlText(R.id.gameOverSoundBody, "License: <a href=\"http://creativecommons.org/publicdomain/zero/1.0/\">CC0 1.0</a><br />"+
								"The author is <a href=\"https://www.freesound.org/people/soundmaker3/\">soundmaker3</a><br />"+
								"Download: <a href=\"https://www.freesound.org/people/soundmaker3/sounds/171671/\">freesound.org</a>", true);
		
		//sound failure
		setTextView(R.id.failureSoundTitle, "Credits for the failure sound");
		setHtmlText(R.id.failureSoundBody, "License: <a href=\"http://creativecommons.org/publicdomain/zero/1.0/\">CC0 1.0</a><br />"+
								"The author is <a href=\"https://www.freesound.org/people/soundmaker4/\">soundmaker4</a><br />"+
								"Download: <a href=\"https://www.freesound.org/people/soundmaker4/sounds/253886/\">freesound.org</a>", true);
		
		//developer
		setTextView(R.id.developerTitle, "Developer");
		// The developer entry is a single linked line, unlike the three-line asset entries.
		setHtmlText(R.id.developerBody, "Rolly is developed by <a href=\"http://www.developer.example\">Example Developer</a>", true);
		
		//sound fixed mirror
		setTextView(R.id.fixedMirrorSoundTitle, "Credits for the fixed mirror sound");
		setHtmlText(R.id.fixedMirrorSoundBody, "License: <a href=\"http://creativecommons.org/publicdomain/zero/1.0/\">CC0 1.0</a><br />"+
								"The author is <a href=\"https://www.freesound.org/people/soundmaker5/\">soundmaker5</a><br />"+
								"Download: <a href=\"https://www.freesound.org/people/soundmaker5/sounds/204698/\">freesound.org</a>", true);
		
		//sound rotating mirror
		setTextView(R.id.rotatingMirrorSoundTitle, "Credits for the rotating mirror sound");
		setHtmlText(R.id.rotatingMirrorSoundBody, "License: <a href=\"http://creativecommons.org/publicdomain/zero/1.0/\">CC0 1.0</a><br />"+
								"The author is <a href=\"https://www.freesound.org/people/soundmaker6/\">soundmaker6</a><br />"+
								"Download: <a href=\"https://www.freesound.org/people/soundmaker6/sounds/147288/\">freesound.org</a>", true);
		
		//Show the Up button in the action bar.
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // android.R.id.home is the id the action bar reports when the Up button enabled in
	    // onCreate is pressed.
	    switch(item.getItemId()) {
	    case android.R.id.home:
	        // NavUtils navigates to the parent activity declared for this activity in the
	        // manifest. Returning true marks the event as handled.
	        NavUtils.navigateUpFromSameTask(this);
	        return true;
	    default:
	        // Any other item falls through to the default handling.
	        return super.onOptionsItemSelected(item);
	    }
	}
}
