/*
 * Stand-in: not the vendor's code. A paid order of the TV vendor's pay SDK stand-in (never made:
 * the stand-in pays no order).
 */
package com.xiaomi.mitv.osspay.sdk.data;

public class PayOrder {
}
