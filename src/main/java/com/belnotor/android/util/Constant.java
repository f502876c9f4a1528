/*
 * Holds the app's fixed values: server endpoint URLs built from one base address, paging sizes,
 * and short code strings the app compares against or sends. Endpoints containing %s or %d are
 * templates for String.format, filled in the order the placeholders appear; the rest are complete
 * URLs. Plain strings without HOST, such as the slider and must-buy type names, are values matched
 * against server data or used as keys, not addresses.
 */
package com.belnotor.android.util;

public class Constant {
    /**
     * These read HOST before its declaration further down. That works because HOST and these
     * concatenations are compile-time constants, so the full URL is inlined. If HOST ever stopped
     * being a constant expression, these lines would see it as null and produce
     * "nullupdatePassword".
     */
    public static final String PASSWORD_UPDATE = Constant.HOST + "updatePassword";
    public static final String SOCIAL_LOGIN = Constant.HOST + "socialLogin";
    public static final String SOCIAL_REGISTER = Constant.HOST + "socialRegiste";
    public static final String UPLOAD_PROFILE = Constant.HOST + "updateCustomer";
    public static final String AD = Constant.HOST + "showAdvertisement";
    public static final String GCM_REGISTER = Constant.HOST + "saveGoogleToken";
    /**
     * Not final, so any code can change the page sizes at run time; they are meant to fill the
     * page_size placeholder of the paged endpoints below.
     */
    public static int PAGE_COUNT = 20;
    public static int PAGE_COUNT_SMALL = 10;
    public static final String SEARCH = Constant.HOST + "search";
    public static final String HOST = "https://store.example/appapi/Index/";

    public static final String COMING_SOON = HOST + "comingSoon";
    /**
     * Takes %d, so String.format needs an integer id here; passing a String throws
     * IllegalFormatConversionException, unlike the %s templates.
     */
    public static final String DETAIL = HOST + "productDetail?id=%d";
    public static final String FEATURE = HOST + "homepageinfo";
    public static final String NOTIFICATION_LIST = HOST + "getNotificationList?page=%s&page_size=%s";
    public static final String NOTIFICATION_DETAIL = HOST + "getNotificationDetail?id=%s";
    public static final String NOTIFICATION_COUNT = HOST + "getNewNotificationCount?id=%s";
    public static final String CATEGORY = HOST + "categoryList";
    public static final String CHECK_UPDATE = HOST + "isNeedUpdated?os=android&version=%s";
    public static final String CRAZY_SALE = HOST + "cosmetics?page=%s&page_size=%s";
    public static final String BEAUTY_WALL = HOST + "getBeautywall?page=%s&page_size=%s";
    public static final String LIGHT_LUXUIRES = HOST + "lightLuxuries?page=%s&page_size=%s";
    public static final String LOGIN = HOST + "login";
    public static final String FORGET_PASSWORD = HOST + "forgetPassword";
    public static final String BLOG_CONTENT = HOST + "getBlogContent";
    /**
     * No HOST prefix: this and the two LATEST_ keys are plain key strings whose value is their own
     * name.
     */
    public static final String NOTIFICATION_STATUS = "NOTIFICATION_STATUS";
    public static final String FLASH_DEAL = HOST + "flashDeals?page=%s&page_size=%s";
    public static final String LATEST_VERSION = "LATEST_VERSION";
    public static final String LATEST_NOTIFICATION = "LATEST_NOTIFICATION";

    public static final String REGISTER = HOST + "createCustomer";
    public static final String USER_INFO = HOST + "getCustomerInfo";
    public static final String CREDIT_DETAIL = HOST + "getPointsHistory?page=%s&page_size=%s";
    public static final String GET_POINT = HOST + "getAvailPoints";
    public static final String GET_SHOP_CART_NUMBER = HOST + "getCartNum";
    /**
     * Only the page is a placeholder; the page size is fixed at 10 in the URL, so one format
     * argument fills it.
     */
    public static final String ORDER_LIST = HOST + "getOrderLists?page=%s&page_size=10";
    public static final String ORDER_DETAIL = HOST + "getOrderDetail";
    public static final String GET_MUST_DETAIL = HOST +"getMustBuyDetail";
    public static final String PRODUCT_REVIEW = HOST + "getProductreviews?page=%s&page_size=%s";
    public static final String UPLOAD_PHOTO = HOST + "uploadPhoto";
    /**
     * Gender and the default-address flags travel as the strings "1" and "0", not as numbers or
     * booleans.
     */
    public static final String MALE = "1";
    public static final String FEMALE = "0";

    public static final String SUBMIT_ORDER = HOST + "subbmitOrder";
    public static final String VERIFY_ORDER = HOST + "paymentPaypal";
    public static final String ALIPAY_URL = HOST + "alipay?order_no=%s";
    public static final String RED_DOT_PAY = HOST + "reddotPayment";
    public static final String ADDRESS_LIST = HOST + "getAddressList";
    public static final String ADDRESS_ADD = HOST + "addAddress";
    public static final String ADDRESS_UPDATE = HOST + "updateAddress?customer_address_id=%s";
    public static final String ADDRESS_DELETE = HOST + "delAddress?customer_address_id=%s";
    public static final String SHOPCART_ADD = HOST + "addCart";
    public static final String SHOPCART_LIST = HOST + "cartList";
    public static final String SHOPCART_UPDATE = HOST + "updateCart";
    public static final String SHOPCART_DELETE = HOST + "removeCart";
    public static final String DEFAULT_ADDRESS = HOST + "getDefaultAddress";
    /**
     * Slider type values compared against the type field of each slider entry to choose what it
     * opens.
     */
    public static final String SLIDER_TYPE_REGISTER = "create";
    public static final String SLIDER_TYPE_CRAZY_SALE = "crazy_sale";
    public static final String SLIDER_TYPE_LUXURIES = "luxuries";
    public static final String SLIDER_TYPE_BLOG = "blog";
    public static final String SLIDER_TYPE_REVIEW = "review";
    public static final String SLIDER_TYPE_OUTER = "outerLink";
    public static final String SLIDER_TYPE_COMING_SOON = "coming_soon";
    public static final String SLIDER_TYPE_COSMEIC = "cosmetics";
    public static final String IS_DEFAULT = "1";
    public static final String IS_NOT_DEFAULT = "0";
    /**
     * Compared as a string against the server's result code.
     */
    public static final String LOGOUT_ERROR_CODE = "301";
    public static final String MUST_BUY_TYPE_SEARCH = "search";
    public static final String MUST_BUY_TYPE_CATEGORY = "category";
    public static final String MUST_BUY_TYPE_PRODUCT = "product";

    public static final String SOCIAL_TYPE_GOOGLE_PLUS = "google+";
    public static final String SOCIAL_TYPE_FACEBOOK = "facebook";
    /**
     * Paging starts at 1, so the first request is page=1.
     */
    public static int PAGE_START = 1;
}
