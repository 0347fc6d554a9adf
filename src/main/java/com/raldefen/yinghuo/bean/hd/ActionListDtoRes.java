/*
 * Response carrying a list of HDListBean entries in the public actions field.
 */
package com.raldefen.yinghuo.bean.hd;

import com.raldefen.yinghuo.bean.BaseResponse;

import java.util.List;

public class ActionListDtoRes extends BaseResponse{
    public List<HDListBean> actions;
}
