package com.brimemex.onesdk.onesdkcore.config;

import com.brimemex.onesdk.onesdkcore.param.Param;

import java.util.HashMap;

/** Stand-in for the OneSDK framework's channel config reader, whose maps the framework hands to init. */
public interface ConfigReader {

    HashMap<String, Param> readInitConfig();

    HashMap<String, Param> readLoginConfig();
}
