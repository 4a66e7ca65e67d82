/*
 * Service locator with a single instance. getInstance lazily creates the one ServiceImp under the
 * class lock and stores it in the inherited instance field. getServiceImpl looks up an
 * implementation by the requested class's name in a static map and creates it on the first request
 * through createService, which registers only IPublish, mapped to the PublishImpl singleton. When
 * isNeedNewObject is set, a fresh object of the registered object's class is built reflectively
 * instead.
 */
package com.evterio.neimeng.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evterio.neimeng.core.publish.PublishImpl;
import com.evterio.neimeng_base.service.IService;
import com.evterio.neimeng_base.service.publish.IPublish;

import java.util.HashMap;

public class ServiceImp extends IService {
    private static final String TAG = "ServiceImp";
    public Context context;
    /**
     * Static, so it is shared by every caller; the key is the interface's full class name.
     */
    private static HashMap<String, Object> services = new HashMap();

    private ServiceImp() {
    }

    public static synchronized IService getInstance() {
        if (instance == null) {
            instance = new ServiceImp();
        }
        return instance;
    }

    @NonNull
    protected <T> T getServiceImpl(Class<T> clazz) {
        String className = clazz.getName();
        if (!services.containsKey(className)) {
            this.createService(className);
        }
        // Returns null for any class that createService does not register.
        return (T) services.get(className);
    }

    @NonNull
    protected <T> T getServiceImpl(Class<T> clazz, boolean isNeedNewObject) {
        Object o = null;
        String cn = clazz.getName();
        if (!services.containsKey(cn)) {
            this.createService(cn);
        }

        if (!isNeedNewObject) {
            o = services.get(cn);
        } else {
            try {
                // Needs an accessible no-argument constructor; reflective failures are swallowed
                // and leave o as null.
                o = services.get(cn).getClass().newInstance();
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
        }

        return (T) o;
    }

    private void createService(String cName) {
        if (IPublish.class.getName().equals(cName)) {
            services.put(cName, PublishImpl.getInstance());
        }

    }
}
