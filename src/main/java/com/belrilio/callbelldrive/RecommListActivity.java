/*
 * Shows the user's referral list fetched from the server and lets the user sort it by one of two
 * columns. doQuery clears the list and posts a request; the reply fills alRcmm, which the ListView
 * adapter shares, updates the user's referral count, and then calls doSort. Sort selects the
 * comparator and Order decides whether the sorted list is reversed. Each column header toggles or
 * switches these and re-sorts locally without a new request.
 */
package com.belrilio.callbelldrive;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLTextView;

public class RecommListActivity extends AppCompatActivity {

	private TitleBarView tbTitle;
	private CLTextView tvSort1;
	private CLTextView tvSort2;
	private ImageView ivSort1;
	private ImageView ivSort2;
	private ListView lvRcmm;
	private CLSmartLayout slEmpty;
	private ProgressBar pbProg;

	/**
	 * Backing list handed to the adapter in onCreate; it is changed in place and the adapter is
	 * notified after each change.
	 */
	private ArrayList<BaseAdapterObject> alRcmm;

	/**
	 * 0 sorts with CompMobile and 1 with CompCount; -1 holds only until onCreate sets 0.
	 */
	private int Sort = -1;
	/**
	 * 0 keeps the comparator order, and 1 reverses the list after sorting.
	 */
	private int Order = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomm_list);

		alRcmm = new ArrayList<BaseAdapterObject>();

		tbTitle = findViewById(R.id.TitleBar);
		tbTitle.setListener(onTitle);
		tbTitle.setTitle("추천인 목록");

		tvSort1 = findViewById(R.id.BtnSort1);
		tvSort2 = findViewById(R.id.BtnSort2);

		ivSort1 = findViewById(R.id.ImgSort1);
		ivSort2 = findViewById(R.id.ImgSort2);

		pbProg = findViewById(R.id.BarProg);
		slEmpty = findViewById(R.id.Empty);

		tvSort1.setOnClickListener(onSort);
		tvSort2.setOnClickListener(onSort);

		lvRcmm = findViewById(R.id.ListRcmm);
		lvRcmm.setAdapter(new BaseArrayAdapter(getApplicationContext(), alRcmm));

		Sort = 0; Order = 0;
		changeStateSortTextIcon();

		doQuery();
	}

	private TitleBarView.ITitleBarViewListener onTitle = new TitleBarView.ITitleBarViewListener() {
		@Override
		public void onBack() {
			finish();
		}
	};

	private View.OnClickListener onSort = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the active header flips Order; tapping the other header switches to it with
			// Order 0. Example: from Sort 0/Order 0, tapping tvSort1 gives Order 1, then tapping
			// tvSort2 gives Sort 1/Order 0.
			if (v == tvSort1) {
				if (Sort == 0) Order = Order == 0 ? 1 : 0;
				else {
					Sort = 0;
					Order = 0;
				}
			}
			if (v == tvSort2) {
				if (Sort == 1) Order = Order == 0 ? 1 : 0;
				else {
					Sort = 1;
					Order = 0;
				}
			}
			changeStateSortTextIcon();
			doSort();
		}
	};

	private int getSortIcon(int ThisSort) {
		// The inactive column gets 0, which clears its arrow image, so only the active header
		// shows an arrow.
		int iImgId = 0;
		if (Sort == ThisSort)
			iImgId = Order == 0 ? R.mipmap.sort_arrow_a : R.mipmap.sort_arrow_d;
		return iImgId;
	}

	private void changeStateSortTextIcon() {
		ivSort1.setImageResource(getSortIcon(0));
		ivSort2.setImageResource(getSortIcon(1));
	}

	private void doSort() {
		if (Sort == 0) Collections.sort(alRcmm, new RcmmListObject.CompMobile());
		if (Sort == 1) Collections.sort(alRcmm, new RcmmListObject.CompCount());
		if (Order == 1) Collections.reverse(alRcmm);

		((BaseArrayAdapter)lvRcmm.getAdapter()).notifyDataSetChanged();
	}

	private void doQuery() {
		// Emptying the list first removes the old rows while the request is in flight, and they
		// stay gone if it fails.
		alRcmm.clear();
		((BaseArrayAdapter)lvRcmm.getAdapter()).notifyDataSetChanged();
		slEmpty.setVisibility(View.INVISIBLE);

		pbProg.setVisibility(View.VISIBLE);
		Map<String, String> params = Const.getCommonBody();
		GsonRequest<CallRes.RcmmList> req = new GsonRequest<CallRes.RcmmList>(Const.urlGetRcmmList(), params, CallRes.RcmmList.class, onResRcmmList, onResError);
		VolleySingleton.instance(getApplicationContext()).addQueue(req);
	}

	private Response.Listener<CallRes.RcmmList> onResRcmmList = new Response.Listener<CallRes.RcmmList>() {
		@Override
		public void onResponse(CallRes.RcmmList response) {
			pbProg.setVisibility(View.INVISIBLE);

			boolean bErr = Const.showErrorMsg(RecommListActivity.this, response.ErrMsg);
			if (bErr) return;

			alRcmm.clear();
			// A missing Items array is treated as an empty list, so the loop and the empty view
			// still work.
			if (response.Items == null) response.Items = new ArrayList<>();
			for (int i=0; i<response.Items.size(); i++)
				alRcmm.add(new RcmmListObject(response.Items.get(i)));
			// Stores the count in the shared login state so other screens see the number just
			// loaded.
			LoginInfo.Instance.UserInfo.CntRcmm = alRcmm.size();

			if (alRcmm.size() == 0)
				slEmpty.setVisibility(View.VISIBLE);
			// Called even for an empty list so that the adapter is notified of the cleared data.
			doSort();
		}
	};

	private Response.ErrorListener onResError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only the progress bar is hidden; the list stays empty from doQuery.
			pbProg.setVisibility(View.INVISIBLE);
			Const.showErrorMsg(RecommListActivity.this, error);
		}
	};
}
