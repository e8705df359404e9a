/*
 * Builds a fixed version label from three literal parts, giving "M150901-0".
 */
package jp.co.zenvanex.sdk;

class BuildInfo {
	public static String getBuildVersion()
	{
		return String.format("%s%s-%s", "M", "150901", "0");
	}
}
