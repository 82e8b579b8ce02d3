/*
 * Asks the launcher to add a home-screen shortcut by broadcasting the INSTALL_SHORTCUT action with
 * the app icon, the desktop name string and a MAIN/LAUNCHER intent that opens the given class.
 */
package com.galmeto.kk.util;

import android.content.Context;
import android.content.Intent;

import com.galmeto.kk.R;

/**
 * 桌面快捷添加
 *
 */
public class ShortcutHelper {
	public static void createShortcut(Context con, Class<?> clazz){
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent.ShortcutIconResource iconRes = null;
		iconRes = Intent.ShortcutIconResource.fromContext(con, R.drawable.app_icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				con.getString(R.string.app_desk_name));
		// With "duplicate" set to false, the launcher is asked not to add a second shortcut with
		// the same name.
		shortcut.putExtra("duplicate", false);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(con,clazz);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		con.sendBroadcast(shortcut);
	}
}
