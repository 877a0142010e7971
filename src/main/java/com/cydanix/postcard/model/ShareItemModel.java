/*
 * Describes one share-target entry: an icon resource id, its label, and which kind of target it
 * stands for.
 */
package com.cydanix.postcard.model;

public class ShareItemModel {
    /**
     * 每一项所占的分类
     */
    public enum TYPE {
        WECHAT, WECHAT_MOMENT, WEIBO, SMS, QQ, COPY
    }

    public int iconId;
    public CharSequence text;
    public TYPE type;

    public ShareItemModel(int iconId, CharSequence text, TYPE type) {
        this.iconId = iconId;
        this.text = text;
        this.type = type;
    }
}
