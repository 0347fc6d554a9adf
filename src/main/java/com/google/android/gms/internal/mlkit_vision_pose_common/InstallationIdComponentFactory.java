/*
 * Firebase component factory that builds a zzpz store from the Context taken out of the component
 * container; the private constructor leaves INSTANCE as the single shared factory.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Component factory that creates the installation id store.
 */
public final class InstallationIdComponentFactory implements ComponentFactory {

  public static final InstallationIdComponentFactory INSTANCE =
      new InstallationIdComponentFactory();

  private InstallationIdComponentFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    Context context = (Context) container.get(Context.class);

    return new zzpz(context);
  }
}
