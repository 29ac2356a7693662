/*
 * Lists the industries read from the bundled industry.xml asset. onCreate parses the list before
 * initView so the adapter is built with it. If opening or parsing throws, the exception is printed
 * and the adapter receives a null list.
 */
package com.mivavel.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.IndustryAdapter;
import com.mivavel.beans.Industry;
import com.mivavel.tools.XMLParser;

import java.io.InputStream;
import java.util.List;

public class ActivityIndustry extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv;

	private IndustryAdapter adapter;

	private List<Industry> industryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_industry);
		try {
			industryList = getIndustryList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.act_industry_lv);
		adapter = new IndustryAdapter(this, industryList);
		lv.setAdapter(adapter);
	}

	// 获取行业列表
	public List<Industry> getIndustryList() throws Exception {
		// Besides being returned, the parsed list is stored in industryList. A missing asset or a
		// parse error propagates to the caller as an exception.
		InputStream is = getResources().getAssets().open("industry.xml");
		Log.v("Input Stream", is.toString());
		industryList = XMLParser.getIndustry(is);
		Log.v("Object", industryList.toString());
		return industryList;
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
