/*
 * Builds the text of request URLs, plus one list of login form fields, for a shop backend served
 * from two hosts. ISGO_HTTP_DATA_BASE is used for JSON API calls, and the two bitmap bases are
 * used for images and HTML pages. Most builders concatenate a path, the caller's raw parameters,
 * and a shared suffix from getNewEndHttpUrl. That suffix reads the mutable VERSION field on every
 * call, so assigning VERSION changes every URL built after the assignment. The class holds no
 * other state apart from the sort constants, which are encoded once when the class is initialized.
 */
package com.dravovik.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dravovik.application.IsgoApplication;
import com.dravovik.postfromdata.FormFieldKeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpUrl {
    public static final String ISGO_HTTP_BITMAP_BASE = "http://app.shop.example";
    public static final String ISGO_HTTP_DATA_BASE = ISGO_HTTP_BITMAP_BASE + "/api/";
    public static final String ISGO_HTTP_BITMAP_BASE_SEARCH = "http://www.shop.example/";


    public static final String ISGO_HTTP_USER_LOGIN = ISGO_HTTP_DATA_BASE + "u/login?_type=json";
    /**
     * This value is computed once, while the static fields are initialized in textual order. Later
     * assignments to VERSION therefore never reach it, unlike the builder methods, which call
     * getNewEndHttpUrl each time they run.
     */
    public static final String ISGO_HTTP_HOME_BANNER = ISGO_HTTP_DATA_BASE + "home/bs?_type=json" + getNewEndHttpUrl();
    public static final String ISGO_HTTP_USER_SENDMOBILE = ISGO_HTTP_DATA_BASE + "u/sendMobileCode?_type=json";
    public static final String ANDROID = "andrio";
    /**
     * This field is public and not final. With the default empty value, the suffix becomes
     * "&ver=&device=andrio".
     */
    public static String VERSION = "";
    public static final String ISGO_NEW_VERSION_URL_STRING = "http://www.shop.example/userfiles/appstore/android/ShopApp.apk";

    /**
     * The paging values are written as decimal text. For example, index 0 and size 20 give
     * "...&userId=" + userId + "&start=0&size=20" followed by the version suffix.
     */
    public static String getHomeChiceSizeHttpUrl(String userId, int index, int size) {
        return ISGO_HTTP_DATA_BASE + "home/seps?_type=json&userId=" + userId + "&start=" + index + "&size=" + size +
                getNewEndHttpUrl();
    }

    /**
     * Every builder that calls this method puts the result last, after at least "?_type=json", so
     * the leading '&' always joins onto an existing query string.
     */
    private static String getNewEndHttpUrl() {
        return "&ver=" + VERSION + "&device=" + ANDROID;
    }

    public static String getLimitUrl(String id) {
        return ISGO_HTTP_DATA_BASE + "home/opps?_type=json&userId=" + id + getNewEndHttpUrl();
    }

    /**
     * The key is appended without adding a separator, so it must already begin with '/' to form a
     * path on the host. The same applies to getLimitHttpUrl and getChoiceHttpUrl.
     */
    public static String getBannerHttpUrl(String key) {
        return ISGO_HTTP_BITMAP_BASE + key;
    }
    /**
     * The userName argument is sent as the ver parameter, and no version suffix is added.
     */
    public static String getUserLoginHttpUrl(String userName) {
        return ISGO_HTTP_DATA_BASE + "u/login?_type=json&ver=" + userName + "&device=" + ANDROID;
    }

    public static String getLimitHttpUrl(String key) {
        return ISGO_HTTP_BITMAP_BASE + key;
    }

    public static String getChoiceHttpUrl(String key) {
        return ISGO_HTTP_BITMAP_BASE + key;
    }

    public static String getBitmapUrl(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        if (key.charAt(0) != '/') {
            key = "/" + key;
        }
        return ISGO_HTTP_BITMAP_BASE + key;
    }

    public static String getBitmapWUrl(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        if (key.charAt(0) != '/') {
            key = "/" + key;
        }
        return ISGO_HTTP_BITMAP_BASE_SEARCH + key;
    }

    /**
     * A null value stays null. If UTF-8 were reported unsupported, the raw value is returned
     * unencoded instead of failing the call.
     */
    private static String encodeParam(String value) {
        try {
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Only the keyword is URL-encoded. The other string parameters are inserted as given, and a
     * null value is written as the text "null".
     */
    public static String getSearchHttpUrl(String userId, String keyWord, String categoryId, String sort_field, String order, int start, int pageSize) {
        keyWord = encodeParam(keyWord);
        // A non-empty sort value is sent under the name "sort". A null or empty one goes down the
        // else branch and is sent under "sort_field", which yields either "&sort_field=" or
        // "&sort_field=null".
        if (sort_field != null && !"".equals(sort_field)) {
            return ISGO_HTTP_DATA_BASE + "s/search?_type=json&userId=" + userId + "&q=" + keyWord + "&category_id=" + categoryId + "&sort=" + sort_field + "&order=" + order + "&start=" + start + "&pageSize=" + pageSize +
                    getNewEndHttpUrl();
        } else
            return ISGO_HTTP_DATA_BASE + "s/search?_type=json&userId=" + userId + "&q=" + keyWord + "&category_id=" + categoryId + "&sort_field=" + sort_field + "&order=" + order + "&start=" + start + "&pageSize=" + pageSize +
                    getNewEndHttpUrl();
    }

    /**
     * The channel value is fixed, and the phone number is inserted unencoded.
     */
    public static String getSendMessageHttpUrl(String phoneNumber) {
        return ISGO_HTTP_DATA_BASE + "u/sendMobileCode?_type=json&mobileNo=" + phoneNumber + "&channel=ISGOAPP" + getNewEndHttpUrl();
    }

    /**
     * This returns POST form fields rather than a URL. It overloads the one-argument login
     * builder, and it adds the three pairs in the order account, password, randomStr.
     */
    public static List<FormFieldKeyValuePair> getUserLoginHttpUrl(String userName, String userPaw, String randomStr) {
        List<FormFieldKeyValuePair> temp = new ArrayList<FormFieldKeyValuePair>();
        temp.add(new FormFieldKeyValuePair("account", userName));
        temp.add(new FormFieldKeyValuePair("password", userPaw));
        temp.add(new FormFieldKeyValuePair("randomStr", randomStr));
        return temp;
    }

    public static String getShopCarNumUrl(String userId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "ct/gcnp?_type=json&userId=" + userId + getNewEndHttpUrl();
    }

    public static String getCarCommoditysByUserIDUrl(String userId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "ct/gcts?_type=json&userId=" + userId + getNewEndHttpUrl();
    }

    public static String getUpdateNetProducts() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "ct/icts?_type=json" + getNewEndHttpUrl();
    }

    /**
     * The cartId argument is sent as productId, op as quantity, and type as opt.
     */
    public static String getUpdateProductInCarUrl(String cartId, String userId, String op, String type) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "ct/ucNum?_type=json&productId=" + cartId + "&userId=" + userId + "&quantity=" + op
                + "&opt=" + type + getNewEndHttpUrl();
    }

    public static String getCancleOrderUrl(String uerId, String payOrderId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "o/celo?_type=json&userId=" + uerId + "&payOrderId=" + payOrderId + getNewEndHttpUrl();
    }

    public static String getDeleteOrder(String userId, String payOrderId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "o/delo?_type=json&userId=" + userId + "&payOrderId=" + payOrderId + getNewEndHttpUrl();
    }


    /**
     * The application context is cast to IsgoApplication. If the application is any other class,
     * the call throws ClassCastException.
     */
    public static String getUserId(Context context) {
        return ((IsgoApplication) context.getApplicationContext()).getUserId_2();
    }


    public static String getDeleteProductUrl(String id, String uerId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "ct/delp?_type=json&cartId=" + id + "&userId=" + uerId + getNewEndHttpUrl();
    }

    public static String getUserAddressUrl(String userId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "u/adrrs?_type=json&userId=" + userId + getNewEndHttpUrl();
    }

    public static String getModifyAddressUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "u/adru?_type=json" + getNewEndHttpUrl();
    }

    public static String getAddAddressUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "u/adrc?_type=json" + getNewEndHttpUrl();
    }

    /**
     * The ids string is inserted as given, so any separators in it must already be valid in a
     * query string.
     */
    public static String getPostChangeUrl(String userId, String ids) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "o/gaffix?_type=json&userId=" + userId + "&cProductIds=" + ids + getNewEndHttpUrl();
    }


    public static String getShopCarPostChangeState(String userId, String ids) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "ct/cfai?_type=json&userId=" + userId + "&cProductIds=" + ids + getNewEndHttpUrl();
    }

    public static String getMyCardsUrl(String userId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "my/index?_type=json&userId=" + userId + getNewEndHttpUrl();
    }

    public static String getBindCardUrl(String uerId, String cartNO) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "my/bcard?_type=json&cardNo=" + cartNO + "&userId=" + uerId + getNewEndHttpUrl();
    }

    public static String getSetDefaultAddress(String userId, String uAddressId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "u/adrsd?_type=json&userId=" + userId + "&uaddressId=" + uAddressId + getNewEndHttpUrl();
    }

    public static String getDeleteAddressUrl(String userId, String addressId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "u/adrd?_type=json&userId=" + userId + "&uaddressId=" + addressId + getNewEndHttpUrl();
    }

    public static String getCloseOrderUrl(String userId, String orderId) {
        // The orderId is sent under the cProductIds parameter name.
        return HttpUrl.ISGO_HTTP_DATA_BASE + "o/gto?_type=json&userId=" + userId + "&cProductIds=" + orderId + getNewEndHttpUrl();
    }

    /**
     * The type argument fills the userId parameter and begin fills dataType. The context parameter
     * takes no part in building the URL.
     */
    public static String getMyOrdersUrl(Context context, String type, String begin, int start, int limit) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "o/gos?_type=json&userId=" + type + "&dataType=" + begin + "&start=" + start + "&limit=" + limit + getNewEndHttpUrl();
    }

    public static String getOrderDetailsUrl(String id, String payOrderId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "o/god?_type=json&userId=" + id + "&orderId=" + payOrderId + getNewEndHttpUrl();
    }

    public static String getAliPayUrl(String id, String payOrderId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "pay/alip?_type=json&userId=" + id + "&orderId=" + payOrderId + getNewEndHttpUrl();
    }

    public static String getWeChatPayUrl(String id, String payOrderId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "pay/wxp?_type=json&userId=" + id + "&orderId=" + payOrderId + getNewEndHttpUrl();
    }

    public static String getCommitOrderUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "o/osc?_type=json" + getNewEndHttpUrl();
    }

    /**
     * The one-argument overload always requests categoryid=1. The two-argument overload takes the
     * category id from the caller.
     */
    public static String getCategory(String id) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "c/catbs?_type=json&categoryid=1&userId=" + id + getNewEndHttpUrl();
    }

    public static String getCategory(String id, String categoryId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "c/catbs?_type=json&userId=" + id + "&categoryid=" + categoryId + getNewEndHttpUrl();
    }

    public static String getCategoryHttpUrl(String userId, String code, String sort_field, int start, int pageSize) {
        // Unlike most builders, _type=json comes after the paging parameters here. Parameter order
        // in a query string carries no meaning for the result.
        return HttpUrl.ISGO_HTTP_DATA_BASE + "s/list?userId=" + userId + "&start=" + start + "&_type=json" + "&pageSize=" + pageSize + "&category_id=" + code + "&sort=" + sort_field + getNewEndHttpUrl();
    }

    public static String getCategoryBannerHttpUrl(String userId, String code, String sort_field, int start, int pageSize) {
        // The code argument is sent as the search text q, and category_id is left empty.
        return HttpUrl.ISGO_HTTP_DATA_BASE + "s/search?userId=" + userId + "&sort=" + sort_field + "&pageSize=" + pageSize + "&category_id=&_type=json&q=" + code + "&start=" + start + getNewEndHttpUrl();
    }

    /**
     * Both overloads call the same endpoint. One looks a product up by its number; the other looks
     * it up by color, size and main id.
     */
    public static String getDetailsHttpUrl(String productNo, String userId) {
        return ISGO_HTTP_DATA_BASE + "p/gpno?_type=json&productNo=" + productNo + "&userId=" + userId + getNewEndHttpUrl();
    }

    public static String getDetailsHttpUrl(String color, String size, String mainId, String userId) {
        return ISGO_HTTP_DATA_BASE + "p/gpno?_type=json&color=" + color + "&size=" + size + "&mainid=" + mainId + "&userId=" + userId + getNewEndHttpUrl();
    }

    public static String getItemdetailHttpUrl(String productNo) {
        return ISGO_HTTP_BITMAP_BASE_SEARCH + "item-detail-" + productNo + ".html";
    }

    public static String getItemloadAppParamHttpUrl(String productNo) {
        return ISGO_HTTP_BITMAP_BASE_SEARCH + "item-loadAppParam-" + productNo + ".html";
    }

    public static String getPostDetailHttpUrl() {
        return ISGO_HTTP_DATA_BASE + "ct/icts?_type=json" + getNewEndHttpUrl();
    }

    /**
     * As in the login builder, the userName argument is placed in the ver parameter.
     */
    public static String getUserUpdataHttpUrl(String userName) {
        return ISGO_HTTP_DATA_BASE + "u/update?_type=json&ver=" + userName + "&device=" + ANDROID;
    }

    public static String getUserDataUrl(String userId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "u/userr?_type=json&userId=" + userId + getNewEndHttpUrl();
    }

    public static String getConfigInfoUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "/con/gcon?_type=json" + getNewEndHttpUrl();
    }

    public static String getHotShopUrl(String uerId) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "s/shot?_type=json&userId=" + uerId + getNewEndHttpUrl();
    }

    /**
     * Only the id and the version suffix reach the URL. The same holds for getUserInformation,
     * which builds the same URL as getUserDataUrl.
     */
    public static String getCompanyHttpUrl(String id, String versionName) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "u/sActEmail?_type=json&userId=" + id + getNewEndHttpUrl();
    }

    public static String getUserInformation(String userId, String versionName) {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "u/userr?_type=json&userId=" + userId + getNewEndHttpUrl();
    }

    public static String getMessageCenter() {
        // From here on, most builders return a fixed URL with only _type=json and no version
        // suffix, so VERSION does not affect them.
        return HttpUrl.ISGO_HTTP_DATA_BASE + "m/gmsg?_type=json";
    }

    public static String getUpdateLastIdUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "m/slmid?_type=json";
    }

    public static String getBindServiceCardUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "b/bingSc?_type=json";
    }

    public static String getQuestionListUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/gqs?_type=json";
    }

    public static String getCreateQusetionUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/ncq?_type=json";
    }

    public static String getSendMsgUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/nsm?_type=json";
    }

    public static String getOtherMsgUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/gm?_type=json";
    }

    public static String getSelectIsSolveQuestion() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/isq?_type=json";
    }

    public static String getEndQuestionUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/eq?_type=json";
    }

    public static String getDeleteQuestionUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/dq?_type=json";
    }

    public static String getOtherInfoUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/gsi?_type=json";
    }

    public static String getSetMaxRidUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/remr?_type=json";
    }

    /**
     * The storage root File is converted to its path text and followed by "/" and the package
     * name.
     */
    public static String getDirPath(Context context) {
        return Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
    }


    /**
     * These fields are not final so that the static block below can replace them. They must be
     * declared above that block, because static initializers run in textual order.
     */
    public static String SEARCH_SOLD_DESC = "total_sold|desc";
    public static String SEARCH_SOLD_ASC = "total_sold|asc";
    public static String SEARCH_PRICE_DESC = "price|desc";
    public static String SEARCH_PRICE_ASC = "price|asc";

    // The sort values contain '|', so they are sent URL-encoded
    static {
        // After encoding, '|' becomes "%7C", so "price|desc" is stored as "price%7Cdesc". If
        // encoding fails, the values keep their raw form.
        try {
            SEARCH_SOLD_DESC = URLEncoder.encode(SEARCH_SOLD_DESC, "UTF-8");
            SEARCH_SOLD_ASC = URLEncoder.encode(SEARCH_SOLD_ASC, "UTF-8");
            SEARCH_PRICE_DESC = URLEncoder.encode(SEARCH_PRICE_DESC, "UTF-8");
            SEARCH_PRICE_ASC = URLEncoder.encode(SEARCH_PRICE_ASC, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static String getIsHaveNewMsg() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/gnrb?_type=json";
    }

    public static String getTestUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "qa/test4?_type=json";
    }

    public static String getSetOnLineStateUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "b/offSc?_type=json";
    }

    public static String getShopInfoUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "rsv/ga?_type=json";
    }

    public static String getCreatAppointmentUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "rsv/smd?_type=json";
    }

    public static String getServiceSelectAppointmentUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "rsv/eor?_type=json";
    }

    public static String getAppointmentDetailsUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "rsv/gd?_type=json";
    }

    public static String getAppointmentListUrl() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "rsv/grs?_type=json";
    }

    public static String getSetAppointmentReadState() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "rsv/cr?_type=json";

    }

    public static String getBindUnionCard() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "urc/bindingUnionCard?_type=json";
    }

    public static String getUnionCardInfo() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "urc/getUnionCard?_type=json";
    }

    public static String getUnionCardHistory() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "eps/getExpenseRecords?_type=json";
    }

    public static String getNewUpdate() {
        return HttpUrl.ISGO_HTTP_DATA_BASE + "con/gNewVer?_type=json";
    }
}
