/*
 * Rotates through a fixed list of IPs for one domain. getNextDomain returns the IP at the current
 * position, pointNextDomain advances after a failure, and setAvailableDomain moves a working IP to
 * the front and rewinds. The working list is built lazily from the constructor array on the first
 * getNextDomain call, so getFirstAvailableDomain returns null and setAvailableDomain does nothing
 * before that. For example, [a, b, c] gives a; pointNextDomain(a) moves to b;
 * setAvailableDomain(b) reorders the list to [b, a, c] at position 0.
 */
package com.letv.coresdk.utils;

import com.letv.coresdk.http.HttpLog;

import java.util.ArrayList;

/**
 * @Description [域名IP的轮换逻辑]
 */
public class HttpDomainManager {
    
    private ArrayList<String> mList;
    private int mCurrentIpPos = 0;
    private final String[] mDomainIps;
    private String mDomainIp;
    
    public HttpDomainManager(String[] mDomainIps) {
        this.mDomainIps = mDomainIps;
    }
    
    @Override
    public synchronized HttpDomainManager clone() {
        // The new manager shares the same mDomainIps array. copyValueTo then copies the list as a
        // shallow ArrayList clone, along with the position and the last good IP.
        HttpDomainManager newMgnr = new HttpDomainManager(this.mDomainIps);
        copyValueTo(newMgnr);
        return newMgnr;
    }
    
    public synchronized void copyValueTo(HttpDomainManager mgnr) {
        if (mgnr == null) {
            return;
        }
        mgnr.mList = this.mList != null ? (ArrayList<String>) this.mList.clone() : null;
        mgnr.mCurrentIpPos = this.mCurrentIpPos;
        mgnr.mDomainIp = this.mDomainIp;
    }
    
    public String getFirstAvailableDomain() {
        String seles = null;
        if (mList != null && mList.size() > 0) {
            seles = mList.get(0);
        }
        return seles;
    }
    
    public String getNextDomain() {
        String seles = null;
        if (mDomainIps != null) {
            if (mList == null) {
                synchronized (this) {
                    if (mList == null) {
                        mList = new ArrayList<String>();
                        for (String ip : mDomainIps) {
                            mList.add(ip);
                        }
                    }
                }
            }
            synchronized (this) {
                // Once the position runs past the last IP, this returns null.
                if (mList.size() > mCurrentIpPos)
                    seles = mList.get(mCurrentIpPos);
            }
        }
        return seles;
    }
    
    public void initCurrentIpPos() {
        mCurrentIpPos = 0;
    }
    
    /**
     * 指向下次要使用的域名
     * 
     * @param currentDomain 当前使用的域名
     */
    public void pointNextDomain(String currentDomain) {
        // The position advances only if the entry there still equals currentDomain, so a second
        // report of the same failed IP does not skip a further entry.
        if (mList != null && mList.size() > mCurrentIpPos
                && mList.get(mCurrentIpPos).equals(currentDomain)) {
            synchronized (this) {
                mCurrentIpPos += 1;
            }
            HttpLog.log("Http retry pointNextDomain pos = " + mCurrentIpPos + " domain = "
                    + (mList.size() > mCurrentIpPos ? mList.get(mCurrentIpPos) : "Over array size"));
        }
    }
    
    /**
     * 将成功的domainIp排在列表的首位
     * 
     * @param availableDomainIp
     */
    public synchronized void setAvailableDomain(String availableDomainIp) {
        // A repeat of the last recorded good IP is ignored and leaves the position where it is.
        if (mDomainIp == null || !mDomainIp.equals(availableDomainIp)) {
            if (mList == null)
                return;
            mCurrentIpPos = 0;
            mDomainIp = availableDomainIp;
            // remove drops only the first match; an IP that is not in the list is simply added,
            // growing the list by one.
            mList.remove(availableDomainIp);
            mList.add(0, availableDomainIp);
        }
    }
    
}
