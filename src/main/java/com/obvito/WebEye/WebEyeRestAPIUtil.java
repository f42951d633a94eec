package com.obvito.WebEye;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * REST client state for the LG U+ ("LUD…") model units: whether the list holds such units, those
 * units, and the Retrofit client to the vendor's server (property webeye.rest.url points it
 * elsewhere).
 */
public class WebEyeRestAPIUtil {
	public static boolean bModel_Lgu = false;
	public static boolean bNoti_FWUpdateShow = false;

	public static class RestAPI {
		public static final String restUrl = System.getProperty("webeye.rest.url", "http://ns.vendor.example/");
		public static Retrofit restApitClient;
		public static ArrayList<unitData> arrUnitDataLUD = new ArrayList<unitData>();
		private static RestAPI Restconnector;

		private RestAPI() {}

		public static RestAPI getInstance() {
			if (Restconnector == null) {
				synchronized (RestAPI.class) {
					if (Restconnector == null) {
						Restconnector = new RestAPI();
					}
				}
			}
			return Restconnector;
		}

		public static void createRetrofit() {
			restApitClient = new Retrofit.Builder()
					.baseUrl(restUrl)
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}
	}
}
