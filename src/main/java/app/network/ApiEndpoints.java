/*
 * Holds the server root, the image-folder addresses derived from it, and the page names for every
 * network call. The static block sets the addresses when the class is first used, and useServer
 * can repoint them while the app runs. Callers join a base with a page constant, as ApiRequest and
 * ApiService do with loginBaseUrl. Because the bases are plain mutable statics, a change reaches
 * only requests built after it; RetrofitClient reads the base again on each create.
 */
package app.network;

/**
 * Addresses of the app's backend. Every page is posted to a base + page name; the images are
 * fetched from the image folders under the same server. The server comes from a setting: the
 * system property {@code renmeza.server} (default {@code http://127.0.0.1:8080/}, this machine),
 * or {@link #useServer(String)}.
 */
public class ApiEndpoints {

    /**
     * Several names hold the same value and are all set together in useServer, so code using any
     * of them stays on the same server. They are not final so that useServer can reassign them.
     */
    public static String loginBaseUrl, BASE_URL, baseUrl, URL_BASE;
    /**
     * Each image base is the root plus a fixed folder path ending in '/', so a file name can be
     * appended directly. For root R, gift images sit at R + "images/gifts/", and the aliases on a
     * line share that one value.
     */
    public static String giftImagesBaseUrl, PRODUCT_IMAGE_URL_V, panGiftImagesBaseUrl, PRODUCT_IMAGE_URL_PS;
    public static String varietyImagesBaseUrl, varietyImageBaseUrl, VARIETY_IMAGE_URL;
    public static String retailerImagesBaseUrl, commonImagesBaseUrl;

    static {
        // The static initializer runs once, on first use of the class, so the system property
        // takes effect only if it is set before then. After that, only useServer changes the
        // server.
        useServer(System.getProperty("renmeza.server", "http://127.0.0.1:8080/"));
    }

    /** Points every base at the server whose root address is given (ending in '/'). */
    public static void useServer(String root) {
        // Chained assignment gives all four base aliases the same string in one step. No slash is
        // added, so a root without a trailing '/' runs straight into the page name; a root ending
        // in "api" joined with "loginPage" gives "apiloginPage".
        loginBaseUrl = BASE_URL = baseUrl = URL_BASE = root;
        // Each image line rebuilds its folder from root, so calling useServer again replaces every
        // derived address rather than appending to the old one.
        giftImagesBaseUrl = PRODUCT_IMAGE_URL_V = root + "images/gifts/";
        panGiftImagesBaseUrl = PRODUCT_IMAGE_URL_PS = root + "images/pangifts/";
        varietyImagesBaseUrl = varietyImageBaseUrl = VARIETY_IMAGE_URL = root + "images/varieties/";
        retailerImagesBaseUrl = root + "images/retailers/";
        commonImagesBaseUrl = root + "images/common/";
    }

