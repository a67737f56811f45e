/*
 * Opens a file or launches an app directly when a given package is installed. Otherwise it shows a
 * promotion UI offering to install that package, and each step is logged as an Analytics2 event
 * tagged with the caller's source. showOpenWithDialog uses an AlertDialog, and showMp3CutterDialog
 * uses a full-screen PopupWindow over the activity's decor view.
 */
package com.torsavia.videotomp3.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.AppUtils;
import com.torsavia.videotomp3.utils.PackageUtils;

import unnamed.Analytics2;

public class OpenWithAds
{
	public static void showOpenWithDialog(final Context context, final String path, final String mime, final String source, final String packageName)
	{
		// If the package is installed, the file opens straight away with the given path and mime,
		// and no dialog is shown.
		if (AppUtils.isInstalled(context, packageName))
		{
			AppUtils.openWith(context, path, mime);
			Analytics2.sendEvent(source, "OpenWith");
		}
		else
		{
			// The dialog is created before the listeners so they can capture it and dismiss it.
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.open_file_with_install_game_dialog, null);
			
			// The open_with and install buttons both use this listener, so both lead to the store;
			// only cancel opens the file in another app.
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Analytics2.sendEvent(source, "OpenWith/Install");
					dialog.dismiss();
					// The referrer is a fixed prefix with source added to the end, so the caller's
					// source is carried into the store request.
					AppUtils.openMarket(context, packageName, "&referrer=utm_source%3DV2Mp3%26utm_medium%3D" + source);
				}
			};
			contentView.findViewById(R.id.open_with).setOnClickListener(listener);
			contentView.findViewById(R.id.install).setOnClickListener(listener);
			contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Analytics2.sendEvent(source, "OpenWith/Others");
					dialog.dismiss();
					AppUtils.openWith(context, path, mime);
				}
			});
			dialog.setView(contentView);
			dialog.show();
			// This event is sent as soon as the dialog is shown, before any click.
			Analytics2.sendEvent(source, "OpenWith/ShowMp3Ad");
		}
	}
	
	/**
	 * It takes an Activity instead of a Context because the popup is anchored to the activity
	 * window's decor view.
	 */
	public static void showMp3CutterDialog(final Activity activity, final String source, final String packageName)
	{
		if (AppUtils.isInstalled(activity, packageName))
		{
			AppUtils.launchApp(activity, packageName);
			Analytics2.sendEvent(source, "OpenWith/ShowMp3Cutter");
		}
		else
		{
			View contentView = LayoutInflater.from(activity).inflate(R.layout.mp3_cutter_dialog, null);
			ImageView icon = contentView.findViewById(R.id.mp3_cutter_icon);
			ImageView cover = contentView.findViewById(R.id.mp3_cutter_cover);
			
			PackageUtils.loadImage(icon, R.drawable.big_mp3_cutter);
			PackageUtils.loadImage(cover, R.drawable.new_bg_mp3_cover);
			
			TextView install = contentView.findViewById(R.id.install);
			// The popup fills the screen and is focusable, so it takes focus from the activity
			// beneath it.
			final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The close button, the install button and the whole content view share this
					// listener. Only install opens the store, but every click dismisses the popup,
					// so tapping anywhere closes it.
					if (view.getId() == R.id.install)
					{
						Analytics2.sendEvent(source, "OpenWith/Install/ShowMp3Cutter");
						AppUtils.openMarket(activity, packageName, "&referrer=utm_source%3DV2Mp3%26utm_medium%3D" + source);
					}
					popupWindow.dismiss();
				}
			};
			
			contentView.findViewById(R.id.mp3_cutter_dialog_close).setOnClickListener(listener);
			install.setOnClickListener(listener);
			contentView.setOnClickListener(listener);
			
			popupWindow.setContentView(contentView);
			// An empty ColorDrawable background is set together with outside touchable, which is
			// the PopupWindow setup that lets touches outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			// This event name is the same one the installed branch sends.
			Analytics2.sendEvent(source, "OpenWith/ShowMp3Cutter");
		}
	}
}
