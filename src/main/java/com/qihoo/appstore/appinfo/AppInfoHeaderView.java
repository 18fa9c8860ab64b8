/*
 * Builds the full-screen app detail layout in code. At the top is a title bar whose click goes
 * back through the dialog. Below it is a weighted scroll area, and under that a download button
 * pinned at the bottom. Inside the scroll area a vertical container stacks, in add order, a
 * fixed-height horizontal screenshot strip, a header block (name, developer, size, version,
 * description, "..." and icon), a comments block with a rating title and a divider, and an empty
 * bottom container. Views whose content is set later are kept in package-private fields.
 */
package com.qihoo.appstore.appinfo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.appstore.applist.DividerView;
import com.qihoo.appstore.utils.TitleBarView;
import com.qihoo.appstore.widget.DownloadButtonDrawable;
import com.qihoo.appstore.widget.ScreenshotLayout;
import com.qihoo.appstore.widget.ScrollLayout;
import com.qihoo.utils.DensityUtils;

public class AppInfoHeaderView extends LinearLayout {

    /**
     * Dialog that owns this view; BackClickListener reads it through this field to call
     * onBackPressed on a click.
     */
    final AppInfoDialog dialog;

    /**
     * Kept as fields so their content can be set after construction; this constructor gives text
     * only to nameView, downloadButton and moreView, and gives iconView no image.
     */
    TextView descriptionView;
    TextView downloadButton;
    LinearLayout screenshotContainer;
    TextView developerView;
    TextView moreView;
    LinearLayout bottomContainer;
    TextView nameView;
    TextView versionView;
    LinearLayout commentsContainer;
    ImageView iconView;
    TextView sizeView;

    public AppInfoHeaderView(AppInfoDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;

        setOrientation(LinearLayout.VERTICAL);
        // The root sets MATCH_PARENT on itself, so it asks to fill whatever parent it is added to;
        // plain ViewGroup.LayoutParams carry no margins or weight.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);

        // 1.顶栏
        TitleBarView titleBar = new TitleBarView(getContext(), new BackClickListener(this, dialog));
        // The title bar's listener received this view before the constructor finished, which works
        // because the listener only stores the reference and reads dialog on a click, and dialog
        // is assigned before the listener is built.
        addView(titleBar);

        // 2.主体内容
        // 2.1.1.scrollView
        ScrollLayout scrollView = new ScrollLayout(getContext());
        // A height of 0 with weight 1 gives the scroll area whatever height the title bar and
        // download bar leave. It is added before downloadBar, so the button stays at the bottom
        // edge.
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(scrollView);

        // 2.1.2.scrollView联动LinearLayout
        LinearLayout container = new LinearLayout(getContext());
        // WRAP_CONTENT height lets the container grow with its sections past the scroll area's own
        // height.
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);

