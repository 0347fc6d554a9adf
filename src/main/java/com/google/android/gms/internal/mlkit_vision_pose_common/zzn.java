/*
 * Builds the text that toString returns, in the form Name{key=value, key=value}. Entries sit in a
 * singly linked chain: zzb is a fixed empty head, zzc points at the last entry, and each add links
 * a new node after zzc and then moves zzc to it. toString therefore prints entries in the order
 * they were added. zza records an int and zzc a boolean in String form, while zzb stores any
 * object as is.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import java.util.Arrays;

import javax.annotation.CheckForNull;

public final class zzn {
    private final zzm zzb = new zzm(null);
    private zzm zzc = zzb;
    private final String zza;

    private final zzn zzd(String name, Object value) {
        zzm holder = new zzl(null);
        zzc.zzc = holder;
        zzc = holder;
        holder.zzb = value;
        holder.zza = name;
        return this;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(32);
        builder.append(this.zza);
        builder.append('{');
        zzm entry = this.zzb.zzc;
        String separator = "";
        // The walk starts after the empty head. The separator is empty for the first entry and a
        // comma plus a space after that, so nothing trails the last entry.
        while (entry != null) {
            Object value = entry.zzb;
            builder.append(separator);
            String name = entry.zza;
            if (name != null) {
                builder.append(name);
                builder.append('=');
            }
            if (value != null && value.getClass().isArray()) {
                // Wrapping lets deepToString format any array type; the outer brackets are then stripped.
                String arrayString = Arrays.deepToString(new Object[]{value});
                // For an int array {1, 2}, the wrapped result is [[1, 2]]; dropping the first and
                // last characters leaves [1, 2].
                builder.append(arrayString, 1, arrayString.length() - 1);
            } else {
                builder.append(value);
            }
            entry = entry.zzc;
            separator = ", ";
        }
        return builder.append('}').toString();
    }

    public final zzn zza(String name, int value) {
        zzd(name, String.valueOf(value));
        return this;
    }

    public final zzn zzb(String name, @CheckForNull Object value) {
        zzm holder = new zzm(null);
        zzc.zzc = holder;
        zzc = holder;
        holder.zzb = value;
        holder.zza = name;
        return this;
    }

    public final zzn zzc(String name, boolean value) {
        zzd(name, String.valueOf(value));
        return this;
    }

    public zzn(String className, zzk unused) {
        zza = className;
    }
}
