package com.ixdanix.pushnotificationlibrary;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameDataManager
{
    /**
     * The base comes from the system property "pushnotificationlibrary.server.url" when it is set,
     * otherwise from the default; "/GameDataServlet" is always appended.
     */
    private static String URL = System.getProperty("pushnotificationlibrary.server.url", "http://notify-host.example/app") + "/GameDataServlet";

    /**
     * Builds a list of data objects from the given values, tagged with the stored registration id and the package name, and sends it to the server.
     */
    public static void updateValues(UnityPlayerNativeActivity activity, HashMap<String, String> values)
    {
        ArrayList<DataObject> dataValues = new ArrayList<DataObject>();
        // This is the id that RegistrationId stores under "regID". Before registration has stored
        // one it is null, and every object then carries a null device id.
        String deviceId = activity.getSharedPreferences(activity.getPackageName(), 0).getString("regID", null);
        for (Map.Entry<String, String> entry : values.entrySet())
        {
            DataObject dataObject = new DataObject();
            dataObject.setDeviceId(deviceId);
            dataObject.setPackageName(activity.getPackageName());
            dataObject.setKey(entry.getKey());
            dataObject.setValue(entry.getValue());

            dataValues.add(dataObject);
        }
        
        // An empty map still sends an empty list.
        SendDataTask task = new SendDataTask();
        task.setDataObjects(dataValues);
        task.execute(URL);
    }
}
