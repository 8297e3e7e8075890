package com.ixdanix.pushnotificationlibrary;

import java.util.Collections;

/**
 * Sends the id of a clicked notification to the server's push notification servlet.
 */
public class SendPushInfoTask extends PostJsonTask
{
    public void setUniqueID(String uniqueID)
    {
        // Posted as a one-key object, e.g. {"uniqueID":"abc"}.
        body = Collections.singletonMap("uniqueID", uniqueID);
    }
}
