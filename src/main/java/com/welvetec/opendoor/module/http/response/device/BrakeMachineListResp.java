/*
 * Wraps the gate detail list that Gson reads from brake_machine_list, with the result code
 * inherited from BaseResponse.
 */
package com.welvetec.opendoor.module.http.response.device;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.model.GateDetail;
import com.welvetec.opendoor.module.http.response.BaseResponse;

import java.util.List;

/**
 * @Description 停车场项目设备列表Resp
 */
public class BrakeMachineListResp extends BaseResponse {

    /**
     * This is null when the key is missing. If the server sends an empty JSON array, it is an
     * empty list instead.
     */
    @SerializedName("brake_machine_list")
    private List<GateDetail> brake_machine_list;

    public List<GateDetail> getBrake_machine_list() {
        return brake_machine_list;
    }

    public void setBrake_machine_list(List<GateDetail> brake_machine_list) {
        this.brake_machine_list = brake_machine_list;
    }
}