    // pages, each posted to a base above
    public static final String DISCONTINUE_REASON_LIST = "DISCONTINUE_REASON_LIST";
    /**
     * Each value equals its constant's name, so the text sent is the name itself. Call sites
     * should use the constant rather than a typed string, so a hand-typed misspelling never
     * reaches the server unnoticed.
     */
    public static final String DISCONTINUE_RETAILER = "DISCONTINUE_RETAILER";
    public static final String DISTRICT_LIST_URL = "DISTRICT_LIST_URL";
    public static final String GET_DISTRIBUTORS = "GET_DISTRIBUTORS";
    public static final String GET_PRODUCTS = "GET_PRODUCTS";
    public static final String GET_SALESPERSONS = "GET_SALESPERSONS";
    public static final String GET_STATES = "GET_STATES";
    public static final String LOCATION_LIST_URL = "LOCATION_LIST_URL";
    public static final String REDEEM_GIFTS = "REDEEM_GIFTS";
    public static final String RETAILER_LIST = "RETAILER_LIST";
    public static final String SCAN_COUPON = "SCAN_COUPON";
    public static final String TERRITORY_LIST_URL = "TERRITORY_LIST_URL";
    public static final String VERIFY_RETAILER = "VERIFY_RETAILER";
    public static final String addRetailerPage = "addRetailerPage";
    /**
     * The list is sorted by character code, upper-case names first, so a new page goes in by that
     * order to keep the list easy to scan.
     */
    public static final String appUserAgreementPage = "appUserAgreementPage";
    public static final String asmLookupKey = "asmLookupKey";
    public static final String barcodeScanPage = "barcodeScanPage";
    public static final String barcodeStatusPage = "barcodeStatusPage";
    public static final String cnfDailyReportPage = "cnfDailyReportPage";
    public static final String cnfFinalSubmitPage = "cnfFinalSubmitPage";
    public static final String cnfHomeListPage = "cnfHomeListPage";
    public static final String cnfPartyListPage = "cnfPartyListPage";
    public static final String cnfStateListPage = "cnfStateListPage";
    public static final String cnfTransCanListPage = "cnfTransCanListPage";
    public static final String cnfVarietyListPage = "cnfVarietyListPage";
    public static final String cropListPage = "cropListPage";
    public static final String cropVarietyRetWiseRepPage = "cropVarietyRetWiseRepPage";
    public static final String cropVarietyWiseRepListPage = "cropVarietyWiseRepListPage";
    public static final String cropVarietyWiseRepPage = "cropVarietyWiseRepPage";
    public static final String deviceCodePage = "deviceCodePage";
    public static final String districtListPage = "districtListPage";
    public static final String drtListPage = "drtListPage";
    public static final String drtWiseSrVarietyListPage = "drtWiseSrVarietyListPage";
    public static final String existingRetDetailsPage = "existingRetDetailsPage";
    public static final String existingRetUpdatePage = "existingRetUpdatePage";
    public static final String extRetListTargetPage = "extRetListTargetPage";
    public static final String extRetTargetUpdatePage = "extRetTargetUpdatePage";
    public static final String finalSubmitPage = "finalSubmitPage";
    public static final String forgotPassPage = "forgotPassPage";
    public static final String getRetailerListPage = "getRetailerListPage";
    public static final String getStateListPage = "getStateListPage";
    public static final String getTerritoryListPage = "getTerritoryListPage";
    public static final String giftAckUpdatePage = "giftAckUpdatePage";
    public static final String giftCatalogPage = "giftCatalogPage";
    public static final String giftRedOrderPage = "giftRedOrderPage";
    /**
     * giftRedeemPage and giftRedeemRepPage are the replies CompanyFlags is read from, so their
     * reply layout must keep the keys that CompanyFlags stores.
     */
    public static final String giftRedeemPage = "giftRedeemPage";
    public static final String giftRedeemRepPage = "giftRedeemRepPage";
    /**
     * loginPage's reply carries the company list that is read into CompanyItem objects.
     */
    public static final String loginPage = "loginPage";
    public static final String logoutPage = "logoutPage";
    public static final String newRetListChartPage = "newRetListChartPage";
    public static final String notificationClearPage = "notificationClearPage";
    public static final String notificationReadPage = "notificationReadPage";
    public static final String notificationShowPage = "notificationShowPage";
    public static final String otpPage = "otpPage";
    public static final String personListPage = "personListPage";
    public static final String placementReportPage = "placementReportPage";
    public static final String placementRetailerList = "placementRetailerList";
    public static final String qrCodeScanAdminPage = "qrCodeScanAdminPage";
    public static final String qrCodeScanPage = "qrCodeScanPage";
    public static final String redemptionReport = "redemptionReport";
    public static final String registerDevicePage = "registerDevicePage";
    public static final String repRetailerListPage = "repRetailerListPage";
    public static final String resendOtpPage = "resendOtpPage";
    public static final String retDailyReportPage = "retDailyReportPage";
    /**
     * retDailyReportPageDummy is a page name separate from retDailyReportPage, so the constant a
     * call uses decides which server page answers.
     */
    public static final String retDailyReportPageDummy = "retDailyReportPageDummy";
    public static final String retListAltPage = "retListAltPage";
    public static final String retListPage = "retListPage";
    public static final String retListSpredmRepPage = "retListSpredmRepPage";
    public static final String retListSrDataPage = "retListSrDataPage";
    public static final String retLookupKey = "retLookupKey";
    public static final String retPeriodReportPage = "retPeriodReportPage";
    public static final String retQrCodeScanPage = "retQrCodeScanPage";
    public static final String retSrDataRepPage = "retSrDataRepPage";
    public static final String retTargetDetailsPage = "retTargetDetailsPage";
    public static final String retailerListPage = "retailerListPage";
    public static final String retailerWiseRepPage = "retailerWiseRepPage";
    public static final String roleListPage = "roleListPage";
    public static final String saveCoordinatesPage = "saveCoordinatesPage";
    public static final String savePlacementPage = "savePlacementPage";
    public static final String saveRetailerPage = "saveRetailerPage";
    public static final String saveSalesReturnPage = "saveSalesReturnPage";
    public static final String singlePushPage = "singlePushPage";
    public static final String soLookupKey = "soLookupKey";
    public static final String spDailyReportPage = "spDailyReportPage";
    public static final String srDistAddPage = "srDistAddPage";
    public static final String srVarietyListPage = "srVarietyListPage";
    public static final String srWiseVarietyListPage = "srWiseVarietyListPage";
    public static final String stateListPage = "stateListPage";
    public static final String submitSalesReturnPage = "submitSalesReturnPage";
    public static final String targetSubmissionPage = "targetSubmissionPage";
    public static final String targetVarietyListPage = "targetVarietyListPage";
    public static final String territoryListNewPage = "territoryListNewPage";
    public static final String territoryListPage = "territoryListPage";
    public static final String territoryWiseLocPage = "territoryWiseLocPage";
    public static final String tsmLookupKey = "tsmLookupKey";
    public static final String userAgreementPage = "userAgreementPage";
    public static final String varietyListPage = "varietyListPage";
    public static final String varietyPointsListPage = "varietyPointsListPage";
    public static final String zsmLookupKey = "zsmLookupKey";
}
