/*
 * Shows a comment input bar whose emoji button swaps between the soft keyboard and an emoji panel
 * hosted in a fragment, then posts the comment and returns the result to the caller. onCreate
 * reads the target ids from the intent, wires the toggle, a keyboard-state listener and the send
 * button, and registers for EventBus. The flag isShowEmoji is shared by the button, the edit box
 * and the keyboard listener, and decides whether the panel reappears when the keyboard closes.
 * Picked emoji arrive as EmojiBean events and are appended as image spans. sendComment posts the
 * trimmed text and, on an ok1 reply, finishes with RESULT_OK carrying content and draw.
 */
package com.obmevia.photo.ui.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.R;
import com.obmevia.photo.model.EmojiBean;
import com.obmevia.photo.service.callback.SilentCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.CommentUtils;
import com.obmevia.photo.utils.Convert;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.SoftKeyboardStateHelper;
import com.obmevia.photo.utils.TipsUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private final static String TAG = CommentActivity.class.getSimpleName();
    private Button sendIv;
    private EditText editText;
    private ImageView emoji_btn;
    private InputMethodManager imm;
    private LinearLayout edittextbody;
    private FrameLayout emoji_view;
    /**
     * True while the user has chosen the emoji panel; onSoftKeyboardClosed reads it to decide
     * between showing and hiding the panel.
     */
    private boolean isShowEmoji = false;
    private FragmentManager fm;
    /**
     * Created lazily on the first panel display and afterwards only shown or hidden, so one
     * fragment instance is reused.
     */
    private EmojiFragment fragment;
    /**
     * iid is sent as relation_id; uid, when nonzero, marks a reply to that user and is sent as
     * relation_uid.
     */
    private int iid, uid;
    private String nick;

    /**
     * Emoji drawables indexed by the number in a [qzxsN] code; its 28 entries match the loop bound
     * in getTextImg.
     */
    private int[] images = {
            R.mipmap.emoji0, R.mipmap.emoji1, R.mipmap.emoji2, R.mipmap.emoji3, R.mipmap.emoji4,
            R.mipmap.emoji5, R.mipmap.emoji6, R.mipmap.emoji7, R.mipmap.emoji8, R.mipmap.emoji9,
            R.mipmap.emoji10, R.mipmap.emoji11, R.mipmap.emoji12, R.mipmap.emoji13, R.mipmap.emoji14,
            R.mipmap.emoji15, R.mipmap.emoji16, R.mipmap.emoji17, R.mipmap.emoji18, R.mipmap.emoji19,
            R.mipmap.emoji20, R.mipmap.emoji21, R.mipmap.emoji22, R.mipmap.emoji23, R.mipmap.emoji24,
            R.mipmap.emoji25, R.mipmap.emoji26, R.mipmap.emoji27
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        fm = getSupportFragmentManager();
        // Missing extras default to 0, which for uid means a plain comment rather than a reply.
        iid = getIntent().getIntExtra("iid", 0);
        uid = getIntent().getIntExtra("uid", 0);
        nick = getIntent().getStringExtra("nick");
        edittextbody = (LinearLayout) findViewById(R.id.editTextBodyLl);
        edittextbody.setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.circleEt);
        emoji_btn = (ImageView) findViewById(R.id.emoji_btn);
        emoji_view = (FrameLayout) findViewById(R.id.emoji_view);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //点击表情图标
        emoji_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current icon serves as the mode flag: the emoji icon means keyboard
                // mode, so a click opens the panel, hides the keyboard and switches the icon to
                // the keyboard one.
                if (emoji_btn.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.emoji_btn).getConstantState())) {
                    emoji_btn.setImageResource(R.drawable.jianpan);
                    emoji_view.setVisibility(View.VISIBLE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    FragmentTransaction ft = fm.beginTransaction();
                    if (fragment == null) {
                        fragment = new EmojiFragment();
                        ft.add(R.id.emoji_view, fragment);
                    } else {
                        ft.show(fragment);
                    }
                    ft.commit();
                    isShowEmoji = true;
                } else {
                    //如果是在表情界面
                    emoji_btn.setImageResource(R.drawable.emoji_btn);
                    if (imm != null) {
                        // Focus is requested first because showSoftInput works on the focused
                        // view; the panel itself is hidden later by onSoftKeyboardOpened.
                        editText.requestFocus();
                        imm.showSoftInput(editText, 0);
                    }
                    isShowEmoji = false;
                }
            }
        });
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.comment_layout));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                emoji_view.setVisibility(View.GONE);
            }

            @Override
            public void onSoftKeyboardClosed() {
                FragmentTransaction ft = fm.beginTransaction();
                // The keyboard also closes when the user switches to emoji, so in that case the
                // panel is shown again here rather than left hidden.
                if (isShowEmoji) {
                    emoji_view.setVisibility(View.VISIBLE);
                    if (fragment == null) {
                        fragment = new EmojiFragment();
                        ft.add(R.id.emoji_view, fragment);
                    } else {
                        ft.show(fragment);
                    }
                    ft.commit();
                } else {
                    // Before the first panel display no fragment exists, so only the container is
                    // hidden.
                    if (fragment != null) {
                        ft.hide(fragment).commit();
                    }
                    emoji_view.setVisibility(View.GONE);
                }
            }
        });
        //如果点击了edittext,隐藏表情界面
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text returns to keyboard mode, so a later keyboard close hides the
                // panel and the next emoji button click opens it.
                isShowEmoji = false;
                emoji_btn.setImageResource(R.drawable.emoji_btn);
            }
        });
        //输入框检测
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                // The send button colour follows the cursor position, not the text length: with
                // the cursor at 0 it keeps its default background even if text follows. sendIv is
                // looked up later in onCreate, before any typing can fire this.
                int start = editText.getSelectionStart();
                if (start > 0) {
                    sendIv.setBackground(getResources().getDrawable(R.color.btnGreen));
                } else {
                    sendIv.setBackground(getResources().getDrawable(R.drawable.send_btn_bg));
                }
            }
        });
        sendIv = (Button) findViewById(R.id.sendIv);
        // Example: uid 42 with an empty nick gives the hint @42; uid 0 gives the generic prompt.
        if (uid != 0) {
            if (!TextUtils.isEmpty(nick)) {
                editText.setHint("@" + nick);
            } else {
                editText.setHint("@" + uid);
            }
        } else {
            editText.setHint("说点什么...");
        }
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty.
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mContext, "评论内容不能为空...", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment();
                }
            }
        });

        final FrameLayout editview_bg = (FrameLayout) findViewById(R.id.editview_bg);

        // Tapping the area outside the bar closes the screen without setResult, so the caller sees
        // RESULT_CANCELED.
        editview_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentUtils.hideSoftInput(editText.getContext(), editText);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // Pairs with unregister in onDestroy; EmojiEvent receives only while the activity is
        // registered.
        EventBus.getDefault().register(this);
    }

    /**
     * Hides the keyboard for the given window token; a null token does nothing.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 检测是否有emoji表情
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Because && binds tighter than ||, the first clause alone is true for control characters
        // other than NUL, tab, LF and CR, and for any char above 0xD7FF. For example 0x1F and the
        // surrogate 0xD83D give true, while 'A' (0x41) gives false.
        return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) &&
                (codePoint != 0xD) && ((codePoint < 0x20) || (codePoint > 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    private void sendComment() {
        final String content = editText.getText().toString().trim();
        PostRequest<String> request = OkGo.<String>post("https://app.example/photo/createinfor.php")
                .tag(this)
                .params("type", "comment")
                .params("title", content)
                .params("relation_id", iid);
        // relation_uid is added only for replies, so a plain comment sends type, title and
        // relation_id.
        if (uid != 0) {
            request.params("relation_uid", uid);
        }
        request.execute(new SilentCallback() {
            @Override
            public void onSuccess(Response response) {
                CommentUtils.hideSoftInput(editText.getContext(), editText);
                Intent intent = new Intent();
                try {
                    // stat and msg are required keys, and draw too on ok1. A missing key throws
                    // JSONException, which is only printed, leaving the screen open with the
                    // keyboard already hidden.
                    JSONObject object = new JSONObject((String) response.body());
                    String stat = object.getString("stat");
                    String msg = object.getString("msg");
                    // Only stat ok1 counts as success: the box is cleared and the caller gets
                    // content and draw. Any other stat shows msg and closes without a result.
                    if (TextUtils.equals(stat, "ok1")) {
                        String draw = object.getString("draw");
                        editText.setText("");
                        intent.putExtra("content", content);
                        intent.putExtra("draw", draw);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        TipsUtil.showToast(mContext, msg);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Shows the HTTP code followed by the formatted body; the screen stays open with
                // the text still in place.
                TipsUtil.showToast(mContext, response.code() + Convert.formatJson(response.body()));
            }
        });
    }

    /**
     * Runs on the main thread because it edits the EditText; each event carries the code posted by
     * EmojiRyAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EmojiEvent(EmojiBean bean) {
        String emojiMsg = bean.getEmojiMsg();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (emojiMsg != null) {
            CharSequence text = emojiMsg;
            builder.append(text);
            // Each match such as [qzxs5] gets an ImageSpan over its own characters, so the code
            // text stays in the box and is what sendComment sends.
            String rexgString = "\\[qzxs\\d+\\]";
            Pattern compile = Pattern.compile(rexgString);
            Matcher matcher = compile.matcher(text);
            while (matcher.find()) {
                String group = matcher.group();
                int textImg = getTextImg(group);
                // getTextImg returns 0 for numbers outside 0 to 27, so for example [qzxs40] shows
                // emoji0.
                if (textImg == 0) {
                    textImg = R.mipmap.emoji0;
                }
                builder.setSpan(new ImageSpan(this, getSpanBitmap(textImg)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // append adds at the end of the text, not at the cursor.
            editText.append(builder);
        }
    }

    /**
     * Strips the prefix and bracket, so [qzxs12] gives 12 and then images[12]. A digit run too
     * long for an int makes parseInt throw NumberFormatException.
     */
    private int getTextImg(String url) {
        int result = 0;
        String replace1 = url.replace("[qzxs", "").replace("]", "");
        int index = Integer.parseInt(replace1);
        for (int i = 0; i < 28; i++) {
            if (index == i) {
                result = images[i];
            }
        }
        return result;
    }

    /**
     * Decodes the drawable and scales it with filtering to a square 20 dp on a side, using
     * ScreenUtil.dip2px for the pixel size.
     */
    private Bitmap getSpanBitmap(int result) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), result);
        return Bitmap.createScaledBitmap(bitmap, ScreenUtil.dip2px(CommentActivity.this, 20), ScreenUtil.dip2px(CommentActivity.this, 20), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
