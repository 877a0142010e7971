/*
 * Runs the screen where a user writes a message and records a voice note for a postcard, then
 * passes both on to the share screen. A rotate animation flips one card area between the picture
 * side (record button and playback) and the text side (message box and keyboard); the half-way
 * callback of that animation swaps which side is visible. A Timer thread counts recording time
 * every 50 ms and posts progress, amplitude and stop messages to a main-looper Handler, which
 * drives the record button. Card details (author, category, favourite count) arrive through a
 * Handler from SendPostCardController, and the favourite toggle goes through the same controller.
 * The back key first closes overlays, then flips back to the picture side, and only then leaves,
 * asking for confirmation if there is a recording or edited text.
 */
package com.cydanix.postcard.activity_card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.activity.SubCatelogActivity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.IBaseActivity;
import com.cydanix.postcard.controller.IonKeyDown;
import com.cydanix.postcard.controller.SendPostCardController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.func.KeyBoard;
import com.cydanix.postcard.model.CardInfoModel;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.storage.DataStorage;
import com.cydanix.postcard.widget.ExpandedImageView;
import com.cydanix.postcard.widget.SendPostCard_PicViewScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The fragment is its own click, touch and back-key handler, and its own rotate-animation
 * listener. Most click paths start with the same recording guard, so no view can change while
 * audio is being captured.
 */
public class Fragment_SendPostCard extends BaseFragment implements RotateAnimation.InterpolatedTimeListener, View.OnClickListener, IonKeyDown, IBaseActivity, View.OnTouchListener {

    /**
     * Weight of the newest amplitude sample. Because getAmplitudeEMA starts ema at 0.0 on every
     * call, the value it returns is always 0.6 times the current amplitude.
     */
    private static final double EMA_FILTER = 0.6;

    /**
     * Static, together with isRecorded, so that the static ClearIsRecorded can hide the play
     * button without an instance; it holds whichever play-button view initview set most recently.
     */
    private static RelativeLayout rel_sendpostcard_play_button;


    /**
     * The card container that RotateAnimation spins; its width and height give the pivot point.
     */
    private RelativeLayout rel_sendpostcard_animate;
    private ImageView iv_sendpostcard_switchview;
    private LinearLayout lay_sendpostcard_record;
    private ImageView iv_sendpostcard_play;
    private TextView tv_sendpostcard_timetext;
    private ImageView iv_sendpostcard_hidekeyboard;
    private EditText et_sendpostcard_inputtext;
    private TextView tv_fragment_sendpostcard_send;
    private ImageView iv_pictureview;
    private LinearLayout lay_sendpostcard_inputview;
    /**
     * The picture-side content; setHint swaps it with lay_sendpostcard_inputview.
     */
    private RelativeLayout Rel_sendpostcard_picview;

    //图片+语音
    private CardRecordButton card_recordbutton;
    private ExpandedImageView eiv_sendpostcard_expandedimageview;
    private LinearLayout lay_sendpostcard_info;
    private TextView tv_sendpostcard_category;
    private TextView tv_sendpostcard_author;
    private TextView tv_sendpostcard_collect;
    private TextView tv_sendpostcard_collectimg;
    private ImageView iv_sendpostcard_avatar;
    private View view_shade_view;
    /**
     * Scroll view showing the fitted thumbnail; a tap on it opens the zoomable HD view unless
     * recording is in progress.
     */
    private SendPostCard_PicViewScrollView esv_sendpostcard_picturecontent;
    private View v_sendpostcard_pictureview_top;
    private LinearLayout lay_sendpostcard_collect;

    /**
     * Adds pinch zoom to the full-screen HD image; update() must be called after a new drawable is
     * set.
     */
    private PhotoViewAttacher photoViewAttacher;

    /**
     * True while the picture side (record button) is facing the user and false on the text side;
     * switchView flips it before the animation starts.
     */
    private boolean isCurrPicView = true;
    /**
     * Set by startRecord and cleared by stopRecord; while true, clicks, the back key and picture
     * taps only show a toast asking to stop recording first.
     */
    private boolean isRecording = false;
    /**
     * True once a recording has finished; it drives play-button visibility, the hasAudio flag sent
     * to the share screen and the back-key confirmation. onActivityCreated resets it because the
     * field is static.
     */
    private static boolean isRecorded = false;

    /**
     * Stays null until the detail request answers; the favourite and category paths check for null
     * before use.
     */
    CardInfoModel cardInfoModel = null;

