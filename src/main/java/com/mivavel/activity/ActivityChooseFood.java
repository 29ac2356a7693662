/*
 * Lets the user type a short food note and returns it to the starting activity with a fixed food
 * icon name and the food type. The layout must be set before initView binds the add button and
 * text field, and cancel closes without a result.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.picturetag.PictureLayout;

public class ActivityChooseFood extends BaseActivity implements View.OnClickListener {
    private Button btn_add;
    private EditText ed_input;
    public static final int RESULT_CODE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JYApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_food);
        initView();
    }

    private void initView() {
        btn_add = (Button) findViewById(R.id.act_choose_food_add);
        ed_input = (EditText) findViewById(R.id.act_choose_food_input);
        btn_add.setOnClickListener(this);
    }

    public void cancel(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The icon name is a constant here, unlike the picker screens. Trimmed blank input is
            // sent as an empty string, and setResult precedes finish so the caller gets the data.
            case R.id.act_choose_food_add: // 添加
                Intent intent = new Intent();
                intent.putExtra("icon", "dynamic_icon_food");
                intent.putExtra("content", ed_input.getText().toString().trim());
                intent.putExtra("type", PictureLayout.TYPE_FOOD);
                setResult(RESULT_CODE, intent);
                finish();
                break;
            default:
                break;
        }


    }
}
