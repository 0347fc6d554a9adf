/*
 * Holds one exported piece of editor content as a type plus string content. It also defines the
 * map keys and image wrappers that RichTextEditor.getMapContent emits. The no-argument constructor
 * leaves type at TEXT and content null.
 */
package com.raldefen.yinghuo.widget.richedittextview;

/**
 * 封装图文混排基本数据
 */
public class RichTextItem {
    public RichTextEditor.EditDataType type = RichTextEditor.EditDataType.TEXT;
    public String content;

    public RichTextItem(String content, RichTextEditor.EditDataType type) {
        this.content = content;
        this.type = type;
    }

    public RichTextItem() {
    }

    /**
     * The value stored under KEY_BR for every line break.
     */
    public static final String BR_HTML = "<br/>";//换行
    public static final String KEY_BR= "br";
    public static final String KEY_TEXT = "text";//普通文字
    public static final String KEY_IMAGE = "img";//图片

    /**
     * TmpImageData and UrlImageData have identical fields, so only the class tells a consumer
     * which image mode produced the map.
     */
    public static class TmpImageData{ public String urlPath, tmpId;
        public TmpImageData(String urlPath, String tmpId){
            this.urlPath = urlPath; this.tmpId = tmpId;
        }
    }
    public static class UrlImageData{ public String urlPath, tmpId;
        public UrlImageData(String urlPath, String tmpId){
            this.urlPath = urlPath; this.tmpId = tmpId;
        }
    }
}
