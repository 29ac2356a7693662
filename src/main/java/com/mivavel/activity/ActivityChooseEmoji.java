/*
 * Lets the user pick one of twelve mood icons and type a short note, then returns both to the
 * starting activity as a result. Each icon click swaps the large preview and stores the matching
 * small icon name in iconName. The add button reads that field and the trimmed text into a result
 * Intent with the mood type, then closes. Cancel closes without setting a result.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.picturetag.PictureLayout;

public class ActivityChooseEmoji extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ImageView iv_emoji;
    private Button btn_emoji01,btn_emoji02,btn_emoji03,btn_emoji04,btn_emoji05,btn_emoji06,btn_emoji07,btn_emoji08,btn_emoji09,btn_emoji10,btn_emoji11,btn_emoji12,btn_add;
    private EditText ed_input;
    public static final int RESULT_CODE = 0;
    /**
     * Small icon name that add returns. It starts at the first icon, so add still has a name when
     * no icon was tapped, and each icon click overwrites it.
     */
    private String iconName = "dynamic_icon_emoji_min01";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JYApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_emoji);
        // This must follow setContentView, because initView searches the inflated layout. Run
        // first, its lookups would return null and setOnClickListener would fail.
        initView();
    }

    /**
     * Routes all thirteen button clicks to this activity's onClick, so a new button needs both a
     * lookup here and a case there.
     */
    private void initView() {
        iv_emoji = (ImageView) findViewById(R.id.act_choose_emoji_small_icon);
        btn_emoji01 = (Button) findViewById(R.id.act_choose_emoji_a);
        btn_emoji02 = (Button) findViewById(R.id.act_choose_emoji_b);
        btn_emoji03 = (Button) findViewById(R.id.act_choose_emoji_c);
        btn_emoji04 = (Button) findViewById(R.id.act_choose_emoji_d);
        btn_emoji05 = (Button) findViewById(R.id.act_choose_emoji_e);
        btn_emoji06 = (Button) findViewById(R.id.act_choose_emoji_f);
        btn_emoji07 = (Button) findViewById(R.id.act_choose_emoji_g);
        btn_emoji08 = (Button) findViewById(R.id.act_choose_emoji_h);
        btn_emoji09 = (Button) findViewById(R.id.act_choose_emoji_i);
        btn_emoji10 = (Button) findViewById(R.id.act_choose_emoji_j);
        btn_emoji11 = (Button) findViewById(R.id.act_choose_emoji_k);
        btn_emoji12 = (Button) findViewById(R.id.act_choose_emoji_l);
        listView = (ListView) findViewById(R.id.act_choose_emoji_list);
        btn_add = (Button) findViewById(R.id.act_choose_emoji_add);
        ed_input = (EditText) findViewById(R.id.act_choose_emoji_input);
        btn_emoji01.setOnClickListener(this);
        btn_emoji02.setOnClickListener(this);
        btn_emoji03.setOnClickListener(this);
        btn_emoji04.setOnClickListener(this);
        btn_emoji05.setOnClickListener(this);
        btn_emoji06.setOnClickListener(this);
        btn_emoji07.setOnClickListener(this);
        btn_emoji08.setOnClickListener(this);
        btn_emoji09.setOnClickListener(this);
        btn_emoji10.setOnClickListener(this);
        btn_emoji11.setOnClickListener(this);
        btn_emoji12.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }

    /**
     * Public and taking a View so a layout can name it as a click handler. It finishes without
     * setResult, so the caller's result data is null.
     */
    public void cancel(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        // Icon cases only change state and keep the screen open; only the add case builds a result
        // and finishes. For example, tapping the second button shows mid02 and sets iconName to
        // min02, and a later add sends min02.
        switch (view.getId()) {
            case R.id.act_choose_emoji_a:
                // The preview uses the mid-size image, but the name kept is the min variant. What
                // is returned is a name string, not this resource id.
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid01);
                iconName = "dynamic_icon_emoji_min01";
                break;
            case R.id.act_choose_emoji_b:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid02);
                iconName = "dynamic_icon_emoji_min02";
                break;
            case R.id.act_choose_emoji_c:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid03);
                iconName = "dynamic_icon_emoji_min03";
                break;
            case R.id.act_choose_emoji_d:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid04);
                iconName = "dynamic_icon_emoji_min04";
                break;
            case R.id.act_choose_emoji_e:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid05);
                iconName = "dynamic_icon_emoji_min05";
                break;
            case R.id.act_choose_emoji_f:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid06);
                iconName = "dynamic_icon_emoji_min06";
                break;
            case R.id.act_choose_emoji_g:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid07);
                iconName = "dynamic_icon_emoji_min07";
                break;
            case R.id.act_choose_emoji_h:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid08);
                iconName = "dynamic_icon_emoji_min08";
                break;
            case R.id.act_choose_emoji_i:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid09);
                iconName = "dynamic_icon_emoji_min09";
                break;
            case R.id.act_choose_emoji_j:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid10);
                iconName = "dynamic_icon_emoji_min10";
                break;
            case R.id.act_choose_emoji_k:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid11);
                iconName = "dynamic_icon_emoji_min11";
                break;
            case R.id.act_choose_emoji_l:
                iv_emoji.setImageResource(R.mipmap.dynamic_icon_emoji_mid12);
                iconName = "dynamic_icon_emoji_min12";
                break;
            // The text is trimmed, so input of only spaces is sent as an empty string. setResult
            // runs before finish so the caller receives the Intent.
            case R.id.act_choose_emoji_add: // 添加
                Intent intent = new Intent();
                intent.putExtra("icon", iconName);
                intent.putExtra("content", ed_input.getText().toString().trim());
                intent.putExtra("type", PictureLayout.TYPE_MOOD);
                setResult(RESULT_CODE, intent);
                finish();
                break;
            default:
                break;
        }


    }
}
