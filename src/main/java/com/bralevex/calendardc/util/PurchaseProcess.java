/*
 * Wraps the Play Billing client for a single one-time in-app product. The constructor builds the
 * client and connects. Once setup succeeds, it fetches the product's details and price and replays
 * purchases the account already holds. processPayment opens the purchase screen from the cached
 * details, and the results arrive in the update listener, which routes them to handlePurchase,
 * handlePurchaseCanceled or handlePurchaseFail. Those hooks and updatePrice are empty here;
 * purchasedObject is passed to handlePurchase as given.
 */
package com.bralevex.calendardc.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bralevex.calendardc.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseProcess {
    public BillingClient billingClient = null;
    private Activity activity;
    /**
     * Set only by the details query callback; it stays null until that query returns OK with at
     * least one product.
     */
    private ProductDetails productDetail;
    private String productId;
    /**
     * Opaque value set through setPurchasedObject and handed to handlePurchase with each purchase.
     */
    private Object purchasedObject;

    public PurchaseProcess(Activity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
        // Field initializers, purchasesUpdatedListener among them, run before this body, so the
        // listener already exists when the client is built.
        initializeBillingClient();
    }

    private void initializeBillingClient() {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
        startConnection();
    }


    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A setup result other than OK does nothing here: no product query and no purchase
                // check.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAvailableProducts();
                    checkPendingPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Registers a fresh callback pair for the new connection attempt.
                startConnection(); // Attempt to reconnect
            }
        });
    }

    private void checkPendingPurchases() {
            // Purchases the account already owns reach handlePurchase again, along with whatever
            // purchasedObject holds at that moment.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (var purchase : list) {
                            handlePurchase(purchase, purchasedObject);
                        }
                    }
                }
            });

    }

    public void endPurchasingProcess() {
        billingClient.endConnection();
    }

    public void queryAvailableProducts() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        // The callback runs later; a response other than OK is dropped with no message.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<ProductDetails> productDetailsList = queryResult.getProductDetailsList();
                if(productDetailsList != null && !productDetailsList.isEmpty()) {
                    // Only one product id was requested, so only the first result is kept.
                    productDetail = productDetailsList.get(0);
                    // The offer details hold the store's localized price text, which is passed on
                    // to updatePrice.
                    var price = productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    updatePrice(price);
                } else {
                    AppUtil.showAlertDialog(this.activity, "CalendarDC", this.activity.getResources().getString(R.string.not_find_purchase_items));
                }
            }
        });
    }

    public void setPurchasedObject(Object object) {
        this.purchasedObject = object;
    }

    public Object getPurchasedObject() { return this.purchasedObject; }

    /**
     * Relies on productDetail, which queryAvailableProducts must already have filled; the outcome
     * arrives at purchasesUpdatedListener, not here.
     */
    public void processPayment() {
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(this.productDetail)
                .build();

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(List.of(productDetailsParams))
                .build();

        var billResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        billResult.getResponseCode();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // With OK but a null list, the code takes the final branch and handlePurchaseFail
            // receives the OK code.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, purchasedObject);
                }
            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                System.out.println("User cancel");
                handlePurchaseCanceled();
            } else {
                System.out.println("User action: " + billingResult.getResponseCode());
                handlePurchaseFail(billingResult.getResponseCode());
            }
        }
    };


    private void launchPurchaseFlow(ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(List.of(productDetailsParams))
                .build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * No-op here; it receives purchases from both the update listener and the startup query, so
     * the same purchase can arrive more than once.
     */
    public void handlePurchase(Purchase purchase, Object purchasedObject) {

    }

    public void handlePurchaseCanceled() {

    }

    public void handlePurchaseFail(int responseCode) {

    }

    /**
     * Receives the formatted price each time product details load successfully.
     */
    public void updatePrice(String price) {

    }

}
