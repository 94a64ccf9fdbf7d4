package com.eltavik.emaster.MyImgView;

/**
 * PhotoView 点击时交给回调的信息; 目前没有内容, 只是占位.
 */
public class Info {
}
