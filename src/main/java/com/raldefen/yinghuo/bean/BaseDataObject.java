package com.raldefen.yinghuo.bean;

import java.io.Serializable;

public class BaseDataObject implements Serializable {

    public static class ResponseObj {
        public String reqResult;
        public String refuseDesc;
    }

    //编号
    public long id;
    public String recordTime;
    @CustomAnno(canOverwrite=false)
    public String reqResult;

    public long getId(){
        return id;
    }
    public void setId(long id){
        this.id = id;
    }
}
