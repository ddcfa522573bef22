/*
 * The three server environments the SDK can target; the constants carry no data of their own.
 */
package com.welvetec.opendoor;

/**
 * SDK服务器环境，由OpenDoorManager.setSDKHost转换为ServerConfig.Environment
 */
public enum Host {
    API,
    DEV,
    QA
}
