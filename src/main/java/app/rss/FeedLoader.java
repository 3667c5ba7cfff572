/*
 * Builds one RSS list by interleaving two feeds, one of type TYPE_FIRST and one of TYPE_SECOND,
 * each taken from the network or from its cached XML file in FileUtil.cacheDir.
 * fetchFeedFromNetwork downloads and parses a feed and compares its lastBuildDate with the time
 * PrefsUtil stored for that type. When they differ, it rewrites the cache file and the stored
 * time. loadLocalFeed parses a cache file with the same RssHandler, so both sources yield RssFeed
 * objects. fetchAllFeeds and mergeCachedFeeds merge the pair the same way, alternating entries and
 * padding the shorter feed with empty items.
 */
package app.rss;

import android.text.TextUtils;

import com.belnonex.mobile_phone.atfsite.AtFwebSiteApplication;

import app.util.FileUtil;
import app.util.AppLog;
import app.util.PrefsUtil;

import app.config.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FeedLoader {

    /**
     * Works from the cache files alone, with no network access. A missing file leaves that side
     * null, and it is then treated as an empty feed. Read and parse errors propagate to the
     * caller.
     */
    public RssFeed mergeCachedFeeds() throws IOException, ParserConfigurationException, SAXException {
        RssFeed firstFeed = null;
        RssFeed secondFeed = null;
        // check cached file, then get local file
        if (FileUtil.fileExists(FileUtil.cacheDir + AppConfig.FIRST_FILE_NAME)) {
            firstFeed = loadLocalFeed(AppConfig.TYPE_FIRST);
        }
        if (FileUtil.fileExists(FileUtil.cacheDir + AppConfig.SECOND_FILE_NAME)) {
            secondFeed = loadLocalFeed(AppConfig.TYPE_SECOND);
        }

        // merge two feeds
        RssFeed result = new RssFeed();
        int secondCount = secondFeed != null ? secondFeed.getCount() : 0;
        int firstCount = firstFeed != null ? firstFeed.getCount() : 0;
        // Twice the longer length gives one even slot for the first feed and one odd slot for the
        // second at every position. For example, counts 3 and 1 give 6 slots: first[0], second[0],
        // first[1], empty, first[2], empty.
        int totalCount = firstCount > secondCount ? firstCount * 2 : secondCount * 2;
        for (int i =0;i < totalCount; i++) {
            RssItem temp = new RssItem();
            // Even indices take item i/2 of the first feed and odd indices take item i/2 of the
            // second. A side that is null or already exhausted yields an item with empty title,
            // link and thumbnail, so the result always has exactly totalCount entries. Only title,
            // link and thumbnail are copied; description and pubDate are not.
            if (i % 2 == 0) {
                if (firstFeed == null) {
                    temp.setTitle("");
                    temp.setLink("");
                    temp.setThumbnail("");
                } else if (firstFeed.getCount() <= i / 2) {
                    temp.setTitle("");
                    temp.setLink("");
                    temp.setThumbnail("");
                } else {
                    temp.setTitle(firstFeed.getItem(i / 2).getTitle());
                    temp.setLink(firstFeed.getItem(i / 2).getLink());
                    temp.setThumbnail(firstFeed.getItem(i / 2).getThumbnail());
                }
            } else {
                if (secondFeed == null) {
                    temp.setTitle("");
                    temp.setLink("");
                    temp.setThumbnail("");
                } else if (secondFeed.getCount() <= i / 2) {
                    temp.setTitle("");
                    temp.setLink("");
                    temp.setThumbnail("");
                } else {
                    temp.setTitle(secondFeed.getItem(i / 2).getTitle());
                    temp.setLink(secondFeed.getItem(i / 2).getLink());
                    temp.setThumbnail(secondFeed.getItem(i / 2).getThumbnail());
                }
            }
            result.addItem(temp);
        }
        return result;
    }


    /**
     * The three checked exceptions are caught and logged here rather than passed on, so the caller
     * always gets a merged feed. That feed is empty when neither source yields anything.
     */
    public RssFeed fetchAllFeeds() throws IOException, ParserConfigurationException, SAXException {
        RssFeed tempSecond = null;
        RssFeed tempFirst = null;


        // Each URL is paired with the type whose cache file and stored time it uses: getFirstUrl
        // goes with TYPE_SECOND, and getSecondUrl goes with TYPE_FIRST.
        try {
            // get rss from network
            tempSecond = new FeedLoader().fetchFeedFromNetwork(AppConfig.getFirstUrl(), AppConfig.TYPE_SECOND);
            tempFirst = new FeedLoader().fetchFeedFromNetwork(AppConfig.getSecondUrl(), AppConfig.TYPE_FIRST);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            AppLog.error("getAllFeedFromWeb:ParserConfigurationException->" + e.toString());
        } catch (SAXException e) {
            e.printStackTrace();
            AppLog.error("getAllFeedFromWeb:SAXException->" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("getAllFeedFromWeb:IOException->" + e.toString());
            // get rss from local files
            try {
                tempSecond = new FeedLoader().loadLocalFeed(AppConfig.TYPE_SECOND);
                tempFirst = new FeedLoader().loadLocalFeed(AppConfig.TYPE_FIRST);
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
                AppLog.error("getRssResult from local:ParserConfigurationException->" + e1.toString());
            } catch (SAXException e1) {
                e1.printStackTrace();
                AppLog.error("getRssResult from local:SAXException->" + e1.toString());
            } catch (IOException e1) {
                e1.printStackTrace();
                AppLog.error("getRssResult from local:IOException->" + e1.toString());
            }
        }

        // merge two feed
        RssFeed rssIndex = new RssFeed();
        int tempFirstCount = tempFirst != null ? tempFirst.getCount() : 0;
        int tempSecondCount = tempSecond != null ? tempSecond.getCount() : 0;
        // Same interleaving as in mergeCachedFeeds: even slots come from tempFirst, odd slots from
        // tempSecond, and missing entries are filled with empty items.
        int totalCount = tempFirstCount > tempSecondCount ? tempFirstCount * 2 : tempSecondCount * 2;
        for (int i = 0; i < totalCount; i++) {
            RssItem r = new RssItem();
            if (i % 2 == 0) {
                if (tempFirst == null) {
                    r.setTitle("");
                    r.setLink("");
                    r.setThumbnail("");
                } else if (tempFirst.getCount() <= i / 2) {
                    r.setTitle("");
                    r.setLink("");
                    r.setThumbnail("");
                } else {
                    r.setTitle(tempFirst.getItem(i / 2).getTitle());
                    r.setLink(tempFirst.getItem(i / 2).getLink());
                    r.setThumbnail(tempFirst.getItem(i / 2).getThumbnail());
                }
            } else {
                if (tempSecond == null) {
                    r.setTitle("");
                    r.setLink("");
                    r.setThumbnail("");
                } else if (tempSecond.getCount() <= i / 2) {
                    r.setTitle("");
                    r.setLink("");
                    r.setThumbnail("");
                } else {
                    r.setTitle(tempSecond.getItem(i / 2).getTitle());
                    r.setLink(tempSecond.getItem(i / 2).getLink());
                    r.setThumbnail(tempSecond.getItem(i / 2).getThumbnail());
                }
            }
            rssIndex.addItem(r);
        }
        return rssIndex;
    }

    /**
     * Any type other than TYPE_FIRST selects the second cache file. Returns null when the file
     * does not exist; otherwise returns the feed parsed from it.
     */
    public RssFeed loadLocalFeed(int type) throws IOException, ParserConfigurationException, SAXException {


        String filePath;
        if (type == AppConfig.TYPE_FIRST) {
            filePath = FileUtil.cacheDir + AppConfig.FIRST_FILE_NAME;
        } else {
            filePath = FileUtil.cacheDir + AppConfig.SECOND_FILE_NAME;
        }
        if (!FileUtil.fileExists(filePath)) {
            return null;
        }

        // RssHandler matches elements by localName, which the parser fills in only when it is
        // namespace aware.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        FileInputStream is = new FileInputStream(filePath);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        RssHandler rssHandler = new RssHandler();
        xr.setContentHandler(rssHandler);
        // The finally closes the file even when parsing throws, and the exception still reaches
        // the caller.
        try {
            xr.parse(new InputSource(is));
        } finally {
            is.close();
        }
        AppLog.info("get Rss from local");
        return rssHandler.getFeed();
    }

    /**
     * Returns null for a null or empty URL. Otherwise it reads the whole response twice, once as
     * text for the cache and once as bytes for the parser, then decides whether the cache must
     * change.
     */
    public RssFeed fetchFeedFromNetwork(String urlStr, int type) throws IOException, ParserConfigurationException, SAXException {

        if (TextUtils.isEmpty(urlStr))
            return null;

        AppLog.info("get Rss from network: urlStr = " + urlStr);
        URL rssUrl = new URL(urlStr);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        RssHandler rssHandler = new RssHandler();
        xr.setContentHandler(rssHandler);

        HttpURLConnection uc = (HttpURLConnection) rssUrl.openConnection();
        uc.setRequestProperty("User-Agent", AppConfig.USER_AGENT);
        InputStream is = uc.getInputStream();
        StringBuffer sb = new StringBuffer();
        BufferedInputStream bis = new BufferedInputStream(is);
        InputStreamReader reader = new InputStreamReader(bis);
        BufferedReader br = new BufferedReader(reader);
        String str;
        // The mark limit of Integer.MAX_VALUE lets the buffered stream keep every byte it reads.
        // Because of that, reset() can rewind to the start after the body has been read as text.
        bis.mark(Integer.MAX_VALUE); // set mark
        // readLine drops line terminators, so sb holds the document with its line breaks removed.
        // That string is what saveFile writes to the cache.
        while (null != (str = br.readLine())) {
            sb.append(str);
        }
        bis.reset();// yomikomi zuzuki
        AppLog.info("get Rss from network: type = " + type);
        // The parser reads the same bytes again from the start and works out the encoding from the
        // XML itself, independent of the reader used for sb.
        xr.parse(new InputSource(bis));

        String newTime = rssHandler.getFeed().getLastBuildDate();
        // Times are stored per type, so each feed tracks its own last build date separately.
        String oldTime = PrefsUtil.getLastUpdateTime(AtFwebSiteApplication.getInstance(), type);
        AppLog.info("getFeedFromWeb() compared time->newTime is:" + newTime
                + ",local file's time is:" + oldTime);

        String ua = uc.getRequestProperty("User-Agent");
        AppLog.info("User-Agent = " + ua);

        // The time is recorded only when saveFile reports success. A failed save leaves the old
        // time in place, so the next call sees a change again. The freshly parsed feed is
        // returned.
        if (!newTime.equals(oldTime)) {
            if (FileUtil.saveFile(sb.toString(), type)) {
                PrefsUtil.setLastUpdateTime(AtFwebSiteApplication.getInstance(), newTime, type);
            }
            return rssHandler.getFeed();
        } else {
            // When the date is unchanged, the cache is rewritten only if either of the two cache
            // files is missing. The feed returned is re-parsed from this type's file, not taken
            // from the download.
            if (!(FileUtil.fileExists(FileUtil.cacheDir + AppConfig.FIRST_FILE_NAME) &&
                    FileUtil.fileExists(FileUtil.cacheDir + AppConfig.SECOND_FILE_NAME))) {
                FileUtil.saveFile(sb.toString(), type);
            }
            return loadLocalFeed(type);
        }
    }
}
