package com.welvetec.opendoor.module.http.response.device;

import com.welvetec.opendoor.module.http.response.BaseResponse;

/**
 * @Description 占位对象
 */
public class EmptyResp extends BaseResponse {

}
