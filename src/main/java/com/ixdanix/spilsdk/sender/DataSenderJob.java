/*
 * Turns an event into a form-encoded query string and schedules a job on the given Trigger. The
 * job posts the string through a new DataSender, and the listener receives the server reply.
 */
package com.ixdanix.spilsdk.sender;

import android.net.Uri;
import android.util.Log;

import com.github.airk.trigger.Action;
import com.github.airk.trigger.Job;
import com.github.airk.trigger.ThreadSpace;
import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;

/**
 * Will create the task/job in the task manager
 */
public class DataSenderJob {

    public static void addJob(Trigger trigger, Event event, final EventActionListener actionListener) {

        // Each value is passed through Uri.encode, so '&' or '=' inside the name or JSON cannot
        // split the fields. The queued flag becomes 1 or 0.
        final String uri = "name=" + Uri.encode(event.getName()) + "&data=" +
                Uri.encode(event.data.toString()) + "&customData=" + Uri.encode(event.customData.toString()) + "&ts=" +
                event.getTimestamp() + "&queued=" + (event.isQueued() ? 1 : 0);

        // print debug comment
        Log.i("SpilSDKEvent", uri);

        // The event id is the job's identifier. The deadline adds 1000*60*60*24*7 = 604,800,000
        // ms, which is seven days from scheduling; the product fits in an int, so it does not
        // overflow.
        Job job = new Job(event.getEventId(), new Action() {

            @Override
            protected void act() {

                DataSender dataSender = new DataSender();
                dataSender.setActionListener(actionListener);
                dataSender.execute(uri);
            }
        }).networkType(1).deadline(System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7)).attachOn(ThreadSpace.BACKGROUND);
        trigger.schedule(job);
    }
}
