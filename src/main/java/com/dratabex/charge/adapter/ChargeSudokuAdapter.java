/*
 * Drives a grid of parking spaces and every action started from one of its cells. getView paints
 * each cell's space number, plate and state (idle, occupied, fault), picking colours from the
 * local charge record, the photo URL and per-space preference flags. A tap runs isArrears on a
 * worker thread. That call asks the server whether the plate owes money, stores the verdict in
 * preferences and posts message 2 to mHandler. On the handler thread, goOthers then either
 * registers an entering car through carIn or opens the ifTrue action menu, which leads to the
 * payment, detail, reprint, arrears and card-unbind screens. A long press switches a space between
 * geomagnetic and manual detection. The network work runs on background threads and reports back
 * through mHandler's message codes, which close the one shared progress dialog and broadcast list
 * refreshes.
 */
package com.dratabex.charge.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.maps.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.charge.ChargeDetailsActivity;
import com.dratabex.charge.ChargeItemListActivity;
import com.dratabex.charge.ChargePayMenuActivity;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.snap.SnapLItemShowPhotoActivity2;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * Serves both as the grid adapter and, through its listeners and mHandler, as the controller for
 * each parking-space action started from a cell. Worker threads make the network and DAO calls and
 * hand their results to mHandler, so dialogs, toasts and activity launches happen on the handler's
 * thread. The TextToSpeech.OnInitListener contract is met by an empty onInit, so registering this
 * adapter as a speech listener has no effect.
 */
public class ChargeSudokuAdapter extends BaseAdapter implements TextToSpeech.OnInitListener {
    /**
     * Local database access, used from both the UI thread and worker threads. It supplies the
     * per-space charge record, the current user name for requests and the park name, and it takes
     * the local state updates made after a car enters.
     */
    private RFCADao dao;
    /**
     * Used to inflate cells, read and write preferences, show toasts, send broadcasts and start
     * activities. AlertDialog.Builder and the progress Dialog are built from it as well, so it has
     * to be a context that can show windows, such as an Activity.
     */
    private Context context;
    /**
     * The caller's list of spaces, kept by reference here rather than copied. getCount and getItem
     * read it directly, so a change made by the caller shows up once the grid is redrawn.
     */
    private List<SpacesInfo> list;
    /**
     * Chooses between the large and small background drawables in getView. It becomes true when a
     * cell is inflated while the iconType preference is 1. Nothing in this class sets it back to
     * false, so after one such inflation it stays true for the adapter's lifetime.
     */
    private boolean isBigIcon;
    /**
     * Scratch field for the state of whichever space was bound or handled last. getView and
     * goOthers each overwrite it before reading it, so it carries nothing from one call to the
     * next.
     */
    private String spacestate;
    /**
     * Set from ConfigUtil.isPrintEnabled() only when mHandler handles a successful car entry
     * (message 1). ifFalse reads it later, so it holds false until one car entry has succeeded.
     */
    private boolean printState = false;
    /**
     * Becomes "5" when isArrears finds a server record for the plate with charge state 5, and
     * stays "0" otherwise. It only shows up in log output; the arrears verdict that the menus use
     * is kept in preferences.
     */
    private String isArrears = "0";
    /**
     * Last value read from the int preference photo while handling message 1. A value of -1 is
     * folded into 0 before the test that decides whether the printer dialog opens.
     */
    private int photoState = 0;
    /**
     * The rfca_config preferences file, keyed by the bare plate number. isArrears writes the
     * string "false" there, and ifTrue and ifFalse treat the string "true" under that key as a
     * plate with arrears.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Builds the progress dialog once, so unBind and carIn show the same Dialog instance and each
     * mHandler case that ends a request can dismiss it. The preferences file and the dialog both
     * come from the context passed in.
     */
    public ChargeSudokuAdapter(RFCADao dao, Context context, List<SpacesInfo> list) {
        sharedPreferences = context.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
        dialog = new Dialog(context, R.style.theme_dialog_alert);
        this.context = context;
        this.list = list;
        this.dao = dao;
    }

