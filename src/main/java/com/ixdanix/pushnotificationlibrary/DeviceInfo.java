package com.ixdanix.pushnotificationlibrary;

/**
 * The application and locale info of the device, sent to the server with its new and old registration ids.
 */
public class DeviceInfo
{
    /**
     * Gson writes these fields by name and leaves out any that are still null. For example, an
     * unset oldRegId is absent from the JSON.
     */
    private String applicationName;
    private String applicationPackage;
    private String regId;
    private String oldRegId;
    private String country;
    private String language;

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public void setApplicationPackage(String applicationPackage)
    {
        this.applicationPackage = applicationPackage;
    }

    public void setRegId(String regId)
    {
        this.regId = regId;
    }

    public void setOldRegId(String oldRegId)
    {
        this.oldRegId = oldRegId;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }
}
