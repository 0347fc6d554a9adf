/*
 * The client logger of one ML Kit library, made by zzqz for a library name. It fills the system
 * info of an event (app id and version, languages, library version, ML Kit instance id), sets the
 * event type and hands the event to its LogSink.
 *
 * zzc logs at once on the calling thread and zzg does the same on ML Kit's worker thread. zzd and
 * zze take the event from a pose detector's zzf; zze logs an inference and sends at most one event
 * per type every 30 seconds.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.android.gms.common.internal.LibraryVersion;
import com.google.mlkit.common.sdkinternal.CommonUtils;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;
import com.google.mlkit.vision.pose.internal.zzf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class zzqo {
    private static final long INFERENCE_LOG_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);

    private final String appId;
    private final String appVersion;
    private final LogSink sink;
    private final SharedPrefManager sharedPrefManager;
    private final String libraryName;
    private final Map<zzly, Long> lastInferenceLogTimes = new HashMap<>();

    public zzqo(Context context, SharedPrefManager sharedPrefManager, LogSink sink, String libraryName) {
        this.appId = context.getPackageName();
        this.appVersion = CommonUtils.getAppVersion(context);
        this.sharedPrefManager = sharedPrefManager;
        this.sink = sink;
        this.libraryName = libraryName;
    }

    public final void zzc(zzqr event, zzly type, String version) {
        event.zza(type);
        zznv systemInfo = new zznv()
                .zzb(appId)
                .zzc(appVersion)
                .zzh(languages())
                .zzg(true)
                .zzj(version)
                .zzi(sharedPrefManager.getMlSdkInstanceId());
        event.zzb(systemInfo);
        sink.log(event);
    }

    public final void zzd(zzly type, zzf source) {
        zzc(source.zza(), type, libraryVersion());
    }

    public final void zze(zzly type, Object input, long elapsedMs, zzf source) {
        long now = SystemClock.elapsedRealtime();
        synchronized (lastInferenceLogTimes) {
            Long last = lastInferenceLogTimes.get(type);
            if (last != null && now - last < INFERENCE_LOG_INTERVAL_MS) {
                return;
            }
            lastInferenceLogTimes.put(type, now);
        }
        zzc(source.zzb(input, elapsedMs), type, libraryVersion());
    }

    public final void zzg(zzqr event, zzly type, String version) {
        MLTaskExecutor.workerThreadExecutor()
                .execute(new LogEventWithSourceRunnable(this, event, type, version, null));
    }

    private String libraryVersion() {
        return LibraryVersion.getInstance().getVersion(libraryName);
    }

    private static zzbf<String> languages() {
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < locales.size(); i++) {
            tags.add(CommonUtils.languageTagFromLocale(locales.get(i)));
        }
        return zzbf.zza(tags);
    }
}
