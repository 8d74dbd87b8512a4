package com.velvilor.wallet.bizbase.service;

import com.velvilor.wallet.auth.SPAuthServiceImpl;
import com.velvilor.wallet.bizbase.service.auth.AuthService;

import java.lang.reflect.Constructor;

/**
 * Holds the wallet's services; the auth service is created on first use.
 */
public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    private AuthService authService;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized AuthService getAuthService() {
        if (authService == null) {
            try {
                // SPAuthServiceImpl keeps its constructor private so that only this holder creates it.
                Constructor<SPAuthServiceImpl> constructor = SPAuthServiceImpl.class.getDeclaredConstructor();
                constructor.setAccessible(true);
                authService = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return authService;
    }
}
