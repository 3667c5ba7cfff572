/*
 * Holds one parsed channel: its title, lastBuildDate and items in the order added, filled by
 * RssHandler and by FeedLoader when merging.
 */
package app.rss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * カスタムクラス。RssHandlerと連携して使用されます。
 */
public class RssFeed implements Serializable {

	private String title;
	/**
	 * Raised only by addItem, so items added through the list that getItems returns are not
	 * counted.
	 */
	private int count;
	String lastBuildDate = "";
	private List<RssItem> items = new ArrayList<RssItem>();

	public int addItem(RssItem item) {
		items.add(item);
		// Returns the count after the increment, so the first call returns 1.
		return ++count;
	}

	public List<RssItem> getItems() {
		return items;
	}

	public RssItem getItem(int index) {
		return items.get(index);
	}

	public int getCount() {
		return count;
	}

	public String getLastBuildDate() {
		return lastBuildDate;
	}

	public void setLastBuildDate(String lastBuildDate) {
		this.lastBuildDate = lastBuildDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		String str = title + ",," + items.size();
		for (int i = 0; i < items.size(); i++) {
			str += "\n" + "item " + i + "," + items.get(i).getTitle();
		}
		return str;
	}
}
