/*
 * Shows a scratch-card dialog that hides a money amount. The cash button stays disabled until the
 * user scratches away more than half of the card; then the card clears and the button turns
 * active. Tapping the button shows a success toast and closes the dialog, and tapping the back
 * image closes it without the toast.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.ScratchView;
import com.obmevia.photo.widget.dialog.BaseDialog;

public class ScratchDialog extends BaseDialog {

    /**
     * Amount shown under the scratch layer, followed by the yuan unit. Set it before the dialog is
     * first shown, because onCreate reads it only once.
     */
    public String money;

    public ScratchDialog(Context con) {
        super(con, R.layout.dialog_scratch, new int[]{R.id.dialog_scratch_back, R.id.cash_btn});
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        // Taps outside the window don't close the dialog.
        setCanceledOnTouchOutside(false);

        ScratchView scratch = findViewById(R.id.dialog_scratch);
        TextView tv=  findViewById(R.id.dialog_money);
        tv.setText(money+"元");
        ImageView img_bg = findViewById(R.id.dialog_scratch_back);

        Button cash_btn = findViewById(R.id.cash_btn);
        // The button stays inert until scratch progress passes 50 percent in onProgress below.
        cash_btn.setClickable(false);
        cash_btn.setEnabled(false);
        cash_btn.setOnClickListener(new View.OnClickListener() {//提现
            @Override
            public void onClick(View view) {
                TipsUtil.showToast(getContext(), "领取成功");
                dismiss();
            }
        });
        img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        scratch.setEraserSize(60);//橡皮擦尺寸，像素
        scratch.setMaxPercent(100);//最大百分比

        scratch.setWatermark(R.mipmap.scratch_watermaker);//设置水印
        scratch.setEraseStatusListener(new ScratchView.EraseStatusListener() {

            // setBackground(Drawable) exists only from API 16, which is why this annotation is
            // needed.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onProgress(int percent) {
                // 用户擦除的区域大于50%
                if (percent > 50) {
                    // Clearing removes the rest of the coating so the whole amount shows once the
                    // threshold is passed. For example, progress 51 triggers this and 50 does not.
                    scratch.clear();
                    cash_btn.setClickable(true);
                    cash_btn.setEnabled(true);
                    cash_btn.setBackground(getContext().getResources().getDrawable(R.drawable.btn_cash_green));
                }
            }

            @Override
            public void onCompleted(View view) {
            }
        });
        setwidth();
    }
}
