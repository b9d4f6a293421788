/*
 * Loads the SDK settings once from the classpath resource authsdk_config.json with fastjson and
 * hands the same parsed Config to every caller; server is the base URL that request paths are
 * appended to.
 */
package com.tencent.authsdk.config;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;

/**
 * SDK配置，从配置文件 authsdk_config.json 读取一次
 */
public class AuthSdkConfig {

    private static AuthSdkConfig instance;

    private Config config;

    /**
     * Synchronized so that two first callers cannot both create an instance and load the file.
     */
    public static synchronized AuthSdkConfig getInstance() {
        if (instance == null) {
            instance = new AuthSdkConfig();
            try (InputStream in = AuthSdkConfig.class.getResourceAsStream("/authsdk_config.json")) {
                instance.config = JSON.parseObject(in, Config.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public Common common;
        /**
         * Public and mutable, so callers can point requests at another base URL after loading, as
         * the tests do with a local server.
         */
        public String server;

        public Common getCommon() {
            return common;
        }
    }

    public static class Common {
        public String title;

        public String getTitle() {
            return title;
        }
    }
}
