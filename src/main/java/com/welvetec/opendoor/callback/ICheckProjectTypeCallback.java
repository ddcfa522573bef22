/*
 * A one-method callback that delivers a resolved QDProjectType.
 */
package com.welvetec.opendoor.callback;

import com.welvetec.opendoor.bean.QDProjectType;

/**
 * 项目类型回调接口
 */
public interface ICheckProjectTypeCallback {
    void onResult(QDProjectType type);
}
