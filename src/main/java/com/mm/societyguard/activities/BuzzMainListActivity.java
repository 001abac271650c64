package com.mm.societyguard.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.adapters.BuzzUnitAdapter;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.web_services.services.BuzzServices;

import gk.csinterface.snb.BuzzList;
import gk.csinterface.snb.BuzzModel;
import gk.csinterface.snb.BuzzTypeEnum;

import java.util.ArrayList;

/**
 * Lists the society's registered buzzes. The action bar's add registers a new buzz, the one-time
 * button sends a buzz once, and a row opens that buzz for update. The list reloads on return.
 */
public class BuzzMainListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView buzzRecycler;
    private TextView emptyText;
    private ArrayList<BuzzModel> buzzes = new ArrayList<BuzzModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buzz_main_list);
        setupActionBar();
        buzzRecycler = (RecyclerView) findViewById(R.id.buzzListRecyclerView);
        buzzRecycler.setLayoutManager(new LinearLayoutManager(this));
        buzzRecycler.setAdapter(new BuzzAdapter());
        emptyText = (TextView) findViewById(R.id.txtBuzzListEmpty);
        findViewById(R.id.btnOneTimeBuzz).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new BuzzListTask().execute();
    }

    private void setupActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBarView.findViewById(R.id.imgBackArrowBtn).setOnClickListener(this);
        ((TextView) actionBarView.findViewById(R.id.txtTitleHeader)).setText(R.string.title_buzz);
        ((TextView) actionBarView.findViewById(R.id.txtTitleAdd)).setText(R.string.lbl_add);
        actionBarView.findViewById(R.id.relLayoutAdd).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBackArrowBtn:
                finish();
                break;
            case R.id.relLayoutAdd:
                openBuzzForm(false);
                break;
            case R.id.btnOneTimeBuzz:
                openBuzzForm(true);
                break;
            case R.id.relBuzzItemMain:
                SelectedUnits.getInstance().clear();
                Intent intent = new Intent(this, BuzzUpdateActivity.class);
                intent.putExtra("buzzIntentObject", buzzes.get((int) view.getTag()));
                startActivity(intent);
                break;
        }
    }

    private void openBuzzForm(boolean isFromOneTimeBuzz) {
        SelectedUnits.getInstance().clear();
        Intent intent = new Intent(this, BuzzAddNewActivity.class);
        intent.putExtra("isFromOneTimeBuzz", isFromOneTimeBuzz);
        startActivity(intent);
    }

    private class BuzzListTask extends AsyncTask<Void, Void, BuzzList> {

        @Override
        protected BuzzList doInBackground(Void... params) {
            return new BuzzServices().getBuzzList(
                    AppPreferences.getLong(BuzzMainListActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L),
                    AppPreferences.getLong(BuzzMainListActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L));
        }

        @Override
        protected void onPostExecute(BuzzList buzzList) {
            buzzes.clear();
            if (buzzList != null && buzzList.getResult() == 1 && buzzList.getBuzzArrayList() != null) {
                buzzes.addAll(buzzList.getBuzzArrayList());
            }
            buzzRecycler.getAdapter().notifyDataSetChanged();
            emptyText.setVisibility(buzzes.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class BuzzAdapter extends RecyclerView.Adapter<BuzzViewHolder> {

        @Override
        public BuzzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BuzzViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_buzz_list, parent, false));
        }

        @Override
        public void onBindViewHolder(BuzzViewHolder holder, int position) {
            BuzzModel buzz = buzzes.get(position);
            holder.nameText.setText(buzz.getBuzzName());
            holder.descriptionText.setText(buzz.getBuzzDescription());
            holder.typeImage.setImageResource(typeIcon(buzz.getBuzzTypeEnum()));
            holder.unitRecycler.setAdapter(new BuzzUnitAdapter(BuzzMainListActivity.this, buzz.getUnitArrayList()));
            holder.mainLayout.setTag(position);
            holder.mainLayout.setOnClickListener(BuzzMainListActivity.this);
        }

        @Override
        public int getItemCount() {
            return buzzes.size();
        }
    }

    private static int typeIcon(BuzzTypeEnum type) {
        if (type == BuzzTypeEnum.SCHOOL_BUS_AND_VAN) {
            return R.drawable.ic_buzz_bus_van_fill;
        } else if (type == BuzzTypeEnum.AUTO_AND_TAXI) {
            return R.drawable.ic_buzz_auto_taxi_fill;
        }
        return R.drawable.ic_buzz_other_fill;
    }

    private static class BuzzViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private ImageView typeImage;
        private TextView nameText;
        private TextView descriptionText;
        private RecyclerView unitRecycler;

        BuzzViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.relBuzzItemMain);
            typeImage = (ImageView) view.findViewById(R.id.imgBuzzType);
            nameText = (TextView) view.findViewById(R.id.txtBuzzName);
            descriptionText = (TextView) view.findViewById(R.id.txtBuzzDescription);
            unitRecycler = (RecyclerView) view.findViewById(R.id.buzzUnitRecyclerView);
            unitRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
