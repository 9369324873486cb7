/*
 * Lets the user pick a deposit bank from a fixed grid of bank codes. The code passed in under
 * BANK_CODE marks the matching cell as selected. Tapping a cell returns that cell's code to the
 * caller with RESULT_OK under the same BANK_CODE key, then closes the screen.
 */
package com.belrilio.callbelldrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.elleria.camilibrary.CLString;

public class SelectBankActivity extends AppCompatActivity {

	/**
	 * Key used both for the incoming current selection and for the outgoing result.
	 */
	public static final String BANK_CODE = "BankCode";

	private TitleBarView tbTitle;
	private GridView gvBank;

	private ArrayList<BaseAdapterObject> alBank;
	private String BankCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);

		// The grid shows cells in this insertion order, and the adapter reads this list directly.
		alBank = new ArrayList<BaseAdapterObject>();
		alBank.add(new BankGridObject("004"));		// KB국민은행
		alBank.add(new BankGridObject("039"));		// 경남은행
		alBank.add(new BankGridObject("034"));		// 광주은행
		alBank.add(new BankGridObject("003"));		// IBK기업은행
		alBank.add(new BankGridObject("011"));		// NH농협은행
		alBank.add(new BankGridObject("031"));		// 대구은행
		alBank.add(new BankGridObject("032"));		// 부산은행
		alBank.add(new BankGridObject("007"));		// 수협중앙회
		alBank.add(new BankGridObject("088"));		// 신한은행
		alBank.add(new BankGridObject("027"));		// 씨티은행
		alBank.add(new BankGridObject("020"));		// 우리은행
		alBank.add(new BankGridObject("071"));		// 우체국
		alBank.add(new BankGridObject("081"));		// 하나은행
		alBank.add(new BankGridObject("023"));		// SC제일은행

		// The current selection, compared against each cell's code in changeSelectedBank.
		BankCode = getIntent().getStringExtra(BANK_CODE);

		tbTitle = findViewById(R.id.TitleBar);
		tbTitle.setListener(onTitle);
		tbTitle.setTitle("입금은행");

		gvBank = findViewById(R.id.GridBank);
		gvBank.setAdapter(new BaseArrayAdapter(this, alBank));
		gvBank.setOnItemClickListener(onItemClick);

		changeSelectedBank();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the adapter before clearing its list, so the grid does not keep the emptied
		// data.
		gvBank.setAdapter(null);
		alBank.clear();
	}

	private TitleBarView.ITitleBarViewListener onTitle = new TitleBarView.ITitleBarViewListener() {
		@Override
		public void onBack() {
			finish();
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes alBank directly because the adapter shows that list in the same
			// order.
			BankGridObject obj = (BankGridObject)alBank.get(position);

			Intent data = new Intent();
			data.putExtra(BANK_CODE, obj.BankCode);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	private void changeSelectedBank() {
		for (int i=0; i<alBank.size(); i++) {
			BankGridObject obj = (BankGridObject)alBank.get(i);
			// Sets or clears the flag on every cell; because the codes are distinct, at most one
			// cell is highlighted.
			obj.setSelected(CLString.isSame(BankCode, obj.BankCode));
		}
		((BaseArrayAdapter)gvBank.getAdapter()).notifyDataSetChanged();
	}
}
