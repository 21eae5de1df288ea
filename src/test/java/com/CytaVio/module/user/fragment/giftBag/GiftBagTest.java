/*
 * Drives the gift bag pages of the user centre against the test backend, counting its recorded API
 * requests to see what the client asked for. API 29 pages the list to claim, 33 loads a detail, 34
 * is sent after a server choice, 32 claims, and 30 pages my gift bags. Helpers find rows under the
 * list's header, drag the list to load more and pick the first entry of a server or role dialog.
 * The second test drives ReceiveGiftBagAdapter on its own, rebinding one row view to two gift
 * bags.
 */
package com.CytaVio.module.user.fragment.giftBag;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.CytaVio.module.user.adapter.ReceiveGiftBagAdapter;
import com.CytaVio.module.user.fragment.account.AccountTestBase;
import com.CytaVio.remote.bean.ReceiveGiftBagDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.wight.PullToRefresh.OnRefreshListener;
import com.CytaVio.wight.PullToRefresh.RefreshListView;
import com.example.game.GameActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Gift bags in the user centre: the list to claim, a gift's detail, choosing server and role, claiming, my gift bags. */
public class GiftBagTest extends AccountTestBase {

    /**
     * The list carries header views, so its adapter is a HeaderViewListAdapter. Unwrapping it
     * gives only the gift bag rows, counted without headers.
     */
    private static ListAdapter items(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Returns the paging offset the client sent in the newest request. It is null when the API has
     * not been asked yet, so no expected value matches it.
     */
    private static String lastLength(List<Map<String, String>> requests) {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1).get("length");
    }