        // 2.1.4.详情截图
        ScreenshotLayout screenshotLayout = new ScreenshotLayout(getContext());
        // The strip has a fixed height of dip2px(217); the horizontal scroll view fills it, and
        // the screenshot row inside takes that full height through MATCH_PARENT.
        screenshotLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(217)));
        screenshotLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Children appear in add order, so this strip sits above the title block, comments and
        // bottom container added later.
        container.addView(screenshotLayout);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
        horizontalScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the scroll bar is hidden; the strip still scrolls sideways.
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        screenshotLayout.addView(horizontalScrollView);

        screenshotContainer = new LinearLayout(getContext());
        // WRAP_CONTENT width lets the row grow wider than the screen as screenshots are added,
        // which is what the HorizontalScrollView scrolls; the row starts empty.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        screenshotContainer.setLayoutParams(layoutParams);
        screenshotContainer.setOrientation(LinearLayout.HORIZONTAL);
        horizontalScrollView.addView(screenshotContainer);

        // 2.2.1.底部下载按钮
        LinearLayout downloadBar = new LinearLayout(getContext());
        downloadBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(downloadBar);

        int p10 = DensityUtils.dip2px(10);
        int p5 = DensityUtils.dip2px(5);

        downloadButton = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The button is inset p10 * 6 on each side, p10 above and p5 below, so its width is the
        // bar's width minus twelve times p10.
        lp.setMargins(p10 * 6, p10, p10 * 6, p5);
        downloadButton.setLayoutParams(lp);
        downloadButton.setBackgroundDrawable(new DownloadButtonDrawable());
        // The drawable paints the button behind the 14sp label, and the vertical padding adds p10
        // above and below the text to give it height.
        downloadButton.setPadding(0, p10, 0, p10);
        downloadButton.setText("下载");
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setTextSize(14);
        downloadButton.setGravity(Gravity.CENTER);
        downloadBar.addView(downloadButton);

        // 2.1.2.1.标题
        RelativeLayout title = new RelativeLayout(getContext());
        // In this RelativeLayout the views place each other by the small integer ids set below;
        // the ids only need to be unique among this layout's children.
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(title);

        nameView = new TextView(getContext());
        RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin of dip2px(112) clears the icon added last: its margin of 10 plus width
        // of 86 reach 96, which leaves a gap of 16 before the name.
        nameParam.setMargins(DensityUtils.dip2px(112), DensityUtils.dip2px(30), DensityUtils.dip2px(20), 0);
        nameView.setLayoutParams(nameParam);
        nameView.setId(1);
        // One line only, cut with an ellipsis at the end when the name is longer than the space
        // left.
        nameView.setSingleLine();
        nameView.setTextSize(18);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextColor(Color.BLACK);
        nameView.setText("Pilipili");
        title.addView(nameView);

        developerView = new TextView(getContext());
        RelativeLayout.LayoutParams developerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Developer, size and version stack under the name and share its left edge: size goes
        // below developer (id 2), and version sits on the same row to the right of size (id 3),
        // offset by p5.
        developerParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        developerParam.addRule(RelativeLayout.BELOW, 1);
        developerView.setLayoutParams(developerParam);
        developerView.setId(2);
        developerView.setTextColor(Color.BLACK);
        title.addView(developerView);

        sizeView = new TextView(getContext());
        RelativeLayout.LayoutParams sizeParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sizeParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        sizeParam.addRule(RelativeLayout.BELOW, 2);
        sizeView.setLayoutParams(sizeParam);
        sizeView.setId(3);
        sizeView.setTextColor(Color.BLACK);
        title.addView(sizeView);


        versionView = new TextView(getContext());
        RelativeLayout.LayoutParams versionParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        versionParam.addRule(RelativeLayout.BELOW, 2);
        versionParam.addRule(RelativeLayout.RIGHT_OF, 3);
        versionParam.setMargins(p5, 0, 0, 0);
        versionView.setLayoutParams(versionParam);
        versionView.setId(4);
        versionView.setTextColor(Color.BLACK);
        title.addView(versionView);


        // 2.1.2.2.简介
        descriptionView = new TextView(getContext());
        RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Below version (id 4) with no alignment rule, so the description starts at the block's
        // left edge plus p10 rather than under the name; at most three lines show.
        descParam.addRule(RelativeLayout.BELOW, 4);
        descParam.setMargins(p10, p5, p10, 0);
        descriptionView.setLayoutParams(descParam);
        descriptionView.setId(5);
        descriptionView.setTextSize(14);
        descriptionView.setTextColor(Color.rgb(51, 51, 51));
        descriptionView.setMaxLines(3);
        title.addView(descriptionView);


        // 1.2.4.更多
        moreView = new TextView(getContext());
        RelativeLayout.LayoutParams moreParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered under the description (id 5); no click handling is attached here.
        moreParam.addRule(RelativeLayout.BELOW, 5);
        moreParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        moreView.setLayoutParams(moreParam);
        moreView.setId(6);
        moreView.setText("...");
        moreView.setTextSize(14);
        moreView.setTextColor(Color.rgb(51, 51, 51));
        title.addView(moreView);


        // 1.2.1.图标
        iconView = new ImageView(getContext());
        // A square icon with no id and no vertical rule, so it sits in the block's top-left corner
        // with a left margin of 10, beside the name that is pushed right by its margin.
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(DensityUtils.dip2px(86), DensityUtils.dip2px(86));
        iconParam.setMargins(DensityUtils.dip2px(10), 0, 0, 0);
        iconView.setLayoutParams(iconParam);
        title.addView(iconView);


        // 2.1.5.评论
        // 2.1.5.1.标题
        commentsContainer = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(p5, p5, p5, p5);
        commentsContainer.setLayoutParams(containerParams);
        commentsContainer.setOrientation(LinearLayout.VERTICAL);
        // Comment rows added later with addView go after the title and divider, since addView
        // appends to the end of this vertical container.
        container.addView(commentsContainer);

        RelativeLayout commentTitleContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams commentTitleContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        commentTitleContainerParams.setMargins(DensityUtils.dip2px(10), DensityUtils.dip2px(15), DensityUtils.dip2px(20), DensityUtils.dip2px(15));
        commentTitleContainer.setLayoutParams(commentTitleContainerParams);
        commentsContainer.addView(commentTitleContainer);

        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Ids 21 to 23 belong to this second RelativeLayout. The count sits below the title (21),
        // and the percentage sits below the title and to the right of the count (22).
        titleView.setId(21);
        titleView.setTextColor(Color.rgb(51, 51, 51));
        titleView.setTextSize(16);
        titleView.setText("用户评价");
        commentTitleContainer.addView(titleView);

        TextView ratingCountView = new TextView(context);
        RelativeLayout.LayoutParams ratingCountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ratingCountParams.setMargins(0, DensityUtils.dip2px(2), DensityUtils.dip2px(3), 0);
        ratingCountParams.addRule(RelativeLayout.BELOW, 21);
        ratingCountView.setLayoutParams(ratingCountParams);
        ratingCountView.setId(22);
        ratingCountView.setText("4.3万人参与评分，支持率");
        ratingCountView.setTextSize(12);
        ratingCountView.setTextColor(Color.rgb(141, 141, 141));
        commentTitleContainer.addView(ratingCountView);

        TextView ratingPercentView = new TextView(context);
        RelativeLayout.LayoutParams ratingPercentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margin of dip2px(-7) raises the 20sp percentage above its BELOW
        // position, so it does not hang lower than the 12sp count beside it.
        ratingPercentParams.setMargins(0, DensityUtils.dip2px(-7), 0, 0);
        ratingPercentParams.addRule(RelativeLayout.BELOW, 21);
        ratingPercentParams.addRule(RelativeLayout.RIGHT_OF, 22);
        ratingPercentView.setLayoutParams(ratingPercentParams);
        ratingPercentView.setId(23);
        ratingPercentView.setText("99%");
        ratingPercentView.setTextSize(20);
        ratingPercentView.setTextColor(Color.rgb(255, 175, 49));
        commentTitleContainer.addView(ratingPercentView);

        // 2.1.5.2.分割线
        DividerView splitterView = new DividerView(context);
        // The divider follows the comment title, so any comment rows appended later sit beneath
        // it.
        commentsContainer.addView(splitterView);

        // 2.1.6.底部容器
        bottomContainer = new LinearLayout(context);
        // This is the last child of the scrolling container; it starts empty, with p5 margins on
        // every side.
        LinearLayout.LayoutParams bottomContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomContainerParams.setMargins(p5, p5, p5, p5);
        bottomContainer.setLayoutParams(bottomContainerParams);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);
        container.addView(bottomContainer);
    }
}
