/*
 * Offers a list of V5Mvpd entries, three V5ProviderInfo lookups for a given V5Mvpd, and a login,
 * each forwarding to the static APIManager.getDefault(). Failures are printed and swallowed: the
 * lookups return null and login returns normally, so callers must treat null as a failed load. No
 * state is kept between calls.
 */
package com.garlavo.app.core.injection;

import android.webkit.WebView;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.service.web.ServiceCallback;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;

import java.util.List;

public class MvpdService {
    APIManager apiManager;

    public List<V5Mvpd> getAvailableMvpds() {
        // Stays null if getAvailableMVPDs throws any of the three caught exceptions; the raw List
        // is returned as List<V5Mvpd> without a check.
        List list = null;

        try {
            list = APIManager.getDefault().getAvailableMVPDs();
        } catch (LoadException e) {
            e.printStackTrace();
        } catch (CommonException e) {
            e.printStackTrace();
        } catch (CacheException e) {
            e.printStackTrace();
        }

        return list;
    }

    public V5ProviderInfo getPurchaseInfo2(V5Mvpd it) {
        V5ProviderInfo info = null;

        try {
            // The three V5ProviderInfo getters share one shape: null means either a caught
            // LoadException, CommonException or CacheException, or a null from APIManager itself.
            info = APIManager.getDefault().getPurchaseInfo(it);
        } catch (LoadException e) {
            e.printStackTrace();
        } catch (CommonException e) {
            e.printStackTrace();
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return info;
    }

    public V5ProviderInfo getProviderInfo2(V5Mvpd it) {
        V5ProviderInfo info = null;

        try {
            info = APIManager.getDefault().getProviderInfo(it);
        } catch (LoadException e) {
            e.printStackTrace();
        } catch (CommonException e) {
            e.printStackTrace();
        } catch(CacheException e) {
            e.printStackTrace();
        }

        return info;
    }

    public void login(V5ProviderInfo registerInfo, WebView webView,
                      ServiceCallback callback) {
        try {
            // Catches every Exception, so a failed call is only printed; nothing here passes that
            // failure to callback.
            APIManager.getDefault().mvpdLogin(registerInfo, webView, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public V5ProviderInfo getRegisterInfo2(V5Mvpd it) {
        V5ProviderInfo info = null;

        try {
            info = APIManager.getDefault().getRegisterInfo(it);
        } catch (LoadException e) {
            e.printStackTrace();
        } catch (CommonException e) {
            e.printStackTrace();
        } catch(CacheException e) {
            e.printStackTrace();
        }

        return info;
    }
}
