/*
 * Stand-in: not a vendor's code. The obrilor billing service that the SDK's pay entry
 * (FunSdkHelper.funPay) hands an order to. Billing is not rebuilt here: no order is ever paid.
 */
package standin;

import com.obrilor.sdk.api.PayOrderData;

public final class ObrilorBilling {

    private ObrilorBilling() {
    }

    /** Hands the order over for the signed-in token; answers whether it was paid: never. */
    public static boolean pay(String token, PayOrderData order) {
        return false;
    }
}
