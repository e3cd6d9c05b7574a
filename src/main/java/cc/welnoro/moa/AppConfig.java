/*
 * Keeps the app's settings as a Java properties file named config in the app's files directory.
 * Each read loads the whole file again, and each write reads, changes and rewrites the whole file,
 * so a change is seen by the next read through the shared instance. Synchronized methods keep the
 * read, change and write steps of one instance from interleaving.
 */
package cc.welnoro.moa;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 应用程序配置：设置保存在应用文件目录下的 config 属性文件中
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";

	/** 默认的图片保存目录，以分隔符结尾 */
	public static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "welnoro" + File.separator;

	private static AppConfig appConfig;

	private final Context mContext;

	private AppConfig(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized AppConfig getAppConfig(Context context) {
		// The instance is replaced whenever a different application context is passed, and it
		// holds the application context where one exists rather than the caller's own.
		if (appConfig == null || appConfig.mContext != (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
			appConfig = new AppConfig(context);
		}
		return appConfig;
	}

	private File file() {
		return new File(mContext.getFilesDir(), APP_CONFIG);
	}

	public synchronized Properties get() {
		Properties props = new Properties();
		File f = file();
		// A missing or unreadable file yields empty properties, so get(key) then returns null.
		if (f.exists()) {
			try (FileInputStream in = new FileInputStream(f)) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	public String get(String key) {
		return get().getProperty(key);
	}

	private void save(Properties props) {
		File f = file();
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			props.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		save(props);
	}

	public synchronized void set(String key, String value) {
		Properties props = get();
		// Properties rejects a null key or value with a NullPointerException.
		props.setProperty(key, value);
		save(props);
	}

	public synchronized void remove(String... keys) {
		Properties props = get();
		for (String k : keys) {
			props.remove(k);
		}
		save(props);
	}
}
