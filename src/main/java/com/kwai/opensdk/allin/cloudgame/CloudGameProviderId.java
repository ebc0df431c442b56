/*
 * Integer codes for cloud-game providers, with 0 meaning an unknown provider.
 */
package com.kwai.opensdk.allin.cloudgame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CloudGameProviderId {

    int UNKNOWN         = 0; //未知
    int VRVIU           = 1;
    int HUAWEI          = 2; //华为
    int HAIMACLOUD      = 3; //海马云
}
