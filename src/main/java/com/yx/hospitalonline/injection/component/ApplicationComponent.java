package com.yx.hospitalonline.injection.component;

import android.content.Context;

import com.yx.hospitalonline.base.BaseActivity;
import com.yx.hospitalonline.base.BaseActivity_MembersInjector;
import com.yx.hospitalonline.base.BaseFragment;
import com.yx.hospitalonline.base.BaseFragment_MembersInjector;
import com.yx.hospitalonline.injection.DataLayer;
import com.yx.hospitalonline.utils.http.HttpUtils;
import com.yx.hospitalonline.utils.http.HttpUtils_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * The app-wide injector, written by hand (no annotation processing here): it hands its one
 * DataLayer to screens, fragments and HttpUtils through their generated *_MembersInjector classes.
 * MyAppContext.onCreate creates it (Instance.init) on the server address setting before any screen
 * is built.
 */
public final class ApplicationComponent {

    private final DataLayer dataLayer;
    private final MembersInjector<BaseActivity> activityInjector;
    private final MembersInjector<BaseFragment> fragmentInjector;
    private final MembersInjector<HttpUtils> httpUtilsInjector;

    public ApplicationComponent(DataLayer dataLayer) {
        this.dataLayer = dataLayer;
        Provider<DataLayer> provider = new Provider<DataLayer>() {
            @Override
            public DataLayer get() {
                return ApplicationComponent.this.dataLayer;
            }
        };
        activityInjector = BaseActivity_MembersInjector.create(provider);
        fragmentInjector = BaseFragment_MembersInjector.create(provider);
        httpUtilsInjector = HttpUtils_MembersInjector.create(provider);
    }

    public DataLayer dataLayer() {
        return dataLayer;
    }

    public void inject(BaseActivity activity) {
        activityInjector.injectMembers(activity);
    }

    public void inject(BaseFragment fragment) {
        fragmentInjector.injectMembers(fragment);
    }

    public void inject(HttpUtils httpUtils) {
        httpUtilsInjector.injectMembers(httpUtils);
    }

    /** Holder of the app's component. */
    public static final class Instance {

        private static volatile ApplicationComponent sComponent;

        private Instance() {
        }

        /** Builds the component on the configured server address (DataLayer.serverUrl). */
        public static ApplicationComponent init(Context context) {
            ApplicationComponent component = new ApplicationComponent(
                    new DataLayer(DataLayer.serverUrl(context)));
            sComponent = component;
            return component;
        }

        /**
         * The app's component. Should nothing have built it yet (a screen created outside the
         * app), one is built on the configured address without resources.
         */
        public static ApplicationComponent get() {
            ApplicationComponent component = sComponent;
            if (component == null) {
                synchronized (Instance.class) {
                    if (sComponent == null) {
                        sComponent = new ApplicationComponent(new DataLayer(DataLayer.serverUrl(null)));
                    }
                    component = sComponent;
                }
            }
            return component;
        }
    }
}
