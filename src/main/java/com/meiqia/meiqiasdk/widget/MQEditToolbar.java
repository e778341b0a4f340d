/*
 * Controls a text field's input toolbar, switching between the soft keyboard, an emoji panel and a
 * voice recorder panel. The constructor inflates the layout, binds views and listeners, and builds
 * one 7-column emoji grid and one indicator dot per 27 emoji names. init must supply the activity,
 * text field and listener before any keyboard, audio or text method runs, since those methods use
 * them. Panel changes close or open the keyboard and then send delayed SHOW_KEYBOARD, SHOW_AUDIO
 * or RESET messages to a handler created with the main looper.
 */
package com.meiqia.meiqiasdk.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meiqia.meiqiasdk.R;
import com.meiqia.meiqiasdk.util.DensityUtil;
import com.meiqia.meiqiasdk.util.EmojiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MQEditToolbar extends RelativeLayout implements View.OnClickListener{
    private LinearLayout emotionLayout;
    private ViewPager emotionPager;
    private LinearLayout indicatorLayout;
    private MQAudioRecorderLayout audioRecorderLayout;
    ArrayList<ImageView> indicators;
    ArrayList<GridView> emotionPages;
    EditText editText;
    ToolbarListener listener;
    private Handler handler = new EditToolbarHandler(this, Looper.getMainLooper());
    private Activity activity;

    /**
     * Message codes for the handler. RESET is sent both after a panel is shown and after
     * collapseInput.
     */
    private final int SHOW_KEYBOARD = 1;
    private final int SHOW_AUDIO = 2;
    private final int RESET = 3;

    public MQEditToolbar(Context context) {
        this(context, (AttributeSet)null);
    }

    public MQEditToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MQEditToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.mq_edit_toolbar, this);
        // Order matters: the listeners and emotion pages use the views found in bindViews.
        this.bindViews();
        this.bindListeners();
        this.initEmotionPages();
    }

    private void bindViews() {
        this.emotionLayout = (LinearLayout)this.findView(R.id.ll_edit_toolbar_emotion);
        this.emotionPager = (ViewPager)this.findView(R.id.vp_edit_toolbar_emotion);
        this.indicatorLayout = (LinearLayout)this.findView(R.id.ll_edit_toolbar_indicator);
        this.audioRecorderLayout = (MQAudioRecorderLayout)this.findView(R.id.arl_edit_toolbar_audio);
    }

    private void bindListeners() {
        this.emotionPager.setOnPageChangeListener(new EmotionPageChangeListener(this));
        this.audioRecorderLayout.setCallback(new RecordResultHandler(this));
    }

    private void initEmotionPages() {
        this.indicators = new ArrayList();
        this.emotionPages = new ArrayList();
        // Ceiling of the name count divided by 27. With 60 names, (60 - 1) / 27 + 1 = 3 pages.
        int pages = (EmojiUtil.emojiNames.length - 1) / 27 + 1;
        LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(-2, -2);
        int margin = DensityUtil.dip2px(this.getContext(), 5.0F);
        indicatorLp.setMargins(margin, margin, margin, margin);

        for(int i = 0; i < pages; ++i) {
            ImageView indicator = new ImageView(this.getContext());
            indicator.setLayoutParams(indicatorLp);
            indicator.setImageResource(R.drawable.mq_selector_emotion_indicator);
            // All dots start disabled, and the first is enabled after the loop for the initially
            // shown page.
            indicator.setEnabled(false);
            this.indicators.add(indicator);
            this.indicatorLayout.addView(indicator);
            this.emotionPages.add(this.createEmotionGrid(i));
        }

        ((ImageView)this.indicators.get(0)).setEnabled(true);
        // The adapter is set only after emotionPages has been filled.
        this.emotionPager.setAdapter(new EmojiPagerAdapter(this));
    }

    private GridView createEmotionGrid(int page) {
        GridView emotionGrid = new GridView(this.getContext());
        emotionGrid.setNumColumns(7);
        emotionGrid.setVerticalSpacing(DensityUtil.dip2px(this.getContext(), 5.0F));
        emotionGrid.setHorizontalSpacing(DensityUtil.dip2px(this.getContext(), 5.0F));
        emotionGrid.setOverScrollMode(2);
        emotionGrid.setVerticalScrollBarEnabled(false);
        emotionGrid.setVerticalFadingEdgeEnabled(false);
        emotionGrid.setHorizontalScrollBarEnabled(false);
        emotionGrid.setHorizontalFadingEdgeEnabled(false);
        emotionGrid.setSelector(android.R.color.transparent);
        emotionGrid.setOnItemClickListener(new EmojiItemClickListener(this));
        int len = 27;
        // For 60 names, page 2 copies the range 54 to 81, which yields six names followed by 21
        // nulls.
        int realStart = page * len;
        int realEnd = realStart + len;
        // 最后一页不足27个时以null补齐
        List<String> emojis = Arrays.asList(Arrays.copyOfRange(EmojiUtil.emojiNames, realStart, realEnd));
        List<String> realEmojis = new ArrayList();
        realEmojis.addAll(emojis);
        // One extra empty-string cell follows the 27 slots, giving 28 cells, which fill four rows
        // of seven.
        realEmojis.add("");
        emotionGrid.setAdapter(new EmojiGridAdapter(this, realEmojis));
        return emotionGrid;
    }

    protected <VT extends View> VT findView(int resId) {
        // Unchecked cast: the caller's target type decides the view class, and a mismatch fails
        // with ClassCastException at the assignment.
        return (VT) findViewById(resId);
    }

    @Override
    public void onClick(View v) {
    }

    public void toggleEmotion() {
        // The emoji panel is not shown directly here; that path goes through switchToKeyboard and
        // its delayed SHOW_KEYBOARD message.
        if(this.isEmotionVisible()) {
            this.collapseInput();
        } else {
            this.switchToKeyboard();
        }

    }

    public void init(Activity activity, EditText editText, ToolbarListener listener) {
        // All three arguments are required. Any null throws a RuntimeException and leaves the
        // earlier values in place.
        if(activity != null && editText != null && listener != null) {
            this.activity = activity;
            this.editText = editText;
            this.listener = listener;
            this.editText.setOnClickListener(new EditTextClickListener(this));
            this.editText.setOnFocusChangeListener(new EditTextFocusListener(this));
        } else {
            throw new RuntimeException(MQEditToolbar.class.getSimpleName() + "的init方法的参数均不能为null");
        }
    }

    public void insertText(String text) {
        // Inserts at the cursor, passes the whole text through EmojiUtil.parseEmoji, and puts the
        // cursor after the insert. For example, "ab|c" plus "[x]" gives "ab[x]c" with the
        // selection at 5.
        int start = this.editText.getSelectionStart();
        StringBuilder stringBuilder = new StringBuilder(this.editText.getText());
        stringBuilder.insert(start, text);
        this.editText.setText(EmojiUtil.parseEmoji(this.getContext(), stringBuilder.toString()));
        this.editText.setSelection(start + text.length());
    }

    public void toggleAudio() {//录音切换
        if(this.isAudioVisible()) {
            collapseInput();
        } else {
            this.switchToAudio();
        }
    }

    public void switchToAudio() {
        DensityUtil.closeKeyboard(this.activity);
        handler.sendEmptyMessageDelayed(SHOW_AUDIO, 300L);
    }

    public void switchToKeyboard() {
        // Focus is taken only if missing, and the cursor then moves to the end of the existing
        // text.
        if(!this.editText.isFocused()) {
            this.editText.requestFocus();
            Editable editable = this.editText.getText();
            this.editText.setSelection(editable.toString().length());
        }

        // The keyboard is closed first and SHOW_KEYBOARD is sent 300 ms later, so the message is
        // handled after the close request.
        DensityUtil.closeKeyboard(this.activity);
        handler.sendEmptyMessageDelayed(SHOW_KEYBOARD, 300L);
    }

    final void showEmotionLayout() {
        this.emotionLayout.setVisibility(View.VISIBLE);
        // Each show also schedules RESET 300 ms later through postDelayedUpdate.
        this.postDelayedUpdate();
    }

    public void collapseInput() {
        this.hideAllPanels();
        DensityUtil.openKeyboard(this.getContext(), this.editText);
        // Here RESET waits 600 ms, twice the delay used by the other paths.
        handler.sendEmptyMessageDelayed(RESET, 600L);
    }

    final void showAudioLayout() {
        this.audioRecorderLayout.setVisibility(View.VISIBLE);
        this.postDelayedUpdate();
    }

    public void hideEmotionLayout() {
        this.emotionLayout.setVisibility(View.GONE);
    }

    public void hideAudioLayout() {
        this.audioRecorderLayout.setVisibility(View.GONE);
    }

    public void hideAllPanels() {
        this.hideEmotionLayout();
        this.hideAudioLayout();
    }

    public void dismissInput() {
        this.hideAllPanels();
        // Unlike collapseInput, this closes the keyboard and sends no handler message.
        DensityUtil.closeKeyboard(this.activity);
    }

    public boolean isEmotionVisible() {
        return this.emotionLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isAudioVisible() {
        return this.audioRecorderLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelShowing() {
        return this.isEmotionVisible() || this.isAudioVisible();
    }

    public boolean isRecordingAudio() {
        // Reports the recorder's state, which stays true while a press is in the recording or
        // want-cancel state, whether or not the panel is visible.
        return this.audioRecorderLayout.isRecordingState();
    }

    final void postDelayedUpdate() {
        handler.sendEmptyMessageDelayed(RESET, 300L);
    }
}
