/*
 * Serializable data holder for one RSS item. RssHandler fills it while parsing, and FeedLoader
 * copies its title, link and thumbnail into new items when merging. description and pubDate have
 * setters but no getters, so outside the class they appear only in toString.
 */
package app.rss;

import java.io.Serializable;

/*
 * RssHandlerと連携して使用されます。RSSチャンネルの
 * アーティクル（<item>~</item>）を格納する目的のカスタム・データ・クラス。
 *
 */
public class RssItem implements  Serializable {

    private String title;
    private String description;
    private String link;
    private String thumbnail;
    private String pubDate;

    // Getter & Setter

	public String getThumbnail() {
		return thumbnail;
	}

	public String getLink() {
		return link;
	}

	/**
	 * タイトルを返します
	 */
	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets thumbnail
	 */
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 出力
     */
    @Override
    public String toString() {
        // The category label is printed with no value, since the class has no such field.
        return "RssItem [title=" + title + ", description=" + description
                + ", link=" + link + ", category="
                + ", pubdate=" + pubDate + "]";
    }
}
