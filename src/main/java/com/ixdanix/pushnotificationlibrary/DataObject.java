package com.ixdanix.pushnotificationlibrary;

/**
 * One key/value pair of game data for a device, as sent to the server and as received in a push's "dataGson".
 */
public class DataObject
{
    /**
     * Gson serializes these fields by name, so renaming one changes the JSON keys the server gets.
     */
    private String deviceId;
    private String packageName;
    private String key;
    private String value;

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // For example, "level=5".
        return key + "=" + value;
    }
}
