/*
 * Lists the user's accounts for account recovery, using an MVP pair. Loading starts when the view
 * is created. The result comes back through loadedAllAccountSuccess, which fills the list, or
 * loadedAllAccountFail, which shows a toast. The presenter field is assigned only in setPresenter,
 * and the constructor discards the presenter it creates, so every presenter call here depends on
 * setPresenter having run by then.
 */
package com.CytaVio.module.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.login.adapter.AccountAdapter;
import com.CytaVio.module.login.contract.ForgetAccountContract;
import com.CytaVio.module.login.presenter.ForgetAccountPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.AccountDao;
import com.CytaVio.utils.MResources;

import java.util.List;

public class ForgetAccountFragment extends BackBaseFragment implements ForgetAccountContract.View{

	private ListView accountListView;
	private ForgetAccountContract.Presenter presenter;
	private AccountAdapter accountAdapter;
	
	public ForgetAccountFragment(){
		new ForgetAccountPresenter(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout gets no parent, so its root layout parameters are not taken from the
		// container.
		View view = inflater.inflate(MResources.getLayoutId(getActivity(), "l_frg_forget_account"), null);
		accountListView = (ListView) view.findViewById(MResources.getId(getActivity(), "l_frg_forget_account_listView"));
		// The success callback uses accountListView, so this call has to come after the list view
		// is found above.
		presenter.loadAllAccounts(getActivity());
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((BaseAccountActivity)getActivity()).setTopTitle("找回账号");
		((BaseAccountActivity)getActivity()).setBackImageVisibility(true);
		// Subscribe runs on every resume, but unsubscribe runs only once, in onDestroy.
		presenter.subscribe();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.unsubscribe();
	}

	@Override
	public void setPresenter(ForgetAccountContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void loadedAllAccountSuccess(List<AccountDao> findAccountDaoList) {
		// Each success builds a new adapter, which replaces any earlier list instead of merging
		// into it.
		accountAdapter = new AccountAdapter(findAccountDaoList);
		accountListView.setAdapter(accountAdapter);
	}

	@Override
	public void loadedAllAccountFail(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
