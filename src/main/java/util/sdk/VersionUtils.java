/*
 * Reports whether the device's Android API level is at least the given level.
 */
package util.sdk;

public class VersionUtils {
	public static boolean isSdkAtLeast(int api)
	{
        return android.os.Build.VERSION.SDK_INT >= api;
	}
  
}
