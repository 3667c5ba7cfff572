/*
 * Supplies the cells of the 4x2 home-screen widget's collection view from the RSS item list held
 * in AppConfig.rssItems. onGetViewFactory builds a WidgetViewsFactory4x2 whose items field points
 * at that same shared list, so the refill done in onDataSetChanged is what getCount and getViewAt
 * then read. getCount caps the grid at six cells, and getViewAt builds each cell with a title, a
 * thumbnail from BitmapCache or BitmapUtil, and click extras for MainActivity. When the refreshed
 * list is empty, the factory asks WidgetUpdater to update every placed widget of this kind using
 * type 0, the value WebWidgetProvider4x2.getWidgetType returns.
 */
package com.belnonex.mobile_phone.atfsite.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.belnonex.mobile_phone.atfsite.AtFwebSiteApplication;
import com.belnonex.mobile_phone.atfsite.R;
import com.belnonex.mobile_phone.atfsite.activity.MainActivity;

import app.util.BitmapUtil;
import util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import app.rss.FeedLoader;
import app.rss.RssItem;

import cache.BitmapCache;

import app.widget.WidgetUpdater;

import app.request.RequestCodes;

import app.config.AppConfig;

import org.xml.sax.SAXException;

/**
 * 
 * Description:This class is the widget service for 4X2
 *  
 */
