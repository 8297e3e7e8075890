// Stand-in for the Zendesk help desk SDK's contact screen: a plain Activity.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;

/**
 * Empty here; the SDK's screen shows a contact form.
 */
public class ContactZendeskActivity extends Activity {
}
