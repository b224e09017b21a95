/*
 * Shows the game's help screen. onCreate inflates the help layout, puts the game rules into one
 * text view and a short description of five actions into the others, then turns on the action
 * bar's up arrow. onOptionsItemSelected handles that arrow by navigating up within the same task
 * and passes any other item to the default handling.
 */
package eu.fennelin.rolly.help;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.TextView;

import eu.fennelin.rolly.R;

/**
 * Activity used to display the game help.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// These lookups only work after setContentView, because findViewById searches the view
		// tree that call has just inflated.
		TextView helpBody = (TextView) findViewById(R.id.helpBody);
		TextView helpStart = (TextView) findViewById(R.id.helpStart);
		TextView helpPreferences = (TextView) findViewById(R.id.helpPreferences);
		TextView helpVolume = (TextView) findViewById(R.id.helpVolume);
		TextView helpCredits = (TextView) findViewById(R.id.helpCredits);
		TextView helpHelp = (TextView) findViewById(R.id.helpHelp);
		helpBody.setText("The goal is to show only golden squares (yellow) with a number of moves "
				+ "no more than the indicated next to the words \"Golden Rolly\".\n"
				+ "The color of the squares can be changed using the buttons on the sides: the buttons change "
				+ "the color of the squares in the same row or column according to the following rules:\n"
				+ "1) a yellow square becomes the same color of the button;\n"
				+ "2) a square of the same color of the button turns yellow;\n"
				+ "3) a square with a color different from the yellow and from that of the button "
				+ "remains unchanged.\n"
				+ "The presence of mirrors changes the row or column that is modified by the button.\n"
				+ "The mirrors can be of two types: fixed or rotating.");
		helpStart.setText("Start a new game");
		helpPreferences.setText("Display the preferences");
		helpVolume.setText("Set on/off the sound");
		helpCredits.setText("Display the credits for icons and sounds");
		helpHelp.setText("Display this help");
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so that a handled home press reports the event as consumed; only the
		// default branch replaces it with the superclass answer.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns to the parent activity in the current task instead of finishing, so the back
			// stack stays as the parent left it.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
