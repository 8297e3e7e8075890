package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Hears the server's answer to one event; the answer is null when there was none.
 */
public interface EventActionListener {
    /**
     * Called after SpilSdk has handled the answer itself, so state processed from it is already
     * updated.
     */
    void onResponse(ResponseEvent responseEvent);
}
