/*
 * Keeps one process-wide Google Play Billing connection tied to a lifecycle: ON_CREATE builds the
 * client and connects, ON_DESTROY closes it. Once setup reports OK, details for the four in-app
 * items are fetched into a LiveData map and their formatted prices are saved to preferences, and
 * owned purchases are queried. Purchases from that query or from onPurchasesUpdated are filtered
 * to the purchased state, and each unacknowledged one is consumed and reported to the registered
 * listener with its product id and token. launchBillingFlow reads the cached map, so it can open
 * the purchase screen only after the details query has posted a result.
 */
package com.evvalia.twozerotwo.billing;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.OnBillingResultListener;
import com.evvalia.twozerotwo.pref.PrefPayment;
import com.evvalia.twozerotwo.util.CLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * [BillingClientLifecycle] 클래스는 수명 주기 이벤트에 따라
 * 구글 결제 클라이언트를 연결하고 해제합니다. <br />
 *
 * 상품 정보 조회, 결제창 오픈, 구매 내역 조회 및 상품 소모를 처리합니다. <br />
 */
public class BillingClientLifecycle
        implements LifecycleEventObserver, PurchasesUpdatedListener {

    //========================== 구글 개발자 콘솔에 등록한 결제 아이템 정의 STR
    public static final String ITEM_5000P = "com.evvalia.twozerotwo.g.5000p.v1";
    public static final String ITEM_12000P = "com.evvalia.twozerotwo.g.12000p.v1";
    public static final String ITEM_30000P = "com.evvalia.twozerotwo.g.30000p.v1";
    /**
     * Unlike the three ids above, this one is queried with them but gets no price saved in
     * queryProductDetails.
     */
    public static final String ITEM_BAIL_01 = "item_bail_01";
    //========================== 구글 개발자 콘솔에 등록한 결제 아이템 정의 END

    /** 정적 인스턴스 변수 **/
    private static volatile BillingClientLifecycle instance;

    /** BillingClient 인스턴스 변수 **/
    private BillingClient billingClient;

    /**
     * 상품 아이디별 {@link ProductDetails} 맵.
     * 구글 결제창 오픈시 사용됩니다.
     **/
    public MutableLiveData productsWithProductDetails = new MutableLiveData();

    /** 조회할 인앱 상품 {@link QueryProductDetailsParams.Product} 리스트 **/
    private static final List productDetailsList = Arrays.asList(
            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_5000P).setProductType("inapp").build(),
            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_12000P).setProductType("inapp").build(),
            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_30000P).setProductType("inapp").build(),
            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_BAIL_01).setProductType("inapp").build()
    );

    /** 어플리케이션 클래스 변수 **/
    private ApplicationClass applicationClass;

    /** 결제 결과 리스너 변수 **/
    private OnBillingResultListener listener;

    /**
     * Private so instances come only from getInstance; the application serves as the Context for
     * the billing client and for the price preferences.
     */
    private BillingClientLifecycle(ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
    }

    /**
     * [BillingClientLifecycle] 클래스의 단일 인스턴스를 반환합니다.
     * 인스턴스가 없으면 새로 생성합니다. <br />
     *
     * @param applicationClass 어플리케이션 클래스 인스턴스 변수 <br />
     */
    public static BillingClientLifecycle getInstance(ApplicationClass applicationClass) {
        // Double-checked locking: the outer check skips the lock once an instance exists, the
        // inner check stops two threads that both saw null from each building one, and the
        // volatile field publishes the finished object. Only the first caller's applicationClass
        // is kept; later arguments are ignored.
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(applicationClass);
                }
            }
        }

        return instance;
    }

    /**
     * [hasPurchasesChanged] 함수는 결제 정보 리스트가 변경되었는지 확인합니다. <br />
     * 현재는 항상 false 를 반환합니다. <br />
     *
     * @param currentPurchases 현재, 결제 정보 리스트이다. <br />
     */
    private boolean hasPurchasesChanged(List currentPurchases) {
        return false;
    }

    /**
     * [acknowledgePurchases] 함수는 확인되지 않은 결제인 경우
     * [consumeItem] 함수를 호출하여 처리합니다. <br />
     *
     * @param purchasePurchases 결제 정보 리스트이다. <br />
     */
    private void acknowledgePurchases(List purchasePurchases) {
        // These counters feed only the summary log after the loop.
        int ack_yes = 0;
        int ack_no = 0;

        // Acknowledged purchases are only counted; each unacknowledged one is consumed, which also
        // fires listener.success for it. Example: two purchases, one acknowledged, give
        // acknowledged=1 unacknowledged=1 and a single consumeItem call.
        for(Object purchase : purchasePurchases) {
            if(((Purchase)purchase).isAcknowledged()) {
                ack_yes ++;
            } else {
                ack_no ++;

                consumeItem(((Purchase)purchase));

                Log.d("BillingLifecycle",
                        "logAcknowledgementStatus: 소진되지 않은 구매 토큰" +
                         ((Purchase)purchase).getPurchaseToken()
                );
            }
        }

        Log.d("BillingLifecycle",
                "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no
        );
    }

    /**
     * [processPurchases] 함수는 구글 서버로 부터 조회한 결제 정보 리스트에서
     * PurchaseState.PURCHASED 상태가 아닌 결제를 모두 제거합니다. <br />
     *
     * 남은 결제가 있으면 처리한 뒤 true 를 반환하고, 그렇지 않으면 false 를 반환합니다. <br />
     *
     * @param purchases 결제 정보 리스트이다. <br />
     */
    private boolean processPurchases(List purchases) {
        // Null arrives when an OK update carried no list or a query found no purchases; nothing is
        // consumed and false is returned.
        if(purchases == null) {
            CLog.d("processPurchases: with no purchases");
            return false;
        }

        // Filters in place through the iterator, so the caller's own list loses the entries; state
        // 1 is PURCHASED, so pending purchases (state 2) are dropped. Example: three purchases
        // with one pending leave two to acknowledge.
        for(Iterator iterator = purchases.iterator(); iterator.hasNext(); ) {
            Object purchase = iterator.next();
            if(((Purchase)purchase).getPurchaseState() != 1) {
                iterator.remove();

                CLog.d("processPurchases: PurchaseState.PURCHASED 상태가 아니라 제외됨");
            }
        }

        if(hasPurchasesChanged(purchases)) {
            CLog.d("processPurchases: Purchase list has not changed");

            return false;
        } else if(purchases.size() > 0) {
            acknowledgePurchases(purchases);

            return true;
        }

        return false;
    }

    /**
     * [consumeItem] 함수는 결제된 상품을 소모하고,
     * 결제 결과를 리스너에 전달합니다.<br />
     *
     * @param purchase 결제 정보를 담고 있는 {@link Purchase} 인스턴스 변수입니다. <br />
     */
    public void consumeItem(Purchase purchase) {
        // The token identifies which purchase to consume; consuming an in-app product lets the
        // same product be bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Consumption runs asynchronously and its result is only logged; response code 0 is OK.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    Log.d("BillingLifecycle", "상품을 성공적으로 소모하였습니다. 소모된 상품=>" + purchaseToken);
                } else {
                    Log.d("BillingLifecycle", "상품 소모에 실패하였습니다. 오류코드 ("
                            + responseCode + "), " + "대상 상품 코드:" + purchaseToken);
                }
            }
        });

        Log.d("BillingLifecycle", "결제에 대해 응답 받은 데이터 :" + purchase.getOriginalJson());

        // The listener is told of success right after the consume request is sent, without waiting
        // for onConsumeResponse, so it signals that the purchase was seen, not that consumption
        // finished. productId comes from the purchase's raw JSON and is empty if absent;
        // setOnBillingResultListener must have been called beforehand, because listener is used
        // without a null check.
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            listener.success(jsonObject.optString("productId", ""), purchase.getPurchaseToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * [create] 함수는 onStateChanged() 의 ON_CREATE 이벤트에서 호출됩니다. <br />
     *
     * 결제 클라이언트를 생성하고 구글 결제 서버에 연결합니다.
     */
    public void create() {
        Log.d("BillingLifecycle", "ON_CREATE");

        Log.d("BillingLifecycle", "구글 결제 매니저를 초기화 하고 있습니다.");

        // A new client is built on each call and replaces any earlier one; this object receives
        // purchase results through onPurchasesUpdated, and pending purchases are enabled, so they
        // can arrive in a pending state that processPurchases filters out.
        billingClient = BillingClient.newBuilder(applicationClass)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // A freshly built client is not yet connected, so the connection attempt starts here.
        if (!billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged; no reconnect is made here.
                    Log.d("BillingLifecycle", "onBillingServiceDisconnected");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " +
                            billingResult.getDebugMessage());
                    // Both queries start only after a successful setup; they are asynchronous, so
                    // their callbacks can finish in either order.
                    if (responseCode == 0) {
                        Log.d("BillingLifecycle", "구글 결제 서버에 접속을 성공하였습니다.");
                        queryProductDetails();
                        queryPurchases();
                    }
                }
            });
        }
    }

    /**
     * [destroy] 함수는 onStateChanged() 의 ON_DESTROY 이벤트에서 호출됩니다. <br />
     *
     * 연결되어 있으면 구글 결제 서버와의 연결을 종료합니다.
     */
    public void destroy() {
        Log.d("BillingLifecycle", "ON_DESTROY");

        // The isReady guard keeps a client whose connection never completed from being ended;
        // create must have run first so that billingClient is set.
        if (billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * [launchBillingFlow] 함수는 구글 결제창을 오픈합니다.
     * @param productId 구매할 아이템에 대한 상품 아이디 값 <br />
     * @return 구매창 오픈 결과의 BillingResponse 코드, 상품 정보가 없으면 -1 입니다. <br />
     */
    public int launchBillingFlow(Activity activity, String productId) {
        Log.i("BillingLifecycle", "launchBillingFlow: productId: " + productId);

        if (!billingClient.isReady()) {
            // BillingClient 가 준비되지 않았으면 오류 로그만 남기고 계속 진행
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready");
        }

        // 조회된 상품 정보 맵을 불러옴.
        Map<String, ProductDetails> productDetailsMap = (Map<String, ProductDetails>) productsWithProductDetails.getValue();
        // The map stays null until queryProductDetails has posted its first OK result, and
        // postValue applies it on the main thread later; until then the caller gets -1 and the
        // listener gets a failure call.
        if(productDetailsMap == null) {
            listener.failure();
            return -1;
        }

        // 요청한 상품의 [ProductDetails] 로 결제 파라미터를 만듦.
        BillingFlowParams.ProductDetailsParams productDetailsParams;
        // Details are looked up by the requested id; for example, ITEM_12000P selects the entry
        // stored under that id by queryProductDetails.
        productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetailsMap.get(productId))
                .build();

        // Launch the billing flow
        List<BillingFlowParams.ProductDetailsParams> paramList = Arrays.asList(productDetailsParams);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(paramList)
                .build();

        // This returns once the purchase screen has been requested; the purchase outcome itself
        // arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        // 결과값 반환
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " +  responseCode + " " + billingResult.getDebugMessage());

        return responseCode;
    }

    /** 구글 서버에 상품을 결제하고 반환되었을 때 해당 함수를 호출함 **/
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchases made through launchBillingFlow report back here; a null result is logged and
        // ignored.
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");

            return;
        }

        int responseCode = billingResult.getResponseCode();
        Log.d("BillingLifecycle", "onPurchasesUpdated: $responseCode $debugMessage");
        // Only OK leads to processing; codes not listed here, such as 2 or 6, fall through without
        // any log line.
        switch (responseCode) {
            case 0: // OK
                if (purchases == null) {
                    Log.d("BillingLifecycle", "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case 1: // USER_CANCELED
                Log.i("BillingLifecycle", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7: // ITEM_ALREADY_OWNED
                Log.i("BillingLifecycle", "onPurchasesUpdated: The user already owns this item");

                // The purchase query reruns so that the owned purchase goes through
                // processPurchases, where it is consumed if still unacknowledged, which frees the
                // product to be bought again.
                queryPurchases(); // 보유 중인 구매 내역을 다시 조회함.
                break;
            case 5: // DEVELOPER_ERROR
                Log.e("BillingLifecycle", "onPurchasesUpdated: Developer error means that Google Play does not recognize the " + "configuration. If you are just getting started, make sure you have " + "configured the application correctly in the Google Play Console. The " + "SKU product ID must match and the APK you are using must be signed with " + "release keys.");
                break;
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only creation and destruction are handled and other events are ignored; this object must
        // be added as an observer of a lifecycle for these calls to happen.
        if (event == Lifecycle.Event.ON_CREATE) {
            this.create();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            this.destroy();
        }
    }

    /**
     * 등록된 인앱 상품들의 [ProductDetails] 를 조회하여
     * [productsWithProductDetails] 에 전달하고, 상품 가격을 저장합니다.
     * */
    public void queryProductDetails() {
        Log.d("BillingLifecycle", "queryProductDetails");
        // All four in-app products are requested in one call using the static list.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productDetailsList)
                .build();

        Log.i("BillingLifecycle", "queryProductDetailsAsync");
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult == null) {
                    Log.wtf("BillingLifecycle", "onProductDetailsResponse: null BillingResult");
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                switch (responseCode) {
                    case 0: // OK
                        Log.i("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);

                        Log.d("BillingLifecycle", "응답 받은 데이터 숫자:" + productDetailsList.size());

                        // Qualified with the class name because the callback parameter of the same
                        // name holds the response, while this reads the four requested products.
                        int expectedProductDetailsCount = BillingClientLifecycle.productDetailsList.size();
                        // A fresh map replaces the earlier one, so a product missing from this
                        // response is no longer available to launchBillingFlow.
                        Map<String, ProductDetails> newProductsDetailsMap = new HashMap<>();
                        String formattedPrice;
                        for (ProductDetails productDetails : productDetailsList) {
                            newProductsDetailsMap.put(productDetails.getProductId(), productDetails);

                            // Only one-time offers carry a formatted price; the three point items
                            // each have their price text saved under a fixed preference key.
                            if(productDetails.getOneTimePurchaseOfferDetails() != null) {
                                formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                                if(ITEM_5000P.equals(productDetails.getProductId())) {
                                    PrefPayment.writeString(
                                            applicationClass.getBaseContext(),
                                            "hmeunqogedchsxifpjqytvesnct",
                                            formattedPrice
                                    );
                                } else if(ITEM_12000P.equals(productDetails.getProductId())) {
                                    PrefPayment.writeString(
                                            applicationClass.getBaseContext(),
                                            "lmdthbyzdfsbtsbpbccdvcdqxep",
                                            formattedPrice
                                    );
                                } else if(ITEM_30000P.equals(productDetails.getProductId())) {
                                    PrefPayment.writeString(
                                            applicationClass.getBaseContext(),
                                            "wgppzbncvwgdixmcduxyyrmbykk",
                                            formattedPrice
                                    );
                                }
                            }

                            Log.d(
                                    "BillingLifecycle",
                                    productDetails.getProductId() + ": " +
                                            productDetails.getTitle() + ", " +
                                            productDetails.getName() + ", " +
                                            productDetails.getDescription()
                            );
                        }

                        // LiveData 에 전달
                        productsWithProductDetails.postValue(newProductsDetailsMap);
                        // Example: if only three of the four products come back, the map still
                        // posts with three entries and the log reads Expected 4, Found 3.
                        int newProductsDetailsCount = newProductsDetailsMap.size();
                        if (newProductsDetailsCount == expectedProductDetailsCount) {
                            Log.i("BillingLifecycle", "onProductDetailsResponse: " + "Found " + newProductsDetailsCount + " " + "ProductDetails");
                        } else {
                            Log.e("BillingLifecycle", "onProductDetailsResponse: " + "Expected " + expectedProductDetailsCount + ", Found " + newProductsDetailsCount + " ProductDetails. " + "Check to see if the Products you requested are correctly " + "published in the Google Play Console.");
                        }
                        break;
                    case 1: // USER_CANCELED
                        Log.i("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    // Handle any other error response codes.
                    case -1:
                    // These known error codes are logged as errors; any code not listed here goes
                    // to the default branch and its wtf log.
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        Log.e("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    default:
                        Log.wtf("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                }
            }
        });
    }

    /**
     * Query Google Play Billing for existing purchases.
     *
     * 인앱 상품의 구매 내역을 조회하고, 조회가 끝나면 [processPurchases] 로 처리합니다. <br />
     */
    public void queryPurchases() {
        // Not-ready is only logged; the query is still sent.
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
        }

        // 일회성 상품(inapp) 구매 내역만 조회합니다.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {

                // An empty list is passed on as null so processPurchases returns early; a
                // non-empty list is filtered there and its unacknowledged entries are consumed.
                if(billingResult.getResponseCode() == 0) {
                    if(purchasesList.size() != 0) {
                        processPurchases(purchasesList);
                    } else {
                        processPurchases(null);
                    }
                } else {
                    Log.e("BillingLifecycle", "queryPurchases: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * [setOnBillingResultListener] 결제 결과에 대한 리스너를 설정합니다. <br />
     *
     * @param listener 결제 성공 또는 실패를 전달받을 리스너입니다. <br />
     **/
    public void setOnBillingResultListener(OnBillingResultListener listener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.listener = listener;
    }
}
