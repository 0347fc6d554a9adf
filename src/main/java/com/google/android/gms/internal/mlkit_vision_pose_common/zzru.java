/*
 * Retries with exponential backoff: zza runs the attempt up to three times, waiting one second
 * after the first failure and two after the second, and returns whether an attempt returned true.
 * An attempt that throws counts as failed; an interrupt while waiting is passed on.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.util.Log;

import java.util.concurrent.Callable;

public final class zzru {
    private static final int MAX_ATTEMPTS = 3;
    private static final long FIRST_DELAY_MS = 1000L;

    private zzru() {}

    public static boolean zza(Callable<Boolean> attempt) throws InterruptedException {
        long delayMs = FIRST_DELAY_MS;
        for (int i = 1; ; i++) {
            try {
                if (Boolean.TRUE.equals(attempt.call())) {
                    return true;
                }
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                Log.w("MLKitBackoff", "Attempt " + i + " failed", e);
            }
            if (i == MAX_ATTEMPTS) {
                return false;
            }
            Thread.sleep(delayMs);
            delayMs *= 2;
        }
    }
}