public class AtFwebWidgetService4X2 extends RemoteViewsService
{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        // Passes the application context, whose package name getViewAt uses to build every
        // RemoteViews.
        return new WidgetViewsFactory4x2(getApplicationContext(), intent);
    }

    public static class WidgetViewsFactory4x2 implements RemoteViewsFactory
    {

        private Context context;
        
        /**
         * Starts empty, but the constructor replaces it with the AppConfig.rssItems object itself,
         * so both names refer to one list until getViewAt assigns a freshly fetched list.
         */
        private List<RssItem> items = new ArrayList<RssItem>();
        
        /**
         * IDs of the placed WebWidgetProvider4x2 widgets, read once in the constructor, so a
         * widget added after this factory was built is not in the update request sent from
         * onDataSetChanged.
         */
        int[] widgetIds;
        
        AppWidgetManager appWidgetManager = null;

        public WidgetViewsFactory4x2(Context context, Intent intent)
        {
            appWidgetManager = AppWidgetManager.getInstance(AtFwebSiteApplication.getInstance());
            this.context = context;
            this.items = AppConfig.rssItems;
            // Building the ComponentName from WebWidgetProvider4x2 limits the ID lookup to 4x2
            // widgets and leaves out the 4x3 ones.
            ComponentName componentName = new ComponentName(AtFwebSiteApplication.getInstance(), WebWidgetProvider4x2.class);
            widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        }

        @Override
        public void onCreate()
        {

        }

        @Override
        public void onDataSetChanged()
        {
            Logger.debug("AtFwebWidgetService4X2", "onDataSetChanged:" + getCount());

            try
            {
                // The new list is obtained before AppConfig.rssItems is cleared, so if any of the
                // three exceptions is thrown the shared list keeps its previous items and the
                // widget keeps showing them.
                List<RssItem> itemsTmp = new FeedLoader().mergeCachedFeeds().getItems();

                // The list is refilled in place rather than replaced, so every holder of
                // AppConfig.rssItems, this factory's items field included, sees the new contents;
                // three fetched items leave exactly those three, in order.
                AppConfig.rssItems.clear();
                for (int i = 0; i < itemsTmp.size(); i++)
                {
                    AppConfig.rssItems.add(itemsTmp.get(i));
                }

                items = AppConfig.rssItems;
            }
            catch (ParserConfigurationException e)
            {
                // Failures are only printed, and control continues to the empty check below.
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // No items available: ask for the widget data to be loaded again
            if (getCount() == 0)
            {
                // Type 0 and RequestCodes.getInstance(0) correspond to WebWidgetProvider4x2's
                // widget type, and the IDs are the ones captured at construction.
                WidgetUpdater.requestUpdate(0,
                        RequestCodes.getInstance(0),
                        widgetIds);
            }
        }

        @Override
        public void onDestroy()
        {
            Logger.debug("AtFwebWidgetService4X2", "onDestroy():");
        }

        @Override
        public int getCount()
        {
            // Caps the cell count at six: 10 items give 6, 4 give 4, and an empty list gives 0,
            // which makes onDataSetChanged request an update.
            return AppConfig.rssItems.size() <= 6 ? AppConfig.rssItems.size() : 6;
        }

        @Override
        public RemoteViews getViewAt(int position)
        {
            // The fetch below runs only when this factory's list is null or empty; it assigns the
            // result to this.items alone, so AppConfig.rssItems and getCount are not changed by
            // it.
            if ((position<0) || (position >=getCount())||this.items == null || this.items.size() == 0)
            {
                if ((this.items == null) || (this.items.size() == 0))
                {
                    try
                    {
                        Logger.error("AtFwebWidgetService4X2", "4X2:Exception~" + (this.items == null ? 0 : this.items.size()));                        
                        this.items = new FeedLoader().fetchAllFeeds().getItems();
                        if((this.items == null)||(this.items.size() == 0))
                        {
                            // Each failure path returns null instead of a cell, so the code below
                            // never runs without items.
                            return null;
                        }
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            Logger.debug("AtFwebWidgetService4X2", "4X2:"+position + "," + this.items.get(position).getTitle());

            // Every cell uses this one layout, which matches the single view type from
            // getViewTypeCount.
            RemoteViews itemView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout_grid_item);
            itemView.setTextViewText(R.id.text, this.items.get(position).getTitle());

            if (TextUtils.isEmpty(this.items.get(position).getThumbnail()))
            {
                // INVISIBLE rather than GONE keeps the image's space in the layout, so cells with
                // and without thumbnails keep the same size.
                itemView.setViewVisibility(R.id.img, View.INVISIBLE);
            }
            else
            {
                itemView.setViewVisibility(R.id.img, View.VISIBLE);
            }
            Logger.debug("AtFwebWidgetService4X2", "getViewAt():" + position);

            String imgUrl = this.items.get(position).getThumbnail();
            Bitmap bitmap;
            if (!TextUtils.isEmpty(imgUrl))
            {
                // Bitmaps are cached by URL, so a cell drawn again reuses the bitmap instead of
                // calling BitmapUtil.getBitmap.
                bitmap = BitmapCache.getInstance().get(imgUrl);
                if (bitmap != null)
                {
                    Logger.debug("AtFwebWidgetService4X2", "local bitmap exit,Postion is " + position);
                    itemView.setImageViewBitmap(R.id.img, bitmap);
                }
                else
                {
                    Logger.debug("AtFwebWidgetService4X2", "getBitmap from web,Postion is " + position);
                    // On a cache miss the bitmap is loaded synchronously, which the framework
                    // allows because it calls getViewAt off the main thread; the result is cached
                    // under its URL before it is set.
                    bitmap = BitmapUtil.getBitmap(imgUrl);
                    BitmapCache.getInstance().put(imgUrl, bitmap);
                    itemView.setImageViewBitmap(R.id.img, bitmap);
                }
            }
            else
            {
                itemView.setViewVisibility(R.id.img, View.INVISIBLE);
            }

            // An item with no link gets no fill-in intent, so its cell carries no click extras.
            if (!TextUtils.isEmpty(this.items.get(position).getLink()))
            {
                // The framework merges this fill-in intent into the collection's pending-intent
                // template; NEW_TASK is needed because MainActivity is started from outside an
                // activity.
                Intent fillInIntent = new Intent(AtFwebSiteApplication.getInstance(),
                        MainActivity.class);
                fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 0 and names.get(0) mark the click as coming from the 4x2 widget, and url
                // carries the item's link.
                fillInIntent.putExtra("type", 0);
                fillInIntent.putExtra("widgetName",
                        AppConfig.WidgetNames.names.get(0));
                fillInIntent.putExtra("url", this.items.get(position).getLink());

                itemView.setOnClickFillInIntent(R.id.layout, fillInIntent);
            }
            return itemView;
        }

        @Override
        public RemoteViews getLoadingView()
        {
            // Null makes the host show its default loading view while cells are built.
            return null;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public long getItemId(int position)
        {
            // IDs are positions, so with hasStableIds true an ID names a slot in the grid, not a
            // particular item.
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }
    }
}
