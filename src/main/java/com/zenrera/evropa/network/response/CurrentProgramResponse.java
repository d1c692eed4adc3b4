/*
 * Holds a single program item under data, returned as is, and null when the JSON lacks it.
 */
package com.zenrera.evropa.network.response;

import com.zenrera.evropa.entity.database.ProgramItem;

public class CurrentProgramResponse extends BaseResponse {

    private ProgramItem data;

    public ProgramItem getCurrentProgram() {
        return data;
    }

}
