/*
 * SAX handler that builds one RssFeed per parse. startDocument creates the feed, and startElement
 * clears the text buffer and opens a new item on each item tag. characters collects text, and
 * endElement stores that text in the feed or the current item according to the element name. Call
 * getFeed after parse returns.
 */
package app.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RssFeedとRssItemの各要素を取得し、設定するクラス。
 *
 */
public class RssHandler extends DefaultHandler {

	RssFeed  feed = null;
	RssItem  item = null;

    /**
     * 解析した後取得したデータへのアクセス方法を提供するメソッド
     * @return RSSデータを格納しているクラスのオブジェクト
     */
	public RssFeed getFeed(){
		return feed;
	}

    /**
     * Cleared at every element start, so at an element's end it holds only the text after the
     * latest start tag. For leaf elements such as title, that is their whole content.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * XMLのテキストデータを取得するメソッド
     * @param ch
     * @param sta
     * @param len
     * @throws SAXException
     */
	@Override
	public void characters(char[] ch, int sta, int len)
			throws SAXException {
		super.characters(ch, sta, len);
		text.append(ch, sta, len);
	}

    /**
     * RSSの最後の位置までいくと呼び出される
     * @throws SAXException
     */

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

    /**
     * 要素の最後の位置までいく際に呼び出されるメソッド
     * @param uri
     * @param localName
     * @param qName
     * @throws SAXException
     */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		String content = text.toString();
		// While item is null, that is before the first item start tag, title and lastBuildDate go
		// to the channel. item is never set back to null, so after that every matching element is
		// written to the most recent item. Only titles are trimmed.
		if (item == null) {
			if ("title".equals(localName)) {
				feed.setTitle(content.trim());
			} else if ("lastBuildDate".equals(localName)) {
				feed.setLastBuildDate(content);
			}
		} else {
			if ("title".equals(localName)){
				item.setTitle(content.trim());
			} else if ("description".equals(localName)) {
				item.setDescription(content);
			} else if ("link".equals(localName)) {
				item.setLink(content);
			} else if ("pubDate".equals(localName)) {
				item.setPubDate(content);
			}
		}

		// Adds the item object itself at its closing tag, after its child elements have set its
		// fields.
		if ("item".equals(localName)) {
			feed.addItem(item);
		}

	}

    /**
     * RSSのトップに来ると呼び出される
     * @throws SAXException
     */

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		feed = new RssFeed();
	}

    /**
     * 要素の開始位置に来た際に呼び出されるメソッド
     * @param uri
     * @param localName
     * @param qName
     * @param attributes
     * @throws SAXException
     */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		text.setLength(0);

		if ("item".equals(localName)){
			item = new RssItem();
		}


		// For a thumbnail element, each attribute in turn overwrites the item's thumbnail, so the
		// value of the last attribute is kept.
		for (int i = 0; i < attributes.getLength(); i++) {

			if("thumbnail".equals(localName)){
				item.setThumbnail(attributes.getValue(i));
			}

		}

	}
}