    @Override
    public int getCount() {
        // Yields list.size() in every case, because a list size is never negative. An empty list
        // gives 0 cells, and a null list throws when size() is called.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Returns null in three cases: the position is past the end, the entry is null, or the
        // entry's space name equals "无车牌". With 3 entries, position 3 fails the test 3 <= 2 and
        // yields null, and a position holding a space named "无车牌" yields null as well. getView
        // skips text and colour binding whenever the result is null.
        return position <=getCount() - 1 ? list.get(position) != null ? list.get(position).getSpaces().equals("无车牌")?null:list.get(position) : null : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one cell. It reuses or inflates the view, writes the plate and space number, picks the
     * background from the state, photo, monthly and card flags, and attaches tap and long-press
     * listeners that capture this position's space. Everything runs inside one try block, so an
     * exception leaves the cell partly bound and the view is still returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder viewHolder = null;

            // Only new views pass through here. A recycled convertView keeps the layout chosen
            // when it was first inflated, so changing iconType affects newly inflated cells only.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // iconType 1 selects the large layout; any other value, including a missing
                // preference, selects charge_sudoku_item2.
                if (PreferencesUtils.getInt(context, "iconType") == 1) {
                    isBigIcon = true;
                    convertView = LayoutInflater.from(context).inflate(R.layout.charge_sudoku_item, null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.charge_sudoku_item2, null);
                }

                // The four child views are looked up once and kept in the holder stored as the
                // view's tag, so recycled views skip findViewById.
                viewHolder.btn_spaces = convertView.findViewById(R.id.spaces_id);
                viewHolder.tv_state = convertView.findViewById(R.id.state_id);
                viewHolder.tv_plates = convertView.findViewById(R.id.tv_plates);
                viewHolder.item_bg = convertView.findViewById(R.id.item_bg);

                convertView.setTag(viewHolder);
            } else {

                // A recycled view brings back its holder and also keeps every text, colour and
                // background from its previous binding, which is why the branches below set each
                // attribute they rely on.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Can be null for a placeholder or out-of-range entry. The binding below is then
            // skipped, and a recycled cell keeps the text and colours of the space it last showed,
            // although its listeners are still replaced.
            final SpacesInfo spacesInfo = (SpacesInfo) getItem(position);
            if (spacesInfo != null) {
                // An empty or null plate shows as "-- --", so the plate line is never blank.
                viewHolder.tv_plates.setText(TextUtils.isEmpty(spacesInfo.getPlate()) ? "-- --" : spacesInfo.getPlate());
                viewHolder.btn_spaces.setText(spacesInfo.getSpaces());
                // Clears any plate-strip colour left by an earlier binding. The card-bound
                // branches below set that strip to progressbarback, and without this reset a
                // recycled cell would keep the colour after its card is unbound.
                viewHolder.tv_plates.setBackgroundResource(0);
                Log.e("ccc", spacesInfo.toString());
                // Logs the per-space mode preference that decides the colour of the space number
                // below.
                Log.e("ccc", "TT     " + PreferencesUtils.getString(context, spacesInfo.getSpaces()));

                //0:空闲
                //1:有车
                //2:故障
                spacestate = spacesInfo.getSpacestate();
                if ("0".equals(spacestate)) {//空闲
                    // Idle spaces get a blue background on large icons or an orange one on small
                    // icons, whatever their card or photo flags.
                    if (isBigIcon) {
                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_bg));
                    } else {
                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_orange));
                    }
                    viewHolder.tv_state.setText("空闲");
                    // The preference stored under the bare space name holds the detection mode
                    // written by the long-press menu: "1" after 地磁模式, "2" after 手动模式. Any value
                    // other than "1", including the default "0" when the key is absent, paints the
                    // space number red. Mode "1" gives a black number and white state text.
                    if (!PreferencesUtils.getString(context, spacesInfo.getSpaces(), "0").equals("1")) {
                        viewHolder.btn_spaces.setTextColor(Color.RED);
                    } else {
                        viewHolder.tv_state.setTextColor(Color.WHITE);
                        viewHolder.btn_spaces.setTextColor(Color.BLACK);
                    }

                } else if ("1".equals(spacestate)) {//有车
                    // The occupied branch has its own try, so a failure here is only logged and
                    // the listeners below are still attached. If the DAO returns no record for the
                    // space, getPhotourl throws, the catch runs and the cell keeps its previous
                    // background.
                    try {
                        viewHolder.tv_state.setText("有车");
                        Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                        String photourl = charge.getPhotourl();


                        // Card-bound flag for this space, kept in preferences under "card" plus
                        // the space name. mHandler and goOthers set it to false on a car entry, an
                        // unbind and an idle-space tap.
                        boolean flag = PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false);
                        // A record whose photo URL passes HelperUtil.flagISNull and contains
                        // ".jpg" gets the green or yellow family. Any other record, including one
                        // with no photo URL, gets the red family below.
                        if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {//补拍后
                            // The per-space "yueka" preference takes priority over the card flag.
                            // When it equals "1" the background is yellow on both icon sizes and
                            // the card variants are never chosen.
                            String monthly = PreferencesUtils.getString(context, spacesInfo.getSpaces()+"yueka");
                            if (!TextUtils.isEmpty(monthly)&&"1".equals(monthly)) {
                                viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yellow_bg));
                            } else {
                                // Card-bound spaces use the state variant of the green background.
                                // On large icons they also colour the plate strip, the same strip
                                // that is reset at the start of binding.
                                if (flag) {
                                    Log.e("qpwi","***************");
                                    if (isBigIcon) {
                                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_state_bg));
                                        viewHolder.tv_plates.setBackgroundColor(context.getResources().getColor(R.color.progressbarback));
                                    } else {
                                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_green_1));
                                    }
                                } else {
                                    Log.e("qpwi","############");
                                    if (isBigIcon) {
                                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_bg));
                                    } else {
                                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_green));
                                    }
                                }
                            }
                        } else {
                            // Without a photo the same card/no-card split applies, but with red
                            // drawables. For example, a large-icon space with the card flag set
                            // gets red_state_bg plus the coloured plate strip.
                            if (flag) {//绑卡后
                                if (isBigIcon) {
                                    viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_state_bg));
                                    viewHolder.tv_plates.setBackgroundColor(context.getResources().getColor(R.color.progressbarback));
                                } else {
                                    viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_red_1));
                                }
                            } else {
                                if (isBigIcon) {
                                    viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_bg));
                                } else {
                                    viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_red));
                                }
                            }

                        }
                        // Same mode-based colouring of the space number as in the idle branch, so
                        // red marks any occupied space whose mode preference is not "1".
                        if (!PreferencesUtils.getString(context, spacesInfo.getSpaces(), "0").equals("1")) {
                            viewHolder.btn_spaces.setTextColor(
                                    Color.RED);
                        } else {
                            viewHolder.tv_state.setTextColor(Color.WHITE);
                            viewHolder.btn_spaces.setTextColor(
                                    Color.BLACK);
                        }

                        Charge charges = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                        if (charges != null) {
                            String s = charges.getPlates();

                            if ("1".equals(PreferencesUtils.getString(context, s + "tag"))) {

                            } else if ("2".equals(PreferencesUtils.getString(context, s + "tag"))) {

                            } else {

                            }
                        }
                    } catch (Exception e3) {
                        Log.e("po", "ee" + e3);

                    }
                } else if (spacesInfo.getSpacestate().equals("2")) {

                    // A faulted space is always red, whatever its card or photo flags. The text
                    // colours are not set here, so they stay as the last binding of this view left
                    // them.
                    if (isBigIcon) {
                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_bg));
                    } else {
                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_red));
                    }
                    viewHolder.tv_state.setText("故障");

                }
            }
            // A new listener replaces the previous one on each bind, so a recycled view always
            // acts on the space it currently shows. The tap does no work on the UI thread:
            // isArrears runs on a worker thread and the follow-up reaches goOthers through
            // mHandler.
            viewHolder.item_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // The log call reads the space name first, so a null spacesInfo throws
                        // here and lands in the catch, and a tap on a placeholder cell does
                        // nothing.
                        Log.e("kkljw", PreferencesUtils.getString(context, spacesInfo.getSpaces()));

                        isArrears(spacesInfo);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("kkljw", "" + e);

                    }


                }
            });
            // Long press switches the space's detection mode. Spaces whose mode preference is "-1"
            // (no geomagnetic sensor, per the toast) or "3" (reserved) are refused, and the event
            // is consumed by returning true.
            viewHolder.item_bg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A fresh builder is made for each long press. Its empty title leaves only the
                    // two mode items visible.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                    builder2.setTitle("");
                    Log.e("kklj", PreferencesUtils.getString(context, spacesInfo.getSpaces()));
                    if (PreferencesUtils.getString(context, spacesInfo.getSpaces()).equals("-1")) {
                        Toast.makeText(context, "车位无地磁，只支持手动模式", Toast.LENGTH_SHORT).show();
                        return true;
                    } else if (PreferencesUtils.getString(context, spacesInfo.getSpaces()).equals("3")) {
                        Toast.makeText(context, "预约状态无法切换模式", Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        // Both menus offer the same two modes and differ only in what the manual
                        // request carries. An occupied space sends just parkingno; any other state
                        // also sends an empty photourl, a remark, a happen_time and the operator
                        // name.
                        if (spacesInfo.getSpacestate().equals("1")) {
                            final String[] items = {"地磁模式", "手动模式"};

                            builder2.setItems(items, new DialogInterface.OnClickListener() {

                                @Override

                                public void onClick(DialogInterface dialog, int which) {

                                    // Index 0 is 地磁模式. The request runs on its own thread and
                                    // nothing waits for it: the mode preference becomes "1" and
                                    // the main screen relaunches at once, so the local mode
                                    // changes even if the server call fails.
                                    if (which == 0) {
                                        try {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The map is built inside the worker, so only
                                                    // parkingno is sent. The result string is only
                                                    // logged.
                                                    Map<String, Object> map = new HashMap<>();
                                                    map.put("parkingno", spacesInfo.getSpaces());
                                                    String result = OkHttpURLResponse.SetOpMode(map, context);
                                                    Okhttp.showLog("ZZZZcharge20" + result);

                                                }
                                            }).start();
                                            // Writing "1" here is what later turns the space
                                            // number black in getView and makes goOthers skip
                                            // carIn when an idle space is tapped.
                                            PreferencesUtils.putString(context, spacesInfo.getSpaces(), "1");
                                            // Resets MainFragmentActivity's charge-detail return
                                            // flag to "0" before relaunching it. Every mode-change
                                            // path makes the same pair of calls, and most failure
                                            // paths do too.
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context, MainFragmentActivity.class));
                                        } catch (Exception e) {
                                            Toast.makeText(context, "修改模式失败，请重试", Toast.LENGTH_SHORT).show();
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context, MainFragmentActivity.class));
                                            Okhttp.showLog("JOYcharge66666" + e);
                                        }

                                    }
                                    // Index 1 is 手动模式. The map is created on the UI thread but
                                    // filled inside the worker, which is why it is declared final.
                                    if (which == 1) {
                                        try {
                                            final Map<String, Object> map = new HashMap<>();

                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        map.put("parkingno", spacesInfo.getSpaces());
                                                        // The manual-mode request for an occupied space
                                                        // carries parkingno only; its result or error is
                                                        // just logged.
                                                        String result = OkHttpURLResponse.SetOpModeManual(map, context);

                                                        Okhttp.showLog("JOYcharge" + result);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        Okhttp.showLog("JOYcharge" + e);


                                                    }

                                                }
                                            }).start();

                                            // Mode "2" marks manual. getView then paints the space
                                            // number red, and goOthers lets a tap on the idle
                                            // space register a car entry.
                                            PreferencesUtils.putString(context, spacesInfo.getSpaces(), "2");
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context, MainFragmentActivity.class));
                                        } catch (Exception e) {
                                            Toast.makeText(context, "修改模式失败，请重试", Toast.LENGTH_SHORT).show();
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            Okhttp.showLog("JOYcharge" + e);
                                            context.startActivity(new Intent(context, MainFragmentActivity.class));
                                        }
                                    }

                                }

                            });

                            builder2.show();
                        } else {

                            final String[] items = {"地磁模式", "手动模式"};

                            builder2.setItems(items, new DialogInterface.OnClickListener() {

                                @Override

                                public void onClick(DialogInterface dialog, int which) {

                                    // Same geomagnetic switch as in the occupied case, except that
                                    // the server response is discarded without being logged.
                                    if (which == 0) {
                                        try {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Map<String, Object> map = new HashMap<>();
                                                    map.put("parkingno", spacesInfo.getSpaces());
                                                    OkHttpURLResponse.SetOpMode(map, context);

                                                }
                                            }).start();

                                            PreferencesUtils.putString(context, spacesInfo.getSpaces(), "1");
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context, MainFragmentActivity.class));
                                        } catch (Exception e) {
                                            Toast.makeText(context, "修改模式失败，请重试", Toast.LENGTH_SHORT).show();
                                        }


                                    }

                                    if (which == 1) {
                                        // For a non-occupied space the manual request is built on
                                        // the UI thread with audit fields: a fixed remark, the
                                        // time from HelperUtil.cpuTime() and the user name from
                                        // the most recent user record. A failure while building
                                        // it, such as no user record, falls to the catch below,
                                        // which reports the failure instead of switching.
                                        try {
                                            final Map<String, Object> map = new HashMap<>();
                                            map.put("parkingno", spacesInfo.getSpaces());
                                            map.put("photourl", "");
                                            map.put("remark", "转换到手动模式");
                                            map.put("happen_time", HelperUtil.cpuTime());
                                            map.put("username", dao.queryUserByNewTime().getUserName());
                                            // Only the network call runs on the worker. If that
                                            // call throws, the worker itself reports the failure
                                            // and relaunches the main screen, on top of the
                                            // relaunch done on the UI thread right after the
                                            // thread starts.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {

                                                        String result = OkHttpURLResponse.SetOpModeManual(map, context);
                                                        Okhttp.showLog("JOYcharge2" + result);
                                                    } catch (Exception e) {
                                                        HelperUtil.TotastShow("转换到手动模式失败", context);
                                                        Okhttp.showLog("JOYcharge2" + e);
                                                    MainFragmentActivity.setChargeDetailReturn("0");
                                                    context.startActivity(new Intent(context, MainFragmentActivity.class));
                                                    e.printStackTrace();
                                                    }


                                                }
                                            }).start();

                                            // The preference changes before the request finishes,
                                            // as in the other mode switches.
                                            PreferencesUtils.putString(context, spacesInfo.getSpaces(), "2");

                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context, MainFragmentActivity.class));
                                        } catch (Exception e) {
                                            // Nested fallback: if reporting the failure or
                                            // relaunching the screen also throws, a plain toast is
                                            // the last resort.
                                            try {
                                                HelperUtil.TotastShow("转换到手动模式失败",context);
                                                MainFragmentActivity.setChargeDetailReturn("0");
                                                context.startActivity(new Intent(context, MainFragmentActivity.class));
                                            } catch (Exception e1) {
                                                Toast.makeText(context, "修改模式失败，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }

                            });

                            builder2.show();
                        }


                        // Returning false tells the framework the long press was not consumed,
                        // unlike the refused cases above, which return true.
                        return false;
                    }


                }
            });


        } catch (Exception e) {

            // Any failure while binding is printed, and the view is returned as far as it got
            // bound.
            e.printStackTrace();
            return convertView;

        }


        return convertView;
    }

    /**
     * Progress dialog shared by unBind and carIn and dismissed by mHandler. It is final and
     * created in the constructor, so the null checks in mHandler always find it set.
     */
    private final Dialog dialog;

    /**
     * Holds a cell's child views so a recycled cell can be rebound without findViewById: the space
     * number, the state label, the plate text and the background view that also gets the tap and
     * long-press listeners.
     */
    static class ViewHolder {
        TextView btn_spaces;
        TextView tv_state;
        TextView tv_plates;
        View item_bg;

    }

    /**
     * Unbinds the card from a space on the server. The progress dialog shows on the calling
     * thread, then a worker posts {"data": {username, parkingno}} to the UnBind address. errno
     * "200" sends message 101 carrying the space, any other errno sends 102, and an exception in
     * the request or its parsing sends -1; mHandler closes the dialog for each of these.
     */
    private void unBind(SpacesInfo spaces) {
        HelperUtil.customDialogShow(dialog, context, "卡片解绑中...");

        // The address is built once on the calling thread, from the current server address plus
        // the UnBind path.
        final String unBindUrl = OkHttpURLResponse.getServerAddress() + HttpURLUtil.UnBind;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();

                // The operator name comes from the most recent user record at the moment of the
                // request.
                params.put("username", dao.queryUserByNewTime().getUserName());
                params.put("parkingno", spaces.getSpaces());

                HashMap<String, Object> json = new HashMap<>();
                // The parameters are wrapped under a data key, the envelope shape
                // HelperUtil.postHTTP is given here.
                json.put("data", params);

                try {
                    String result = HelperUtil.postHTTP(unBindUrl, json);

                    JSONObject object = new JSONObject(result);
                    String errno = object.optString("errno");
                    // optString returns an empty string when errno is missing, so a reply without
                    // it counts as a failure and sends 102 rather than throwing.
                    if (errno.equals("200")) {
                        // Message 101 carries the space name in its Bundle because mHandler needs
                        // it to clear that space's card flag.
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("spaces", spaces.getSpaces());
                        msg.setData(data);
                        msg.what = 101;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(102);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor, which binds it to the Looper of the thread
     * that builds the adapter. That thread has to be the main thread for the dialog, toast and
     * activity work below to run there. Message 1 comes from carIn, 0 from carIn, -1 from carIn or
     * unBind, 101 and 102 from unBind, and 2 from isArrears.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Car entry succeeded. The dialog closes, a ChargeListUpdateReceiver broadcast
                // asks listeners to refresh, and the space's card flag is cleared so the new stay
                // starts unbound. Message 0 follows right after, and its dismiss finds the dialog
                // already closed.
                case 1:
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        context.sendBroadcast(new Intent("ChargeListUpdateReceiver"));

                        HelperUtil.TotastShow("成功！", context);

                        PreferencesUtils.putBoolean(context, "card" + msg.getData().getString("spaces"), false);
                        Charge charge = dao.queryChargeBySpaces(msg.getData().getString("spaces"));

                        if (charge != null) {
                            // The print setting is captured into printState here, the only place
                            // it is set; ifFalse relies on this value later.
                            printState = ConfigUtil.isPrintEnabled();
                            Log.e("", "photo------------2------photo");
                            if (printState) {


                                // Worked cases: a stored photo value of -1 becomes 0 and the
                                // printer dialog opens; 0 opens it directly; any other value, such
                                // as 1, skips printing.
                                photoState = PreferencesUtils.getInt(context, "photo");

                                if (photoState == -1) {
                                    photoState = 0;
                                }

                                //需要弹出打印对话框
                                if (photoState == 0) {
                                    // The entry ticket is printed with the record id, the park
                                    // name looked up by space, the start time and a fixed total of
                                    // "0.0".
                                    Intent intent = new Intent(context, BluetoothPrinterDialog.class);
                                    intent.putExtra("id", charge.getId());
                                    intent.putExtra("parkname", dao.queryParknameBySpaces(msg.getData().getString("spaces")));
                                    intent.putExtra("starttime", charge.getStarttime());
                                    intent.putExtra("spaces", msg.getData().getString("spaces"));
                                    intent.putExtra("totalfees", "0.0");

                                    context.startActivity(intent);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("jdd", e + "");
                    }
                    break;
                case 2:


                    // isArrears puts the tapped space in msg.obj. goOthers runs here on the
                    // handler thread, where it can show dialogs and start activities.
                    SpacesInfo s = (SpacesInfo) msg.obj;
                    goOthers(s);
                    break;


                case 0:
                    // carIn sends this after every request that completes, whether or not a record
                    // id came back, so the dialog closes either way.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    break;
                case -1:
                    // Network or parsing failure in carIn or unBind. The dialog closes and the
                    // toast asks the user to check the network or try again later.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    HelperUtil.TotastShow("请检查网络是否可用或稍候重试", context);
                    break;


                case 101:
                    // Unbind confirmed. The card flag for the space named in the Bundle is cleared
                    // and the list is asked to refresh, which repaints the cell without the card
                    // variant.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    Toast.makeText(context, "解绑成功", Toast.LENGTH_SHORT).show();
                    PreferencesUtils.putBoolean(context, "card" + msg.getData().getString("spaces"), false);
                    context.sendBroadcast(new Intent("ChargeListUpdateReceiver"));

                    break;

                case 102:
                    // The server refused the unbind (errno other than "200"), so the card flag is
                    // left as it was.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "解绑失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Starting point of a tap. On a worker thread it looks up the space's local record and, if
     * there is none, goes straight to goOthers. If there is one, it asks the server for all
     * records of the plate and stores the arrears verdict under plate + "ml" ("5" or "0") before
     * posting message 2, so ifTrue reads a fresh verdict. Each path, including any exception, ends
     * by posting message 2 with the space.
     */
    public void isArrears(final SpacesInfo spacesInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    final Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                    // No local record means no car is logged for the space, so the arrears lookup
                    // is skipped.
                    if (charge == null) {


                        Message message = mHandler.obtainMessage(2);
                        message.obj = spacesInfo;
                        message.sendToTarget();

                    } else {
                        // The plate from the local record is both the lookup key for the server
                        // and the prefix of the preference keys written below.
                        String plates = charge.getPlates();


                        Log.e("isArrears", "" + isArrears + "++++++++++++++++---" + plates);

                        Map<String, Object> plateMap = new HashMap<>();
                        plateMap.put("plateno", plates);

                        // Network call on the worker thread. The reply must contain data.records;
                        // otherwise getJSONObject or getJSONArray throws, and the catch posts
                        // message 2 without touching the stored verdict, so the previous plate +
                        // "ml" value stays in force.
                        String result = OkHttpURLResponse.ALLARREARS(plateMap, context);

                        JSONObject object = new JSONObject(result);
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("records");

                        if (jsonArray.length() > 0) {
                            // any record in arrears (5) decides; clear only after the last record
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Worked example: with records whose chargestate is "3" then "5",
                                // nothing matches at i=0 and the loop goes on; at i=1 the "5"
                                // writes "5" and stops. With records "1" then "3", i=1 is the last
                                // index, so "0" is written instead.
                                String chargeState = jsonArray.optJSONObject(i).optString("chargestate");

                                if (chargeState.equals("5")) {
                                    isArrears = chargeState;
                                    Log.e("isArrears", "" + isArrears + "----------" + jsonArray);
                                    // ifTrue checks the plate + "ml" key for "5" when deciding
                                    // whether to offer the arrears menu.
                                    PreferencesUtils.putString(context, plates + "ml", "5");
                                    Message message = mHandler.obtainMessage(2);
                                    message.obj = spacesInfo;
                                    message.sendToTarget();
                                    break;
                                } else if (i == jsonArray.length() - 1) {
                                    // No record has state 5. The verdict is cleared to "0", and
                                    // after message 2 is posted the bare plate key in rfca_config
                                    // is also set to "false". ifTrue shows the arrears menu only
                                    // when that key is "true" or the ml key is "5".
                                    PreferencesUtils.putString(context, plates + "ml", "0");
                                    Charge c = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                    Message message = mHandler.obtainMessage(2);
                                    message.obj = spacesInfo;
                                    message.sendToTarget();

                                    if (c != null) {
                                        // commit() writes synchronously and blocks only this
                                        // worker thread.
                                        SharedPreferences.Editor edit = sharedPreferences.edit();
                                        edit.putString(c.getPlates(), false + "");
                                        edit.commit();
                                        Log.e("isArrears", "" + isArrears + "----------");
                                    }

                                    break;
                                }

                            }
                        } else {
                            // An empty records array is handled exactly like the case where no
                            // record has state 5: verdict "0", message 2, and the plate key set to
                            // "false".
                            PreferencesUtils.putString(context, plates + "ml", "0");
                            Charge c = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                            Message message = mHandler.obtainMessage(2);
                            message.obj = spacesInfo;
                            message.sendToTarget();

                            if (c != null) {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString(c.getPlates(), false + "");
                                edit.commit();
                                Log.e("isArrears", "" + isArrears + "----------");
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether a DAO, network or JSON error, is only logged, and the
                    // tap still goes on to goOthers.
                    Log.e("isArrears", "" + isArrears + "----------" + e);


                    Message message = mHandler.obtainMessage(2);
                    message.obj = spacesInfo;
                    message.sendToTarget();


                }
            }
        }).start();


    }

    /**
     * Registers a car entering an idle space. The progress dialog shows, then a worker sends the
     * operator name, space and entry time to the CarIn request. A data.recordid accepted by
     * HelperUtil.flagISNull is stored locally and reported with message 1. Message 0 follows each
     * completed request, and -1 follows any exception.
     */
    public void carIn(final SpacesInfo spacesInfo) {
        HelperUtil.customDialogShow(dialog, context, "车辆驶入...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PreferencesUtils.getInt(context, "remainstate");
                    Map<String, Object> map = new HashMap<>();
                    // One timestamp from HelperUtil.printTime() is used twice. It is reformatted
                    // by HelperUtil.StrToRepalce for the request and passed raw to the local state
                    // update and the message, so the server and local entry times come from the
                    // same instant.
                    String intime = HelperUtil.printTime();
                    map.put("username", dao.queryUserByNewTime().getUserName());
                    map.put("parkingno", spacesInfo.getSpaces());
                    map.put("enterTime", HelperUtil.StrToRepalce(intime));
                    Log.e("JD", HelperUtil.StrToRepalce(intime));
                    // A per-space carType preference of 1 adds ctype "1" to the request; any other
                    // value sends no ctype at all.
                    if (PreferencesUtils.getInt(context, "carType" + spacesInfo.getSpaces()) == 1) {
                        map.put("ctype", "1");
                    }
                    // This URL is only logged; OkHttpURLResponse.CarIn makes the request itself.
                    String url = OkHttpURLResponse.getServerAddress() + OkHttpURLResponse.CarIn;
                    Okhttp.showLog("urlllll" + url);
                    String string = OkHttpURLResponse.CarIn(map, context);

                    // Throws if the reply has no data object. That ends in message -1 and leaves
                    // the local state untouched.
                    JSONObject o = new JSONObject(string).getJSONObject("data");
                    Okhttp.showLog("ChargeSudokuAdapter----" + string);
                    Okhttp.showLog("ChargeSudokuAdapter++++" + o);

                    String result = o.optString("recordid");
                    if (HelperUtil.flagISNull(result)) {
                        // Local bookkeeping happens only after the server has issued a record id:
                        // a notify row with "0" is inserted, and the space is marked with the
                        // record id and the entry time.
                        dao.insertNotify(spacesInfo.getSpaces(), "0");

                        dao.updateSpaceState(spacesInfo.getSpaces(), result, intime);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("spaces", spacesInfo.getSpaces());
                        data.putString("intime", intime);
                        msg.setData(data);
                        // Messages 1 and 0 go to the same handler with no delay, so they are
                        // handled in that order: the print step for 1 runs before the plain
                        // dismiss for 0.
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }

                    mHandler.sendEmptyMessage(0);

                } catch (Exception e) {
                    e.printStackTrace();
                    Okhttp.showLog("ssss" + e);
                    // Any exception, including a missing user record or a malformed reply, ends
                    // here. The dialog closes through -1 and no local state changes.
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    @Override
    public void onInit(int i) {

    }

    /**
     * Builds the action menu for a non-idle space from its local record; without a record nothing
     * is shown. A plate with arrears, known from the rfca_config plate key being "true" or from
     * plate + "ml" being "5", gets 停车收费/进场补打/欠费补交. Otherwise a set "banlance" flag opens the
     * printer dialog directly; a ".jpg" photo gets 结算 with 进场补打, or with 卡片解绑 when a card is
     * bound; and a record without a photo goes straight to ChargePayMenuActivity.
     */
    private void ifTrue(final SpacesInfo spacesInfo) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final Charge c = dao.queryChargeBySpaces(spacesInfo.getSpaces());
        if (c != null) {
            String plates = c.getPlates();

            Log.e("isArrears", sharedPreferences.getString(plates, false + "").equals("true") + "---" + PreferencesUtils.getString(context, plates + "ml", "0").equals("5"));
            // Either flag is enough. For example, a plate whose rfca_config key is "false" but
            // whose ml key is "5" from the last isArrears run still gets the arrears menu.
            if (sharedPreferences.getString(plates, false + "").equals("true") || PreferencesUtils.getString(context, plates + "ml", "0").equals("5")) {
                Log.e("cev", spacesInfo.getSpaces() + "11111111");
                final String[] items = {"停车收费", "进场补打", "欠费补交"};
                String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());

                // Title rules, repeated in each menu below. A bound card whose card info passes
                // HelperUtil.flagISNull shows the plate and the card number. A bound card without
                // it shows the plate plus a suffix from the platesType preference: "111" adds
                // 包年包月, "112" adds 车牌绑定, anything else adds nothing. An unbound space shows only
                // the plate. Each title reads the record again through queryChargeBySpaces.
                if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                    if (HelperUtil.flagISNull(cardInfo)) {
                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                    } else {
                        //计费
                        String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                        if (platesType.equals("111")) {
                            builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                        } else if (platesType.equals("112")) {
                            builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                        } else {//临时车
                            builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                        }

                    }
                } else {
                    builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                }
                // The click handler compares the chosen item text rather than the index, so each
                // branch below runs only for its own label.
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (items[which].equals("进场补打")) {
                            // Reprints the entry ticket. With printing disabled only a toast
                            // appears. Otherwise a worker thread reads the record, fetches the
                            // arrears amount through the server call FindArrearsByPlateNo, and
                            // starts the printer dialog from that thread.
                            if (!ConfigUtil.isPrintEnabled()) {
                                Toast.makeText(context, "打印功能已关闭", Toast.LENGTH_LONG).show();
                                return;
                            }


                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    final Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());


                                    if (charge != null) {
                                        Intent intent = new Intent(context, BluetoothPrinterDialog.class);
                                        if (charge != null) {
                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                            intent.putExtra("id", charge.getId());
                                            intent.putExtra("parkname", charge.getParkname());
                                            intent.putExtra("starttime", charge.getStarttime());
                                            intent.putExtra("endtime", charge.getEndtime());
                                            intent.putExtra("plates", charge.getPlates());
                                            intent.putExtra("totalfees", charge.getTotalfees());
                                            intent.putExtra("spacestate", charge.getSpacestate());
                                            // A non-empty arrears amount replaces the record's
                                            // total and marks the ticket with isPrint "yesPrint";
                                            // an empty reply keeps the record's total.
                                            String arrearsfees = OkHttpURLResponse.FindArrearsByPlateNo(charge.getPlates(), RFCAApplication.getContext());
                                            if (!TextUtils.isEmpty(arrearsfees)) {
                                                intent.putExtra("totalfees", arrearsfees);
                                                intent.putExtra("isPrint", "yesPrint");
                                            }
                                            intent.putExtra("chargestate", charge.getChargestate());
                                            intent.putExtra("photourl", charge.getPhotourl());
                                            Log.e("oso", charge.getStarttime() + "1");


                                            intent.putExtra("repair", "true");
                                        } else {
                                            Charge charge3 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge3 != null) {
                                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                                intent.putExtra("intime", charge3.getStarttime());
                                                intent.putExtra("plates", charge3.getPlates()
                                                );
                                            }
                                        }
                                        context.startActivity(intent);
                                    }


                                }
                            }).start();
                        }
                        // 停车收费 picks the screen from the photo. A record with a ".jpg" photo opens
                        // ChargeDetailsActivity with the full record; otherwise
                        // ChargePayMenuActivity gets only the space, entry time and plate. A
                        // missing record ends the choice with no screen.
                        if (items[which].equals("停车收费")) {
                            Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                            if (charge == null) {
                                return;
                            }
                            String photourl = charge.getPhotourl();
                            if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {
                                Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                if (charge1 != null) {
                                    Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                    intent.putExtra("id", charge1.getId());
                                    intent.putExtra("parkname", charge1.getParkname());
                                    intent.putExtra("starttime", charge1.getStarttime());
                                    intent.putExtra("endtime", charge1.getEndtime());
                                    intent.putExtra("spaces", charge1.getSpaces());
                                    intent.putExtra("plates", charge1.getPlates());
                                    intent.putExtra("totalfees", charge1.getTotalfees());
                                    intent.putExtra("time", charge1.getTime());
                                    intent.putExtra("spacestate", charge1.getSpacestate());
                                    intent.putExtra("chargestate", charge1.getChargestate());
                                    intent.putExtra("payway", charge1.getPayway());
                                    intent.putExtra("photourl", charge1.getPhotourl());
                                    Log.e("oso", charge1.getStarttime() + "1");
                                    context.startActivity(intent);
                                }

                            } else {


                                // The no-photo route reads the record again and leaves without a
                                // screen if it has gone.
                                Charge charges = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                if (charges == null) {
                                    return;
                                }

                                final Intent intent = new Intent(context, ChargePayMenuActivity.class);
                                if (charges != null) {
                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                    intent.putExtra("intime", charges.getStarttime());
                                    intent.putExtra("plates", charges.getPlates());

                                }
                                context.startActivity(intent);

                            }


                        }
                        // 欠费补交 acts only on records with a ".jpg" photo; without one the choice
                        // does nothing. HelperUtil.evationNotificationManager is called before
                        // ChargeItemListActivity opens, and the start and end times pass through
                        // HelperUtil.StrToDate, unlike the 停车收费 route, which passes them as
                        // stored.
                        if (items[which].equals("欠费补交")) {


                            Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                            String photourl = charge.getPhotourl();
                            if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {

                                Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                if (charge1 != null) {


                                    HelperUtil.evationNotificationManager(context);

                                    Intent intent = new Intent(context, ChargeItemListActivity.class);
                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                    intent.putExtra("id", charge1.getId());
                                    intent.putExtra("parkname", charge1.getParkname());
                                    intent.putExtra("starttime", HelperUtil.StrToDate(charge1.getStarttime()));
                                    intent.putExtra("endtime", HelperUtil.StrToDate(charge1.getEndtime()));
                                    intent.putExtra("spaces", charge1.getSpaces());
                                    intent.putExtra("plates", charge1.getPlates());
                                    intent.putExtra("totalfees", charge1.getTotalfees());
                                    intent.putExtra("time", charge1.getTime());
                                    intent.putExtra("spacestate", charge1.getSpacestate());
                                    intent.putExtra("chargestate", charge1.getChargestate());
                                    intent.putExtra("payway", charge1.getPayway());
                                    intent.putExtra("photourl", charge1.getPhotourl());
                                    // The arrears marker is the extra that sets this launch apart
                                    // from a plain item list.
                                    intent.putExtra("arrears", "arrears");

                                    context.startActivity(intent);

                                }


                            }


                        }

                    }

                });

                builder.show();

            } else {


                // A set "banlance" flag for the space skips every menu and opens the printer
                // dialog in balance mode, with only the space and plate.
                if (PreferencesUtils.getBoolean(context, "banlance" + spacesInfo.getSpaces())) {
                    Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                    if (charge != null) {

                        Intent intent = new Intent(context, BluetoothPrinterDialog.class);
                        intent.putExtra("banlance", true);
                        intent.putExtra("spaces", spacesInfo.getSpaces());
                        intent.putExtra("plates", charge.getPlates());
                        context.startActivity(intent);
                    }
                } else {

                    // The photo record decides the rest: with a ".jpg" photo the menu depends on
                    // the card flag; without one the pay menu opens directly.
                    Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());

                    String photourl = charge.getPhotourl();
                    if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {
                        if (!PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces())) {


                            // Space with no bound card and with a photo: 结算 or 进场补打.
                            final String[] items = {"结算", "进场补打"};
                            String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());

                            if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                } else {
                                    //计费
                                    String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                    if (platesType.equals("111")) {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                    } else if (platesType.equals("112")) {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                    } else {//临时车
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                    }

                                }
                            } else {
                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                            }
                            builder.setItems(items, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (items[which].equals("进场补打")) {
                                        // With printing disabled a toast appears; if the record is
                                        // missing the choice ends without a screen.
                                        if (!ConfigUtil.isPrintEnabled()) {
                                            HelperUtil.TotastShow("打印功能已关闭", context);
                                        } else {
                                            Intent intent = new Intent(context, BluetoothPrinterDialog.class);
                                            Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge == null) {
                                                return;
                                            }
                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                            // The totalfees extra can be written twice: first the
                                            // arrears amount when the server returns one, then the
                                            // record's own total whenever the plate's rfca_config
                                            // key is not "true". The later put wins.
                                            String arrearsfees = OkHttpURLResponse.FindArrearsByPlateNo(charge.getPlates(), RFCAApplication.getContext());
                                            if (!TextUtils.isEmpty(arrearsfees)) {
                                                intent.putExtra("totalfees", arrearsfees);
                                                intent.putExtra("isPrint", "yesPrint");
                                            }
                                            intent.putExtra("parkname", charge.getParkname());
                                            // Only the start time goes through
                                            // HelperUtil.StrToDate here; the end time is passed as
                                            // stored.
                                            intent.putExtra("starttime", HelperUtil.StrToDate(charge.getStarttime()));
                                            intent.putExtra("endtime", charge.getEndtime());
                                            intent.putExtra("spaces", charge.getSpaces());
                                            intent.putExtra("plates", charge.getPlates());
                                            if (!sharedPreferences.getString(charge.getPlates(), false + "").equals("true")) {
                                                intent.putExtra("totalfees", charge.getTotalfees());
                                            }
                                            intent.putExtra("time", charge.getTime());
                                            intent.putExtra("spacestate", charge.getSpacestate());
                                            intent.putExtra("chargestate", charge.getChargestate());
                                            intent.putExtra("payway", charge.getPayway());
                                            intent.putExtra("photourl", charge.getPhotourl());
                                            intent.putExtra("repair", "true");
                                            intent.putExtra("id", charge.getId());
                                            context.startActivity(intent);
                                        }
                                    }
                                    // 结算 opens ChargeDetailsActivity with the start and end
                                    // converted by HelperUtil.StrToDate, whereas the card-bound 结算
                                    // below passes both as stored.
                                    if (items[which].equals("结算")) {
                                        Log.e("", "geo------4-----------");
                                        Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                        if (charge != null) {
                                            Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                            intent.putExtra("id", charge.getId());
                                            intent.putExtra("parkname", charge.getParkname());
                                            intent.putExtra("starttime", HelperUtil.StrToDate(charge.getStarttime()));
                                            intent.putExtra("endtime", HelperUtil.StrToDate(charge.getEndtime()));
                                            intent.putExtra("spaces", charge.getSpaces());
                                            intent.putExtra("plates", charge.getPlates());
                                            intent.putExtra("totalfees", charge.getTotalfees());
                                            intent.putExtra("time", charge.getTime());
                                            intent.putExtra("spacestate", charge.getSpacestate());
                                            intent.putExtra("chargestate", charge.getChargestate());
                                            intent.putExtra("payway", charge.getPayway());
                                            intent.putExtra("photourl", charge.getPhotourl());
                                            Log.e("osqo", charge.getParkname() + "3");
                                            context.startActivity(intent);
                                        }


                                    }


                                }

                            });

                            builder.show();


                        } else {
                            Log.e("", "geo------4-----------");
                            // Card-bound space with a photo: 结算 or 卡片解绑. The second starts unBind,
                            // whose result comes back as message 101 or 102.
                            final String[] items = {"结算", "卡片解绑"};

                            String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());

                            if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                } else {
                                    //计费
                                    String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                    if (platesType.equals("111")) {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                    } else if (platesType.equals("112")) {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                    } else {//临时车
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                    }

                                }
                            } else {
                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                            }
                            builder.setItems(items, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (items[which].equals("结算")) {
                                        Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                        if (charge != null) {
                                            Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                            intent.putExtra("id", charge.getId());
                                            intent.putExtra("parkname", charge.getParkname());
                                            intent.putExtra("starttime", charge.getStarttime());
                                            intent.putExtra("endtime", charge.getEndtime());
                                            intent.putExtra("spaces", charge.getSpaces());
                                            intent.putExtra("plates", charge.getPlates());
                                            intent.putExtra("totalfees", charge.getTotalfees());
                                            intent.putExtra("time", charge.getTime());
                                            intent.putExtra("spacestate", charge.getSpacestate());
                                            intent.putExtra("chargestate", charge.getChargestate());
                                            intent.putExtra("payway", charge.getPayway());
                                            intent.putExtra("photourl", charge.getPhotourl());
                                            Log.e("osqo", charge.getParkname() + "2");
                                            context.startActivity(intent);
                                        }
                                    }
                                    if (items[which].equals("卡片解绑")) {
                                        unBind(spacesInfo);
                                    }


                                }

                            });

                            builder.show();

                        }

                    } else {
                        // No ".jpg" photo: the pay menu opens with no dialog and with geo "1" in
                        // the intent, which the arrears-menu route to the same screen does not
                        // set.
                        final Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                        if (charge1 != null) {
                            Intent intent = new Intent(context, ChargePayMenuActivity.class);
                            intent.putExtra("spaces", spacesInfo.getSpaces());
                            intent.putExtra("plates", charge1.getPlates());
                            intent.putExtra("intime", charge1.getStarttime());
                            intent.putExtra("geo", "1");
                            context.startActivity(intent);
                        }


                    }


                }

            }
        }


    }

    /**
     * Time-gated version of the occupied-space menu. It tests three conditions:
     * HelperUtil.FlagHoursIsInNine(), whether the stored Morning date for the space differs from
     * today, and HelperUtil.compareTime of the record's start time against now. When all three
     * hold the first branch runs, otherwise the second. Both build the same kinds of outcome:
     * 停车收费/欠费补交 for a plate whose rfca_config key is "true", the printer dialog for a "banlance"
     * space, a single 结算 for a ".jpg" photo, and the pay menu otherwise.
     */
    private void ifFalse(final SpacesInfo spacesInfo) {

        boolean flag = HelperUtil.FlagHoursIsInNine();

        // Without a local record for the space neither branch runs and no menu appears.
        final Charge c = dao.queryChargeBySpaces(spacesInfo.getSpaces());
        if (c != null) {
            String morning = PreferencesUtils.getString(context, "Morning" + spacesInfo.getSpaces());

            // A Morning value that fails HelperUtil.flagISNull is replaced by the current time
            // moved back one day, so flag2 below compares that derived value with today's date
            // string instead of a stored one.
            if (!HelperUtil.flagISNull(morning)) {
                morning = HelperUtil.addDays(HelperUtil.printTime(), -1);
            }

            // The start time goes through HelperUtil.StrToDate and toString() before it is
            // compared with HelperUtil.printTime().
            String intime = HelperUtil.StrToDate(c.getStarttime()).toString();
            Log.e("JOY", HelperUtil.StrToDate(c.getStarttime()) + ">>>>" + HelperUtil.printTime());
            boolean flag1 = HelperUtil.compareTime(intime, HelperUtil.printTime());

            boolean flag2 = morning.equals(HelperUtil.printTimeyyyyMMdd());

            // Branch choice: flag true, flag2 false (the stored date is not today) and flag1 true
            // take this branch. flag2 true, or either of the other two false, takes the else
            // branch further down.
            if (flag && !flag2 && flag1)
            { final Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                        if (charge != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            Log.e("", "c--------" + sharedPreferences.getString(charge.getPlates(), false + ""));
                            Log.e("", "c--------" + charge.getPlates());

                            // Only the rfca_config plate key counts here; unlike in ifTrue, plate
                            // + "ml" equal to "5" on its own does not open the arrears menu.
                            if (sharedPreferences.getString(charge.getPlates(), false + "").equals("true")) {
                                // The card flag does not change the items: both sides offer 停车收费
                                // and 欠费补交 and differ only in how the title is built.
                                if (!PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces())) {
                                    PreferencesUtils.getString(context, "Morning" + spacesInfo.getSpaces());
                                    final String[] items = {"停车收费", "欠费补交"};

                                    String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());
                                    if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                        if (HelperUtil.flagISNull(cardInfo)) {
                                            builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                        } else {
                                            //计费
                                            String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                            if (platesType.equals("111")) {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                            } else if (platesType.equals("112")) {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                            } else {//临时车
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                            }

                                        }
                                    } else {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                                    }


                                    builder.setItems(items, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Same photo-based routing as in ifTrue:
                                            // ChargeDetailsActivity for a ".jpg" record, otherwise
                                            // ChargePayMenuActivity, and nothing when the second
                                            // lookup finds no record.
                                            if (items[which].equals("停车收费")) {

                                                Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());

                                                String photourl = charge.getPhotourl();
                                                if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {
                                                    charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                                    if (charge != null) {
                                                        Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                                        intent.putExtra("spaces", spacesInfo.getSpaces());
                                                        intent.putExtra("id", charge.getId());
                                                        intent.putExtra("parkname", charge.getParkname());
                                                        intent.putExtra("starttime", charge.getStarttime());
                                                        intent.putExtra("endtime", charge.getEndtime());
                                                        intent.putExtra("spaces", charge.getSpaces());
                                                        intent.putExtra("plates", charge.getPlates());
                                                        intent.putExtra("totalfees", charge.getTotalfees());
                                                        intent.putExtra("time", charge.getTime());
                                                        intent.putExtra("spacestate", charge.getSpacestate());
                                                        intent.putExtra("chargestate", charge.getChargestate());
                                                        intent.putExtra("payway", charge.getPayway());
                                                        intent.putExtra("photourl", charge.getPhotourl());
                                                        Log.e("oo", charge.getParkname() + "5");
                                                        context.startActivity(intent);
                                                    }


                                                } else {

                                                    final Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                    if (charge1 == null) {
                                                        return;
                                                    }
                                                    Intent intent = new Intent(context, ChargePayMenuActivity.class);
                                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                                    intent.putExtra("intime", charge1.getStarttime());
                                                    intent.putExtra("plates", charge1.getPlates());

                                                    context.startActivity(intent);
                                                }

                                            }
                                            // The arrears list opens only for records with a
                                            // ".jpg" photo, after
                                            // HelperUtil.evationNotificationManager is called; the
                                            // times go through HelperUtil.StrToDate.
                                            if (items[which].equals("欠费补交")) {

                                                Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                                String photourl = charge.getPhotourl();
                                                if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {

                                                    charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());


                                                    if (charge != null) {

                                                        HelperUtil.evationNotificationManager(context);

                                                        Intent intent = new Intent(context, ChargeItemListActivity.class);
                                                        intent.putExtra("spaces", spacesInfo.getSpaces());
                                                        intent.putExtra("id", charge.getId());
                                                        intent.putExtra("arrears", "arrears");
                                                        intent.putExtra("parkname", charge.getParkname());
                                                        Log.e("", "g-------c---parkname=" + charge.getParkname());
                                                        intent.putExtra("starttime", HelperUtil.StrToDate(charge.getStarttime()));
                                                        intent.putExtra("endtime", HelperUtil.StrToDate(charge.getEndtime()));
                                                        intent.putExtra("spaces", charge.getSpaces());
                                                        intent.putExtra("plates", charge.getPlates());
                                                        intent.putExtra("totalfees", charge.getTotalfees());
                                                        intent.putExtra("time", charge.getTime());
                                                        intent.putExtra("spacestate", charge.getSpacestate());
                                                        intent.putExtra("chargestate", charge.getChargestate());
                                                        intent.putExtra("payway", charge.getPayway());
                                                        intent.putExtra("photourl", charge.getPhotourl());
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            }

                                            if (items[which].equals("车辆确认")) {
                                                Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                if (charge != null) {
                                                    Intent intent = new Intent(context, SnapLItemShowPhotoActivity2.class);
                                                    intent.putExtra("photourl", charge.getPhotourl());
                                                    intent.putExtra("id", charge.getId());
                                                    Log.e("jjkl", charge.getId());
                                                    intent.putExtra("starttime", charge.getStarttime());
                                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                                    intent.putExtra("plates", charge.getPlates());
                                                    context.startActivity(intent);
                                                }
                                            }


                                        }

                                    });

                                    builder.show();
                                } else {
                                    // Card-bound counterpart of the menu above, with the same two
                                    // items and the same routing.
                                    final String[] items = {"停车收费", "欠费补交"};

                                    String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());
                                    if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                        if (HelperUtil.flagISNull(cardInfo)) {
                                            builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                        } else {
                                            //计费
                                            String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                            if (platesType.equals("111")) {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                            } else if (platesType.equals("112")) {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                            } else {//临时车
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                            }

                                        }
                                    } else {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                                    }

                                    builder.setItems(items, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Identical routing to the unbound menu: details for a
                                            // photographed record, the pay menu otherwise.
                                            if (items[which].equals("停车收费")) {

                                                Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());

                                                String photourl = charge.getPhotourl();
                                                if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {
                                                    charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                                    if (charge != null) {


                                                        Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                                        intent.putExtra("spaces", spacesInfo.getSpaces());
                                                        intent.putExtra("id", charge.getId());
                                                        intent.putExtra("parkname", charge.getParkname());
                                                        intent.putExtra("starttime", charge.getStarttime());
                                                        intent.putExtra("endtime", charge.getEndtime());
                                                        intent.putExtra("spaces", charge.getSpaces());
                                                        intent.putExtra("plates", charge.getPlates());
                                                        intent.putExtra("totalfees", charge.getTotalfees());
                                                        intent.putExtra("time", charge.getTime());
                                                        intent.putExtra("spacestate", charge.getSpacestate());
                                                        intent.putExtra("chargestate", charge.getChargestate());
                                                        intent.putExtra("payway", charge.getPayway());
                                                        intent.putExtra("photourl", charge.getPhotourl());
                                                        Log.e("oo", charge.getParkname() + "6");
                                                        context.startActivity(intent);
                                                    }

                                                } else {


                                                    final Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                    if (charge1 == null) {
                                                        return;
                                                    }
                                                    final Intent intent = new Intent(context, ChargePayMenuActivity.class);
                                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                                    intent.putExtra("plates", charge1.getPlates());
                                                    intent.putExtra("intime", charge1.getStarttime());
                                                    context.startActivity(intent);
                                                }


                                            }
                                            // Same arrears route as above; without a ".jpg" photo
                                            // the choice does nothing.
                                            if (items[which].equals("欠费补交")) {


                                                Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                                String photourl = charge.getPhotourl();
                                                if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {

                                                    charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                                    if (charge != null) {
                                                        HelperUtil.evationNotificationManager(context);
                                                        Intent intent = new Intent(context, ChargeItemListActivity.class);
                                                        intent.putExtra("arrears", "arrears");
                                                        intent.putExtra("spaces", spacesInfo.getSpaces());
                                                        intent.putExtra("id", charge.getId());
                                                        intent.putExtra("parkname", charge.getParkname());
                                                        Log.e("", "g-------c---parkname=" + charge.getParkname());
                                                        intent.putExtra("starttime", HelperUtil.StrToDate(charge.getStarttime()));
                                                        intent.putExtra("endtime", HelperUtil.StrToDate(charge.getEndtime()));
                                                        intent.putExtra("spaces", charge.getSpaces());
                                                        intent.putExtra("plates", charge.getPlates());
                                                        intent.putExtra("totalfees", charge.getTotalfees());
                                                        intent.putExtra("time", charge.getTime());
                                                        intent.putExtra("spacestate", charge.getSpacestate());
                                                        intent.putExtra("chargestate", charge.getChargestate());
                                                        intent.putExtra("payway", charge.getPayway());
                                                        intent.putExtra("photourl", charge.getPhotourl());
                                                        context.startActivity(intent);
                                                    }
                                                }

                                            }

                                            if (items[which].equals("车辆确认")) {
                                                Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                if (charge != null) {
                                                    Intent intent = new Intent(context, SnapLItemShowPhotoActivity2.class);
                                                    intent.putExtra("photourl", charge.getPhotourl());
                                                    intent.putExtra("id", charge.getId());
                                                    intent.putExtra("starttime", charge.getStarttime());
                                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                                    intent.putExtra("plates", charge.getPlates());
                                                    context.startActivity(intent);
                                                }
                                            }


                                        }

                                    });

                                    builder.show();
                                }

                            } else {


                                // Plate not flagged in rfca_config: a "banlance" space opens the
                                // printer dialog in balance mode, as in ifTrue.
                                if (PreferencesUtils.getBoolean(context, "banlance" + spacesInfo.getSpaces())) {
                                    Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                    if (charge1 != null) {
                                        Intent intent = new Intent(context, BluetoothPrinterDialog.class);
                                        intent.putExtra("banlance", true);
                                        intent.putExtra("spaces", spacesInfo.getSpaces());
                                        intent.putExtra("plates", charge1.getPlates());
                                        context.startActivity(intent);
                                    }
                                } else {
                            // Records with a ".jpg" photo get a single-item 结算 menu whatever the
                            // card flag; records without one open the pay menu with geo "1".
                            Log.e("", "geo------1-----------");
                                    Charge charge1 = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                    Log.e("", "geo------2-----------");
                                    String photourl = charge1.getPhotourl();
                                    Log.e("", "geo------3-----------photourl=" + photourl);

                                    if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {

                                        if (!PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces())) {
                                            final String[] items = {"结算"};

                                            String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());
                                            if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                                if (HelperUtil.flagISNull(cardInfo)) {
                                                    builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                                } else {
                                                    //计费
                                                    String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                                    if (platesType.equals("111")) {
                                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                                    } else if (platesType.equals("112")) {
                                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                                    } else {//临时车
                                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                                    }

                                                }
                                            } else {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                                            }
                                            builder.setItems(items, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // This 结算 converts start, end and time through
                                                    // HelperUtil.StrToDate inside a try, so a failure
                                                    // there is only logged and no screen opens.
                                                    if (items[which].equals("结算")) {
                                                    Log.e("", "geo------4-----------");

                                                        try {
                                                            Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                            if (charge != null) {
                                                                Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                                                intent.putExtra("id", charge.getId());
                                                                intent.putExtra("parkname", charge.getParkname());
                                                                intent.putExtra("starttime", HelperUtil.StrToDate(charge.getStarttime()));
                                                                intent.putExtra("endtime", HelperUtil.StrToDate(charge.getEndtime()));
                                                                intent.putExtra("spaces", charge.getSpaces());
                                                                intent.putExtra("plates", charge.getPlates());
                                                                intent.putExtra("totalfees", charge.getTotalfees());
                                                                intent.putExtra("time", HelperUtil.StrToDate(charge.getTime()));//时间
                                                                intent.putExtra("spacestate", charge.getSpacestate());
                                                                intent.putExtra("chargestate", charge.getChargestate());
                                                                intent.putExtra("payway", charge.getPayway());
                                                                intent.putExtra("photourl", charge.getPhotourl());
                                                                Log.e("osqo", charge.getParkname() + "1");
                                                                context.startActivity(intent);
                                                            }
                                                        } catch (Exception e) {
                                                            Log.e("oo", e + "7");
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    if (items[which].equals("车辆确认")) {
                                                        Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                        if (charge != null) {
                                                            Intent intent = new Intent(context, SnapLItemShowPhotoActivity2.class);
                                                            intent.putExtra("photourl", charge.getPhotourl());
                                                            intent.putExtra("id", charge.getId());
                                                            intent.putExtra("starttime", charge.getStarttime());
                                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                                            intent.putExtra("plates", charge.getPlates());
                                                            context.startActivity(intent);
                                                        }
                                                    }


                                                }

                                            });

                                            builder.show();


                                        } else {
                                            // Card-bound space: still only 结算, with the times
                                            // passed as stored.
                                            Log.e("", "geo------4-----------");
                                            final String[] items = {"结算" };

                                            String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());

                                            if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                                if (HelperUtil.flagISNull(cardInfo)) {
                                                    builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                                } else {
                                                    //计费
                                                    String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                                    if (platesType.equals("111")) {
                                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                                    } else if (platesType.equals("112")) {
                                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                                    } else {//临时车
                                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                                    }

                                                }
                                            } else {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                                            }
                                            builder.setItems(items, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    if (items[which].equals("结算")) {
                                                        Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                        if (charge != null) {
                                                            Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                                            intent.putExtra("id", charge.getId());
                                                            intent.putExtra("parkname", charge.getParkname());
                                                            intent.putExtra("starttime", charge.getStarttime());
                                                            intent.putExtra("endtime", charge.getEndtime());
                                                            intent.putExtra("spaces", charge.getSpaces());
                                                            intent.putExtra("plates", charge.getPlates());
                                                            intent.putExtra("totalfees", charge.getTotalfees());
                                                            intent.putExtra("time", charge.getTime());
                                                            intent.putExtra("spacestate", charge.getSpacestate());
                                                            intent.putExtra("chargestate", charge.getChargestate());
                                                            intent.putExtra("payway", charge.getPayway());
                                                            intent.putExtra("photourl", charge.getPhotourl());
                                                            Log.e("osqo", charge.getParkname() + "5");
                                                            context.startActivity(intent);
                                                        }
                                                    }
                                                    if (items[which].equals("车辆确认")) {
                                                        Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                        if (charge != null) {
                                                            Intent intent = new Intent(context, SnapLItemShowPhotoActivity2.class);
                                                            intent.putExtra("photourl", charge.getPhotourl());
                                                            intent.putExtra("id", charge.getId());
                                                            intent.putExtra("starttime", charge.getStarttime());
                                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                                            intent.putExtra("plates", charge.getPlates());
                                                            context.startActivity(intent);
                                                        }
                                                    }


                                                }

                                            });

                                            builder.show();


                                        }


                                    }else {
                            // No ".jpg" photo: straight to the pay menu with geo "1". There is no
                            // printState check here, unlike the matching route in the second
                            // branch.
                            Log.e("", "geo------5-----------");
                                        final Charge charge3 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                        if (charge3 != null) {
                                            Intent intent = new Intent(context, ChargePayMenuActivity.class);
                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                            intent.putExtra("plates", charge3.getPlates());
                                            intent.putExtra("intime", charge3.getStarttime());
                                            intent.putExtra("geo", "1");
                                            Log.e("", "geo------6-----------");
                                            context.startActivity(intent);
                                        }


                                    }


                                }

                            }
                        }

            } else {
                // Second branch, taken when the time test above does not hold. Its structure
                // mirrors the first branch, with its own log tags.
                final Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                if (charge1 != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    Log.e("", "c--------" + sharedPreferences.getString(charge1.getPlates(), false + ""));
                    Log.e("", "c--------" + charge1.getPlates());

                    // Arrears is again judged from the rfca_config plate key alone.
                    if (sharedPreferences.getString(charge1.getPlates(), false + "").equals("true")) {
                        if (!PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces())) {

                            final String[] items = {"停车收费", "欠费补交" };
                            Log.e("cev", spacesInfo.getSpaces());


                            String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());
                            if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                } else {
                                    //计费
                                    String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                    if (platesType.equals("111")) {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                    } else if (platesType.equals("112")) {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                    } else {//临时车
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                    }

                                }
                            } else {
                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                            }
                            builder.setItems(items, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Routing by photo, the same as in the first branch: details
                                    // for a ".jpg" record, the pay menu otherwise, nothing if the
                                    // record has gone.
                                    if (items[which].equals("停车收费")) {

                                        Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());

                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                            if (charge != null) {

                                                Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname", charge.getParkname());
                                                intent.putExtra("starttime", charge.getStarttime());
                                                intent.putExtra("endtime", charge.getEndtime());
                                                intent.putExtra("spaces", charge.getSpaces());
                                                intent.putExtra("plates", charge.getPlates());
                                                intent.putExtra("totalfees", charge.getTotalfees());
                                                intent.putExtra("time", charge.getTime());
                                                intent.putExtra("spacestate", charge.getSpacestate());
                                                intent.putExtra("chargestate", charge.getChargestate());
                                                intent.putExtra("payway", charge.getPayway());
                                                intent.putExtra("photourl", charge.getPhotourl());
                                                Log.e("oo", charge.getParkname() + "9");
                                                context.startActivity(intent);
                                            }

                                        } else {


                                            final Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                            if (charge1 == null) {
                                                return;
                                            }
                                            final Intent intent = new Intent(context, ChargePayMenuActivity.class);
                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                            intent.putExtra("plates", charge1.getPlates());
                                            intent.putExtra("intime", charge1.getStarttime());
                                            context.startActivity(intent);

                                        }


                                    }
                                    // Arrears list only for a record with a ".jpg" photo, with
                                    // converted times and the arrears marker.
                                    if (items[which].equals("欠费补交")) {

                                        Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {

                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());


                                            if (charge != null) {
                                                HelperUtil.evationNotificationManager(context);

                                                Intent intent = new Intent(context, ChargeItemListActivity.class);
                                                intent.putExtra("arrears", "arrears");
                                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname", charge.getParkname());
                                                intent.putExtra("starttime", HelperUtil.StrToDate(charge.getStarttime()));
                                                intent.putExtra("endtime", HelperUtil.StrToDate(charge.getEndtime()));
                                                intent.putExtra("spaces", charge.getSpaces());
                                                intent.putExtra("plates", charge.getPlates());
                                                intent.putExtra("totalfees", charge.getTotalfees());
                                                intent.putExtra("time", charge.getTime());
                                                intent.putExtra("spacestate", charge.getSpacestate());
                                                intent.putExtra("chargestate", charge.getChargestate());
                                                intent.putExtra("payway", charge.getPayway());
                                                intent.putExtra("photourl", charge.getPhotourl());
                                                context.startActivity(intent);
                                            }
                                        }


                                    }


                                }

                            });

                            builder.show();
                        } else {

                            // Card-bound arrears menu: same items and routing; only the title
                            // differs.
                            final String[] items = {"停车收费", "欠费补交" };

                            String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());
                            if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                } else {
                                    //计费
                                    String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                    if (platesType.equals("111")) {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                    } else if (platesType.equals("112")) {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                    } else {//临时车
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                    }

                                }
                            } else {
                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                            }
                            builder.setItems(items, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Same 停车收费 routing as the unbound menu just above.
                                    if (items[which].equals("停车收费")) {

                                        Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());

                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                            if (charge != null) {


                                                Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname", charge.getParkname());
                                                intent.putExtra("starttime", charge.getStarttime());
                                                intent.putExtra("endtime", charge.getEndtime());
                                                intent.putExtra("spaces", charge.getSpaces());
                                                intent.putExtra("plates", charge.getPlates());
                                                intent.putExtra("totalfees", charge.getTotalfees());
                                                intent.putExtra("time", charge.getTime());
                                                intent.putExtra("spacestate", charge.getSpacestate());
                                                intent.putExtra("chargestate", charge.getChargestate());
                                                intent.putExtra("payway", charge.getPayway());
                                                intent.putExtra("photourl", charge.getPhotourl());
                                                Log.e("oo", charge.getParkname() + "10");
                                                context.startActivity(intent);
                                            }

                                        } else {


                                            final Charge charge1 = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                            if (charge1 == null) {
                                                return;
                                            }
                                            final Intent intent = new Intent(context, ChargePayMenuActivity.class);
                                            intent.putExtra("spaces", spacesInfo.getSpaces());
                                            intent.putExtra("plates", charge1.getPlates());
                                            intent.putExtra("intime", charge1.getStarttime());
                                            context.startActivity(intent);
                                        }


                                    }
                                    // Same 欠费补交 handling as the unbound menu just above.
                                    if (items[which].equals("欠费补交")) {

                                        Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {

                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());

                                            if (charge != null) {
                                                HelperUtil.evationNotificationManager(context);

                                                Intent intent = new Intent(context, ChargeItemListActivity.class);
                                                intent.putExtra("arrears", "arrears");
                                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname", charge.getParkname());
                                                Log.e("", "g-------c---parkname=" + charge.getParkname());
                                                intent.putExtra("starttime", HelperUtil.StrToDate(charge.getStarttime()));
                                                intent.putExtra("endtime", HelperUtil.StrToDate(charge.getEndtime()));
                                                intent.putExtra("spaces", charge.getSpaces());
                                                intent.putExtra("plates", charge.getPlates());
                                                intent.putExtra("totalfees", charge.getTotalfees());
                                                intent.putExtra("time", charge.getTime());
                                                intent.putExtra("spacestate", charge.getSpacestate());
                                                intent.putExtra("chargestate", charge.getChargestate());
                                                intent.putExtra("payway", charge.getPayway());
                                                intent.putExtra("photourl", charge.getPhotourl());
                                                context.startActivity(intent);
                                            }
                                        }


                                    }


                                }

                            });

                            builder.show();
                        }

                    } else {


                        // Balance-mode shortcut, identical to the first branch.
                        if (PreferencesUtils.getBoolean(context, "banlance" + spacesInfo.getSpaces())) {
                            Charge charge2 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                            if (charge2 != null) {
                                Intent intent = new Intent(context, BluetoothPrinterDialog.class);
                                intent.putExtra("banlance", true);
                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                intent.putExtra("plates", charge2.getPlates());
                                context.startActivity(intent);
                            }
                        } else {

                            Log.e("", "geo------1-----------");
                            Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                            Log.e("", "geo------2-----------");
                            String photourl = charge.getPhotourl();
                            Log.e("", "geo------3-----------photourl=" + photourl);
                            // With a ".jpg" photo, a single 结算 item opens ChargeDetailsActivity
                            // with the times as stored, for both card states.
                            if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {
                                if (!PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces())) {
                                    final String[] items = {"结算"};

                                    String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());
                                    if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                        if (HelperUtil.flagISNull(cardInfo)) {
                                            builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                        } else {
                                            //计费
                                            String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                            if (platesType.equals("111")) {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                            } else if (platesType.equals("112")) {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                            } else {//临时车
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                            }

                                        }
                                    } else {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                    }
                                    builder.setItems(items, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (items[which].equals("结算")) {
                                                Log.e("", "geo------4-----------");
                                                Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                                if (charge != null) {
                                                    Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                                    intent.putExtra("id", charge.getId());
                                                    intent.putExtra("parkname", charge.getParkname());
                                                    intent.putExtra("starttime", charge.getStarttime());
                                                    intent.putExtra("endtime", charge.getEndtime());
                                                    intent.putExtra("spaces", charge.getSpaces());
                                                    intent.putExtra("plates", charge.getPlates());
                                                    intent.putExtra("totalfees", charge.getTotalfees());
                                                    intent.putExtra("time", charge.getTime());
                                                    intent.putExtra("spacestate", charge.getSpacestate());
                                                    intent.putExtra("chargestate", charge.getChargestate());
                                                    intent.putExtra("payway", charge.getPayway());
                                                    intent.putExtra("photourl", charge.getPhotourl());
                                                    Log.e("osqo", charge.getParkname() + "12");
                                                    context.startActivity(intent);
                                                }
                                            }


                                        }

                                    });

                                    builder.show();


                                } else {
                            Log.e("", "geo------4-----------");
                                    final String[] items = {"结算"};

                                    String cardInfo = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());

                                    if (PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces(), false)) {
                                        if (HelperUtil.flagISNull(cardInfo)) {
                                            builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "\r\n 卡号:" + cardInfo);
                                        } else {
                                            //计费
                                            String platesType = PreferencesUtils.getString(context, "platesType" + spacesInfo.getSpaces());
                                            if (platesType.equals("111")) {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(包年包月)");
                                            } else if (platesType.equals("112")) {
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates() + "(车牌绑定)");
                                            } else {//临时车
                                                builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());

                                            }

                                        }
                                    } else {
                                        builder.setTitle(" " + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                                    }
                                    builder.setItems(items, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // 结算 is the only item, so the handler does not check
                                            // which and opens ChargeDetailsActivity whenever a
                                            // record exists.
                                            Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge != null) {
                                                Intent intent = new Intent(context, ChargeDetailsActivity.class);
                                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname", charge.getParkname());
                                                intent.putExtra("starttime", charge.getStarttime());
                                                intent.putExtra("endtime", charge.getEndtime());
                                                intent.putExtra("spaces", charge.getSpaces());
                                                intent.putExtra("plates", charge.getPlates());
                                                intent.putExtra("totalfees", charge.getTotalfees());
                                                intent.putExtra("time", charge.getTime());
                                                intent.putExtra("spacestate", charge.getSpacestate());
                                                intent.putExtra("chargestate", charge.getChargestate());
                                                intent.putExtra("payway", charge.getPayway());
                                                intent.putExtra("photourl", charge.getPhotourl());
                                                Log.e("osqo", charge.getParkname() + "12");
                                                context.startActivity(intent);
                                            }


                                        }

                                    });

                                    builder.show();


                                }


                            } else {
                            // No photo: the pay-menu intent gets geo "1" as elsewhere, but here
                            // printState, last set when a car entry succeeded, decides whether it
                            // launches.
                            Log.e("", "geo------5-----------");
                                final Charge charge3 = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                if (charge3 != null) {
                                    Intent intent = new Intent(context, ChargePayMenuActivity.class);
                                    intent.putExtra("spaces", spacesInfo.getSpaces());
                                    intent.putExtra("plates", charge3.getPlates());
                                    intent.putExtra("intime", charge3.getStarttime());
                                    intent.putExtra("geo", "1");

                                    // When printState is true, the toast takes the place of the
                                    // launch and the pay menu does not open.
                                    if (printState) {
                                        HelperUtil.TotastShow("打印功能已关闭", context);
                                    } else {

                                                // When printState is false, the id and start time
                                                // come from the photo record read at the top of this
                                                // route, and the park name from
                                                // queryParknameBySpaces, before the screen starts.
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname", dao.queryParknameBySpaces(spacesInfo.getSpaces()));
                                                intent.putExtra("starttime", charge.getStarttime());
                                        context.startActivity(intent);
                                    }

                                }


                            }


                        }

                    }
                }

            }

        }
    }

    /**
     * Runs on the handler thread after isArrears. An idle space gets a car entry unless its mode
     * preference is "1". Any other state shows the ifTrue menu, and an exception while building
     * that menu is only logged, with no menu shown.
     */
    private void goOthers(final SpacesInfo spacesInfo) {


        spacestate = spacesInfo.getSpacestate();
        //0:空闲
        //1:有车
        //2:故障
        if ("0".equals(spacestate)) {//空闲

            // Worked cases: mode "2" (manual) clears the card flag and starts carIn, so the new
            // stay starts unbound. Mode "1" does nothing, so in that mode a tap on an idle space
            // shows nothing at all.
            if (!PreferencesUtils.getString(context, spacesInfo.getSpaces()).equals("1")) {
                PreferencesUtils.putBoolean(context, "card" + spacesInfo.getSpaces(), false);
                carIn(spacesInfo);

            }

        }
        else {

            try {

                ifTrue(spacesInfo);


            } catch (Exception e) {
                Log.e("JOY", e + "");


            }


        }
    }


    /**
     * Reports to the server that the car for a reserved space has arrived. It posts a JSON
     * envelope with the space and operator name under data, plus cmd, token, id, ver and dev
     * fields. On errno "200" it broadcasts AppointmentUpdateReceiver so listeners can refresh; any
     * other errno shows 确认失败 and relaunches MainFragmentActivity.
     */
    private void appointmentCarArrived(final SpacesInfo spaces) {


        final String url = OkHttpURLResponse.getServerAddress() + HttpURLUtil.appointmentCarArriveURL;

        
        Map<String, Object> map = new HashMap<>();
        map.put("parkingno", spaces.getSpaces());
        // The operator name is read from the DAO on the calling thread before the request is
        // built.
        map.put("opname", dao.queryUserByNewTime().getUserName());

        Map<String, Object> json = new HashMap<>();
        json.put("data", map);
        json.put("cmd", "fault");
        json.put("token", "");
        json.put("id", "1");
        json.put("ver", "1.0");
        json.put("dev", "P");

        // fastjson serializes the nested maps into the string sent as the raw request body.
        String encoded = com.alibaba.fastjson.JSONObject.toJSONString(json);
        // The request is asynchronous through OkHttpUtils: the method returns before any reply,
        // and the callbacks report the outcome later.
        OkHttpUtils
                .postString()
                .url(url)
                .content(encoded)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure is only logged; no toast or navigation follows.
                        Log.e("xu", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("xu", response);
                        // An empty reply is ignored. A reply that is not valid JSON is printed and
                        // also ignored, so only a parsed errno leads to the broadcast or the
                        // failure toast.
                        if (!response.equals("")) {

                            try {
                                JSONObject object = new JSONObject(response);
                                String errno = object.optString("errno");
                                if (errno.equals("200")) {
                                    context.sendBroadcast(new Intent("AppointmentUpdateReceiver"));
                                } else {
                                    Toast.makeText(context, "确认失败", Toast.LENGTH_LONG).show();
                                    context.startActivity(new Intent(context, MainFragmentActivity.class));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

}
