/*
 * Stand-in: not the vendor's code. The intermodal SDK's signed-in member.
 */
package com.letv.tvos.intermodal.login.model;

public class UserInfo {
}
