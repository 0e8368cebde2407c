// Stand-in for the Unity local-notification plugin net.agasper.unitynotification.UnityNotificationManager
// (not served): it keeps the activity class that notifications open.
package net.agasper.unitynotification;

public class UnityNotificationManager {
    /**
     * The activity class a tapped notification opens.
     */
    public static Class<?> mainActivityClass;

    public static void SetMainActivityClass(Class<?> activityClass) {
        mainActivityClass = activityClass;
    }
}
