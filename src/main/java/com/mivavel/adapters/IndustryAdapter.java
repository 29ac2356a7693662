/*
 * Lists industries as single-choice rows in a picker activity and returns the tapped one as the
 * activity result. getView builds a row with the industry's name and icon; a click puts the
 * Industry into a Bundle under "industry", puts that bundle into an Intent extra under the same
 * key, sets RESULT_OK and finishes the activity.
 */
package com.mivavel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivavel.beans.Industry;
import com.mivavel.widgets.SingleChoiceView;

import java.util.List;

public class IndustryAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<Industry> industries;

    public IndustryAdapter(Activity mActivity, List<Industry> industries) {
        this.mActivity = mActivity;
        this.industries = industries;
    }

    @Override
    public int getCount() {
        return industries == null ? 0 : industries.size();
    }

    @Override
    public Industry getItem(int position) {
        return industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call builds a new view.
        SingleChoiceView singleChoiceView = new SingleChoiceView(mActivity);
        singleChoiceView.setText(getItem(position).getName());
        // The icon is stored as a resource name and resolved at run time to a mipmap id; a name
        // with no matching resource gives 0.
        int resId = mActivity.getResources().getIdentifier(getItem(position).getIcon(), "mipmap", mActivity.getPackageName());
        singleChoiceView.setImage(resId);
        singleChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回所选行业并关闭界面
                Bundle bundle = new Bundle();
                // The caller must read the "industry" bundle extra first and then the "industry"
                // entry inside it.
                bundle.putSerializable("industry", getItem(position));
                Intent intent = new Intent();
                intent.putExtra("industry", bundle);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });
        return singleChoiceView;
    }
}
