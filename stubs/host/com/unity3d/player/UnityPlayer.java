/*
 * Stand-in for the Unity engine's player class: ActivityLocator reads its currentActivity field to find
 * the game activity. Not the engine; it only holds the activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
