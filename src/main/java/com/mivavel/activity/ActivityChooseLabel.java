/*
 * Shows the labels read from the Label.xml asset as a multiple-choice list and returns the chosen
 * ones by index. getAllLabels fills allLabels before initView builds the row names from it in the
 * same order, so a row position equals the label's index in the file. confirm packs the checked
 * positions into the labelPosition extra with RESULT_OK; back finishes without setting a result.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.Label;
import com.mivavel.tools.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择个性标签；确定后返回选中标签在 Label.xml 中的索引 labelPosition
 */
public class ActivityChooseLabel extends BaseActivity {

	private ListView lv;
	/**
	 * Stays empty when the asset cannot be read or parses to null, which gives an empty list.
	 */
	private List<Label> allLabels = new ArrayList<Label>();// 所有的标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_choose_label);
		getAllLabels();
		initView();
	}

	private void getAllLabels() {
		try {
			InputStream is = getResources().getAssets().open("Label.xml");
			List<Label> labels = XMLParser.getLabels(is);
			is.close();
			if (labels != null) {
				allLabels = labels;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.act_choose_label_list);
		List<String> names = new ArrayList<String>();
		for (Label label : allLabels) {
			names.add(label.getName());
		}
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 确定：按文件中的顺序返回选中的标签索引
	 */
	public void confirm(View view) {
		ArrayList<Integer> labelPosition = new ArrayList<Integer>();
		SparseBooleanArray checked = lv.getCheckedItemPositions();
		// Walks every label index in order, so the result is ascending; e.g. ticking row 3 and
		// then row 0 returns [0, 3].
		for (int i = 0; i < allLabels.size(); i++) {
			if (checked != null && checked.get(i)) {
				labelPosition.add(i);
			}
		}
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra("labelPosition", labelPosition);
		setResult(RESULT_OK, intent);
		finish();
	}
}
