/*
 * Callback interface for a swipe list: whoever implements it hears about rows opening, closing and
 * moving, taps on front or back views, dismissals, choice changes, list ends and scrolling.
 */
package com.sybeno.superidol.widget;

/**
 * 侧滑回调接口
 * 
 * 
 */
public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onListChanged();

    void onMove(int position, float x);

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);

    void onDismiss(int[] reverseSortedPositions);

    /**
     * The only callback that returns a value, an int chosen per row position.
     */
    int onChangeSwipeMode(int position);

    void onChoiceStarted();

    void onChoiceEnded();

    void onFirstListItem();

    void onLastListItem();

    void onChoiceChanged(int position, boolean selected);
    
    void onScolling();

}
