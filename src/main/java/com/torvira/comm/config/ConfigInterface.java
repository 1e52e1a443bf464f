/*
 * Contract for whatever supplies the AppConfig the app runs with.
 */
package com.torvira.comm.config;

import com.torvira.comm.bean.AppConfig;

public interface ConfigInterface {
    AppConfig getConfig();
}
