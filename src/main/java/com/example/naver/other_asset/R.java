package com.example.naver.other_asset;

public final class R {
	/** An inner class that holds all the string resources of this module */
	public static final class string {
		public static final int app_name = 2131689506;
	}
}
