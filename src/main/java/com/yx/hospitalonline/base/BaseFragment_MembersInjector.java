/*
 * Assigns a BaseFragment's mDataLayer from a Provider<DataLayer>: create or the constructor stores
 * the provider, and injectMembers asks it for a DataLayer on every call and passes it to the
 * static injectMDataLayer, which sets the package-private field directly.
 */
package com.yx.hospitalonline.base;

import com.yx.hospitalonline.injection.DataLayer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<DataLayer> mDataLayerProvider;

  public BaseFragment_MembersInjector(Provider<DataLayer> mDataLayerProvider) {
    this.mDataLayerProvider = mDataLayerProvider;
  }

  public static MembersInjector<BaseFragment> create(Provider<DataLayer> mDataLayerProvider) {
    return new BaseFragment_MembersInjector(mDataLayerProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    injectMDataLayer(instance, mDataLayerProvider.get());
  }

  public static void injectMDataLayer(BaseFragment instance, DataLayer mDataLayer) {
    instance.mDataLayer = mDataLayer;
  }
}
