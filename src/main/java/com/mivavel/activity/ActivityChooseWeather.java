/*
 * Lets the user pick one of twelve weather icons and type a note, then returns both to the
 * starting activity as a result. An icon click updates the preview image and the stored small icon
 * name. The add button later packs that name, the trimmed text and the weather type into a result
 * Intent and closes. onCreate must inflate the layout before initView looks up views, and cancel
 * closes with no result set.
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

public class ActivityChooseWeather extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ImageView iv_weather;
    private Button btn_weather01, btn_weather02, btn_weather03, btn_weather04, btn_weather05, btn_weather06, btn_weather07, btn_weather08, btn_weather09, btn_weather10, btn_weather11, btn_weather12, btn_add;
    private EditText ed_input;
    /**
     * Result code sent with the add Intent. Cancel never calls setResult, so it does not send this
     * value.
     */
    public static final int RESULT_CODE = 0;
    /**
     * Starts at the first weather's small icon name, so pressing add without picking one still
     * returns an icon.
     */
    private String iconName = "dynamic_icon_weather_min01";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JYApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_weather);
        // This must follow setContentView, because initView searches the inflated layout. Called
        // earlier, the lookups return null and the first setOnClickListener fails.
        initView();
    }

    /**
     * Binds the preview, twelve weather buttons, add button and text field, and sends all thirteen
     * clicks to onClick. Adding a weather button needs both a lookup and listener here and a case
     * in onClick.
     */
    private void initView() {
        iv_weather = (ImageView) findViewById(R.id.act_choose_weather_small_icon);
        btn_weather01 = (Button) findViewById(R.id.act_choose_weather_a);
        btn_weather02 = (Button) findViewById(R.id.act_choose_weather_b);
        btn_weather03 = (Button) findViewById(R.id.act_choose_weather_c);
        btn_weather04 = (Button) findViewById(R.id.act_choose_weather_d);
        btn_weather05 = (Button) findViewById(R.id.act_choose_weather_e);
        btn_weather06 = (Button) findViewById(R.id.act_choose_weather_f);
        btn_weather07 = (Button) findViewById(R.id.act_choose_weather_g);
        btn_weather08 = (Button) findViewById(R.id.act_choose_weather_h);
        btn_weather09 = (Button) findViewById(R.id.act_choose_weather_i);
        btn_weather10 = (Button) findViewById(R.id.act_choose_weather_j);
        btn_weather11 = (Button) findViewById(R.id.act_choose_weather_k);
        btn_weather12 = (Button) findViewById(R.id.act_choose_weather_l);
        listView = (ListView) findViewById(R.id.act_choose_weather_list);
        btn_add = (Button) findViewById(R.id.act_choose_weather_add);
        ed_input = (EditText) findViewById(R.id.act_choose_weather_input);
        btn_weather01.setOnClickListener(this);
        btn_weather02.setOnClickListener(this);
        btn_weather03.setOnClickListener(this);
        btn_weather04.setOnClickListener(this);
        btn_weather05.setOnClickListener(this);
        btn_weather06.setOnClickListener(this);
        btn_weather07.setOnClickListener(this);
        btn_weather08.setOnClickListener(this);
        btn_weather09.setOnClickListener(this);
        btn_weather10.setOnClickListener(this);
        btn_weather11.setOnClickListener(this);
        btn_weather12.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }

    /**
     * Public with a View parameter so a layout can name it as a click handler. It finishes without
     * setResult, so the caller's result data is null.
     */
    public void cancel(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        // Weather cases only update the preview and iconName and leave the screen open; only add
        // returns and finishes. For example, tapping the fifth button then add sends
        // dynamic_icon_weather_min05. Tapping several buttons keeps only the last choice.
        switch (view.getId()) {
            case R.id.act_choose_weather_a:
                // The preview uses the mid-size image, but iconName holds the min variant's name.
                // The caller receives a name string, not this resource id.
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid01);
                iconName = "dynamic_icon_weather_min01";
                break;
            case R.id.act_choose_weather_b:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid02);
                iconName = "dynamic_icon_weather_min02";
                break;
            case R.id.act_choose_weather_c:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid03);
                iconName = "dynamic_icon_weather_min03";
                break;
            case R.id.act_choose_weather_d:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid04);
                iconName = "dynamic_icon_weather_min04";
                break;
            case R.id.act_choose_weather_e:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid05);
                iconName = "dynamic_icon_weather_min05";
                break;
            case R.id.act_choose_weather_f:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid06);
                iconName = "dynamic_icon_weather_min06";
                break;
            case R.id.act_choose_weather_g:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid07);
                iconName = "dynamic_icon_weather_min07";
                break;
            case R.id.act_choose_weather_h:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid08);
                iconName = "dynamic_icon_weather_min08";
                break;
            case R.id.act_choose_weather_i:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid09);
                iconName = "dynamic_icon_weather_min09";
                break;
            case R.id.act_choose_weather_j:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid10);
                iconName = "dynamic_icon_weather_min10";
                break;
            case R.id.act_choose_weather_k:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid11);
                iconName = "dynamic_icon_weather_min11";
                break;
            case R.id.act_choose_weather_l:
                iv_weather.setImageResource(R.mipmap.dynamic_icon_weather_mid12);
                iconName = "dynamic_icon_weather_min12";
                break;
            // Builds the result from current state at the moment of the click. Text of only spaces
            // is trimmed to an empty string, and setResult runs before finish so the caller
            // receives the Intent.
            case R.id.act_choose_weather_add: // 添加
                Intent intent = new Intent();
                intent.putExtra("icon", iconName);
                intent.putExtra("content", ed_input.getText().toString().trim());
                intent.putExtra("type", PictureLayout.TYPE_WEATHER);
                setResult(RESULT_CODE, intent);
                finish();
                break;
            default:
                break;
        }


    }
}
