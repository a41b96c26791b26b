/*
 * Sends praise requests one at a time and keeps local praise counts in step with the server.
 * updatePraise queues each request, and startNextPraise sends the head of the queue only while no
 * other praise is in flight. onResponse then saves the result, tells the delegate, sends a praise
 * message to the image owner and starts the next queued item. The shared RequestManager is given a
 * type code before each request, and onResponse/onFailure use that code to tell replies apart.
 * getCircleMessageList loads circle messages and asks for their praise list; the reply is written
 * to the database in a batch on a background thread.
 */
package com.pribelor.magics.common;

import android.content.Context;

import com.pribelor.magics.share.PraiseInfo;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.db.DbCommon;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.PraiseListBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.api.CircleApi;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.model.ChatModel;
import com.pribelor.magics.utils.ListUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PraiseCommon implements ResponseListener {
    
    /**
     * Type codes are set on the request manager before each call and returned with the callback.
     */
    private static final int HTTP_CODE_PRAISE = 2;  // 底图点赞
    private static final int HTTP_CODE_PRAISE_LIST = 3;  // 点赞列表
    
    
    private ChatModel mChatModel;
    private Context act;
    private RequestManager mHttpBiz;
    /**
     * The head of the queue is the praise being sent or about to be sent. It is removed only on a
     * successful response.
     */
    private LinkedList<PraiseInfo> mQueue = new LinkedList<>();
    
    /**
     * True while a praise request is outstanding. It blocks further sends until a response or
     * failure clears it.
     */
    private boolean isBuy = false;

    public PraiseCommon(Context act) {
        this.act = act;
        mQueue.clear();
        mChatModel = new ChatModel(this.act);
        mHttpBiz = RequestManager.getInstance(this.act);
        // Registering here is what routes the replies for both type codes to onResponse and
        // onFailure.
        mHttpBiz.addResponseListener(this);
    }

    /**
     * 获取朋友圈list
     */
    public ArrayList<CircleMessageBean> getCircleMessageList(String sinceLocalMsg){
        // The cast requires loadCircleMessages to return an ArrayList.
        ArrayList<CircleMessageBean> circleMessageBeans = (ArrayList<CircleMessageBean>) mChatModel.loadCircleMessages(sinceLocalMsg);
        refreshPraise(circleMessageBeans);
        return circleMessageBeans;
    }
    
    // 刷新点赞
    public void refreshPraise(List<CircleMessageBean> circleMessages) {
        if (!ListUtils.isEmpty(circleMessages)) {
            // Ids 7 and 9 become "7,9,", with a trailing comma.
            StringBuffer imageids = new StringBuffer();
            for (CircleMessageBean circle : circleMessages) {
                imageids.append(circle.getId()).append(",");
            }
            mHttpBiz.setType(HTTP_CODE_PRAISE_LIST);
            mHttpBiz.getPraiseList(PribeLorApplication.getCurrentUser().getAccessToken(), imageids.toString());
        }
    }

    @Override
    public void onResponse(Object result, int type) {
        // A praise-list reply is handled only when it is a PraiseListBean array.
        if (type == HTTP_CODE_PRAISE_LIST && result instanceof PraiseListBean[]) {  // 点赞列表, 更新本地点赞值
            final PraiseListBean[] beans = PraiseListBean[].class.cast(result);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (beans.length > 0) {
                        List<String> sqls = new ArrayList<String>();
                        List<String[]> arrayses = new ArrayList<String[]>();

                        for (PraiseListBean bean : beans) {
                            // Entries where both praised and the count are 0 are skipped entirely.
                            if (bean.getPraised() != 0 || bean.getPraise_num() != 0) {
                                // When the server says not praised, the count is overwritten. The
                                // praised update only matches rows that are already 0, so a row
                                // marked praised locally keeps its flag.
                                if (bean.getPraised() == 0) {
                                    String name = CircleMessageBean.getTableNameToUser();
                                    sqls.add("update " + name + " set praise_num = ? where id = ?");
                                    arrayses.add(new String[]{"" + bean.getPraise_num(), "" + bean.getId()});

                                    sqls.add("update " + name + " set praised = ? where id = ? and praised = ?");
                                    arrayses.add(new String[]{"" + bean.getPraised(), "" + bean.getId(), "0"});
                                } else {
                                    String name = CircleMessageBean.getTableNameToUser();
                                    // When the server says praised, both columns are written in
                                    // one statement.
                                    sqls.add("update " + name + " set praise_num = ?, praised = ? where id = ?");
                                    arrayses.add(new String[]{"" + bean.getPraise_num(), "" + bean.getPraised(), "" + bean.getId()});
                                }
                            }

                        }

                        // The two lists are parallel: the arguments at index i belong to statement
                        // i.
                        DbHelper.execBatch(SessionManager.getInstance(PribeLorApplication.getInstance()).getWritableDatabase(), sqls.toArray(new String[sqls.size()])
                                , arrayses.toArray(new String[arrayses.size()][]));

                    }
                }
            }).start();
        } else if (type == HTTP_CODE_PRAISE) {
            // This is the request that just completed. Its values were already raised locally in
            // startNextPraise.
            PraiseInfo praise = mQueue.remove();
            if (praise != null) {
                DbCommon.getInstance().updatePraisedNum(String.valueOf(praise.getAblePraised()), praise.getAblePraiseNum(), praise.getAbleFromUserId());
                // Busy is cleared before the next queued item is started below, otherwise
                // startNextPraise would do nothing.
                isBuy = false;
                if (mDelegate != null) {
                    mDelegate.onSuccess(praise);
                }

                // When users praise their own image, no message is sent. Both branches then move
                // on to the new head of the queue.
                if (PribeLorApplication.getCurrentUser().getId().equals(praise.getAbleFromUserId())) {
                    // 自己点赞自己....不发消息
                    if (!ListUtils.isEmpty(mQueue)) startNextPraise(mQueue.get(0));
                } else {
                    CircleApi.sendPraiseMessage(PribeLorApplication.getInstance(), getPraiseMessage(praise));
                    if (!ListUtils.isEmpty(mQueue)) startNextPraise(mQueue.get(0));
                }
            }
        }
    }

    @Override
    public void onFailure(String msg, int type, int code) {
        // After a failure the info stays at the head of the queue. The next updatePraise call
        // therefore sends it again before the newly added one.
        if (type == HTTP_CODE_PRAISE) {
            isBuy = false;
        }
    }
    
    private void startNextPraise(PraiseInfo info) {
        // Does nothing while busy. Otherwise it marks the item praised and raises its count
        // locally (4 becomes 5) before sending.
        if (!isBuy && info != null) {
            isBuy = true;
            Common.changeDeploy(info);
            mHttpBiz.setType(HTTP_CODE_PRAISE);
            mHttpBiz.praise(PribeLorApplication.getCurrentUser().getAccessToken(),
                    info.getAbleImageId());
        }
    }

    /**
     * 点赞,默认为添加,保证同一时间只有一者在执行
     */
    public synchronized void updatePraise(PraiseInfo info) {
        if (info != null) {
            try {
                mQueue.add(info);
                startNextPraise(mQueue.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private PraiseMessageBean getPraiseMessage(PraiseInfo info){
        PraiseMessageBean msg = new PraiseMessageBean();
        UserInfoBean user = PribeLorApplication.getCurrentUser();

        msg.setFromId(user.getId());
        msg.setFromName(user.getUserName());
        msg.setFromAvatar(user.getUserIcon());
        msg.setGender(user.getGender());
        msg.setHuid(user.getHuId());


        // Reads the image's cached file from the image loader's disk cache. Width and height are
        // filled only when that file exists.
        String path = ImageLoader.getInstance().getDiskCache().get(info.getAbleImageUrl()).getPath();

        File picFile = new File(path);
        if (picFile.exists()) {
            int[] wh = BitmapUtils.getImageSize(path);
            msg.setWidth(wh[0]);
            msg.setHeight(wh[1]);
        }

        msg.setToId(info.getAbleFromUserId());
        msg.setText(info.getAbleText());
        msg.setTextTop(info.getAbleTextTop());
        msg.setUrl(info.getAbleImageUrl());
        msg.setId(info.getAbleImageId());
        msg.setPraised(info.getAblePraised());
        msg.setPraise_num(info.getAblePraiseNum());
        // The creation time is the current time in milliseconds, as a string.
        msg.setCreateTime(String.valueOf(System.currentTimeMillis()));

        return msg;
    }

    /**
     * Called once for each praise the server confirms, with the locally updated info.
     */
    public interface OnPraiseUpdateDelegate {
        void onSuccess(PraiseInfo info);
    }

    private OnPraiseUpdateDelegate mDelegate;

    /**
     * With no delegate set, successes are saved but not reported.
     */
    public void setDelegate(OnPraiseUpdateDelegate delegate) {
        this.mDelegate = delegate;
    }

}
