/*
 * Fills the view with a translucent colour except for a central circle: the even-odd path of the
 * full rectangle plus the circle leaves the circle unpainted.
 */
package com.tencent.authsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 预览上的遮罩，中间留出圆形人脸框，遮罩颜色随模式变化
 */
public class RecordMaskView extends View {

    /** 模式0初始灰色，1成功绿色，2未对准红色，3跟踪蓝色 */
    private static final int[] MASK_COLORS = {0xCC9E9E9E, 0xCC43A047, 0xCCE53935, 0xCC1E88E5};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RecordMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(0);
    }

    public void setMode(int mode) {
        // mode must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        paint.setColor(MASK_COLORS[mode]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The radius is 0.35 of the width, so a view 1080 px wide gets a circle 756 px across.
        path.addCircle(getWidth() / 2F, getHeight() / 2F, getWidth() * 0.35F, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
