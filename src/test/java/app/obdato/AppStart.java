package app.obdato;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handclient.common.ConstantDef;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.TuiTuiServer;

/**
 * Starts the app under Robolectric (its host here) against the server stand-in, as the README's
 * start command: not part of the test suite. The host's part only: it grants the manifest's
 * permissions, gives the device a location, launches the launcher activity, lets the first list
 * load, then prints the texts on the screen and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		TuiTuiServer server = new TuiTuiServer(new URL(ConstantDef.SERVER_ADDRESS).getPort(), new File("stubs/server/apps.json"));
		server.start();
		try
		{
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLongitude(113.3612);
			location.setLatitude(23.1247);
			LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

			TuiTuiMainActivity activity = Robolectric.buildActivity(TuiTuiMainActivity.class).setup().get();
			View list = activity.getLocalActivityManager().getCurrentActivity().findViewById(R.id.headerProgressView);
			for (int i = 0; i < 100 && list.getVisibility() == View.VISIBLE; i++)
			{
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}

			View root = activity.getWindow().getDecorView();
			System.out.println("Texts on the screen:");
			printTexts(root);
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/app-start.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png);
		}
		finally
		{
			server.stop();
		}
	}

	private static void printTexts(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
