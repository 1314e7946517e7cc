/*
 * Exercises each database Logic singleton against a Robolectric SQLite database, one test per
 * table. Every test saves model objects, reads them back through the finder methods, checks that
 * the fields come back intact, and ends by clearing the table and checking it is empty. The Logic
 * calls open and close the database themselves, so the tests just pass a Context.
 * DatabaseHelper.clear() runs after every test, and the tests assume they start with empty tables.
 */
package com.drabeVan.dvr.db.logic;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.*;
import com.drabeVan.dvr.traffic.UserNote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogicTest {
    /**
     * Robolectric's application context, which each Logic call takes as its ctx argument.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after each test. Tests such as carOrgs assert an empty table on their first line,
        // so they depend on starting from a fresh state.
        DatabaseHelper.clear();
    }

    /**
     * Every field except title and type is fixed. The cover and slide finders can therefore only
     * tell rows apart by type: 1 is read back by findCover and 2 by findSilde.
     */
    private static Advertisement ad(String title, int type) {
        Advertisement a = new Advertisement();
        a.setTitle(title);
        a.setPic("p.png");
        a.setSortNo(3);
        a.setType(type);
        a.setSite(2);
        return a;
    }

    @Test
    public void advertisementsByTypeAndSharedConnection() {
        AdvertisementLogic logic = AdvertisementLogic.getInstance();
        // A handle held by a caller stays open across the Logic calls' own getDB/closeDB.
        SQLiteDatabase held = DatabaseHelper.getDB(ctx);
        // The list overload stores all three rows in one call: one cover and two slides.
        logic.saveAdvertisement(Arrays.asList(ad("cover", 1), ad("slide", 2), ad("slide2", 2)), ctx);
        // The handle opened before the save is still usable after saveAdvertisement has run its
        // own open and close.
        assertTrue(held.isOpen());
        assertEquals(3, logic.findAll(ctx).size());
        // Checking the fixed fields on the cover shows that pic, sortNo and site are stored as
        // well as title.
        Advertisement cover = logic.findCover(ctx).get(0);
        assertEquals("cover", cover.getTitle());
        assertEquals("p.png", cover.getPic());
        assertEquals(3, cover.getSortNo());
        assertEquals(2, cover.getSite());
        assertEquals(2, logic.findSilde(ctx).size());
        assertTrue(logic.clearSlideAds(ctx));
        assertEquals(0, logic.findSilde(ctx).size());
        assertTrue(logic.clearCoverAds(ctx));
        // The single-object overload adds one more row, so clearTable is tested on a table that
        // isn't already empty.
        logic.saveAdvertisement(ad("x", 1), ctx);
        assertTrue(logic.clearTable(ctx));
        assertTrue(logic.findAll(ctx).isEmpty());
        // Only this explicit closeDB on the held handle closes it.
        DatabaseHelper.closeDB(held);
        assertFalse(held.isOpen());
    }

    @Test
    public void articleClicks() {
        ArticleClicksLogic logic = ArticleClicksLogic.getInstance();
        ArticleClicks c = new ArticleClicks();
        c.setArticleId("a1");
        c.setAttachId("t1");
        c.setLocationLatitude("22.5");
        c.setClickTime("2020-01-01 10:00");
        // saveArticleClicks returns true on success. All four fields must round-trip unchanged as
        // strings, including the latitude.
        assertTrue(logic.saveArticleClicks(c, ctx));
        ArticleClicks back = logic.findAll(ctx).get(0);
        assertEquals("a1", back.getArticleId());
        assertEquals("t1", back.getAttachId());
        assertEquals("22.5", back.getLocationLatitude());
        assertEquals("2020-01-01 10:00", back.getClickTime());
        assertTrue(logic.clearTable(ctx));
        assertTrue(logic.findAll(ctx).isEmpty());
    }

    @Test
    public void articleLocalDataByArticleType() {
        ArticleLocalDataLogic logic = ArticleLocalDataLogic.getInstance();
        ArticleInfo withImage = new ArticleInfo();
        withImage.setTitle("t");
        withImage.setPraiseCount(7);
        withImage.setIsHot(1);
        ArticleAttachment att = new ArticleAttachment();
        att.setUrl("http://h/a.jpg");
        withImage.getAttachments().add(att);
        // The third argument is the article type the row is filed under. The attachment list is
        // stored with the article and rebuilt on read.
        assertTrue(logic.saveArticleData(withImage, ctx, 1));
        // An empty ArticleInfo saved under type 2 reads back with an empty attachment list rather
        // than null, which the later isEmpty() call depends on.
        assertTrue(logic.saveArticleData(new ArticleInfo(), ctx, 2));
        ArticleInfo back = logic.findArticleLocalDatas(ctx, 1).get(0);
        assertEquals("t", back.getTitle());
        assertEquals(7, back.getPraiseCount());
        assertEquals(1, back.getIsHot());
        assertEquals("http://h/a.jpg", back.getAttachments().get(0).getUrl());
        assertTrue(logic.findArticleLocalDatas(ctx, 2).get(0).getAttachments().isEmpty());
        // clearArticleType removes only type 1 rows; the type 2 row must survive it.
        assertTrue(logic.clearArticleType(ctx, 1));
        assertTrue(logic.findArticleLocalDatas(ctx, 1).isEmpty());
        assertEquals(1, logic.findArticleLocalDatas(ctx, 2).size());
        assertTrue(logic.clearTable(ctx));
        assertTrue(logic.findArticleLocalDatas(ctx, 2).isEmpty());
    }

    /**
     * City and engine number are fixed. Only province and lsprefix vary, because those are the
     * columns the finders filter on.
     */
    private static TrafficQueryInfo car(String province, String lsprefix) {
        TrafficQueryInfo t = new TrafficQueryInfo();
        t.setProvince(province);
        t.setCity("c");
        t.setLsprefix(lsprefix);
        t.setEngineno("e1");
        return t;
    }

    @Test
    public void carOrgs() {
        CarOrgLogic logic = CarOrgLogic.getInstance();
        // findCount returns a boolean that is false while the table has no rows.
        assertFalse(logic.findCount(ctx));
        assertTrue(logic.saveTrafficQueryInfo(car("GD", "yue"), ctx));
        // This car has a null province. The province finder must skip it, leaving only the "GD"
        // row.
        assertTrue(logic.saveTrafficQueryInfo(car(null, "jing"), ctx));
        assertTrue(logic.findCount(ctx));
        assertEquals(2, logic.findTrafficQueryInfoAll(ctx).size());
        List<TrafficQueryInfo> withProvince = logic.findTrafficQueryInfoByPROVINCE(ctx);
        assertEquals(1, withProvince.size());
        assertEquals("GD", withProvince.get(0).getProvince());
        // A lookup by lsprefix returns the full row, including city and engine number.
        TrafficQueryInfo jing = logic.findTrafficQueryInfoByLSPREFIX(ctx, "jing").get(0);
        assertEquals("c", jing.getCity());
        assertEquals("e1", jing.getEngineno());
        assertTrue(logic.clearTable(ctx));
        assertFalse(logic.findCount(ctx));
    }

    @Test
    public void channels() {
        ChannelLogic logic = ChannelLogic.getInstance();
        Channel a = new Channel();
        a.setCid(5);
        a.setTitle("news");
        Channel b = new Channel();
        b.setCid(6);
        b.setTitle("cars");
        logic.saveChannel(Arrays.asList(a, b), ctx);
        a.setSubtitle("again");
        assertTrue(logic.saveChannel(a, ctx)); // same c_id: replaced, not added
        assertEquals(2, logic.findAllChannel(ctx).size());
        ContentValues v = new ContentValues();
        // The column key is ChannelLogic.TITLE, and modifyChannel picks the row by cid (6 here).
        v.put(ChannelLogic.TITLE, "renamed");
        assertTrue(logic.modifyChannel(6, v, ctx));
        // After cid 5 is deleted, the only row left is 6, carrying the renamed title.
        assertTrue(logic.deleteChannel(5, ctx));
        List<Channel> left = logic.findAllChannel(ctx);
        assertEquals(1, left.size());
        assertEquals(6, left.get(0).getCid());
        assertEquals("renamed", left.get(0).getTitle());
        assertTrue(logic.clearTable(ctx));
        assertTrue(logic.findAllChannel(ctx).isEmpty());
    }

    @Test
    public void appKeysLastRowWins() {
        KeyLogic logic = KeyLogic.getInstance();
        // findOtherAppKey returns null, not an empty object, when the table has no rows.
        assertNull(logic.findOtherAppKey(ctx));
        OtherAppKey k = new OtherAppKey();
        k.setWeixinAppId("wx1");
        k.setQqSecretId("qs");
        k.setWeiboAppId("wb");
        assertTrue(logic.saveOtherAppKey(k, ctx));
        k.setWeixinAppId("wx2");
        // The second save carries wx2. Whether it appends or replaces, findOtherAppKey must return
        // the latest values for every key.
        assertTrue(logic.saveOtherAppKey(k, ctx));
        OtherAppKey back = logic.findOtherAppKey(ctx);
        assertEquals("wx2", back.getWeixinAppId());
        assertEquals("qs", back.getQqSecretId());
        assertEquals("wb", back.getWeiboAppId());
        assertTrue(logic.clearTable(ctx));
        assertNull(logic.findOtherAppKey(ctx));
    }

    private static ReceiveAppMessage appMessage(String title, String time) {
        ReceiveAppMessage m = new ReceiveAppMessage();
        m.setArticleTitle(title);
        m.setPublishTime(time);
        m.setUrl("http://h/" + title);
        m.setIsRead(1); // saved as unread whatever the model says
        return m;
    }

    @Test
    public void appMessagesNewestFirstAndRead() {
        ReceiveAppMessageLogic logic = ReceiveAppMessageLogic.getInstance();
        // Saved oldest first, but findAll must return "new" (2020-02-01) at index 0.
        logic.saveReceiveAppMessageBean(Arrays.asList(appMessage("old", "2020-01-01"), appMessage("new", "2020-02-01")), ctx);
        List<ReceiveAppMessage> all = logic.findAll(ctx);
        assertEquals("new", all.get(0).getArticleTitle());
        assertEquals("http://h/new", all.get(0).getUrl());
        assertEquals(2, logic.findDataByIsNoRead(ctx).size());
        ReceiveAppMessage read = all.get(1);
        // all.get(1) is "old" because of the newest-first order. Only that message is marked read,
        // so "new" is the only unread one left.
        read.setIsRead(1);
        assertTrue(logic.modifyMessageIsRead(ctx, read));
        List<ReceiveAppMessage> unread = logic.findDataByIsNoRead(ctx);
        assertEquals(1, unread.size());
        assertEquals("new", unread.get(0).getArticleTitle());
        assertTrue(logic.clearTable(ctx));
        assertTrue(logic.findAll(ctx).isEmpty());
    }

    private static ReceiveMessage message(String user, String time, int type) {
        ReceiveMessage m = new ReceiveMessage();
        m.setUserId(user);
        m.setNickName("nick" + user);
        m.setArticleId("a1");
        m.setPublishTime(time);
        m.setType(type);
        return m;
    }

    @Test
    public void receivedCommentsAndPraises() {
        ReceiveMessageLogic logic = ReceiveMessageLogic.getInstance();
        // Two comments (type 1: u1 and u2) and one praise (type 2: u3), each with a different
        // publish time.
        logic.saveReceiveMessageBean(Arrays.asList(message("u1", "2020-01-01", 1),
                message("u2", "2020-03-01", 1), message("u3", "2020-02-01", 2)), ctx);
        assertEquals(3, logic.findAll(ctx).size());
        List<ReceiveMessage> comments = logic.findDataByType(ctx, 1);
        // Within type 1, u2 (2020-03-01) comes before u1 (2020-01-01), so findDataByType also
        // returns newest first.
        assertEquals("u2", comments.get(0).getUserId());
        assertEquals(2, comments.size());
        ReceiveMessage praise = logic.findDataByUserIdAndArticlId(ctx, "u3", "a1", 2);
        assertEquals("nicku3", praise.getNickName());
        // The lookup matches on user, article and type together. The same user and article with
        // type 1 finds nothing and returns null.
        assertNull(logic.findDataByUserIdAndArticlId(ctx, "u3", "a1", 1));
        praise.setIsRead(1);
        assertTrue(logic.modifyMessageIsRead(ctx, praise));
        // Marking the praise read leaves the two comments as the unread rows.
        assertEquals(2, logic.findDataByIsNoRead(ctx).size());
        assertTrue(logic.clearPraiseMe(ctx));
        assertTrue(logic.findDataByType(ctx, 2).isEmpty());
        // clearPraiseMe and clearCommentMe together empty the table, because every row here is
        // type 1 or type 2.
        assertTrue(logic.clearCommentMe(ctx));
        assertTrue(logic.findAll(ctx).isEmpty());
        // The single-object overload, used to give clearTable a non-empty table.
        logic.saveReceiveMessageBean(message("u4", "t", 1), ctx);
        assertTrue(logic.clearTable(ctx));
        assertTrue(logic.findAll(ctx).isEmpty());
    }

    @Test
    public void uploadToken() {
        UploadTokenLogic logic = UploadTokenLogic.getInstance();
        // Returns null while no token has been stored.
        assertNull(logic.findUploadToken(ctx));
        UserNote token = new UserNote();
        token.setTitle("oss.example");
        token.setContent("id");
        token.setAuthor("secret");
        token.setDate("bucket");
        // The token's four parts are carried in UserNote's title, content, author and date fields,
        // and each must round-trip unchanged.
        assertTrue(logic.saveUploadToken(token, ctx));
        UserNote back = logic.findUploadToken(ctx);
        assertEquals("oss.example", back.getTitle());
        assertEquals("id", back.getContent());
        assertEquals("secret", back.getAuthor());
        assertEquals("bucket", back.getDate());
        assertTrue(logic.clearTable(ctx));
        assertNull(logic.findUploadToken(ctx));
    }
}
