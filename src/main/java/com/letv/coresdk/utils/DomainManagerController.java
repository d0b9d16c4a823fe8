/*
 * Keeps one HttpDomainManager per source domain in a static pool and lets a domain be blocked from
 * IP rotation for a period. getOrCreatManager returns the pooled manager, or creates one, unless
 * the domain is blocked. disableIpLoopForAPeriod blocks the domain, drops its manager and
 * schedules removeFromDisableList to run after the period. The pool and the block set are static,
 * and the public mutators synchronize on the single INSTANCE, so callers share this state through
 * getInstance.
 */
package com.letv.coresdk.utils;

import com.letv.core.utils.HandlerUtils;
import com.letv.coresdk.http.HttpLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DomainManagerController {
    private static final String TAG = "DomainManagerController";
    
    private static final HashMap<String, HttpDomainManager> sDomainManagerPool = new HashMap<String, HttpDomainManager>();
    private static final Set<String> sDisabledDomains = new HashSet<String>();
    static final DomainManagerController INSTANCE = new DomainManagerController();
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private final int DISABLE_PERIOD = 5 * 60 * 1000;
    
    public static DomainManagerController getInstance() {
        return INSTANCE;
    }
    
    public synchronized void disableIpLoopForAPeriod(final String domain) {
        if (domain == null) {
            return;
        }
        HttpLog.log("[DomainManagerController]disableIpLoopForAPeriod: domain = " + domain);
        // A repeat call while the domain is blocked returns here, so the first timer stands and
        // the block is not extended.
        if (sDisabledDomains.contains(domain)) {
            HttpLog.log("[DomainManagerController]domain is already in disable list: domain = " + domain
                    + ", will return");
            return;
        }
        
        sDisabledDomains.add(domain);
        // Dropping the manager means that, once the block lifts, getOrCreatManager builds a fresh
        // one from the IP list passed at that time, not the rotated order.
        if (sDomainManagerPool != null) sDomainManagerPool.remove(domain);
        
        // The unblock runs later on the handler from HandlerUtils.getUiThreadHandler and re-enters
        // the synchronized removeFromDisableList.
        HandlerUtils.getUiThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeFromDisableList(domain);
            }
            
        }, DISABLE_PERIOD);
    }
    
    public synchronized HttpDomainManager getManager(String sourceDomain) {
        return sDomainManagerPool != null ? sDomainManagerPool.get(sourceDomain) : null;
    }
    
    /**
     * 有就取，没有就创建一个domainManager对象
     */
    public synchronized HttpDomainManager getOrCreatManager(String sourceDomain, String[] domainIps) {
        // A null domain or a null or empty IP array gives null, just as a blocked domain does, so
        // callers treat null as "no IP rotation".
        if (sourceDomain == null || domainIps == null || domainIps.length == 0) {
            return null;
        }
        
        if (sDisabledDomains.contains(sourceDomain)) {
            HttpLog.log("[DomainManagerController]sourceDomain is disabled now: " + sourceDomain);
            return null;
        }
        
        if (sDomainManagerPool != null) {
            HttpDomainManager domainManager = getManager(sourceDomain);
            if (domainManager == null) {
                // An existing manager is returned as it is; domainIps only seeds a new one, so a
                // later call with a different IP list does not change it.
                domainManager = new HttpDomainManager(domainIps);
                sDomainManagerPool.put(sourceDomain, domainManager);
            }
            return domainManager;
        } else {
            return null;
        }
    }
    
    /**
     * This method is not synchronized itself, but getManager is.
     */
    public boolean isExistDomainManager(String key) {
        return getManager(key) != null;
    }
    
    // 移除已经禁用的域名
    public synchronized void removeFromDisableList(String domain) {
        HttpLog.log("[DomainManagerController]remove from disable domains: domain = " + domain);
        if (domain != null) {
            sDisabledDomains.remove(domain);
        }
    }
    
    /**
     * 清空域名管理器池
     */
    public synchronized void shutdownPool() {
        // Only managers are cleared; blocked domains stay blocked until their timers fire.
        if (sDomainManagerPool != null) {
            sDomainManagerPool.clear();
        }
    }
}
