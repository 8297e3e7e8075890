// Stand-in for Unity's UnityPlayer: UnitySendMessage logs each message to the game and keeps it in `messages`.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every message sent, in order, as {object, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Only logs and records it; no game object receives it.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String line = "UnitySendMessage " + object + "." + method + "(" + message + ")";
        Log.i("UnityPlayer", line);
        System.out.println(line);
        messages.add(new String[]{object, method, message});
    }
}
