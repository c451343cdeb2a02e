package com.prinonex.server.servlet;

import com.prinonex.common.ServerException;

/**
 * Callback interface notified when the configuration is reloaded.
 */
public interface ConfigReloadListener {

    /**
     * Notifies that the configuration was reloaded
     *
     * @param dataEvent event which holds information
     * @throws com.prinonex.common.ServerException throws an server exception
     */
    void onConfigReload(ConfigReloadEvent dataEvent) throws ServerException;

}
