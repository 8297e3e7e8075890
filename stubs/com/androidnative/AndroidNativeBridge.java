// Stand-in for the Android Native plug-in's AndroidNativeBridge: the Unity activity base it provides.
package com.androidnative;

import com.unity3d.player.UnityPlayerNativeActivity;

public class AndroidNativeBridge extends UnityPlayerNativeActivity {
}
