/*
 * Checks path-variable encoding both ways, and that convertUrl returns its input unchanged for
 * this URL and for text that isn't a URL.
 */
package com.lenovo.stv.payment.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    @Test
    public void pathVariableRoundTripsAndConvertKeepsTheUrl() {
        String input = "a b.c/~$%";
        String encoded = UrlUtil.encodeForPathVariable(input);
        // Per character: space becomes '+', '.' becomes '$', and '/', '~', '$' and '%' become '~'
        // plus two hex digits.
        assertEquals("a+b$c~2F~7E~24~25", encoded);
        assertEquals(input, UrlUtil.decodeForPathVariable(encoded));

        String url = "https://api.17tv.com/x?y=1";
        assertEquals(url, UrlUtil.convertUrl(RuntimeEnvironment.getApplication(), url));
        assertEquals("not a url", UrlUtil.convertUrl(RuntimeEnvironment.getApplication(), "not a url"));
    }
}
