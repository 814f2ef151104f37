/*
 * Loads the server address configuration as an AppConfig. It prefers the copy saved in private
 * storage when that copy carries the running version code, and otherwise parses the bundled asset
 * of the same name; saveToFile writes the copy that getAppConfig later checks.
 */
package com.beldetro.kuaid.util;

import android.content.Context;

import com.beldetro.kuaid.net.entity.AppConfig;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 服务器地址配置。安装包自带默认配置 assets/app_config.json; 在配置界面改过之后保存到
 * 应用私有目录的同名文件。保存的文件只对保存它的版本有效, 升级后重新用自带的默认配置。
 */
public class ConfigUtil {

	private static final String CONFIG_FILE = "app_config.json";

	public static AppConfig getAppConfig(Context context) {
		Gson gson = new Gson();
		try {
			if (context.getFileStreamPath(CONFIG_FILE).exists()) {
				AppConfig saved = gson.fromJson(StringUtils.genStringFromInputStream(context.openFileInput(CONFIG_FILE)), AppConfig.class);
				// A saved file from another build is ignored: a file saved under version code 12
				// is skipped once the app runs as 13, and the asset default is used instead.
				if (saved.getVersionCode() == getCurrentVersionCode(context)) {
					return saved;
				}
			}
			InputStream in = context.getAssets().open(CONFIG_FILE);
			return gson.fromJson(StringUtils.genStringFromInputStream(in), AppConfig.class);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
		}
	}

	public static int getCurrentVersionCode(Context context) {
		return PhoneUtil.getVersionCode(context);
	}

	public static void saveToFile(Context context, AppConfig config) {
		try {
			FileOutputStream out = context.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE);
			out.write(new Gson().toJson(config).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			AppLog.e("saveToFile:" + e);
		}
	}
}
