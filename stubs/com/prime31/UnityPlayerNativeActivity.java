// Stand-in for the prime31 plug-in's UnityPlayerNativeActivity: the Unity activity base it provides.
package com.prime31;

public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerNativeActivity {
}
