/*
 * Immutable value holding an installation with its auth token, its refresh token and an absolute
 * expiry time in epoch milliseconds.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import javax.annotation.concurrent.Immutable;

/**
 * Holds an installation together with its refresh token, auth token and expiry time.
 */
@Immutable
final class InstallationIdResult {

  private final long expiryMillis;
  private final String refreshToken;
  private final String authToken;
  private final zzpo installation;

  public final boolean isExpired() {
    // Compares against wall-clock time inclusively, so a result with expiryMillis 1000 counts as
    // expired from 1000 ms onward, including that exact instant.
    return System.currentTimeMillis() >= expiryMillis;
  }

  public InstallationIdResult(
      zzpo installation, String authToken, String refreshToken, long expiryMillis) {
    this.installation = installation;
    this.authToken = authToken;
    this.refreshToken = refreshToken;
    this.expiryMillis = expiryMillis;
  }

  public final long getExpiryMillis() {
    return expiryMillis;
  }

  public final zzpo getInstallation() {
    return installation;
  }

  public final String getAuthToken() {
    return authToken;
  }

  public final String getRefreshToken() {
    return refreshToken;
  }
}
