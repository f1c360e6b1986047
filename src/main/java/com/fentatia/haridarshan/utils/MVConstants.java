/*
 * Holds the app's fixed values in one place: alert and progress text, request parameter names,
 * server endpoint paths, short method codes and preference names. Utils reads from it directly. It
 * opens the SharedPreferences file named by PREFS_NAME for every preference read and write. It
 * uses the RMConstants names as keys of the header map sent with error logs. It also builds
 * per-brand token keys from TOKEN_KEY.
 */
package com.fentatia.haridarshan.utils;

public interface MVConstants {

    /**
     * Utils.getDataFromPreference returns this for a null or empty key, and showHideProgress logs
     * with it as the tag.
     */
    String EMPTY_STRING = "";
    String TESTFAIRY_TOKEN = "YOUR_TESTFAIRY_TOKEN";

    String OOPS_TITLE = "Oops..";
    String SUCCESS_TITLE = "Success!";
    /**
     * showHideProgress always shows this as the HUD label; the caller's message becomes only the
     * details label, and its title goes only into the log.
     */
    String PROGRESS_TITLE = "Please wait...";

    String ERROR_PRODUCT_VERIFICATION_FAILED = "Product verification failed. ";

    String ERROR_CAMERA_UNAVAILABLE = "Rear Facing Camera Unavailable";
    String ERROR_EMPTY_PRODUCT_CODE = "Please enter scratched code first.";
    String ERROR_BRAND_NOT_SELECTED = "Please select a brand first";
    String ERROR_UNEXPECTED_RESPONSE = "Unexpected response received frome server";
    String ERROR_LOCATION_PERMISSION_DISABLED = "Enable location access from device setting";

    String PROGRESS_PRODUCT_VERIFICATION = "Product code verification in progress";
    String PROGRESS_PRODUCT_LIST_LOADING = "Please wait while product list is being loaded.";

    int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x4;
    int OTP_TIMEOUT_DURATION            = 40000;
    int SPLASH_DURATION                 = 1000;

    /**
     * Every helper in Utils opens this one preferences file in private mode, so values written by
     * setDataToPreference are the ones getDataFromPreference and sendErrorLogToServer read back.
     */
    String PREFS_NAME = "Mobile_Verification_Settings";
    /**
     * A key for a value stored in the PREFS_NAME preferences file.
     */
    String MOBILE_NUMBER_IS_VERIFIED = "mobile_number_is_verified";

    /**
     * Names of request parameters. In sendErrorLogToServer they are map keys for the values sent.
     * TOKEN_KEY is also a suffix for stored tokens: brand id "12" reads the preference
     * "12token_key".
     */
    interface RMConstants {
        String MOBILE_NUMBER_KEY = "mobile_no";
        String RECEIVER_MOBILE_NUMBER_KEY = "receiver_mobile_no";
        String OTP_KEY = "otp";
        String PRODUCT_CODE_KEY = "code";
        String PIN_KEY = "pin_code";
        String LINE_NUMBER_KEY = "line_number";
        String ERROR_DESCRIPTION_KEY = "error_desc";
        String ERROR_TYPE_KEY = "error_type";
        String MODULE_NAME_KEY = "module_name";
        String ERROR_CODE_KEY = "error_code";
        String API_KEY = "KEY";
        String RESPONSE_FORMAT_KEY = "format";
        String BRAND_ID_KEY = "brand_id";
        String TOKEN_KEY = "token_key";
        String APP_ID_KEY = "app_id";
        String IMEI_NUMBER_KEY = "imei_no";
        String AUTH_MEDIUM_KEY = "auth_medium";
        String APP_OS_KEY = "app_os";
        String LATITUDE_KEY = "lati";
        String LONGITUDE_KEY = "longi";
        String USER_NAME_KEY = "u_name";
        String DOB_KEY = "u_dob";
        String GENDER_KEY = "u_gender";
        String EMAIL_KEY = "u_email";
        String ADDRESS_KEY = "full_address";
        String CONTACT_PERSON_KEY = "contact_person";
        String CITY_KEY = "city";
        String SS_DISTRIBUTOR_NAME_KEY = "ss_distributor_name";
        String IMAGE_URL = "image_url";
        String SEND_POINT = "send_point";
        String POINT_ID = "point_id";
        String POINT_HISTORY = "point_history";
    }

    /**
     * Paths only, each starting with a slash and carrying no scheme or host.
     */
    interface ServerUrls {
        String GENERATE_OTP_URL = "/public/admin/data/api/otpgen";
        String VALIDATE_OTP_URL = "/public/admin/data/api/otpchk";
        String VALIDATE_PRODUCT_URL = "/public/admin/data/api/srandcode";
        String ERROR_LOG_URL = "/public/admin/logerror/api/mobileapplog";
        String GET_USER_DETAIL_URL = "/public/admin/data/api/userinfo";
        String BRAND_LIST_URL = "/public/admin/brandlist/api/brands";
        String SAVE_USER_DETAILS = "/public/admin/userdetail/api/saveuser";
        String UPLOAD_IMAGE_URL = "/public/upload.php";

        String SEND_POINT_URL = "/public/gratifunctions/sendpoints";
        String POINT_RECEIVER_URL = "/public/gratifunctions/searchreceiveruser";
        String ACCEPT_POINT_RECEIVED_URL = "/public/gratifunctions/receivepoint";
        String CANCEL_SENT_POINT_URL = "/public/gratifunctions/undosentpoint";
        String GET_POINT_HISTORY_URL = "/public/gratifunctions/pointhistory";
        String REDEEM_POINTS_URL = "/public/gratifunctions/redeempoints";
        String REDEEM_HISTORY_URL = "/public/gratifunctions/redeemhistory";

    }

    interface AuthenticationMethod {
        String AUTH_MAN = "MNL";
        String AUTH_2D = "QRC";
        String AUTH_OCR = "OCR";
        String AUTH_NFC = "NFC";
    }

    interface ErrorCodes {
        int REQUEST_PARAMETERS_NOT_FOUND = 1000;
    }

    /* To launch ZBar QR Scanner */
    int ZBAR_SCANNER_REQUEST = 0;
}
