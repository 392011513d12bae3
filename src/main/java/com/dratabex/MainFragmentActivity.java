/*
 * Shows the lot's parking spaces in a grid backed by the local database, then brings that database
 * up to date from the server. onCreate fills the grid at once from stored rows. loadSpaces then
 * fetches the lot's parkings on a worker thread, rewrites the stored spaces and open records
 * through RFCADao.replaceSpaces, and sends the ChargeListUpdateReceiver broadcast. The registered
 * receiver answers that broadcast, or the same broadcast sent by other code, by reloading the list
 * from the database. The list, the adapter and the DAO are shared by these steps.
 */
package com.dratabex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.charge.adapter.ChargeSudokuAdapter;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.set.model.SpacesInfo;
import com.maps.gd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utiles.OkHttpURLResponse;

/**
 * 主界面：本车场车位九宫格
 */
public class MainFragmentActivity extends Activity {
    private static String chargeDetailReturn;

    private RFCADao dao;
    /**
     * The adapter holds this same list instance, so refresh changes it in place instead of
     * replacing it.
     */
    private final List<SpacesInfo> list = new ArrayList<>();
    private ChargeSudokuAdapter adapter;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static void setChargeDetailReturn(String value) {
        chargeDetailReturn = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dao = new RFCADao(this);
        adapter = new ChargeSudokuAdapter(dao, this, list);
        ((GridView) findViewById(R.id.gv_spaces)).setAdapter(adapter);
        // Registered before loadSpaces starts, so the broadcast sent when the fetch finishes
        // cannot arrive before a receiver exists.
        registerReceiver(updateReceiver, new IntentFilter("ChargeListUpdateReceiver"));
        refresh();
        loadSpaces();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so broadcasts after destruction no longer reach
        // refresh.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    private void refresh() {
        list.clear();
        list.addAll(dao.querySpaces());
        adapter.notifyDataSetChanged();
    }

    /**
     * 从服务器取本车场的全部车位，存入本地库后刷新
     */
    private void loadSpaces() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = OkHttpURLResponse.FindRelParkings(new HashMap<String, Object>(), MainFragmentActivity.this);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // Any errno other than "200" leaves the stored spaces untouched and sends no
                    // broadcast, so the grid keeps showing local data.
                    if (!"200".equals(object.getString("errno"))) {
                        return;
                    }
                    JSONObject data = object.getJSONObject("data");
                    JSONArray parkings = data.getJSONArray("parkings");
                    List<SpacesInfo> spaces = new ArrayList<>();
                    List<Charge> charges = new ArrayList<>();
                    for (int i = 0; i < parkings.size(); i++) {
                        JSONObject p = parkings.getJSONObject(i);
                        spaces.add(new SpacesInfo(p.getString("parkingno"), p.getString("plateno"), p.getString("state")));
                        // Only parkings whose state is "1" get an open record, keyed by the
                        // server's recordid, with entertime as its start time.
                        if ("1".equals(p.getString("state"))) {
                            Charge charge = new Charge();
                            charge.setId(p.getString("recordid"));
                            charge.setSpaces(p.getString("parkingno"));
                            charge.setPlates(p.getString("plateno"));
                            charge.setStarttime(p.getString("entertime"));
                            charge.setPhotourl(p.getString("photourl"));
                            charges.add(charge);
                        }
                    }
                    // Spaces and records are written in one transaction, then the broadcast makes
                    // the main-thread receiver reload, since the list must not be touched from
                    // this worker thread.
                    dao.replaceSpaces(data.getString("parkname"), spaces, charges);
                    sendBroadcast(new Intent("ChargeListUpdateReceiver"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
