package in.mellavo.common.flutter;

import android.util.Log;
import android.view.View;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.android.FlutterActivity;

/**
 * isMovingToFlutter and concurrentViews are static, so they are shared by every Flutter activity
 * instance.
 */
public class FlutterBaseActivity extends FlutterActivity
{
	private static boolean isMovingToFlutter = false;
	private static int concurrentViews = 0;
	public boolean isStackedActivity = false;
	private boolean hasStarted = false;

	public static boolean getIsMovingToFlutter()
	{
		// FlutterViewActivity keeps its own flag, so either screen counts.
		return isMovingToFlutter || FlutterViewActivity.isMovingToFlutter;
	}

	public static boolean getIsFlutterActivityStartPending()
	{
		return false;
	}

	private void hideSystemUI()
	{
		final int normalModeFlags =
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		final View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(normalModeFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			hideSystemUI();
		}
	}

	@Override
	protected void onStart()
	{
		Log.d("WORDROLL", "activity- flutter start");
		super.onStart();
		// If another Flutter activity has already resumed, this one is counted as stacked on top
		// of it.
		if (isMovingToFlutter)
		{
			concurrentViews++;
			// Only a first start marks it stacked. A screen started again under a closing popup is
			// counted but keeps its own restart check.
			isStackedActivity = isStackedActivity || !hasStarted;
		}
		hasStarted = true;
	}

	@Override
	protected void onResume()
	{
		Log.d("WORDROLL", "activity- flutter resume");
		super.onResume();
		// Set on every resume, so an instance started later sees that one is already showing.
		isMovingToFlutter = true;
		if (PSUtil.isActualAppResume()) {
			GameSpecific.onResume();
		}
	}

	@Override
	protected void onPause()
	{
		Log.d("WORDROLL", "activity- flutter pausing");
		super.onPause();
		PSPNGameSpecific.onAppPause();
		GameSpecific.onPause();
	}

	@Override
	protected void onStop()
	{
		Log.d("WORDROLL", "activity- flutter stopping");
		super.onStop();
		// While another Flutter activity is counted, the stopping one only decrements the count,
		// whichever of them stops first. Example: a base screen plus one popup
		// gives a count of 1. The popup stop takes it to 0. The base stop then clears the flag and
		// calls GameSpecific.onStop.
		if (concurrentViews > 0)
		{
			concurrentViews--;
			return;
		}
		isMovingToFlutter = false;
		GameSpecific.onStop();
	}

	@Override
	protected void onRestart()
	{
		Log.d("WORDROLL", "activity- flutter restarting");
		super.onRestart();
		// Stacked activities skip the restart check. Only a non-stacked one decides whether to
		// finish.
		if(isStackedActivity)
		{
			return;
		}
		if (GameSpecific.shouldGameRestart())
		{
			finish();
		}
		else
		{
			// The game continues, so the recorded background time is reset.
			GameSpecific.setActivityBackgroundTime(0L);
		}
	}
}
