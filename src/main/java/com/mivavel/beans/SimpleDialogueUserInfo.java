package com.mivavel.beans;

/**
 * 聊天对象简单信息
 */
public class SimpleDialogueUserInfo {
}
