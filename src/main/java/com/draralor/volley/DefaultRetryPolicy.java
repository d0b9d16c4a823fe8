package com.draralor.volley;

import com.draralor.common.Logger;

/**
 * Timeouts grow linearly rather than exponentially. Each retry adds initialTimeout * multiplier to
 * the current timeout.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    /** The current timeout in milliseconds. */
    private int mCurrentTimeoutMs;

    /** The current retry count. */
    private int mCurrentRetryCount;

    private static final String TAG = "DefaultRetryPolicy";
    /**
     * Default number of retries for a given request.
     */
    public static final int DEFAULT_MAX_RETRIES = 1; // 网络请求，先失败，然后重试一次
    /**
     * The retry timeout multiplier for a given request.
     *
     *将等待响应的时间增加一倍。 如果2.5秒timeout超时了， 2.5 * 1(DEFAULT_BACKOFF_MULT)，
     *           然后没有收到响应, 这时可以继续请求.
     */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    /**
     * The initial timeout for a given request.
     */
    public static final int DEFAULT_TIMEOUT_MS = 1000*5/2;//网络超时时间

    /** 初始 timeout. */
    private int mInitialTimeoutMs;

    /** Maximum number of retries. */
    private final int mMaxNumRetries;

    /** The backoff multiplier for the policy. */
    private final float mBackoffMultiplier;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public DefaultRetryPolicy() {
        // Defaults are 2500 ms, one retry and a multiplier of 1: first try 2500 ms, then one retry
        // at 5000 ms.
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * Returns the current connect timeout for this policy.
     */
    @Override
    public int getConnectTimeout() {
        return mCurrentTimeoutMs;
    }
    @Override
    public int getReadTimeout() {
        return mCurrentTimeoutMs;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxNumRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mInitialTimeoutMs = initialTimeoutMs;
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    /**
    * Prepares for the next retry by applying a backoff to the timeout.
    * @param error The error of the last attempt.
    */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        // Count and timeout change before the check, so the final failure still raises them.
        // Compound assignment truncates the float product to int.
        mCurrentTimeoutMs +=(mInitialTimeoutMs * mBackoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
        Logger.e(TAG,"image request retry "+mCurrentRetryCount+" times, current time out is "+mCurrentTimeoutMs);
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // The comparison is inclusive: with mMaxNumRetries 1, retry count 1 passes and count 2
        // throws. A value of 0 allows no retries.
        return mCurrentRetryCount <= mMaxNumRetries;
    }
}
