/*
 * Stand-in: not the vendor's code. The intermodal SDK's order of the vendor's own products
 * (the app builds none).
 */
package com.letv.tvos.intermodal.pay.http.parameter;

public class LetvCreateOrderParameter {
}