    /**
     * Created in onActivityCreated, after initview, so view callbacks that call it depend on that
     * order.
     */
    private Recorder recorder = null;
    /**
     * The postcard built from the fragment arguments; its otherText is the default message used to
     * detect an unchanged text box.
     */
    PostCardModel model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sendpostcard, container,
                false);
        return rootView;
    }

    public Fragment_SendPostCard() {
    }

    /**
     * Returns true and hides the play button if a recording existed, otherwise false; it uses the
     * application context because no activity is at hand in a static method.
     */
    public static boolean ClearIsRecorded() {

        if (isRecorded == true) {
            PlayButtonAnimate.playButtonGoneAniamte(rel_sendpostcard_play_button,
                    Base.context);
            isRecorded = false;
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears a flag that may still be set by an earlier instance of this fragment, as it is
        // static.
        isRecorded = false;
        // initview reads model (otherText, thumbUrl, thumbUrlHD), so the model must be read first.
        model = Base.getPostCardModelWithBundle(getArguments());
        initview();


        // Created on the main thread in onActivityCreated, so replies run on the main thread and
        // can touch views; arg1 == 1 marks a successful detail reply, and any other value is
        // ignored.
        Handler detailHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    case 1:
                        cardInfoModel = (CardInfoModel) msg.obj;
                        tv_sendpostcard_author.setText(cardInfoModel.author.nickname);
                        // The favourite count is stored as plain digits here; both favourite
                        // handlers later parse this text and add or subtract one.
                        tv_sendpostcard_collect.setText(cardInfoModel.favor_count + "");
                        tv_sendpostcard_category.setText(cardInfoModel.parent_category.name + " - " + cardInfoModel.category.name);
                        if (cardInfoModel.favored) {
                            // getResources needs the fragment to be attached, and this reply comes
                            // back asynchronously.
                            if (isAdded()) {
                                Drawable drawable = getResources().getDrawable(R.drawable.info_icon_stared);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tv_sendpostcard_collectimg.setCompoundDrawables(drawable, null, null, null);
                            }
                        }
                        if (cardInfoModel.author.avatar_url != null) {
                            // The avatar stays hidden until its bitmap loads; it is then drawn
                            // round and shown, and a failed load leaves it hidden.
                            ImageLoader.getInstance().loadImage(cardInfoModel.author.avatar_url, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    iv_sendpostcard_avatar.setImageBitmap(Base.setRoundBitmap(bitmap));
                                    iv_sendpostcard_avatar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }

                        break;
                    default:
                        break;
                }
            }
        };
        SendPostCardController controller = new SendPostCardController();
        // Asynchronous; until the reply arrives the info panel shows no author, count or category.
        controller.getPostCardDetialInfo(getActivity(), model.id, detailHandler);

            // The recorder gets the time label and play icon so it can update them during
            // playback.
            recorder = new Recorder(tv_sendpostcard_timetext, iv_sendpostcard_play);
            // Bound to the main looper because the TimerTask posts from the Timer's own thread; it
            // must exist before startCounting runs, which holds because recording starts only from
            // a later button tap.
            handler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.arg1) {
                        case MESSAGE_TYPE_UPDATE_PROGRESS:
                            // arg2 runs from 0 to 1000 as time goes from 0 to 300 seconds.
                            card_recordbutton.setProgress(msg.arg2);
                            break;
                        case MESSAGE_TYPE_UPDATE_AMPLITUDE:
                            // arg2 is already a pixel radius worked out by the timer task.
                            card_recordbutton.setTargetRadius(msg.arg2);
                            break;
                        case MESSAGE_TYPE_STOP_RECORDING:
                            // At the 300-second limit the recording still runs: it is stopped as a
                            // tap on the button stops it.
                            if (isRecording) card_recordbutton.onClick(null);
                            // The cast drops fractions: 12.35 seconds shows as 12.
                            tv_sendpostcard_timetext.setText((int) timeRecorded + "");
                            // Every stop, manual or at the limit, ends with this disable; nothing
                            // in this class enables the button again, so one recording can be made
                            // per visit to the screen.
                            card_recordbutton.setEnable(false);
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }

            };

    }


    void showData() {

    }

    void initview() {
        // Binds every view and listener, sets up the title bar and zoom, fills the text box and
        // starts the thumbnail and HD loads; it runs from onActivityCreated, when getView is no
        // longer null.
        card_recordbutton = (CardRecordButton) getView().findViewById(R.id.card_recordbutton);
        // The record button reports start and finish; they map to startRecord and stopRecord,
        // which keep isRecording, the timer and the play button in step.
        card_recordbutton.setOnRecordListener(new CardRecordButton.OnRecordListener() {
            @Override
            public void onStart() {
                startRecord();
            }

            @Override
            public void onFinish() {
                stopRecord();
            }
        });
        v_sendpostcard_pictureview_top = getView().findViewById(R.id.v_sendpostcard_pictureview_top);
        esv_sendpostcard_picturecontent = (SendPostCard_PicViewScrollView) getView().findViewById(R.id.esv_sendpostcard_picturecontent);
        tv_sendpostcard_category = (TextView) getView().findViewById(R.id.tv_sendpostcard_category);
        tv_sendpostcard_category.setOnClickListener(this);
        tv_sendpostcard_author = (TextView) getView().findViewById(R.id.tv_sendpostcard_author);
        tv_sendpostcard_collect = (TextView) getView().findViewById(R.id.tv_sendpostcard_collect);
        iv_sendpostcard_avatar = (ImageView) getView().findViewById(R.id.iv_sendpostcard_avatar);
        lay_sendpostcard_collect = (LinearLayout) getView().findViewById(R.id.lay_sendpostcard_collect);
        lay_sendpostcard_collect.setOnClickListener(this);
        // The touch listener only changes the text colour while pressed; the click listener does
        // the favourite work.
        lay_sendpostcard_collect.setOnTouchListener(this);
        tv_sendpostcard_collectimg = (TextView) getView().findViewById(R.id.tv_sendpostcard_collectimg);
        view_shade_view = getView().findViewById(R.id.view_shade_view);
        // The shade covers the screen below the info panel, so a tap anywhere on it closes the
        // panel.
        view_shade_view.setOnClickListener(this);
        esv_sendpostcard_picturecontent.setmPicclickListener(new SendPostCard_PicViewScrollView.onPicClickListener() {
            @Override
            public void Click() {
                if (isRecording) {
                    Func.toast(getActivity(), "请先停止录音");
                } else
                    setPictureViewVisiable(true);
            }
        });

        iv_sendpostcard_play = (ImageView) getView()
                .findViewById(R.id.iv_sendpostcard_play);
        tv_sendpostcard_timetext = (TextView) getView().findViewById(
                R.id.tv_sendpostcard_timetext);
        lay_sendpostcard_record = (LinearLayout) getView().findViewById(R.id.lay_sendpostcard_record);
        eiv_sendpostcard_expandedimageview = (ExpandedImageView) getView().findViewById(R.id.eiv_sendpostcard_expandedimageview);
        iv_pictureview = (ImageView) getView().findViewById(R.id.iv_pictureview);
        iv_pictureview.setOnClickListener(this);

        et_sendpostcard_inputtext = (EditText) getView().findViewById(R.id.et_sendpostcard_inputtext);
        iv_sendpostcard_hidekeyboard = (ImageView) getView().findViewById(R.id.iv_sendpostcard_hidekeyboard);
        iv_sendpostcard_hidekeyboard.setOnClickListener(this);
        tv_fragment_sendpostcard_send = (TextView) getView().findViewById(R.id.tv_fragment_sendpostcard_send);
        tv_fragment_sendpostcard_send.setOnClickListener(this);
        rel_sendpostcard_play_button = (RelativeLayout) getView().findViewById(R.id.rel_sendpostcard_play_button);
        rel_sendpostcard_play_button.setOnClickListener(this);

        lay_sendpostcard_inputview = (LinearLayout) getView().findViewById(R.id.lay_sendpostcard_inputview);
        Rel_sendpostcard_picview = (RelativeLayout) getView().findViewById(R.id.Rel_sendpostcard_picview);
        lay_sendpostcard_info = (LinearLayout) getView().findViewById(R.id.lay_sendpostcard_info);
        iv_sendpostcard_switchview = (ImageView) getView()
                .findViewById(R.id.iv_sendpostcard_switchview);

        rel_sendpostcard_animate = (RelativeLayout) getView()
                .findViewById(R.id.rel_sendpostcard_animate);
        iv_sendpostcard_switchview.setOnClickListener(this);

        // Tapping the text box brings up the keyboard, so the arrow is set to point down at once.
        et_sendpostcard_inputtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_sendpostcard_hidekeyboard.setImageResource(R.drawable.btn_sendpostcard_keyboarddirection_down);
            }
        });

        //titlebar
        View.OnClickListener rightButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    Func.toast(getActivity(), "请先停止录音");
                } else {
                    //点击右上角显示详情
                    KeyBoard.hide(getActivity());
                    if (lay_sendpostcard_info.getVisibility() == View.GONE) {
                        setInfoVisiable(true);
                    } else {
                        setInfoVisiable(false);
                    }
                }
            }
        };

        setTitleRightButton(R.drawable.btn_sendpostcard_info, "", rightButtonClick);

        titlebar.tv_main_title_txt.setText("发送明信片");

        //for imageview zoom
        photoViewAttacher = new PhotoViewAttacher(eiv_sendpostcard_expandedimageview);
        eiv_sendpostcard_expandedimageview.setPhotoViewAttacher(photoViewAttacher);
        // With false, drags that reach the image edge stay with the zoom view instead of passing
        // to the parent.
        photoViewAttacher.setAllowParentInterceptOnEdge(false);
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                setPictureViewVisiable(false);
            }
        });

        //文字处理
        et_sendpostcard_inputtext.setText(model.otherText);

        //图片处理
        dialog = Func.showWaitDialog("", "", getActivity(), null);
        // Loads the thumbnail as a bitmap rather than straight into a view so it can be scaled to
        // the screen width before being shown.
        ImageLoader.getInstance().loadImage(model.thumbUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (dialog != null)
                    dialog.cancel();
                dialog = null;
                Func.showDialogComm("图片加载失败", getActivity(), null);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Func.DebugShowInToast(getActivity(), "图片加载成功！");
                if (dialog != null)
                    dialog.cancel();
                dialog = null;

                //设置图片显示大小
                Bitmap bitmapTemp;

                int bitmapHeight;
                // Scales to full screen width and keeps the aspect ratio: with a 1080 screen
                // width, a 540x720 bitmap becomes 1080x1440, as 1080 / 540 * 720 = 1440.
                if (bitmap.getWidth() == FuncInt.screenWidth) {
                    bitmapTemp = bitmap;
                } else {
                    bitmapHeight = (int) (((float) FuncInt.screenWidth / bitmap.getWidth()) * bitmap.getHeight());
                    bitmapTemp = Bitmap.createScaledBitmap(bitmap, FuncInt.screenWidth, bitmapHeight, true);
                }

                iv_pictureview.setImageBitmap(bitmapTemp);

                // Measured again because bitmapHeight is left unset when no scaling happened.
                bitmapHeight = bitmapTemp.getHeight();

                // Picks a layout by the fitted height: with windowHeight 1800, dp(100) = 300 and
                // dp(50) = 150, a 1200-pixel image gets 50 dp of bottom padding, a 1600-pixel
                // image hides the top spacer and a 1700-pixel image shows it.
                if (bitmapHeight < FuncInt.windowHeight - FuncInt.dp(100)) {
                    esv_sendpostcard_picturecontent.setPadding(0, 0, 0, FuncInt.dp(50));
                } else if (bitmapHeight < FuncInt.windowHeight - FuncInt.dp(50)) {
                    v_sendpostcard_pictureview_top.setVisibility(View.GONE);
                } else {
                    v_sendpostcard_pictureview_top.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


        // Starts the HD image loading into the zoom view at once; setPictureViewVisiable loads the
        // same URL again before fading it in.
        ImageLoader.getInstance().displayImage(model.thumbUrlHD, eiv_sendpostcard_expandedimageview);


    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.lay_sendpostcard_collect) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tv_sendpostcard_collectimg.setTextColor(Color.BLACK);
                    break;
                case MotionEvent.ACTION_UP:
                    tv_sendpostcard_collectimg.setTextColor(Color.parseColor("#bfbfbf"));
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the click listener on the same layout
        // still fires.
        return false;
    }

    @Override
    public void onClick(View v) {
        // One guard for every view routed here: during recording nothing switches, sends, plays or
        // toggles the favourite.
        if (isRecording) {
            Func.toast(getActivity(), "请先停止录音");
            return;
        }

        switch (v.getId()) {
            case R.id.iv_sendpostcard_switchview:
                switchView();
                break;
            case R.id.iv_sendpostcard_hidekeyboard:
                // The icon shows the state after the toggle below: if the keyboard is up now, the
                // arrow points up because the toggle will hide it.
                if (KeyBoard.isKeyboardShow(getActivity(), AppController.fragment_main)) {
                    iv_sendpostcard_hidekeyboard.setImageResource(R.drawable.btn_sendpostcard_keyboarddirection_up);
                } else {
                    iv_sendpostcard_hidekeyboard.setImageResource(R.drawable.btn_sendpostcard_keyboarddirection_down);
                }
                KeyBoard.toggle(getActivity());
                break;
            case R.id.tv_fragment_sendpostcard_send:
                MobclickAgent.onEvent(getActivity(), "ShareEvent");
                KeyBoard.hide(getActivity());
                Bundle bundle = new Bundle();
                // The bundle is filled before the empty-text check; an empty message simply
                // discards it.
                bundle = Base.setBundleWithPostCardModel(bundle, model);
                // Whole seconds only: 12.9 seconds is passed as 12.
                bundle.putInt("timeRecorded", (int) timeRecorded);
                bundle.putBoolean("hasAudio", isRecorded);
                // The temp.aac path is added even when hasAudio is false, so the share screen must
                // check hasAudio before using the file.
                bundle.putString("path", FuncFile.getFile1("temp.aac").getAbsolutePath());
                String message = et_sendpostcard_inputtext.getText().toString();
                if (message.length() == 0) {
                    Func.toast(getActivity(), "请输入文字!");
                    return;
                }
                // Unchanged default text is swapped for a fixed share sentence; edited text is
                // sent as typed.
                if (message.equals(model.otherText)) {
                    message = "我在@贴贴明信片 里挑了张明信片送给你，希望你会喜欢！";
                }
                bundle.putString("message", message);

                Fragment_Share f_share = new Fragment_Share();
                f_share.setArguments(bundle);

                TitleEvent titlevent = new TitleEvent(-2, -2, "", "", "", null, null);

                AppController.startFragment(f_share, titlevent, R.anim.alpha_in, R.anim.alpha_out);

                break;

            case R.id.rel_sendpostcard_play_button:
                // The icon is set from the state before playMusic toggles playback: if it is
                // playing now, it shows play, because the call will pause it.
                if (recorder.isPlaying()) {
                    iv_sendpostcard_play.setImageResource(R.drawable.record_icon_play);
                } else {
                    iv_sendpostcard_play.setImageResource(R.drawable.record_icon_pause);
                }
                recorder.playMusic(getActivity());
                break;
            case R.id.view_shade_view:
                setInfoVisiable(false);
                break;
            case R.id.lay_sendpostcard_collect:
                // With no logged-in user the tap goes to login instead; with a user but no details
                // yet it only shows a failure toast.
                if (DataStorage.userModel != null) {
                        if (cardInfoModel == null){
                            Func.toast(getActivity(),"收藏失败，请稍后重试");
                            return;
                        }
                    // The favored flag decides the direction; it and the count change only when
                    // the controller reports arg1 == 1, so a failed request leaves both unchanged.
                    if (cardInfoModel.favored) {//取消收藏
                        Handler han = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.arg1 == 1) {
                                    cardInfoModel.favored = false;
                                    // The reply can arrive after the fragment has been detached.
                                    if (isAdded()) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.info_icon_star);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        tv_sendpostcard_collectimg.setCompoundDrawables(drawable, null, null, null);
                                    }
                                    // Takes one from the displayed count, for example "15" becomes
                                    // "14", and drops the card from the locally stored favourites.
                                    tv_sendpostcard_collect.setText((Integer.parseInt(tv_sendpostcard_collect.getText().toString()) - 1) + "");
                                    DataStorage.removeFromFavarite(model.id);
                                }

                            }
                        };
                        SendPostCardController controller = new SendPostCardController();
                        controller.removeFavarite(getActivity(), han, cardInfoModel.id);

                    } else {
                        Handler han = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.arg1 == 1) {
                                    cardInfoModel.favored = true;
                                    // The reply can arrive after the fragment has been detached.
                                    if (isAdded()) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.info_icon_stared);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        tv_sendpostcard_collectimg.setCompoundDrawables(drawable, null, null, null);
                                    }
                                    // Adds one to the displayed count, for example "14" becomes
                                    // "15", and stores the model in the local favourites.
                                    tv_sendpostcard_collect.setText((Integer.parseInt(tv_sendpostcard_collect.getText().toString()) + 1) + "");
                                    DataStorage.addToFavarite(model);

                                }
                            }
                        };
                        SendPostCardController controller = new SendPostCardController();
                        controller.addFavarite(getActivity(), han, cardInfoModel.id);
                    }
                } else {
                    AppController.goToLogin();
                }
                break;
            case R.id.tv_sendpostcard_category:
                // Needs the loaded details for the category id and name; before the reply arrives
                // the tap does nothing.
                if (cardInfoModel != null) {
                    Bundle catelogBundle = new Bundle();
                    catelogBundle.putInt("catelogId", cardInfoModel.category_id);
                    catelogBundle.putString("catelogName", cardInfoModel.category.name);
                    catelogBundle.putInt("Tab_Index", 1);
                    TitleEvent titleEvent = new TitleEvent(-1,
                            -2, null, null, 0, cardInfoModel.category.name, false);
                    SubCatelogActivity mCatelogActivity = new SubCatelogActivity();
                    mCatelogActivity.setArguments(catelogBundle);

                    AppController.startFragment(mCatelogActivity, titleEvent);
                    // Closes the info panel so it is not still open when the user comes back from
                    // the category screen.
                    setInfoVisiable(false);
                }
                break;

            default:
                break;
        }

    }


    @SuppressWarnings("unused")
    private void showInfo() {

    }

    /**
     * Set at the start of each flip and cleared by interpolatedTime after setHint runs, so the
     * side swap happens only once per animation.
     */
    private boolean enableRefresh;

    /**
     * 左右翻转图片视图
     */
    private void switchView() {
        enableRefresh = true;
        RotateAnimation rotateAnim = null;

        // Rotation pivots on the centre of the card container.
        float cX = rel_sendpostcard_animate.getWidth() / 2.0f;
        float cY = rel_sendpostcard_animate.getHeight() / 2.0f;

        // Going from the picture side to the text side: the record controls and play button hide,
        // the keyboard button shows, and the keyboard opens once the rotation ends.
        if (isCurrPicView) {
            iv_sendpostcard_switchview
                    .setImageResource(R.drawable.t_sendpostcard_record);
            lay_sendpostcard_record.setVisibility(View.GONE);
            iv_sendpostcard_hidekeyboard.setVisibility(View.VISIBLE);
            if (rel_sendpostcard_play_button.isShown()) {
                PlayButtonAnimate.playButtonGoneAniamte(rel_sendpostcard_play_button, getActivity());
            }

            rotateAnim = new RotateAnimation(cX, cY, true);

            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Waits for the animation end so the keyboard does not open over a card that
                    // is still turning.
                    KeyBoard.showKeyboardWithEditText(getActivity(), et_sendpostcard_inputtext, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        } else {
            //如果详情面板显示了，就要关闭掉
            if (lay_sendpostcard_info.getVisibility() == View.VISIBLE) {
                lay_sendpostcard_info.setVisibility(View.GONE);
            }
            iv_sendpostcard_switchview
                    .setImageResource(R.drawable.t_sendpostcard_text);
            lay_sendpostcard_record.setVisibility(View.VISIBLE);
            iv_sendpostcard_hidekeyboard.setVisibility(View.GONE);
            KeyBoard.hide(getActivity());

            rotateAnim = new RotateAnimation(cX, cY, false);
            if (isRecorded) {
                PlayButtonAnimate.playButtonVisiableAniamte(rel_sendpostcard_play_button, getActivity());
            }

        }

        // Flipped before the animation so that setHint, called half way through, shows the side
        // that matches the new value.
        isCurrPicView = !isCurrPicView;

        if (rotateAnim != null) {
            rotateAnim.setInterpolatedTimeListener(this);

            // Keeps the final transform of the rotation after it ends.
            rotateAnim.setFillAfter(true);

            rel_sendpostcard_animate.startAnimation(rotateAnim);
        }

    }

    @Override
    public void interpolatedTime(float interTime) {
        // Fires on the first frame past the half-way mark; enableRefresh blocks the later frames
        // of the same flip.
        if (enableRefresh && interTime > 0.5f) {
            setHint();
            enableRefresh = false;
        }
    }

    public void setHint() {
        // Hides both sides, then shows only the one that matches isCurrPicView, so the two are
        // never visible together.
        Rel_sendpostcard_picview.setVisibility(View.GONE);
        lay_sendpostcard_inputview.setVisibility(View.GONE);
        if (isCurrPicView) {
            Rel_sendpostcard_picview.setVisibility(View.VISIBLE);
        } else {
            lay_sendpostcard_inputview.setVisibility(View.VISIBLE);
        }
    }


/****************
 * 录音回放与计时
 ****************************/

    public double timeRecorded;

    /**
     * The timer and task exist only during a recording; startCounting makes new ones each time and
     * stopCounting cancels the timer.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    private ProgressDialog dialog;

    /**
     * Codes carried in arg1 of the messages sent to handler; arg2 carries the value for progress
     * and amplitude.
     */
    private final int MESSAGE_TYPE_UPDATE_PROGRESS = 1000;
    private final int MESSAGE_TYPE_UPDATE_AMPLITUDE = 2000;
    private final int MESSAGE_TYPE_STOP_RECORDING = 3000;


    /**
     * Order matters: isRecording is set before capture starts, so clicks are blocked from the
     * first tick; an earlier recording's play button is hidden because the new one will replace
     * it.
     */
    private void startRecord() {
        MobclickAgent.onEvent(getActivity(), "Record");
        isRecording = true;
        recorder.startRecord(getActivity());
        startCounting();
        if (isRecorded == true) {
            PlayButtonAnimate.playButtonGoneAniamte(rel_sendpostcard_play_button, getActivity());
        }

    }

    /**
     * Marks a recording as present before stopping, then shows the play button and clears
     * isRecording last; the duration event gets timeRecorded cast to a long, for example 12.35
     * becomes 12.
     */
    private void stopRecord() {
        isRecorded = true;
        stopCounting();
        recorder.stopRecord();
        //显示三角

        PlayButtonAnimate.playButtonVisiableAniamte(rel_sendpostcard_play_button, getActivity());
        isRecording = false;
        MobclickAgent.onEventDuration(getActivity(), "RecordDuration", (long) timeRecorded);
    }

    private void startCounting() {//开始计时
        // Counts from zero each time, so the time belongs to the latest recording only.
        timeRecorded = 0;

        timerTask = new TimerTask() {
            public void run() {

                // Runs on the Timer thread, so view updates go through handler messages instead of
                // touching the button here.
                Message message = handler.obtainMessage();
                message.arg1 = MESSAGE_TYPE_UPDATE_PROGRESS;
                // Progress in thousandths of 300 seconds: at 150 seconds arg2 is 150 * 1000 / 300
                // = 500.
                message.arg2 = (int) (timeRecorded * 1000 / 300);
                message.sendToTarget();

                message = handler.obtainMessage();
                message.arg1 = MESSAGE_TYPE_UPDATE_AMPLITUDE;
                // Radius is dp(36) plus a scaled amplitude: an amplitude of 2700 gives 1.0, then
                // 0.6 after smoothing, so arg2 = dp(36) + 0.6 * dp(20) = dp(48), truncated to int.
                message.arg2 = (int) (FuncInt.dp(36) + getAmplitudeEMA()
                        * FuncInt.dp(20));
                message.sendToTarget();

                // Added after the messages, so the first tick reports 0; each 50 ms tick adds
                // 0.05, giving seconds.
                timeRecorded += 0.05;
                // At the 300-second limit the task stops the timer itself; the stop message then
                // ends the recording on the main thread.
                if (timeRecorded >= 300) {
                    stopCounting();
                    return;
                }

            }
        };

        timer = new Timer();
        // No initial delay and a 50 ms period, which matches the 0.05 added per tick.
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * 波动平滑
     */
    public double getAmplitudeEMA() {
        // ema starts at zero on each call, so no earlier sample is mixed in.
        double ema = 0.0;
        double amp = getAmplitude();
        ema = EMA_FILTER * amp + (1.0 - EMA_FILTER) * ema;
        return ema;
    }

    public double getAmplitude() {
        // Before capture has started, or without a recorder, the amplitude is 0 and the button
        // radius stays at dp(36).
        if (recorder.mediaRecorder != null) {
            // 获取录音的振幅并缩放
            return recorder.mediaRecorder.getMaxAmplitude() / 2700.0;
        } else {
            return 0;
        }
    }

    /**
     * Runs on the main thread from stopRecord, and on the timer thread when the 300-second limit
     * is hit. The stop message shows the whole seconds and disables the record button on the main
     * thread.
     */
    private void stopCounting() {
        // Cancelling here stops further ticks; a tick already running may still post its messages
        // before the stop message.
        timer.cancel();
        MobclickAgent.onEvent(getActivity(), "RecordDuration", timeRecorded + "");

        // The stop message is posted, not handled here, so its view updates always run on the main
        // looper.
        Message message = handler.obtainMessage();
        message.arg1 = MESSAGE_TYPE_STOP_RECORDING;
        message.sendToTarget();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean ionKeyDown(int keyCode, KeyEvent event) {
        // Closes the topmost layer first: the HD view, then the info panel, then the text side by
        // flipping back; only on the picture side does it leave the screen, and it always returns
        // true so the key is consumed.
        if (eiv_sendpostcard_expandedimageview.getVisibility() == View.VISIBLE) {
            eiv_sendpostcard_expandedimageview.setVisibility(View.GONE);
        } else if (lay_sendpostcard_info.getVisibility() == View.VISIBLE) {
            setInfoVisiable(false);
        } else {
            if (isRecording) {
                Func.toast(getActivity(), "请先停止录音");
                return true;
            } else if (!isCurrPicView) {
                switchView();
            } else {
                // Leaves at once only when nothing was recorded and the text still equals the
                // default; otherwise a confirmation dialog gets backHandler, and any message it
                // sends goes back.
                if (isRecorded == false && et_sendpostcard_inputtext.getText().toString().equals(model.otherText)) {
                    // Stops any playback before leaving so audio does not keep playing after the
                    // screen is gone.
                    recorder.stopMusic();
                    AppController.GoToBack();
                } else {
                    Handler backHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            AppController.GoToBack();
                        }
                    };
                    Func.showDialogComm("你确定要放弃编辑的内容吗？", getActivity(), backHandler);
                }
            }
        }
        return true;
    }

    @Override
    public void init() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void refreshView(Message msg) {
        Func.DebugShowInToast(getActivity(), "refreshView" + msg.what);
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers this fragment with AppController on attach; onDestroy removes it again.
        Func.DebugShowInToast(getActivity(), "onAttack");
        super.onAttach(activity);
        AppController.addActivity(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //防止内存泄露
        eiv_sendpostcard_expandedimageview = null;
        System.gc();
        Func.DebugShowInToast(getActivity(), "onDestory");
        AppController.removeActivity(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen pauses, not only when it is left.
        recorder.stopMusic();
        MobclickAgent.onPageEnd(this.getClass().getName());

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    private void setInfoVisiable(boolean isVisiable) {
        if (isVisiable) {
            // Showing puts the shade in place first, starting dp(50) below the top, then animates
            // the panel in; hiding runs the steps in reverse and removes the shade.
            setShadeViewVisiable(true, FuncInt.dp(50));
            Animation fragment_info_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_info_in);
            lay_sendpostcard_info.setAnimation(fragment_info_in);
            lay_sendpostcard_info.setVisibility(View.VISIBLE);
        } else {
            Animation fragment_info_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_info_out);
            // startAnimation is used for the exit so the out animation plays even though the view
            // is set to GONE right after.
            lay_sendpostcard_info.startAnimation(fragment_info_out);
            lay_sendpostcard_info.setVisibility(View.GONE);
            setShadeViewVisiable(false, 0);
        }
    }

    private void setShadeViewVisiable(boolean isVisiable, int shadeViewHeight) {
        if (isVisiable) {
            // The top margin leaves a strip at the top uncovered, so the title bar stays usable
            // while the shade is shown.
            RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,shadeViewHeight,0,0);
            view_shade_view.setLayoutParams(params);
            Animation fragment_info_visiable = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_info_visiable);
            view_shade_view.setAnimation(fragment_info_visiable);
            view_shade_view.setVisibility(View.VISIBLE);
        } else {
            Animation fragment_info_gone = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_info_gone);
            view_shade_view.setAnimation(fragment_info_gone);
            view_shade_view.setVisibility(View.GONE);
        }
    }

    /**
     * Showing fetches the HD image and fades it in over 300 ms; hiding cancels any wait dialog and
     * fades the view out, setting it to GONE only when the fade ends.
     */
    private void setPictureViewVisiable(boolean isVisiable) {
        Func.DebugShowInToast(Base.context, this.getClass().getName() + " setPictureView" + isVisiable);
        if (isVisiable) {
            // The HD load starts only while dialog is null, that is once the thumbnail's wait dialog
            // is gone.
            if (dialog == null) {
                ImageLoader.getInstance().loadImage(model.thumbUrlHD, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // A failed HD load only shows a toast; the zoom view stays hidden.
                        Func.toast(getActivity(), "网络连接失败，请稍后重试");
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The bitmap passed in is not used; the image loader puts the same URL
                        // into the zoom view, and update() makes the attacher fit the new
                        // drawable.
                        ImageLoader.getInstance().displayImage(model.thumbUrlHD, eiv_sendpostcard_expandedimageview);
                        photoViewAttacher.update();
                        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                        showAnimation.setDuration(300);
                        eiv_sendpostcard_expandedimageview.setAnimation(showAnimation);
                        eiv_sendpostcard_expandedimageview.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }


        } else {
            // Nulling the dialog here means a later open is no longer blocked by it.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }

            AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(300);

            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Set to GONE only at the end of the fade so the image stays visible while it
                    // fades.
                    eiv_sendpostcard_expandedimageview.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            eiv_sendpostcard_expandedimageview.startAnimation(hideAnimation);

        }
    }
}
