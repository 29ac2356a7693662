package com.mivavel.emoji;

/**
 * 一个表情：图片资源 id 和表情的文字，如 "[微笑]"。
 * 删除键的 id 是 R.mipmap.face_del_icon，文字为空；补位的空表情 id 为 0，文字为空。
 */
public class ChatEmoji {

    private int id;
    private String character;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
