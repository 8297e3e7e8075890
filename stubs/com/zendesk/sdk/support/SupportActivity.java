// Stand-in for the Zendesk help desk SDK's help centre screen: a plain Activity.
package com.zendesk.sdk.support;

import android.app.Activity;

/**
 * Empty here; the SDK's screen shows the help centre.
 */
public class SupportActivity extends Activity {
}
