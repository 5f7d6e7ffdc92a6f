/*
 * Dagger member injector for HttpUtils: it holds a Provider of DataLayer and, on each
 * injectMembers call, fetches a value from it and assigns it to the mDataLayer field.
 */
package com.yx.hospitalonline.utils.http;

import com.yx.hospitalonline.injection.DataLayer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HttpUtils_MembersInjector implements MembersInjector<HttpUtils> {
  private final Provider<DataLayer> mDataLayerProvider;

  public HttpUtils_MembersInjector(Provider<DataLayer> mDataLayerProvider) {
    this.mDataLayerProvider = mDataLayerProvider;
  }

  public static MembersInjector<HttpUtils> create(Provider<DataLayer> mDataLayerProvider) {
    return new HttpUtils_MembersInjector(mDataLayerProvider);
  }

  @Override
  public void injectMembers(HttpUtils instance) {
    // get() is called on every injection, so what each call receives depends on how the provider
    // is scoped.
    injectMDataLayer(instance, mDataLayerProvider.get());
  }

  public static void injectMDataLayer(HttpUtils instance, DataLayer mDataLayer) {
    instance.mDataLayer = mDataLayer;
  }
}
