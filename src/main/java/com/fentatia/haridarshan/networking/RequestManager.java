/*
 * Turns caller-supplied string maps into HTTP requests for the app's server. Each public method
 * reads its keys from the map and checks the required ones; several must also be non-empty. It
 * then copies them, with fixed fields such as KEY, format and often app_id and appOs, into a
 * RequestParams and passes that with the caller's handler to NetworkController.get, post or
 * getImage. If the map is null or a required value is missing, nothing is sent: the method calls
 * the handler's onFailure itself with REQUEST_PARAMETERS_NOT_FOUND and a text body. appOs is built
 * once at class load, and getBrandListFromServer first writes MASTER_URL into the shared
 * ConfigData.
 */
package com.fentatia.haridarshan.networking;

import android.os.Build;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fentatia.haridarshan.model.ConfigData;
import com.fentatia.haridarshan.utils.MVConstants.ErrorCodes;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * All members are static, so the class is used without an instance. Every request method takes the
 * same pair of arguments: a HashMap of string values keyed by the server's own parameter names,
 * and the AsyncHttpResponseHandler that receives either the network reply or the local parameter
 * failure.
 */
public class RequestManager {

	//App/Server coded details
	public static String APP_ID="YOUR_APP_ID";
	//Master server that lists the brands; a setting, so a run can point it elsewhere
	public static String MASTER_URL="http://server.example";
	/**
	 * Sent under the name KEY in every RequestParams this class builds; getBrandLogoFromServer,
	 * which builds none, is the only request method that does not send it.
	 */
	private static String SERVER_API_KEY="YOUR_API_KEY";

	//Returning from server
	private static String SERVER_REPONSE_FORMAT="json";

	/**
	 * Device description sent as app_os by several methods, built once when the class loads from
	 * the manufacturer, the model, the word Android, the release string and the name from
	 * versionCodeName, joined by spaces. When versionCodeName finds no match it returns an empty
	 * string, so the value then ends with a trailing space.
	 */
	private static String appOs = Build.MANUFACTURER
			+ " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
			+" " + versionCodeName();

	//Name of the VERSION_CODES constant whose value is this device's SDK level
	private static String versionCodeName(){
		// Scans every public field of VERSION_CODES and returns the first whose value equals
		// SDK_INT; for example, on a device whose SDK_INT is 23 the result is the name of the
		// constant holding 23. Java does not fix the order getFields returns, so if two constants
		// shared a value either name could come back.
		for(Field field : Build.VERSION_CODES.class.getFields()){
			try {
				// The static check comes first because getInt is called with a null receiver,
				// which is only valid for a static field; the && short-circuit keeps getInt from
				// running on any instance field.
				if(Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT){
					return field.getName();
				}
			} catch (IllegalAccessException e) {
				// A field that cannot be read is logged and skipped, and the scan goes on with the
				// next field instead of aborting.
				e.printStackTrace();
			}
		}
		// Reached only when no constant matches the running SDK level; appOs then carries an empty
		// version name.
		return "";
	}

