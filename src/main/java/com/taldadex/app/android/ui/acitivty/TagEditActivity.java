/*
 * Screen for managing the user's collection tags. It loads them through ApiManager.queryAll into a
 * MultiStateView, lets the user reorder them by long-press drag and sends the new order to the
 * server, and opens per-tag actions for delete, batch cancel and rename. The adapter, the drag
 * callback and sort all share the list in responce.data, so a swap there is both what is shown and
 * what is uploaded. Successful deletes and renames call getData again, which replaces responce and
 * rebuilds the adapter. A one-time guide overlay is controlled by a shared preference flag.
 */
package com.taldadex.app.android.ui.acitivty;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.TagEdit_TagListAdapter;
import com.taldadex.app.android.bean.TagInfo;
import com.taldadex.app.android.dialog.AddCollectInput_Dialog;
import com.taldadex.app.android.dialog.CollectEditDialog;
import com.taldadex.app.android.dialog.CommDialog;
import com.taldadex.app.android.dialog.CommInput_Dialog;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.request.SortRequestInfo;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CommResponce;
import com.taldadex.app.android.responce.FindUserlabelVoicesResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.Log;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.ui.view.MultiStateView;
import com.taldadex.app.android.util.AnimUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagEditActivity extends BaseActivity
{
    RecyclerView recyclerview;
    FindUserlabelVoicesResponce responce;
    TagEdit_TagListAdapter adapter;
    RelativeLayout rl_guid;
    /**
     * Set by onMove during a drag and cleared once the new order has been sent, so one gesture
     * produces a single sort request.
     */
    boolean hasMoved = false;
    MultiStateView multiplestatusView;
    ItemTouchHelper helper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagedit);
        setStatusColor();
        initView();
        getData();
    }

    private void initView()
    {
        setTitle("编辑收藏");
        setLeftImgClickListener();
        multiplestatusView = findViewById(R.id.multiplestatusView);
        // Starts in LOADING. getData switches the view to EMPTY, CONTENT or ERROR, and the retry
        // listener reloads from the error state.
        multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        mAdd = findViewById(R.id.activity_tag_edit_add);
        mAdd.setOnClickListener(this);
        rl_guid = findViewById(R.id.rl_guid);
        rl_guid.setOnClickListener(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        // The flag is written as soon as the overlay is shown, so the overlay appears on the first
        // opening only, even if it is never tapped away.
        if (!SharePreference.getBoolValue(mContext, "IS_HAS_OPEN_TAGEDIT", false))
        {
            //显示引导蒙层
            AnimUtil.fadeIn(rl_guid);
            SharePreference.putValue(mContext, "IS_HAS_OPEN_TAGEDIT", true);
        } else
        {
            rl_guid.setVisibility(View.GONE);
        }
    }

    private void getData()
    {
        ApiManager.queryAll(mContext, new OkHttpCallBack()
        {
            @Override
            public void onSuccess(BaseResponce responce)
            {
                // The response is kept in a field because bindUI, sort and the dialogs all read
                // responce.data later. A null or empty list switches the view to EMPTY without
                // calling bindUI.
                TagEditActivity.this.responce = (FindUserlabelVoicesResponce) responce;
                if (TagEditActivity.this.responce.data == null || TagEditActivity.this.responce.data.size() == 0) {
                    multiplestatusView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    multiplestatusView.setViewState(MultiStateView.ViewState.CONTENT);
                    bindUI();
                }
            }

            @Override
            public void onFailure(BaseResponce baseResponce)
            {
                multiplestatusView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    /**
     * Runs on every successful non-empty load, so each reload creates a new adapter over the new
     * list. The ItemTouchHelper is attached once; its callback reads adapter and responce.
     */
    private void bindUI()
    {
        adapter = new TagEdit_TagListAdapter(mContext, responce.data,callBack);
        recyclerview.setAdapter(adapter);
        if (helper != null)
        {
            return;
        }
        helper = new ItemTouchHelper(new ItemTouchHelper.Callback()
        {
            // Up and down are the drag directions, and LEFT is the swipe direction, which asks to
            // delete the tag.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                //拖拽
                return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, ItemTouchHelper.LEFT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                // Each call swaps the two entries in the shared list and then tells the adapter
                // about the move. Example: for [A, B, C] with A dragged down two rows, swap(0,1)
                // gives [B, A, C], then swap(1,2) gives [B, C, A].
                Collections.swap(responce.data, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                hasMoved = true;
                Log.i("hasMoved:" + hasMoved);
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                deleteTag(responce.data.get(viewHolder.getAdapterPosition()));
            }

            @Override
            public boolean isLongPressDragEnabled()
            {
                //是否可拖拽
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
            {
                super.onSelectedChanged(viewHolder, actionState);
                // This is called when a drag starts and when it ends. The flag is still false at
                // the start, so sort runs only after a gesture that actually moved items, and only
                // once per gesture.
                if (hasMoved)
                {
                    sort();
                    hasMoved = false;
                }
            }
        });
        helper.attachToRecyclerView(recyclerview);
    }

    private void sort()
    {
        List<SortRequestInfo> infos = new ArrayList<>();
        // Each entry's seq is its list index as a string. For [B, C, A] from the drag example, the
        // request holds B with "0", C with "1" and A with "2".
        for (int i = 0; i < responce.data.size(); i++)
        {
            SortRequestInfo info = new SortRequestInfo();
            info.seq = i + "";
            info.id = responce.data.get(i).id;
            infos.add(info);
        }
        ApiManager.sort(mContext, infos, new OkHttpCallBack()
        {
            @Override
            public void onSuccess(BaseResponce responce)
            {
                // Only a true result posts EventBus_ChangeCollect, so other subscribers reload
                // their collections. A failed request shows a toast and reloads the server's order.
                if(((CommResponce) responce).result)
                {
                    EventBus.getDefault().post(new EventBus_ChangeCollect());
                }
            }

            @Override
            public void onFailure(BaseResponce baseResponce)
            {
                CommToast.showToast(mContext, "请求失败，请重试");
                getData();
            }
        });
    }

    private ImageView mAdd;
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.activity_tag_edit_add:
                // The dialog reports a new tag through inputCallBack.
                AddCollectInput_Dialog inputDialog = new AddCollectInput_Dialog(this, R.style.myDialog);
                inputDialog.setIntputCallBack(inputCallBack);
                inputDialog.show();
                break;
            case R.id.rl_guid:
                //隐藏引导蒙层
                AnimUtil.fadeOut(rl_guid, new CommCallBack() {
                    @Override
                    public void onResult(Object obj) {
                        rl_guid.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    /**
     * Receives the TagInfo produced by AddCollectInput_Dialog, tells other screens as delete does
     * and reloads the tags through getData, so the new tag shows, also when the list was empty.
     */
    CommCallBack inputCallBack = new CommCallBack() {
        @Override
        public void onResult(Object obj) {
            EventBus.getDefault().post(new EventBus_ChangeCollect());
            getData();
        }
    };

    /**
     * Handed to the adapter. It receives the tapped TagInfo and opens CollectEditDialog, whose
     * Integer code picks the action: 0 deletes, 1 opens BatchCancelCollectActivity with the tag
     * id, and 2 renames. Any other code does nothing.
     */
    CommCallBack callBack = new CommCallBack() {
        @Override
        public void onResult(Object obj) {
            final TagInfo tagInfo = (TagInfo) obj;
            CollectEditDialog editDialog = new CollectEditDialog(mContext, new CommCallBack() {
                @Override
                public void onResult(Object obj) {
                    int code = (Integer) obj;
                    if (code == 0) {
                        deleteTag(tagInfo);
                    } else if (code == 1) {
                        Intent intent = new Intent(mContext, BatchCancelCollectActivity.class);
                        intent.putExtra("tagId", tagInfo.id);
                        startActivity(intent);
                    } else if (code == 2) {
                        editTagName(tagInfo);
                    }
                }
            }, R.style.myDialog);
            editDialog.show();
        }
    };

    /*删除此收藏*/
    private void deleteTag(final TagInfo tagInfo) {
        // The listener passed before the deleting one only redraws the list unchanged. The
        // deleting one calls the API. On a true result it posts EventBus_ChangeCollect and reloads
        // through getData; on a false result it shows the server's error message; on a failed
        // request it shows a retry toast and redraws.
        CommDialog.showCommDialog(mContext, "", "确定删除", "取消", "确定删除吗?\n删除后此标签下的内容将取消收藏", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.notifyDataSetChanged();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiManager.deleteUserfollowLabel(mContext, tagInfo.id, new OkHttpCallBack() {
                    @Override
                    public void onSuccess(BaseResponce responce) {
                        if (responce.result) {
                            CommToast.showToast(mContext,"已删除");
                            EventBus.getDefault().post(new EventBus_ChangeCollect());
                            getData();
                        } else {
                            CommToast.showToast(mContext, responce.error.message);
                        }
                    }

                    @Override
                    public void onFailure(BaseResponce baseResponce) {
                        CommToast.showToast(mContext, "请求失败，请重试");
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /*编辑收藏夹名称*/
    private void editTagName(final TagInfo tagInfo) {
        // The entered text is sent unchanged. The dialog is dismissed only after a true result,
        // once other screens are told and getData has been started; a false result or a failed
        // request leaves it open for another try.
        final CommInput_Dialog inputDialog = new CommInput_Dialog(mContext, "编辑收藏夹名称", "请输入新的收藏夹名称", R.style.myDialog);
        inputDialog.show();
        inputDialog.setIntputCallBack(new CommCallBack() {
            @Override
            public void onResult(Object obj) {
                String text = (String) obj;
                ApiManager.edit(mContext, tagInfo.id, text,new OkHttpCallBack() {
                    @Override
                    public void onSuccess(BaseResponce responce) {
                        if (responce.result) {
                            EventBus.getDefault().post(new EventBus_ChangeCollect());
                            getData();
                            inputDialog.dismissWithAnim();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponce baseResponce) {

                    }
                });
            }
        });
    }
}
