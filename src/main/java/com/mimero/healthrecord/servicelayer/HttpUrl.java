/*
 * Central table of the server endpoint strings the app calls, all built from a single Host base.
 * getInstance lazily creates the one instance, and its field initializers run at that moment, so
 * Host is read from the system property then and later property changes have no effect. Fields
 * ending in lastSentTime= or author= are prefixes the caller completes by appending a value, and
 * the file, cms and shop bases end with a slash for the same reason. Each getter returns its field
 * unchanged.
 */
package com.mimero.healthrecord.servicelayer;

public class HttpUrl {
	/**
	 * Reads the system property healthrecord.api.host, using the built-in default when it is
	 * unset. It must stay declared above every field that concatenates it, or the compiler rejects
	 * the forward reference.
	 */
	private final String Host = System.getProperty("healthrecord.api.host", "https://health-api.example");

	/**
	 * Token endpoint under /oauth2, outside the /api/v1 prefix used by the data endpoints.
	 */
	private final String HttpUrl_Login = Host + "/oauth2/token";
	/**
	 * Like every list URL here, this ends at lastSentTime=, leaving the caller to append a time
	 * value.
	 */
	private final String HttpUrl_getBloodPressureData = Host
			+ "/api/v1/measure/bloodpressure/items?lastSentTime=";
	private final String HttpUrl_getBloodGlucoseData = Host
			+ "/api/v1/measure/bloodsugar/items?lastSentTime=";
	private final String HttpUrl_getBloodLipidData = Host
			+ "/api/v1/measure/bloodfat/items?lastSentTime=";
	private final String HttpUrl_getWeightData = Host
			+ "/api/v1/measure/bodyfigure/items?lastSentTime=";
	private final String HttpUrl_getPhoto = Host + "/api/v1/file/";
	/**
	 * Same string as HttpUrl_getPhoto, so both getters return an identical base.
	 */
	private final String HttpUrl_getThumbPhoto = Host + "/api/v1/file/";
	private final String HttpUrl_getHealthClubPhoto = Host
			+ "/api/v1/cms/img/";
	private final String HttpUrl_getMedicalHistoryData = Host
			+ "/api/v1/medicalHistory/items?lastSentTime=";
	private final String HttpUrl_getMedicalRecordData = Host
			+ "/api/v1/medicinePlan/items?lastSentTime=";
	/**
	 * Fixes paging at page 1 with page size 100 and ends at author=, where the caller appends the
	 * author value.
	 */
	private final String HttpUrl_getHealthClub = Host
			+ "/api/v1/cms/items?pageIndex=1&pageSize=100&author=";
	/**
	 * Base for single cms items; the caller appends the rest after the slash.
	 */
	private final String HttpUrl_getHealthClubDetile = Host + "/api/v1/cms/";
	/**
	 * Same path as HttpUrl_register, so the two share one endpoint string.
	 */
	private final String HttpUrl_getUserInfo = Host + "/api/v1/user";
	
	//病史描述
	private final String HttpUrl_getMedicalSymptoms = Host
			+ "/api/v1/medicalHistorySymptom/items?lastSentTime=";
	//家族病史
	private final String HttpUrl_getMedicalFamily = Host
			+ "/api/v1/familialDiseaseHistory/items?lastSentTime=";
	//遗传史
	private final String HttpUrl_getMedicalGenetic = Host
			+ "/api/v1/inheritableDeseaseHistory/items?lastSentTime=";

	private final String HttpUrel_getSessionId = Host + "/api/v1/untility/sms/sessionID";
	
	private final String HttpUrl_register = Host + "/api/v1/user";
	private final String HttpUrl_resetPassword = Host + "/api/v1/user/resetpwd";
	private final String HttpUrl_forgetPassword = Host + "/api/v1/user/pwd";

	/**
	 * Fixed path with nothing to append, unlike the lastSentTime list URLs.
	 */
	private final String HttpUrl_getDepureUse = Host
			+ "/api/v1/measure/deepuredosage/getTodyDeepuredosage";
	private final String HttpUrl_sendBloodPressureData = Host
			 + "/api/v1/measure/bloodpressure";
	private final String HttpUrl_sendBloodGlucoseData = Host
			+ "/api/v1/measure/bloodsugar";
	private final String HttpUrl_sendWeightData = Host
			+ "/api/v1/measure/bodyfigure";
	/**
	 * Same path as HttpUrl_getPhoto, without the trailing slash.
	 */
	private final String HttpUrl_sendBloodpilidPhoto = Host + "/api/v1/file";
	private final String HttpUrl_SendBloodLipidData = Host
			+ "/api/v1/measure/bloodfat";
	private final String HttpUrl_SendMedicalHistoryData = Host
			+ "/api/v1/medicalHistory";
	private final String HttpUrl_SendMedicalRecordData = Host
			+ "/api/v1/medicinePlan";
	private final String HttpUrl_SendDepureUse = Host
			+ "/api/v1/measure/deepuredosage";
	private final String HttpUrl_SendMedicalSymptoms = Host
			+ "/api/v1/medicalHistorySymptom";
	private final String HttpUrl_SendMedicalFamily = Host
			+ "/api/v1/familialDiseaseHistory";

