/*
 * Reports the fixed SDK version "2.5.6" and an empty edition.
 */
package jp.zenvanex.omotenashi;

class SdkVersion {
	public static String getSdkVersion() {
		return "2.5.6";
	}
	public static String getSdkEdition() {
		return "";
	}
}
