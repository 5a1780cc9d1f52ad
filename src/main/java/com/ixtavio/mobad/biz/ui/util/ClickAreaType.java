/*
 * Click areas an AdItemData may enable, checked by membership in isClickEnabled.
 */
package com.ixtavio.mobad.biz.ui.util;

/**
 * 广告点击区域类型
 */
public enum ClickAreaType {
    Video, NonClickBt, ClickBt
}
