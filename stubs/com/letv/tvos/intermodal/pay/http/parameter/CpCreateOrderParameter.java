/*
 * Stand-in: not the vendor's code. The intermodal SDK's order of a content provider.
 */
package com.letv.tvos.intermodal.pay.http.parameter;

public class CpCreateOrderParameter {
    public final String cpOrderId;
    public final String productId;
    public final String productName;
    public final String price;

    public CpCreateOrderParameter(String cpOrderId, String productId, String productName, String price) {
        this.cpOrderId = cpOrderId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
    }

    @Override
    public String toString() {
        return cpOrderId + " (" + productName + ", " + price + ")";
    }
}
