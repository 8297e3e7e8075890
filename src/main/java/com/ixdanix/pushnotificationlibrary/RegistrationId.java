package com.ixdanix.pushnotificationlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.IOException;

public class RegistrationId
{
    /**
     * Set by checkSharedPreferences and read right afterwards in the same background task. It
     * holds the previously stored id, or null on the first registration.
     */
    private static String oldRegId = null;
    private static String URL = System.getProperty("pushnotificationlibrary.server.url", "http://notify-host.example/app") + "/GCMServlet";

    public static void registerDevice(final UnityPlayerNativeActivity activity, final String project_number)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                // Get the context.
                Context context = activity.getApplicationContext();
                // Check if notifications were enabled ot not. If not enable them automatically.
                if (!NotificationManager.createdStatus(context))
                {
                    NotificationManager.enableNotifications(context);
                }
                String msg = "";
                try
                {
                    //Get the registration id from the server and store it.
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // register blocks on the network, which is why this runs in doInBackground. An
                    // IOException is only written into msg, and onPostExecute ignores it.
                    String regId = gcm.register(project_number);
                    msg = "Device registered, registration ID=" + regId;
                    Log.i("GCM", msg);
                    //Check if we need to send the registration id to our server or not.
                    if (checkSharedPreferences(regId, context))
                    {
                        //Save the registration id locally.
                        saveSharedPreferences(regId, context);
                        Log.i("GCM", "Sending RegId");
                        //Send the registration id to the GCM servlet on the push server.
                        executeCommand(regId, oldRegId, context);
                    }
                }
                catch (IOException ex)
                {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg)
            {

            }
        }.execute(null, null, null);
    }

    /**
     * Collects the application and locale info of the device and sends it together with the new and old registration ids to the server.
     * @param regId
     * @param oldRegId
     * @param context
     */
    private static void executeCommand(String regId, String oldRegId, Context context)
    {
        //Create the task that sends the device info to the server.
        SendDeviceInfoTask task = new SendDeviceInfoTask();

        //Collect the application and locale info.
        String applicationName = (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
        String applicationPackage = context.getPackageName();
        // Example: for locale de_DE with a German default locale, country is "Deutschland" and
        // language is "de".
        String country = context.getResources().getConfiguration().locale.getDisplayCountry();
        String language = context.getResources().getConfiguration().locale.getLanguage();

        DeviceInfo device = new DeviceInfo();
        device.setApplicationName(applicationName);
        device.setApplicationPackage(applicationPackage);
        device.setRegId(regId);
        device.setOldRegId(oldRegId);
        device.setCountry(country);
        device.setLanguage(language);

        //Set the devices info object so it could be passed to the server.
        task.setDevice(device);
        //Start the AsyncTask.
        task.execute(URL);
    }

    /**
     * Checks the SharedPreferences in order to see if the regId is different from the one send on a previous run.
     * If it is different overwrite the old regId and return true, so we would know that we have to send it.
     */
    private static boolean checkSharedPreferences(String regId, Context context)
    {
        boolean chk = false;
        // Get a reference to the file and give it a value.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // get values from the sharedpreferences
        String registrationID = sharedPreferences.getString("regID", null);
        boolean isIdSent = sharedPreferences.getBoolean("isIdSent", false);

        // check if the stored number is null. if yes, put gcmId there
        if (registrationID == null)
        {
            chk = true;
            oldRegId = registrationID;
        }
        // compare the stored gcmNumber with the new gcmId. If they are not the same, or it was never sent, store as old and replace with gcmId
        else if (!regId.equals(registrationID) || !isIdSent)
        {
            chk = true;
            oldRegId = registrationID;
        }
        return chk;
    }

    /**
     * Saves the regId to shared preferences.
     */
    private static void saveSharedPreferences(String regId, Context context)
    {
        //Get a editor for the SharedPreferences and change values.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("regID", regId);
        editor.putBoolean("isIdSent", true);
        //Apply the changes.
        editor.apply();
    }
}
