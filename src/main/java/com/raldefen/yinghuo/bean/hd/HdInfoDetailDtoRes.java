/*
 * Response wrapping a list of HdInfoDetailDto entries in actionDetailAllList.
 */
package com.raldefen.yinghuo.bean.hd;

import com.raldefen.yinghuo.bean.BaseResponse;

import java.util.List;

public class HdInfoDetailDtoRes extends BaseResponse{
    /**
     * Null until set or filled, so readers must handle a null list.
     */
    private List<HdInfoDetailDto>  actionDetailAllList;

    public List<HdInfoDetailDto> getActionDetailAllList() {
        return actionDetailAllList;
    }

    public void setActionDetailAllList(List<HdInfoDetailDto> actionDetailAllList) {
        this.actionDetailAllList = actionDetailAllList;
    }
}
