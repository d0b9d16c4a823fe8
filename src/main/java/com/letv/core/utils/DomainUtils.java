/*
 * Rewrites the host of a URL string to a replacement host and leaves the rest of the URL as it
 * was. A fixed host-to-host table, filled once when the class loads, is checked first by exact
 * host. A host not in the table but containing the image suffix has that suffix swapped for the
 * replacement suffix. Empty input yields an empty string, and a string java.net.URL cannot parse
 * comes back unchanged.
 */
package com.letv.core.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 域名工具类
 */
public class DomainUtils {

    /**
     * Replacement suffix put in place of LETVIMG by the fallback rule in urlDomainReplace; it
     * keeps its leading dot, so the label before it survives, e.g. i9 stays i9.
     */
    private static final String LETVIMG_CIBN = ".img.cp21.ott.partnertv.net.example";
    /**
     * Matched with String.contains against hosts that have no table entry; because of the leading
     * dot, xvideoimg.com.example or the bare videoimg.com.example does not match.
     */
    private static final String LETVIMG = ".videoimg.com.example";
    /**
     * Holds 72 entries, all added in the static block below; keys are compared with String.equals,
     * so a host that differs only in letter case finds no entry.
     */
    public static final HashMap<String, String> LETV_DOMAIN_MAP = new HashMap<String, String>();
    static {
        // The img entries follow one pattern for N 1 to 8 and K 0 to 3: imgN.cK.video.cn.example
        // becomes imgN.cKcn plus the cp21 suffix, and the .com form becomes imgN.cKcom. No rule
        // derives them, so a new server needs both forms added here.
        LETV_DOMAIN_MAP.put("img1.c0.video.cn.example", "img1.c0cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img1.c0.video.com.example", "img1.c0com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img1.c1.video.cn.example", "img1.c1cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img1.c1.video.com.example", "img1.c1com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img1.c2.video.cn.example", "img1.c2cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img1.c2.video.com.example", "img1.c2com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img1.c3.video.cn.example", "img1.c3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img1.c3.video.com.example", "img1.c3com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img2.c0.video.cn.example", "img2.c0cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img2.c0.video.com.example", "img2.c0com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img2.c1.video.cn.example", "img2.c1cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img2.c1.video.com.example", "img2.c1com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img2.c2.video.cn.example", "img2.c2cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img2.c2.video.com.example", "img2.c2com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img2.c3.video.cn.example", "img2.c3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img2.c3.video.com.example", "img2.c3com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img3.c0.video.cn.example", "img3.c0cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img3.c0.video.com.example", "img3.c0com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img3.c1.video.cn.example", "img3.c1cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img3.c1.video.com.example", "img3.c1com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img3.c2.video.cn.example", "img3.c2cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img3.c2.video.com.example", "img3.c2com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img3.c3.video.cn.example", "img3.c3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img3.c3.video.com.example", "img3.c3com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img4.c0.video.cn.example", "img4.c0cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img4.c0.video.com.example", "img4.c0com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img4.c1.video.cn.example", "img4.c1cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img4.c1.video.com.example", "img4.c1com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img4.c2.video.cn.example", "img4.c2cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img4.c2.video.com.example", "img4.c2com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img4.c3.video.cn.example", "img4.c3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img4.c3.video.com.example", "img4.c3com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img5.c0.video.cn.example", "img5.c0cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img5.c0.video.com.example", "img5.c0com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img5.c1.video.cn.example", "img5.c1cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img5.c1.video.com.example", "img5.c1com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img5.c2.video.cn.example", "img5.c2cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img5.c2.video.com.example", "img5.c2com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img5.c3.video.cn.example", "img5.c3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img5.c3.video.com.example", "img5.c3com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img6.c0.video.cn.example", "img6.c0cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img6.c0.video.com.example", "img6.c0com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img6.c1.video.cn.example", "img6.c1cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img6.c1.video.com.example", "img6.c1com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img6.c2.video.cn.example", "img6.c2cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img6.c2.video.com.example", "img6.c2com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img6.c3.video.cn.example", "img6.c3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img6.c3.video.com.example", "img6.c3com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img7.c0.video.cn.example", "img7.c0cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img7.c0.video.com.example", "img7.c0com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img7.c1.video.cn.example", "img7.c1cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img7.c1.video.com.example", "img7.c1com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img7.c2.video.cn.example", "img7.c2cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img7.c2.video.com.example", "img7.c2com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img7.c3.video.cn.example", "img7.c3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img7.c3.video.com.example", "img7.c3com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img8.c0.video.cn.example", "img8.c0cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img8.c0.video.com.example", "img8.c0com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img8.c1.video.cn.example", "img8.c1cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img8.c1.video.com.example", "img8.c1com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img8.c2.video.cn.example", "img8.c2cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img8.c2.video.com.example", "img8.c2com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img8.c3.video.cn.example", "img8.c3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("img8.c3.video.com.example", "img8.c3com.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("log.cde.video.com.example", "log.cde.cp21.ott.partnertv.net.example");
        // These four give the same result the LETVIMG fallback would, e.g. i0.videoimg.com.example
        // becomes i0.img.cp21.ott.partnertv.net.example either way.
        LETV_DOMAIN_MAP.put("i0.videoimg.com.example", "i0.img.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("i1.videoimg.com.example", "i1.img.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("i2.videoimg.com.example", "i2.img.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("i3.videoimg.com.example", "i3.img.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("static.videocdn.com.example", "static.cdn.cp21.ott.partnertv.net.example");
        // The .cn and .com forms map to distinct hosts, g3cn and g3com, so the top-level domain is
        // folded into the first label rather than dropped.
        LETV_DOMAIN_MAP.put("g3.video.cn.example", "g3cn.cp21.ott.partnertv.net.example");
        LETV_DOMAIN_MAP.put("g3.video.com.example", "g3com.cp21.ott.partnertv.net.example");
    }

    //url域名替换
    public static String urlDomainReplace(String url) {
        // Input that StringUtils.equalsNull accepts returns an empty string instead of the input
        // itself.
        if (StringUtils.equalsNull(url)) {
            return "";
        }
        URL mURL;
        try {
            // Parsing only pulls out the host; the result is built from the original string, not
            // from mURL, so path, query and port stay exactly as given.
            mURL = new URL(url);
        } catch (MalformedURLException e) {
            // A string with no scheme, such as img1.c0.video.cn.example/a.jpg, is rejected by
            // java.net.URL and returned untouched.
            return url;
        }
        final String domain = mURL.getHost();
        String newDomain = LETV_DOMAIN_MAP.get(domain);
        if (newDomain != null) {
            // Pattern.quote makes the dots literal, and replaceFirst changes only the first
            // occurrence, which in a normal URL is the host after the scheme; a copy of the host
            // inside the path or query is left alone.
            url = url.replaceFirst(Pattern.quote(domain), newDomain);
        } else {
            // Example: i9.videoimg.com.example has no entry but contains LETVIMG, so it becomes
            // i9.img.cp21.ott.partnertv.net.example; a host matching neither step keeps its URL
            // unchanged.
            if (domain.contains(LETVIMG)) {
                // String.replace swaps every occurrence of the suffix inside the host, not only
                // the trailing one.
                newDomain = domain.replace(LETVIMG, LETVIMG_CIBN);
                url = url.replaceFirst(Pattern.quote(domain), newDomain);
            }
        }
        return url;
    }
}
