package com.ixdanix.pushnotificationlibrary;

/**
 * Sends the device info to the server's GCM servlet.
 */
public class SendDeviceInfoTask extends PostJsonTask
{
    public void setDevice(DeviceInfo device)
    {
        // Posted as one JSON object of DeviceInfo's fields.
        body = device;
    }
}
