/*
 * Serves a flat list of daily items of four kinds (title, month header, image and placeholder) and
 * chooses each row's view type from the item's class. A title, when present, sits at position 0,
 * which getTitleBean and moveTitleToPlace rely on. The placeholder methods change the list at once
 * but return a Runnable that sends the matching RecyclerView notifications, so the caller decides
 * when the view catches up. Positions are captured at call time, so the Runnable should run before
 * further edits. One title holder is created, marked non-recyclable and reused, letting
 * setTitleRemainTime reach it directly.
 */
package com.minovex.business.daily.v2;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.minovex.analytics.Analytics;
import com.minovex.business.daily.DampedCosineInterpolator;
import com.minovex.common.utils.DeviceUtils;
import com.minovex.common.utils.DimenUtils;
import com.shuzizitianse.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日一图的 Adapter
 * <p>
 * 每日一图的图片列表数据管理，点击事件处理
 */
public class DailyAdapter2 extends RecyclerView.Adapter<AbsDailyHolder> {

    public static final int ITEM_TYPE_TITLE = 1;
    public static final int ITEM_TYPE_MONTH = 2;
    public static final int ITEM_TYPE_IMG = 3;
    public static final int ITEM_TYPE_PLACE = 4;

    private static final String TAG = "DailyAdapter2";
    /**
     * Thumbnail edge in pixels: half the screen width on phones, otherwise half the s350
     * dimension, then passed through DimenUtils.normalize; a 1080-pixel-wide phone gives 540
     * before normalizing.
     */
    public final int thumbSize;

    private final List<DailyItem> mData = new ArrayList<>();
    private DailyItemClickListener mClickEventsHandler;
    /**
     * One Animation instance shared by every image holder, using the damped cosine curve for its
     * bounce.
     */
    private final Animation animOvershoot;
    private DailyTitleHolder titleHolder;
    /**
     * Full display size, handed to each image holder for its on-screen test.
     */
    private final Rect mScreenRect;

    public DailyAdapter2(Context context) {
        super();
        thumbSize = DimenUtils.normalize(DeviceUtils.isPhone(context) ? context.getResources().getDisplayMetrics().widthPixels / 2 : context.getResources().getDimensionPixelSize(R.dimen.s350) / 2);
        animOvershoot = AnimationUtils.loadAnimation(context, R.anim.anim_bounce);
        animOvershoot.setInterpolator(new DampedCosineInterpolator(0.2, 20));
        mScreenRect = new Rect();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenRect.set(0, 0, dm.widthPixels, dm.heightPixels);
    }


    public void setDailyItemClickListener(DailyItemClickListener eventsHandler) {
        mClickEventsHandler = eventsHandler;
    }

    /**
     * Neither clearData nor resetData notifies the RecyclerView; the caller must do so.
     */
    public void clearData() {
        mData.clear();
    }

    public void resetData(List<DailyItem> items) {
        mData.clear();
        mData.addAll(items);
    }

    public void appendImgBean(List<DailyImgItem> imgItems) {
        // Merging is delegated to DailyItemHelper, and no notification is sent here.
        DailyItemHelper.appendImgItems(imgItems, mData);
    }

    public void appendTitleBean(DailyTitleItem titleItem) {
        // Inserting at 0 keeps the title first, where getTitleBean looks for it.
        mData.add(0, titleItem);
    }

    public List<DailyItem> getData() {
        // Returns the live list, so edits made through it bypass adapter notifications.
        return mData;
    }

    public DailyTitleItem getTitleBean() {
        if (mData.isEmpty()) {
            return null;
        }
        DailyItem item = mData.get(0);
        if (item instanceof DailyTitleItem) {
            return (DailyTitleItem) item;
        }
        return null;
    }

    public DailyTitleHolder getTitleHolder() {
        return titleHolder;
    }