	/**
	 * Asks the server to generate a one-time code for a device and number. imei_no and mobile_no
	 * must be non-empty, and brand_id must be present but may be empty. The request also carries
	 * app_id, app_os, KEY and format and goes out as a GET to the otpgen path.
	 */
	public static void generateOtp(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler){

		// A null map is answered through the second failure branch below, not by an exception, so
		// a caller that passes null still gets a callback.
		if(params != null){
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");

			// Length checks run only after the null checks, thanks to && short-circuiting. For
			// example, imei_no "" with mobile_no "98" fails here, while brand_id "" passes because
			// it is only checked for null.
			if(imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					brandId!=null){

				// A new RequestParams is created on each call, so parameters from one request are
				// not carried into the next.
				RequestParams requestParams = new RequestParams();
				requestParams.put("app_id", APP_ID);
				requestParams.put("app_os", appOs);
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/admin/data/api/otpgen", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				// onFailure runs on the caller's thread before this method returns, with null
				// headers and a null throwable, so handler code must not assume either is set; the
				// status argument is the app's own REQUEST_PARAMETERS_NOT_FOUND constant.
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			// Same failure path as above, but reached when the whole map is null, with a body
			// saying the parameters are missing.
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
		}
	}

	/**
	 * Checks a one-time code against the server. Compared with generateOtp it also requires a
	 * non-empty otp, still accepts an empty brand_id, and does not send app_id or app_os; the GET
	 * goes to the otpchk path.
	 */
	public static void validateOtp(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler){

		if(params!=null){
			String otp = params.get("otp");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");

			// All four conditions must hold; an otp of "" or a missing otp key sends the call to
			// the failure branch just like a missing number.
			if(imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					otp != null && otp.length()>0 &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("otp", otp);
				requestParams.put("brand_id", brandId);
				requestParams.put("format", SERVER_REPONSE_FORMAT);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/admin/data/api/otpchk", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number,otp and imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
		}
	}


	/**
	 * Sends a product code check along with a location. Only imei_no, mobile_no, token_key and
	 * auth_medium must be non-empty. code, lati, longi and brand_id are read but not checked, so
	 * absent keys reach RequestParams as null values. The request adds KEY, format, app_id and
	 * app_os and is a GET to the srandcode path.
	 */
	public static void validateProduct(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler){
		if(params!=null){
			String lati= params.get("lati");
			String longi= params.get("longi");
			String brand_id= params.get("brand_id");
			String tokenKey= params.get("token_key");
			String code= params.get("code");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String authMediumCode= params.get("auth_medium");

			
			// Example: a map with all four required keys non-empty but no "code" entry passes this
			// test, and the request is still built.
			if(imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null && tokenKey.length()>0 &&
					authMediumCode != null && authMediumCode.length()>0){

				RequestParams requestParams = new RequestParams();
				requestParams.put("token_key", tokenKey);
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("code", code);
				requestParams.put("longi", longi);
				requestParams.put("lati", lati);
				requestParams.put("brand_id", brand_id);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("app_id",APP_ID);
				requestParams.put("app_os", appOs);
				requestParams.put("auth_medium", authMediumCode);


				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/admin/data/api/srandcode", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number,otp and imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
		}
	}
	
	
	/**
	 * 	This method is for send error log to sever
	 * */
	public static void sendErrorLogsToServer(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler){

		// Reports an app-side error to the log endpoint. error_desc, mobile_no, token_key and
		// auth_medium must be non-empty, while error_type, error_code, module_name and line_number
		// are forwarded unchecked and may be null. The request is a GET to the logerror path.
		if(params!=null){
			String mobileNumber= params.get("mobile_no");
			String errorType= params.get("error_type");
			String errorCode= params.get("error_code");
			String errorSource= params.get("module_name");
			String errorLocation= params.get("line_number");
			String tokenKey= params.get("token_key");
			String errorDesc= params.get("error_desc");
			String authMediumCode= params.get("auth_medium");

			
			// The required set differs from the other methods: imei_no is neither read nor
			// required here, so a log can be sent from code that has no device identifier.
			if(errorDesc != null && errorDesc.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null && tokenKey.length()>0 &&
					authMediumCode != null && authMediumCode.length()>0){

				RequestParams requestParams = new RequestParams();
				requestParams.put("token_key", tokenKey);
				requestParams.put("error_type", errorType);
				requestParams.put("error_code", errorCode);
				requestParams.put("module_name", errorSource);
				requestParams.put("line_number", errorLocation);
				requestParams.put("error_desc", errorDesc);
				requestParams.put("mobile_no",mobileNumber);
				
				requestParams.put("KEY", SERVER_API_KEY);				
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("app_id",APP_ID);
				requestParams.put("app_os", appOs);
				requestParams.put("auth_medium", authMediumCode);


				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/admin/logerror/api/mobileapplog", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number,otp, auth medium and imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
		}
	}

	/**
	 * Fetches the brand list from the master server. MASTER_URL is written into the shared
	 * ConfigData before the parameters are checked, so even a call that fails validation leaves
	 * baseURL set to MASTER_URL for whatever reads it next.
	 */
	public static void getBrandListFromServer(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler){

		//Set master server
		ConfigData.sharedConfigData().baseURL=MASTER_URL;
		
		if(params != null){
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");

			// Only presence is checked here, so imei_no "" and mobile_no "" both pass;
			// generateOtp, by contrast, rejects empty values.
			if(imeiNumber != null &&
				mobileNumber != null ){

				// No brand_id is sent; the request carries KEY, imei_no, app_id, app_os, mobile_no
				// and format.
				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("imei_no", imeiNumber);
	            requestParams.put("app_id",APP_ID);
	            requestParams.put("app_os", appOs);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/admin/brandlist/api/brands", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number,app id, app os and imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);                                                       
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
	}
     
	
	//Get brand logo as IMAGE
    public static void getBrandLogoFromServer(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	
    	// Fetches an image by URL. The URL comes from the map's image_url entry and is handed
    	// whole to getImage without a RequestParams, so KEY and the other fixed fields are not
    	// added. Only the presence of image_url is checked, so an empty string is forwarded.
    	if(params != null){
			String imageUrl = params.get("image_url");

			if(imageUrl != null){
				NetworkController.getImage(imageUrl, null, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Image URL is required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);                                                       
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
		}
    }

    
    /**
     * Requests the user's profile. imei_no and mobile_no must be non-empty, while token_key and
     * brand_id need only be present, so empty strings for those two still go out. The GET goes to
     * the userinfo path without app_id or app_os.
     */
    public static void getUserDetails(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
		if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");

			if(imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/admin/data/api/userinfo", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
    }
    
    /**
     * Same required keys and the same six parameters as getUserDetails; only the path differs, a
     * GET to pointhistory under gratifunctions.
     */
    public static void getUserPointHistoryRecords(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");

			if(imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/gratifunctions/pointhistory", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
	}
    
    /**
     * Looks up the user who would receive points. It adds receiver_mobile_no to the getUserDetails
     * set; that key must be present but may be empty, and it is sent under the same name.
     */
    public static void getPointReceiverUserDetails(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");
			String receiverMobileNumber= params.get("receiver_mobile_no");

			// receiver_mobile_no is tested first, so a missing receiver short-circuits the rest of
			// the condition and goes straight to the failure branch.
			if(receiverMobileNumber !=null &&
					imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);
				requestParams.put("receiver_mobile_no",receiverMobileNumber);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/gratifunctions/searchreceiveruser", requestParams, responseHandler);

			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
    }
    
    /**
     * Transfers points to another user. send_point and receiver_mobile_no must both be present,
     * but neither is checked for content or format, so a value such as "abc" or "-5" is forwarded
     * as is.
     */
    public static void sendPointsToUser(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");
			String receiverMobileNumber= params.get("receiver_mobile_no");
			String sendingPoint= params.get("send_point");

			// send_point and receiver_mobile_no are tested before the identity keys; if either is
			// absent, the call goes to the failure branch.
			if(sendingPoint != null && receiverMobileNumber !=null &&
					imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);
				requestParams.put("receiver_mobile_no",receiverMobileNumber);
				requestParams.put("send_point",sendingPoint);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/gratifunctions/sendpoints", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
    }
    
    /**
     * Undoes an earlier point transfer identified by point_id. Apart from point_id, it has the
     * same checks and fields as sendPointsToUser without the receiver and amount, and it sends a
     * GET to undosentpoint.
     */
    public static void cancelPointSent(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");
			String pointId= params.get("point_id");

			// point_id is the only key beyond the usual identity set, and it only needs to be
			// present.
			if(pointId != null &&
					imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);
				requestParams.put("point_id",pointId);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/gratifunctions/undosentpoint", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}

    }
    
    /**
     * Accepts received points. It requires point_id, lati and longi along with the usual identity
     * keys and, unlike the lookup, send and cancel calls, also sends app_id and app_os.
     */
    public static void acceptPointReceived(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");
			String pointId= params.get("point_id");
			String lati= params.get("lati");
			String longi= params.get("longi");

			// The three extra keys are checked only for presence, so lati "" passes while a
			// missing lati fails.
			if(longi != null && lati !=null && pointId !=null &&
					imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);
				requestParams.put("point_id",pointId);
				requestParams.put("app_id",APP_ID);
				requestParams.put("app_os", appOs);
				requestParams.put("longi", longi);
				requestParams.put("lati", lati);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/gratifunctions/receivepoint", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
    }
    
    /**
     * Saves the user's profile with a POST to the saveuser path. Only imei_no and mobile_no (both
     * non-empty) and brand_id (present) are required. token_key and the four u_ fields are always
     * put, even when null, while the five address-style fields are added only when non-empty.
     */
    public static void saveUserDetails(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");
			String token_key= params.get("token_key");
			String uName= params.get("u_name");
			String uGender= params.get("u_gender");
			String uEmail= params.get("u_email");
			String uDob= params.get("u_dob");
			String city= params.get("city");
			String pinCode= params.get("pin_code");
			String fullAddress= params.get("full_address");
			String contactPerson= params.get("contact_person");
			String ssdName= params.get("ss_distributor_name");

			// token_key is not in this condition, so a profile can be posted with no token_key
			// entry at all; it is then put as null.
			if(imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					brandId != null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("brand_id",brandId);
				requestParams.put("token_key",token_key);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("u_name", uName);
				requestParams.put("u_gender", uGender);
				requestParams.put("u_email", uEmail);
				requestParams.put("u_dob", uDob);
				// Each optional field follows the same rule: for example, pin_code "" is left out
				// of the request, while pin_code "110001" is sent.
				if( city !=null && city.length()>0){
					requestParams.put("city", city);
				}
				if( fullAddress !=null && fullAddress.length()>0){
					requestParams.put("full_address", fullAddress);
				}
				if( pinCode !=null && pinCode.length()>0){
					requestParams.put("pin_code", pinCode);
				}
				if( contactPerson !=null && contactPerson.length()>0){
					requestParams.put("contact_person",contactPerson);
				}
				if( ssdName !=null && ssdName.length()>0){
					requestParams.put("ss_distributor_name",ssdName);
				}

				//POST Request fighted with the server to get back respond
				NetworkController.post("/public/admin/userdetail/api/saveuser", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
    }
    
    /**
     * Fetches redemption history. It has the same required keys as getUserDetails, adds app_id and
     * app_os to the request, and sends a GET to redeemhistory.
     */
    public static void redeemHistory(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");

			if(imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);
				requestParams.put("app_id",APP_ID);
				requestParams.put("app_os", appOs);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/gratifunctions/redeemhistory", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
    }
    
    /**
     * Identical checks and parameters to redeemHistory; only the path differs, redeempoints.
     */
    public static void redeemPoints(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");
			String brandId= params.get("brand_id");

			if(imeiNumber != null && imeiNumber.length()>0 &&
					mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey != null &&
					brandId!=null){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("brand_id", brandId);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);
				requestParams.put("app_id",APP_ID);
				requestParams.put("app_os", appOs);

				//GET Request fighted with the server to get back respond
				NetworkController.get("/public/gratifunctions/redeempoints", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
    }
    
    /**
     * Posts to the upload.php path. It requires non-empty imei_no and mobile_no and a present
     * token_key but, unlike most methods here, neither reads nor sends brand_id.
     */
    public static void uploadImage(HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
    	if(params != null){
			String tokenKey = params.get("token_key");
			String imeiNumber = params.get("imei_no");
			String mobileNumber= params.get("mobile_no");

			// token_key passes when it is an empty string, since only its presence is tested.
			if(mobileNumber != null && mobileNumber.length()>0 &&
					tokenKey  != null &&
					imeiNumber  != null && imeiNumber.length()>0 ){

				RequestParams requestParams = new RequestParams();
				requestParams.put("KEY", SERVER_API_KEY);
				requestParams.put("imei_no", imeiNumber);
				requestParams.put("mobile_no",mobileNumber);
				requestParams.put("format", SERVER_REPONSE_FORMAT);
				requestParams.put("token_key", tokenKey);
				requestParams.put("app_id",APP_ID);
				requestParams.put("app_os", appOs);

				//POST Request fighted with the server to get back respond
				NetworkController.post("/public/upload.php", requestParams, responseHandler);
			}else{
				//Error information to send back caller
				byte[] responseBody="Mobile number are imei number are required".getBytes();
				responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);
			}
		}else{
			//Error information to send back caller
			byte[] responseBody="Request parameters are not available".getBytes();
			responseHandler.onFailure(ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND, null, responseBody, null);

		}
    }
}
