package com.evterio.neimeng_base.service;

/**
 * Looks up a service implementation through the registered subclass (set up by its getInstance).
 */
public abstract class IService {
    protected static IService instance;

    public static <T> T getService(Class<T> clazz) {
        return instance.getServiceImpl(clazz);
    }

    protected abstract <T> T getServiceImpl(Class<T> clazz);

    protected abstract <T> T getServiceImpl(Class<T> clazz, boolean isNeedNewObject);
}
