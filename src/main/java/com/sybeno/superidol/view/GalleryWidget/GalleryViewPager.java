/*
 * A ViewPager that lets its own paging handle a touch only when the zoomable image on the current
 * page allows it. Paging is allowed either when the image reports that the pager may scroll, or
 * when the image sits at one edge and the finger moves away from that edge. onTouchEvent and
 * onInterceptTouchEvent apply the same test. Both use handleMotionEvent to get the x/y offset from
 * the last ACTION_DOWN, which is kept in the shared field last. mCurrentView must be assigned
 * before touches arrive, because both handlers read it with no null check.
 */
package com.sybeno.superidol.view.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sybeno.superidol.view.TouchView.TouchImageView;

// 画廊模式的ViewPager,它能感应捏合放大的触屏操作,并防止放大后继续拖拽图片,图片侧滑的触发就会引发ViewPager的滑动事件
public class GalleryViewPager extends ViewPager {

    /**
     * Image on the current page. Its pagerCanScroll(), onLeftSide and onRightSide decide whether
     * each event reaches the pager.
     */
    public TouchImageView mCurrentView;
    /**
     * First pointer's position at the most recent ACTION_DOWN; it stays null until the first
     * ACTION_DOWN arrives.
     */
    PointF last;
    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 从MotionEvent中得到当前触点相对按下位置的距离,在onTouchEvent和onInterceptTouchEvent中都会用到
    // 返回值中:0是x轴向的差,1是y轴向的差
    private float[] handleMotionEvent(MotionEvent m){
        // The action is masked, so pointer-down/up, cancel and other actions fall through and
        // return null, just like ACTION_DOWN.
        switch (m.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                last = new PointF(m.getX(0), m.getY(0));
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Offset example: down at x=300 and now x=250 gives m_arr[0] = -50, meaning the
                // finger moved left.
                final PointF now = new PointF(m.getX(0), m.getY(0));
                float[] m_arr = {
                        now.x - last.x,
                        now.y - last.y
                };
                return m_arr;
        }
        return null;
    }
    @Override
    public boolean onTouchEvent(MotionEvent p) {
        boolean intercept = false;
        // An ACTION_UP always reaches the ViewPager here, even if the checks below do not forward
        // it, so a drag the pager started can end. It may then be forwarded a second time below.
        if ((p.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
            super.onTouchEvent(p);
        }
        float[] m = handleMotionEvent(p);
        if (mCurrentView.pagerCanScroll()){
            intercept = super.onTouchEvent(p);
        } else{
            // When paging is blocked, an event is forwarded only if the image is at an edge. With
            // an offset, the drag must point away from that edge, e.g. onRightSide with m[0] =
            // -50. With no offset (DOWN and other non-move actions), being at either edge is
            // enough, so the pager still sees the DOWN that starts a later swipe.
            if (m != null && mCurrentView.onRightSide && m[0] < 0){
                // 如果图片移动到右侧并且在向左边移动
                intercept = super.onTouchEvent(p);
            }else if (m != null && mCurrentView.onLeftSide && m[0] > 0){
                // 如果图片移动到左侧并且在向右边移动
                intercept = super.onTouchEvent(p);
            }else if (m == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
                // 放大状态,不移动
                intercept = super.onTouchEvent(p);
            }
        }
        // False when nothing was forwarded, leaving the gesture to the image.
        return intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent p) {
        // Same decision as onTouchEvent. A true result takes the rest of the gesture away from the
        // child image, so this edge test decides when panning gives way to paging.
        boolean intecept = false;
        if ((p.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
            super.onInterceptTouchEvent(p);
        }
        float[] m = handleMotionEvent(p);
        if (mCurrentView.pagerCanScroll()){
            intecept = super.onInterceptTouchEvent(p);
        } else{
            if (m != null && mCurrentView.onRightSide && m[0] < 0){
                // 如果图片移动到右侧并且在向左边移动
                intecept = super.onInterceptTouchEvent(p);
            }else if (m != null && mCurrentView.onLeftSide && m[0] > 0){
                // 如果图片移动到左侧并且在向右边移动
                intecept = super.onInterceptTouchEvent(p);
            }else if (m == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
                // 放大状态
                intecept = super.onInterceptTouchEvent(p);
            }
        }
        return intecept;
    }
}