	private final String HttpUrl_SendMedicalGenetic = Host
			+ "/api/v1/inheritableDeseaseHistory";
	
	private final String HttpUrl_SendVerifidId=Host+"/api/v1/untility/sms";

	/**
	 * Shop web pages; the caller appends the page name.
	 */
	private final String HttpUrl_getShop = Host + "/shop/";

	/**
	 * Single shared instance, created on the first getInstance call and kept in this static field
	 * afterwards.
	 */
	private static HttpUrl httpUrl;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private HttpUrl() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HttpUrl getInstance() {
		if (httpUrl == null) {
			httpUrl = new HttpUrl();
		}
		return httpUrl;
	}

	public String getHttpUrl_Login() {
		return HttpUrl_Login;
	}

	public String getHttpUrl_getBloodPressureData() {
		return HttpUrl_getBloodPressureData;
	}

	public String getHttpUrl_sendBloodPressureData() {
		return HttpUrl_sendBloodPressureData;
	}

	public String getHttpUrl_getBloodGlucoseData() {
		return HttpUrl_getBloodGlucoseData;
	}

	public String getHttpUrl_getBloodLipidData() {
		return HttpUrl_getBloodLipidData;
	}

	public String getHttpUrl_getWeightData() {
		return HttpUrl_getWeightData;
	}

	public String getHttpUrl_sendBloodGlucoseData() {
		return HttpUrl_sendBloodGlucoseData;
	}

	public String getHttpUrl_sendWeightData() {
		return HttpUrl_sendWeightData;
	}

	public String getHttpUrl_sendBloodpilidPhoto() {
		return HttpUrl_sendBloodpilidPhoto;
	}

	public String getHttpUrl_SendBloodLipidData() {
		return HttpUrl_SendBloodLipidData;
	}

	public String getHttpUrl_SendMedicalHistoryData() {
		return HttpUrl_SendMedicalHistoryData;
	}

	public String getHttpUrl_getPhoto() {
		return HttpUrl_getPhoto;
	}

	public String getHttpUrl_getMedicalHistoryData() {
		return HttpUrl_getMedicalHistoryData;
	}

	public String getHttpUrl_SendMedicalRecordData() {
		return HttpUrl_SendMedicalRecordData;
	}

	public String getHttpUrl_getMedicalRecordData() {
		return HttpUrl_getMedicalRecordData;
	}

	public String getHttpUrl_getHealthClub() {
		return HttpUrl_getHealthClub;
	}

	public String getHttpUrl_getHealthClubPhoto() {
		return HttpUrl_getHealthClubPhoto;
	}

	public String getHttpUrl_getHealthClubDetile() {
		return HttpUrl_getHealthClubDetile;
	}

	public String getHttpUrl_getUserInfo() {
		return HttpUrl_getUserInfo;
	}

	public String getHttpUrl_SendDepureUse() {
		return HttpUrl_SendDepureUse;
	}

	public String getHttpUrl_getMedicalSymptoms() {
		return HttpUrl_getMedicalSymptoms;
	}

	public String getHttpUrl_SendMedicalSymptoms() {
		return HttpUrl_SendMedicalSymptoms;
	}

	public String getHttpUrl_getMedicalFamily() {
		return HttpUrl_getMedicalFamily;
	}

	public String getHttpUrl_SendMedicalFamily() {
		return HttpUrl_SendMedicalFamily;
	}

	public String getHttpUrl_getMedicalGenetic() {
		return HttpUrl_getMedicalGenetic;
	}

	public String getHttpUrl_SendMedicalGenetic() {
		return HttpUrl_SendMedicalGenetic;
	}

	public String getHttpUrel_getSessionId() {
		return HttpUrel_getSessionId;
	}

	public String getHttpUrl_SendVerifidId() {
		return HttpUrl_SendVerifidId;
	}

	public String getHttpUrl_register() {
		return HttpUrl_register;
	}

	public String getHttpUrl_resetPassword() {
		return HttpUrl_resetPassword;
	}

	public String getHttpUrl_forgetPassword() {
		return HttpUrl_forgetPassword;
	}

	/**
	 * Returns the same base as getHttpUrl_getPhoto.
	 */
	public String getHttpUrl_getThumbPhoto() {
		return HttpUrl_getThumbPhoto;
	}

	public String getHttpUrl_getDepureUse() {
		return HttpUrl_getDepureUse;
	}

	public String getHttpUrl_getShop() {
		return HttpUrl_getShop;
	}

}
