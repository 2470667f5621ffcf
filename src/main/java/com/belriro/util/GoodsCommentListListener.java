/*
 * Callbacks through loading goods reviews, ending with the reviews and a total count.
 */
package com.belriro.util;

import com.belriro.entity.GoodsComment;

import java.util.ArrayList;

public interface GoodsCommentListListener {
    void onStart();

    void onSuccess();

    void onNetworkError();

    void onFinish(ArrayList<GoodsComment> list, int total);
}
