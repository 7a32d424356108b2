package nl.rendavik.mobile.aed.activities;

import android.app.Activity;

/**
 * The base of the app's screens.
 */
public class MainActivity extends Activity {
}
