/*
 * Reads the visible item range of a RecyclerView into a four-slot array, whichever of the linear,
 * grid or staggered-grid layout managers it uses. Staggered grids report one position per span,
 * which are reduced to a single first and last value.
 */
package com.smart.system.infostream.common.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class ViewUtils {

    /**
     * 获取RecyclerView可见范围
     * @param recyclerView RecyclerView
     * @param result 结果[firstVisiblePosition,lastVisiblePosition,firstCompletelyVisiblePosition,lastCompletelyVisiblePosition]
     */
    public static int[] getRvVisiblePosition(RecyclerView recyclerView, int[] result) {
        // A caller-supplied array is filled in place and returned, so it must hold at least four
        // slots; a null one is replaced by a new zeroed array. With no layout manager or an
        // unsupported one nothing is written, so a new array comes back as four zeros rather than
        // NO_POSITION.
        if (result == null) {
            result = new int[4];
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {

            // GridLayoutManager is tested before LinearLayoutManager; both branches read the same
            // four positions through the LinearLayoutManager API.
            if (layoutManager instanceof GridLayoutManager) {
                LinearLayoutManager layoutManager1 = (GridLayoutManager) layoutManager;
                result[0] = layoutManager1.findFirstVisibleItemPosition();
                result[1] = layoutManager1.findLastVisibleItemPosition();
                result[2] = layoutManager1.findFirstCompletelyVisibleItemPosition();
                result[3] = layoutManager1.findLastCompletelyVisibleItemPosition();

            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager1 = (LinearLayoutManager) layoutManager;

                result[0] = layoutManager1.findFirstVisibleItemPosition();
                result[1] = layoutManager1.findLastVisibleItemPosition();
                result[2] = layoutManager1.findFirstCompletelyVisibleItemPosition();
                result[3] = layoutManager1.findLastCompletelyVisibleItemPosition();

            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // The one scratch array is refilled by each find call, so each read must directly
                // follow its own call. Last positions go through CommonUtils.findMax and first
                // positions through findMinPosition.
                StaggeredGridLayoutManager layoutManager1 = (StaggeredGridLayoutManager) layoutManager;
                int[] lastPositions = new int[layoutManager1.getSpanCount()];
                layoutManager1.findLastVisibleItemPositions(lastPositions);
                result[1] = CommonUtils.findMax(lastPositions);
                layoutManager1.findLastCompletelyVisibleItemPositions(lastPositions);
                result[3] = CommonUtils.findMax(lastPositions);
                layoutManager1.findFirstVisibleItemPositions(lastPositions);
                result[0] = findMinPosition(lastPositions);
                layoutManager1.findFirstCompletelyVisibleItemPositions(lastPositions);
                result[2] = findMinPosition(lastPositions);
            }
        }

        return result;
    }

    /**
     * Returns the smallest position that is not NO_POSITION, or NO_POSITION if every span reports
     * none or the array is empty; for example {-1, 5, 3} gives 3 and {-1, -1} gives -1.
     */
    private static int findMinPosition(int[] positions) {
        int min = RecyclerView.NO_POSITION;
        for (int position : positions) {
            if (position != RecyclerView.NO_POSITION && (min == RecyclerView.NO_POSITION || position < min)) {
                min = position;
            }
        }
        return min;
    }

}
