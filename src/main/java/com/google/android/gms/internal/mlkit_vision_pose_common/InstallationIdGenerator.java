package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.security.SecureRandom;
import java.util.Random;

final class InstallationIdGenerator {

  @VisibleForTesting public static final Random random = new SecureRandom();

  /**
   * Generates a new shared base64 encoded ID to be used as the
   * installation id for shared app installation id.
   */
  public static String generateInstallationId() {
    byte[] randomBytes = new byte[17];
    random.nextBytes(randomBytes);
    // Replace the high 4 bits of the first byte with the constant prefix 0111.
    randomBytes[0] = (byte) (0x70 | (0xf & randomBytes[0]));
    // Use the 'url safe' scheme when converting the random bytes to string.
    String installationId = Base64.encodeToString(randomBytes, 11).substring(0, 22);
    Log.d("MLKitInstallationIdGenerator", "Generated installation id: " + installationId);
    return installationId;
  }
}
