/*
 * Response whose data is a list of program items, starting empty and returned by reference.
 */
package com.zenrera.evropa.network.response;

import com.zenrera.evropa.entity.database.ProgramItem;

import java.util.ArrayList;
import java.util.List;

public class ProgramResponse extends BaseResponse {
    public List<ProgramItem> data = new ArrayList<>();

    public List<ProgramItem> getData() {
        return data;
    }

}
