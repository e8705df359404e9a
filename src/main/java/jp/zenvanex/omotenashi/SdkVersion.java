package jp.zenvanex.omotenashi;

class SdkVersion {
	public static String getSdkVersion() {
		String sdkVersion = "2.5.6";
		
		return sdkVersion;
	}
	public static String getSdkEdition() {
		String sdkEdition = "";
		
		return sdkEdition;
	}
}
