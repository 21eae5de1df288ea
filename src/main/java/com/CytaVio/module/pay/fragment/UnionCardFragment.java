/*
 * Collects bank card details, checks that none is blank, and sends them as a UnionCardDao through
 * the presenter. The radio group sets cardType, and the add button runs the checks and the
 * request. Success shows the message and pops back to the previous screen. The presenter is
 * attached from the constructor, subscribed in onResume and unsubscribed in onDestroy.
 */
package com.CytaVio.module.pay.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.pay.contract.UnionCardContract;
import com.CytaVio.module.pay.presenter.UnionCardPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.UnionCardDao;
import com.CytaVio.utils.MResources;

public class UnionCardFragment extends BackBaseFragment implements UnionCardContract.View, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup typeRG;
    private RadioButton cardRB;
    private EditText unioncardET;
    private EditText userNameET;
    private EditText idcardET;
    private EditText timeET;
    private EditText phoneET;
    private Button AddBtn;
    /**
     * Sent as the card type; set in onCreateView and changed through onCheckedChanged.
     */
    private int cardType;
    /**
     * Filled by setPresenter during construction; addUnionCard, onResume and onDestroy use it
     * without a null check.
     */
    private UnionCardContract.Presenter presenter;

    public UnionCardFragment() {
        // the presenter registers itself through setPresenter
        new UnionCardPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_unioncard", "layout"), container, false);
        typeRG = (RadioGroup) view.findViewById(MResources.resourceId(getActivity(), "typeRG", "id"));
        cardRB = (RadioButton) view.findViewById(MResources.resourceId(getActivity(), "cardRB", "id"));
        unioncardET = (EditText) view.findViewById(MResources.resourceId(getActivity(), "unioncardET", "id"));
        userNameET = (EditText) view.findViewById(MResources.resourceId(getActivity(), "userNameET", "id"));
        idcardET = (EditText) view.findViewById(MResources.resourceId(getActivity(), "idcardET", "id"));
        timeET = (EditText) view.findViewById(MResources.resourceId(getActivity(), "timeET", "id"));
        phoneET = (EditText) view.findViewById(MResources.resourceId(getActivity(), "phoneET", "id"));
        AddBtn = (Button) view.findViewById(MResources.resourceId(getActivity(), "AddBtn", "id"));

        AddBtn.setOnClickListener(this);
        typeRG.setOnCheckedChangeListener(this);
        // check() fires the listener registered just above; the first type sent is 1 (储蓄卡).
        typeRG.check(cardRB.getId());
        // Repeats the value the listener just set, since check() does not fire the listener when
        // cardRB is already checked.
        cardType = 1;
        ((BaseAccountActivity) getActivity()).setTopTitle("验证银行卡信息");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compares against the id looked up by name, the same id AddBtn was found with.
        if (id == MResources.resourceId(getActivity(), "AddBtn", "id")) {
            addUnionCard();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // 卡类型: 1 储蓄卡, 2 信用卡
        cardType = checkedId == cardRB.getId() ? 1 : 2;
    }

    private void addUnionCard() {
        // Each field is trimmed first, so input of only spaces reaches the check as an empty
        // string.
        String unioncard = unioncardET.getText().toString().trim();
        String userName = userNameET.getText().toString().trim();
        String idcard = idcardET.getText().toString().trim();
        String time = timeET.getText().toString().trim();
        String phone = phoneET.getText().toString().trim();
        // The request goes out only if every stringIsEmpty call returns false; && checks the
        // fields in form order and stops at the first that returns true, so later fields are not
        // checked.
        if (!stringIsEmpty(unioncard, "银行卡不能为空") &&
                !stringIsEmpty(userName, "持卡人姓名不能为空") &&
                !stringIsEmpty(idcard, "身份证不能为空") &&
                !stringIsEmpty(time, "有效期不能为空") &&
                !stringIsEmpty(phone, "手机号码不能为空")) {

            UnionCardDao unionCardDao = new UnionCardDao();
            unionCardDao.setCard(unioncard);
            unionCardDao.setName(userName);
            unionCardDao.setIDCard(idcard);
            unionCardDao.setExpDate(time);
            unionCardDao.setMobile(phone);
            unionCardDao.setType(cardType);
            // No format is checked here: card number, id number, expiry and phone go out as typed,
            // together with cardType.
            presenter.addUnionCard(getActivity(), unionCardDao);

        }
    }

    @Override
    public void setPresenter(UnionCardContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void addUnionCardSuccess(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        // Leaves this screen by popping the back stack, returning to whatever was shown before.
        getFragmentManager().popBackStack();
    }

    @Override
    public void fail(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes on every resume; the only unsubscribe is in onDestroy.
        presenter.subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }
}
