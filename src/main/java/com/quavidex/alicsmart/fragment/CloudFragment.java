/*
 * Builds the cloud-content screen: five fixed category buttons, a paged grid of cloud music items,
 * and error or no-device text. On creation it asks for the category list and for the first music
 * page. Category and tag replies arrive as messages on mHandler, while the music-page and play
 * requests return through ALink listeners. Those listeners, the grid and a receiver for app-wide
 * broadcasts all share the same views, the single progress dialog and the paging cursor.
 * onDestroyView ends all of this by unregistering the receiver, clearing posted work and setting
 * mContext to null, which every callback checks first.
 */
package com.quavidex.alicsmart.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.activity.AuthorizationLoginActivity;
import com.quavidex.alicsmart.activity.KMusicActivity;
import com.quavidex.alicsmart.activity.MainActivity;
import com.quavidex.alicsmart.activity.TaobaoAuthActivity;
import com.quavidex.alicsmart.activity.XmlyCategoryAlbumActivity;
import com.quavidex.alicsmart.adapter.GridViewAdapter;
import com.quavidex.alicsmart.bean.AliData;
import com.quavidex.alicsmart.bean.CloudCategoriesEntity;
import com.quavidex.alicsmart.bean.CloudCategoriesTagEntity;
import com.quavidex.alicsmart.cloudhttp.Categories;
import com.quavidex.alicsmart.cloudhttp.CategoriesTag;
import com.quavidex.alicsmart.dialog.ToastDialogFragment;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.MusicUtils;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.weidge.GridScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CloudFragment extends Fragment implements OnClickListener {

    private static final String TAG = CloudFragment.class.getSimpleName();

    /**
     * Indexes into mConTag and mConCategory, so the order of strings in initVariable must match
     * these values.
     */
    private static final int CATEGORY_AUDIOBOOK = 0;            //有声读物
    private static final int CATEGORY_MUSIC = 1;                //音乐
    private static final int CATEGORY_ENTERTAINMENT = 2;        //娱乐
    private static final int CATEGORY_CROSSTALK = 3;            //相声
    private static final int CATEGORY_CHILDREN = 4;             //儿童
    /**
     * Length of both fixed arrays; parseData loops exactly this many times over mConTag.
     */
    private static final int CATEGORY_FIX_NUM = 5;

    /**
     * Fallback close for the progress dialog, sent TIME_DELAY ms (15 s) after showDialog so the
     * dialog cannot stay open if no reply ever arrives.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int TIME_DELAY = 15000;

    private TextView tvError;
    /**
     * The five fixed category buttons; tvKMusic is bound to the audiobook view id but opens
     * KMusicActivity.
     */
    private TextView tvKMusic, tvMusic, tvEntertainment, tvCrosstalk, tvChildren;
    private GridScrollView gvCategory;
    private GridViewAdapter mGviewAdpter;
    private ImageView mImg_refresh;
    private ProgressDialog mProgressDialog;


    private String[] mConTag;               //云固定显示标签
    /**
     * Slot j holds the fetched category whose title equals mConTag[j], or null until such a
     * category arrives; click handlers check for null before using a slot.
     */
    private CloudCategoriesEntity[] mConCategory = new CloudCategoriesEntity[CATEGORY_FIX_NUM];        //固定分类

    /**
     * Set together with mTagName when a category button is clicked, and read later when the tag
     * reply opens the album screen.
     */
    private int mCategoryId;                //喜马拉雅唯一根据标签id获取列表
    private String mTagName;
    private ArrayList<String> mTagList = new ArrayList<>();

    /**
     * Each category reply is appended here, so parseData always works over every category received
     * so far.
     */
    private List<CloudCategoriesEntity> mCategoryALLList = new ArrayList<>();       //获取到的所有分类
    private List<CloudCategoriesEntity> mDynaCategoryList = new ArrayList<>();      //动态显示的标签
    private List<CloudCategoriesTagEntity> mCategoryTagList = new ArrayList<>();    //喜马拉雅根据分类id获取的标签

    /**
     * Refreshed on each getMusicList call; grid clicks reuse whatever value it had at the last
     * refresh.
     */
    private String mBluetoothUUID = "";              //获取云端音乐列表需要的UUID
    private Context mContext;

    private CSmartReceiver mReceiver;
    /**
     * Paging cursor for getMusicList. "0" starts at the beginning, any other value is the item id
     * of the last grid entry, and "-1" marks that an empty page was returned past the start.
     */
    String from = "0";
    private boolean hasDevice = false;

    /**
     * Dispatches replies by message code; each branch either closes the dialog or, after a
     * one-second delay, consumes the "list" extra from the message's Bundle.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mContext == null) return;
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 20001:
                    dismissDialog();
                    break;
                // Adds the received categories to the full list, then re-sorts them into fixed
                // slots and dynamic entries.
                case 20000:
                    this.postDelayed(new Runnable() {
                        public void run() {
                            List<CloudCategoriesEntity> categoryList = (ArrayList<CloudCategoriesEntity>) bundle.getSerializable("list");
                            mCategoryALLList.addAll(categoryList);
                            parseData();
                            dismissDialog();
                        }
                    }, 1000);

                    break;
                case 20041:
                    dismissDialog();
                    break;
                // Replaces the tag list with the reply's list, copies the tag names out, and opens
                // the album screen using the category chosen by the last click.
                case 20040:                    //获取到具体标签的列表
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            mCategoryTagList.clear();
                            mCategoryTagList = (ArrayList<CloudCategoriesTagEntity>) bundle.getSerializable("list");
                            getTagData();
                            goToStartCategoryAlbumActivity();
                        }
                    }, 1000);
                    break;
                case MSG_CLOSE_DIALOG:
                    dismissDialog();
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Splits every received category by title: a title equal to mConTag[j] fills mConCategory[j],
     * and any other goes to mDynaCategoryList. For example, titles [music string, "X"] give
     * mConCategory[1] = the first entry and mDynaCategoryList = ["X"]. A later entry with the same
     * fixed title overwrites the slot. mConTag must already be set.
     */
    private void parseData() {

        mDynaCategoryList.clear();
        boolean isAdd = false;
        for (int i = 0; i < mCategoryALLList.size(); i++) {

            for (int j = 0; j < CATEGORY_FIX_NUM; j++) {
                if (mConTag[j].equals(mCategoryALLList.get(i).getTitle())) {
                    mConCategory[j] = mCategoryALLList.get(i);
                    isAdd = true;
                }

            }
            if (!isAdd) {
                mDynaCategoryList.add(mCategoryALLList.get(i));
            }
            // Reset for the next entry; without it, one match would keep every later unmatched
            // category out of the dynamic list.
            isAdd = false;
        }

    }

    /**
     * Copies tag names in reply order, so mTagList lines up index by index with mCategoryTagList.
     */
    private void getTagData() {
        mTagList.clear();
        for (int i = 0; i < mCategoryTagList.size(); i++) {
            mTagList.add(mCategoryTagList.get(i).getName());
        }
    }

    //具体列表
    private void goToStartCategoryAlbumActivity() {
        // Both checks stop the launch once the fragment is detached, since startActivity needs an
        // attached fragment.
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setClass(mContext, XmlyCategoryAlbumActivity.class);
            // The id and name come from the last category button clicked, not from the tag reply
            // itself.
            intent.putExtra("id", mCategoryId);
            intent.putExtra("name", mTagName);
            intent.putStringArrayListExtra("list", mTagList);

            if (isAdded()) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Order matters: initVariable fills mConTag before any category reply is parsed, and initUI
     * creates the adapter and views that getMusicList reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);

        hasDevice = CSmartApplication.getInstance().getHasDevice();
        initVariable();
        initUI(view);
        loadData();

        // The grid starts visible only when a device is known; otherwise the no-device text is
        // shown until a broadcast changes it.
        boolean device = CSmartApplication.getInstance().getHasDevice();
        if (device) {
            gvCategory.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.GONE);

        } else {
            gvCategory.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.toast_no_device);
        }

        // Registered on each view creation and paired with the unregister in onDestroyView.
        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_DEVICE);
        filter.addAction(Constants.ACTION_ALIDATA_SUC);
        filter.addAction(Constants.ACTION_UPDATE_APP);
        filter.addAction(Constants.ACTION_NETERROR_SUCCESS);
        getActivity().registerReceiver(mReceiver, filter);
        getMusicList();
        return view;
    }


    /**
     * Requests one page of up to six items after the cursor. With no device, audio mode 3 or an
     * empty UUID, it only closes the dialog, and in mode 3 it also shows a notice. On success it
     * fills the grid and broadcasts ACTION_ALIDATA_SUC, which this fragment's own receiver also
     * handles. On failure it broadcasts ACTION_UPDATE_DEVICE with error text.
     */
    public void getMusicList() {
        mBluetoothUUID = ALinkManager.getInstance().getUUID();
        log("mBluetoothUUID: " + mBluetoothUUID);
        if (!CSmartApplication.getInstance().getHasDevice()) {
            dismissDialog();
        } else {
            if (MusicUtils.getInstance().getAudioMode() == 3) {
                dismissDialog();
                ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                Bundle args = new Bundle();
                args.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
                toastDialogFragment.setArguments(args);
                toastDialogFragment.show(getActivity().getSupportFragmentManager(), "");

            } else if (TextUtils.isEmpty(mBluetoothUUID)) {
                dismissDialog();
            } else {

                // The cursor moves to the last grid item's id: with six items whose last id is
                // "abc", the next request starts after "abc". A cursor of "-1" left by an empty
                // page goes back to "0", so the list starts over.
                if (mGviewAdpter.getCount() > 0 && (!from.equals("-1"))) {
                    AliData aliData = (AliData) mGviewAdpter.getItem(mGviewAdpter.getCount() - 1);
                    if (aliData != null) {
                        from = aliData.getItemId();
                    }
                } else if (from.equals("-1")) {
                    from = "0";
                }
                tvError.setVisibility(View.GONE);

                TransitoryRequest request = new TransitoryRequest();
                request.setMethod("mtop.openalink.pal.channeldetaillist.get");
                request.putParam("uuid", mBluetoothUUID);
                request.putParam("from", from);
                request.putParam("size", "6");
                request.putParam("direct", "1");
                request.putParam("channelId", "1.0");
                request.putParam("channelType", "7");
                request.putParam("collectionId", "0");

                ALinkBusinessEx alinkBusiness = new ALinkBusinessEx();
                alinkBusiness.request(request, new ALinkBusinessEx.IListener() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        // A reply after the view is gone has no screen to show it on.
                        if (mContext == null) return;
                        // The grid is filled right away, but the dialog is closed a second later
                        // on the handler.
                        log("getMusicList: " + transitoryResponse.data.toString());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        }, 1000);
                        ParseMusicList(transitoryResponse.data.toString());
                        Intent intent = new Intent(Constants.ACTION_ALIDATA_SUC);
                        // Received by CSmartReceiver, which shows the grid and hides the error
                        // text and refresh button.
                        getActivity().sendBroadcast(intent);
                    }

                    @Override
                    public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                        if (mContext == null) return;
                        log("getMusicList: " + aError.getMsg());
                        log("getMusicList" + aError.getCode());
                        log("getMusicList" + aError.getSubCode());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        }, 1000);
                        // With a device present, the receiver turns this into the error text plus
                        // a visible refresh button.
                        Intent intent = new Intent(Constants.ACTION_UPDATE_DEVICE);
                        intent.putExtra(Constants.INTENT_ERROR, getString(R.string.get_music_error));
                        getActivity().sendBroadcast(intent);
                    }
                });

            }
        }
    }

    /**
     * The grid is cleared only when the new page has items, so an empty reply leaves the current
     * page showing. Entries that are null in "datas" are skipped, and a missing "datas" array
     * changes nothing.
     */
    private void ParseMusicList(String content) {
        JSONArray jsonArray;
        JSONObject jo = JSON.parseObject(content);
        jsonArray = jo.getJSONArray("datas");
        if (jsonArray != null) {
            // A page of n items replaces the whole grid, so the last one becomes the cursor for
            // the next request.
            if (jsonArray.size() != 0) {
                mGviewAdpter.clear();
                gvCategory.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        AliData aliData = new AliData();
                        aliData.setTitle(jsonObject.getString("name"));
                        aliData.setImageUrl(jsonObject.getString("logo"));
                        aliData.setSongUrl(jsonObject.getString("playUrl"));
                        aliData.setItemId(jsonObject.getString("id"));
                        aliData.setOutId(jsonObject.getString("outId"));
                        aliData.setCollectionId(jsonObject.getString("collectionId"));
                        mGviewAdpter.addItem(aliData);
                    }
                }
                mGviewAdpter.notifyDataSetChanged();
            } else if (!from.equals("0")) {
                // An empty page past the start wraps once; an empty first page means there are no
                // items, so nothing more is asked for.
                from = "-1";
                getMusicList();
            }

        }
    }

    /**
     * Category results are expected back through mHandler. If the call throws, the fixed slots
     * stay null and their buttons do nothing when clicked.
     */
    private void loadData() {

        try {
            Categories.getInstance(mContext, mHandler).getCategories();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Order must follow CATEGORY_AUDIOBOOK through CATEGORY_CHILDREN, because parseData stores
     * matches by array index.
     */
    private void initVariable() {
        mConTag = new String[]{ getResources().getString(R.string.cloud_category_audiobook),
                                getResources().getString(R.string.cloud_category_music),
                                getResources().getString(R.string.cloud_category_entertainment),
                                getResources().getString(R.string.cloud_category_crosstalk),
                                getResources().getString(R.string.cloud_category_children)};
    }

    private void initUI(View v) {
        tvError = (TextView) v.findViewById(R.id.tv_error);
        tvKMusic = (TextView) v.findViewById(R.id.tv_category_audiobook);
        tvMusic = (TextView) v.findViewById(R.id.tv_category_music);
        tvEntertainment = (TextView) v.findViewById(R.id.tv_category_entertainment);
        tvCrosstalk = (TextView) v.findViewById(R.id.tv_category_crosstalk);
        tvChildren = (TextView) v.findViewById(R.id.tv_category_children);
        gvCategory = (GridScrollView) v.findViewById(R.id.gview_category);
        mImg_refresh = (ImageView) v.findViewById(R.id.img_refresh);
        mImg_refresh.setOnClickListener(this);
        // Created before getMusicList runs, which reads its count and last item to set the cursor.
        mGviewAdpter = new GridViewAdapter(mContext);
        gvCategory.setAdapter(mGviewAdpter);

        // Each tap requests the page after the last shown item, so repeated taps walk through the
        // list and wrap once an empty page comes back.
        TextView tvOther = (TextView) v.findViewById(R.id.tv_other);
        tvOther.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果有设备则 去符合用户更多列表
                if (CSmartApplication.getInstance().getHasDevice()) {
                    showDialog();
                    getMusicList();
                }
            }
        });
        setClickListener();
    }

    private void setClickListener() {

        // Opens KMusicActivity with no category check, unlike the other buttons that need a filled
        // slot.
        tvKMusic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //K歌之王
                startActivity(new Intent(getActivity(), KMusicActivity.class));
            }
        });

        tvMusic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a category with the music title has been received.
                if (mConCategory[CATEGORY_MUSIC] != null) {
                    showDialog();
                    try {
                        // The id and title are stored after the request starts; the reply handling
                        // reads them only a second after its message arrives.
                        CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mConCategory[CATEGORY_MUSIC].getId());

                        //喜马拉雅列表点击到具体页面的时候 需要带上分类标题 音乐
                        mTagName = mConCategory[CATEGORY_MUSIC].getTitle();
                        mCategoryId = mConCategory[CATEGORY_MUSIC].getId();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Closes the dialog at once, because no reply message will come for a
                        // request that threw.
                        dismissDialog();
                    }
                }
            }
        });

        tvEntertainment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConCategory[CATEGORY_ENTERTAINMENT] != null) {
                    showDialog();
                    try {
                        CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mConCategory[CATEGORY_ENTERTAINMENT].getId());

                        //喜马拉雅列表点击到具体页面的时候 需要带上分类标题 娱乐
                        mTagName = mConCategory[CATEGORY_ENTERTAINMENT].getTitle();
                        mCategoryId = mConCategory[CATEGORY_ENTERTAINMENT].getId();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                }
            }
        });

        // Has no category lookup: the saved authorization flag picks which of the two activities
        // opens.
        tvCrosstalk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //授权相声-》


                if (SharePreferecnceUtils.getAuthorizationLogin()) {
                    startActivity(new Intent(getActivity(), TaobaoAuthActivity.class));
                }
                else {
                    startActivity(new Intent(getActivity(), AuthorizationLoginActivity.class));
                }
            }
        });

        tvChildren.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as music and entertainment, using the children slot.
                if (mConCategory[CATEGORY_CHILDREN] != null) {
                    showDialog();
                    try {
                        CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mConCategory[CATEGORY_CHILDREN].getId());
                        //喜马拉雅列表点击到具体页面的时候 需要带上分类标题 儿童 相声。。
                        mTagName = mConCategory[CATEGORY_CHILDREN].getTitle();
                        mCategoryId = mConCategory[CATEGORY_CHILDREN].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                }
            }
        });

        gvCategory.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Clicks are ignored while the application reports an animation running.
                if (!CSmartApplication.getInstance().isAnimation()) {
                    if (MusicUtils.getInstance().getAudioMode() == 3) {
                        ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                        Bundle args = new Bundle();
                        args.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
                        toastDialogFragment.setArguments(args);
                        toastDialogFragment.show(getActivity().getSupportFragmentManager(), "");

                    } else {
                        // The dialog opens before the item check, so a null item leaves it for the
                        // 15-second fallback to close.
                        showDialog();
                        AliData aliData = (AliData) mGviewAdpter.getItem(position);
                        if (aliData != null) {
                            TransitoryRequest request = new TransitoryRequest();
                            request.setMethod("mtop.openalink.pal.quick.play");
                            // Uses the UUID stored by the last getMusicList call.
                            request.putParam("uuid", mBluetoothUUID);
                            request.putParam("itemId", aliData.getItemId());
                            request.putParam("collectionId", aliData.getCollectionId());
                            request.putParam("auditionType", "4");

                            ALinkBusinessEx alinkBusiness = new ALinkBusinessEx();

                            alinkBusiness.request(request, new ALinkBusinessEx.IListener() {
                                @Override
                                public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                                    // After the view is gone the main screen has reset the play state.
                                    if (mContext == null) return;
                                    log("播放歌曲指令发送成功");
                                    ((MainActivity) getActivity()).setLocal(false);
                                    CSmartApplication.getInstance().setCloudMusic(true);
                                    // After half a second the dialog closes and the player-start
                                    // broadcast goes out; the failure path uses the same delay
                                    // before its toast.
                                    mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            dismissDialog();
                                            getActivity().sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
                                        }
                                    }, 500);
                                }

                                @Override
                                public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                                    if (mContext == null) return;
                                    log("播放歌曲指令发送失败" + aError.getMsg());
                                    log("播放歌曲指令发送失败" + aError.getCode());
                                    log("播放歌曲指令发送失败" + aError.getSubCode());
                                    mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            dismissDialog();
                                            Toast.makeText(getActivity(), R.string.play_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }, 500);
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    /**
     * Only the refresh image is handled: it hides the error and button, broadcasts a network
     * refresh, checks BLE status and shows the dialog, which ACTION_NETERROR_SUCCESS or the
     * fallback close later dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_refresh:
                tvError.setVisibility(View.GONE);
                mImg_refresh.setVisibility(View.GONE);
                getActivity().sendBroadcast(new Intent(Constants.ACTION_NETERROR_REFRESH));
                SpeechManager.getInstance().checkBleStatus();
                showDialog();
                break;
        }

    }

    /**
     * Keeps at most one dialog; a second call while one is showing neither opens another nor
     * queues another fallback.
     */
    private void showDialog() {
        if (mProgressDialog == null && mContext != null) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.cloud_data_loading), true);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
        }
    }

    /**
     * Skips the dismiss while the activity is finishing; setting the field to null lets showDialog
     * open a new dialog.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && !getActivity().isFinishing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        // Posted work, the fallback close among it, goes with the view, so a dialog still showing
        // is closed here.
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Cleared so the handler, the ALink replies and showDialog stop once the view is gone.
        mContext = null;
    }

    /**
     * Reacts to app-wide broadcasts, including the ones getMusicList sends, by switching between
     * the grid and the error text.
     */
    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_ALIDATA_SUC)) {
                gvCategory.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                mImg_refresh.setVisibility(View.GONE);

            } else if (action.equals(Constants.ACTION_UPDATE_DEVICE)) {
                // Reads the current device flag from the application instead of trusting the
                // earlier value.
                hasDevice = CSmartApplication.getInstance().getHasDevice();
                if (hasDevice) {
                    String msg = intent.getStringExtra(Constants.INTENT_ERROR);
                    // With a device present, only a broadcast carrying error text changes the
                    // screen; one without text leaves it as it is.
                    if (!TextUtils.isEmpty(msg)) {
                        mGviewAdpter.clear();
                        mGviewAdpter.notifyDataSetChanged();
                        gvCategory.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(msg);
                        mImg_refresh.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without a device the grid is emptied and the refresh button hidden, so only
                    // the no-device text remains.
                    mGviewAdpter.clear();
                    mGviewAdpter.notifyDataSetChanged();
                    gvCategory.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    mImg_refresh.setVisibility(View.GONE);
                    tvError.setText(R.string.toast_no_device);
                }

            } else if (action.equals(Constants.ACTION_NETERROR_SUCCESS)) {
                // Ends the dialog opened by the refresh button.
                dismissDialog();
            }
        }

    }
}
