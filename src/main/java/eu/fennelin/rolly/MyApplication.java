/*
 * Sets up preferences and optional crash reporting when the process starts. Stored preferences
 * older than version 1 are wiped and stamped with version 1, then the defaults from the
 * preferences XML are written. If the ACRA setting is on, ACRA is configured to send JSON reports
 * by HTTP PUT with a dialog, then initialized.
 */
package eu.fennelin.rolly;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.fennelin.rolly.preference.GamePreferences;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender.Method;
import org.acra.sender.HttpSender.Type;

@ReportsCrashes(formKey="")
public class MyApplication extends Application {

	private static final String TAG = MyApplication.class.getName();

	/**
	 * Static copy of the application context, set at the start of onCreate.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();
		final GamePreferences gamePreferences = new GamePreferences(appContext);

		// reset stored preferences written by an older preferences version
		if (gamePreferences.getPrefsVersion() < 1) {
			final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
			editor.clear();
			// Stamps version 1 so the next start skips this reset.
			editor.putInt(appContext.getResources().getString(R.string.version_prefs_key), 1);
			// commit writes synchronously, so the cleared and stamped preferences are in place
			// before the defaults are written below.
			editor.commit();
		}
		// store the settings' defaults now, so that opening the settings changes no setting
		PreferenceManager.setDefaultValues(appContext, R.xml.preferences, true);

		if (gamePreferences.isAcraEnabled()) {
			final ACRAConfiguration config = ACRA.getConfig();

			config.setFormKey("");
			config.setFormUri("");
			config.setFormUriBasicAuthLogin("");
			config.setFormUriBasicAuthPassword("");
			config.setReportType(Type.JSON);
			config.setHttpMethod(Method.PUT);
			config.setResToastText(R.string.crash_toast_text);
			config.setResDialogText(R.string.crash_dialog_text);
			config.setResDialogIcon(android.R.drawable.ic_dialog_info);
			config.setResDialogTitle(R.string.crash_dialog_title);
			config.setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt);
			config.setResDialogOkToast(R.string.crash_dialog_ok_toast);

			// setMode throws a checked exception; if it fails, the error is logged and the
			// configuration is still applied and ACRA still initialized.
			try {
				config.setMode(ReportingInteractionMode.DIALOG);
			} catch (ACRAConfigurationException e) {
				Log.e(TAG, e.getMessage(), e);
			}

			ACRA.setConfig(config);
			// Called after setConfig so that the configuration built above is the one in use.
			ACRA.init(this);
		}
	}
}
