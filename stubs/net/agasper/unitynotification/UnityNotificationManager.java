// Stand-in for the Unity local-notification plugin net.agasper.unitynotification.UnityNotificationManager
// (not served): there are no notifications to open, so the activity class is not kept.
package net.agasper.unitynotification;

public class UnityNotificationManager {
    public static void SetMainActivityClass(Class<?> activityClass) {
    }
}
