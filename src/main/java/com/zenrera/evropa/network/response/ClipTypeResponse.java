/*
 * Response whose data field is a plain list of clip types, starting as an empty list.
 */
package com.zenrera.evropa.network.response;

import com.zenrera.evropa.entity.database.ClipType;

import java.util.ArrayList;
import java.util.List;

public class ClipTypeResponse extends BaseResponse {
    public List<ClipType> data = new ArrayList<>();

    public List<ClipType> getData() {
        return data;
    }
}
