/*
 * Serializable tree node holding a name, a list of string items and a list of child DataTree
 * nodes, each readable and replaceable through getters and setters.
 */
package com.raldefen.yinghuo.bean.hd;

import java.io.Serializable;
import java.util.List;

public class DataTree implements Serializable {
    private String name;
    private List<String> list;
    private List<DataTree> dataTreeList;

    /**
     * Leaves dataTreeList null, so a node built this way has no child list until setDataTreeList
     * or the three-argument constructor supplies one.
     */
    public DataTree(String name, List<String> list) {
        this.name = name;
        this.list = list;
    }

    public List<DataTree> getDataTreeList() {
        return dataTreeList;
    }

    public List<String> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setDataTreeList(List<DataTree> dataTreeList) {
        this.dataTreeList = dataTreeList;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataTree(String name, List<String> list, List<DataTree> dataTreeList) {
        this.name = name;
        this.list = list;
        this.dataTreeList = dataTreeList;
    }
}
