/*
 * Builds Android Notification objects. CreateTextNotif reads title, content, style, badge number
 * and color from a scheduling intent's extras, while CreatePushTextNotif takes them as arguments.
 * In both, tapping opens a package's launch activity through a PendingIntent keyed by the
 * notification id. That PendingIntent uses FLAG_UPDATE_CURRENT, plus FLAG_MUTABLE on API 31 and
 * later via GetMutabilityFlag.
 */
package com.zenbevio.androidnotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper;
import com.unity3d.player.R;

import java.util.Calendar;

import velvinix.Util;

public class NotificationBuilder 
{
	private static Context context = null;

	public static void setContext(Context context) {
		NotificationBuilder.context = context;
	}

	public static Notification CreateTextNotif(Context context,Intent intent,String channelId)
	{
		// The channel-taking constructor needs API 26 or later.
		Notification.Builder builder = new Notification.Builder(context,channelId);

		// Set up the default icons
		Resources r = context.getResources();
		// The large icon is looked up by resource name at run time, while the small icon comes
		// from the compiled R class.
		Bitmap largeIcon = BitmapFactory.decodeResource(r, r.getIdentifier("icon_large", "drawable", context.getPackageName()));
		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(R.drawable.icon_small);

		// The id doubles as the PendingIntent request code, so notifications with different ids
		// get separate tap intents; it is -1 when missing.
		int id = intent.getIntExtra("id", -1);

		String title = intent.getStringExtra("textTitle");
		String content = intent.getStringExtra("textContent");
		// The target package is fixed here rather than taken from the intent, and all of the
		// intent's extras are passed to the launched activity.
		PendingIntent pendingIntent = GetNotificationPendingIntent(context, id, "in.mellavo.wordbingo", intent.getExtras());
		boolean autoCancel = intent.getBooleanExtra("autoCancel", true);
		BaseViewHelper.applyNotificationContent(builder,title,content,pendingIntent,autoCancel).setShowWhen(true);


		//seems to be the best default
		builder.setVibrate(new long[] { 1000, 1000});
		// the number displayed in the notification
		int number = intent.getIntExtra("number", 0);
		// A missing "number" defaults to 0, which is still set; only negative values skip
		// setNumber.
		if (number >= 0)
			builder.setNumber(number);

		int style = intent.getIntExtra("style", 0);
		// Only style 2 switches to BigTextStyle for the expanded view; any other value keeps the
		// default text layout.
		if (style == 2)
			builder.setStyle(new Notification.BigTextStyle().bigText(content));


		Calendar cal = Calendar.getInstance();
		builder.setWhen(cal.getTime().getTime());

		int color = intent.getIntExtra("color", 0);

		// A color of 0 means none; any other ARGB value both tints and colorizes the notification.
		if(color != 0)
		{
			builder.setColor(color);
			builder.setColorized(true);
		}


		return builder.build();
	}
	/**
	 * With FLAG_UPDATE_CURRENT, a later call with the same id and package replaces the extras of
	 * the existing PendingIntent instead of making a second one. SINGLE_TOP reuses the activity if
	 * it is already on top.
	 */
	public static PendingIntent GetNotificationPendingIntent(Context context, int id, String packageName, Bundle extras)
	{
		Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		startIntent.putExtras(extras);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		int flag = PendingIntent.FLAG_UPDATE_CURRENT;

		flag = GetMutabilityFlag(flag);

		return PendingIntent.getActivity(context, id, startIntent, flag);
	}


	public static Notification CreatePushTextNotif(Context context, int id, String title, String content, String ticker, String packageName, String iconPath, Bitmap image, int color, Boolean vibrate, Boolean sound, Boolean lights, Bundle extras, String channelId)
	{
		Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

		try {
			if (extras != null)
				startIntent.putExtras(extras);
		}catch (Exception e)
		{
			e.printStackTrace();
			Util.LogException(e);
		}
		startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		flag = GetMutabilityFlag(flag);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, startIntent, flag);
		// Built with the channel-less constructor; the channel is attached afterwards by
		// setChannelId.
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(content)
				.setStyle(new Notification.BigTextStyle().bigText(content))
				.setAutoCancel(true)
				.setShowWhen(true);
		builder.setColor(color);
		if (ticker != null && ticker.length() > 0)
		{
			builder.setTicker(ticker);
		}
		// Only whether iconPath is non-empty matters: its content is not read, and the small icon
		// is always icon_small.
		if (iconPath != null && iconPath.length() > 0)
		{
			builder.setSmallIcon(R.drawable.icon_small);
		}
		if (image != null)
		{
			builder.setLargeIcon(image);
		}
		if (sound) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (vibrate) builder.setVibrate(new long[] { 1000, 1000});
		// Green light with 3000 ms on and 3000 ms off. Sound, vibration and lights are each opt-in
		// here, unlike CreateTextNotif, which always vibrates.
		if (lights) builder.setLights(Color.GREEN, 3000, 3000);
		builder.setChannelId(channelId);
		return builder.build();
	}


	/**
	 * From API 31 a PendingIntent must state its mutability or creating it fails. There,
	 * FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_MUTABLE; on older versions the flag
	 * is returned unchanged.
	 */
	public static int GetMutabilityFlag(int flag)
	{
		if (Build.VERSION.SDK_INT >= 31)
		{
			flag = flag | PendingIntent.FLAG_MUTABLE;
		}
		return flag;
	}

}
