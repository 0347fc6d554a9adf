/*
 * Tree node with a name, an id inherited from BaseDataObject, a parentId, an expand flag and two
 * child collections, list and dataTreeList. The children are filled through the constructors or
 * setters. The nested TeamModelRes and TeamModelAddRes wrap these nodes in responses.
 */
package com.raldefen.yinghuo.bean.hd;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class HDTeamBean extends BaseDataObject {

    public String name;
    /**
     * list is typed ArrayList while dataTreeList is typed List, so setList and its constructors
     * accept only ArrayList.
     */
    private ArrayList<HDTeamBean> list;
    private List<HDTeamBean> dataTreeList;
    public long parentId;
    public static class TeamModelRes extends BaseResponse{
        public HDTeamBean bean;
        public List<HDTeamBean> data;
    }

    public static class TeamModelAddRes extends BaseResponse{
        public HDTeamBean data;
    }

    public String gmtCreate;

    public long orgTemplateId;

    public boolean expand;

    public HDTeamBean() {
    }

    public List<HDTeamBean> getDataTreeList() {
        return dataTreeList;
    }

    public ArrayList<HDTeamBean> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setDataTreeList(List<HDTeamBean> dataTreeList) {
        this.dataTreeList = dataTreeList;
    }

    public void setList(ArrayList<HDTeamBean> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HDTeamBean(String name) {
        this.name = name;
    }

    public HDTeamBean(String name, ArrayList<HDTeamBean> list) {
        this.name = name;
        this.list = list;
    }

    /**
     * organizationKey is written to the inherited id field, so it is read back as id. dataTreeList
     * stays null.
     */
    public HDTeamBean(String name, long organizationKey, ArrayList<HDTeamBean> list) {
        this.name = name;
        this.list = list;
        this.id = organizationKey;
    }

    /**
     * Takes dataTreeList as an ArrayList even though the field is typed List. id is not assigned
     * here.
     */
    public HDTeamBean(String name, ArrayList<HDTeamBean> list, ArrayList<HDTeamBean> dataTreeList) {
        this.name = name;
        this.list = list;
        this.dataTreeList = dataTreeList;
    }

    public HDTeamBean(String name, long id, ArrayList<HDTeamBean> list, List<HDTeamBean> dataTreeList) {
        this.name = name;
        this.list = list;
        this.dataTreeList = dataTreeList;
        this.id = id;
    }
}