    /** The row of the named gift bag, scrolled into view. */
    private View row(ListView list, String name) {
        // Searches the data rows by name. List positions count one header ahead of them, so data
        // index i is list position i + 1.
        for (int i = 0; i < items(list).getCount(); i++) {
            if (name.equals(((ReceiveGiftBagDao) items(list).getItem(i)).getName())) {
                list.setSelection(i + 1);
                settle(list);
                // A ListView only holds children for visible rows, so the child index is the
                // position minus the first visible one. For example, data index 5 is position 6;
                // with position 4 on top, that is child 2.
                return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void clickIn(Dialog d, String idName) {
        // Fails with the id as its message when the view has no click listener, since performClick
        // returns false in that case.
        assertTrue(idName, view(d, idName).performClick());
        settle(d);
    }

    private void pickFirst(Dialog listDialog) {
        ListView lv = view(listDialog, "k_dialog_server_or_role_listView");
        // Always chooses the top entry, position 0.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        settle(lv);
    }

    /** The finger drags the gift list up until it loads more, then the answer arrives. */
    private void loadMore(RefreshListView list) {
        // Drags from near the bottom to near the top at most eight times, stopping once a new API
        // 29 request appears. It then waits for that answer and for the list's private loading
        // flag to clear, so a later drag can start a fresh load.
        int asked = server.backend.requests(29).size();
        for (int i = 0; i < 8 && server.backend.requests(29).size() == asked; i++) {
            drag(list, 100, list.getHeight() - 10, 100, 10);
        }
        waitFor(() -> server.backend.requests(29).size() > asked && !(Boolean) ReflectionHelpers.getField(list, "mIsLoadingMore"));
    }

    /** J29: pull to refresh and load more on the list, then a gift is claimed for a chosen server and role. */
    @Test
    public void claimGiftBag() throws Exception {
        Map<String, String> summary = new LinkedHashMap<>();
        summary.put("钻石", "10");
        // The nanoTime suffix keeps these names apart from other gift bags the backend may already
        // hold.
        String name = "签到礼包" + System.nanoTime() % 10000;
        for (int i = 0; i < 10; i++) {
            // Adds ten gift bags: the last is named exactly name, and the others are name-0 to
            // name-8. Only name-0 gets no summary map, and the return trip below opens it.
            server.backend.addGiftBag(name + (i == 9 ? "" : "-" + i), "钻石x10", i == 0 ? null : summary, 4, "2099-12-31 23:59");
        }
        GameActivity game = loggedInGame();
        game.roleData("enterServer");
        Activity centre = tapFloatBall();
        tap(centre, "l_user_center_gift_bag");
        tap(centre, "k_frg_gift_bag_main_receive");
        RefreshListView list = view(centre, "k_frg_gift_bag_receiveGiftBag_listView");
        waitFor(() -> items(list).getCount() == 10);
        screenshot(centre, "j29-receive");

        int asked = server.backend.requests(29).size();
        // Pulling down from the top refreshes the list. This sends one more API 29 request, with
        // offset 0, and the list still holds its ten rows.
        drag(list, 100, 20, 100, 500);
        waitFor(() -> server.backend.requests(29).size() == asked + 1 && items(list).getCount() == 10);
        assertEquals("0", lastLength(server.backend.requests(29)));
        // Drags up from the bottom, at most eight times, until a request with offset 10 goes out;
        // offsets step by ten per page.
        for (int i = 0; i < 8 && !"10".equals(lastLength(server.backend.requests(29))); i++) {
            drag(list, 100, list.getHeight() - 10, 100, 10);
        }
        waitFor(() -> items(list).getCount() > 10);
        screenshot(centre, "j29-more");
        // 翻过最后一页，服务器没有更多：已加载的行还在
        int rows = items(list).getCount();
        // This load asks for offset 20, the page after 10.
        loadMore(list);
        assertEquals("20", lastLength(server.backend.requests(29)));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(rows, items(list).getCount());

        View row = row(list, name);
        assertTrue(row.performClick());
        settle(centre);
        // Opening the detail sends API 33. The name field must show the chosen gift before
        // anything else is checked.
        waitFor(() -> name.equals(text(centre, "k_item_gift_bag_detail_name")) && server.backend.requests(33).size() > 0);
        assertEquals("100%", text(centre, "k_item_gift_bag_detail_leaveCount"));
        screenshot(centre, "j29-detail");
        tap(centre, "k_item_gift_bag_detail_operate");
        Dialog select = latestDialog();
        screenshot(select, "j29-select");
        // The server is chosen first. The role picker is opened only after the API 34 request that
        // the server choice sends, so the role dialog has entries to list.
        clickIn(select, "k_dialog_gift_bag_select_sever_rl");
        pickFirst(latestDialog());
        waitFor(() -> server.backend.requests(34).size() > 0);
        settle(select);
        clickIn(select, "k_dialog_gift_bag_select_role_rl");
        screenshot(latestDialog(), "j29-roles");
        pickFirst(latestDialog());
        // The first listed role must carry the same name the game reports in its role data.
        assertEquals("勇者", ((TextView) view(select, "k_dialog_gift_bag_select_role")).getText().toString());
        clickIn(select, "k_dialog_gift_bag_select_ensure");
        waitFor(() -> view(centre, "k_item_gift_bag_detail_showCode_ll").getVisibility() == View.VISIBLE);
        // The claim is the first API 32 request, and it must carry the picked role's id.
        Map<String, String> pick = server.backend.requests(32).get(0);
        assertEquals("r1", pick.get("roleId"));
        String code = text(centre, "k_item_gift_bag_detail_code");
        assertTrue(code, code.startsWith("GB"));
        assertEquals("已领取", text(centre, "k_item_gift_bag_detail_operate"));
        // Polls, because the leave count changes from 100% only after the claim's answer has been
        // shown.
        waitFor(() -> "75%".equals(text(centre, "k_item_gift_bag_detail_leaveCount")));
        tap(centre, "k_item_gift_bag_detail_copy");
        assertEquals(code, clip());
        assertEquals("礼包码复制成功", toast());
        screenshot(centre, "j29-claimed");

        // 回到列表：重建的列表从第一页加载；没有详情内容的礼包也能打开
        int lists = server.backend.requests(29).size();
        tap(centre, "l_account_base_back");
        RefreshListView again = view(centre, "k_frg_gift_bag_receiveGiftBag_listView");
        // The list is rebuilt on back, so the test waits for a new API 29 request with offset 0
        // rather than keeping the old offset of 20.
        waitFor(() -> server.backend.requests(29).size() > lists && items(again).getCount() == 10);
        assertEquals("0", lastLength(server.backend.requests(29)));
        assertTrue(row(again, name + "-0").performClick());
        settle(centre);
        waitFor(() -> (name + "-0").equals(text(centre, "k_item_gift_bag_detail_name")));
        assertEquals("礼包码复制成功", toast());     // 没有出错的提示
        tap(centre, "l_account_base_back");
        tap(centre, "l_account_base_back");
        tap(centre, "k_frg_gift_bag_main_mine");
        RefreshListView mine = view(centre, "k_frg_gift_bag_my_gift_bag_listView");
        waitFor(() -> items(mine).getCount() == 1);
        settle(centre);
        screenshot(centre, "j29-mine");
        // Child 0 is the list header, so the claimed bag's row is child 1.
        View first = mine.getChildAt(1);
        assertEquals(code, ((TextView) first.findViewById(MResources.getId(app(), "k_item_my_gift_bag_progress"))).getText().toString());
        ((android.content.ClipboardManager) app().getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText("text", ""));
        assertTrue(first.findViewById(MResources.getId(app(), "k_item_my_gift_bag_operate")).performClick());
        assertEquals(code, clip());

        // 加载更多失败：下次加载更多还要同一页（一行的列表滑不动，像列表到底时那样调 onLoadingMore）
        OnRefreshListener mineList = ReflectionHelpers.getField(mine, "mOnRefreshListener");
        server.backend.refuseNext(30, "服务器繁忙");
        // The refused request must show the server's text as a toast. The retry must then send
        // offset 10 again, so the failed page was not counted as loaded.
        mineList.onLoadingMore();
        waitFor(() -> "服务器繁忙".equals(toast()));
        int myLists = server.backend.requests(30).size();
        mineList.onLoadingMore();
        waitFor(() -> server.backend.requests(30).size() > myLists);
        assertEquals("10", lastLength(server.backend.requests(30)));
    }

    /** A recycled row shows its own gift bag: one given out is grey and does nothing, an open one is not grey and opens. */
    @Test
    public void aRecycledRowTakesTheStateOfItsGiftBag() {
        // Gift 0 (Stock 0) is the open one and gift 1 (Stock 1) the one given out, as the asserts
        // below require.
        List<ReceiveGiftBagDao> gifts = new Gson().fromJson("[{\"Code\":\"7\",\"Name\":\"开放\",\"Stock\":0},"
                + "{\"Code\":\"8\",\"Name\":\"领完\",\"Stock\":1}]", new TypeToken<List<ReceiveGiftBagDao>>() {}.getType());
        List<ReceiveGiftBagDao> tapped = new ArrayList<>();
        ReceiveGiftBagAdapter adapter = new ReceiveGiftBagAdapter(gifts);
        adapter.setOnOperateGiftBagListener(tapped::add);
        ListView parent = new ListView(app());
        View row = adapter.getView(0, null, parent);
        View operate = row.findViewById(MResources.getId(app(), "k_item_gift_bag_operate"));
        // Binding position 1 into the row made for position 0 must return that same view; this is
        // the recycling path under test.
        assertEquals(row, adapter.getView(1, row, parent));
        // For the given-out bag, neither the row nor its operate button may reach the listener,
        // and the button gets a plain colour background.
        row.performClick();
        operate.performClick();
        assertTrue(tapped.isEmpty());
        assertTrue(operate.getBackground() instanceof ColorDrawable);
        // Rebinding to the open bag must replace that background and restore the click, which now
        // hands gift 0 to the listener.
        adapter.getView(0, row, parent);
        assertFalse(operate.getBackground() instanceof ColorDrawable);
        operate.performClick();
        assertEquals(gifts.get(0), tapped.get(0));
    }
}
