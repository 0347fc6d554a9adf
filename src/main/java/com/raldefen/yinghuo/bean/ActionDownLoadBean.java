package com.raldefen.yinghuo.bean;

public class ActionDownLoadBean {

    public String FileName = "";
    public String FileUrl = "";
    public int FileSize = 0;
    public String FileMd5 = "";

    public ActionDownLoadBean(String fileName, String fileUrl, int fileSize, String fileMd5){
        FileName = fileName;
        FileUrl = fileUrl;
        FileSize = fileSize;
        FileMd5 = fileMd5;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null) return false;
        if(o == this) return true;
        if(getClass() != o.getClass()) return false;

        ActionDownLoadBean player = (ActionDownLoadBean) o;
        if (this.FileName.equals(player.FileName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.FileName.hashCode()*29;
    }
}
