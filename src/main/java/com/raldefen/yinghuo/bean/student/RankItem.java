package com.raldefen.yinghuo.bean.student;

/**
 * 排行中的一名用户
 */
public class RankItem {
    public String fullName;
    public String nickName;
    public String userName;
}
