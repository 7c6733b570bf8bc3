package com.ixralio.ringtonemaker.touch;

/**
 * Receives the moves and swipes that DragCallback reads from the list.
 */
public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
