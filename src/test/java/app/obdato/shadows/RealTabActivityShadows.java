package app.obdato.shadows;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that replace Robolectric's fakes of the tab classes (robolectric.properties), so
 * that Android's own TabActivity, TabHost and LocalActivityManager run the tabs' activities.
 */
public class RealTabActivityShadows
{
	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity
	{
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity
	{
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}

	/** Without it an activity started by LocalActivityManager fails on SDK 35. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			return false;
		}
	}
}
