/*
 * Builds one row of a comment list in code, with no layout file: an avatar fixed at 40dp on the
 * left and a column that takes the rest of the width. The column stacks a name row (user name and
 * score), the comment text and its time. The constructor only builds the views and sets no text or
 * image; code in the same package fills the package-private fields below.
 */
package com.qihoo.appstore.appinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.utils.DensityUtils;

/**
 * One comment: the user's avatar on the left; beside it the user name and score on one line, the
 * comment text, and its time.
 */
public class CommentItemView extends LinearLayout {

    /**
     * Left empty by the constructor; whoever shows a comment sets these.
     */
    TextView userNameView;
    TextView scoreView;
    TextView contentView;
    TextView timeView;
    ImageView avatarView;

    public CommentItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Full width, so every row spans its list no matter how long its text is.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int p10 = DensityUtils.dip2px(10);
        int p5 = DensityUtils.dip2px(5);

        avatarView = new ImageView(context);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(40), DensityUtils.dip2px(40));
        avatarParams.setMargins(p10, p10, p10, p10);
        avatarView.setLayoutParams(avatarParams);
        addView(avatarView);

        LinearLayout column = new LinearLayout(context);
        // Width 0 with weight 1 gives the column all the width left after the avatar and its
        // margins.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // No left margin, because the avatar's right margin already makes the gap.
        columnParams.setMargins(0, p10, p10, p10);
        column.setLayoutParams(columnParams);
        column.setOrientation(VERTICAL);
        addView(column);

        LinearLayout nameRow = new LinearLayout(context);
        nameRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameRow.setOrientation(HORIZONTAL);
        nameRow.setGravity(Gravity.CENTER_VERTICAL);
        column.addView(nameRow);

        userNameView = new TextView(context);
        // Weight 1 lets the name take the free width and pushes the score to the row's right end.
        // The single line keeps a long name from growing the row.
        userNameView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        userNameView.setTextColor(Color.rgb(51, 51, 51));
        userNameView.setTextSize(14);
        userNameView.setSingleLine();
        nameRow.addView(userNameView);

        scoreView = new TextView(context);
        scoreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scoreView.setTextColor(Color.rgb(141, 141, 141));
        scoreView.setTextSize(12);
        nameRow.addView(scoreView);

        contentView = new TextView(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The small top and bottom margins separate the text from the name row and the time.
        contentParams.setMargins(0, p5, 0, p5);
        contentView.setLayoutParams(contentParams);
        contentView.setTextColor(Color.rgb(51, 51, 51));
        contentView.setTextSize(14);
        column.addView(contentView);

        timeView = new TextView(context);
        timeView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeView.setTextColor(Color.rgb(141, 141, 141));
        timeView.setTextSize(12);
        column.addView(timeView);
    }
}
