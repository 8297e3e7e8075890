/*
 * Handles a tap on a message notification: passes its uniqueID to SendPushInfoTask with the push
 * servlet URL, then restarts the Unity activity in a cleared task and finishes.
 */
package com.ixdanix.pushnotificationlibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class StatActivity extends Activity
{
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String uniqueID = getIntent().getExtras().getString("uniqueID");

        System.out.println(uniqueID + " test");

        // A notification sent without a uniqueID skips the report but still reopens Unity.
        if (uniqueID != null)
        {
            SendPushInfoTask task = new SendPushInfoTask();
            task.setUniqueID(uniqueID);
            task.execute(URL);
        }

        Intent launchIntent = new Intent(this, UnityPlayerNativeActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; the pair drops the old task so Unity
        // becomes its root.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);

        finish();
    }
    
    private String URL = System.getProperty("pushnotificationlibrary.server.url", "http://notify-host.example/app") + "/PushNotificationServlet";
}
