package platform.depended;

import com.norretix.mis.jcore.JCoreConfig;

/**
 * Both paths are read from the shared JCoreConfig instance on every call.
 */
public class ProjectPathResolver {

	/**
	 * To retrieve the application's path.
	 */
	public static String getAppPath() {
		return JCoreConfig.instance().getAppPath();
	}

	/**
	 * To retrieve the storage path.
	 */
	public static String getStoragePath() {
		return JCoreConfig.instance().getStoragePath();
	}
}
