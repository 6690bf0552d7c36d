package com.huawei.hms.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/*
 * Stand-in for Huawei's in-app purchases (not served): a plain billing service that reaches no
 * store. It answers unpaid: nothing is owned and no purchase is paid, until a test's own call to
 * setPaid(true); while paid, a purchase is paid and then owned.
 */
public final class IapClient {

    private static boolean paid;
    private static final Set<String> owned = new LinkedHashSet<>();

    private IapClient() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }

    /**
     * For tests only. Setting it back to false also forgets what was owned.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
        if (!isPaid) {
            owned.clear();
        }
    }

    /**
     * Answers with the ids of the products owned.
     */
    public void obtainOwnedPurchases(OwnedPurchasesCallback callback) {
        callback.onResult(new ArrayList<>(owned));
    }

    /**
     * Buys the product and answers whether it was paid.
     */
    public void createPurchase(String productId, PurchaseCallback callback) {
        if (paid) {
            owned.add(productId);
        }
        callback.onResult(paid);
    }

    public interface OwnedPurchasesCallback {
        void onResult(List<String> productIds);
    }

    public interface PurchaseCallback {
        void onResult(boolean isPaid);
    }
}
