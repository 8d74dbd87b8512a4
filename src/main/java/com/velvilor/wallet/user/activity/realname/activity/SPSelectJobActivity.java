/*
 * Lists professions from a string array resource and returns the tapped one to the caller.
 * onCreate reuses the bank list layout, hides its bottom advert area, zeroes the list's margins
 * and dividers, and binds JobAdapter over the array's entries. Tapping a row marks it, sets
 * RESULT_OK with its text under the "profession" extra that SPPersonalDataActivity reads, and
 * finishes at once.
 */
package com.velvilor.wallet.user.activity.realname.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SPSelectJobActivity extends BaseActivity {
    private ArrayList<String> jobs;
    private Bundle bundle;
    /**
     * -1 means no row is marked, so every check icon starts invisible.
     */
    private int selectedPosition = -1;
    /**
     * Read in the field initializer, so the array is loaded when the activity object is
     * constructed, before onCreate runs.
     */
    String[] professionDetails = ResourceUtils.getStringArray(R.array.wifipay_personal_profession_details);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_bank_list);
        setTitleName(getString(R.string.wifipay_personal_info_profession));
        ListView listView = (ListView) findViewById(R.id.wifipay_bank_manager_item);

        LinearLayout linear = (LinearLayout) findViewById(R.id.wifipay_bottom_advert);
        linear.setVisibility(View.GONE);

        ViewGroup.LayoutParams lp1 = listView.getLayoutParams();
        // When the list's existing layout params already carry margins, those margins are zeroed
        // in place.
        if (lp1 instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp1).setMargins(0, 0, 0, 0);
        } else {
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(lp1);
            margin.setMargins(0, 0, 0, 0);
        }
        listView.setLayoutParams(lp1);
        listView.setDividerHeight(0);
        bundle = new Bundle();

        // jobs is filled only while empty, so the list holds each array entry once, in array
        // order.
        if (jobs == null) {
            jobs = new ArrayList<String>();
        }
        if (jobs.size() == 0) {
            Collections.addAll(jobs, professionDetails);
        }
        listView.setAdapter(new JobAdapter(jobs));
    }

    private class JobAdapter extends BaseAdapter {
        private List<String> jobList;

        public JobAdapter(List<String> jobList) {
            this.jobList = jobList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return jobList == null ? 0 : jobList.size();
        }

        @Override
        public Object getItem(int position) {
            return jobList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifipay_fragment_person_profession_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is reset on every bind so a recycled row never keeps another row's check.
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            if (selectedPosition == position) {
                holder.logoView.setVisibility(View.VISIBLE);
            } else {
                holder.logoView.setVisibility(View.INVISIBLE);
            }
            holder.textView.setText(jobList.get(position));
            // A fresh listener is set on each bind so the captured position matches the row now
            // shown.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackHelper.trackViewClick(v);
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // The result is set before finish so the caller's onActivityResult receives it
                    // under request code 1314.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("profession", jobList.get(position)));
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {

            RelativeLayout itemLayout;
            TextView textView;
            ImageView logoView;

            ViewHolder(View view) {
                itemLayout = (RelativeLayout) view.findViewById(R.id.wifipay_personal_profession_releative);
                textView = (TextView) view.findViewById(R.id.wifipay_personal_profession_text);
                logoView = (ImageView) view.findViewById(R.id.wifipay_personal_profession_logo);
            }

        }

    }
}
