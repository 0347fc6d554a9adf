package com.raldefen.yinghuo.bean.hd;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;

import java.util.List;

/**
 * 团队模板
 */
public class TeamModel extends BaseDataObject {

    private static final long serialVersionUID = -2701829394826633815L;

    public String name;

    public static class TeamModelRes extends BaseResponse {
        public List<TeamModel> rows;
        public TeamModel data;
    }
}
