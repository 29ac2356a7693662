/*
 * Loads the emoji table from the assets file on each getFileText call. It builds a map from emoji
 * text to mipmap name and a list of picker pages, then publishes both through volatile fields as
 * whole replacements. getExpressionString scans text for bracketed tokens and turns known ones
 * into ImageSpans, while addFace makes a single span for the input box. Both get their spans from
 * newSpan, which sizes each drawable to FACE_SIZE_DP scaled by screen density.
 */
package com.mivavel.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.mivavel.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情的读取和文字、图片之间的转换。
 * 表情表在 assets/emoji 中，每行一个表情："mipmap 名,[表情文字]"。
 */
public class FaceConversionUtil {

    /**
     * 每页表情数，不含每页最后的删除键（7 列 3 行）
     */
    private static final int PAGE_SIZE = 20;
    private static final String EMOJI_FILE = "emoji";
    /**
     * 表情图在文字中显示的边长（dp）
     */
    private static final int FACE_SIZE_DP = 20;
    /**
     * Matches '[', one or more characters that are not brackets, then ']'. For example "[ab][c]"
     * gives two matches, and "[[ab]" matches only the inner "[ab]".
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil mFaceConversionUtil;

    /**
     * 表情文字到 mipmap 名的对应
     */
    private volatile Map<String, String> emojiMap = new HashMap<String, String>();

    /**
     * 分页后的表情，每页最后一个是删除键；读完表情表之前为空列表
     */
    public volatile List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil() {
    }

    public static synchronized FaceConversionUtil getInstance() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 把文字中的表情文字换成表情图，不认识的 [..] 原样保留；str 中已有的样式（如昵称颜色）保留
     */
    public SpannableString getExpressionString(Context context, CharSequence str) {
        SpannableString spannableString = new SpannableString(str);
        // Reads the field once, so a concurrent getFileText swap cannot change the map partway
        // through the loop.
        Map<String, String> map = emojiMap;
        Matcher matcher = FACE_PATTERN.matcher(str);
        while (matcher.find()) {
            String name = map.get(matcher.group());
            if (name == null) {
                continue;
            }
            // The name is resolved at display time; a name with no mipmap resource gives 0, and
            // that token stays as plain text.
            int resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            if (resId != 0) {
                spannableString.setSpan(newSpan(context, resId), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 生成一个显示为表情图的表情文字，用于加到输入框中
     *
     * @param imgId 表情图的资源 id
     * @param faceText 表情文字
     */
    public SpannableString addFace(Context context, int imgId, String faceText) {
        SpannableString ss = new SpannableString(faceText);
        // The span covers every character of faceText, so the input box still holds the text
        // itself but shows it as one image.
        ss.setSpan(newSpan(context, imgId), 0, faceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 读取表情表并分页，可在后台线程调用
     */
    public void getFileText(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int comma = line.indexOf(',');
                // comma <= 0 skips both lines with no comma and lines that start with a comma,
                // since neither has a name.
                if (comma <= 0) {
                    continue;
                }
                String name = line.substring(0, comma).trim();
                String character = line.substring(comma + 1).trim();
                int resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
                // An entry whose image is missing or whose text is empty is dropped from both the
                // map and the pages. A repeated text keeps the last name in the map but appears on
                // the pages each time.
                if (resId == 0 || character.length() == 0) {
                    continue;
                }
                map.put(character, name);
                ChatEmoji emoji = new ChatEmoji();
                emoji.setId(resId);
                emoji.setCharacter(character);
                emojis.add(emoji);
            }
        } catch (IOException e) {
            // On a read failure, the lines read so far are still paged and published.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        List<List<ChatEmoji>> lists = new ArrayList<List<ChatEmoji>>();
        // Ceiling division: 45 emojis give (45 + 19) / 20 = 3 pages; an empty table gives 0 pages,
        // leaving emojiLists empty.
        int pageCount = (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int i = 0; i < pageCount; i++) {
            lists.add(getPage(emojis, i));
        }
        // Assigned only after both are fully built, so readers never see a half-filled map or page
        // list.
        emojiMap = map;
        emojiLists = lists;
    }

    /**
     * 第 page 页的表情，不满一页时用空表情补齐，最后加上删除键
     */
    private List<ChatEmoji> getPage(List<ChatEmoji> emojis, int page) {
        // For page 2 of 45 emojis, start is 40 and end is min(60, 45) = 45. That gives 5 emojis
        // plus 15 blanks, then the delete key as the 21st item.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, emojis.size());
        // Copies the sublist, so padding the page does not write through into the source list.
        List<ChatEmoji> list = new ArrayList<ChatEmoji>(emojis.subList(start, end));
        while (list.size() < PAGE_SIZE) {
            ChatEmoji blank = new ChatEmoji();
            blank.setCharacter("");
            list.add(blank);
        }
        ChatEmoji del = new ChatEmoji();
        del.setId(R.mipmap.face_del_icon);
        del.setCharacter("");
        list.add(del);
        return list;
    }

    private ImageSpan newSpan(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // Converts dp to px, rounded to the nearest pixel: at density 1.5, 20 * 1.5 + 0.5 = 30.5,
        // which truncates to 30. ImageSpan draws within these bounds.
        int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
