/*
 * Stand-in for the Lenovo account SDK's HTTP reply (com.lenovo.leos.push): the status code
 * (-1 when no reply came) and the body.
 */
package com.lenovo.leos.push;

public class PsPushHttpReturn {
	public int code = -1;
	public String body = "";
}
