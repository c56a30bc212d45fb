package com.jalvaza.sdk.mvp.view.enums;

/**
 * 礼包的标签类型，对应 GiftItemData 的 type
 */
public enum GiftTagType {
    //特权礼包
    TAG_TYPE_RIVILEGE(1),
    //新手礼包
    TAG_TYPE_NAVICE(2);

    /**
     * code is the type value; the ordinals start at 0 and do not match it.
     */
    private int code;

    GiftTagType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
