package com.ixdanix.pushnotificationlibrary;

import java.util.ArrayList;

/**
 * Sends a list of data objects to the server's game data servlet.
 */
public class SendDataTask extends PostJsonTask
{
    public void setDataObjects(ArrayList<DataObject> dataObjects)
    {
        // The whole list is one JSON array of DataObject fields.
        body = dataObjects;
    }
}