    /**
     * 向列表中添加占位 Item
     */
    public Runnable appendPlaceBean(DailyImgItem firstItem) {
        boolean hasTitle = getTitleBean() != null;
        Pair<Integer, DailyMonthItem> monthBeanPair = getFirstMonthBean();

        // No month header yet: a header for firstItem's month and a placeholder go right after the
        // title, or at the top. For example, [title, image] becomes [title, month, place, image]
        // and positions 1 and 2 are reported.
        if (monthBeanPair == null) { // 列表中无月分项
            DailyMonthItem currentMonthItem = DailyItemHelper.createMonthItem(firstItem);
            if (hasTitle) { // 列表头中有标题时（Position 0 为标题）
                mData.add(1, currentMonthItem);
                mData.add(2, new DailyPlaceItem());
                return () -> notifyItemRangeInserted(1, 2);
            } else { // 列表头中无标题时
                mData.add(0, currentMonthItem);
                mData.add(1, new DailyPlaceItem());
                return () -> notifyItemRangeInserted(0, 2);
            }

        } else {
            DailyMonthItem firstMonthItem = monthBeanPair.second;
            DailyMonthItem currentMonthItem = DailyItemHelper.createMonthItem(firstItem);
            // The first header already matches firstItem's year and month, so only a placeholder
            // is added below it.
            if (firstMonthItem.year == currentMonthItem.year && firstMonthItem.month == currentMonthItem.month) { // 月份项与图片项相同
                Integer index = monthBeanPair.first; //数据中月分项的当前位置
                mData.add(index + 1, new DailyPlaceItem());
                return () -> notifyItemInserted(index + 1);
            } else { // 月份项与图片项不同
                Integer index = monthBeanPair.first; //数据中月分项的前位置
                // A different month: the new header takes the old header's index and pushes it
                // down. With the old header at 1, the new header lands at 1, the placeholder at 2
                // and the old header at 3.
                mData.add(index, currentMonthItem);
                mData.add(index + 1, new DailyPlaceItem());
                return () -> notifyItemRangeInserted(index, 2);
            }
        }

    }


    // 在列表中查找第一个占位项的所在位置，如果找不到返回 -1
    public int findFirstPlacePosition() {
        int placePosition = -1;
        int itemCount = getItemCount();
        // Scans through getItemViewType, so an item of an unknown class throws here too.
        for (int i = 0; i < itemCount; i++) {
            int type = getItemViewType(i);
            if (type == ITEM_TYPE_PLACE) {
                placePosition = i;
                break;
            }
        }

        return placePosition;
    }

    /**
     * Returns the first month header with its index, or null when the list is empty or has none.
     */
    public Pair<Integer, DailyMonthItem> getFirstMonthBean() {
        if (mData.isEmpty()) {
            return null;
        }
        int i = 0;
        for (DailyItem item : mData) {
            if (item instanceof DailyMonthItem) {
                return new Pair<>(i, (DailyMonthItem) item);
            }
            i++;
        }
        return null;
    }

    /**
     * 将标题项从列表头中删除，放置到占位项的位置
     */
    public Runnable moveTitleToPlace(DailyImgItem firstItem) {
        int placePos = findFirstPlacePosition();
        // Either missing piece makes the move impossible; null is returned and nothing changes, so
        // callers must check for it.
        if (placePos == -1) {
            return null;
        }
        DailyTitleItem titleBean = getTitleBean();
        if (titleBean == null) {
            return null;
        }
        // Removing the title shifts every later item up by one, so the placeholder now sits at
        // placePos - 1. Example: title 0, month 1, place 2 becomes month 0, image 1.
        mData.remove(0);
        mData.remove(placePos - 1);//同时删除 placeholder
        // firstItem replaces the placeholder at its shifted index.
        mData.add(placePos - 1, firstItem);

        return () -> {
            // The title leaves the list: its holder is let go, so RecyclerView drops its view.
            if (titleHolder != null) {
                titleHolder.setIsRecyclable(true);
                titleHolder = null;
            }
            notifyItemRemoved(0);
            // placePos - 1 is the post-removal index, matching the list as it stands after
            // notifyItemRemoved(0).
            notifyItemChanged(placePos - 1);
        };
    }


    @Override
    public int getItemViewType(int position) {
        DailyItem item = mData.get(position);
        int dataType = 0;
        if (item instanceof DailyImgItem) {
            dataType = ITEM_TYPE_IMG;
        } else if (item instanceof DailyMonthItem) {
            dataType = ITEM_TYPE_MONTH;
        } else if (item instanceof DailyTitleItem) {
            dataType = ITEM_TYPE_TITLE;
        } else if (item instanceof DailyPlaceItem) {
            dataType = ITEM_TYPE_PLACE;
        } else {
            // Any other DailyItem subclass fails fast with an exception.
            throw new RuntimeException("unknown item , position = " + position);
        }
        return dataType;
    }

