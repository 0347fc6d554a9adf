// Stand-in for com.google.mlkit.vision.pose.internal.zzf of ML Kit pose detection (not served):
// the source of a pose detector's log events. The logger in
// com.google.android.gms.internal.mlkit_vision_pose_common (zzqo.zzd / zzqo.zze, run through
// LogEventRunnable and LogEventWithDataRunnable) asks it for the event to send.
package com.google.mlkit.vision.pose.internal;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.mlkit_vision_pose_common.zzlz;
import com.google.android.gms.internal.mlkit_vision_pose_common.zzmz;
import com.google.android.gms.internal.mlkit_vision_pose_common.zznc;
import com.google.android.gms.internal.mlkit_vision_pose_common.zznd;
import com.google.android.gms.internal.mlkit_vision_pose_common.zzqr;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

public final class zzf {
    private final PoseDetectorOptionsBase options;

    public zzf(PoseDetectorOptionsBase options) {
        this.options = options;
    }

    /** Event for a step in the detector's life (create, load, close): the detector mode only. */
    public zzqr zza() {
        return event(null);
    }

    /** Event for one inference: the detector mode and the time it took. The input is not described. */
    public zzqr zzb(Object input, long elapsedMs) {
        return event(elapsedMs);
    }

    private zzqr event(@Nullable Long elapsedMs) {
        zznd mode = options.getDetectorMode() == PoseDetectorOptionsBase.STREAM_MODE
                ? zznd.STREAM : zznd.SINGLE_IMAGE;
        zzmz detectorEvent = new zzmz().zzc(new zznc().zzb(mode).zzk());
        if (elapsedMs != null) {
            detectorEvent.zzf(elapsedMs);
        }
        return zzqr.zzd(new zzlz().zzk(detectorEvent.zzi()));
    }
}