    @Override
    public AbsDailyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_IMG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_img, parent, false);
            return new DailyImgHolder(view, thumbSize, animOvershoot, mScreenRect);
        } else if (viewType == ITEM_TYPE_MONTH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_month, parent, false);
            return new DailyMonthHolder(view);
        } else if (viewType == ITEM_TYPE_TITLE) {
            // Returning the cached holder keeps a single title view, and being non-recyclable
            // keeps it out of the recycled pool between binds.
            if (titleHolder != null) {
                return titleHolder;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_title, parent, false);
            titleHolder = new DailyTitleHolder(view, thumbSize);
            titleHolder.setIsRecyclable(false);
            return titleHolder;
        } else if (viewType == ITEM_TYPE_PLACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_place, parent, false);
            return new DailyPlaceHolder(view);
        } else {
            throw new RuntimeException("Data Err");
        }
    }

    public void setTitleRemainTime(int day, int hour, int minute) {
        // Does nothing until the title row has been created.
        if (titleHolder != null) {
            titleHolder.setRemainTime(day, hour, minute);
        }
    }


    @Override
    public void onBindViewHolder(AbsDailyHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_IMG) {
            DailyImgHolder imgHolder = (DailyImgHolder) holder;
            DailyImgItem imgItem = (DailyImgItem) mData.get(position);
            imgHolder.onBindItem(imgItem, position);
            // The listener is replaced on every bind. It reads getAdapterPosition at click time,
            // so the position stays correct after rows are inserted above it.
            imgHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickEventsHandler != null) {
                        mClickEventsHandler.onImgClicked(imgHolder.getAdapterPosition(), imgItem, imgHolder.ivImage, imgHolder.getImgObj());
                    }
                }
            });
        } else if (viewType == ITEM_TYPE_MONTH) {
            DailyMonthHolder monthHolder = (DailyMonthHolder) holder;
            DailyMonthItem monthItem = (DailyMonthItem) mData.get(position);
            monthHolder.tv.setText(monthItem.title);
        } else if (viewType == ITEM_TYPE_TITLE) {
            DailyTitleHolder titleViewHolder = (DailyTitleHolder) holder;
            DailyTitleItem titleItem = (DailyTitleItem) mData.get(position);
            titleViewHolder.bindData(titleItem);

            // This tap only logs analytics.
            titleViewHolder.ivImageBack.setOnClickListener(view -> {
                Analytics.DailyScreen.clickPicSurprise();
            });
            titleViewHolder.ivGifLarge.setOnClickListener(v -> {
                if (mClickEventsHandler != null) {
                    mClickEventsHandler.onTitleGifClicked(titleItem.gifEnabled, titleItem.imgItem, titleViewHolder);
                }
            });
            titleViewHolder.startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.DailyScreen.clickPicStart();
                    if (mClickEventsHandler != null) {
                        mClickEventsHandler.onStartClicked(titleItem.imgItem, titleViewHolder);

                    }
                }
            });

            // 点击图片时预览
            titleViewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickEventsHandler != null) {
                        // The preview is offered only when the title's image entity is present.
                        if (titleItem.imgItem.imgEntity != null) {
                            mClickEventsHandler.onTitlePreviewClicked(titleItem.imgItem, titleViewHolder);
                        }
                    }
                }
            });

        } else if (viewType == ITEM_TYPE_PLACE) {
            // A placeholder binds nothing.
        } else {
            throw new RuntimeException("Data Err");
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public interface DailyItemClickListener {
        /**
         * imgObj is the holder's loaded source: a File for local thumbnails, or a URL String
         * otherwise.
         */
        void onImgClicked(int position, DailyImgItem item, ImageView ivImg, Object imgObj);

        void onTitleGifClicked(boolean isGifEnable, DailyImgItem tItem, DailyTitleHolder holder);

        void onStartClicked(DailyImgItem tItem, DailyTitleHolder holder);


        void onTitlePreviewClicked(DailyImgItem tItem, DailyTitleHolder holder);

    }


}
